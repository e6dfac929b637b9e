/*
 * Opens its stored address in the desktop browser when the type is URL and the platform supports
 * browsing. Otherwise, or when that attempt throws, it shows the address in a dialog.
 */
package evdator.actions;

import java.awt.Desktop;
import java.net.URI;

import javax.swing.JOptionPane;
import javax.swing.JTextField;

import evdator.EvdatorApp;
import evdator.Intl;
import evdator.data.EvdatorData;

/**
 * Opens an address in the desktop's browser; where there is none, shows the address.
 */
public class OpenExternalLinkAction extends AMerlinOp
{
    public enum Type { URL }

    private final Type d_type;
    private final String d_address;

    public OpenExternalLinkAction(Type type, String address)
    {
        d_type = type;
        d_address = address;
    }

    @Override
    public void run(EvdatorApp app, EvdatorData md)
    {
        try
        {
            // URI.create rejects bad syntax with an exception, which also lands in the catch and
            // leads to the dialog.
            if (d_type == Type.URL && Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
            {
                Desktop.getDesktop().browse(URI.create(d_address));
                return;
            }
        }
        catch (Exception e)
        {
            // no browser could be started: the address is shown instead
        }
        // Read-only but selectable, so the user can copy the address.
        JTextField field = new JTextField(d_address);
        field.setEditable(false);
        JOptionPane.showMessageDialog(app.getMainFrame(), new Object[] { Intl.intl("Open this address in a web browser:"), field },
            Intl.intl("Link"), JOptionPane.INFORMATION_MESSAGE);
    }
}
