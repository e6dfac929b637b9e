/*
 * Static factories that build selection-ribbon property connections. Each pairs a new widget
 * (combo box, unit field or multi-state check box) with a CompElementActions.DefProp wrapping the
 * given property key. Two size helpers override one dimension of a component's preferred size.
 * getPropConnListener adapts a single Consumer into an IPropConnection, turning each connection
 * callback into an enum event.
 */
package evdator.feature.comps;

import java.awt.Component;
import java.awt.Dimension;
import java.util.Collection;
import java.util.function.Consumer;

import thunderheadeng.gui.guiComboBox;
import thunderheadeng.gui.guiMultiStateCheckBox;
import thunderheadeng.util.Events;

import evdator.actions.CompElementActions;
import evdator.data.ICompElement;
import evdator.gui.MerlinUDF;
import evdator.mv.gui.PropConnections;

public class SelectionRibbonHelper {
	
	/**
	 * Creates a new combo box with no items; the connection is returned with it, and the caller
	 * supplies the choices.
	 */
	public static <T> PropConnections.ComboPropConn<T> comboConn(Object prop) {
		guiComboBox<T> field = new guiComboBox<>();
		return new PropConnections.ComboPropConn<>(new CompElementActions.DefProp(prop), field);
	}
	
	/**
	 * The unit argument goes straight to the MerlinUDF, which fixes the unit system the field
	 * displays.
	 */
	public static PropConnections.UDPropConnection udConn(Object prop, int unit) {
		MerlinUDF field = new MerlinUDF(unit);
		return new PropConnections.UDPropConnection(new CompElementActions.DefProp(prop), field);
	}
	
	public static PropConnections.BoolPropConnection boolConn(Object prop) {
		// The no-label overload passes an empty label to the check box.
		return boolConn(prop, "");
	}
	
	public static PropConnections.BoolPropConnection boolConn(Object prop, String label) {
		guiMultiStateCheckBox field = new guiMultiStateCheckBox(label);
		return new PropConnections.BoolPropConnection(new CompElementActions.DefProp(prop), field);
	}
		
	/**
	 * Only the preferred height changes; the current preferred width is read first and kept.
	 */
	public static void alterHeight(Component comp, int height) {
		Dimension d = comp.getPreferredSize();
		comp.setPreferredSize(new Dimension(d.width, height));
	}
	public static void alterWidth(Component comp, int width) {
		Dimension d = comp.getPreferredSize();
		comp.setPreferredSize(new Dimension(width, d.height));
	}
	public static PropConnections.IPropConnection getPropConnListener(Consumer<PropConnectionEventListenerEvent> handler) {
		return new PropConnectionEventListener(handler);
	}
	
	public static enum PropConnectionEventListenerEvent {
		UPDATE,
		BIND,
		RELEASE,
		COMMIT;
	}
	/**
	 * Each of the four IPropConnection callbacks forwards the matching enum value to the handler.
	 * The events and objects passed in are dropped, so the handler learns only which callback
	 * fired.
	 */
	private static class PropConnectionEventListener implements PropConnections.IPropConnection {

		private final Consumer<PropConnectionEventListenerEvent> handler;

		public PropConnectionEventListener(Consumer<PropConnectionEventListenerEvent> handler) {
			this.handler = handler;
		}
		
		@Override
		public void update(Events events) {
			handler.accept(PropConnectionEventListenerEvent.UPDATE);
		}

		@Override
		public void bind(Collection<ICompElement> objs) {
			handler.accept(PropConnectionEventListenerEvent.BIND);
		}

		@Override
		public void release() {
			handler.accept(PropConnectionEventListenerEvent.RELEASE);
		}

		@Override
		public void commit() {
			handler.accept(PropConnectionEventListenerEvent.COMMIT);
		}
	}
}
