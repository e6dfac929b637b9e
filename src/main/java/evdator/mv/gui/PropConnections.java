package evdator.mv.gui;

import static evdator.mv.gui.SelectionEditorPanel.setPropRecursive;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.SwingUtilities;

import org.jscience.physics.units.Unit;

import thunderheadeng.gui.Modifiable;
import thunderheadeng.gui.colorscheme.ColorButton;
import thunderheadeng.gui.guiComboBox;
import thunderheadeng.gui.guiMultiStateCheckBox;
import thunderheadeng.gui.guiValueField;
import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.Events;

import evdator.EvdatorApp;
import evdator.Intl;
import evdator.actions.CompElementActions.DefProp;
import evdator.actions.CompElementActions.IObjectProp;
import evdator.data.ICompElement;

/**
 * Connections between the controls of the selection panels and the properties of the selected
 * objects: a connection shows the value the bound objects share (blank or mixed if they differ)
 * and writes a user edit of the control to all of them, as one undo step.
 */
public final class PropConnections
{
    private PropConnections() { }

    public interface IPropConnection
    {
        /** Shows the values again after the model changed. */
        void update(Events events);

        /** Shows the values of the objects; edits of the control go to them from now on. */
        void bind(Collection<ICompElement> objs);

        /** Unties the control from the objects. */
        void release();

        /** Writes a pending edit of the control to the objects. */
        void commit();
    }

    /**
     * Base of the connections of a control C to the property (or properties) P. It listens to the
     * control as action, item or value-commit listener; the write runs once the event is done, so
     * the control's other listeners have finished and its state is final.
     */
    public abstract static class APropConnection<P, C> implements IPropConnection, ActionListener, ItemListener
    {
        protected final P d_prop;
        protected final C d_control;
        /**
         * Empty while unbound; commit and update then do nothing.
         */
        private Collection<ICompElement> d_objs = List.of();
        /**
         * d_loading covers a read, so control events fired while showing values are not taken as
         * edits. d_pending marks a queued write; update does not reload meanwhile, which would
         * overwrite the edit before it is written.
         */
        private boolean d_loading, d_pending;

        protected APropConnection(P prop, C control)
        {
            d_prop = prop;
            d_control = control;
        }

        public C getControl() { return d_control; }

        /** Writes the value of the control to the objects. */
        protected abstract void write(Collection<? extends ICompElement> objs);

        /** Shows the value of the objects in the control. */
        protected abstract void read(Collection<? extends ICompElement> objs);

        /** True if the user changed the control since it was loaded or written. */
        protected boolean isModified(C comp) { return !(comp instanceof Modifiable m) || m.isModified(); }

        /** Called by the control's listeners: writes the edit to the objects bound now. */
        protected void onControlChanged()
        {
            if (d_loading)
                return;
            // The objects bound at the event are captured. If the control is rebound before the
            // deferred write, commit sees a different collection and drops the write instead of
            // applying it to the new objects.
            Collection<ICompElement> objs = d_objs;
            d_pending = true;
            SwingUtilities.invokeLater(() -> {
                d_pending = false;
                commit(objs);
            });
        }

        @Override
        public void actionPerformed(ActionEvent e) { onControlChanged(); }

        @Override
        public void itemStateChanged(ItemEvent e) { onControlChanged(); }

        @Override
        public void bind(Collection<ICompElement> objs)
        {
            // Copied, so each bind gives a new identity, even for the same objects, and later
            // changes to the caller's collection have no effect.
            d_objs = new ArrayList<>(objs);
            load();
        }

        /**
         * A write still queued is then dropped, since its objects are no longer the bound ones.
         */
        @Override
        public void release() { d_objs = List.of(); }

        /** Shows the values again if elements changed, unless an edit waits to be written. */
        @Override
        public void update(Events events)
        {
            if (!d_pending && !d_objs.isEmpty() && events.getEvents(ICompElement.class).hasChangedObjs())
                load();
        }

        @Override
        public void commit() { commit(d_objs); }

        /** Writes to the objects if they are still the bound ones and the control was edited. */
        private void commit(Collection<ICompElement> objs)
        {
            // Identity comparison: only the exact collection of the latest bind counts.
            if (objs != d_objs || objs.isEmpty() || !isModified(d_control))
                return;
            write(objs);
            // Cleared after writing, so a later commit with no new edit writes nothing.
            clearModified();
        }

        private void load()
        {
            d_loading = true;
            try
            {
                read(d_objs);
                clearModified();
            }
            finally
            {
                d_loading = false;
            }
        }

        private void clearModified()
        {
            if (d_control instanceof Modifiable m)
                m.setModified(false);
        }
    }

    /** A connection of a control to one property; {@code prop} is the DefProp of it. */
    public abstract static class ASinglePropConnection<C> extends APropConnection<Object, C>
    {
        protected ASinglePropConnection(DefProp<?> prop, C control) { super(prop, control); }

        /** Writes the value of {@code comp} to the objects, e.g. through setPropRecursive. */
        public abstract void setProp(Object prop, Collection<? extends ICompElement> objs, C comp);

        /** Shows the value of the objects in {@code comp}. */
        public abstract void initFromProp(Object prop, Collection<? extends ICompElement> objs, C comp);

        @Override
        protected void write(Collection<? extends ICompElement> objs) { setProp(d_prop, objs, d_control); }

        @Override
        protected void read(Collection<? extends ICompElement> objs) { initFromProp(d_prop, objs, d_control); }

