/*
 * Builds the "Path Data" section of the selection editor: a read-only, sortable table with one row
 * per result leaf in the results tree, showing its data set, name, elevation, pressure drop and
 * primary flow in the current display units. A VisLeafModel keeps the leaf objects and fills each
 * cell by applying a per-column mapper function, while a TableRowSorter shows only the rows
 * accepted by an AND of several row filters: name or tag text, data set, two numeric comparisons,
 * and optionally the current model selection. Editor events drive all refreshes: result tree
 * changes reload the rows, model load or reset clears the filters, unit changes rewrite cells and
 * numeric filters, and selection changes re-run the sort. Context menu commands push highlighted
 * rows back into the model selection or change the sort keys.
 */
package evdator.feature.results;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JToggleButton;
import javax.swing.RowFilter;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import net.miginfocom.swing.MigLayout;

import org.jscience.physics.units.SI;
import org.jscience.physics.units.Unit;

import thunderheadeng.gui.AbstractCommand;
import thunderheadeng.gui.LinkStatus;
import thunderheadeng.gui.ValueField;
import thunderheadeng.gui.ValueFields;
import thunderheadeng.gui.guiCheckBox;
import thunderheadeng.gui.guiComboBox;
import thunderheadeng.gui.guiDialog;
import thunderheadeng.gui.guiLabel;
import thunderheadeng.gui.guiTextField;
import thunderheadeng.gui.table.ToolTipTableHeader;
import thunderheadeng.gui.table.guiDefaultTableModel;
import thunderheadeng.gui.table.leanGuiTable;
import thunderheadeng.gui.table.leanGuiTableEditor;
import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.DoubleVR;
import thunderheadeng.util.EventChannel;
import thunderheadeng.util.Events;

import evdator.Intl;
import evdator.EvdatorApp;
import evdator.data.MerlinSelectionModel;
import evdator.data.NamedMerlinObj;
import evdator.data.EvdatorData;
import evdator.feature.comps.ISelectionTab;
import evdator.feature.flowpaths.FlowPath;
import evdator.feature.results.DataNode.ResultsRoot;
import evdator.feature.results.DataNode.SimulationRoot;
import evdator.feature.results.DataNode.VisLeaf;
import evdator.feature.results.DataNode.VisRoot;
import evdator.feature.tags.TagsUtil;
import evdator.geom.Geometry;
import evdator.mv.gui.SelectionEditorPanel;
import evdator.unitsystem.UnitSystem;

/**
 * Selection tab that builds its single editor section once, in the constructor, and hands back
 * that same panel on every getSections call.
 */
public class SelectionResultsTable implements ISelectionTab {

    private final SelectionResultsEditorPanel d_panel;

    public SelectionResultsTable() {

        d_panel = new SelectionResultsEditorPanel();
    }

    @Override
    public boolean isEnabled(Set<Object> shared, Set<Object> unshared) {
        // Both sets are ignored, so the section is offered for any selection, including an empty
        // one.
        return true;
    }

    @Override
    public Collection<SelectionEditorPanel.EditorPanel> getSections() {
        return Collections.singleton(d_panel);
    }

    /**
     * Panel that owns the table, its model and sorter, and every filter; each filter lives in its
     * own field and is combined only in updateFilters.
     */
    private static class SelectionResultsEditorPanel extends SelectionEditorPanel.EditorPanel {

        static final long serialVersionUID = 1L;
        /**
         * Column indices; they must follow the order of colHeaders and colClasses in the
         * constructor, because the mappers, unit map, editability, sort commands and filters all
         * address columns by these numbers.
         */
        private static final int SET_IX = 0;
        private static final int NAME_IX = 1;
        private static final int ELEVATION_IX = 2;
        private static final int DIFF_PRESS_IX = 3;
        private static final int PRIM_FLOW_IX = 4;
        private final leanGuiTableEditor d_editor;
        private final leanGuiTable d_table;
        private final VisLeafModel d_tableModel;
        /**
         * Sorter over the table's model; updateFilters replaces its row filter as a whole, and
         * updateData sets it to null while the rows are reloaded.
         */
        private final TableRowSorter<guiDefaultTableModel> d_rowSorter;

        private final guiTextField d_regexField ;
        private final SimRootCombobox d_resultsGroupCombo;
        private final JButton d_editFiltersBtn;
        private final JButton d_clearFiltersBtn;
        private final JToggleButton d_followSelectionToggle;
        /**
         * Built whenever the follow toggle changes state and null before that; updateFilters uses
         * it only while the toggle is selected.
         */
        private ActiveSelectionFilter d_followSelectionFilter;

        /**
         * Numeric filters built from a stored threshold and operator; with noOp they still exist
         * but accept every row, and they are null only if building them failed.
         */
        private LogicCompareFilter d_differentialPressureFilter;
        private LogicCompareFilter d_primaryFlowFilter;

        /**
         * OR of the name and tag filters, or null when neither could be built.
         */
        private RowFilter<guiDefaultTableModel, Integer> d_regexOrFilter;
        private RowFilter<guiDefaultTableModel, Integer> d_regexNameFilter;
        private RowFilter<guiDefaultTableModel, Integer> d_regexTagFilter;
        /**
         * Null when the data set combo shows the null entry, so every data set passes.
         */
        private RowFilter<guiDefaultTableModel, Integer> d_groupFilter;
        /**
         * Display units read by the column mappers each time a cell is computed; they start as the
         * geometry length unit, pascal and kg/s, and updateUnits replaces them from the unit
         * system.
         */
        private Unit d_elevationUnit;
        private Unit d_primaryFlowUnit;
        private Unit d_differentialPressureUnit;

        /**
         * Thresholds and operators last confirmed in the numeric filter dialog; clearing filters
         * resets the operators to noOp but keeps these values.
         */
        private UnitDouble d_primaryFlowFilterValue;
        private UnitDouble d_differentialPressureFilterValue;
        private LogicOp d_primaryFlowLogicOp;
        private LogicOp d_differentialPressureLogicOp;

