// Stand-in for the maker's library class thunderheadeng.geometry.objs.transform.TransformUtil, written from its callers here.
package thunderheadeng.geometry.objs.transform;

import javax.vecmath.Matrix4d;
import javax.vecmath.Vector3d;

public final class TransformUtil {
    private TransformUtil() {}

    public static Transform translate(double x, double y, double z) {
        Matrix4d m = new Matrix4d();
        m.setIdentity();
        m.setTranslation(new Vector3d(x, y, z));
        return new Transform(m);
    }

    /** An affine transform. */
    public static final class Transform {
        private final Matrix4d d_m;

        private Transform(Matrix4d m) { d_m = m; }

        /** The transform as a matrix (a copy). */
        public Matrix4d getInfo() { return new Matrix4d(d_m); }
    }
}
