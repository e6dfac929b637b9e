package evdator.feature.comps;

import java.util.Collection;

import evdator.actions.UIHook;

/**
 * Actions run on a double click in the design tree, where they are enabled.
 */
@FunctionalInterface
public interface IDefaultAction
{
    /**
     * The hooks a double click can run; each runs only where it is enabled.
     */
    Collection<UIHook> getDoubleClickActions();
}
