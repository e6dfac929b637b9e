package evdator.feature.windprofiles;

import java.util.Set;

import evdator.EvdatorApp;
import evdator.Intl;
import evdator.actions.AMerlinOp;
import evdator.actions.UIHook;
import evdator.data.Composite;
import evdator.data.EvdatorData;

/**
 * Opens the wind profile manager on the model's profiles.
 */
public class EditWindProfileOp extends AMerlinOp
{
    /** Opens the manager on the first profile selected (or in a selected group); enabled by {@link EventHandlers}. */
    public static final UIHook UI_HOOK = new UIHook(new EditWindProfileOp(true), Intl.intl("Edit Wind Profiles..."));

    /** The Model menu item: opens the manager on the first profile. */
    public static final UIHook UI_MENUITEM = new UIHook(new EditWindProfileOp(false), Intl.intl("Wind Profiles..."));

    static
    {
        // Starts disabled; EventHandlers.onSelectionChanged enables it for a matching selection.
        UI_HOOK.setEnabled(false);
    }

    private final boolean d_fromSelection;

    private EditWindProfileOp(boolean fromSelection) { d_fromSelection = fromSelection; }

    @Override
    public void run(EvdatorApp app, EvdatorData md)
    {
        // The manager lists the profiles of the model's wind profile root.
        WindProfileManager manager = new WindProfileManager((WindProfileRoot) md.getComponentData(WindProfileFeature.GUID));
        WindProfile node = null;
        // The menu item ignores the selection and starts at the first profile.
        for (Object obj : d_fromSelection ? md.selection.getSelected(Object.class) : Set.of())
        {
            if (obj instanceof WindProfile wp)
                node = wp;
            else if (obj instanceof Composite<?> group)
                node = group.flatten(WindProfile.class).stream().findFirst().orElse(null);
            // The first match ends the search.
            if (node != null)
                break;
        }
        if (node == null)
            node = manager.getSorted().stream().findFirst().orElse(null);
        WindProfileMgrDlg dlg = new WindProfileMgrDlg(app.getMainFrame());
        dlg.init(md, manager, node);
        dlg.doModal();
    }
}
