package evdator.mv.tools;

import java.awt.Component;
import java.util.List;
import java.util.Set;
import java.util.function.BiConsumer;

import evdator.mv.ModelView;
import evdator.util.MerlinProps;

/**
 * The part of a creation tool that takes the mouse in the view: on a move it hands the room
 * locations under the pointer to the location function, on a click at a valid location it calls
 * the next-valid function. The view binds the builder when it activates the tool.
 *
 * @param <B> the builder the tool fills
 */
public class MerlinTool<B>
{
    private final ModelView d_mv;
    private final RoomLocFunc d_roomLocFunc;
    /**
     * Only changes of the builder bound now are forwarded; a builder left bound elsewhere is
     * ignored.
     */
    private final BiConsumer<MerlinProps, Set<Object>> d_listener = (p, changed) -> {
        if (p == props())
            propsChanged(props(), changed);
    };
    private B d_props;
    private boolean d_hasLoc;

    public MerlinTool(ModelView mv, RoomLocFunc roomLocFunc)
    {
        d_mv = mv;
        d_roomLocFunc = roomLocFunc;
    }

    /** The builder bound, or null while the tool is not active. */
    public B props() { return d_props; }

    /** Binds the builder and starts afresh; the view calls it when it activates the tool. */
    public void activate(B props)
    {
        d_props = props;
        // Only MerlinProps builders are listened to; others never reach propsChanged.
        if (props instanceof MerlinProps mp)
            mp.addListener(d_listener);
        reset();
    }

    /** Unbinds the builder; the view calls it when the tool stops. */
    public void deactivate()
    {
        if (d_props instanceof MerlinProps mp)
            mp.removeListener(d_listener);
        d_props = null;
        clearSnapInfo();
    }

    /** Starts the input afresh. */
    public void reset() { clearSnapInfo(); }

    /** Drops the current input (Escape); true if the tool should then stop. */
    public boolean cancel()
    {
        clearSnapInfo();
        // Always true: Escape always stops the tool.
        return true;
    }

    /** Ends the tool: the view deactivates it. */
    public void finish() { d_mv.toolFinished(this); }

    /** Forgets the location last handed to the location function. */
    public void clearSnapInfo() { d_hasLoc = false; }

    /** Called when properties of the builder change; {@code changed} is the set of keys changed. */
    protected void propsChanged(B props, Object changed) { }

    public void mouseMoved(int x, int y) { pick(x, y); }

    public void mouseClicked(int x, int y, Component comp)
    {
        if (pick(x, y))
            d_roomLocFunc.d_nextValidFunc.accept(this, comp);
    }

    /** Hands the locations under the point to the location function; false if none is valid. */
    private boolean pick(int x, int y)
    {
        if (d_props == null)
            return false;
        List<RoomLocFunc.Location> locs = d_roomLocFunc.getLocations(d_mv.getData(), d_mv.getToolScene().getPickRay(x, y));
        // The locations come valid first, so an invalid first entry means none is valid. A reset
        // happens only when a location was handed out before, so repeated misses do not reset
        // again.
        if (locs.isEmpty() || !locs.get(0).isValid())
        {
            if (d_hasLoc)
                reset();
            return false;
        }
        d_hasLoc = true;
        d_roomLocFunc.d_locFunc.accept(this, locs);
        // False when the location function left the tool unbound, so a click then does not call
        // the next-valid function.
        return d_props != null;
    }
}
