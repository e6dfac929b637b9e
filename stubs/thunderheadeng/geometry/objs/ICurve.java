// Stand-in for the maker's library interface thunderheadeng.geometry.objs.ICurve, written from its callers here.
package thunderheadeng.geometry.objs;

import javax.vecmath.Vector3d;

/** A curve with a parameter from 0 (start) to 1 (end). */
public interface ICurve extends IGeom {
    /** Direction of travel: along the parameter or against it. */
    enum Orient { POSITIVE, NEGATIVE }

    /** The tangent at parameter t, reversed for NEGATIVE, of unit length when normalize. */
    Vector3d getTangent(double t, Orient orient, boolean normalize);
}
