// Stand-in for the maker's library class thunderheadeng.gui.guiDialog, written from its callers here.
package thunderheadeng.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * A modal dialog with a content pane ({@link #getDialogPane()}) above OK/Cancel buttons. OK
 * closes it only when {@link #validateData} passes; {@link #doModal()} returns the button used.
 */
public class guiDialog extends JDialog implements Modifiable {
    private static final long serialVersionUID = 1L;

    /** Button flags for the constructor, and the results of doModal. */
    public static final int OK = 1, CANCEL = 8;

    private final guiPanel d_pane = new guiPanel(new BorderLayout());
    private int d_result;
    private boolean d_modified;

    /** @param buttons OR of OK and CANCEL */
    public guiDialog(Window owner, String title, int buttons) {
        super(owner, title, ModalityType.APPLICATION_MODAL);
        d_pane.setBorder(new EmptyBorder(8, 8, 8, 8));
        JPanel bar = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        if ((buttons & OK) != 0) {
            JButton ok = new JButton("OK");
            ok.addActionListener(e -> {
                if (validateData(true, true))
                    close(OK);
            });
            bar.add(ok);
            getRootPane().setDefaultButton(ok);
        }
        if ((buttons & CANCEL) != 0) {
            JButton cancel = new JButton("Cancel");
            cancel.addActionListener(e -> close(CANCEL));
            bar.add(cancel);
        }
        getContentPane().add(d_pane, BorderLayout.CENTER);
        getContentPane().add(bar, BorderLayout.SOUTH);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    }

    public guiPanel getDialogPane() {
        return d_pane;
    }

    /** Makes {@code c} the whole content of the dialog pane. */
    public void setDialogComponent(Component c) {
        d_pane.removeAll();
        d_pane.setLayout(new BorderLayout());
        d_pane.add(c, BorderLayout.CENTER);
    }

    /** Shows the dialog and waits; returns OK (1) if accepted, else CANCEL. */
    public int doModal() {
        d_result = CANCEL;
        pack();
        setLocationRelativeTo(getOwner());
        setVisible(true);
        return d_result;
    }

    private void close(int result) {
        d_result = result;
        dispose();
    }

    /** Validates the dialog pane (see {@link guiPanel#validateData}). */
    public boolean validateData(boolean showWarn, boolean allowModify) {
        return d_pane.validateData(showWarn, allowModify);
    }

    public void showMessageBox(String message) {
        JOptionPane.showMessageDialog(this, message, getTitle(), JOptionPane.WARNING_MESSAGE);
    }

    public static void showInvalidEntryMessage(Component parent, String message) {
        JOptionPane.showMessageDialog(parent, message, "Invalid Entry", JOptionPane.ERROR_MESSAGE);
    }

    /** Sets the flag; false also clears everything in the dialog pane. */
    @Override
    public void setModified(boolean modified) {
        d_modified = modified;
        if (!modified)
            d_pane.setModified(false);
    }

    @Override
    public boolean isModified() {
        return d_modified;
    }
}
