/*
 * Reads a model file whose header, as written by MerlinOOS, is an int format version, an int TECI
 * version and a revision string. The constructor reads that header, installs a class allow-list
 * filter and builds a legacy class dictionary. readModel then deserializes one EvdatorData and
 * passes it to every feature handler in three phases: first-always updates, one per-version pass
 * for each Version constant, then post updates. While objects are read, resolveClass maps stored
 * class names through the legacy dictionary, then TeciIO, then the default lookup, and
 * resolveObject hands every object to TeciIO.
 */
package evdator.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;

import thunderheadeng.TeciIO;
import thunderheadeng.io.LegacyDictionary;
import thunderheadeng.util.Warning;
import thunderheadeng.util.WarningReport;

import evdator.Intl;
import evdator.data.Composite;
import evdator.data.ICompElement;
import evdator.data.IMerlinObj;
import evdator.data.EvdatorData;
import evdator.legacy.v0000.data.schematics.FloorSort;

/***
 * Class used for loading data (e.g. models) from file.
 */
public class EvdatorOIS extends ObjectInputStream
{
    private final static Logger LOGGER = Logger.getLogger(EvdatorOIS.class.getName());

    //----------------------------------------------------------------------------------------------
    private final int d_version;
    /**
     * Not final because the constructor assigns it in either the try or the catch, which Java's
     * definite-assignment rules reject for a final field.
     */
    private String d_revision;

    /***
     * Handles unknown intrinsic types.
     */
    private final TeciIO d_teciio;

    /***
     * Handles legacy types.
     */
    private final LegacyDictionary d_classLookup;

    /***
     * Keep track of warnings.
     */
    private final WarningReport<Warning> d_warnings;

    /***
     * Features that may need updating.
     */
    private final Collection<IInputStreamFeatureHandler> d_featureHandlers;

    /***
     * True if results ids should be reset.
     */
    private final boolean d_resetResultsIds;

    //----------------------------------------------------------------------------------------------
    /***
     * The default "decision maker" to use.
     */
    public static class DecisionMaker {}
    /**
     * DecisionMaker has no members, so this shared instance carries no state and only fills the
     * argument that readModel passes on to the handlers.
     */
    public static final DecisionMaker DM_DEFAULT = new DecisionMaker();

    /***
     * The only classes a model file may hold: the program's own and the value types its data uses.
     */
    private static final ObjectInputFilter MODEL_CLASSES = ObjectInputFilter.Config.createFilter(
        "evdator.**;thunderheadeng.**;org.jscience.**;javax.vecmath.*;java.lang.*;java.util.*;java.awt.Color;"
        +"org.apache.commons.collections4.bidimap.DualHashBidiMap;!*");

    //----------------------------------------------------------------------------------------------
    public EvdatorOIS(InputStream in, boolean resetResultsIds, Collection<IInputStreamFeatureHandler> featureHandlers) throws IOException
    {
        // The ObjectInputStream constructor reads and checks the serialization stream header, so
        // the reads below start at the model's own header.
        super(in);
        // The filter must be in place before the revision string is read below. The closing !*
        // rejects any class that no earlier pattern matches.
        setObjectInputFilter(MODEL_CLASSES);
        d_featureHandlers = featureHandlers;
        d_resetResultsIds = resetResultsIds;

        // These reads must stay in the order MerlinOOS writes them: format version, TECI version,
        // then revision.
        d_version = readInt(); // get the version

        d_warnings = new WarningReport<>(Warning.class, Warning.getWarningInfoTypes(),
            Warning.getWarningInfoDescriptions(), 0);

        int teciver = readInt(); // version of TECI io
        // TeciIO is built from the stored TECI number, which lets it handle classes and objects
        // for that format.
        d_teciio = new TeciIO(teciver);
        // A String needs no class lookup, so ClassNotFoundException is not expected here. If it
        // happens, the revision falls back to an empty string.
        try { d_revision = (String) readObject(); }
        catch (ClassNotFoundException e) { assert(false); d_revision = ""; }
        // Without this call the resolveObject override below is never invoked. It comes after the
        // revision read, so the revision string does not pass through TeciIO.
        enableResolveObject(true); // needed so resolveObject is called

        // This needs d_version and d_featureHandlers already set. The handler collection must be
        // non-null, since the dictionary calls forEach on it.
        d_classLookup = initLegDictionary(d_version);
    }

    //----------------------------------------------------------------------------------------------
    public static int getVersion(ObjectInputStream is) { return (is instanceof EvdatorOIS)?((EvdatorOIS)is).getVersion():Integer.MAX_VALUE; }
    /**
     * A stream that is not an EvdatorOIS reports Integer.MAX_VALUE, so for such a stream isPrior
     * is false and isLater is true against every constant.
     */
    public static boolean isPrior(ObjectInputStream is, EvdatorIO.Version version) { return getVersion(is) < version.num; }
    public static boolean isVersion(ObjectInputStream is, EvdatorIO.Version version) { return getVersion(is) == version.num; }
    public static boolean isLater(ObjectInputStream is, EvdatorIO.Version version) { return getVersion(is) > version.num; }
    public static boolean isSameOrLater(ObjectInputStream is, EvdatorIO.Version version) { return getVersion(is) >= version.num; }
    /**
     * The range includes the first bound and excludes the second: with VER_204 and VER_206, file
     * version 205 gives true and 206 gives false.
     */
    public static boolean isBetween(ObjectInputStream is, EvdatorIO.Version version1Inc, EvdatorIO.Version version2NInc) { int version = getVersion(is); return (version1Inc.num <= version) && (version < version2NInc.num); }

