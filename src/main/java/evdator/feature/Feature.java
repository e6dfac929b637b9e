package evdator.feature;

import java.util.List;
import java.util.stream.Collectors;

/**
 * A feature of the program: the components it hands to the application, which gives each to the
 * part that consumes its interface.
 */
public class Feature
{
    private final List<Object> d_components;

    /**
     * List.of copies the components and throws on a null one, so the list never changes.
     */
    public Feature(Object... components) { d_components = List.of(components); }

    /** The components that implement the type, in the order given. */
    public <T> List<T> getComponents(Class<T> type)
    {
        // One component can be returned for several types it implements.
        return d_components.stream().filter(type::isInstance).map(type::cast).collect(Collectors.toList());
    }
}
