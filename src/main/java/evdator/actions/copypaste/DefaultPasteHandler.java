package evdator.actions.copypaste;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import evdator.Intl;
import evdator.actions.AddObject;
import evdator.actions.Undo;
import evdator.data.Composite;
import evdator.data.EvdatorData;
import evdator.data.ICompElement;
import evdator.data.IMerlinObj;
import evdator.data.NamedMerlinObj;

/**
 * Pastes copies of elements into the root composite they were copied from, a root of the given
 * class; a copy whose name is taken gets the next free number.
 */
public class DefaultPasteHandler implements PasteHandler
{
    /**
     * Static, so the clipboard is shared by every handler; the identity map keeps equal but
     * distinct objects apart.
     */
    private static final List<Object> s_clip = new ArrayList<>();
    /** The model root each clipboard object was in when copied (it may be deleted since). */
    private static final Map<Object, Object> s_roots = new IdentityHashMap<>();

    @SuppressWarnings("rawtypes")
    private final Class<? extends Composite> d_rootClass;
    private final Class<?> d_elementClass;

    @SuppressWarnings("rawtypes")
    public DefaultPasteHandler(Class<? extends Composite> rootClass)
    {
        d_rootClass = rootClass;
        // Found once per handler; canPaste checks against it.
        d_elementClass = elementClass(rootClass);
    }

    /** The element type T of the Composite&lt;T&gt; that the class extends. */
    private static Class<?> elementClass(Class<?> cls)
    {
        // rootClass must extend Composite; this loop has no other stop.
        while (cls.getSuperclass() != Composite.class)
            cls = cls.getSuperclass();
        Type type = cls.getGenericSuperclass();
        // A type variable or parameterized argument falls back to ICompElement, which admits any
        // element.
        if (type instanceof ParameterizedType p && p.getActualTypeArguments()[0] instanceof Class<?> c)
            return c;
        return ICompElement.class;
    }

    static void copyToClipboard(Collection<?> objs)
    {
        s_clip.clear();
        s_roots.clear();
        for (Object obj : objs)
        {
            s_clip.add(obj);
            // The root is kept at copy time because an object deleted later no longer reaches its
            // root through its parents.
            s_roots.put(obj, rootOf(obj));
        }
    }

    /** The topmost model object above the object (its feature's root). */
    private static Object rootOf(Object obj)
    {
        // Stops below the first parent that is not a model object (the model itself), so the
        // feature's root is returned; an object with no parent is its own root.
        while (obj instanceof IMerlinObj o && o.getParent() instanceof IMerlinObj parent)
            obj = parent;
        return obj;
    }

    static Collection<?> getClip() { return new ArrayList<>(s_clip); }

    /** True if every object is an element (not a group) of the kind the root holds. */
    @Override
    public boolean canPaste(Collection<?> objs)
    {
        // An empty clipboard cannot be pasted, and groups are never pasted.
        return !objs.isEmpty() && objs.stream().allMatch(
            o -> o instanceof NamedMerlinObj && !(o instanceof Composite) && d_elementClass.isInstance(o));
    }

    @Override
    public void paste(EvdatorData md, Collection<?> objs)
    {
        List<Object> pasted = new ArrayList<>();
        try (EvdatorData.WriteLock lock = md.lockWrite())
        {
            // The finally below ends the step even if a paste throws, so nested begin/end stay
            // balanced.
            Undo.begin(Intl.intl("Paste"));
            try
            {
                for (Object obj : objs)
                {
                    // Objects never put on the clipboard fall back to their current root.
                    Object root = s_roots.containsKey(obj) ? s_roots.get(obj) : rootOf(obj);
                    // Skipped: roots of another class and roots no longer in this model, such as a
                    // deleted feature.
                    if (!d_rootClass.isInstance(root) || ((IMerlinObj) root).getParent() != md)
                        continue;
                    // The clone has no parent, so it can be added to the root.
                    NamedMerlinObj copy = (NamedMerlinObj) ((NamedMerlinObj) obj).clone();
                    // Named before it is added, so the copy's own name is not counted as taken.
                    // Example: "Room 2" with "Room 2" taken and "Room 3" free gives "Room 3".
                    copy.setName(freeName((Composite<?>) root, copy.getName()));
                    AddObject.add(md, (Composite<?>) root, -1, copy);
                    pasted.add(copy);
                }
                // The selection is replaced only when something was pasted.
                if (!pasted.isEmpty())
                {
                    md.selection.clear();
                    md.selection.selectAll(pasted);
                }
            }
            finally
            {
                Undo.end(md);
            }
        }
    }

    /** The name, or if a member of the root has it, the name with the next free number. */
    private static String freeName(Composite<?> root, String name)
    {
        // Names at every depth count, group names included.
        Set<String> taken = root.flatten(ICompElement.class).stream().map(ICompElement::getName).collect(Collectors.toSet());
        if (!taken.contains(name))
            return name;
        // A trailing number is stripped and numbering starts at 2: "Room" with "Room" and "Room 2"
        // taken gives "Room 3"; "Room3" gives "Room 2" if free.
        String base = name.replaceFirst("\\s*\\d+$", "");
        int n = 2;
        while (taken.contains(base + " " + n))
            n++;
        return base + " " + n;
    }
}
