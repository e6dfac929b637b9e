/*
 * Registers TypedProp keys with an optional getter, an optional setter and Options, and routes an
 * object's property reads and writes through them. setValue and getValue use the registered
 * accessor when there is one. Otherwise they use the serialized or the transient IPropertySet
 * passed in, chosen by the TRANSIENT option. Writes to a set go through compareAndSet, which
 * stores a value only when it differs and then fires the object's changedEvt. restoreFrom copies
 * registered values between pairs of sets while the object's updates are paused.
 */
package evdator.feature.props;

import java.util.EnumSet;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

import thunderheadeng.util.IPropertySet;
import thunderheadeng.util.LinkedIdentityHashMap;
import thunderheadeng.util.Nullable;
import thunderheadeng.util.TypedProp;
import thunderheadeng.util.theUtil;

import evdator.data.IMerlinObj;

public class TypedPropSet<ObjT extends IMerlinObj> {

  /**
   * Builds a raw TypedPropSet and registers each TypedProp that
   * theUtil.getAllDeclaredPublicStaticMembers returns for owner, with no accessors and no options,
   * in the same way addFrom does on an existing set.
   */
  public static TypedPropSet init(Class<?> owner) {
    TypedPropSet result = new TypedPropSet();
    theUtil.getAllDeclaredPublicStaticMembers(owner,TypedProp.class).forEach(p -> result.add((TypedProp<?>)p));
    return result;
  }

  /**
   * TRANSIENT sends a property that has no accessors to the transient set instead of the
   * serialized one; NO_RESTORE stops restoreFrom from copying it.
   */
  public enum Options {
    TRANSIENT,
    NO_RESTORE // do not restore this property
  }

  public static class PropInfo<ParentType,PropType> {
    public final BiConsumer<ParentType,PropType> setter;
    public final Function<ParentType,PropType> getter;
    public final EnumSet<Options> options;
    public PropInfo(Function<ParentType,PropType> getter, BiConsumer<ParentType,PropType> setter, EnumSet<Options> options) {
      this.setter = setter;
      this.getter = getter;
      this.options = options;
    }

    public boolean test(Options option) {
      return options.contains(option);
    }

    @Override
    public String toString() {
      var sb = new StringBuilder();
      if(getter != null)
        sb.append("getter");
      if(setter != null) {
        if(sb.length() != 0)
          sb.append("\\");
        sb.append("setter");
      }
      // Example: with a getter and a setter this gives getter\setter, with only a setter it gives
      // setter, and with neither it gives none.
      if(sb.length() == 0)
        return "none";
      return sb.toString();
    }
  }

  /**
   * The keys are the TypedProp objects themselves, so the lookups below pass any Object key
   * straight to this map.
   */
  private final Map<TypedProp<?>,PropInfo<ObjT,?>> d_props = new LinkedIdentityHashMap<>();

  public void addFrom(Class<?> owner) {
    theUtil.getAllDeclaredPublicStaticMembers(owner,TypedProp.class).forEach(p -> add((TypedProp<?>)p));
  }

  public <T> TypedProp<T> add(Object key, T defVal) {
    return add(new TypedProp<>(key,defVal));
  }

  public <T> TypedProp<T> add(Object key, Class<T> type) {
    return add(new TypedProp<>(key,type));
  }

  public <T> TypedProp<T> add(TypedProp<T> prop) {
    return add(prop,null,null);
  }

  public <T> TypedProp<T> add(TypedProp<T> prop, Function<ObjT,T> getter) {
    return add(prop,getter,null);
  }

  public <T> TypedProp<T> add(TypedProp<T> prop, BiConsumer<ObjT,T> setter) {
    return add(prop,null,setter);
  }

  /**
   * Three-argument add calls, such as add(prop) with both accessors null, resolve to this overload
   * with an empty options array, which is then turned into an EnumSet.
   */
  public <T> TypedProp<T> add(TypedProp<T> prop, Function<ObjT,T> getter, BiConsumer<ObjT,T> setter, Options... options) {
    return add(prop,getter,setter,theUtil.toEnumSet(Options.class,options));
  }

  public <T> TypedProp<T> add(TypedProp<T> prop, Function<ObjT,T> getter, BiConsumer<ObjT,T> setter, EnumSet<Options> options) {
    d_props.put(prop, new PropInfo<>(getter,setter,options));
    return prop;
  }

  public <T> boolean has(Object key) {
    return d_props.containsKey(key);
  }

  /**
   * Returns the key itself, cast, because any registered key is a TypedProp; an unregistered key
   * gives null.
   */
  public TypedProp<?> get(Object key) {
    if(!has(key))
      return null;
    return (TypedProp<?>)key;
  }

  /**
   * The value is rejected when the prop type cannot hold that value's class, and null skips the
   * check.
   */
  public <T> TypedProp<T> getStrict(Object key, T value) {
    TypedProp<?> prop = get(key);
    if(prop == null)
      return null;
    // Example: a prop whose type is Number accepts an Integer value, while a String value makes
    // this return null.
    if(value != null && !prop.type.isAssignableFrom(value.getClass()))
      return null;
    return (TypedProp<T>)prop;
  }

  public Set<Object> keys() {
    return theUtil.map(d_props.keySet(), k -> (Object)k);
  }

  public Set<TypedProp<?>> props() {
    return d_props.keySet();
  }

