/*
 * Gathers every floor path whose two zones are both rooms into a two-way map of room neighbours,
 * then grows each group of connected rooms from the first room not yet grouped. Each group is
 * ordered by the working Z of its level and joined into one text line of room names. Once all
 * groups are built, the selection is replaced by every grouped room under a write lock, and a
 * dialog lists the lines.
 */
package evdator.feature.flowpaths;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.JOptionPane;

import thunderheadeng.util.GroupedSequence;
import thunderheadeng.util.Pair;

import evdator.EvdatorApp;
import evdator.Intl;
import evdator.actions.AMerlinOp;
import evdator.actions.UIHook;
import evdator.data.EvdatorData;
import evdator.data.schematics.geom.ISchematicRoom;
import evdator.feature.comps.IAppMenuItem;
import evdator.geom.Geometry;

/**
 * Model &gt; Find Shafts: finds the shafts, the stacks of rooms on successive floors that floor
 * paths join; lists them, lowest room first, and selects their rooms.
 */
public class FindShaftOp extends AMerlinOp implements IAppMenuItem
{
    public final UIHook uiHook = new UIHook(this, Intl.intl("Find Shafts"));

    @Override
    public void addMenuItems(GroupedSequence root) { root.getNode("model").add(41, uiHook.getMenuItem()); }

    @Override
    public void run(EvdatorApp app, EvdatorData md)
    {
        // Insertion order is kept, so groups are found and listed in the order their first path
        // appears.
        Map<ISchematicRoom, Set<ISchematicRoom>> links = new LinkedHashMap<>();
        for (FlowPath fp : ((FlowPathRoot) md.getComponentData(FlowPathsFeature.GUID)).flatten(FlowPath.class))
        {
            Pair<ISchematicRoom, ISchematicRoom> zones = fp.getZones();
            // Paths to the ambient zone are left out, so the outside never merges separate stacks
            // into one group.
            if (fp.isFloorPath() && zones.v1 != FlowPath.AMBIENT_ZONE && zones.v2 != FlowPath.AMBIENT_ZONE)
            {
                // Both directions are stored, so a group is found whole from any of its rooms, and
                // every room reached later is also a key.
                links.computeIfAbsent(zones.v1, r -> new LinkedHashSet<>()).add(zones.v2);
                links.computeIfAbsent(zones.v2, r -> new LinkedHashSet<>()).add(zones.v1);
            }
        }
        Set<ISchematicRoom> found = new LinkedHashSet<>();
        List<String> shafts = new ArrayList<>();
        for (ISchematicRoom start : links.keySet())
        {
            // Each room goes into at most one group.
            if (found.contains(start))
                continue;
            List<ISchematicRoom> shaft = new ArrayList<>(List.of(start));
            // The list grows while it is walked, so rooms appended by earlier steps are expanded
            // too, giving a breadth-first sweep of the whole connected group.
            for (int i = 0; i < shaft.size(); i++)
                links.get(shaft.get(i)).stream().filter(r -> !shaft.contains(r)).forEach(shaft::add);
            found.addAll(shaft);
            // A room without a level sorts as Z 0; rooms at Z 6, 0 and 3 come out 0, 3, 6.
            shaft.sort(Comparator.comparingDouble(r -> r.getLevel() == null ? 0 : r.getLevel().getWorkingZ().get(Geometry.LENGTH_UNIT)));
            shafts.add(shaft.stream().map(ISchematicRoom::getName).collect(Collectors.joining(" / ")));
        }
        // The selection is changed only under the model's write lock; the dialog opens after the
        // lock is released.
        try (EvdatorData.WriteLock lock = md.lockWrite())
        {
            md.selection.clear();
            md.selection.selectAll(found);
        }
        JOptionPane.showMessageDialog(app.getMainFrame(), shafts.isEmpty() ? Intl.intl("No shafts were found.")
            : Intl.intl("Shafts (rooms joined by floor paths, lowest first):") + "\n" + String.join("\n", shafts),
            Intl.intl("Find Shafts"), JOptionPane.INFORMATION_MESSAGE);
    }
}