        /**
         * The mapper lambdas read the unit fields only when a row is loaded, so assigning the
         * units further down in the constructor is early enough.
         */
        public SelectionResultsEditorPanel() {
            super(Intl.intl("Path Data"));
            // setup full table display table
            // display the table...
            // this table isn't supposed to be editable
            // but we are borrowing a lot of stuff from
            // the editor tables to save ourselves some trouble
            final String[] colHeaders = new String[] {
                    Intl.intl("Data Set"),
                    Intl.intl("Name"),
                    Intl.intl("Elevation"),
                    Intl.intl("dP"),
                    Intl.intl("Flow0")
            };
            // These classes are set on the model by fixedColumnTable; Double on the numeric
            // columns is what lets LogicCompareFilter cast the cells and lets the sorter compare
            // them as numbers.
            final Class<?>[] colClasses = new Class<?>[] {
                    String.class,
                    String.class,
                    Double.class,
                    Double.class,
                    Double.class
            };
            // Each mapper turns a leaf into one cell value; the numeric ones convert with
            // get(unit), so a primary flow of 2 kg/s is stored as 2.0 while the flow unit is kg/s.
            d_tableModel = new VisLeafModel(colHeaders.length);
            d_tableModel.setColumnMapper(SET_IX, leaf -> getSimrootName(leaf));
            d_tableModel.setColumnMapper(NAME_IX, NamedMerlinObj::getName);
            d_tableModel.setColumnMapper(ELEVATION_IX, leaf -> leaf.getElevation().get(d_elevationUnit));
            d_tableModel.setColumnMapper(DIFF_PRESS_IX, leaf -> leaf.getDifferentialPressure().get(d_differentialPressureUnit));
            d_tableModel.setColumnMapper(PRIM_FLOW_IX, leaf -> leaf.getPrimaryFlow().get(d_primaryFlowUnit));
            d_editor = new leanGuiTableEditor(fixedColumnTable(colHeaders, colClasses, d_tableModel), 0);
            d_table = (leanGuiTable) d_editor.getTable();
            d_table.setPreferredScrollableViewportSize(new Dimension(d_editor.getPreferredSize().width, 2160));
            // Header tooltips give a longer name for each column, in the same order as colHeaders.
            d_table.setTableHeader(new ToolTipTableHeader(d_table.getColumnModel(), new String[] {
                    Intl.intl("Result ID"),
                    Intl.intl("Flowpath ID"),
                    Intl.intl("Elevation"),
                    Intl.intl("Pressure Drop"),
                    Intl.intl("Primary Flow")
            }));

            // With both operators at noOp and thresholds at 0, the numeric filters start out
            // accepting every row.
            d_elevationUnit = Geometry.LENGTH_UNIT;
            d_differentialPressureUnit = SI.PASCAL;
            d_primaryFlowUnit = SI.KILOGRAM.divide(SI.SECOND);
            d_differentialPressureFilterValue = new UnitDouble(0.0, d_differentialPressureUnit);
            d_primaryFlowFilterValue = new UnitDouble(0.0, d_primaryFlowUnit);
            d_differentialPressureLogicOp = LogicOp.noOp;
            d_primaryFlowLogicOp = LogicOp.noOp;

            // Only the three numeric columns get a unit; looking up the set or name column returns
            // null from the map.
            d_tableModel.setUnitForCol(ELEVATION_IX, d_elevationUnit);
            d_tableModel.setUnitForCol(DIFF_PRESS_IX, d_differentialPressureUnit);
            d_tableModel.setUnitForCol(PRIM_FLOW_IX, d_primaryFlowUnit);

            // Every column is locked, which turns the borrowed editor table into a read-only view.
            d_table.setColumnEditable(SET_IX, false);
            d_table.setColumnEditable(NAME_IX, false);
            d_table.setColumnEditable(ELEVATION_IX, false);
            d_table.setColumnEditable(DIFF_PRESS_IX, false);
            d_table.setColumnEditable(PRIM_FLOW_IX, false);


            // setup table filters
            d_rowSorter = new TableRowSorter<>((guiDefaultTableModel) d_table.getModel());
            d_table.setRowSorter(d_rowSorter);
            // With sortsOnUpdates on, rows are re-sorted and re-filtered when cells change, such
            // as after update() rewrites them in new units.
            d_rowSorter.setSortsOnUpdates(true);

            // add context menu entries to table
            d_table.addContextAction(new SetModelSelectionToTableFlowpathSelection(d_table, d_tableModel));
            d_table.addContextAction(new SetModelSelectionToResultSelection(d_table, d_tableModel));
            d_table.addContextAction(new ClearSortCommand(d_rowSorter));
            // some particularly useful sorting commands
            d_table.addContextAction(new SortByColumnCommand(d_rowSorter, NAME_IX, Intl.intl("Sort by Name")));
            d_table.addContextAction(new SortByColumnCommand(d_rowSorter, ELEVATION_IX, Intl.intl("Sort by Elevation")));
            d_table.addContextAction(new SortByColumnCommand(d_rowSorter, DIFF_PRESS_IX, Intl.intl("Sort by Differential Pressure")));
            d_table.addContextAction(new SortByColumnCommand(d_rowSorter, PRIM_FLOW_IX, Intl.intl("Sort by Primary Flow")));

            // setup convenience widgets such as filtering toggles, etc...
            d_followSelectionToggle = new JToggleButton(ResultsFeature.icon_resultsFollow, false);
            // Each state change, on or off, builds a fresh selection filter from the current
            // selection and results root, so its path cache starts empty; updateFilters then adds
            // it only while the toggle is selected.
            d_followSelectionToggle.addItemListener(e -> {
                d_followSelectionFilter = new ActiveSelectionFilter(
                        EvdatorApp.getAppData().selection,
                        (ResultsRoot) EvdatorApp.getAppData().getComponentData(ResultsDataComp.GUID)
                );
                updateFilters();
            });
            d_followSelectionToggle.setToolTipText(Intl.intl("Filter by Selection"));

            d_regexField = new guiTextField();
            // Every document change rebuilds the name and tag filters and reapplies all filters,
            // so the table follows the text as it is typed.
            d_regexField.getDocument().addDocumentListener(new DocumentListener() {

                @Override
                public void insertUpdate(DocumentEvent e) {
                    updateRegexFilters(true);
                }

                @Override
                public void removeUpdate(DocumentEvent e) {
                    updateRegexFilters(true);
                }

                @Override
                public void changedUpdate(DocumentEvent e) {
                    updateRegexFilters(true);
                }
            });
            d_regexField.setToolTipText(Intl.intl("Filter by Name or Tag"));

            // The null entry, shown as the "<All>" text, stands for no data set filter; choosing
            // an item rebuilds the group filter and reapplies all filters.
            d_resultsGroupCombo = new SimRootCombobox();
            d_resultsGroupCombo.setNullString(Intl.intl("<All>"));
            d_resultsGroupCombo.addItemListener(e -> updateSimRootFilter(true));
            d_resultsGroupCombo.setToolTipText(Intl.intl("Filter by data set"));

            d_followSelectionFilter = null;

            d_editFiltersBtn = new JButton(ResultsFeature.icon_resultsFilterEdit);
            d_editFiltersBtn.addActionListener(e -> {
                // bring up numeric dialog and extract data...
                final SetNumericFilterWindow editor = new SetNumericFilterWindow(SwingUtilities.getWindowAncestor(this), d_differentialPressureUnit, d_primaryFlowUnit);
                editor.loadFilters(d_differentialPressureFilterValue, d_differentialPressureLogicOp, d_primaryFlowFilterValue, d_primaryFlowLogicOp);

                // Cancelling leaves all four stored values unchanged.
                if (editor.doModal() == guiDialog.OK) {

                    // Values are copied before the filters are rebuilt because both update calls
                    // read the stored thresholds in later unit changes too.
                    d_differentialPressureFilterValue =  editor.getDifferentialPressureValue();
                    d_primaryFlowFilterValue = editor.getPrimaryFlowValue();
                    d_differentialPressureLogicOp = editor.getDifferentialPressureLogic();
                    d_primaryFlowLogicOp = editor.getPrimaryFlowLogic();

                    updatePressureFilter(d_differentialPressureFilterValue, d_differentialPressureLogicOp, true);
                    updateFlowFilter(d_primaryFlowFilterValue, d_primaryFlowLogicOp, true);
                }
            });
            d_editFiltersBtn.setToolTipText(Intl.intl("More Filters..."));

            d_clearFiltersBtn = new JButton(ResultsFeature.icon_resultsFilterClear);
            // Resets every filter control and applies the result in one step.
            d_clearFiltersBtn.addActionListener(e -> {
                clearFilters();
            });
            d_clearFiltersBtn.setToolTipText(Intl.intl("Clear Filters"));

            // update filter status label when we need to...
            final JLabel filterStatusLbl = new JLabel("");
            // The status label is refreshed both when model cells change and when the sorter
            // re-sorts or re-filters, since either can change the shown count.
            d_tableModel.addTableModelListener(e -> filterStatusLbl.setText(getFilterInfoDescription()));
            d_rowSorter.addRowSorterListener(e -> filterStatusLbl.setText(getFilterInfoDescription()));
            filterStatusLbl.setText(getFilterInfoDescription());

            // The first row holds seven cells (label, combo, growing text field, find icon, follow
            // toggle, edit and clear buttons); the status label spans two cells and the table
            // spans all seven below.
            setLayout(new MigLayout("fill", "[][][grow][][][][]", "[]12[grow]"));
            add(new guiLabel(Intl.intl("Filter:")));
            add(d_resultsGroupCombo);
            add(d_regexField, "grow");
            add(new JLabel(ResultsFeature.icon_resultsFind));
            add(d_followSelectionToggle);
            add(d_editFiltersBtn);
            add(d_clearFiltersBtn, "wrap");
            add(filterStatusLbl, "span 2, wrap");
            add(d_editor, "span 7, grow");

        }

