package evdator.geom;

import thunderheadeng.scene3d.geom.IDisplayProps;
import thunderheadeng.util.IPropertySet;

/**
 * The view's display settings as the model objects read them.
 */
public interface IMerlinDispProps extends IDisplayProps
{
    /** Bit of {@link #getDoorDrawOptions()}: draw the arrows of one-way doors. */
    int DOOR_ARROWS = 1;

    /** The value of a display setting, its default when not set. */
    <T> T get(IPropertySet.Prop<T> prop);

    /** How doors are drawn: a mask of bits such as {@link #DOOR_ARROWS}. */
    int getDoorDrawOptions();
}
