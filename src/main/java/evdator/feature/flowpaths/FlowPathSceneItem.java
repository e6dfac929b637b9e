package evdator.feature.flowpaths;

import java.awt.Component;
import java.awt.Container;
import java.util.Collection;
import java.util.EnumSet;

import javax.swing.JCheckBoxMenuItem;

import thunderheadeng.util.GroupedSequence;

import evdator.EvdatorApp;
import evdator.Intl;
import evdator.data.EvdatorData;
import evdator.feature.comps.IAppMenuItem;
import evdator.feature.comps.ISceneItem;
import evdator.mv.ModelView;

/**
 * The flow paths of the model, for the view; and the Model menu's check box that shows the region
 * each path's leakage area or length is computed from.
 */
public class FlowPathSceneItem implements ISceneItem, IAppMenuItem
{
    @Override
    public Collection<FlowPath> getSceneObjects(EvdatorData md)
    {
        // Includes paths inside groups.
        return ((FlowPathRoot) md.getComponentData(FlowPathsFeature.GUID)).flatten(FlowPath.class);
    }

    @Override
    public void addMenuItems(GroupedSequence root)
    {
        JCheckBoxMenuItem item = new JCheckBoxMenuItem(Intl.intl("Show Flow Path Leakage Areas"));
        // The view is looked up on each click, and nothing happens if none is found.
        item.addActionListener(e -> {
            ModelView view = findView(EvdatorApp.getApp().getMainFrame());
            if (view != null)
                view.setDispProp(FlowPathDispProps.OPTIONS, item.isSelected()
                    ? EnumSet.of(FlowPathDispProps.Options.SHOW_AREA_CALCULATION) : EnumSet.noneOf(FlowPathDispProps.Options.class));
        });
        // Position 40 within the Model menu's node.
        root.getNode("model").add(40, item);
    }

    /** The view in the window. */
    private static ModelView findView(Container c)
    {
        for (Component child : c.getComponents())
        {
            // Depth-first search: the first ModelView found in the window wins.
            ModelView view = child instanceof ModelView v ? v : child instanceof Container cc ? findView(cc) : null;
            if (view != null)
                return view;
        }
        return null;
    }
}
