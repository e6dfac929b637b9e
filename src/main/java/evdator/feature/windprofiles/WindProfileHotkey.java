/*
 * Supplies the keyboard shortcut that opens the wind profile editor, and applies a user-chosen
 * keystroke to that action's UI hook.
 */
package evdator.feature.windprofiles;

import java.util.Map;

import javax.swing.KeyStroke;

import evdator.actions.Shortcut;
import evdator.actions.ShortcutInfo;
import evdator.feature.comps.IHotkey;

/**
 * The 'Edit Wind Profiles...' shortcut action.  
 */
public class WindProfileHotkey implements IHotkey {

	public static final Shortcut SHORTCUT = new Shortcut<>(
			new ShortcutInfo("editWindProfile", ShortcutInfo.Category.MODEL),
			EditWindProfileOp.UI_HOOK);
	
	@Override
	public Shortcut getKeyboardShortcut() {
		return SHORTCUT;
	}

	@Override
	public void updateKeyboardShortcut(Map<String, KeyStroke> newKeyStrokeValues) {
		// A keystroke saved under the shortcut's key takes priority; otherwise the shortcut's
		// default keystroke string is parsed.
		KeyStroke hotKey = newKeyStrokeValues.getOrDefault(
				SHORTCUT.getKey(),
				KeyStroke.getKeyStroke(SHORTCUT.getDefaultKeystroke()));
		EditWindProfileOp.UI_HOOK.setKeyStroke(hotKey);
	}

}
