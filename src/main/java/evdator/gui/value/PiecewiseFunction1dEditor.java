package evdator.gui.value;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.table.TableColumn;

import net.miginfocom.swing.MigLayout;

import org.jscience.physics.units.Unit;

import thunderheadeng.gui.Graph;
import thunderheadeng.gui.LWSeries;
import thunderheadeng.gui.guiDialog;
import thunderheadeng.gui.guiPanel;
import thunderheadeng.gui.table.guiDefaultTableModel;
import thunderheadeng.gui.table.guiTable;
import thunderheadeng.gui.table.guiTableEditor;
import thunderheadeng.gui.table.guiTableUtil;
import thunderheadeng.units.UnitDouble;

import evdator.EvdatorApp;
import evdator.Intl;
import evdator.data.property.Function1dProp;
import evdator.data.value.IFunction1d;
import evdator.data.value.PiecewiseFunction1d;

/**
 * Edits a piecewise function as a table of x,y points beside a graph of it, with buttons that
 * load the property's ready-made functions. Loading holds the semaphore, so the table events of a
 * load do not count as edits.
 */
public class PiecewiseFunction1dEditor extends guiPanel
{
    private static final long serialVersionUID = 1L;

    private final Function1dProp d_prop;
    private final guiTable d_table;
    private final Graph d_graph;
    /**
     * One permit, held by loadValue while it fills the table. The model listener checks it, so the
     * table events fired by a load do not count as user edits.
     */
    private final Semaphore d_lock = new Semaphore(1);
    private LWSeries d_series;

    public PiecewiseFunction1dEditor(Function1dProp prop)
    {
        // Two columns (table, then the growing graph) and two rows (the growing one, then the
        // preset buttons).
        super(new MigLayout("fill, insets 0", "[][grow]", "[grow][]"));
        d_prop = prop;
        d_graph = new Graph(prop.x.label, prop.y.label);
        d_table = guiTableUtil.fixedColumnTable(new String[] { prop.x.label, prop.y.label },
            new Class<?>[] { UnitDouble.class, UnitDouble.class }, 0, 1000, 20);
        d_table.setNullValuesAllowed(false);
        Function1dProp.Var[] vars = { prop.x, prop.y };
        for (int c = 0; c < 2; c++)
        {
            TableColumn col = d_table.getColumnModel().getColumn(c);
            col.setCellEditor(new guiTable.UnitDoubleEditor(unit(vars[c])));
            col.setCellRenderer(new guiTable.UnitDoubleRenderer(unit(vars[c])));
            // Width is nine pixels per unit of the variable's width, at least 90: a width of 12
            // gives 108, a width of 5 gives 90.
            col.setPreferredWidth(Math.max(vars[c].width * 9, 90));
        }
        d_table.setPreferredScrollableViewportSize(new Dimension(200, 240));
        getTableModel().addTableModelListener(e -> {
            // A free permit means no load is running, so the change came from the user.
            if (d_lock.availablePermits() > 0)
                setModified(true);
        });

        JPanel presets = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        for (Function1dProp.PredefFunction pf : prop.predef)
        {
            JButton b = new JButton(pf.label);
            b.setToolTipText(pf.group);
            b.addActionListener(e -> {
                // A null function leaves the table and graph as they were.
                IFunction1d f = pf.function.apply(this);
                if (f == null)
                    return;
                // loadValue clears the modified flag under the lock. The event below fires after
                // the lock is released, so the listener marks the editor modified and a preset
                // counts as an edit.
                loadValue(f.toPiecewise(prop.x.range.getUnit()));
                // tells the table's listeners (and this editor) that the points changed
                getTableModel().fireTableDataChanged();
            });
            presets.add(b);
        }
        add(new guiTableEditor(d_table, guiTableEditor.ADD_ROW | guiTableEditor.INSERT_ROW | guiTableEditor.DELETE_ROWS),
            "growy");
        // The graph spans both rows, beside the table and the preset buttons.
        add(d_graph, "grow, push, spany 2, wrap");
        add(presets);
    }

    private static Unit<?> unit(Function1dProp.Var var)
    {
        return EvdatorApp.getApp().getUnitSystem().getUnit(var.unitType);
    }

    /** Shows the function's points in the table and its graph; clears the modified flag. */
    public void loadValue(PiecewiseFunction1d value)
    {
        // A nested call, for example from a table listener during a load, finds no permit and
        // returns at once instead of blocking.
        if (!d_lock.tryAcquire())
            return;
        try
        {
            guiDefaultTableModel model = getTableModel();
            // Rows and curve are cleared first, so a null value leaves both empty.
            model.setRowCount(0);
            d_graph.reset();
            if (value != null)
            {
                for (PiecewiseFunction1d.Entry e : value.entries)
                    model.addRow(new Object[] { e.x.convert(unit(d_prop.x)), e.y.convert(unit(d_prop.y)) });
                addSeries(toSeries(d_graph, d_prop, value, d_prop.displayName, Color.BLUE));
            }
            setModified(false);
        }
        finally
        {
            // Released in finally; a failure during a load would otherwise keep the permit, so no
            // edit would ever count and every later load would return at once.
            d_lock.release();
        }
    }

