package evdator.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BiConsumer;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

import thunderheadeng.gui.ValueField;

import evdator.util.MerlinProps;

/**
 * The panel of a creation tool: it shows the values of the builder it is bound to when one of the
 * watched properties changes, and writes its fields back to the builder when the user commits an
 * edit. Parts inside it ({@link Part}) follow the builder themselves.
 *
 * @param <B> the builder edited
 */
public abstract class APropEditPanel<B> extends JPanel
{
    private static final long serialVersionUID = 1L;

    /** A part of the panel that follows the builder itself. */
    public interface Part<B>
    {
        /** The builder (null when unbound) and the keys changed (null: all). */
        void update(B props, Set<Object> changed);
    }

    private final Set<Object> d_watched;
    /**
     * The listener can still fire for a builder this panel no longer shows, so only changes of the
     * bound builder refresh the fields.
     */
    private final transient BiConsumer<MerlinProps, Set<Object>> d_listener = (p, changed) -> {
        if (p == props())
            refresh(changed);
    };
    private transient B d_props;
    private boolean d_updating;

    /** The properties whose changes update the fields. */
    protected APropEditPanel(Object... watchedProps)
    {
        super(new MigLayout("wrap 1, insets 6, gapy 6", "[grow, fill]"));
        d_watched = new HashSet<>(Arrays.asList(watchedProps));
    }

    /** The builder bound, or null. */
    public B props() { return d_props; }

    /** Binds the panel to a builder (null: to none) and shows its values. */
    public void setProps(B props)
    {
        // Unregister from the old builder first, or its later changes would keep calling this
        // panel's listener.
        if (d_props instanceof MerlinProps mp)
            mp.removeListener(d_listener);
        d_props = props;
        if (props instanceof MerlinProps mp)
            mp.addListener(d_listener);
        // A null set means every key changed, so the fields show the new builder's values and
        // every part is updated.
        refresh(null);
    }

    protected abstract void updateFromProps(B props);

    protected abstract void updateToProps(B props);

    private void refresh(Set<Object> changed)
    {
        // While set, commit() ignores the events the fields fire as they are filled, so showing
        // values never writes them back. The finally clears it even if an update throws.
        d_updating = true;
        try
        {
            // Fields are refreshed only when a watched key changed. Parts are always told and
            // decide for themselves.
            if (d_props != null && (changed == null || !Collections.disjoint(changed, d_watched)))
                updateFromProps(d_props);
            updateParts(this, changed);
        }
        finally
        {
            d_updating = false;
        }
    }

    @SuppressWarnings("unchecked")
    private void updateParts(Container c, Set<Object> changed)
    {
        for (Component child : c.getComponents())
        {
            if (child instanceof Part<?> part)
                ((Part<B>) part).update(d_props, changed);
            // A part may contain more parts, so a component that is both a part and a container is
            // updated and also searched.
            if (child instanceof Container cc)
                updateParts(cc, changed);
        }
    }

    /** Writes every field to the builder before its listeners are told of the change. */
    private void commit()
    {
        // Only a bound MerlinProps builder takes writes. With no builder, or another kind of
        // builder, an edit writes nothing.
        if (d_updating || !(d_props instanceof MerlinProps mp))
            return;
        // The listeners are paused so they hear of the change only once every field has been
        // written.
        mp.pause();
        updateToProps(d_props);
        mp.resume();
    }

    /** Makes a committed edit of the field (Enter, leaving it) write the fields to the builder. */
    protected <F extends Component> F initValueField(F field)
    {
        // A ValueField commits through its own listener. A plain text field commits on Enter and
        // again when it loses focus.
        if (field instanceof ValueField<?> vf)
            vf.addValueCommitListener(e -> commit());
        else if (field instanceof JTextField tf)
        {
            tf.addActionListener(e -> commit());
            tf.addFocusListener(new FocusAdapter()
            {
                @Override
                public void focusLost(FocusEvent e) { commit(); }
            });
        }
        return field;
    }

    /** Makes a choice in the combo box write the fields to the builder. */
    protected <C extends JComboBox<?>> C initComboBox(C combo)
    {
        combo.addActionListener(e -> commit());
        return combo;
    }

    /** Makes a press of the button write the fields to the builder. */
    protected <A extends AbstractButton> A initButton(A button)
    {
        button.addActionListener(e -> commit());
        return button;
    }

    /** Adds a section below the others. */
    public void addSection(Component section) { add(section); }

    public void addSeparator() { add(new JSeparator()); }
}
