/*
 * Contract for objects exposing a keyboard shortcut and accepting replacement keystrokes keyed by
 * string.
 */
package evdator.feature.comps;

import java.util.Map;

import javax.swing.KeyStroke;

import evdator.actions.Shortcut;

public interface IHotkey {

    public abstract Shortcut getKeyboardShortcut();

    public abstract void updateKeyboardShortcut(Map<String, KeyStroke> newKeyStrokeValues);
}
