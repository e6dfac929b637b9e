/*
 * Maps door passage states to display labels, and maps the four one-way states to unit XY vectors;
 * ALL and NONE carry no vector. Static helpers convert between vectors, door segments and these
 * values. A door's travel direction is +Z crossed with its tangent, which is perpendicular to the
 * door in the XY plane. generateDisplayGeom turns a one-way vector into a black arrow triangle on
 * one edge of a door boundary, tilted onto the adjacent room's face through projectAlongZ. getMap
 * builds label choices for a filtered set of values.
 */
package evdator.data.schematics.geom;

import java.awt.Color;
import java.util.Map;
import java.util.function.Predicate;

import javax.vecmath.Point3d;
import javax.vecmath.Vector2d;
import javax.vecmath.Vector3d;

import thunderheadeng.geometry.GeomConstants;
import thunderheadeng.geometry.Plane3d;
import thunderheadeng.geometry.Util;
import thunderheadeng.geometry.Util3D;
import thunderheadeng.geometry.nmt.Face;
import thunderheadeng.geometry.objs.EmptyGeom;
import thunderheadeng.geometry.objs.GeomUtil;
import thunderheadeng.geometry.objs.ICurve;
import thunderheadeng.geometry.objs.IGeom;
import thunderheadeng.geometry.objs.LineSeg;
import thunderheadeng.geometry.objs.PolyLine;
import thunderheadeng.geometry.objs.Triangle;
import thunderheadeng.geometry.objs.transform.TransformUtil;
import thunderheadeng.scene3d.geom.IPrimProps;
import thunderheadeng.scene3d.geom.PropsBuilder;
import thunderheadeng.util.LinkedIdentityHashMap;

import evdator.Intl;
import evdator.data.schematics.ISchematicObj;
import evdator.geom.IMerlinDispProps;

public enum SchematicDoorDir {
    ALL(null, Intl.intl("Open")),
    NONE(null, Intl.intl("Closed")),
    EAST(new Vector2d(+1,0), Intl.intl("+X")),
    WEST(new Vector2d(-1,0), Intl.intl("-X")),
    NORTH(new Vector2d(0,+1), Intl.intl("+Y")),
    SOUTH(new Vector2d(0,-1), Intl.intl("-Y"));

    public final Vector2d vec;
    public final String label;
    SchematicDoorDir(Vector2d dir, String label) { vec = dir; this.label = label; }
    
    /**
     * Swaps opposite compass values; ALL and NONE both fall to the default branch and return ALL.
     */
    public SchematicDoorDir flip() {
        switch (this) {
            case NORTH: return SOUTH;
            case SOUTH: return NORTH;
            case EAST: return WEST;
            case WEST: return EAST;
            default: return ALL;
        }
    }
    
    /** Finds the closest SchematicDoorDir option to the given vector. */
    public static SchematicDoorDir toDir(Vector2d vec) {
        // A null vector counts as ALL, and the copy keeps the caller's vector unchanged by
        // normalize. X is tested before Y, so a diagonal (1,1), normalized to about (0.707,
        // 0.707), gives EAST, and anything that passes neither X test nor y >= 0.5 ends as SOUTH.
        if (vec == null) { return ALL; }
        vec = new Vector2d(vec);
        vec.normalize();
        
        if (vec.x >= 0.5) { return EAST; }
        else if (vec.x < -0.5) { return WEST; }
        else if (vec.y >= 0.5) { return NORTH; }
        else { return SOUTH; }
    }
    
    public Vector2d adjustForDoor(LineSeg doorSeg) {
        return adjustForDoor(vec, doorSeg);
    }
    
    /**
     * Returns the unit normal of the door segment in the XY plane, turned to the same side as
     * onewayDir, or null when there is no one-way direction. For a door along +X the normal is Z×X
     * = +Y; with onewayDir (0,-1) the dot is -1, so it is negated to (0,-1). A dot of exactly 0
     * keeps the unflipped normal.
     */
    public static Vector2d adjustForDoor(Vector2d onewayDir, LineSeg doorSeg) {
        if (onewayDir == null) { return null; }
        Vector3d doorDir = doorSeg.getTangent(0, ICurve.Orient.POSITIVE, true);
        Vector3d crossDir = Util3D.cross(GeomConstants.VEC3D_ZPOS, doorDir);
        Vector2d crossDir2d = new Vector2d(crossDir.x, crossDir.y);
        crossDir2d.normalize();
        if (onewayDir.dot(crossDir2d) < 0) { crossDir2d.negate(); }
        return crossDir2d;
    }
    
    /**
     * into selects the POSITIVE tangent orientation, otherwise NEGATIVE, and toDir snaps +Z
     * crossed with that tangent; a segment along +X with into true gives +Y, so NORTH.
     */
    public static SchematicDoorDir toDir(LineSeg doorSeg, boolean into) {
        ICurve.Orient orient = (into ? ICurve.Orient.POSITIVE : ICurve.Orient.NEGATIVE);
        Vector3d doorDir = doorSeg.getTangent(0, orient, true);
        Vector3d travelDir = Util3D.cross(GeomConstants.VEC3D_ZPOS, doorDir);
        return toDir(new Vector2d(travelDir.x, travelDir.y));
    }
    
