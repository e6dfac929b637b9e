package evdator.data.schematics;

import java.util.List;

/**
 * A problem of the model found when it is checked: how grave it is, what is wrong, how to fix it
 * and the objects concerned.
 */
public class SimError
{
    /** How grave the problem is; a CRITICAL one stops a run. */
    public enum Level { CRITICAL, MODERATE }

    /** What the problem concerns. */
    public enum Type { MODEL, RESULTS }

    public final Level level;
    public final String error;
    public final String fix;
    /**
     * The single-object constructor wraps obj with List.of, which throws on null.
     */
    public final List<?> objs;
    public final Type type;

    public SimError(Level level, String error, String fix, List<?> objs, Type type)
    {
        this.level = level;
        this.error = error;
        this.fix = fix;
        this.objs = objs;
        this.type = type;
    }

    /**
     * The type defaults to MODEL.
     */
    public SimError(Level level, String error, String fix, List<?> objs) { this(level, error, fix, objs, Type.MODEL); }

    public SimError(Level level, String error, String fix, Object obj) { this(level, error, fix, List.of(obj)); }
}
