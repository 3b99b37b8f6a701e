package beldetia.marvin.sketch.swing.modules.checker.editors;

import beldetia.checkers.StructureChecker;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 *
 * Service class for preparing checker editor GUI components
 *
 */
public class BasicCheckerEditor {

    /**
     * One CellConstraints instance is shared by all editors for placing components in their
     * FormLayout grids.
     */
    protected static final CellConstraints CC = new CellConstraints();

    protected JPanel component         = null;
    protected JLabel captionLabel      = null;
    protected JTextField nameText      = null;
    protected JLabel descriptionLabel  = null;

    /**
     * Constructor
     */
    protected BasicCheckerEditor(boolean renamable) {
        super();
        // The name field is created here, so the renamable state is settled before any component
        // is laid out.
        setRenamable(renamable);
    }

    /**
     * Returns component
     * @return main component
     */
    protected JPanel getComponent() {
        if (component == null) {
            component = new JPanel();
            component.setBackground(Color.LIGHT_GRAY);
            // The panel is built once. Caption and name share row 2, with the name in the growing
            // column 4. The description spans columns 2 to 4 in row 4, and any custom component
            // spans columns 2 to 5 in row 6.
            component.setLayout(new FormLayout("4dlu, min, 2dlu, fill:min:grow, 4dlu",
                    "4dlu, min, 2dlu, min, 2dlu, pref, 8dlu"));
            component.add(getCaptionLabel(), CC.xy(2, 2));
            component.add(getNameText(), CC.xy(4, 2));
            component.add(getDescriptionLabel(), CC.xyw(2, 4, 3));
            Component custom = getCustomComponent();
            // Editors without extra controls return null, which leaves row 6 empty.
            if (custom != null) {
                component.add(custom, CC.xyw(2, 6, 4));
            }
        }
        return component;
    }

    /**
     * Returns component without tile
     * @return main component
     */
    public Component getUndecoratedEditorComponent() {
        // Returns null for editors that define no custom component.
        return getCustomComponent();
    }

    /**
     * Returns main caption label
     * @return caption label
     */
    protected JLabel getCaptionLabel() {
        if (captionLabel == null) {
            captionLabel = new JLabel();
            captionLabel.setForeground(Color.RED);
            captionLabel.setOpaque(false);
        }
        return captionLabel;
    }

    /**
     * Returns main text field
     * @return name text field
     */
    protected JTextField getNameText() {
        if (nameText == null) {
            nameText = new JTextField();
            nameText.setBorder(null);
            // Uses the caption's font so the name reads as part of the caption.
            nameText.setFont(this.getCaptionLabel().getFont());
            nameText.setOpaque(false);

        }
        return nameText;
    }

    /**
     * Returns description label
     * @return description label
     */
    protected JLabel getDescriptionLabel() {
        if (descriptionLabel == null) {
            descriptionLabel = new JLabel();
            descriptionLabel.setOpaque(false);
        }
        return descriptionLabel;
    }

    /**
     * Custom control component
     * @return component placed to bottom of tile
     */
    protected Component getCustomComponent() {
        return null;
    }

    /**
     * Returns additional configuration info
     * @param checker checker instance
     * @return configuration info
     */
    public String getConfigurationInfo(StructureChecker checker) {
        return "";
    }

    /**
     * Checker is renamable in case it defines a name renaming components.
     * @return checker renamable state
     */
    public boolean isRenamable() {
        // The editability of the name field is the only record of the renamable state.
        return getNameText().isEditable();
    }

    /**
     * Set checker name input field editable state
     * @param renamable editable state
     */
    protected void setRenamable(boolean renamable) {
        // A fixed name is also taken out of the focus order, and it loses its border below.
        getNameText().setFocusable(renamable);
        getNameText().setEditable(renamable);
        if (renamable) {
            getNameText().setBorder(BorderFactory.createLineBorder(new Color(210, 210, 210)));
        } else {
            getNameText().setBorder(null);
        }
    }
}
