package evdator.gui;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.function.Function;

import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JEditorPane;
import javax.swing.JList;
import javax.swing.UIManager;

import com.github.weisj.jsvg.SVGDocument;
import com.github.weisj.jsvg.attributes.ViewBox;
import com.github.weisj.jsvg.parser.SVGLoader;

import thunderheadeng.gui.colorscheme.ColorButton;
import thunderheadeng.gui.guiComboBox;
import thunderheadeng.gui.guiLabel;
import thunderheadeng.util.Pair;

/**
 * Factories of the program's small GUI parts: icons, labels, combo boxes, buttons.
 */
public final class guiUtil
{
    private guiUtil() { }

    /** The SVG image at the URL drawn as a size×size icon; null if the URL is null or not an SVG image. */
    public static ImageIcon loadIconSvg(URL url, int size)
    {
        SVGDocument doc = url == null ? null : new SVGLoader().load(url);
        if (doc == null)
            return null;
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
        // The whole document is drawn to fill the size×size box; no component is needed to paint
        // it.
        doc.render((Component) null, g, new ViewBox(0, 0, size, size));
        g.dispose();
        return new ImageIcon(img);
    }

    /**
     * A combo box of the items, each shown by the first text of its labels and with the second as
     * tool tip. The labels of null (no or mixed selection) are asked for too.
     */
    @SuppressWarnings("unchecked")
    public static <T> guiComboBox<T> newCombo(Function<T, Pair<String, String>> labels, T[] items)
    {
        guiComboBox<T> combo = new guiComboBox<>(items);
        combo.setRenderer(new DefaultListCellRenderer()
        {
            private static final long serialVersionUID = 1L;

            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean selected,
                boolean focused)
            {
                // The labels function is also called with null, for no selection, and must return
                // a pair for it.
                Pair<String, String> label = labels.apply((T) value);
                super.getListCellRendererComponent(list, label.v1, index, selected, focused);
                setToolTipText(label.v2);
                return this;
            }
        });
        // The combo box's own tool tip follows the selected item: set now and on every item
        // change.
        Runnable tip = () -> combo.setToolTipText(labels.apply(combo.getSelectedItem()).v2);
        tip.run();
        combo.addItemListener(e -> tip.run());
        return combo;
    }

    /** The HTML labels of a text and its tool tip. */
    public static Pair<String, String> encodeToHtmlLabels(String text, String tooltip)
    {
        return new Pair<>(encodeToHtmlLabel(text), encodeToHtmlLabel(tooltip));
    }

    /** The text as an HTML label: special characters escaped, line breaks kept; null for null. */
    public static String encodeToHtmlLabel(String text)
    {
        if (text == null)
            return null;
        // & is escaped first so the entities made by the later replacements are not escaped again:
        // "<" becomes "&lt;", not "&amp;lt;".
        String html = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
            .replace("\n", "<br>");
        return "<html>" + html + "</html>";
    }

    /** A label with a tool tip. */
    public static guiLabel lbl(String text, String tooltip)
    {
        guiLabel label = new guiLabel(text);
        label.setToolTipText(tooltip);
        return label;
    }

    public static ColorButton newColorButton() { return new ColorButton(); }

    /** A read-only HTML pane that looks like a label; its links report to hyperlink listeners. */
    public static JEditorPane newHTMLLabel()
    {
        JEditorPane pane = new JEditorPane("text/html", "");
        pane.setEditable(false);
        pane.setOpaque(false);
        pane.setBorder(null);
        // Makes the pane use the component font, which is set to the label font below so its text
        // matches labels.
        pane.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
        pane.setFont(UIManager.getFont("Label.font"));
        return pane;
    }
}
