// Stand-in for the maker's library class thunderheadeng.gui.GridBagHelper, written from its callers here.
package thunderheadeng.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.border.EmptyBorder;

/**
 * Lays out a container in rows with a GridBagLayout. A row is a list of items, one column each:
 * components, or strings (shown as labels). A number after an item sets a layout hint for that
 * item: an Integer its fill (a GridBagConstraints constant, default HORIZONTAL), a Double its
 * horizontal weight (default 0). A row of one item spans all columns.
 */
public class GridBagHelper {
    /** Vertical gap in pixels above each row. */
    public int rowSpace = 4;

    private final Container d_container;
    private int d_row;
    private int d_extraSpace;

    public GridBagHelper(Container container) {
        this(container, false);
    }

    /** @param border true to put an empty border around the container's content */
    public GridBagHelper(Container container, boolean border) {
        d_container = container;
        container.setLayout(new GridBagLayout());
        if (border && container instanceof JComponent j)
            j.setBorder(new EmptyBorder(10, 10, 10, 10));
    }

    public void addRow(Object... items) {
        row(0, items);
    }

    /** A row indented from the left edge. */
    public void addIdentRow(Object... items) {
        row(20, items);
    }

    /** A row of a bold title spanning all columns. */
    public void addTitle(String title) {
        guiLabel label = new guiLabel(title);
        label.setFont(label.getFont().deriveFont(Font.BOLD));
        addRow(label);
    }

    /** Adds {@code pixels} of extra space above the next row. */
    public void addRowSpace(int pixels) {
        d_extraSpace += pixels;
    }

    /** A row of one item that spans all columns and takes all spare space. */
    public void addFilledRow(Object item) {
        GridBagConstraints c = constraints(0, 0, nextTop());
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.fill = GridBagConstraints.BOTH;
        c.weightx = c.weighty = 1;
        d_container.add(component(item), c);
        d_row++;
    }

    /** Ends the layout: spare space goes below the rows, so they stay at the top. */
    public void finalizeRows() {
        GridBagConstraints c = constraints(0, 0, 0);
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.weighty = 1;
        d_container.add(Box.createGlue(), c);
        d_row++;
    }

    private void row(int indent, Object[] items) {
        int count = 0;
        for (Object item : items)
            count += item instanceof Number ? 0 : 1;
        int col = 0;
        int top = nextTop();
        for (int i = 0; i < items.length; i++) {
            if (items[i] instanceof Number)
                continue;
            GridBagConstraints c = constraints(col, col == 0 ? indent : 6, top);
            if (count == 1)
                c.gridwidth = GridBagConstraints.REMAINDER;
            for (int j = i + 1; j < items.length && items[j] instanceof Number n; j++) {
                if (n instanceof Integer)
                    c.fill = n.intValue();
                else
                    c.weightx = n.doubleValue();
            }
            d_container.add(component(items[i]), c);
            col++;
        }
        d_row++;
    }

    private GridBagConstraints constraints(int col, int left, int top) {
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = col;
        c.gridy = d_row;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(top, left, 0, 0);
        return c;
    }

    /** The top gap of the next row; uses up the extra space. */
    private int nextTop() {
        int top = (d_row == 0 ? 0 : rowSpace) + d_extraSpace;
        d_extraSpace = 0;
        return top;
    }

    private static Component component(Object item) {
        return item instanceof Component comp ? comp : new guiLabel(String.valueOf(item));
    }
}
