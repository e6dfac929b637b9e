/*
 * Defines the node types of a results tree and links its visual leaves to flowpath objects.
 * ResultsRoot keeps two MergedData tables that accumulate rows, besides any other members added to
 * it. Each VisRoot keeps a two-way map between flowpath objects and its VisLeaf children, and
 * ResultsRoot searches every VisRoot to answer lookups in either direction. A VisLeaf stores
 * pressure and flow values with their roots and directions, and draws them as two offset line
 * segments that are built lazily and cached.
 */
package evdator.feature.results;

import java.awt.Color;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.apache.commons.collections4.BidiMap;
import org.apache.commons.collections4.bidimap.DualHashBidiMap;

import thunderheadeng.geometry.Util3D;
import thunderheadeng.geometry.objs.GeomUtil;
import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.geometry.objs.LineSeg;
import thunderheadeng.geometry.objs.node.GeomNodeUtil;
import thunderheadeng.geometry.objs.node.IGeomNode;
import thunderheadeng.scene3d.geom.DisplayGeom;
import thunderheadeng.scene3d.geom.IDisplayProps;
import thunderheadeng.scene3d.geom.IPrimProps;
import thunderheadeng.scene3d.geom.PropsBuilder;
import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.IPropertySet;
import thunderheadeng.util.PropertySet;
import thunderheadeng.util.TypedProp;
import thunderheadeng.util.theUtil;

import evdator.Intl;
import evdator.actions.Undo;
import evdator.data.Composite;
import evdator.data.ICompElement;
import evdator.data.IMerlinObj;
import evdator.data.NamedMerlinObj;
import evdator.data.EvdatorData;
import evdator.feature.comps.ClickContext;
import evdator.feature.comps.IClickable;
import evdator.feature.flowpaths.FlowPath;
import evdator.geom.Geometry;
import evdator.geom.IMerlinGeomSrc;
import evdator.io.contamx.PrjData;

public interface DataNode extends ICompElement {

  public static class ResultsRoot extends Composite<DataNode> implements DataNode {
    private static final long serialVersionUID = 1L;

    /**
     * These fields are final, so restoreFrom copies rows into these same instances rather than
     * swapping in the source's tables.
     */
    public final MergedData nodeZoneFlows = new MergedData(Intl.intl("Node-Zone Flows"));
    public final MergedData linkPathData = new MergedData(Intl.intl("Link-Path Flows"));

    public ResultsRoot() {
      super(Intl.intl("Results"));
      addAll(nodeZoneFlows,linkPathData);
    }

    @Override public void clear() {
      // super.clear drops every member, the two tables included, so the tables are emptied and
      // added back; without the addAll they would leave the tree.
      super.clear();
      nodeZoneFlows.reset();
      linkPathData.reset();
      addAll(nodeZoneFlows,linkPathData);
    }

    // The own tables take the loaded rows, so the fields keep naming the nodes in the tree.
    @Override public void restoreFrom(Object obj) {
      // Any other argument type makes this cast throw ClassCastException.
      ResultsRoot src = (ResultsRoot) obj;
      clear();
      nodeZoneFlows.appendData(src.nodeZoneFlows.getData());
      linkPathData.appendData(src.linkPathData.getData());
      // The source's own tables are excluded by identity: their rows were already copied, and
      // adding them would put a second pair of tables in the tree.
      src.getMembers().stream().filter(m -> m != src.nodeZoneFlows && m != src.linkPathData).forEach(this::add);
    }

    /**
     * No groups can be created under this node; callers receive null.
     */
    @Override public Composite<DataNode> newGroup(String name) {return null;}

    // guaranteed not-null
    public Collection<DataNode.VisLeaf> getLeavesForFlowpath(Object flowpath) {
      // Returns at most one leaf per VisRoot found by flatten. The set removes repeats and is
      // empty, not null, when nothing matches.
      if(flowpath == null)
        return Collections.emptySet();
      var leaves = new HashSet<DataNode.VisLeaf>();
      for(var visRoot : flatten(DataNode.VisRoot.class)) {
        var leaf = visRoot.findCorrespondingLeaf(flowpath);
        if(leaf != null)
          leaves.add(leaf);
      }
      return leaves;
    }

    public Object getFlowpathForVisleaf(DataNode.VisLeaf visleaf) {
      if(visleaf == null)
        return null;

      // The first VisRoot whose subtree contains the leaf decides the answer, which is null if
      // that root has no mapping for the leaf.
      for(var visRoot : flatten(DataNode.VisRoot.class)) {
        if(visRoot.containsDeep(visleaf)) {
          return visRoot.findCorrespondingFlowpath(visleaf);
        }
      }

      return null;
    }
  }