    public static IGeom generateDisplayGeom(ISchematicObj src, IMerlinDispProps dispProps, Vector2d onewayDir, Point3d[] boundary,
            ISchematicRoom adjRoom1, ISchematicRoom adjRoom2, PropsBuilder props) {
        int doorOpts = dispProps.getDoorDrawOptions();
        
        // the arrow is only drawn when the DOOR_ARROWS bit of the door draw options is set
        if (onewayDir == null || (doorOpts & IMerlinDispProps.DOOR_ARROWS) == 0) { return EmptyGeom.INSTANCE; }
        
        Vector3d onewayDir3d = new Vector3d(onewayDir.x, onewayDir.y, 0);
        // The sign of the z part of onewayDir × the last boundary edge tells which side of the
        // boundary the arrow points to, and it picks both the adjacent room and the edge that
        // carries the arrow.
        Vector3d lastEdge = Util3D.vector(boundary[boundary.length-2], boundary[boundary.length-1]);
               
        boolean dirPositive = Util3D.cross(onewayDir3d, lastEdge).z >= 0;
        
        ISchematicRoom adjRoom = dirPositive ? adjRoom2 : adjRoom1;
        
        Point3d p1, p2;
        
        // A two-point boundary is a single edge; otherwise edge 0-1 serves the negative side and
        // edge 2-3 the positive side, so longer boundaries need at least four points.
        if (boundary.length == 2) {
            p1 = boundary[0];
            p2 = boundary[1];
        } else {
        
            if (!dirPositive) {
                p1 = boundary[0];
                p2 = boundary[1];
            } else {
                p1 = boundary[2];
                p2 = boundary[3];
            }
        }
        
        // Sizes are in meters: the arrow is capped at two feet (0.6096 m) and at half the edge, so
        // a 3 m edge gives 0.6096 m and a 0.8 m edge gives 0.4 m.
        double arrowSize = Math.min(Util.feetToMeters(2), 0.5 * p1.distance(p2));
        
        Point3d center = Util3D.getMidPoint(p1, p2);

        if (adjRoom != null) {
            Face adjFace = adjRoom.getModel().findFace(center);

            if (adjFace != null) {
                // Tilts the arrow direction onto the adjacent face found at the edge midpoint
                // while keeping its length, so the tip follows a sloped surface.
                onewayDir3d = projectAlongZ(onewayDir3d, adjFace.plane, onewayDir3d, true);
            }
            
            
        }
        
        Vector3d dir = Util3D.vectorN(p1, p2);
        dir.scale(arrowSize * 0.5);
        
        // Base corners sit arrowSize/2 either side of the center along the edge; the tip is the
        // center plus onewayDir scaled by arrowSize/2.
        Point3d t1 = Util3D.add(center, dir),
            t2 = Util3D.add(center, Util3D.scale(onewayDir3d, arrowSize * 0.5)),
            t3 = Util3D.sub(center, dir);
            
        Triangle t = new Triangle(t1, t2, t3);

        // Lifts the triangle 0.003 m along Z, off the plane of the boundary points.
        t = t.transform(TransformUtil.translate(0, 0, 0.003).getInfo(), 0);

        props.add(new IPrimProps.Face(Color.BLACK, null, 0));
        
        // Repeating t.p1 closes the outline.
        PolyLine outline = new PolyLine(new Point3d[] { t.p1, t.p2, t.p3, t.p1 });
        
        props.add(new IPrimProps.Edge(Color.BLACK, 2, IPrimProps.DEF_STIPPLE, 0));
        return GeomUtil.group(t, outline);
        
    }
    
    /**
     * Solves for the z that puts dir in the plane, treating plane x, y, z as its normal. With
     * normal (0,1,1) and dir (0,1,0): dirz = -1, giving (0,1,-1), rescaled to length 1 as about
     * (0, 0.707, -0.707). A vertical plane (z = 0) has no such z and yields (0,0,1). The length is
     * read before result.set because the caller passes the same vector as result and dir.
     */
    private static Vector3d projectAlongZ(Vector3d result, Plane3d plane, Vector3d dir, boolean reLengthen) {
        if ((dir.x == 0 && dir.y == 0) || plane.x * dir.x + plane.y * dir.y + plane.z * dir.z == 0) { // already lies in the plane
            result.set(dir.x, dir.y, dir.z);
            return result;
        } else if (plane.z == 0) { // no solution
            result.set(0, 0, 1);
            return result;
        } else {

            double dirz = (-plane.x * dir.x + -plane.y * dir.y ) / plane.z;
            
            if (reLengthen) {
                double len = dir.length();
                result.set(dir.x, dir.y, dirz);
                result.normalize();
                result.scale(len);
            } else {
                result.set(dir.x, dir.y, dirz);
            }
            return result;
        }

    }
    
    public static Map<SchematicDoorDir, String> getMap(Predicate<SchematicDoorDir> filter) {
        // values() runs in declaration order, so entries go in as ALL, NONE, EAST, WEST, NORTH,
        // SOUTH, minus those the filter rejects.
        Map<SchematicDoorDir, String> map = new LinkedIdentityHashMap<>();
        for (SchematicDoorDir dir : SchematicDoorDir.values()) {
            if (filter.test(dir)) {
                map.put(dir, dir.label);
            }
        }
        return map;
    }
}