    public boolean getResetResultsIds() { return d_resetResultsIds; }
    public WarningReport<Warning> getWarnings() { return d_warnings; }

    //----------------------------------------------------------------------------------------------
    public boolean canOpenVersion() { return true; }
    /**
     * The file version is compared with the last enum constant (207), so a file stamped 208 counts
     * as newer.
     */
    public boolean isNewer() { return (d_version > EvdatorIO.Version.curr().num); }
    public int getVersion() { return d_version; }
    public String getRevision() { return d_revision; }

    public EvdatorData readModel(DecisionMaker decisionMaker) throws IOException, ClassNotFoundException
    {
        LOGGER.log(Level.FINE, "Loading model (v "+d_version+") "+d_revision+"...");
        // canOpenVersion returns true in this class, so this check only stops a load when a
        // subclass overrides it.
        if (!canOpenVersion()) throw new IOException(String.format(Intl.intl("[%s] Unsupported model version."), this.getClass().getName()));

        // The read goes through the filter, resolveClass and resolveObject. A top-level object of
        // another type fails the cast with ClassCastException.
        EvdatorData vd = (EvdatorData) readObject();

        boolean modified = false;

        // The filter has side effects and count visits every handler, so each handler runs even
        // after an earlier one has reported a change.
        modified |= d_featureHandlers.stream().filter(handler -> handler.applyAlwaysFirstUpdates(decisionMaker, getWarnings(), vd)).count() > 0;

        // One tracker is shared by all version passes, so entries added in an earlier pass can be
        // seen by later ones.
        ChangeTracker changes = new ChangeTracker();
        // Handlers are called once for every constant in declaration order, including versions at
        // or below the file's own. For a 204 file the calls use 0, 1, 200 and so on up to 207, and
        // each handler decides from both numbers whether to act.
        for (EvdatorIO.Version version : EvdatorIO.Version.values())
            modified |= d_featureHandlers.stream().filter(handler -> handler.applyVersionUpdates(version.num, d_version, decisionMaker, changes, getWarnings(), vd)).count() > 0;

        modified |= d_featureHandlers.stream().filter(handler -> handler.applyAlwaysPostUpdates(decisionMaker, getWarnings(), vd)).count() > 0;

        // The flag is true if any handler in any phase returned true.
        vd.modified = modified;
        return vd;
    }

    private void addWarning(String warning, String actionTaken) { d_warnings.addWarning(new Warning(warning, actionTaken)); }

    //----------------------------------------------------------------------------------------------
    private LegacyDictionary initLegDictionary(int version)
    {
        // Handler entries go into the dictionary before the built-in FloorSort mapping.
        LegacyDictionary ld = new LegacyDictionary(version);

        // feature handlers register their own legacy classes first
        d_featureHandlers.forEach(handler -> handler.registerLegacyClass(ld));

        // when the class changes name AND changes
        ld.addLegClass(EvdatorIO.Version.VER_ALPHA.num, "evdator.data.schematics.FloorSort", FloorSort.class);

        return ld;
    }

    /**
     * Each lookup returns null when it has no match, which passes the name on to the next: legacy
     * dictionary, then TeciIO, then the standard class lookup.
     */
    @Override
    protected Class<?> resolveClass(ObjectStreamClass osc) throws IOException, ClassNotFoundException
    {
        String name = osc.getName();
        Class<?> clazz = d_classLookup.resolveClass(name);
        if (clazz != null) return clazz;
        // next, try the Teci version
        clazz = d_teciio.resolveClass(osc);
        if (clazz != null) return clazz;
        return super.resolveClass(osc);
    }

    @Override
    protected Object resolveObject(Object obj) throws IOException
    {
        // Every deserialized object is replaced by whatever TeciIO returns for it.
        return d_teciio.resolveObject(obj);
    }

    //----------------------------------------------------------------------------------------------
    /***
     * Recursively finds all the composites in the tree and (with hope) creates a new object.
     * @param <T>
     * @param root
     * @param compFactory Function to return a new composite with the provided name.
     */
    public static <T extends ICompElement> void findAndReplaceComposites(Composite<T> root, Function<String, Composite<T>> compFactory)
    {
        // Replacements are collected here and applied after the loop, so the children are not
        // changed while they are being iterated.
        Collection<Composite<?>> removeList = new ArrayList<>();
        Collection<Composite<T>> addList = new ArrayList<>();
        for (IMerlinObj child : root.getChildren())
        {
            if (child instanceof Composite<?>)
            {
                Composite<?> childComp = (Composite<?>) child;
                // The factory's composite takes the old one's name and members. The recursion
                // below then runs on this new node, so nested composites are replaced as well.
                Composite<T> newNode = compFactory.apply(childComp.getName());
                newNode.addAll(childComp.getMembers());
                removeList.add(childComp);
                addList.add(newNode);

                findAndReplaceComposites(newNode, compFactory);
            }
        }
        root.removeAll(removeList);
        root.addAll(addList);
    }

    //----------------------------------------------------------------------------------------------
    public static class ChangeTracker
    {
        /***
         * Map of results id to ICompElements that use that Result.
         * Once we have values read in this can be populated.
         */
        public final Map<Integer, Collection<ICompElement>> changeObjs = new HashMap<>();
    }
}
