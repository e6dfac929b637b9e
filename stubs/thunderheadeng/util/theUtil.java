// Stand-in for the maker's library class thunderheadeng.util.theUtil, written from its callers here.
package thunderheadeng.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;

/** Small helpers. */
public final class theUtil
{
    private theUtil() { }

    /** Sets a final instance field by reflection (for readObject migrations). */
    public static void assignFinalField(Object obj, Class<?> cls, String fieldName, Object value) throws ReflectiveOperationException
    {
        Field f = cls.getDeclaredField(fieldName);
        f.setAccessible(true);
        f.set(obj, value);
    }

    @SafeVarargs
    public static <E extends Enum<E>> EnumSet<E> toEnumSet(Class<E> cls, E... values)
    {
        EnumSet<E> set = EnumSet.noneOf(cls);
        if (values != null) Collections.addAll(set, values);
        return set;
    }

    /** Values of the public static fields declared in {@code owner} that are instances of {@code type}, in declaration order. */
    public static <T> List<T> getAllDeclaredPublicStaticMembers(Class<?> owner, Class<T> type)
    {
        List<T> result = new ArrayList<>();
        for (Field f : owner.getDeclaredFields())
        {
            int m = f.getModifiers();
            if (!Modifier.isPublic(m) || !Modifier.isStatic(m)) continue;
            try
            {
                Object v = f.get(null);
                if (type.isInstance(v)) result.add(type.cast(v));
            }
            catch (IllegalAccessException e) { throw new IllegalStateException(e); }
        }
        return result;
    }

    /** The images of {@code set} under {@code f}, in iteration order. */
    public static <T, R> Set<R> map(Set<T> set, Function<? super T, ? extends R> f)
    {
        Set<R> result = new LinkedHashSet<>();
        for (T t : set) result.add(f.apply(t));
        return result;
    }

    /** Same elements, ignoring order and repeats. */
    public static boolean setsEqual(Collection<?> a, Collection<?> b) { return new HashSet<>(a).equals(new HashSet<>(b)); }

    /** Same length and each pair equal, by {@link ISurrogate#surrogateEquals} where the element is one. */
    public static boolean surrogateListsEqual(Collection<?> a, Collection<?> b)
    {
        if (a.size() != b.size()) return false;
        Iterator<?> ib = b.iterator();
        for (Object x : a)
        {
            Object y = ib.next();
            if (!(x instanceof ISurrogate ? x == y || ((ISurrogate) x).surrogateEquals(y) : Objects.equals(x, y))) return false;
        }
        return true;
    }

    public static <T> Optional<T> cast(Object obj, Class<T> cls) { return cls.isInstance(obj) ? Optional.of(cls.cast(obj)) : Optional.empty(); }

    /** Equality that follows {@link ICyclicSurrogate}s, taking a pair already under comparison as equal. */
    public static boolean equal(Object a, Object b, HashSet<UnorderedPair<Object, Object>> comparedSet)
    {
        if (a == b) return true;
        if (a == null || b == null) return false;
        if (a instanceof ICyclicSurrogate)
            return !comparedSet.add(new UnorderedPair<>(a, b)) || ((ICyclicSurrogate) a).cyclicEquals(b, comparedSet);
        if (a instanceof ISurrogate) return ((ISurrogate) a).surrogateEquals(b);
        return a.equals(b);
    }
}
