package evdator.feature.comps;

import java.net.URL;
import java.util.Objects;

/**
 * Helpers for features.
 */
public final class FeatureUtil
{
    private FeatureUtil() { }

    /** The resource at the path relative to the class; it must exist. */
    public static URL getRequiredResource(Class<?> c, String path)
    {
        // A missing resource throws NullPointerException with the path as its message.
        return Objects.requireNonNull(c.getResource(path), path);
    }
}
