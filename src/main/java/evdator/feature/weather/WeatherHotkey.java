/*
 * Binds the "editWeather" shortcut in the MODEL category to the edit-weather action. On update,
 * the shortcut's key is looked up in the new keystroke map. If the key is absent, the shortcut's
 * default keystroke is used instead, so the action always receives a keystroke.
 */
package evdator.feature.weather;

import java.util.Map;

import javax.swing.KeyStroke;

import evdator.actions.Shortcut;
import evdator.actions.ShortcutInfo;
import evdator.feature.comps.IHotkey;

public class WeatherHotkey implements IHotkey
{
    private static final Shortcut SHORTCUT = new Shortcut<>(new ShortcutInfo("editWeather", ShortcutInfo.Category.MODEL),
                                                            EditWeatherAction.UI_HOOK);

    @Override
    public Shortcut getKeyboardShortcut()
    {
        return SHORTCUT;
    }

    @Override
    public void updateKeyboardShortcut(Map<String, KeyStroke> newKeyStrokeValues)
    {
        KeyStroke hotKey = newKeyStrokeValues.getOrDefault(SHORTCUT.getKey(),
                                                           KeyStroke.getKeyStroke(SHORTCUT.getDefaultKeystroke()));
        EditWeatherAction.UI_HOOK.setKeyStroke(hotKey);
    }
}
