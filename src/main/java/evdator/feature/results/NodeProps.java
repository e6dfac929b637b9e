package evdator.feature.results;

import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

import org.jscience.physics.units.SI;

import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.TypedProp;

import evdator.io.contamx.PrjData;

/**
 * The properties of the result nodes: file path and content, the run's input, and a leaf's dP and
 * Flow0 values with the roots and directions of their segments, visibility and staleness.
 */
public final class NodeProps {
    /**
     * Holds constants only and is never instantiated.
     */
    private NodeProps() {}

    public static final TypedProp<String> STR_PATH = new TypedProp<>("results.STR_PATH", "");
    public static final TypedProp<String> STR_CONTENT = new TypedProp<>("results.STR_CONTENT", "");
    /**
     * Given by its class, with no default value.
     */
    public static final TypedProp<PrjData> PRJDATA = new TypedProp<>("results.PRJDATA", PrjData.class);
    /** Pressure difference across the path. */
    public static final TypedProp<UnitDouble> DP = new TypedProp<>("results.DP", new UnitDouble(0, SI.PASCAL));
    /** Mass flow through the path. */
    public static final TypedProp<UnitDouble> FLOW0 = new TypedProp<>("results.FLOW0",
        new UnitDouble(0, SI.KILOGRAM.divide(SI.SECOND)));
    /**
     * Root and direction place the segment a leaf draws for its dP value; the FLOW0 pair does the
     * same for the flow.
     */
    public static final TypedProp<Point3d> DP_ROOT = new TypedProp<>("results.DP_ROOT", new Point3d());
    public static final TypedProp<Vector3d> DP_DIR = new TypedProp<>("results.DP_DIR", new Vector3d());
    public static final TypedProp<Point3d> FLOW0_ROOT = new TypedProp<>("results.FLOW0_ROOT", new Point3d());
    public static final TypedProp<Vector3d> FLOW0_DIR = new TypedProp<>("results.FLOW0_DIR", new Vector3d());
    /**
     * New leaves are hidden and not stale by default; EventHandler sets IS_STALE on the older
     * leaves when runs complete.
     */
    public static final TypedProp<Boolean> IS_VISIBLE = new TypedProp<>("results.IS_VISIBLE", false);
    public static final TypedProp<Boolean> IS_STALE = new TypedProp<>("results.IS_STALE", false);
}
