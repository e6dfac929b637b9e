package evdator.actions.copypaste;

import java.util.Collection;

import evdator.data.EvdatorData;

/**
 * Pastes copied objects into the model (Edit &gt; Paste); also holds the app's clipboard.
 */
public interface PasteHandler
{
    /** True if this handler can paste all the objects. */
    boolean canPaste(Collection<?> objs);

    /** Pastes copies of the objects into the model. */
    void paste(EvdatorData md, Collection<?> objs);

    /** Puts the objects on the clipboard (Edit &gt; Copy). */
    static void copy(Collection<?> objs) { DefaultPasteHandler.copyToClipboard(objs); }

    /** The objects last copied. */
    static Collection<?> getClipboard() { return DefaultPasteHandler.getClip(); }
}
