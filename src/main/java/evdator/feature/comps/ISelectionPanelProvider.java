package evdator.feature.comps;

import java.util.Collection;
import java.util.Set;

import evdator.mv.gui.SelectionEditorPanel;

/**
 * Panels shown for the selection, given the property keys that all selected objects have
 * ({@code shared}) and those that only some have ({@code unshared}).
 */
public interface ISelectionPanelProvider
{
    /**
     * Decides from the shared and unshared property keys whether the sections of getSections are
     * shown.
     */
    boolean isEnabled(Set<Object> shared, Set<Object> unshared);

    Collection<SelectionEditorPanel.EditorPanel> getSections();
}
