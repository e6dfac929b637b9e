/*
 * Builds a plain-text report on flow paths and shows it in a read-only dialog. The report covers
 * the flow paths in the model's selection or, when none is selected, every flow path found by
 * flattening the flow paths feature's root. For each path it lists element and model, zones,
 * direction, kind, each connection end, multiplier, azimuth, relative height and conflicts. The op
 * is reached through its UIHook, which it places in the help menu.
 */
package evdator.feature.flowpaths;

import java.awt.Dimension;
import java.awt.Font;
import java.util.Collection;
import java.util.stream.Collectors;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import thunderheadeng.util.GroupedSequence;

import evdator.EvdatorApp;
import evdator.Intl;
import evdator.actions.AMerlinOp;
import evdator.actions.UIHook;
import evdator.data.EvdatorData;
import evdator.feature.comps.IAppMenuItem;
import evdator.feature.flowpaths.FlowPath.Connection;
import evdator.util.MerlinUtil;

/**
 * Help &gt; Flow Path Debug Info: shows what the program computes for the selected flow paths (all
 * paths if none is selected): element, zones, ends, multiplier, azimuth, height and conflicts.
 */
public class DebugOp extends AMerlinOp implements IAppMenuItem
{
    public final UIHook uiHook = new UIHook(this, Intl.intl("Flow Path Debug Info"));

    /**
     * Index 90 is the item's sequence index within the "help" menu node.
     */
    @Override
    public void addMenuItems(GroupedSequence root) { root.getNode("help").add(90, uiHook.getMenuItem()); }

    @Override
    public void run(EvdatorApp app, EvdatorData md)
    {
        // The selection wins; the whole model is reported only when no FlowPath is selected.
        Collection<FlowPath> paths = md.selection.getSelected(FlowPath.class);
        if (paths.isEmpty())
            paths = ((FlowPathRoot) md.getComponentData(FlowPathsFeature.GUID)).flatten(FlowPath.class);
        StringBuilder sb = new StringBuilder();
        for (FlowPath fp : paths)
        {
            // Header per path: the INVALID mark is checked before exterior, and floor before wall,
            // so each shows at most one of each pair; DIRECTION true reads "start to end".
            sb.append(fp.getName()).append(": ").append(fp.getFlowElement()).append(" (").append(fp.getFlowElement()
                .get(FlowElement.POWERLAW_MODEL)).append(")\n  zones ").append(fp.getStartZone()).append(" / ")
                .append(fp.getEndZone()).append(", positive flow ").append(fp.get(FlowPath.DIRECTION) ? "start to end" : "end to start")
                .append(fp.isInvalid() ? ", INVALID" : fp.isExterior() ? ", exterior" : "")
                .append(fp.isFloorPath() ? ", floor path" : fp.isWallPath() ? ", wall path" : "").append('\n');
            // One line per Connection constant, each reading that end's room name, wall, location
            // and normal through the constant's own props.
            for (Connection c : Connection.values())
                sb.append("  ").append(c).append(": room ").append(MerlinUtil.getName(fp.get(c.comp))).append(", wall ")
                    .append(fp.get(c.wall)).append(", at ").append(fp.get(c.location)).append(", normal ").append(fp.get(c.normal)).append('\n');
            // "(user)" appears only when OVERWRITE_MULTIPLIER is set; the conflicts line is empty
            // when there are none, and a blank line separates paths.
            sb.append("  multiplier ").append(fp.getMultiplier()).append(fp.get(FlowPath.OVERWRITE_MULTIPLIER) ? " (user)" : "")
                .append(", azimuth ").append(fp.getWallAzimuth()).append(", relative height ").append(fp.getRelativeElevation())
                .append("\n  conflicts: ").append(fp.getConflicts().stream().map(FlowPath::getName).collect(Collectors.joining(", ")))
                .append("\n\n");
        }
        // An empty builder means the path collection was empty, for example a model with no flow
        // paths at all, so a message replaces the blank text.
        JTextArea text = new JTextArea(sb.length() == 0 ? Intl.intl("There are no flow paths.") : sb.toString());
        text.setEditable(false);
        // A monospaced font keeps the two-space indented lines aligned.
        text.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
        JScrollPane pane = new JScrollPane(text);
        // Bounds the dialog at 760 by 400 pixels; longer reports scroll inside the pane instead of
        // growing the dialog.
        pane.setPreferredSize(new Dimension(760, 400));
        JOptionPane.showMessageDialog(app.getMainFrame(), pane, Intl.intl("Flow Path Debug Info"), JOptionPane.INFORMATION_MESSAGE);
    }
}
