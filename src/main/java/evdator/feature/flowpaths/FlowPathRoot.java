package evdator.feature.flowpaths;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import thunderheadeng.util.NameGenerator;

import evdator.Intl;
import evdator.data.Composite;
import evdator.data.ICompElement;
import evdator.data.schematics.ISchematicObj;

/**
 * The flow paths of a model. It writes the paths' links to their rooms (their topology, which is
 * not part of their own serialized state) after itself, and reads them back.
 */
public class FlowPathRoot extends Composite<FlowPath>
{
    private static final long serialVersionUID = 1L;

    /**
     * Remembers every name given or added, so new names do not collide with them.
     */
    private NameGenerator d_nameGen = new NameGenerator(Intl.intl("Flow Path"));

    public FlowPathRoot() { super(Intl.intl("Flow Paths")); }

    /** A new path name, not given before. */
    public String nextName()
    {
        String name = d_nameGen.generateName();
        // Registered at once, so the next call gives a different name even before this one is
        // added.
        d_nameGen.registerName(name);
        return name;
    }

    @Override
    public void add(ICompElement element)
    {
        super.add(element);
        // Names of added paths, including read or pasted ones, are also taken.
        d_nameGen.registerName(element.getName());
    }

    @Override
    public void clear()
    {
        super.clear();
        // After a clear, the names may be given again.
        d_nameGen.reset();
    }

    @Override
    public Composite<FlowPath> newGroup(String name) { return new FlowPathNode(name); }

    @Override
    public String getNewGroupName() { return Intl.intl("Flow Path Group"); }

    private void writeObject(ObjectOutputStream out) throws IOException
    {
        // The topology follows the default state, one path after another in the order
        // getDeepMembers returns them.
        out.defaultWriteObject();
        for (ISchematicObj obj : getDeepMembers(ISchematicObj.class))
            obj.writeTopology(out);
    }

    /** Reads the links in the order {@link #writeObject} wrote them. */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();
        // The members and their order here must match those at write time, or each path reads
        // another path's links.
        for (ISchematicObj obj : getDeepMembers(ISchematicObj.class))
            obj.readTopology(in);
    }

    /** A group of flow paths; its paths' links are written by the root. */
    static class FlowPathNode extends Composite<FlowPath>
    {
        private static final long serialVersionUID = 1L;

        FlowPathNode(String name) { super(name); }

        @Override
        public Composite<FlowPath> newGroup(String name) { return new FlowPathNode(name); }

        @Override
        public String getNewGroupName() { return Intl.intl("Flow Path Group"); }
    }
}
