package evdator.feature.flowpaths;

import java.util.Map;

import javax.vecmath.Point3d;

import org.jscience.physics.units.SI;

import thunderheadeng.geometry.Util3D;
import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.Pair;
import thunderheadeng.util.TypedProp;

import evdator.EvdatorApp;
import evdator.data.EvdatorData;
import evdator.data.schematics.elevators.ElevatorUtil;
import evdator.data.schematics.geom.ISchematicRoom;
import evdator.feature.comps.IPrjDataWriter;
import evdator.geom.Geometry;
import evdator.io.contamx.PrjData;
import evdator.unitsystem.UnitSystem;

/**
 * Writes the flow paths, numbered on from the paths already written; each path's refObj is the
 * FlowPath. Its zones are in the order of positive flow, ambient as -1. An exterior path carries
 * its constant wind pressure or its wind profile, and the azimuth of its wall's outside face.
 */
public class FlowPathPrjWriter implements IPrjDataWriter
{
    /** Flag of a path open to the outside (wind pressure). */
    public static final int FLAG_EXTERIOR = 1;

    @Override
    public Order getOrder() { return Order.NORMAL; }

    @Override
    public void addPrjData(EvdatorApp app, EvdatorData md, Map<TypedProp, Object> scenario, PrjData prjData)
    {
        FlowPathRoot root = (FlowPathRoot) md.getComponentData(FlowPathsFeature.GUID);
        for (FlowPath fp : root.flatten(FlowPath.class))
        {
            // A path joined to no zone is a critical model error; it has nothing to write.
            if (fp.isInvalid())
                continue;
            PrjData.AirFlowPath path = new PrjData.AirFlowPath(fp);
            // Numbers are 1-based and continue after any paths already written. With 3 already in
            // the list, the first path here is 4.
            path.nr = prjData.airFlowPathList.size() + 1;
            path.vntsDesc = fp.getName();
            Pair<ISchematicRoom, ISchematicRoom> zones = fp.getZonesByDirection();
            // Zones go in the order of positive flow, and the ambient zone is written as -1.
            path.pzn = zoneNr(prjData, zones.v1);
            path.pzm = zoneNr(prjData, zones.v2);
            path.pe = prjData.findAirFlowElem(fp.getFlowElement()).nr;
            boolean exterior = fp.isExterior(), constant = fp.get(FlowPath.CONSTANT_WIND_PRESSURE);
            path.flags = exterior ? FLAG_EXTERIOR : 0;
            // The profile is written only for an exterior path that is not on constant pressure
            // and has one set.
            if (exterior && !constant && fp.get(FlowPath.WIND_PROFILE) != null)
                path.pw = prjData.findWindProfile(fp.get(FlowPath.WIND_PROFILE)).nr;
            // Pressure is in Pa, and only for an exterior path with constant pressure; otherwise
            // it is 0.
            path.wPset = exterior && constant ? fp.get(FlowPath.WIND_PRESSURE).get(SI.PASCAL) : 0;
            // The azimuth is 0 when the start is not on a wall.
            path.wazm = fp.get(FlowPath.START_WALL) == null ? 0
                : FlowPathUtil.getWallAzimuth(fp.get(FlowPath.START_COMP), fp.get(FlowPath.START_WALL), true);
            path.pld = prjData.findLevel(ElevatorUtil.getFloor(md, fp.get(FlowPath.START_COMP))).nr;
            // X and Y are taken at the midpoint between the two ends.
            Point3d mid = Util3D.getMidPoint(fp.get(FlowPath.START_LOCATION), fp.get(FlowPath.END_LOCATION));
            path.X = mid.x;
            path.Y = mid.y;
            path.relHt = fp.getRelativeElevation().get(Geometry.LENGTH_UNIT);
            UnitDouble mult = fp.getMultiplier();
            // The multiplier is converted to the app unit system's unit for its type.
            path.mult = mult.get(app.getUnitSystem().getUnit(UnitSystem.getType(mult.getUnit())));
            // The mask drops the alpha byte, for example 0x80FF0000 becomes 0xFF0000.
            path.color = fp.getColor().getRGB() & 0xffffff;
            prjData.airFlowPathList.add(path);
        }
        // The count covers every path in the list, including those written before this writer.
        prjData.npath = prjData.airFlowPathList.size();
    }

    private static int zoneNr(PrjData prjData, ISchematicRoom zone)
    {
        return zone == FlowPath.AMBIENT_ZONE ? -1 : prjData.findZone(zone).nr;
    }
}
