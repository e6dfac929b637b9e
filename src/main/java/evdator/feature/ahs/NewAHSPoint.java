/*
 * Wires the add-AHS-point tool together: init creates the builder, its Display, the placement tool
 * and the panel for a model view, and the getters hand those instances to the framework. init must
 * run before any getter, since every field is null until then. The tool draws in the view's tool
 * scene and sits in the toolbar's create group.
 */
package evdator.feature.ahs;

import javax.swing.Icon;

import thunderheadeng.scene3d.nativebuffered.ModelScene;
import thunderheadeng.util.GroupedSequence;

import evdator.Intl;
import evdator.feature.comps.ITool;
import evdator.mv.ModelView;
import evdator.mv.tools.MerlinTool;

/**
 * Tool for adding an AHS zone point
 */
public class NewAHSPoint implements ITool<AHSPointBuilder> {
	private AHSPointBuilder d_builder;
	private AHSPointBuilder.Display d_display;
	private ModelView d_mv;
	private NewAHSPointTool d_tool;
	private NewAHSPointPanel d_panel;
	
	@Override
	public void init(ModelView mv) {
		// The view is kept so getScene can return its tool scene later.
		d_mv = mv;
		d_builder = new AHSPointBuilder();
		d_display = new AHSPointBuilder.Display(mv);
		d_tool = new NewAHSPointTool(mv);
		d_panel = new NewAHSPointPanel();
	}

	@Override
	public ModelScene getScene() {
		return d_mv.getToolScene();
	}

	@Override
	public NewAHSPointPanel getPanel() {
		return d_panel;
	}

	@Override
	public AHSPointBuilder getBuilder() {
		return d_builder;
	}
	
	@Override
	public AHSPointBuilder.Display getDisplay() {
		return d_display;
	}
	
	@Override
	public MerlinTool<AHSPointBuilder> getTool() {
		return d_tool;
	}
	
	@Override
	public String getName() {
		return Intl.intl("Add an AHS Zone Point");
	}

	@Override
	public String getTooltip() {
		return Intl.intl("Add an AHS Zone Point");
	}

	@Override
	public Icon getIcon() {
		return AHSFeature.ICON;
	}
	
	@Override
	public void addToolbarItem(GroupedSequence root) {
		// Registers d_tool, not this object, in the create node at position 22.
		root.getNode("create").add(22, d_tool);
	}
}