  // boolean = found
  @SuppressWarnings("unchecked")
  public <T> boolean setValue(ObjT obj, IPropertySet serializedProps, IPropertySet transientProps, TypedProp<T> prop, T value) {
    var info = (PropInfo<ObjT,T>)d_props.get(prop);
    if(info == null)
      return false;
    // A registered setter takes precedence, and the property sets are not touched.
    if(info.setter != null) {
      info.setter.accept(obj,value);
      return true;
    }
    IPropertySet props = !info.test(Options.TRANSIENT) ? serializedProps : transientProps;
    // A missing target set counts as not found.
    if(props == null)
      return false;
    // Returns true even when compareAndSet finds the value unchanged and writes nothing.
    compareAndSet(obj,props,prop,value);
    return true;
  }

  @SuppressWarnings("unchecked")
  public <T> Optional<Nullable<T>> getValue(ObjT obj, IPropertySet serializedProps, IPropertySet transientProps, TypedProp<T> prop) {
    // The outer Optional is empty when the prop is unknown or its set is null. The Nullable
    // carries a value that may itself be null, so a stored null still counts as found.
    var info = (PropInfo<ObjT,T>)d_props.get(prop);
    if(info == null)
      return Optional.empty(); // not found
    if(info.getter != null)
      return Optional.of(Nullable.of(info.getter.apply(obj)));
    IPropertySet props = !info.test(Options.TRANSIENT) ? serializedProps : transientProps;
    if(props == null)
      return Optional.empty(); // not found
    return Optional.of(Nullable.of(props.get(prop)));
  }

  @SuppressWarnings("unchecked")
  public <T> Optional<BiConsumer<ObjT,T>> setter(Object prop) {
    // Empty both for an unregistered prop and for one registered without a setter; getter behaves
    // the same way for getters.
    var info = this.<T>getInfo(prop);
    if(info.isEmpty())
      return Optional.empty();
    return Optional.ofNullable(info.get().setter);
  }

  @SuppressWarnings("unchecked")
  public <T> Optional<Function<ObjT,T>> getter(Object prop) {
    var info = this.<T>getInfo(prop);
    if(info.isEmpty())
      return Optional.empty();
    return Optional.ofNullable(info.get().getter);
  }

  @SuppressWarnings("unchecked")
  public <T> Optional<Boolean> isSerialized(Object prop) {
    var info = this.<T>getInfo(prop);
    // Empty when the prop is unregistered; otherwise true unless the TRANSIENT option is set.
    return info.map(pi -> !pi.test(Options.TRANSIENT));
  }

  public <T> Optional<PropInfo<ObjT,T>> getInfo(Object prop) {
    // Going through get means any unregistered key, including one that is not a TypedProp, yields
    // empty instead of reaching the cast.
    TypedProp<T> tprop = (TypedProp<T>)get(prop);
    if(tprop == null)
      return Optional.empty();
    PropInfo<ObjT,T> info = (PropInfo<ObjT,T>)d_props.get(tprop);
    return Optional.ofNullable(info);
  }

  public void forEach(Consumer<? super TypedProp<?>> consumer) {
    d_props.keySet().forEach(consumer);
  }

  private static <T> boolean compareAndSet(IMerlinObj obj, IPropertySet props, TypedProp<T> prop, T value) {
    // Objects.equals treats two nulls as equal, so writing null over null is a no-op with no
    // event. Any real difference is stored through setIfNotDefault and then announced with
    // changedEvt for the prop.
    T existing = props.get(prop);
    if(!Objects.equals(existing,value)) {
      props.setIfNotDefault(prop,value);
      obj.changedEvt(prop);
      return true;
    }
    return false;
  }

  // note: assumes non-null
  @SuppressWarnings("unchecked")
  public <T> boolean compareAndSetDirect(IMerlinObj obj, IPropertySet serializedProps, IPropertySet transientProps, TypedProp<T> prop, T value) {
    // bypasses any setter and writes straight to 'props'
    PropInfo<ObjT,T> info = (PropInfo<ObjT,T>)d_props.get(prop);
    if(info == null)
      return false;
    // The assert runs only when assertions are enabled; otherwise a null set fails in
    // compareAndSet when it reads the current value.
    IPropertySet props = !info.test(Options.TRANSIENT) ? serializedProps : transientProps;
    assert props != null;
    return compareAndSet(obj,props,prop,value);
  }

  public void restoreFrom(IMerlinObj obj, IPropertySet serializedTo, IPropertySet serializedFrom,
                        IPropertySet transientTo, IPropertySet transientFrom) {
    // For each registered prop without NO_RESTORE that is defined in either set, copies from's
    // value into to. A prop defined only in to is therefore still overwritten with whatever
    // from.get returns.
    var restore = ((BiConsumer<IPropertySet,IPropertySet>)(to, from) -> {
      d_props.entrySet().stream()
        .filter(e -> !e.getValue().test(Options.NO_RESTORE))
        .map(e -> e.getKey())
        .filter(e -> to.isDefined(e) || from.isDefined(e))
        .forEach(e -> compareAndSet(obj,to,e,from.get(e)));
    });

    // The pause brackets both passes, so the changedEvt calls made by compareAndSet happen while
    // updates are paused.
    obj.pauseUpdates();
    restore.accept(serializedTo,serializedFrom);
    // The transient pass runs only when both transient sets are given; the serialized pass always
    // runs.
    if(transientTo != null && transientFrom != null)
      restore.accept(transientTo,transientFrom);
    obj.resumeUpdates();
  }

}
