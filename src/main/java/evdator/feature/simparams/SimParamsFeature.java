/*
 * Assembles the simulation parameter feature: a flat data model of SimParamsProps stored under
 * GUID, a project data writer that reads the same model, and a Model menu item whose dialog edits
 * it.
 */
package evdator.feature.simparams;

import evdator.Intl;
import evdator.actions.MerlinOpImpl;
import evdator.actions.UIHook;
import evdator.data.RestorableProperties;
import evdator.feature.Feature;
import evdator.feature.comps.DefaultFlatDataModel;
import evdator.feature.comps.IAppMenuItem;

/**
 * The simulation parameters: their data in the model, their part of the project file and the
 * Model menu item that edits them.
 */
public class SimParamsFeature
{
    /**
     * Key of the parameters' data in the model.
     */
    public static final String GUID = "SimParams.data";

    public static Feature create()
    {
        DefaultFlatDataModel dm = new DefaultFlatDataModel(GUID, SimParamsProps.class);
        // The model's properties are read each time the item runs, so the dialog always opens on
        // the current model's values.
        UIHook edit = new UIHook(new MerlinOpImpl((app, md) -> {
            RestorableProperties props = dm.getProps(md);
            EditSimParamsDlg dlg = new EditSimParamsDlg(app.getMainFrame(), app.getUnitSystem(), md);
            dlg.load(props);
            // Only OK with a change writes back, so cancelling or an unchanged dialog leaves the
            // model untouched.
            if (dlg.doModal() == EditSimParamsDlg.OK && dlg.isModified())
                DefaultFlatDataModel.edit(md, props, Intl.intl("Edit Simulation Parameters"), dlg::store);
        }), Intl.intl("Simulation Parameters..."));
        IAppMenuItem menuItem = root -> root.getNode("model").add(20, edit.getMenuItem());
        return new Feature(dm, new PrjDataWriterSimParamsComp(dm), menuItem);
    }
}
