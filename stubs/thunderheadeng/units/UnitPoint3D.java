// Stand-in for the maker's library class thunderheadeng.units.UnitPoint3D, written from its callers here.
package thunderheadeng.units;

import javax.vecmath.Point3d;

import org.jscience.physics.units.Converter;
import org.jscience.physics.units.Unit;

/** A 3-D point whose coordinates are in one unit. */
public class UnitPoint3D {
    private final Point3d d_point;
    private final Unit<?> d_unit;

    public UnitPoint3D(Point3d point, Unit<?> unit) {
        d_point = new Point3d(point);
        d_unit = unit;
    }

    public Unit<?> getUnit() {
        return d_unit;
    }

    /** A new point with the coordinates converted to {@code unit}. */
    public Point3d getPoint3dValue(Unit<?> unit) {
        Converter c = d_unit.getConverterTo(unit);
        return new Point3d(c.convert(d_point.x), c.convert(d_point.y), c.convert(d_point.z));
    }
}
