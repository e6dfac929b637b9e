/*
 * Dialog for managing wind profiles: creating one, adding one from a library, renaming one and
 * deleting one, with the selected profile shown in a WindProfileEditor. The constructor builds the
 * four actions, but updateActions keeps them disabled until init supplies the manager, because it
 * checks d_manager for null. Rename and the library action stop if preSave fails. Each action
 * finishes by refreshing the list view from the manager. New and renamed names go through
 * validateName, which rejects blank names and names that match an existing profile ignoring case.
 */
package evdator.feature.windprofiles;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;
import java.util.Set;

import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import net.miginfocom.swing.MigLayout;

import thunderheadeng.gui.guiAction;
import thunderheadeng.gui.guiDialog;
import thunderheadeng.gui.guiLabel;
import thunderheadeng.gui.guiPanel;
import thunderheadeng.gui.guiTextField;

import evdator.Intl;
import evdator.EvdatorApp;
import evdator.actions.AddObject;
import evdator.actions.Delete;
import evdator.actions.Undo;
import evdator.data.EvdatorData;
import evdator.gui.LibraryDlg;
import evdator.gui.ManagerDlg;

public class WindProfileMgrDlg extends ManagerDlg<WindProfile, WindProfileManager> {
	private static final long serialVersionUID = 1L;
	
	private final JFrame d_owner;
	private final WindProfileEditor d_editor;
	private WindProfileManager d_manager;
	
	public WindProfileMgrDlg(JFrame owner) {
		super(owner, Intl.intl("Edit Wind Profiles"), WindProfile.class);
		
		d_owner = owner;
		d_editor = new WindProfileEditor();
		// The order of this array matters, because updateActions enables its entries by index 0 to
		// 3 as new, library, rename and delete.
		d_actions = new Action[] {
			newAction(Intl.intl("New..."), this::createNew),
			new WindLibraryAction(),
			newAction(Intl.intl("Rename..."), this::renameSelected),
			newAction(Intl.intl("Delete..."), this::deleteSelected)
		};

		updateActions();
	}
	
	public void init(EvdatorData data, WindProfileManager manager, WindProfile node) {
		super.init(data, manager, d_editor, d_actions);
		d_manager = manager;

		// This runs after d_manager is set, so the actions can now be enabled.
		updateActions();
		getList().select(node);
		ManagerDlg.defaultInit(d_editor, node, obj -> {});
	}
	
	/**
	 * Both sides are lowercased with Locale.ROOT, so names that differ only in case count as
	 * duplicates, e.g. Wind1 matches wind1.
	 */
	private boolean nameExists(String name) {
		return d_manager.getSorted().stream()
				.anyMatch(n -> n.getName().toLowerCase(Locale.ROOT).equals(name.toLowerCase(Locale.ROOT)));
	}
	
	public void createNew(ActionEvent event) {
		preSave();

		WindProfileRoot root = d_manager.getRoot();
		guiTextField nameField = new guiTextField(root.getSuggestedName());
		guiPanel namePanel = new guiPanel(new MigLayout("fill, insets 0")) {
			private static final long serialVersionUID = 1L;
			@Override
			public boolean validateData(boolean showWarn, boolean allowModify) {
				if (!super.validateData(showWarn, allowModify))
					return false;

				// The existing name is null here, so any match among current profiles, even one
				// that differs only in case, is rejected.
				return validateName(null, nameField.getValue(), false);
			}
		};
		namePanel.add(new guiLabel(Intl.intl("Name:")), "growx");
		namePanel.add(nameField, "growx, wrap");

		guiDialog dlg = new guiDialog(this, Intl.intl("New Wind Profile"), OK | CANCEL);
		dlg.setDialogComponent(namePanel);
		if (dlg.doModal() == OK) {
			AddObject.add(getMerlinData(), root, -1, new WindProfile(nameField.getValue()));
			getList().updateModelView(d_manager);
		}
	}
	
	public void renameSelected(ActionEvent event) {
		if (!preSave())
			return;
		WindProfile node = getList().getSelectedItem();
		String name = null;
		// The prompt repeats until validateName accepts the entry, and cancelling returns null and
		// leaves the profile unchanged.
		do {
			name = (String)JOptionPane.showInputDialog(
					this,
					Intl.intl("Name:"),
					Intl.intl("Rename Wind Profile"),
					JOptionPane.QUESTION_MESSAGE,
					WindProfileFeature.s_icon_windProfile,
					null,
					node.getName());
			if (name == null)
				return;
		} while (!validateName(node.getName(), name, false));
		
		// The undo entry for node is inserted between begin and end and before setName, so it is
		// taken while the old name is still set.
		Undo.begin(Intl.intl("Rename Wind Profile"));
		Undo.insertUndoEntry_restore(getMerlinData(), node);
		node.setName(name);
		Undo.end(getMerlinData());
		getList().updateModelView(d_manager);
		d_editor.init(node);
	}
	
	private boolean validateName(String existing, String name, boolean allowEmpty) {
		if (!allowEmpty && name.isBlank()) {
			guiDialog.showInvalidEntryMessage(this, Intl.intl("Name must not be blank."));
			return false;
		}
		
		// Keeping the current name, or changing only its letter case, is allowed, even though
		// nameExists would find it.
		if (existing != null && existing.equalsIgnoreCase(name))
			return true;

		if (nameExists(name)) {
			JOptionPane.showMessageDialog(
					this,
					Intl.intl("A wind profile with that name already exists.\nPlease enter a unique name."),
					Intl.intl("Name Already Exists"),
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		return true;
	}
	
	public void deleteSelected(ActionEvent event) {
		WindProfile node = getList().getSelectedItem();
		// The index is saved before the delete so the entry just above can be selected afterwards,
		// e.g. deleting index 3 selects 2, and deleting index 0 selects 0.
		int selectedIndex = getList().getSelectedIx();
		Delete.DelStatus status = Delete.uiDelete(EvdatorApp.getApp(), getMerlinData(), Set.of(node), true);
		if (status.equals(Delete.DelStatus.SUCCESS)) {
			getList().updateModelView(d_manager);
			getList().select(Math.max(0, selectedIndex-1));
			// Running init again points the editor at the newly selected profile and refreshes the
			// actions.
			init(getMerlinData(), d_manager, getList().getSelectedItem());
		}
	}
	
	@Override
	public void updateActions() {
		d_actions[0].setEnabled(d_manager != null); // new
		d_actions[1].setEnabled(d_manager != null); // Library
		WindProfile item = getList().getSelectedItem();
		d_actions[2].setEnabled(d_manager != null && item != null); // rename
		d_actions[3].setEnabled(d_manager != null && item != null); // delete
	}
	
	public Action newAction(String name, ActionListener listener) {
		return new guiAction(name, listener);
	}

	private class WindLibraryAction extends guiAction {
		private static final long serialVersionUID = -5364133990644521647L;

		public WindLibraryAction() {
			super(Intl.intl("Add From Library")+"...");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			if (!preSave())
				return;

			// The library dialog gets a callback that refreshes the list, a way to find the wind
			// profile root in the data, and a function that flattens that root into its
			// WindProfile items.
			LibraryDlg dlg = new LibraryDlg<>(
					d_owner,
					getMerlinData(),
					() -> getList().updateModelView(d_manager),
					data -> (WindProfileRoot)data.getComponentData(WindProfileFeature.GUID),
					root -> root.flatten(WindProfile.class),
					new LibraryDlg.LibraryInfo(
							Intl.intl("Wind Profile"),
							"lib/windprofile",
							"windprofile"));
			dlg.doModal();
			getList().updateModelView(d_manager);
		}
	}
}
