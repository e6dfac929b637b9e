package evdator;

import java.awt.Font;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

import javax.swing.Icon;

import evdator.data.Composite;
import evdator.data.EvdatorData;
import evdator.data.schematics.SimError;

/**
 * The functions a feature gives for one class of model objects: tree icon and font, visibility,
 * root, conflicts and model errors. {@link #register()} adds them to a registry that several
 * helpers of one class share and that subclasses inherit.
 *
 * @param <T> the class of objects
 */
public class EntryPointHelper<T>
{
    /** The tree icon of an object at a size. */
    @FunctionalInterface
    public interface IconGetter<T>
    {
        Icon get(EvdatorData vd, T obj, int size);
    }

    /** Shows or hides an object. */
    @FunctionalInterface
    public interface VisibleSetter<T>
    {
        void set(EvdatorData vd, T obj, boolean visible);
    }

    /**
     * Kept in registration order, which sets the order of interface and unrelated-class helpers in
     * helpersOf. Several helpers may share one class key.
     */
    private static final Map<Class<?>, List<EntryPointHelper<?>>> s_registry = new LinkedHashMap<>();

    private final Class<T> d_class;

    public IconGetter<T> getIcon;
    public EntryPoint.Getter<T, Font> getBaseFont;
    public EntryPoint.Getter<T, Boolean> isVisible;
    public VisibleSetter<T> setVisible;
    public EntryPoint.Getter<T, Composite> getRootComposite;
    public EntryPoint.Getter<T, Collection<?>> getConflict;
    /** Errors found when the model is checked. */
    public EntryPoint.Getter<T, Collection<? extends SimError>> getErrors;
    /** Errors found when a run is prepared. */
    public EntryPoint.Getter<T, Collection<? extends SimError>> getRuntimeErrors;

    public EntryPointHelper(Class<T> cls) { d_class = cls; }

    /** Adds this helper, with the functions set so far, to the registry. */
    public void register() { s_registry.computeIfAbsent(d_class, c -> new ArrayList<>()).add(this); }

    /** The registered helpers that apply to the object, most specific class first. */
    @SuppressWarnings("unchecked")
    private static List<EntryPointHelper<Object>> helpersOf(Object obj)
    {
        List<EntryPointHelper<Object>> result = new ArrayList<>();
        // The exact class comes first, then each superclass up to Object, so a subclass helper
        // wins over its parent's.
        for (Class<?> c = obj.getClass(); c != null; c = c.getSuperclass())
            addHelpers(c, result);
        // Then any other registered type the object is an instance of, such as interfaces, in
        // registration order. The contains test keeps a helper already added from being added
        // again.
        s_registry.forEach((c, helpers) -> {
            if (c.isInstance(obj))
                helpers.forEach(h -> { if (!result.contains(h)) result.add((EntryPointHelper<Object>) h); });
        });
        return result;
    }

    @SuppressWarnings("unchecked")
    private static void addHelpers(Class<?> c, List<EntryPointHelper<Object>> result)
    {
        s_registry.getOrDefault(c, List.of()).forEach(h -> result.add((EntryPointHelper<Object>) h));
    }

    /** The first value a helper of the object gives. */
    private static <R> R first(Object obj, Function<EntryPointHelper<Object>, R> value)
    {
        // A helper with the function unset, or whose function returns null, passes to the next
        // one. The result is null when no helper gives a value.
        return helpersOf(obj).stream().map(value).filter(Objects::nonNull).findFirst().orElse(null);
    }

    public static Icon getIcon(EvdatorData vd, Object obj, int size)
    {
        return first(obj, h -> h.getIcon == null ? null : h.getIcon.get(vd, obj, size));
    }

    public static Font getBaseFont(EvdatorData vd, Object obj)
    {
        return first(obj, h -> h.getBaseFont == null ? null : h.getBaseFont.get(vd, obj));
    }

    public static Composite getRootComposite(EvdatorData vd, Object obj)
    {
        return first(obj, h -> h.getRootComposite == null ? null : h.getRootComposite.get(vd, obj));
    }

    /** Null if no helper handles the visibility of the object. */
    public static Boolean isVisible(EvdatorData vd, Object obj)
    {
        return first(obj, h -> h.isVisible == null ? null : h.isVisible.get(vd, obj));
    }

    /** False if no helper handles the visibility of the object. */
    public static boolean setVisible(EvdatorData vd, Object obj, boolean visible)
    {
        // The first helper that has a setter is the only one called.
        EntryPointHelper<Object> h = first(obj, x -> x.setVisible == null ? null : x);
        if (h != null)
            h.setVisible.set(vd, obj, visible);
        return h != null;
    }

    /** The conflicts every helper of the object reports. */
    public static Collection<Object> getConflicts(EvdatorData vd, Object obj)
    {
        Collection<Object> result = new ArrayList<>();
        // Unlike the single-value lookups, this collects the conflicts of every helper, so one
        // object can appear twice. A getter must not return null, or addAll throws.
        helpersOf(obj).forEach(h -> { if (h.getConflict != null) result.addAll(h.getConflict.get(vd, obj)); });
        return result;
    }

    /** The errors every helper of the object reports; with {@code runtime}, those found for a run. */
    public static List<SimError> getErrors(EvdatorData vd, Object obj, boolean runtime)
    {
        List<SimError> result = new ArrayList<>();
        for (EntryPointHelper<Object> h : helpersOf(obj))
        {
            // Only one getter is used per call. checkModel asks for both kinds itself.
            EntryPoint.Getter<Object, Collection<? extends SimError>> getter = runtime ? h.getRuntimeErrors : h.getErrors;
            if (getter != null)
                result.addAll(getter.get(vd, obj));
        }
        return result;
    }
}