        /**
         * Each rebuild passes false so nothing is applied until the single updateFilters at the
         * end; thresholds survive, and with noOp operators the next dialog shows its fields at 0.
         */
        public void clearFilters() {
            d_regexField.setValue("");
            updateRegexFilters(false);
            d_differentialPressureLogicOp = LogicOp.noOp;
            d_primaryFlowLogicOp = LogicOp.noOp;
            updatePressureFilter(d_differentialPressureFilterValue, d_differentialPressureLogicOp, false);
            updateFlowFilter(d_primaryFlowFilterValue, d_primaryFlowLogicOp, false);
            // Deselecting the toggle fires its item listener when it was selected, which builds a
            // new selection filter before the final updateFilters.
            d_followSelectionToggle.setSelected(false);
            d_resultsGroupCombo.setSelectedItem(null);
            updateSimRootFilter(false);
            updateFilters();
        }

        /**
         * Displayed rows come from the view after filtering, model rows from the leaf list; with
         * 40 leaves and 12 passing the filters the label reads "Showing 12 of 40 rows."
         */
        private String getFilterInfoDescription() {
            final int displayedRows = d_table.getRowCount();
            int modelRows = d_tableModel.getUnfilteredModelCount();
            return String.format(Intl.intl("Showing %s of %s rows."),
                    displayedRows,
                    modelRows);
        }

        /**
         * Refills the data set combo, drops the row filter so no stale filter runs during the
         * reload, then rebuilds all rows from the leaves in the tree.
         */
        private void updateData(final ResultsRoot dataRoot) {
            d_resultsGroupCombo.setItems(dataRoot.flatten(SimulationRoot.class));
            d_rowSorter.setRowFilter(null);

            Collection<VisLeaf> dataToDisplay = dataRoot.flatten(VisLeaf.class);

            d_table.clearRows();
            d_tableModel.clearData();
            // addDataRow writes into row size-1 of the leaf list, so the model needs one row per
            // leaf reserved before the loop fills them.
            d_tableModel.setNumRows(dataToDisplay.size());
            for (VisLeaf leaf : dataToDisplay) {
                d_tableModel.addDataRow(leaf);
            }
            // Leaves were replaced, so the cached path-to-leaf sets are cleared and rebuilt on the
            // next include call.
            if (d_followSelectionFilter != null) {
                d_followSelectionFilter.markDirty();
            }
            updateFilters();
        }

        /**
         * Cells hold plain numbers in the old units, so after the unit fields change every cell
         * has to be computed again by the mappers.
         */
        private void updateUnits(UnitSystem units) {

            d_elevationUnit = units.getLength();
            d_differentialPressureUnit = units.getPressure();
            d_primaryFlowUnit = units.getDesignFlowRate();


            // update unit for table model
            d_tableModel.setUnitForCol(PRIM_FLOW_IX, d_primaryFlowUnit);
            d_tableModel.setUnitForCol(DIFF_PRESS_IX, d_differentialPressureUnit);
            d_tableModel.setUnitForCol(ELEVATION_IX, d_elevationUnit);

            // Column headers show the unit text in parentheses next to the short column name.
            d_table.getColumnModel().getColumn(DIFF_PRESS_IX).setHeaderValue(Intl.intl(String.format("dP (%s)", d_differentialPressureUnit.toString())));
            d_table.getColumnModel().getColumn(PRIM_FLOW_IX).setHeaderValue(Intl.intl(String.format("Flow0 (%s)", d_primaryFlowUnit.toString())));
            d_table.getColumnModel().getColumn(ELEVATION_IX).setHeaderValue(Intl.intl(String.format("Level (%s)", d_elevationUnit.toString())));

            // The numeric filters hold their thresholds in the display units, so they are made
            // again in the new ones.
            updatePressureFilter(d_differentialPressureFilterValue, d_differentialPressureLogicOp, false);
            // Only the second call applies filters, so both numeric filters are rebuilt before the
            // combined filter is set once.
            updateFlowFilter(d_primaryFlowFilterValue, d_primaryFlowLogicOp, true);

            // update table data
            d_tableModel.update();
        }

