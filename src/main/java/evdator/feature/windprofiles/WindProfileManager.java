package evdator.feature.windprofiles;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import evdator.gui.ManagerDlg;

/**
 * The wind profiles of a model, for the manager dialog.
 */
public class WindProfileManager implements ManagerDlg.IManager<WindProfile>
{
    private final WindProfileRoot d_root;

    public WindProfileManager(WindProfileRoot root) { d_root = root; }

    public WindProfileRoot getRoot() { return d_root; }

    /** Every profile, those in groups too, by name (case ignored). */
    @Override
    public List<WindProfile> getSorted()
    {
        // Names are compared ignoring case; ties keep their flatten order, and each call returns a
        // new list.
        return d_root.flatten(WindProfile.class).stream()
            .sorted(Comparator.comparing(WindProfile::getName, String.CASE_INSENSITIVE_ORDER)).collect(Collectors.toList());
    }
}