  public static class SimulationRoot extends Composite<DataNode> implements DataNode {
    private static final long serialVersionUID = 1L;

    /**
     * Holds the project file path and the project input data under NodeProps keys.
     */
    private final IPropertySet d_props = new PropertySet();

    public SimulationRoot(String name, String prjFilePath, PrjData prjInputData) {
      super(name);
      d_props.set(NodeProps.STR_PATH,prjFilePath);
      d_props.set(NodeProps.PRJDATA,prjInputData);
    }

    @Override public Composite<DataNode> newGroup(String name) {return null;}

    @Override public String toString() {
      return getName();
    }
  }
  
  /**
   * Text node whose path and content are read through get, while the generic property methods
   * expose nothing and ignore writes.
   */
  public static class TextData extends NamedMerlinObj implements DataNode {
    private static final long serialVersionUID = 1L;

    private final IPropertySet d_props = new PropertySet();

    public TextData(String name, String fullPath, String content) {
      super(name);
      d_props.set(NodeProps.STR_PATH,fullPath);
      d_props.set(NodeProps.STR_CONTENT,content);
    }

    public <T> T get(TypedProp<T> prop) {
      return d_props.get(prop);
    }

    @Override
    public Set<Object> getPropTypes(int options) {
      return Set.of();
    }

    @Override
    public <T> void setProperty(Object property, T value) {}

    @Override
    public Object getProperty(Object property) {return null;}
  }

  public static class XLogData extends TextData {
    private boolean d_hasErrors;

    public XLogData(String name, String fullPath, String content, int code) {
      super(name,fullPath,content);
      // Any nonzero code marks errors: code 0 gives false, and code 1 or -1 gives true.
      d_hasErrors = (code != 0);
    }

    public boolean hasErrors() {return d_hasErrors;}
  }

  public static class MergedData extends NamedMerlinObj implements DataNode {
    private static final long serialVersionUID = 1L;

    /**
     * Starts as DataTable.EMPTY and is replaced on each appendData call by the table that append
     * returns.
     */
    private DataTable d_table;

    public MergedData(String name) {
      super(name);
      reset();
    }

    public void reset() {
      d_table = DataTable.EMPTY;
    }

    public void appendData(DataTable dt) {
      d_table = d_table.append(dt);
    }

    public DataTable getData() {return d_table;}

    @Override
    public Set<Object> getPropTypes(int options) {
      return Set.of();
    }

    @Override
    public <T> void setProperty(Object property, T value) {}

    @Override
    public Object getProperty(Object property) {return null;}
  }

  public static class VisRoot extends Composite<DataNode> implements DataNode {
    private static final long serialVersionUID = 1L;
    
    /**
     * Two-way map from flowpath to leaf. In a Commons BidiMap a value can have only one key, so
     * putting a leaf under a second flowpath removes its first mapping.
     */
    private final BidiMap<Object,DataNode.VisLeaf> d_visLeafMap = new DualHashBidiMap<>();

    public VisRoot(String name) {
      super(name);
    }

    public void addLeaf(FlowPath path, DataNode.VisLeaf leaf) {
      // The leaf joins both the map and the children, which lets ResultsRoot find it through
      // containsDeep and then through this map.
      d_visLeafMap.put(path,leaf);
      add(leaf);
    }

    public DataNode.VisLeaf findCorrespondingLeaf(Object flowpath) {
      return d_visLeafMap.get(flowpath);
    }

    public Object findCorrespondingFlowpath(DataNode.VisLeaf leaf) {
      return d_visLeafMap.getKey(leaf);
    }

    @Override public Composite<DataNode> newGroup(String name) {return null;}