        /**
         * Order within one batch: rows are reloaded when result roots appear or vanish, filters
         * are cleared on model load or reset, units are refreshed, and finally a selection change
         * re-runs the sorter.
         */
        @Override
        public void update(Events events) {
            super.update(events);
            final EvdatorApp app = EvdatorApp.getApp();
            //update data if any results are changed
            if (events.getEvents(VisRoot.class).hasAddedObjs() || events.getEvents(VisRoot.class).hasRemovedObjs()) {
                updateData((ResultsRoot) app.getData().getComponentData(ResultsDataComp.GUID));
                updateUnits(app.getUnitSystem());
            }

            for (EventChannel<? extends EvdatorData> channel : events.getAffectedChannels(EvdatorData.class)) {
                // A loaded or reset model invalidates every filter, and the selection filter is
                // pointed at the new selection and results root.
                if (channel.hasChangedObjs(EvdatorData.MODEL_LOADED, EvdatorData.MODEL_RESET)) {
                    clearFilters();

                    if (d_followSelectionFilter != null) {
                        d_followSelectionFilter.updateEvdatorData(
                                app.getData().selection,
                                (ResultsRoot) app.getData().getComponentData(ResultsDataComp.GUID)
                        );
                    }
                }
                if (channel.hasChangedObjs(EvdatorData.UNITSYSTEM_CHANGED)) {
                    updateUnits(app.getUnitSystem());
                }
            }
            // look through all the change events and see if we need to update the filter selection
            for (EventChannel<?> channel : events.getChannels()) {
                // The selection filter reads the live selection, so a selection change only needs
                // a re-sort to re-run it; this happens only while the toggle is on.
                if (channel.containsChange(EvdatorData.SELECTION_CHANGED)) {
                    if (d_followSelectionFilter != null && d_followSelectionToggle.isSelected()) {
                        d_rowSorter.sort();
                    }
                }
            }
        }

        /**
         * The trimmed text feeds both filters and a row passes if either accepts it; typing "pump"
         * shows rows whose name contains "pump" anywhere or whose tag text contains it.
         */
        private void updateRegexFilters(boolean shouldUpdateAndFilter) {
            final String sanitized = d_regexField.getText().trim();
            updateNameFilter(sanitized);
            updateTagFilter(sanitized);
            // Filters that failed to build are null and are dropped here, so an invalid pattern
            // such as "[" removes only the name filter and leaves tag matching in place.
            Set<RowFilter<guiDefaultTableModel, Integer>> regexSet = Stream.of(d_regexNameFilter, d_regexTagFilter).filter(regFilter -> regFilter != null).collect(Collectors.toSet());

            // When neither filter could be built the text filter is dropped and every row passes
            // this step.
            if (regexSet.size() > 0) {
                d_regexOrFilter = RowFilter.orFilter(regexSet);
            } else {
                d_regexOrFilter = null;
            }

            if (shouldUpdateAndFilter) {
                updateFilters();
            }
        }

        /**
         * RowFilter.regexFilter matches with find on the name column, so a pattern matches any
         * part of the name and is case-sensitive; an empty pattern matches every name.
         */
        private void updateNameFilter(final String regexText) {
            RowFilter<guiDefaultTableModel, Integer> rf = null;
            try {
                rf = RowFilter.regexFilter(regexText, NAME_IX);
            } catch (PatternSyntaxException e) {
                System.err.println(e);
            }
            d_regexNameFilter = rf;
        }

        private void updateTagFilter(final String regexText) {
            RowFilter<guiDefaultTableModel, Integer> rf = null;
            try {
                // TagFilter splits the text into words instead of compiling it, so tags are
                // matched as plain substrings.
                rf = new TagFilter(regexText);
            } catch (PatternSyntaxException e) {
                System.err.println(e);
            }
            d_regexTagFilter = rf;
        }

        /**
         * Choosing data set "A.1" keeps only rows whose set cell is exactly "A.1": quoting stops
         * the dot from matching any character and the anchors keep "A.10" out.
         */
        private void updateSimRootFilter(boolean shouldUpdateAndFilter) {
            RowFilter<guiDefaultTableModel, Integer> rf = null;
            try {
                final SimulationRoot visibleGroup = d_resultsGroupCombo.getSelectedItem();
                if (visibleGroup != null) {
                    // The data set name must match the whole cell, taken literally.
                    rf = RowFilter.regexFilter("^" + Pattern.quote(visibleGroup.getName()) + "$", SET_IX);
                }
            } catch (PatternSyntaxException e) {
                System.err.println(e);
            }
            d_groupFilter = rf;
            if (shouldUpdateAndFilter) {
                updateFilters();
            }
        }

        /**
         * The stored threshold is converted into the current pressure unit so it compares against
         * cells in that same unit; a threshold of 500 with the greater-than operator keeps rows
         * whose pressure cell exceeds 500.
         */
        private void updatePressureFilter(UnitDouble value, LogicOp logic, boolean shouldUpdateAndFilter) {
            LogicCompareFilter rf = null;
            try {

                rf = new LogicCompareFilter(value.get(d_differentialPressureUnit), logic.compare, DIFF_PRESS_IX);
            } catch (Exception e) {
                System.err.println(e);
            }
            d_differentialPressureFilter = rf;
            if (shouldUpdateAndFilter) {
                updateFilters();
            }
        }

        /**
         * Same as the pressure filter, using the flow unit and the flow column.
         */
        private void updateFlowFilter(UnitDouble value, LogicOp logic, boolean shouldUpdateAndFilter) {
            LogicCompareFilter rf = null;
            try {
                rf = new LogicCompareFilter(value.get(d_primaryFlowUnit), logic.compare, PRIM_FLOW_IX);
            } catch (Exception e) {
                System.err.println(e);
            }
            d_primaryFlowFilter = rf;
            if (shouldUpdateAndFilter) {
                updateFilters();
            }
        }

