/*
 * Top of the wind profile tree, which keeps a name generator in step with its contents to supply
 * default names for new profiles. The groups it creates are WindProfileNode composites.
 */
package evdator.feature.windprofiles;

import thunderheadeng.util.NameGenerator;

import evdator.Intl;
import evdator.data.Composite;
import evdator.data.ICompElement;

/**
 * Root composite for wind profiles.
 */
public class WindProfileRoot extends Composite<WindProfile> {
	static final long serialVersionUID = 1L;
	
	private NameGenerator d_nameGen = new NameGenerator(Intl.intl("windprofile"));
	
	public WindProfileRoot(String name) {
		super(name);
	}
	
	public String getSuggestedName() {
		return d_nameGen.generateName();
	}
	
	@Override
	public void add(ICompElement wp) {
		super.add(wp);
		// Each added name is registered with the generator that getSuggestedName uses.
		d_nameGen.registerName(wp.getName());
	}
	
	@Override
	public void clear() {
		super.clear();
		// Clearing the children also resets the generator, so the names registered for them are
		// dropped too.
		d_nameGen.reset();
	}
	
	/**
	 * Returns the name used for new groups.
	 * @see Composite#getNewGroupName()
	 */
	@Override
	public String getNewGroupName() {
		return Intl.intl("Wind Profile Group");
	}
	
	/**
	 * Returns an instance of the new group
	 * @see Composite#newGroup(String)
	 */
	@Override
	public Composite<WindProfile> newGroup(String name) {
		return new WindProfileNode(name);
	}
	
	/**
	 * Nested groups also create WindProfileNode children, so every level below the root uses this
	 * one group type.
	 */
	static class WindProfileNode extends Composite<WindProfile> {
		public WindProfileNode(String name) {
			super(name);
		}
		
		@Override
		public String getNewGroupName() {
			return Intl.intl("Wind Profile Group");
		}
		
		@Override
		public Composite<WindProfile> newGroup(String name) {
			return new WindProfileNode(name);
		}
	}
	
}