    private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
      // read serialized fields
      ois.defaultReadObject();
      // After deserialization the final map can be null when the stream held no value for it. In
      // that case it is replaced by an empty map through theUtil.assignFinalField, and any failure
      // is rethrown as an IOException.
      if(d_visLeafMap == null) {
        try {
          theUtil.assignFinalField(this,DataNode.VisRoot.class,"d_visLeafMap",new DualHashBidiMap<>());
        } catch(final Throwable t) {
          throw new IOException(t);
        }
      }
      // check if old name is loaded and migrate to new name too
      if(getName().equals(Intl.intl("Vector Data")))
        setName(Intl.intl("Path Data"));
    }
  }

  // custom view for displaying a flowpath's location/pathdata in the scene
  public static class VisLeaf extends NamedMerlinObj implements DataNode, IMerlinGeomSrc, IClickable {
    private static final long serialVersionUID = 1L;

    private static final Color COLOR_DP = Color.MAGENTA;
    private static final Color COLOR_FLOW0 = Color.GREEN;

    private final IPropertySet d_props = new PropertySet();
    /**
     * Transient, so it is null after deserialization and getGeom rebuilds it from d_props.
     */
    private transient IGeom d_geom;

    // flow0 = primary flow
    //   dp   = differential pressure
    public VisLeaf(String name, UnitDouble dp, Point3d dpRoot, Vector3d dpDir, UnitDouble flow0, Point3d flow0Root, Vector3d flow0Dir) {
      super(name);
      d_props.set(NodeProps.DP,dp);
      d_props.set(NodeProps.DP_ROOT,dpRoot);
      d_props.set(NodeProps.DP_DIR,dpDir);

      d_props.set(NodeProps.FLOW0,flow0);
      d_props.set(NodeProps.FLOW0_ROOT,flow0Root);
      d_props.set(NodeProps.FLOW0_DIR,flow0Dir);

      // A new leaf starts hidden and not stale.
      d_props.set(NodeProps.IS_VISIBLE,false);
      d_props.set(NodeProps.IS_STALE,false);

      d_geom = null;
    }

    @Override
    public DisplayGeom getDisplayGeom(IDisplayProps props) {
      var pb = new PropsBuilder();
      pb.add(new IPrimProps.Edge(COLOR_DP,6,IPrimProps.DEF_STIPPLE,0),1);
      pb.add(new IPrimProps.Edge(COLOR_FLOW0,6,IPrimProps.DEF_STIPPLE,0),1);

      return new DisplayGeom(getGeom(),pb);
    }

    public UnitDouble getPrimaryFlow() {
      return (UnitDouble)getProperty(NodeProps.FLOW0);
    }

    public UnitDouble getDifferentialPressure() {
      return (UnitDouble)getProperty(NodeProps.DP);
    }

    public UnitDouble getElevation() {
      // Elevation is the z coordinate of the pressure root, expressed in Geometry.LENGTH_UNIT.
      return new UnitDouble(((Point3d)getProperty(NodeProps.DP_ROOT)).z,Geometry.LENGTH_UNIT);
    }

    public boolean isStale() {
      // Unboxes the stored flag. The constructor sets it, so it stays non-null unless setProperty
      // writes null under this key.
      return d_props.get(NodeProps.IS_STALE);
    }

    public void setStale(boolean stale) {
      d_props.set(NodeProps.IS_STALE,stale);
    }

    @Override
    public boolean isVisible() {
      return d_props.get(NodeProps.IS_VISIBLE);
    }

    @Override
    public void setVisible(boolean visible) {
      // The visibility event fires only on an actual change.
      if(visible != isVisible()) {
        d_props.set(NodeProps.IS_VISIBLE,visible);
        changedEvt(EvdatorData.VISIBILITY);
      }
    }

    /**
     * The geometry comes only from the stored roots and directions, so a geometry passed in is
     * ignored.
     */
    @Override public void setGeom(IGeomNode geom) {}
    @Override
    public IGeomNode getGeom() {
      // Built once and cached; changing a root or direction through setProperty later does not
      // rebuild it while d_geom is set.
      if(d_geom == null) {
        double offset = 0.05;
        double lengthMult = 2.5;

        final LineSeg dp,flow0;
        Point3d a,b;
        Vector3d dir;

        // Copies are taken because scale and offset modify their vectors and points in place,
        // which would otherwise alter the stored props.
        a = new Point3d(d_props.<Point3d>get(NodeProps.DP_ROOT));
        dir = new Vector3d(d_props.<Vector3d>get(NodeProps.DP_DIR));
        // Example: a direction of (1,0,0) becomes (2.5,0,0) before Util3D.linePoint takes the end
        // point at parameter 1.
        dir.scale(lengthMult);
        b = Util3D.linePoint(a,dir,1);
        offset(Math.PI/2,offset,a,b);
        dp = new LineSeg(a,b);

        a = new Point3d(d_props.<Point3d>get(NodeProps.FLOW0_ROOT));
        dir = new Vector3d(d_props.<Vector3d>get(NodeProps.FLOW0_DIR));
        dir.scale(lengthMult);
        b = Util3D.linePoint(a,dir,1);
        // The segments shift 0.05 by rotations of +90 and -90 degrees about +Z. For two segments
        // both along +X they land 0.1 apart along Y, so lines sharing a root do not overlap.
        offset(-Math.PI/2,offset,a,b);
        flow0 = new LineSeg(a,b);

        d_geom = GeomUtil.group(dp,flow0);
      }

      // Each call wraps the cached geometry in a new node.
      return GeomNodeUtil.newNode(d_geom);
    }

    // shifts 'a' and 'b' by 'distMeters' along the a->b direction rotated by 'angle' about +Z
    private void offset(double angle, double distMeters, Point3d a, Point3d b) {
      Vector3d v = Util3D.vector(a,b);
      // If safeNormalize reports zero length, there is no direction to rotate, so the points stay
      // unshifted.
      if(Util3D.safeNormalize(v,0) == 0)
        return;

      v = Util3D.rotate(v,Util3D.VEC3D_ZPOS,angle);
      v.scale(distMeters);

      a.add(v);
      b.add(v);
    }

    @Override
    public Set<Object> getPropTypes(int options) {
      // Only these keys are readable through getProperty, so of the root and direction keys only
      // DP_ROOT is returned there; the others give null.
      return Set.of(NamedMerlinObj.NAME,EvdatorData.VISIBILITY,NodeProps.DP,NodeProps.FLOW0,NodeProps.DP_ROOT);
    }

    @Override
    public <T> void setProperty(Object property, T value) {
      // Visibility and name go through their setters so that events fire. Any other key is written
      // to d_props with no change event, and a key that is not an IPropertySet.Prop fails the
      // cast.
      if(property == EvdatorData.VISIBILITY)
        setVisible((Boolean)value);
      else if(property == NamedMerlinObj.NAME)
        setName((String)value);
      else
        d_props.set((IPropertySet.Prop)property,value);
    }

    @Override
    public Object getProperty(Object property) {
      if(property == EvdatorData.VISIBILITY)
        return isVisible();
      else if(property == NamedMerlinObj.NAME)
        return getName();
      else if(getPropTypes(0).contains(property))
        return d_props.get((IPropertySet.Prop)property);
      else
        return null;
    }

    @Override
    public void onDoubleClick(ClickContext context) {
      EvdatorData vd = context.data;
      // A double-click in the scene only deselects the leaf.
      if(context.type == ClickContext.ContextType.SCENE)
        vd.selection.deselect(this);

      if(context.type == ClickContext.ContextType.TREE) {
        // In the tree the toggle runs under the write lock inside one undo step. The visibility is
        // recorded before setVisible, so undo restores the old value.
        try(EvdatorData.WriteLock ignored = vd.lockWrite()) {
          Undo.begin(Intl.intl("Set Visible"));
            Undo.insertUndoEntry_propRestore(vd,List.of(this),EvdatorData.VISIBILITY);
            setVisible(!isVisible());
            vd.selection.deselect(this);
          Undo.end(vd);
        }
      }
    }

    /**
     * @return the name of the SimulationRoot that is the ancestor of this.  
     */
    public String getSimulationName() {
      // Falls back to the localized text for unknown when no SimulationRoot ancestor exists.
      return getParentObject(SimulationRoot.class)
        .map(simRoot -> simRoot.getName())
        .orElse(Intl.intl("unknown"));
    }

    /**
     * @return the flowpath representing this.  
     */
    public Object getCorrespondingFlowpath() {
      // Returns null when there is no VisRoot ancestor or that root has no mapping for this leaf.
      return getParentObject(VisRoot.class)
        .map(visRoot -> visRoot.findCorrespondingFlowpath(this))
        .orElse(null);
    }

    private <T extends IMerlinObj> Optional<T> getParentObject(Class<T> parentClass) {
      // The walk starts at the parent, so this object itself is never returned. It stops with
      // empty at a parent that is not an IMerlinObj, and at the top of the tree, where getParent
      // gives null.
      Object nextParent = getParent();
      while(nextParent != null && !parentClass.isAssignableFrom(nextParent.getClass())) {
        if(!(nextParent instanceof IMerlinObj nextParentAsMerlinObj))
          return Optional.empty();
        nextParent = nextParentAsMerlinObj.getParent();
      }
      return Optional.ofNullable((T)nextParent);
    }

  }
  
}