        /**
         * Combines all non-null filters with AND; with an empty list the AND accepts every row, so
         * no filter means all rows are shown.
         */
        private void updateFilters() {
            final List<RowFilter<guiDefaultTableModel, Integer>> filters = new ArrayList<>();
            if (d_regexOrFilter != null) {
                filters.add(d_regexOrFilter);
            }
            if (d_groupFilter != null) {

                filters.add(d_groupFilter);
            }
            if (d_primaryFlowFilter != null) {
                filters.add(d_primaryFlowFilter);
            }
            if (d_differentialPressureFilter != null) {
                filters.add(d_differentialPressureFilter);
            }

            // The selection filter is added only while the toggle is on, since the item listener
            // builds it on every change of the toggle.
            if (d_followSelectionToggle.isSelected()) {
                filters.add(d_followSelectionFilter);
            }

            d_rowSorter.setRowFilter(RowFilter.andFilter(filters));
            d_table.updateRowHeaders();
        }
    }

    /**
     * Enumerated comparison operations, used by {@link LogicCompareFilter}
     */
    private enum LogicOp {
        /**
         * Each operator is applied as (cell value, threshold), so greaterThan on a cell of 3.0
         * against 2.0 gives true; noOp accepts any pair and marks a numeric filter as switched
         * off.
         */
        greaterThan(">", (doesThisMeetCondition, comparedToThis) -> doesThisMeetCondition > comparedToThis),
        lessThan("<", (doesThisMeetCondition, comparedToThis) -> doesThisMeetCondition < comparedToThis),
        greaterThanEqual(">=", (doesThisMeetCondition, comparedToThis) -> doesThisMeetCondition >= comparedToThis),
        lessThanEqual("<=", (doesThisMeetCondition, comparedToThis) -> doesThisMeetCondition <= comparedToThis),
        equal("=", (doesThisMeetCondition, comparedToThis) -> doesThisMeetCondition == comparedToThis),
        noOp("No op", (o1, o2) -> true);

        /**
         * The symbol used to represent the operation
         */
        public final String dispName;

        /**
         * Function comparing a value against a reference value
         */
        public final BiFunction<Double, Double, Boolean> compare;

        LogicOp(final String name, final BiFunction<Double, Double, Boolean> op) {
            this.dispName = name;
            this.compare = op;
        }

        @Override
        public String toString() {
            return dispName;
        }
    }

    /**
     * A filter that essentially uses data from the selection to filter rather
     * than it's config. It simply shows entries only when they are selected
     * or belong to a selected flow path.
     */
    private static class ActiveSelectionFilter extends RowFilter<guiDefaultTableModel, Integer> {

        /**
         * Selection and results root are read on each include call, so changes to the selection
         * apply as soon as the sorter runs again.
         */
        private MerlinSelectionModel d_selection;
        private ResultsRoot d_results;
        /**
         * Cache from flow path to its leaves; null means stale, and the next lookup recreates it.
         */
        private HashMap<Object, Set<VisLeaf>> d_pathToLeaves;

        public ActiveSelectionFilter(MerlinSelectionModel selection, ResultsRoot resultsRoot) {
            super();
            d_selection = selection;
            d_results = resultsRoot;
        }

        /**
         * Called when a new model replaces the data; the cache is dropped because its leaves
         * belong to the old results tree.
         */
        public void updateEvdatorData(MerlinSelectionModel selection, ResultsRoot results) {
            d_selection = selection;
            d_results = results;
            markDirty();
        }

        /**
         * The row's model index selects its leaf from the model's own list, and the row passes if
         * that leaf is selected directly or belongs to any selected flow path.
         */
        @Override
        public boolean include(Entry<? extends guiDefaultTableModel, ? extends Integer> value) {
            final int rowIx = value.getIdentifier();

            @SuppressWarnings("unchecked")
            final ObjectBackedTableModel<VisLeaf> model = (ObjectBackedTableModel<VisLeaf>) value.getModel();
            final VisLeaf leaf = model.getRowObjectAtModelIx(rowIx);

            final boolean explicitSelection = d_selection.getSelected(VisLeaf.class).contains(leaf);
            // The union over selected paths is built again for each row, though each path's set
            // comes from the cache after its first lookup.
            return explicitSelection || getLeavesForPaths(d_selection.getSelected(FlowPath.class)).contains(leaf);
        }

        public void markDirty() {
            d_pathToLeaves = null;
        }

        /**
         * Union of the leaves of all given paths; no paths gives an empty set, so only directly
         * selected leaves pass.
         */
        public Set<VisLeaf> getLeavesForPaths(Collection<FlowPath> paths) {
            return paths.stream().flatMap(path -> getConnectedLeaves(path).stream()).collect(Collectors.toSet());
        }

        /**
         * Leaves are looked up once per path and then cached until markDirty is called, as it is
         * when the results tree changes.
         */
        public Set<VisLeaf> getConnectedLeaves(final FlowPath path) {
            // Created lazily after markDirty so that clearing costs nothing until a lookup needs
            // it.
            if (d_pathToLeaves == null) {
                d_pathToLeaves = new HashMap<>();
            }
            if (!d_pathToLeaves.containsKey(path)) {
                // The leaves are copied into a set owned by the cache.
                d_pathToLeaves.putIfAbsent(path, new HashSet<>());
                d_pathToLeaves.get(path).addAll(d_results.getLeavesForFlowpath(path));
            }
            return d_pathToLeaves.get(path);
        }
    }

    /**
     * Matches a compiled pattern with find against the formatted tag text of the row's flow path;
     * the single Matcher is reset for each row instead of being created again.
     */
    private static class RegexTagFilter extends RowFilter<guiDefaultTableModel, Integer> {

        private Matcher matcher;

        public RegexTagFilter(final String regexStr) {
            this.matcher = Pattern.compile(regexStr).matcher("");
        }

        @Override
        public boolean include(final Entry<? extends guiDefaultTableModel, ? extends Integer> entry) {
            final int rowIx = entry.getIdentifier();

            @SuppressWarnings("unchecked")
            final ObjectBackedTableModel<VisLeaf> model = (ObjectBackedTableModel<VisLeaf>) entry.getModel();
            final VisLeaf leaf = model.getRowObjectAtModelIx(rowIx);
            final Object linkedPath = leaf.getCorrespondingFlowpath();
            // Rows whose leaf has no flow path have no tags and are rejected.
            if (linkedPath == null) {
                return false;
            }
            final FlowPath flowPath = (FlowPath) linkedPath;
            String fpTags = TagsUtil.formatTags(flowPath.getTags());
            matcher.reset(fpTags);
            return matcher.find();
        }
    }

