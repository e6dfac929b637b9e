package evdator.data;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

/**
 * A named group of model elements; its members are elements of type T or nested groups.
 *
 * @param <T> the type of the elements held
 */
public abstract class Composite<T extends ICompElement> extends NamedMerlinObj
{
    private static final long serialVersionUID = 1L;

    /**
     * Holds elements and groups alike; T is not enforced here.
     */
    private final List<ICompElement> d_members = new ArrayList<>();

    protected Composite(String name) { super(name); }

    /** A new empty group of the kind this composite holds. */
    public abstract Composite<T> newGroup(String name);

    /** The name given to a new group. */
    public String getNewGroupName() { return getName(); }

    /** The direct members: elements and groups. */
    public Collection<ICompElement> getMembers() { return new ArrayList<>(d_members); }

    /** The direct members of the class. */
    public <U> Collection<U> getMembers(Class<U> cls) { return d_members.stream().filter(cls::isInstance).map(cls::cast).toList(); }

    /** The direct members, as model objects. */
    public Iterable<IMerlinObj> getChildren() { return new ArrayList<>(d_members); }

    /**
     * Appends at the end.
     */
    public void add(ICompElement element) { add(d_members.size(), element); }

    /** Inserts the element at the index, and makes this composite its parent. */
    public void add(int index, ICompElement element)
    {
        // The index must be 0 to size, or the list throws before the parent is set.
        d_members.add(index, element);
        // The parent is set before the event, so observers get an element already linked.
        element.setParent(this);
        // Events go out only once this composite is in a model; a detached group changes silently.
        if (getDomain() instanceof EvdatorData vd)
            addedEvt(vd, element, true);
    }

    /** Reports the element, and the members of a group, as added or removed. */
    private static void addedEvt(EvdatorData vd, ICompElement element, boolean added)
    {
        vd.addedEvt(element, added);
        // Members of an added or removed group, at every depth, are reported one by one.
        if (element instanceof Composite<?> c)
            c.flatten(Object.class).forEach(o -> vd.addedEvt(o, added));
    }

    /**
     * Takes only T; the Collection overload takes any element, groups included.
     */
    @SafeVarargs
    public final void addAll(T... elements) { addAll(List.of(elements)); }

    public void addAll(Collection<? extends ICompElement> elements) { elements.forEach(this::add); }

    public boolean remove(Object element)
    {
        // Found by equals; a non-member returns false and sends no event.
        if (!d_members.remove(element))
            return false;
        if (getDomain() instanceof EvdatorData vd)
            addedEvt(vd, (ICompElement) element, false);
        // Cleared only while the element still points here; an element already put in another
        // composite keeps that parent.
        if (((ICompElement) element).getParent() == this)
            ((ICompElement) element).setParent(null);
        return true;
    }

    public void removeAll(Collection<?> elements) { elements.forEach(this::remove); }

    /** Removes every member. */
    public void clear() { removeAll(getMembers()); }

    public int indexOf(Object element) { return d_members.indexOf(element); }

    /** Replaces the members with those of the given composite. */
    public void restoreFrom(Object obj)
    {
        if (!(obj instanceof Composite<?> src))
            return;
        // The source's members are added themselves, not copies, and take this composite as their
        // parent.
        clear();
        addAll(src.getMembers());
    }

    /** Every element of the class, at any depth, groups included. */
    public <U> Collection<U> flatten(Class<U> cls) { return flatten(cls, u -> true); }

    /** Every element of the class that passes the test, at any depth, groups included. */
    public <U> Collection<U> flatten(Class<U> cls, Predicate<? super U> test)
    {
        Collection<U> result = new ArrayList<>();
        for (ICompElement member : d_members)
        {
            // Pre-order: a group that matches comes before its own members.
            if (cls.isInstance(member) && test.test(cls.cast(member)))
                result.add(cls.cast(member));
            if (member instanceof Composite<?> group)
                result.addAll(group.flatten(cls, test));
        }
        return result;
    }

    /** Same as {@link #flatten(Class)}. */
    public <U> Collection<U> getDeepMembers(Class<U> cls) { return flatten(cls); }

    /** True if the object is a member at any depth. */
    public boolean containsDeep(Object obj) { return !flatten(Object.class, o -> o == obj).isEmpty(); }

    @Override
    public Set<Object> getPropTypes(int options) { return Set.of(NAME); }

    @Override
    public <V> void setProperty(Object property, V value)
    {
        // Any other key is ignored.
        if (property == NAME)
            setName((String) value);
    }

    /**
     * Only the name is a property; anything else reads as NOT_SUPPORTED.
     */
    @Override
    public Object getProperty(Object property) { return property == NAME ? getName() : NOT_SUPPORTED; }
}
