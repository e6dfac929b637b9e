/*
 * Adds a help-menu entry, placed first, that opens the online user manual. The manual URL uses a
 * slug made from the first six characters of a version string with dots turned into dashes. create
 * wraps that menu hook in a Feature.
 */
package evdator.feature.help;

import java.awt.event.KeyEvent;

import evdator.Intl;
import evdator.actions.OpenExternalLinkAction;
import evdator.actions.UIHook;
import evdator.feature.Feature;
import evdator.feature.comps.IAppMenuItem;

public class UserManualFeature {
  private static final String urlVerSlug = "2023.2.1211".substring(0,6).replace('.','-');

  public static final UIHook UI_HOOK_LINK = new UIHook( 
    new OpenExternalLinkAction(OpenExternalLinkAction.Type.URL,String.format("https://support.vendor.example/docs/evdator/%s/user-manual/",urlVerSlug)), 
    Intl.intl("Evdator User &Manual"), null, KeyEvent.VK_T 
  );

  public static final IAppMenuItem menuItem = (root) -> {
    root.getNode("help").add(0,UI_HOOK_LINK.getMenuItem());
  };

  public static Feature create() {
    return new Feature(menuItem);
  }
}
