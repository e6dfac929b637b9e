package evdator.mv.gui;

import java.awt.Component;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JPanel;

import evdator.gui.APropEditPanel;

/**
 * The create button of a tool panel: enabled while the builder is valid, it hands the builder to
 * the create function.
 *
 * @param <B> the builder
 */
public class CreatePanel<B> extends JPanel implements APropEditPanel.Part<B>
{
    private static final long serialVersionUID = 1L;

    private final JButton d_button;
    private final transient Predicate<B> d_isValid;
    private final Set<Object> d_validProps;
    private transient B d_props;

    /** {@code validProps}: the properties whose changes can change the validity. */
    public CreatePanel(String label, Predicate<B> isValid, BiConsumer<Component, B> create, Object[] validProps)
    {
        d_button = new JButton(label);
        d_isValid = isValid;
        d_validProps = new HashSet<>(Arrays.asList(validProps));
        // The button stays disabled until an update brings a valid builder.
        d_button.setEnabled(false);
        d_button.addActionListener(e -> {
            // Validity is checked again at the click, because the enabled state is only recomputed
            // when a validity property changes.
            if (d_props != null && isValid.test(d_props))
                create.accept(d_button, d_props);
        });
        add(d_button);
    }

    @Override
    public void update(B props, Set<Object> changed)
    {
        d_props = props;
        // A null change set means anything may have changed, so validity is checked again; a null
        // builder disables the button.
        if (props == null || changed == null || !Collections.disjoint(changed, d_validProps))
            d_button.setEnabled(props != null && d_isValid.test(props));
    }
}
