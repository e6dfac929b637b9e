/*
 * Carries the context of a click in final fields set once by the constructor. It records whether
 * the click came from the tree or the scene, the app and data, the owning component, the screen
 * point, and the clicked objects.
 */
package evdator.feature.comps;

import java.awt.Component;
import java.awt.Point;
import java.util.Collection;

import evdator.EvdatorApp;
import evdator.data.EvdatorData;

public class ClickContext {

	public static enum ContextType {
		TREE, SCENE;
	}
	public final ContextType type;
	public final EvdatorApp app;
	public final EvdatorData data;
	public final Component owner;
	public final Point pointOnScreen;
	public final Collection<IClickable> objects;

	public ClickContext(
		ContextType type,
		EvdatorApp app,
		EvdatorData data,
		Component owner,
		Point pointOnScreen,
		Collection<IClickable> objects
	) {
		this.type = type;
		this.app = app;
		this.data = data;
		this.owner = owner;
		this.pointOnScreen = pointOnScreen;
		this.objects = objects;
	}

}
