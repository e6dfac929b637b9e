/*
 * Holds the name, visibility flag and parent link shared by named model objects, and forwards
 * change reports and update pauses to the model found by walking up the parents, doing nothing
 * while the object is detached.
 */
package evdator.data;

import java.io.Serializable;

import thunderheadeng.util.TypedProp;

/**
 * Base of the named model objects: name, visibility, parent link and change reports to the model.
 */
public abstract class NamedMerlinObj implements ICompElement, Serializable, Cloneable
{
    private static final long serialVersionUID = 1L;

    /** The name property. */
    public static final TypedProp<String> NAME = new TypedProp<>("NamedMerlinObj.NAME", "");

    private String d_name;
    private boolean d_visible = true;
    /**
     * Either a composite or the model itself; the chain of parents is how getDomain reaches the
     * model.
     */
    private Object d_parent;

    protected NamedMerlinObj() { this(""); }

    protected NamedMerlinObj(String name) { d_name = name; }

    @Override
    public String getName() { return d_name; }

    public void setName(String name)
    {
        d_name = name;
        changedEvt(NAME);
    }

    public boolean isVisible() { return d_visible; }

    public void setVisible(boolean visible)
    {
        d_visible = visible;
        changedEvt(EvdatorData.VISIBILITY);
    }

    @Override
    public Object getParent() { return d_parent; }

    @Override
    public void setParent(Object parent) { d_parent = parent; }

    @Override
    public void changedEvt(Object... changeKeys)
    {
        // With no model at the top of the parent chain, as for a fresh clone, the change goes
        // unreported.
        if (getDomain() instanceof EvdatorData vd)
            vd.changedEvt(this, changeKeys);
    }

    @Override
    public void pauseUpdates()
    {
        if (getDomain() instanceof EvdatorData vd)
            vd.pauseUpdates();
    }

    @Override
    public void resumeUpdates()
    {
        if (getDomain() instanceof EvdatorData vd)
            vd.resumeUpdates();
    }

    /** A copy of this object that belongs to no parent. */
    @Override
    public Object clone()
    {
        try
        {
            NamedMerlinObj copy = (NamedMerlinObj) super.clone();
            // The shallow copy would otherwise share the parent, so a paste that renames it before
            // adding it would report that rename into the source's model.
            copy.d_parent = null;
            return copy;
        }
        catch (CloneNotSupportedException e) { throw new IllegalStateException(e); }
    }

    @Override
    public String toString() { return getName(); }
}