        /** The value the objects share, or ICompElement.NON_UNIFORM. */
        protected static Object value(Object prop, Collection<? extends ICompElement> objs)
        {
            return ((IObjectProp) prop).get(EvdatorApp.getAppData(), objs);
        }
    }

    /** A connection of a control to several properties; {@code props} are their DefProps. */
    public abstract static class AMultiPropConnection<C> extends APropConnection<Collection<Object>, C>
    {
        protected AMultiPropConnection(Collection<Object> props, C control) { super(props, control); }

        public abstract void setProps(Collection<Object> props, Collection<? extends ICompElement> objs, C comp);

        public abstract void initFromProp(Collection<Object> props, Collection<? extends ICompElement> objs, C comp);

        @Override
        protected void write(Collection<? extends ICompElement> objs) { setProps(d_prop, objs, d_control); }

        @Override
        protected void read(Collection<? extends ICompElement> objs) { initFromProp(d_prop, objs, d_control); }
    }

    /** A combo box of the values; a mixed value shows no selection (the combo's label of null). */
    public static class ComboPropConn<T> extends ASinglePropConnection<guiComboBox<T>>
    {
        public ComboPropConn(DefProp<?> prop, guiComboBox<T> control)
        {
            super(prop, control);
            control.addItemListener(this);
        }

        /** Raw, so that a connection made for an unknown T (comboConn) gives a combo of any type. */
        @Override
        @SuppressWarnings({ "rawtypes", "unchecked" })
        public guiComboBox getControl() { return d_control; }

        @Override
        public void setProp(Object prop, Collection<? extends ICompElement> objs, guiComboBox<T> comp)
        {
            // No selection is the mixed state; it writes nothing.
            if (comp.getSelectedItem() != null)
                setPropRecursive(Intl.intl("Set Property"), prop, objs, comp.getSelectedItem());
        }

        @Override
        public void initFromProp(Object prop, Collection<? extends ICompElement> objs, guiComboBox<T> comp)
        {
            Object val = value(prop, objs);
            // Cleared first, so a mixed value leaves no selection instead of the previous one.
            comp.setSelectedItem(null);
            if (val != ICompElement.NON_UNIFORM)
                comp.setSelectedItem(val);
        }
    }

    /**
     * A field of a value with a unit; blank when the values differ. A typed value is stored in the
     * unit of the value shown before, if it fits.
     */
    public static class UDPropConnection extends ASinglePropConnection<guiValueField<UnitDouble>>
    {
        private Unit<?> d_unit;

        public UDPropConnection(DefProp<?> prop, guiValueField<UnitDouble> control)
        {
            super(prop, control);
            control.addValueCommitListener(this);
        }

        @Override
        public void setProp(Object prop, Collection<? extends ICompElement> objs, guiValueField<UnitDouble> comp)
        {
            UnitDouble val = comp.getValue();
            if (val == null)
                return;
            // The value keeps the unit shown before. With 3 m shown and 10 ft typed, 3.048 m is
            // stored; an incompatible unit is stored as typed.
            if (d_unit != null && val.getUnit().isCompatible(d_unit))
                val = val.convert(d_unit);
            setPropRecursive(Intl.intl("Set Property"), prop, objs, val);
        }

        @Override
        public void initFromProp(Object prop, Collection<? extends ICompElement> objs, guiValueField<UnitDouble> comp)
        {
            initFromVal(value(prop, objs), comp);
        }

        /** Shows the value, blank if it is not a UnitDouble (e.g. NON_UNIFORM). */
        public void initFromVal(Object val, guiValueField<UnitDouble> comp)
        {
            UnitDouble ud = val instanceof UnitDouble u ? u : null;
            // Null when blank; a value typed then is stored in its own unit.
            d_unit = ud == null ? null : ud.getUnit();
            comp.setValue(ud);
        }
    }

    /** A check box of a Boolean property; mixed values show the mixed state. */
    public static class BoolPropConnection extends ASinglePropConnection<guiMultiStateCheckBox>
    {
        public BoolPropConnection(DefProp<?> prop, guiMultiStateCheckBox control)
        {
            super(prop, control);
            control.addItemListener(this);
        }

        @Override
        public void setProp(Object prop, Collection<? extends ICompElement> objs, guiMultiStateCheckBox comp)
        {
            // Null is the mixed state; choosing it writes nothing.
            if (comp.getValue() != null)
                setPropRecursive(Intl.intl("Set Property"), prop, objs, comp.getValue());
        }

        @Override
        public void initFromProp(Object prop, Collection<? extends ICompElement> objs, guiMultiStateCheckBox comp)
        {
            // Anything not Boolean, NON_UNIFORM included, shows the mixed state.
            comp.setValue(value(prop, objs) instanceof Boolean b ? b : null);
        }
    }

    /** A color button of a Color property; mixed colors show an empty swatch. */
    public static class ColorConn extends ASinglePropConnection<ColorButton>
    {
        @SuppressWarnings("deprecation")
        public ColorConn(ColorButton control, Object prop)
        {
            super(new DefProp<>(prop), control);
            // The color button reports through an observer, not an action or item event.
            control.addObserver((o, color) -> onControlChanged());
        }

        @Override
        public void setProp(Object prop, Collection<? extends ICompElement> objs, ColorButton comp)
        {
            // A null color is the empty swatch shown for mixed colors; it writes nothing.
            if (comp.getColor() != null)
                setPropRecursive(Intl.intl("Set Color"), prop, objs, comp.getColor());
        }

        @Override
        public void initFromProp(Object prop, Collection<? extends ICompElement> objs, ColorButton comp)
        {
            comp.setColor(value(prop, objs) instanceof Color c ? c : null);
        }
    }
}