    /**
     * Keyword tag filter: the input is lower-cased and split on single spaces, so "fan duct" gives
     * the words "fan" and "duct".
     */
    private static class TagFilter extends RowFilter<guiDefaultTableModel, Integer> {

        private String[] searchTokens;

        public TagFilter(final String userInput) {
            // Doubled spaces produce empty words, and an empty word is contained in any text, so
            // such input accepts every row that has a flow path.
            this.searchTokens = userInput.toLowerCase().split(" ");
        }

        /**
         * Checks to see if at least one of the specified
         * tags is in the current flow data entry.
         *
         * ANY match only, not ALL match.
         */
        @Override
        public boolean include(final Entry<? extends guiDefaultTableModel, ? extends Integer> entry) {
            final int rowIx = entry.getIdentifier();

            @SuppressWarnings("unchecked")
            final ObjectBackedTableModel<VisLeaf> model = (ObjectBackedTableModel<VisLeaf>) entry.getModel();
            final VisLeaf leaf = model.getRowObjectAtModelIx(rowIx);
            final Object linkedPath = leaf.getCorrespondingFlowpath();
            // A leaf without a flow path has no tags, so its row is rejected whatever the words
            // are.
            if (linkedPath == null) {
                return false;
            }
            final FlowPath flowPath = (FlowPath) linkedPath;
            String fpTags = TagsUtil.formatTags(flowPath.getTags());
            // check every tag against the list of desired filters... if any match, then we return true
            return Arrays.stream(searchTokens).anyMatch(specifiedTag -> fpTags.contains(specifiedTag));
        }
    }

    /**
     * Numeric row filter that compares cells of chosen columns against one threshold; here each
     * instance is built with a single column.
     */
    private static class LogicCompareFilter extends RowFilter<guiDefaultTableModel, Integer> {

        /**
         * The columns to consider as part of this filter.
         *
         * For example, if it is desired
         * to only filter by column 3, then you would set
         * this to { 3 }.
         */
        private final int[] columns;

        /**
         * The value the specified columns are compared against
         */
        private final Double testAgainstVal;

        /**
         * The logical comparison
         */
        private final BiFunction<Double, Double, Boolean> logicTest;

        /**
         * @param testAgainstVal the value this filter will use to compare against
         * @param logicTest the logical comparison, applied as
         * (current value, {@code testAgainstVal})
         * @param columnIxs the indices of the columns to
         * consider as part of this filter.
         * If {@code columnIxs} is empty a {@code RowFilter} is
         * created that will include all columns.
         */
        public LogicCompareFilter(Double testAgainstVal, BiFunction<Double, Double, Boolean> logicTest, int... columnIxs) {
            columns = columnIxs;
            this.testAgainstVal = testAgainstVal;
            this.logicTest = logicTest;
        }

