package evdator.feature.comps;

import thunderheadeng.util.GroupedSequence;

/**
 * Adds items to the menu bar; the nodes are the menus ("file", "edit", "model", "results", "help").
 */
@FunctionalInterface
public interface IAppMenuItem
{
    /**
     * Items go into the named menu's node at an index, as DebugOp adds at 90 in "help".
     */
    void addMenuItems(GroupedSequence root);
}
