package evdator;

import java.util.Collection;
import java.util.List;
import java.util.Objects;

import evdator.data.Composite;
import evdator.data.ICompElement;

/**
 * Ready-made entry point functions.
 */
public final class EntryPointFactory
{
    private EntryPointFactory() { }

    /**
     * Conflicts of an object: the other objects of the class under the same root that carry its
     * name.
     */
    public static <T> EntryPoint.Getter<T, Collection<?>> getStandardConflictGetter(Class<T> cls)
    {
        return (vd, obj) -> {
            Composite<?> root = EntryPointHelper.getRootComposite(vd, obj);
            // An object under no root has no conflicts: an empty list, never null.
            if (root == null)
                return List.of();
            String name = ((ICompElement) obj).getName();
            // The identity test leaves the object itself out. Objects.equals lets two null names
            // conflict. Every object must be an ICompElement, or the cast throws.
            return root.flatten(cls, o -> o != obj && Objects.equals(((ICompElement) o).getName(), name));
        };
    }
}