    /** The complete rows of the table, in table order. */
    public PiecewiseFunction1d saveValue()
    {
        guiDefaultTableModel model = getTableModel();
        List<PiecewiseFunction1d.Entry> entries = new ArrayList<>();
        for (int r = 0; r < model.getRowCount(); r++)
        {
            UnitDouble x = (UnitDouble) model.getValueAt(r, 0), y = (UnitDouble) model.getValueAt(r, 1);
            // Incomplete rows are skipped here. Order and ranges are not checked, so an
            // unvalidated table can give fewer than two entries.
            if (x != null && y != null)
                entries.add(new PiecewiseFunction1d.Entry(x, y));
        }
        return new PiecewiseFunction1d(entries.toArray(new PiecewiseFunction1d.Entry[0]));
    }

    /**
     * Valid when the table holds at least two complete rows, each in the axes' ranges, with x
     * increasing; with {@code allowModify} a cell being edited is committed first.
     */
    @Override
    public boolean validateData(boolean showWarn, boolean allowModify)
    {
        // A cell still being edited has not reached the model; stopping the editor commits it, and
        // a rejected entry fails validation.
        if (allowModify && d_table.isEditing() && !d_table.getCellEditor().stopCellEditing())
            return false;
        if (!super.validateData(showWarn, allowModify))
            return false;
        String error = check();
        if (error != null && showWarn)
            guiDialog.showInvalidEntryMessage(this, error);
        return error == null;
    }

    private String check()
    {
        guiDefaultTableModel model = getTableModel();
        // Incomplete rows count toward the two; they are reported one by one below.
        if (model.getRowCount() < 2)
            return Intl.intl("At least two points are needed.");
        // Starting at negative infinity lets the first row pass. The check is strict, so x values
        // 1 then 1 fail.
        double last = Double.NEGATIVE_INFINITY;
        for (int r = 0; r < model.getRowCount(); r++)
        {
            UnitDouble x = (UnitDouble) model.getValueAt(r, 0), y = (UnitDouble) model.getValueAt(r, 1);
            if (x == null || y == null)
                return String.format(Intl.intl("Row %d is incomplete."), r + 1);
            if (!d_prop.x.range.isValid(x) || !d_prop.y.range.isValid(y))
                return String.format(Intl.intl("Row %d is out of range."), r + 1);
            // Compared in the range's unit, so rows typed in different units compare correctly.
            double xv = x.get(d_prop.x.range.getUnit());
            if (xv <= last)
                return String.format(Intl.intl("%s must increase from row to row."), d_prop.x.label);
            last = xv;
        }
        return null;
    }

    /** A series of the function's points in display units; the graph is set to the property's bounds. */
    public LWSeries toSeries(Graph graph, Function1dProp prop, PiecewiseFunction1d func, String name, Color color)
    {
        Unit<?> ux = unit(prop.x), uy = unit(prop.y);
        // b[0] and b[2] are converted as x values, b[1] and b[3] as y values.
        UnitDouble[] b = prop.bounds;
        // This sets the bounds of the graph passed in, which need not be this editor's graph.
        graph.setPlotBounds(b[0].get(ux), b[1].get(uy), b[2].get(ux), b[3].get(uy));
        double[] xs = new double[func.entries.length], ys = new double[xs.length];
        for (int i = 0; i < xs.length; i++)
        {
            xs[i] = func.entries[i].x.get(ux);
            ys[i] = func.entries[i].y.get(uy);
        }
        return new LWSeries(name, color, xs, ys);
    }

    /** Draws the series; it becomes the one {@link #getSeries()} returns. */
    public void addSeries(LWSeries series)
    {
        // Only the newest series is kept here; earlier ones stay drawn until the next loadValue
        // resets the graph.
        d_series = series;
        d_graph.addSeries(series);
    }

    /** The series last drawn, or null before the first. */
    public LWSeries getSeries() { return d_series; }

    public Graph getGraph() { return d_graph; }

    public guiDefaultTableModel getTableModel() { return (guiDefaultTableModel) d_table.getModel(); }

    /** Held while a value is loaded. */
    public Semaphore getSemaphore() { return d_lock; }

    public Function1dProp getProp() { return d_prop; }
}
