package evdator.mv.gui;

import java.awt.Dimension;
import java.awt.LayoutManager;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

import thunderheadeng.gui.guiPanel;
import thunderheadeng.util.EventChannel;
import thunderheadeng.util.Events;
import thunderheadeng.util.IEventObserver;

import evdator.EvdatorApp;
import evdator.actions.CompElementActions.DefProp;
import evdator.actions.Undo;
import evdator.data.Composite;
import evdator.data.EvdatorData;
import evdator.data.ICompElement;
import evdator.feature.comps.ISelectionPanelProvider;
import evdator.mv.gui.PropConnections.IPropConnection;

/**
 * The selection ribbon: shows, side by side, the sections of the providers that are enabled for
 * the property keys of the selected objects, bound to those objects. The main window adds it as
 * a model observer (or calls {@link #update(EvdatorData)} and {@link #update(Events)} itself).
 */
public class SelectionEditorPanel extends JPanel implements IEventObserver
{
    private static final long serialVersionUID = 1L;

    private final List<? extends ISelectionPanelProvider> d_providers;
    private final List<EditorPanel> d_shown = new ArrayList<>();

    public SelectionEditorPanel(List<? extends ISelectionPanelProvider> providers)
    {
        setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
        d_providers = providers;
    }

    /**
     * Shows the sections of the providers enabled for the selected elements of the model: the keys
     * all of them have (shared) and those only some have (unshared), from getPropTypes(0).
     */
    public void update(EvdatorData md)
    {
        Set<ICompElement> sel = md.selection.getSelected(ICompElement.class);
        // Stays null until the first element, so the intersection starts from that element's keys;
        // an empty selection leaves both sets empty.
        Set<Object> shared = null;
        Set<Object> unshared = new LinkedHashSet<>();
        for (ICompElement obj : sel)
        {
            Set<Object> keys = obj.getPropTypes(0);
            unshared.addAll(keys);
            if (shared == null)
                shared = new LinkedHashSet<>(keys);
            else
                shared.retainAll(keys);
        }
        if (shared == null)
            shared = new LinkedHashSet<>();
        // Unshared is the union minus the intersection: keys {a, b} and {b, c} give shared {b} and
        // unshared {a, c}.
        unshared.removeAll(shared);

        // The old sections are released before removal, so their connections stop following the
        // previous selection.
        d_shown.forEach(EditorPanel::release);
        d_shown.clear();
        removeAll();
        for (ISelectionPanelProvider provider : d_providers)
        {
            if (!provider.isEnabled(shared, unshared))
                continue;
            for (EditorPanel section : provider.getSections())
            {
                // A separator goes only between sections, never before the first.
                if (!d_shown.isEmpty())
                {
                    JSeparator sep = new JSeparator(SwingConstants.VERTICAL);
                    // An unbounded maximum height lets the box layout stretch the separator to the
                    // full height; capping the width at its preferred width keeps it from
                    // widening.
                    sep.setMaximumSize(new Dimension(sep.getPreferredSize().width, Integer.MAX_VALUE));
                    add(sep);
                }
                add(section);
                d_shown.add(section);
                // Sections are bound in provider order, then section order, after being added.
                section.bind(sel);
            }
        }
        revalidate();
        repaint();
    }

    /** Rebinds on a new selection or model, then passes the events to the sections shown. */
    @Override
    public void update(Events events)
    {
        for (EventChannel<?> channel : events.getChannels())
        {
            // Any one of these changes rebuilds the sections once per batch; the other channels
            // need not be checked.
            if (channel.containsChange(EvdatorData.SELECTION_CHANGED) || channel.containsChange(EvdatorData.MODEL_LOADED)
                || channel.containsChange(EvdatorData.MODEL_RESET))
            {
                update(EvdatorApp.getAppData());
                break;
            }
        }
        // A copy is iterated, so a section update that leads to a rebuild does not disturb the
        // loop.
        for (EditorPanel section : new ArrayList<>(d_shown))
            section.update(events);
    }

    /**
     * Sets the property on the objects (and, for a group without the property, on its members at
     * any depth) in one undo step. {@code prop} is the property key or its DefProp.
     */
    public static void setPropRecursive(String undoName, Object prop, Collection<?> objs, Object val)
    {
        // A DefProp is unwrapped to its key, so both forms set the same property.
        Object key = prop instanceof DefProp<?> def ? def.prop : prop;
        List<ICompElement> targets = new ArrayList<>();
        collect(key, objs, targets);
        EvdatorData md = EvdatorApp.getAppData();
        // The write lock covers the whole undo step and is released by the try block even on an
        // exception.
        try (EvdatorData.WriteLock lock = md.lockWrite())
        {
            Undo.begin(undoName);
            // The undo entry is recorded before any value changes, so it holds the old values of
            // every target.
            Undo.insertUndoEntry_propRestore(md, targets, key);
            for (ICompElement target : targets)
                target.setProperty(key, val);
            Undo.end(md);
        }
    }

    private static void collect(Object key, Collection<?> objs, List<ICompElement> targets)
    {
        for (Object obj : objs)
        {
            // An element that has the key is set itself and not descended into; a group is
            // searched at any depth; any other object is ignored.
            if (obj instanceof ICompElement element && element.getPropTypes(0).contains(key))
                targets.add(element);
            else if (obj instanceof Composite<?> group)
                collect(key, group.getMembers(), targets);
        }
    }

    /** A section of the ribbon: a panel whose property connections are bound to the selection. */
    public static class EditorPanel extends guiPanel implements IEventObserver
    {
        private static final long serialVersionUID = 1L;

        private final List<IPropConnection> d_connections = new ArrayList<>();

        public EditorPanel() { }

        /** A section with a titled border; the title is also its name. */
        public EditorPanel(String title)
        {
            // Also the component name, so the section can be found by its title.
            setName(title);
            setBorder(BorderFactory.createTitledBorder(title));
        }

        public EditorPanel(LayoutManager layout) { super(layout); }

        public void addConnection(IPropConnection connection) { d_connections.add(connection); }

        /** Binds every connection to the selected objects, in the order they were added. */
        public void bind(Collection<ICompElement> selection) { d_connections.forEach(c -> c.bind(selection)); }

        public void release() { d_connections.forEach(IPropConnection::release); }

        @Override
        public void update(Events events) { d_connections.forEach(c -> c.update(events)); }
    }
}