        /**
         * {@code true} if at least one value of an entry satisfies the logic
         * test against the comparison value. This method examines
         * the {@code columnIxs} specified at construction time, or all columns if
         * no columns were specified.
         *
         * @return {@code true} if at least one examined value of the entry
         *         satisfies the logic test
         */
        @Override
        public boolean include(Entry<? extends guiDefaultTableModel, ? extends Integer> value) {
            int count = value.getValueCount();
            if (columns.length > 0) {
                // Columns are tried from last to first, and indices beyond the row's value count
                // are skipped.
                for (int i = columns.length - 1; i >= 0; i--) {
                    int index = columns[i];
                    if (index < count) {
                        if (include(value, index)) {
                            return true;
                        }
                    }
                }
            } else {
                // With no columns given, every column from last to first is tried and the first
                // passing one accepts the row.
                while (--count >= 0) {
                    if (include(value, count)) {
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * Values that are not doubles are never included.
         *
         * @return {@code true} if value at {@code index} from
         *         {@code entry} satisfies the logic test
         */
        protected boolean include(Entry<? extends guiDefaultTableModel, ? extends Integer> value,
                                  int index) {
            try {
                // A failed cast, or an operator that unboxes a null cell, throws inside the try
                // and the value is treated as not passing.
                final Double testVal = (Double) value.getValue(index);
                return logicTest.apply(testVal, testAgainstVal);
            } catch (Exception e) {
                // if we can't cast when this is a numeric field, then surely its not included
                return false;
            }
        }
    }

    /**
     * Context command that removes every sort key, so rows return to model order.
     */
    private static class ClearSortCommand extends AbstractCommand {

        private final TableRowSorter<guiDefaultTableModel> sorter;

        public ClearSortCommand(final TableRowSorter<guiDefaultTableModel> sorter) {
            super(Intl.intl("Reset Sort"), null);
            this.sorter = sorter;
        }

        public void execute() {
            if (!isEnabled()) {
                return;
            }
            // An empty key list leaves the sorter unsorted; the row filter stays as it is.
            sorter.setSortKeys(new ArrayList<>());
        }
    }

    /**
     * Context command that replaces the model selection with the leaves of the highlighted rows.
     */
    private static class SetModelSelectionToResultSelection extends AbstractCommand {

        private final leanGuiTable d_table;
        private final ObjectBackedTableModel<VisLeaf> d_model;

        public SetModelSelectionToResultSelection(final leanGuiTable table, final ObjectBackedTableModel<VisLeaf> model) {
            super(Intl.intl("Select Highlighted Results"), null);
            this.d_table = table;
            this.d_model = model;
        }

        public void execute() {
            if (!isEnabled()) {
                return;
            }
            Collection<VisLeaf> toSelect = new HashSet<>();
            for(int i : d_table.getSelectedRows()) {
                // View rows are converted to model indices because sorting and filtering reorder
                // the view, and the leaf list follows model order.
                final int modelIx = d_table.convertRowIndexToModel(i);
                final VisLeaf leafForRow = d_model.getRowObjectAtModelIx(modelIx);
                toSelect.add(leafForRow);
            }
            final MerlinSelectionModel sel = EvdatorApp.getApp().getData().selection;
            // Clearing first makes this a replacement, not an addition; the set also drops
            // duplicate leaves.
            sel.clear();
            sel.selectAll(toSelect);
        }
    }

    /**
     * Context command that replaces the model selection with the flow paths behind the highlighted
     * rows.
     */
    private static class SetModelSelectionToTableFlowpathSelection extends AbstractCommand {

        private final leanGuiTable d_table;
        private final ObjectBackedTableModel<VisLeaf> d_model;

        public SetModelSelectionToTableFlowpathSelection(final leanGuiTable table, final ObjectBackedTableModel<VisLeaf> model) {
            super(Intl.intl("Select Highlighted Flow Paths"), null);
            this.d_table = table;
            this.d_model = model;
        }

        public void execute() {
            if (!isEnabled()) {
                return;
            }
            ResultsRoot root = (ResultsRoot) EvdatorApp.getApp().getData().getComponentData(ResultsDataComp.GUID);
            // Without a results root nothing is done and the current selection is kept.
            if (root == null) {
                return;
            }
            Collection<Object> toSelect = new HashSet<>();
            for(int i : d_table.getSelectedRows()) {
                final int modelIx = d_table.convertRowIndexToModel(i);
                final VisLeaf leafForRow = d_model.getRowObjectAtModelIx(modelIx);
                Object potentialFlowpath = root.getFlowpathForVisleaf(leafForRow);
                // Rows with no flow path are skipped; several rows on one path add that path once,
                // since the target is a set.
                if (potentialFlowpath != null) {
                    toSelect.add(potentialFlowpath);
                }
            }
            final MerlinSelectionModel sel = EvdatorApp.getApp().getData().selection;
            sel.clear();
            sel.selectAll(toSelect);
        }
    }

    /**
     * Context command that sorts by one column and flips its direction on each use.
     */
    private static class SortByColumnCommand extends AbstractCommand {

        public final int column;
        private final TableRowSorter<guiDefaultTableModel> sorter;

        public SortByColumnCommand(final TableRowSorter<guiDefaultTableModel> sorter, final int column, final String desc) {
            super(desc, null);
            this.sorter = sorter;
            this.column = column;
        }

        public void execute() {
            if (!isEnabled()) {
                return;
            }
            // Only the key for this command's column is read; a key for any other column counts as
            // unsorted here.
            SortOrder oldOrder = sorter
                    .getSortKeys()
                    .stream()
                    .filter(key -> key.getColumn() == column)
                    .map(key -> key.getSortOrder())
                    .findFirst()
                    .orElse(SortOrder.UNSORTED);

            // Unsorted and descending both lead to ascending, ascending leads to descending, so
            // repeated use alternates after the first.
            SortOrder newOrder = SortOrder.UNSORTED;
            if (oldOrder == SortOrder.DESCENDING) {
                newOrder = SortOrder.ASCENDING;
            } else if (oldOrder == SortOrder.ASCENDING) {
                newOrder = SortOrder.DESCENDING;
            } else if (oldOrder == SortOrder.UNSORTED) {
                newOrder = SortOrder.ASCENDING;
            }

            // All earlier keys are replaced, so sorting by elevation drops an earlier sort by
            // name.
            sorter.setSortKeys(Arrays.asList(new RowSorter.SortKey(column, newOrder)));
        }
    }

    /**
     * Leaf-backed model that also keeps the display unit of each numeric column.
     */
    private static class VisLeafModel extends ObjectBackedTableModel<VisLeaf> implements UnitSensitiveTableModel {

        private static final long serialVersionUID = 1L;
        /**
         * Keyed by column index; columns without an entry return null.
         */
        private Map<Integer, Unit> d_currentColUnits;

        public VisLeafModel(int numCols) {
            super(VisLeaf.class, numCols);
            d_currentColUnits = new HashMap<>();
        }

        public void setUnitForCol(int col, Unit newUnit) {
            d_currentColUnits.put(col, newUnit);
        }

        @Override
        public Unit getUnitForCol(int col) {
            return d_currentColUnits.get(col);
        }

        /**
         * Returns either a raw value or a unit scaled value
         */
        @Override
        public Object getValueAt(int row, int col) {
            // Every read passes through the unit hook, so cells of a UnitDouble column would be
            // converted on the way out.
            final Object rawObj = super.getValueAt(row, col);
            return getUnitSystemSensitiveAt(rawObj, col);
        }
    }

    private interface UnitSensitiveTableModel extends TableModel {

        Unit getUnitForCol(int col);

        /**
         * Converts only when the column class is UnitDouble; this table declares its numeric
         * columns as Double, so values here pass through as stored.
         */
        default Object getUnitSystemSensitiveAt(Object rawVal, int col) {
            if (getColumnClass(col).equals(UnitDouble.class)) {
                return ((UnitDouble) rawVal).convert(getUnitForCol(col));
            }
            return rawVal;
        }
    }

    /**
     * Table model whose rows are backed by objects of type {@code T},
     * with one value mapper per column.
     *
     * @param <T> the type of the row objects
     */
    private static class ObjectBackedTableModel<T> extends guiDefaultTableModel {

        static final long serialVersionUID = 1L;
        private List<T> d_data;
        /**
         * One mapper per column index; a column without a mapper keeps whatever value was last
         * written into it.
         */
        private Map<Integer, Function<T, Object>> d_columnDataLoader;

        public ObjectBackedTableModel(Class<T> clazz, int numCols) {
            super(0, numCols, false, Integer.MAX_VALUE, false, numCols);
            d_data = new ArrayList<>();
            d_columnDataLoader = new HashMap<>();
        }

        public void setColumnMapper(final int col, Function<T, Object> mapper) {
            d_columnDataLoader.put(col, mapper);
        }

        /**
         * Clears only the object list; the grid rows are reset separately by the caller.
         */
        public void clearData() {
            d_data.clear();
        }

        /**
         * Writes into row size-1, so the grid must already have at least as many rows as objects
         * added, as setNumRows in updateData guarantees.
         */
        public void addDataRow(T entry) {
            d_data.add(entry);
            int rowIx = d_data.size() - 1;
            for (Map.Entry<Integer, Function<T, Object>> kvPair : d_columnDataLoader.entrySet()) {
                Object valForColumn = kvPair.getValue().apply(entry);
                setValueAt(valForColumn, rowIx, kvPair.getKey());
            }
        }

        /**
         * Takes a model index, never a view index; callers convert first.
         */
        public T getRowObjectAtModelIx(int ix) {
            return d_data.get(ix);
        }

        public int getUnfilteredModelCount() {
            return d_data.size();
        }

        /**
         * Rewrites every cell in place from the stored objects, so values that depend on changed
         * units are recomputed without reloading rows.
         */
        public void update() {
            int row = 0;
            for (T rowObj : d_data) {
                for (Map.Entry<Integer, Function<T, Object>> colLoader : d_columnDataLoader.entrySet()) {
                    Object valForColumn = colLoader.getValue().apply(rowObj);
                    setValueAt(valForColumn, row, colLoader.getKey());
                }
                row++;
            }
        }
    }

    /**
     * Creates a table for the given model with the provided column headers
     * and column classes.
     */
    private static leanGuiTable fixedColumnTable(final String[] colHeaders, final Class<?>[] colClasses, guiDefaultTableModel model) {
        // Headers and classes are paired by index, so unequal lengths are rejected before any
        // column is touched.
        if (colHeaders.length != colClasses.length) {
            throw new IllegalArgumentException("Must have same number of column headers as column classes.");
        }
        final leanGuiTable table = new leanGuiTable(model, 16);
        table.setModel(model);

        TableColumnModel tcm = table.getColumnModel();
        // Header text and model column class are set index by index, matching the column indices
        // the panel uses.
        for (int i = 0; i < colHeaders.length; i++) {
            tcm.getColumn(i).setHeaderValue(colHeaders[i]);
            model.setColumnClass(i, colClasses[i]);
        }

        return table;
    }

    /**
     * The data set cell holds the simulation name, which the group filter compares with the
     * selected SimulationRoot name.
     */
    private static String getSimrootName(final VisLeaf leaf) {
        return leaf.getSimulationName();
    }

    /**
     * Combo of simulation roots that can show a leading null entry with custom text.
     */
    private static class SimRootCombobox extends guiComboBox<SimulationRoot> {

        private static final long serialVersionUID = 1L;
        private String nullString = "";
        private boolean includeNull = false;

        public SimRootCombobox() {
            super();
            setRenderer(new DefaultListCellRenderer() {

                private static final long serialVersionUID = 1L;

                @Override
                public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                    super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                    if (value == null) {
                        // The null entry has no object to render, so it shows nullString.
                        setText(nullString);
                    }
                    return this;
                }
            });
        }

        /**
         * Turns on the null entry; it appears at index 0 on the next setItems.
         */
        public void setNullString(String nullString) {
            this.nullString = nullString;
            includeNull = true;
            repaint();
        }

        @Override
        public void setItems(Vector<? extends SimulationRoot> items) {
            // The null is inserted into the vector passed in, at the front, and only if it is
            // missing so repeated refills do not add a second one.
            if (includeNull && !items.contains(null)) {
                items.add(0, null);
            }
            super.setItems(items);
        }
    }

    /**
     * Modal dialog where each numeric filter is turned on by its checkbox and given an operator
     * and a threshold.
     */
    private static class SetNumericFilterWindow extends guiDialog {

        private static final long serialVersionUID = 1L;
        private final ValueField<UnitDouble> d_pressureFilterField;
        private final ValueField<UnitDouble> d_flowFilterField;

        private final guiComboBox<LogicOp> d_pressureLogicChooser;
        private final guiComboBox<LogicOp> d_flowLogicChooser;

        private final guiCheckBox d_enablePressureCB;
        private final guiCheckBox d_enableFlowCB;

        public SetNumericFilterWindow(final Window parent, Unit presUnit, Unit flowUnit) {
            super(parent, Intl.intl("Edit Filters"), guiDialog.OK | guiDialog.CANCEL);
            getDialogPane().setLayout(new MigLayout(""));
            d_pressureFilterField = ValueFields.udFld(DoubleVR.UNBOUNDED, presUnit);
            d_flowFilterField = ValueFields.udFld(DoubleVR.UNBOUNDED, flowUnit);
            // Only the four ordered comparisons are offered; an unchecked box stands for noOp.
            d_pressureLogicChooser = new guiComboBox<>(new LogicOp[] {LogicOp.greaterThan, LogicOp.greaterThanEqual, LogicOp.lessThan, LogicOp.lessThanEqual});
            d_flowLogicChooser = new guiComboBox<>(new LogicOp[] {LogicOp.greaterThan, LogicOp.greaterThanEqual, LogicOp.lessThan, LogicOp.lessThanEqual});

            d_enablePressureCB = new guiCheckBox(Intl.intl("Filter by Differential Pressure:"));
            d_enableFlowCB = new guiCheckBox(Intl.intl("Filter by Primary Flow:"));

            LinkStatus.link(d_enablePressureCB, d_pressureLogicChooser, d_pressureFilterField);
            LinkStatus.link(d_enableFlowCB, d_flowLogicChooser, d_flowFilterField);

            getDialogPane().add(d_enablePressureCB);
            getDialogPane().add(d_pressureLogicChooser, "grow");
            getDialogPane().add(d_pressureFilterField, "wrap");
            getDialogPane().add(d_enableFlowCB);
            getDialogPane().add(d_flowLogicChooser, "grow");
            getDialogPane().add(d_flowFilterField, "wrap");
        }

        /**
         * An operator of noOp unchecks the box and resets the field to 0 in the field's own unit
         * instead of showing the stored threshold.
         */
        public void loadFilters(final UnitDouble diffPressureVal, final LogicOp diffPressureLogic, final UnitDouble primaryFlowVal, final LogicOp primaryFlowLogic) {
            d_pressureLogicChooser.setSelectedItem(diffPressureLogic);
            d_flowLogicChooser.setSelectedItem(primaryFlowLogic);
            d_enablePressureCB.setSelected(!diffPressureLogic.equals(LogicOp.noOp));
            d_enableFlowCB.setSelected(!primaryFlowLogic.equals(LogicOp.noOp));

            if (diffPressureLogic.equals(LogicOp.noOp)) {
                d_pressureFilterField.setValue(new UnitDouble(0.0, d_pressureFilterField.getValue().getUnit()));
            } else {
                d_pressureFilterField.setValue(diffPressureVal);
            }

            if (primaryFlowLogic.equals(LogicOp.noOp)) {
                d_flowFilterField.setValue(new UnitDouble(0.0, d_flowFilterField.getValue().getUnit()));
            } else {
                d_flowFilterField.setValue(primaryFlowVal);
            }
        }

        /**
         * While the box is unchecked, noOp is returned whatever the combo shows.
         */
        public LogicOp getDifferentialPressureLogic() {
            return d_enablePressureCB.isSelected() ? d_pressureLogicChooser.getSelectedItem() : LogicOp.noOp;
        }

        public LogicOp getPrimaryFlowLogic() {
            return d_enableFlowCB.isSelected() ? d_flowLogicChooser.getSelectedItem() : LogicOp.noOp;
        }

        /**
         * The threshold is returned even when the filter is off; its operator then decides that it
         * has no effect.
         */
        public UnitDouble getDifferentialPressureValue() {
            return d_pressureFilterField.getValue();
        }

        public UnitDouble getPrimaryFlowValue() {
            return d_flowFilterField.getValue();
        }
    }
}
