// Stand-in for the maker's library class thunderheadeng.geometry.GeomConstants, written from its callers here.
package thunderheadeng.geometry;

import javax.vecmath.Vector3d;

/** Shared geometry constants (treat the vector as read-only). */
public interface GeomConstants {
    Vector3d VEC3D_ZPOS = new Vector3d(0, 0, 1);
    /** Distance (m) under which points count as coincident or on a face. */
    double EPS = 1e-6;
}
