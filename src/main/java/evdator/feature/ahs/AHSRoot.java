/*
 * Acts as the root composite that holds AHS points and their groups. It owns two name generators,
 * Supply and Return, which nextName picks between by point type. clear resets both generators and
 * restoreFrom takes them over from the restored root. Custom serialization writes the topology of
 * every deep schematic member after the default fields and reads it back in the same sequence;
 * AHSNode repeats this for groups.
 */
package evdator.feature.ahs;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import thunderheadeng.util.NameGenerator;

import evdator.Intl;
import evdator.data.Composite;
import evdator.data.schematics.ISchematicObj;

public class AHSRoot extends Composite<AHSPoint> {
	static final long serialVersionUID = 1L;
	/**
	 * Generator for supply point names.
	 */
	private NameGenerator d_nameGen = new NameGenerator(Intl.intl("Supply"));
	private NameGenerator d_returnNameGen = new NameGenerator(Intl.intl("Return"));

	public AHSRoot() {
		super(Intl.intl("Air Handling System"));
	}

	@Override
	public void clear() {
		super.clear();
		// Resetting both generators lets numbering restart after the points are cleared.
		d_nameGen.reset();
		d_returnNameGen.reset();
	}

	@Override
	public void restoreFrom(Object obj) {
		super.restoreFrom(obj);
		if (!(obj instanceof AHSRoot))
			return;
		AHSRoot root = (AHSRoot)obj;

		// Assigns references, so both roots then share the same generator objects.
		d_nameGen = root.d_nameGen;
		d_returnNameGen = root.d_returnNameGen;
	}

	public String nextName(AHSPoint.Types type) {
		NameGenerator ngen = getNameGenerator(type);
		String name = ngen.generateName();
		// Registering the generated name keeps the next call from returning it again.
		ngen.registerName(name);
		return name;
	}

	public NameGenerator getNameGenerator(AHSPoint.Types type) {
		switch (type) {
		case RETURN: return d_returnNameGen;
		case SUPPLY: return d_nameGen;
		}
		// Any other type trips the assertion when assertions are enabled; otherwise it falls back
		// to the supply generator.
		assert(false);
		return d_nameGen;
	}

	@Override
	public Composite<AHSPoint> newGroup(String name) {
		return new AHSNode(name);
	}

	@Override
	public String getNewGroupName() {
		return Intl.intl("AHS Group");
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		// Topology is read member by member in getDeepMembers order, which must match the order
		// writeObject used.
		in.defaultReadObject();

		// Read topology info for each object
		for (ISchematicObj obj : getDeepMembers(ISchematicObj.class))
			obj.readTopology(in);

		//Handle versions just prior to AHS supply and return naming was introduced
		if (d_returnNameGen == null) {
			// Streams without a return generator get the current Supply base name applied to the
			// supply generator, and a fresh Return generator, both taken from a new root.
			AHSRoot tempRoot = new AHSRoot();
			d_nameGen.setBaseName(tempRoot.d_nameGen.getBaseName());
			d_returnNameGen = new NameGenerator(tempRoot.d_returnNameGen.getBaseName());
		}
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		// Write topology info for each object
		for (ISchematicObj obj : getDeepMembers(ISchematicObj.class))
			obj.writeTopology(out);
	}

	/**
	 * Group node of the AHS tree. newGroup returns AHSNode, so groups nested at any depth stay
	 * AHSNode and serialize their members' topology the same way.
	 */
	static class AHSNode extends Composite<AHSPoint> {

		public AHSNode(String name) {
			super(name);
		}

		@Override
		public Composite<AHSPoint> newGroup(String name) {
			return new AHSNode(name);
		}

		@Override
		public String getNewGroupName() {
			return Intl.intl("AHS Group");
		}

		private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
			in.defaultReadObject();

			// Read topology info for each object
			for (ISchematicObj obj : getDeepMembers(ISchematicObj.class))
				obj.readTopology(in);
		}

		private void writeObject(ObjectOutputStream out) throws IOException {
			out.defaultWriteObject();
			// Write topology info for each object
			for (ISchematicObj obj : getDeepMembers(ISchematicObj.class))
				obj.writeTopology(out);
		}
	}
}
