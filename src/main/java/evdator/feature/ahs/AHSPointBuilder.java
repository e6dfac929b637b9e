/*
 * Holds the room, location and surface normal of a pending AHS zone point in a private AHSPoint
 * and exposes them as a property set. setLocation and reset write all three properties together,
 * and isValid passes once a room is set. create copies the point and queues an undoable add to the
 * AHS root, then fires COMPLETED; the nested Display previews a copy while the builder is valid.
 */
package evdator.feature.ahs;

import java.awt.Component;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import thunderheadeng.util.IPropertySet;
import thunderheadeng.util.TypedProp;

import evdator.Intl;
import evdator.EvdatorApp;
import evdator.actions.AMerlinOp;
import evdator.actions.AddObject;
import evdator.actions.UIHook;
import evdator.actions.Undo;
import evdator.data.EvdatorData;
import evdator.data.schematics.geom.ISchematicRoom;
import evdator.geom.IMerlinGeomSrc;
import evdator.mv.ModelView;
import evdator.mv.displays.APropsDisplay;
import evdator.util.MerlinProps;

public class AHSPointBuilder extends MerlinProps {
	/**
	 * Marker passed to firePropChanged after create; it is not a property of the point.
	 */
	public static final Object COMPLETED = new Object();
	public static final Object[] VALID_PROPS = new Object[] {
			AHSPoint.ROOM
	};
	
	private AHSPoint ahsPoint = new AHSPoint("");

	public AHSPoint getAhsPoint() {
		return ahsPoint;
	}

	@Override
	public <T> void set(IPropertySet.Prop<T> prop, T val) {
		// When lock() returns false the value is dropped and no change is fired; release sits in
		// finally so a throwing set still frees the lock.
		if (!lock())
			return;
		try {
			ahsPoint.set((TypedProp)prop, val);
			firePropChanged(prop);
		}
		finally {
			release();
		}
	}
	 
	@SuppressWarnings("unchecked")
	@Override
	public <T> T get(IPropertySet.Prop<T> prop) {
		// Keys that are not TypedProp yield null; keys in AHSPoint.PROP_TYPES are read from the
		// point, and all others go to MerlinProps.
		if (!(prop instanceof TypedProp))
			return null;
		if (AHSPoint.PROP_TYPES.has((TypedProp<?>)prop))
			return (T)ahsPoint.get((TypedProp<?>)prop);
		else return super.get(prop);
	}
	
	public void setLocation(ISchematicRoom room, Vector3d normal, Point3d location) {
		pause();
		set(AHSPoint.ROOM, room);
		set(AHSPoint.LOCATION, location);
		set(AHSPoint.ROOM_NORMAL, normal);
		resume();
	}
	
	public boolean isValid() {
		// Only ROOM is checked, so a point that still has the default location and normal counts
		// as valid.
		return get(AHSPoint.ROOM) != null;
	}
	
	public void reset() {
		pause();
		set(AHSPoint.ROOM, AHSPoint.ROOM.defVal);
		set(AHSPoint.LOCATION, AHSPoint.LOCATION.defVal);
		set(AHSPoint.ROOM_NORMAL, AHSPoint.ROOM_NORMAL.defVal);
		resume();
	}
	
	public void cancel() {
		reset();
	}
	
	public void create(Component c) {
		if (!isValid())
			return;
		
		// Cloned so that reset or later edits of the builder do not alter the point the queued op
		// adds.
		final AHSPoint ahs = getAhsPoint().clone();
		AMerlinOp op = new AMerlinOp() {
			@Override
			public void run(EvdatorApp app, EvdatorData md) {
				AHSRoot ahsRoot = (AHSRoot)md.getComponentData(AHSFeature.GUID);
				if (ahsRoot == null)
					return;
				
				try (EvdatorData.WriteLock lock = md.lockWrite()) {
					Undo.begin(Intl.intl("New AHS Zone Point"));
					// An empty name is replaced by the next name from the generator for the
					// point's type, so a return point draws from the Return generator.
					String nextName = ahs.getName().isEmpty()? ahsRoot.nextName(ahs.get(AHSPoint.TYPES)): ahs.getName();
					ahs.setName(nextName);
					// Passing the member count as the index appends the point after the root's
					// existing members.
					AddObject.add(md, ahsRoot, ahsRoot.getMembers().size(), ahs);
					Undo.end(md);
				}
			}
		};
		UIHook.run(c, "AHSBuilder.create", op, 4);
		// Fired once UIHook.run returns, whatever the op did with the AHS root.
		firePropChanged(COMPLETED);
	}
	
	public static class Display extends APropsDisplay<AHSPointBuilder> {
		public Display(ModelView mv) {
			super(mv);
		}

		@Override
		protected IMerlinGeomSrc constructGeom(AHSPointBuilder builder) {
			if (!builder.isValid())
				return null;
			// The preview copy has its name blanked and is forced visible; the builder's own point
			// is left unchanged.
			AHSPoint ahs = builder.getAhsPoint().clone();
			ahs.setName("");
			ahs.setVisible(true);
			return ahs;
		}

		@Override
		protected Object[] getInterestingChanges() {
			return new Object[] {AHSPoint.ROOM, AHSPoint.LOCATION, AHSPoint.ROOM_NORMAL};
		}
	}
}
