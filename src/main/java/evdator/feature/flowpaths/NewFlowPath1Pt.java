/*
 * Creates a flow path from a single click on a face. init builds the builder, display, inner tool
 * and panel, and every getter and addToolbarItem only returns or uses these, so init must run
 * first. The inner Tool turns the picked locations into a builder location: a wall pick whose
 * point also hits a wall of another room gives a two-room path, any other pick gives a one-room
 * path. Its lifecycle overrides forward to the builder, creating on finish and cancelling or
 * resetting on cancel, reset and deactivate.
 */
package evdator.feature.flowpaths;

import java.util.Iterator;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import thunderheadeng.scene3d.nativebuffered.ModelScene;
import thunderheadeng.util.GroupedSequence;
import thunderheadeng.util.theUtil;

import evdator.Intl;
import evdator.builders.ToolName;
import evdator.data.schematics.geom.ISchematicRoom;
import evdator.feature.comps.FeatureUtil;
import evdator.feature.comps.ITool;
import evdator.gui.APropEditPanel;
import evdator.gui.guiUtil;
import evdator.mv.ModelView;
import evdator.mv.tools.MerlinTool;
import evdator.mv.tools.RoomLocFunc;

public class NewFlowPath1Pt implements ITool<FlowPathBuilder>
{
	public static final ImageIcon ICON = guiUtil.loadIconSvg(FeatureUtil.getRequiredResource(FlowPath.class, "icons/route-1pt.svg"), 16);
	
	private FlowPathBuilder d_builder;
	private FlowPathBuilder.Display d_display;
	private ModelView d_mv;
	private Tool d_tool;
	private NewFlowPathPanel d_panel;
	
	/**
	 * Until this runs, every field is null and getScene would throw.
	 */
	@Override
	public void init(ModelView mv)
	{
		d_mv = mv;
		d_builder = new FlowPathBuilder();
		d_display = new FlowPathBuilder.Display(mv);
		d_tool = new Tool(mv);
		d_panel = new NewFlowPathPanel(FlowPathBuilder.Mode.ONE_POINT);
	}
	
	@Override public ModelScene getScene()
	{
		return d_mv.getToolScene();
	}
	
	@Override public APropEditPanel<FlowPathBuilder> getPanel()
	{
		return d_panel;
	}
	
	@Override public FlowPathBuilder getBuilder()
	{
		return d_builder;
	}
	
	@Override public FlowPathBuilder.Display getDisplay()
	{
		return d_display;
	}
	
	@Override public MerlinTool<FlowPathBuilder> getTool()
	{
		return d_tool;
	}
	
	@Override public String getName()
	{
		return ToolName.NEW_FLOW_PATH.get();
	}
	
	@Override public String getTooltip()
	{
		return Intl.intl("Create a flow path by choosing one point on a face");
	}
	
	@Override public Icon getIcon()
	{
		return ICON;
	}
	
	@Override public void addToolbarItem(GroupedSequence root)
	{
		// Slots the tool at position 20 of the toolbar's "create" group.
		root.getNode("create").add(20, d_tool);
	}
	
	public static class Tool extends MerlinTool<FlowPathBuilder>
	{
		public Tool(ModelView mv)
		{
			super(
				mv,
				new RoomLocFunc(
					// locFunc
					(tool, locs) -> {
						Iterator<RoomLocFunc.Location> it = locs.iterator();
						// Expects at least one location; an empty collection makes next() throw
						// NoSuchElementException.
						RoomLocFunc.Location loc1 = it.next();
						// wall1 is null when the first picked component is not a wall, which sends
						// the pick to the one-room branch below.
						ISchematicRoom.IWallComponent wall1 = theUtil.cast(loc1.component, ISchematicRoom.IWallComponent.class).orElse(null);
						if (loc1.isValid() && wall1 != null)
						{
							// get second
							RoomLocFunc.Location loc2 = null;
							// Scans only locations at the same point as loc1; each coordinate must
							// differ by no more than 1e-9. It skips invalid locations and those in
							// loc1's room, and takes the first wall of another room. A non-wall of
							// another room matches no branch and is passed over.
							while (it.hasNext()) {
								RoomLocFunc.Location loc = it.next();
								if (! loc.loc.epsilonEquals(loc1.loc, 1e-9)) {
									break;
								}
								else if (! loc.isValid() || loc.room == loc1.room)
									continue;
								else if (theUtil.cast(loc.component, ISchematicRoom.IWallComponent.class).isPresent()) {
									loc2 = loc;
									break;
								}
							}
							
							// A matching wall on the other side turns the pick into a path between
							// two rooms, each with its own wall, normal and point.
							if (loc2 != null) {
								ISchematicRoom.IWallComponent wall2 = theUtil.cast(loc2.component, ISchematicRoom.IWallComponent.class).orElse(null);
								((FlowPathBuilder) tool.props()).setLocation(loc1.room, loc2.room, wall1, wall2, loc1.normal, loc2.normal, loc1.loc, loc2.loc);
							}
							else {
								((FlowPathBuilder) tool.props()).setLocation(loc1.room, loc1.normal, loc1.loc, wall1);
							}
						}
						else {
							((FlowPathBuilder) tool.props()).setLocation(loc1.room, loc1.normal, loc1.loc, wall1);
						}
					},
					// nextValidFunc
					(tool,c) -> tool.finish(),
					// validComponentPredicate
					(r,c) -> true
				));
			
			// Snap info is cleared after the base constructor has run.
			clearSnapInfo();
		}
		
		@Override public void reset()
		{
			super.reset();
			// reset passes false, while deactivate passes true.
			props().reset(false);
		}
		
		@Override public void finish()
		{
			// The builder creates the path from its current location before the base finish runs.
			props().create();
			super.finish();
		}
		
		@Override public boolean cancel()
		{
			props().cancel();
			return super.cancel();
		}
		
		@Override public void deactivate()
		{
			props().reset(true);
			super.deactivate();
		}
	}
}
