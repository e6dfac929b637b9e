package evdator.feature.flowpaths;

import javax.swing.Icon;

import thunderheadeng.util.GroupedSequence;
import thunderheadeng.util.theUtil;

import evdator.Intl;
import evdator.data.schematics.geom.ISchematicRoom.IWallComponent;
import evdator.feature.flowpaths.FlowPath.Connection;
import evdator.gui.APropEditPanel;
import evdator.mv.ModelView;
import evdator.mv.tools.MerlinTool;
import evdator.mv.tools.RoomLocFunc;

/**
 * Tool that creates a flow path from two picked points: a click puts the start, a second click the
 * end (on a face of another room where the point has one), which creates the path.
 */
public class NewFlowPath2Pt extends NewFlowPath1Pt
{
    private Tool2 d_tool;
    private NewFlowPathPanel d_panel;

    @Override
    public void init(ModelView mv)
    {
        super.init(mv);
        d_tool = new Tool2(mv);
        d_panel = new NewFlowPathPanel(FlowPathBuilder.Mode.TWO_POINT);
    }

    @Override
    public APropEditPanel<FlowPathBuilder> getPanel() { return d_panel; }

    @Override
    public MerlinTool<FlowPathBuilder> getTool() { return d_tool; }

    @Override
    public String getName() { return Intl.intl("New Flow Path (2 Points)"); }

    @Override
    public String getTooltip() { return Intl.intl("Create a flow path by choosing its start and its end"); }

    @Override
    public Icon getIcon() { return FlowPathsFeature.ICON; }

    /**
     * Slot 21 in the toolbar's create group.
     */
    @Override
    public void addToolbarItem(GroupedSequence root) { root.getNode("create").add(21, d_tool); }

    /** Puts the start where the mouse is until the first click, then the end; the second click creates the path. */
    public static class Tool2 extends MerlinTool<FlowPathBuilder>
    {
        /**
         * False until the first click, and cleared again by cancel and deactivate.
         */
        private boolean d_started;

        public Tool2(ModelView mv)
        {
            super(mv, new RoomLocFunc((tool, locs) -> {
                FlowPathBuilder b = (FlowPathBuilder) tool.props();
                boolean started = ((Tool2) tool).d_started;
                // The first location is used unless a better end point is found below.
                RoomLocFunc.Location loc = locs.iterator().next();
                // The end goes on a face of another room at the point, if there is one.
                for (RoomLocFunc.Location l : locs)
                    if (started && l.isValid() && l.loc.epsilonEquals(loc.loc, 1e-9) && l.room != b.get(FlowPath.START_COMP))
                    {
                        loc = l;
                        break;
                    }
                // A component that is not a wall leaves the end off any wall.
                IWallComponent wall = theUtil.cast(loc.component, IWallComponent.class).orElse(null);
                // Before the first click the whole path follows the mouse; afterwards only the end
                // moves.
                if (started)
                    b.setEnd(Connection.END, loc.room, loc.normal, loc.loc, wall);
                else
                    b.setLocation(loc.room, loc.normal, loc.loc, wall);
            }, (tool, c) -> {
                Tool2 t = (Tool2) tool;
                // The first click fixes the start. A second click on an invalid builder is ignored
                // and the tool stays started.
                if (!t.d_started)
                    t.d_started = true;
                else if (t.props().isValid())
                    t.finish();
            }, (r, c) -> true));
            clearSnapInfo();
        }

        /** Takes away the end (back onto the start, once the start is placed) or the whole path. */
        @Override
        public void reset()
        {
            // Once the start is placed, only the end is pulled back onto it; otherwise the builder
            // is reset.
            super.reset();
            FlowPathBuilder b = props();
            if (d_started)
                b.setEnd(Connection.END, b.get(FlowPath.START_COMP), b.get(FlowPath.START_NORMAL), b.get(FlowPath.START_LOCATION),
                    b.get(FlowPath.START_WALL));
            else
                b.reset(false);
        }

        @Override
        public void finish()
        {
            // The path is created from the builder before the base tool finishes.
            props().create();
            super.finish();
        }

        @Override
        public boolean cancel()
        {
            // Cleared first, so the next use begins again with placing the start.
            d_started = false;
            props().cancel();
            return super.cancel();
        }

        @Override
        public void deactivate()
        {
            // Switching away from the tool always drops a half-placed path.
            d_started = false;
            props().reset(true);
            super.deactivate();
        }
    }
}
