/*
 * Turns the model's floors into the project's level list, one level per floor in the order
 * getSortedFloors returns them. Each level takes its floor as reference object and its base height
 * and height from the floor, converted to the geometry length unit.
 */
package evdator.feature.levels;

import java.util.List;
import java.util.Map;

import thunderheadeng.util.TypedProp;

import evdator.EvdatorApp;
import evdator.data.EvdatorData;
import evdator.data.schematics.Floor;
import evdator.feature.comps.IPrjDataWriter;
import evdator.geom.Geometry;
import evdator.io.contamx.PrjData;

/**
 * Writes the floors as the PRJ levels, numbered 1..n from the lowest; each level's reference object
 * is its {@link Floor}.
 */
public class LevelPrjDataWriterComp implements IPrjDataWriter
{
    /**
     * Run Simulation sorts all project data writers by this order before any of them adds data.
     */
    @Override
    public Order getOrder() { return Order.BEFORE_NORMAL; }

    @Override
    public void addPrjData(EvdatorApp app, EvdatorData md, Map<TypedProp, Object> scenario, PrjData prjData)
    {
        List<Floor> floors = md.floors.getSortedFloors();
        for (Floor floor : floors)
        {
            PrjData.Level level = new PrjData.Level(floor);
            // Numbering goes on from the levels already listed, so with an empty list the floors
            // become 1, 2, 3 and so on.
            level.nr = prjData.levelList.size() + 1;
            level.refHt = floor.getWorkingZ().get(Geometry.LENGTH_UNIT);
            level.delHt = floor.getHeight().get(Geometry.LENGTH_UNIT);
            level.levelName = floor.getName();
            level.ni = 0;
            // No icons, in step with ni of 0.
            level.icons = new PrjData.Icon[0];
            level.u_rfht = 0;
            level.u_dlht = 0;
            prjData.levelList.add(level);
        }
        // The count is taken after the loop, so it covers every listed level, not only the floors
        // added here.
        prjData.nlev = prjData.levelList.size();
    }
}
