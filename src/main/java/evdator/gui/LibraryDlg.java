package evdator.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemNotFoundException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JScrollPane;

import thunderheadeng.gui.guiDialog;

import evdator.EvdatorApp;
import evdator.Intl;
import evdator.actions.AddObject;
import evdator.actions.Undo;
import evdator.data.Composite;
import evdator.data.EvdatorData;
import evdator.data.ICompElement;
import evdator.data.NamedMerlinObj;
import evdator.io.EvdatorOIS;
import evdator.io.IInputStreamFeatureHandler;

/**
 * Adds items from library files to the model. A library file is a model file; the items of a
 * file are those the given functions find in the model it holds. The library files are the
 * files with the library's extension in its folder on the class path.
 *
 * @param <R> the root the items are added to
 * @param <T> the items
 */
public class LibraryDlg<R extends Composite<?>, T extends ICompElement> extends guiDialog
{
    private static final long serialVersionUID = 1L;

    /** A kind of library item: its name, the folder of its library files and their extension. */
    public static class LibraryInfo
    {
        public final String typeName, dir, ext;

        public LibraryInfo(String typeName, String dir, String ext)
        {
            this.typeName = typeName;
            this.dir = dir;
            this.ext = ext;
        }
    }

    private final EvdatorData d_md;
    private final Runnable d_onChange;
    private final Function<EvdatorData, R> d_root;
    private final Function<R, Collection<T>> d_items;
    private final Map<String, Collection<T>> d_library = new LinkedHashMap<>();
    private final JComboBox<String> d_files = new JComboBox<>();
    private final JList<T> d_list = new JList<>();

    /**
     * @param onChange run after items were added
     * @param root the root of the items in a model
     * @param items the items under a root
     */
    public LibraryDlg(JFrame owner, EvdatorData md, Runnable onChange, Function<EvdatorData, R> root,
        Function<R, Collection<T>> items, LibraryInfo info)
    {
        super(owner, String.format(Intl.intl("Add %s From Library"), info.typeName), OK | CANCEL);
        d_md = md;
        d_onChange = onChange;
        d_root = root;
        d_items = items;
        List<String> unread = new ArrayList<>();
        // Each file is read on its own. A file that fails goes to the report and the others still
        // load. A file whose model has no root is skipped without a message.
        for (Path file : libraryFiles(info))
        {
            String name = file.getFileName().toString();
            try (InputStream in = Files.newInputStream(file))
            {
                EvdatorOIS ois = new EvdatorOIS(new BufferedInputStream(in), false,
                    EvdatorApp.getApp().getComponents(IInputStreamFeatureHandler.class));
                R libRoot = root.apply(ois.readModel(EvdatorOIS.DM_DEFAULT));
                if (libRoot != null)
                    d_library.put(name.substring(0, name.length() - info.ext.length() - 1), items.apply(libRoot));
            }
            catch (Exception e)
            {
                unread.add(name + ": " + e);
            }
        }
        if (!unread.isEmpty())
            showMessageBox(Intl.intl("These library files could not be read:") + "\n" + String.join("\n", unread));

        d_library.keySet().forEach(d_files::addItem);
        d_files.addActionListener(e -> showFile());
        d_list.setVisibleRowCount(12);
        JScrollPane scroll = new JScrollPane(d_list);
        scroll.setPreferredSize(new Dimension(320, 240));
        getDialogPane().add(d_files, BorderLayout.NORTH);
        getDialogPane().add(scroll, BorderLayout.CENTER);
        showFile();
    }

    /** The library files, by name, in the folder on the class path (none if it is not there). */
    private static List<Path> libraryFiles(LibraryInfo info)
    {
        URL url = LibraryDlg.class.getClassLoader().getResource(info.dir);
        if (url == null)
            return List.of();
        try
        {
            URI uri = url.toURI();
            Path dir;
            // Inside a jar the folder is read through a zip file system. An open one is reused,
            // else one is made and left open, so later calls find it.
            if ("jar".equals(uri.getScheme()))
            {
                FileSystem fs;
                try { fs = FileSystems.getFileSystem(uri); }
                catch (FileSystemNotFoundException e) { fs = FileSystems.newFileSystem(uri, Map.of()); }
                dir = fs.getPath(info.dir);
            }
            else
                dir = Paths.get(uri);
            try (Stream<Path> files = Files.list(dir))
            {
                // Only names ending in "." plus the extension count, sorted by path.
                return files.filter(f -> f.getFileName().toString().endsWith("." + info.ext)).sorted().collect(Collectors.toList());
            }
        }
        catch (Exception e)
        {
            // Any failure to list the folder gives an empty library, with no message.
            return List.of();
        }
    }

    private void showFile()
    {
        // With no file to choose, the selected item is null and the list shows nothing.
        Collection<T> items = d_library.getOrDefault(d_files.getSelectedItem(), List.of());
        d_list.setListData(new Vector<>(items));
    }

    /** OK adds the chosen items; at least one must be chosen. */
    @Override
    public boolean validateData(boolean showWarn, boolean allowModify)
    {
        List<T> chosen = d_list.getSelectedValuesList();
        if (chosen.isEmpty())
        {
            if (showWarn)
                showMessageBox(Intl.intl("Choose the items to add."));
            return false;
        }
        // When allowModify is false the call only checks the choice.
        if (allowModify)
            add(chosen);
        return true;
    }

    /**
     * Adds the items to the model's root as one undoable step; an item whose name is taken
     * (case ignored) gets a number after its name.
     */
    private void add(List<T> chosen)
    {
        // Names are compared in lower case with Locale.ROOT, so the match does not depend on the
        // user's locale.
        R root = d_root.apply(d_md);
        Set<String> taken = new HashSet<>();
        d_items.apply(root).forEach(item -> taken.add(item.getName().toLowerCase(Locale.ROOT)));
        Undo.begin(getTitle());
        // All adds happen under one write lock and one undo step. Undo.end runs even if an add
        // fails.
        try (EvdatorData.WriteLock lock = d_md.lockWrite())
        {
            for (T item : chosen)
            {
                String name = item.getName();
                // If "Door" and "Door (2)" are taken, the item becomes "Door (3)". Each new name
                // is added to the taken set, so two chosen items with the same name still differ.
                for (int n = 2; taken.contains(name.toLowerCase(Locale.ROOT)); n++)
                    name = item.getName() + " (" + n + ")";
                taken.add(name.toLowerCase(Locale.ROOT));
                item.setProperty(NamedMerlinObj.NAME, name);
                AddObject.add(d_md, root, -1, item);
            }
        }
        finally
        {
            Undo.end(d_md);
        }
        // Runs after the lock is released.
        d_onChange.run();
    }
}
