package evdator.feature.comps;

import javax.swing.Icon;

import thunderheadeng.scene3d.nativebuffered.ModelScene;
import thunderheadeng.util.GroupedSequence;

import evdator.gui.APropEditPanel;
import evdator.mv.ModelView;
import evdator.mv.displays.APropsDisplay;
import evdator.mv.tools.MerlinTool;

/**
 * A creation tool: its builder of properties, the panel that edits them, the preview display and
 * the tool that takes the clicks in the view.
 *
 * @param <B> the builder of the new object's properties
 */
public interface ITool<B>
{
    /** Creates the parts of the tool for the view. */
    void init(ModelView mv);

    /**
     * The getters return the parts made by init, so init must run before any of them is called.
     */
    ModelScene getScene();

    APropEditPanel<B> getPanel();

    B getBuilder();

    APropsDisplay<B> getDisplay();

    MerlinTool<B> getTool();

    String getName();

    String getTooltip();

    Icon getIcon();

    /** Adds the tool to the toolbar, in the "create" group. */
    void addToolbarItem(GroupedSequence root);
}
