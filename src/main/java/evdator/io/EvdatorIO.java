package evdator.io;

import java.awt.Component;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.concurrent.CancellationException;
import java.util.function.BiConsumer;

import javax.swing.JOptionPane;

import thunderheadeng.gui.guiProgressMonitor;
import thunderheadeng.util.CancelledException;
import thunderheadeng.util.IWarning;
import thunderheadeng.util.TaskProgress;
import thunderheadeng.util.WarningReport;

import evdator.Intl;
import evdator.data.EvdatorData;

public class EvdatorIO
{   /***
     * Constants defining various versions of the model file format.
     */
    public static enum Version
    {
        /**
         * Keep these in ascending num order, because readModel runs version updates in declaration
         * order and curr() takes the last one.
         */
        VER_PRE_ALPHA_00(0),
        VER_ALPHA(1),
        VER_0200(200),
        VER_0201(201),
        VER_0202(202),
        VER_204(204),
        VER_205(205),
        VER_206(206),
        VER_207(207);

        public final int num;

        private Version(int num) { assert(0 <= num); this.num = num; }

        /**
         * The last declared constant is the current version. Every file header gets its number and
         * isNewer compares against it, so a new version must be appended at the end with a larger
         * number.
         */
        public static Version curr() { return values()[values().length - 1]; }
        /**
         * Comparisons use num, not declaration order, so the int overloads also accept numbers
         * that have no constant.
         */
        public boolean isPrior(Version version) { return num < version.num; }
        public boolean isPrior(int version) { return num < version; }
        public boolean isVersion(Version version) { return num == version.num; }
        public boolean isVersion(int version) { return num == version; }
        public boolean isLater(Version version) { return num > version.num; }
        public boolean isLater(int version) { return num > version; }
        public static Version getVersion(int num)
        {
            for (Version ver : values())
                if (ver.num == num)
                    return ver;
            // A number with no constant, e.g. 203, gives null, so callers must handle that case.
            return null;
        }
    }

    //----------------------------------------------------------------------------------------------
    /***
     * File system options identifying the stream format.
     */
    public static final int FS_OPTIONS = 3;

    /***
     * The version of TeciIO model file format.
     */
    public static final int TECI_VERSION = 19;

    //----------------------------------------------------------------------------------------------
    public EvdatorIO() { }

    //----------------------------------------------------------------------------------------------
    public static void writeModel(String filename, EvdatorData md) throws IOException
    {
        // The MerlinOOS constructor writes the header before writeModel writes the data. Closing
        // the stream flushes the buffer, even when writing fails.
        try (MerlinOOS oos = new MerlinOOS(new BufferedOutputStream(new FileOutputStream(filename))))
        { oos.writeModel(md); }
    }

    public static class OpenResult
    {   /***
         * Data read from model file.  Do NOT allow this to be null.  Throw an {@link IOException} instead.
         */
        public final EvdatorData data;

        /***
         * Warnings read from model file.  Do NOT allow this to be null.
         */
        public final WarningReport<? extends IWarning> warnings;

        //------------------------------------------------------------------------------------------
        public OpenResult(EvdatorData data, WarningReport<? extends IWarning> warnings)
        {
            this.data = data;
            this.warnings = warnings;
        }
    }
    //----------------------------------------------------------------------------------------------

    /***
     * Thrown if the open failed because the file was of a bad version.
     */
    public static class BadVersionException extends Exception
    {
        private static final long serialVersionUID = 1L;

        /***
         * Was the version was too new to open?
         */
        public final boolean tooNew;

        public BadVersionException(String msg, boolean tooNew)
        {
            super(msg);
            this.tooNew = tooNew;
        }
    }

    /***
     * Open a model opened using the filename.  Handle any updating.
     * @param parent
     * @param filename
     * @param execSkippableTask Task consumer to perform the actual load of the file, given a progress bar.
     * @param decisions
     * @param featureUpdaters
     * @return
     * @throws IOException for any errors that indicate an invalid file.
     * @throws CancelledException if the user cancels the open.
     * @throws BadVersionException if the version of the file is not compatible with this version of Merlin
     */
    public OpenResult openModel(Component parent, String filename,
        BiConsumer<TaskProgress, guiProgressMonitor.PMRunnable> execSkippableTask,
        EvdatorOIS.DecisionMaker decisions,
        Collection<IInputStreamFeatureHandler> featureUpdaters)
        throws IOException, CancelledException, BadVersionException
    {
        EvdatorOIS ois = null;
        FileInputStream fis = null;
        try
        {
            fis = new FileInputStream(filename);
            BufferedInputStream bis = new BufferedInputStream(fis);
            ois = new EvdatorOIS(bis, /*resetResultsIds*/ false, featureUpdaters);
            // check to make sure we can open
            if (!ois.canOpenVersion()) // is it informative?  return a message if it's bad, since it's prior to this version
            { // likely old version
                String msg = String.format(Intl.intl("The file was made with an old version of %s."), "Evdator");
                throw new BadVersionException(msg, /*tooNew*/ false);
            }
            // check to make sure this is a supported (newer revision); give the user a chance to cancel
            if (ois.isNewer())
            {
                int option = JOptionPane.showConfirmDialog(parent,
                    String.format(Intl.intl("This file was created with %s, which is newer\n"
                        +"than this version.  Would you like to try to open it anyway?\n"
                        +"NOTE: Some newer features may be lost if the file is resaved."), "Evdator"+" "+ois.getRevision()),
                    String.format(Intl.intl("Newer %s File"), "Evdator"), JOptionPane.YES_NO_OPTION);
                // Any answer but Yes, including closing the dialog, aborts the open; the catch
                // below turns this into CancelledException.
                if (option != JOptionPane.YES_OPTION)
                    throw new CancellationException();
            }

            EvdatorData md = ois.readModel(decisions);

            // The warning report belongs to ois and is created in its constructor, so it is never
            // null here.
            return new OpenResult(md, ois.getWarnings());
        }
        catch (CancellationException e) { throw new CancelledException(); }
        catch (BadVersionException e) { throw e; }
        catch (Throwable t)
        {
            // Any failure while reading a file whose version is above the current one is reported
            // as a too-new BadVersionException, whatever its actual cause.
            if ((ois != null) && ois.isNewer()) // newer versions cause this exception, make it more informative
            {
                String msg = String.format(Intl.intl("The file was made with a newer version of %s."), "Evdator");
                throw new BadVersionException(msg, /*tooNew*/ true);
            }
            // otherwise, previous versions cause this
            if (t instanceof IOException) throw (IOException) t;
            // Non-IO failures, including ClassNotFoundException from readModel, reach the caller
            // as an IOException with the original cause.
            throw new IOException(t);
        }
        finally
        {
            // Closing ois also closes the buffered stream and fis. fis is closed on its own only
            // when the EvdatorOIS constructor failed, e.g. on a truncated header. Close failures
            // are printed, not thrown, so they cannot replace the result or the original
            // exception.
            if (ois != null) { try { ois.close(); } catch (Throwable t) { t.printStackTrace(); } }
            else if (fis != null) { try { fis.close(); } catch (Throwable t) { t.printStackTrace(); } }
        }
    }
    //----------------------------------------------------------------------------------------------
}
