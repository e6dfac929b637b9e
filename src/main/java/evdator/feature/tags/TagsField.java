/*
 * Provides a text field that edits a LinkedHashSet of Tag as a space-separated list. Parsing and
 * formatting go through TagFormat, which delegates to TagsUtil. Each formatter factory holds two
 * formats: an edit format and a display format, and the display format shows a mixed marker for a
 * null value. Changing whether empty or null input is allowed rebuilds the whole factory, so the
 * new rules take effect at once.
 */
package evdator.feature.tags;

import java.text.ParseException;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

import javax.swing.JFormattedTextField;
import javax.swing.text.DefaultFormatterFactory;

import thunderheadeng.gui.ValueField;
import thunderheadeng.gui.format.AFormat;
import thunderheadeng.gui.guiFormattedFld;

import evdator.Intl;

public class TagsField extends ValueField<LinkedHashSet<Tag>> {
	
	private static final long serialVersionUID = 1L;
	
	private boolean d_emptyAllowed = true;
	private boolean d_nullAllowed = false;
	/**
	 * The predefined-tag settings are kept so that updateFormatterFactory can rebuild the formats
	 * with the same rules.
	 */
	private final boolean d_allowPredef;
	private final LinkedHashSet<Tag> d_predefTags;
	
	/**
	 * Tags field for editing tags.
	 * 
	 * @param allowPredef If true, predefined tags (vt_*) can be specified
	 * @param predefTags Predefined tags (not needed if allowPredef is true)
	 */
	public TagsField(boolean allowPredef, LinkedHashSet<Tag> predefTags) {
		// The super call must come before any field is assigned, so the default rules (empty
		// allowed, null not allowed) are passed as literals here rather than read from
		// d_emptyAllowed and d_nullAllowed.
		super(getFormatterFactory(true, false, allowPredef, predefTags), new LinkedHashSet<>());
		
		d_allowPredef = allowPredef;
		d_predefTags = predefTags;
		
		setToolTipText(Intl.intl("Enter a space-separated list of tags."));
		
		setColumns(20);
		
	}
	
	public void setEmptyAllowed(boolean allowed) {
		
		// Skips rebuilding the factory when the setting does not change.
		if(d_emptyAllowed == allowed) return;
		
		d_emptyAllowed = allowed;
		
		updateFormatterFactory();
		
	}
	
	public void setNullAllowed(boolean allowed) {
		if(allowed == d_nullAllowed) return;
		
		d_nullAllowed = allowed;
		
		updateFormatterFactory();
	}
	
	private void updateFormatterFactory() {
		setFormatterFactory(getFormatterFactory(d_emptyAllowed, d_nullAllowed, d_allowPredef, d_predefTags));
	}
	
	public boolean getNullAllowed() {
		return d_nullAllowed;
	}
	
	/**
	 * Swing uses the first formatter while the field is being edited and the second for display.
	 * Both share the empty, null and predefined-tag rules, but only the display formatter treats
	 * the mixed marker as null.
	 */
	private static JFormattedTextField.AbstractFormatterFactory getFormatterFactory(boolean allowEmpty, boolean allowNull, boolean allowPredef, LinkedHashSet<Tag> predefTags) {
		guiFormattedFld.Formatter<LinkedHashSet<Tag>> defFormatter = new guiFormattedFld.Formatter<>(new TagFormat(allowPredef, allowEmpty, false, predefTags));
		defFormatter.setNullAllowed(allowNull);
		guiFormattedFld.Formatter<LinkedHashSet<Tag>> displayFormatter = new guiFormattedFld.Formatter<>(new TagFormat(allowPredef, allowEmpty, true, predefTags));
		displayFormatter.setNullAllowed(allowNull);
		return new DefaultFormatterFactory(defFormatter, displayFormatter);
	}
	
    /**
     * Converts between a tag set and text. In display mode, null maps to the mixed marker and
     * back. In edit mode, null formats as an empty string.
     */
    public static class TagFormat extends AFormat<LinkedHashSet<Tag>> {

        private static final long serialVersionUID = 1L;
        private static final String s_mixed = Intl.intl("<mixed>");
        private final boolean d_allowPredefs;
        private final LinkedHashSet<Tag> d_predefTags;
        private final boolean d_display;
        private final boolean d_allowEmpty;

        private TagFormat(boolean allowPredefs, boolean allowEmpty, boolean display, LinkedHashSet<Tag> predefTags) {
        	d_allowPredefs = allowPredefs;
        	d_display = display;
        	d_allowEmpty = allowEmpty;
        	d_predefTags = predefTags;
        }

        protected Map<String, LinkedHashSet<Tag>> newAliasMap() {
            return new LinkedHashMap<>();
        }

        @Override
        protected LinkedHashSet<Tag> parse(String text) throws ParseException {
            // Only the display format turns the mixed marker back into null. In edit mode the
            // marker text is split into tags like any other input.
            if (d_display && text.equals(s_mixed)) {
                return null;
            }

            return TagsUtil.parse(text, d_allowEmpty, d_allowPredefs, d_predefTags);
        }

        @Override
        protected String toString(LinkedHashSet<Tag> val) {
            if (val != null) {
                return TagsUtil.formatTags(val);
            }

            return d_display ? s_mixed : "";
        }
    }
}
