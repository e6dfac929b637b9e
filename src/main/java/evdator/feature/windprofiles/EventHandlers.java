package evdator.feature.windprofiles;

import java.util.Set;

import thunderheadeng.gui.IDomainObject;
import thunderheadeng.util.IEventObserver;
import thunderheadeng.util.IEventRecord;

import evdator.EvdatorApp;
import evdator.data.EvdatorData;

/**
 * Observers of the model's events for the wind profile feature.
 */
public final class EventHandlers
{
    private EventHandlers() { }

    /**
     * Enables {@link EditWindProfileOp#UI_HOOK} while the selection holds only wind profiles,
     * their groups or their root.
     */
    public static IEventObserver onSelectionChanged()
    {
        return events -> {
            IEventRecord<IDomainObject> log = events.getEvents(IDomainObject.class);
            // Only selection changes, resets and loads recompute the state; other events leave it
            // as it was.
            if (!log.containsChange(EvdatorData.SELECTION_CHANGED) && !log.containsChange(EvdatorData.MODEL_RESET)
                && !log.containsChange(EvdatorData.MODEL_LOADED))
                return;
            // Reads the program's current model, not one carried by the events.
            Set<Object> sel = EvdatorApp.getAppData().selection.getSelected(Object.class);
            // An empty selection, or any other kind of object in it, disables the hook.
            EditWindProfileOp.UI_HOOK.setEnabled(!sel.isEmpty() && sel.stream().allMatch(o -> o instanceof WindProfile
                || o instanceof WindProfileRoot || o instanceof WindProfileRoot.WindProfileNode));
        };
    }
}
