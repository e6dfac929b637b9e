package evdator.data.schematics;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collection;

import evdator.data.IRestorable;
import evdator.geom.IMerlinGeomSrc;

/**
 * An object of the building schematic with links (topology) to the objects it is attached to,
 * e.g. a flow path or an AHS point attached to rooms.
 */
public interface ISchematicObj extends IMerlinGeomSrc, IRestorable
{
    /** The objects this one is attached to. */
    Collection<? extends ISchematicObj> getConnections();

    /** True if this object can still be attached to an object of the type. */
    boolean hasOpenSpots(Class<? extends ISchematicObj> type);

    /** Drops the link to {@code conn}. */
    void disconnectFrom(ISchematicObj conn);

    /** Records a link to {@code conn}. */
    void connectTo(ISchematicObj conn);

    /** Writes the links (they are not part of the object's serialized state). */
    void writeTopology(ObjectOutputStream oos) throws IOException;

    /**
     * Reads back what writeTopology wrote, in the same order.
     */
    void readTopology(ObjectInputStream ois) throws IOException, ClassNotFoundException;

    /** Finds the links again from the object's geometry; true if done. */
    boolean updateTopo();
}
