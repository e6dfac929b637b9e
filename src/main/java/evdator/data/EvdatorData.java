package evdator.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import thunderheadeng.gui.IDomainObject;
import thunderheadeng.util.Events;
import thunderheadeng.util.IEventObserver;
import thunderheadeng.util.TypedProp;

import evdator.EvdatorApp;
import evdator.data.schematics.FloorComposite;
import evdator.geom.GeomLocation;
import evdator.unitsystem.UnitSystem;

/**
 * The model: the data of every feature, stored by the feature's key, the selection, and the
 * delivery of change events to the observers.
 */
public class EvdatorData implements Serializable, IDomainObject
{
    private static final long serialVersionUID = 1L;

    /** Visibility of an object: a property and a change key. */
    public static final TypedProp<Boolean> VISIBILITY = new TypedProp<>("EvdatorData.VISIBILITY", true);
    /** Enabled state of an object: a property and a change key. */
    public static final TypedProp<Boolean> ENABLED = new TypedProp<>("EvdatorData.ENABLED", true);
    /** Change key: connections between objects changed. */
    public static final String TOPOLOGY = "EvdatorData.TOPOLOGY";
    /** Model-wide change keys. */
    public static final String SELECTION_CHANGED = "EvdatorData.SELECTION_CHANGED", MODEL_RESET = "EvdatorData.MODEL_RESET",
        MODEL_LOADED = "EvdatorData.MODEL_LOADED", MODEL_SAVED = "EvdatorData.MODEL_SAVED",
        PREFS_CHANGED = "EvdatorData.PREFS_CHANGED", UNITSYSTEM_CHANGED = "EvdatorData.UNITSYSTEM_CHANGED";

    /** Held while the model is written; the changes made meanwhile are posted when it is closed. */
    public interface WriteLock extends AutoCloseable
    {
        @Override
        void close();
    }

    /** Parent lookup of model objects. */
    public static class Hierarchy
    {
        public Object getParent(Object obj) { return obj instanceof IMerlinObj o ? o.getParent() : null; }
    }

    /**
     * Keeps the features' data in the order first stored.
     */
    private final Map<String, Object> d_componentData = new LinkedHashMap<>();

    /** True if the model changed since it was last opened or saved. */
    public boolean modified;

    /**
     * Transient: not saved with the model.
     */
    public final transient MerlinSelectionModel selection = new MerlinSelectionModel(this);
    public final transient Hierarchy hierarchy = new Hierarchy();

    /** The floors of the building with their rooms. */
    public final FloorComposite floors = new FloorComposite();
    /** Finds the model's geometric objects by place. */
    public final GeomLocation geomLocation = new GeomLocation(this);

    /**
     * Created on first use, which also covers a loaded model, where transient fields start null.
     */
    private transient List<IEventObserver> d_observers;
    private transient Events d_pending;
    /**
     * Counts nested pauses; events are posted only at zero.
     */
    private transient int d_paused;

    /** The program's unit system. */
    public UnitSystem getUnitSystem() { return EvdatorApp.getApp().getUnitSystem(); }

    /** The data stored under the feature's key, or null. */
    public Object getComponentData(String guid) { return d_componentData.get(guid); }

    /** Stores a feature's data under its key; a model object gets the model as its parent. */
    public void setComponentData(String guid, Object data)
    {
        d_componentData.put(guid, data);
        // Gives the feature's object the model as parent, so objects under it reach the model
        // through getDomain and report their changes.
        if (data instanceof IMerlinObj obj)
            obj.setParent(this);
    }

    /** Puts the new object in the selection where the old one was. */
    public void replaceInSel(Object oldObj, Object newObj)
    {
        // Only when the old object is selected; the new one goes to the end of the selection order
        // and each step fires its own selection change unless updates are paused.
        if (selection.getSelected(Object.class).contains(oldObj))
        {
            selection.deselect(oldObj);
            selection.add(newObj);
        }
    }

    /** Adds an observer of the change events. */
    public void addObserver(IEventObserver observer)
    {
        if (d_observers == null)
            d_observers = new ArrayList<>();
        d_observers.add(observer);
    }

    private Events pending()
    {
        if (d_pending == null)
            d_pending = new Events();
        return d_pending;
    }

    /** Records a change of a model object. */
    public void changedEvt(Object obj, Object... changeKeys)
    {
        // Marks the model modified even when no observer is listening.
        modified = true;
        // Events are grouped by the class of the changed object.
        pending().channel(obj.getClass()).changed(obj, changeKeys);
        post();
    }

    /** Records that an object was added to ({@code added}) or removed from the model. */
    public void addedEvt(Object obj, boolean added)
    {
        modified = true;
        if (added)
            pending().channel(obj.getClass()).added(obj);
        else
            pending().channel(obj.getClass()).removed(obj);
        post();
    }

    /** Posts a model-wide change, such as {@link #MODEL_LOADED}, or a change key of the given channel. */
    public void fire(Class<?> channel, Object changeKey)
    {
        // Model-wide keys are recorded as a change of the model object; other keys as a change of
        // the channel alone, with no object.
        if (channel == EvdatorData.class)
            pending().channel(EvdatorData.class).changed(this, changeKey);
        else
            pending().channel(channel).addChange(changeKey);
        post();
    }

    /** Holds back change events until the matching {@link #resumeUpdates()}. */
    public void pauseUpdates() { d_paused++; }

    /** Ends a {@link #pauseUpdates()}. */
    public void resumeUpdates()
    {
        d_paused--;
        post();
    }

    /** Locks the model for writing; the changes are posted together when the lock closes. */
    public WriteLock lockWrite()
    {
        pauseUpdates();
        // Closing the lock resumes updates, so try-with-resources posts even when the body throws;
        // locks nest through the pause count.
        return this::resumeUpdates;
    }

    /** Delivers the changes held to every observer, unless they are held back. */
    private void post()
    {
        // With no observers the events keep piling up in d_pending until one is added and
        // something posts.
        if (d_paused > 0 || d_pending == null || d_observers == null)
            return;
        Events events = d_pending;
        // Cleared before delivery, so changes made by an observer during update start a new batch.
        d_pending = null;
        // Copied so an observer may add observers while events are delivered.
        for (IEventObserver observer : new ArrayList<>(d_observers))
            observer.update(events);
    }
}
