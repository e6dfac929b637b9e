package evdator.feature.comps;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;

import evdator.EvdatorApp;
import evdator.actions.UIHook;
import evdator.mv.gui.SelectionEditorPanel;

/**
 * Sections of the selection ribbon, shown while {@link #isEnabled(Set, Set)} holds.
 */
public interface ISelectionRibbon extends ISelectionPanelProvider
{
    /** A ribbon with one button that runs the hook, shown while only objects of the class are selected. */
    static ISelectionRibbon newDefaultSelectionRibbon(Class<?> cls, UIHook hook)
    {
        // One section and button per ribbon, returned again by every getSections call.
        SelectionEditorPanel.EditorPanel section = new SelectionEditorPanel.EditorPanel();
        section.add(new JButton(hook));
        return new ISelectionRibbon()
        {
            @Override
            public boolean isEnabled(Set<Object> shared, Set<Object> unshared)
            {
                // Ignores shared and unshared and reads the application's selection instead.
                Set<Object> sel = EvdatorApp.getAppData().selection.getSelected(Object.class);
                // An empty selection, or one holding any object not of the class, hides the
                // ribbon.
                return !sel.isEmpty() && sel.stream().allMatch(cls::isInstance);
            }

            @Override
            public Collection<SelectionEditorPanel.EditorPanel> getSections() { return List.of(section); }
        };
    }
}
