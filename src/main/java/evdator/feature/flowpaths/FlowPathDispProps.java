package evdator.feature.flowpaths;

import java.awt.Color;
import java.util.Set;

import thunderheadeng.util.TypedProp;

/**
 * The view's display settings for flow paths.
 */
public final class FlowPathDispProps
{
    /**
     * Holds only constants and is never instantiated. The area colour's alpha of 170 of 255 lets
     * what is under the region show through.
     */
    private FlowPathDispProps() { }

    /** What is drawn with the paths. */
    public enum Options
    {
        /** The wall or floor region a path's leakage area or length is computed from. */
        SHOW_AREA_CALCULATION
    }

    /** The options in effect; none by default. */
    public static final TypedProp<Set<Options>> OPTIONS = new TypedProp<>("FlowPathDispProps.OPTIONS", Set.of());

    /** Colour of the region a leakage area or length is computed from. */
    public static final Color FLOW_AREA_COLOR = new Color(255, 190, 0, 170);
}
