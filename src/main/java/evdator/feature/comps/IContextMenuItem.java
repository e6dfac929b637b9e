package evdator.feature.comps;

import thunderheadeng.util.GroupedSequence;

/**
 * Adds items to the design tree's context menu; the nodes are its groups ("edit", "create").
 */
@FunctionalInterface
public interface IContextMenuItem
{
    /**
     * An implementation may look at the selection and add nothing, as EditFlowElementOp does.
     */
    void addContextMenuItem(GroupedSequence root);
}
