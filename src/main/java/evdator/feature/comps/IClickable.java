package evdator.feature.comps;

/**
 * An interface that defines an object that can be clicked on within a GUI and thus
 * acts upon (or is acted upon by) the request. 
 *
 */
public interface IClickable {

	/**
	 * Call to request an action take place on the object (or the object subject
	 * to the action) in a 'double click' fashion
	 * 
	 * @param context The ClickContext that provides context for the action
	 */
	public abstract void onDoubleClick(ClickContext context);
}
