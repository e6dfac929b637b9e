package evdator.feature.weather;

import evdator.EvdatorApp;
import evdator.Intl;
import evdator.actions.AMerlinOp;
import evdator.actions.UIHook;
import evdator.data.EvdatorData;
import evdator.data.RestorableProperties;
import evdator.feature.comps.DefaultFlatDataModel;

/**
 * Opens the weather and wind dialog on the model's weather data; the edits are one undoable step.
 */
public class EditWeatherAction extends AMerlinOp
{
    /** The Model menu item and hotkey. */
    public static final UIHook UI_HOOK = new UIHook(new EditWeatherAction(), Intl.intl("Weather and Wind..."));

    @Override
    public void run(EvdatorApp app, EvdatorData md)
    {
        // The dialog edits this same properties object through store.
        RestorableProperties props = (RestorableProperties) md.getComponentData(WeatherFeature.GUID);
        EditWeatherDlg dlg = new EditWeatherDlg(app.getMainFrame(), app.getUnitSystem());
        dlg.load(props);
        // Only a confirmed dialog with changes makes an edit, as one undo step named Edit Weather.
        if (dlg.doModal() == EditWeatherDlg.OK && dlg.isModified())
            DefaultFlatDataModel.edit(md, props, Intl.intl("Edit Weather"), dlg::store);
    }
}
