/*
 * Binds a Swing panel to an AbbreviatedGroupChecker. Three mutually exclusive radio buttons choose
 * whether expanded groups, contracted groups or both are searched, and a text field holds the
 * excluded labels. getEditorComponent stores the checker, copies its flags and excluded list into
 * the controls, then delegates to the superclass. After that, the shared radio action and the
 * field's document listener write each user change straight back to the stored checker.
 * getCustomComponent builds the bordered panel once, and getConfigurationInfo turns a checker's
 * two flags back into the matching button label.
 */
package beldetia.marvin.sketch.swing.modules.checker.editors;

import beldetia.checkers.AbbreviatedGroupChecker;
import beldetia.checkers.StructureChecker;
import beldetia.checkers.util.AtomLabels;

import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A checker editor for the {@link beldetia.checkers.AbbreviatedGroupChecker abbreviation checker}.
 *
 */
public class AbbreviatedGroupCheckerEditor extends DefaultCheckerEditor {

    /**
     * Checker being edited. It is null until getEditorComponent receives an
     * AbbreviatedGroupChecker, and it is replaced on each such call.
     */
    private AbbreviatedGroupChecker checker = null;

    private JPanel controlPanel = null;
    private JRadioButton contractedOption = null;
    private JRadioButton expandedOption = null;
    private JRadioButton bothOption = null;

    /**
     * All three radio buttons share this action, and it recomputes both flags from the whole
     * selection rather than from the clicked button. Expanded gives expanded=true and
     * contracted=false, Contracted gives false and true, and All gives true and true. Because it
     * is a field initializer, it exists before the constructor body creates the buttons with it.
     */
    private final Action UPDATE_ITEM = new AbstractAction() {

        private static final long serialVersionUID = -4202713533761800941L;

        @Override
        public void actionPerformed(ActionEvent e) {
            checker.setSearchExpanded(getExpandedOption().isSelected() || getBothOption().isSelected());
            checker.setSearchContracted(getContractedOption().isSelected() || getBothOption().isSelected());
        }
    };
    private JPanel excluded;
    private JTextField excludedField;

    /**
     * Forces creation of the three radio buttons and joins them in one ButtonGroup so only one is
     * selected at a time; the group itself is not kept.
     */
    public AbbreviatedGroupCheckerEditor() {
        super();
        ButtonGroup group = new ButtonGroup();
        group.add(getContractedOption());
        group.add(getExpandedOption());
        group.add(getBothOption());
    }

    @Override
    public JComponent getEditorComponent(StructureChecker checker) {
        if (checker instanceof AbbreviatedGroupChecker) {
            this.checker = (AbbreviatedGroupChecker) checker;

            // setSelected does not fire a button's action, so this sync leaves the checker's flags
            // untouched. The else branch also covers both flags being false, which therefore shows
            // as All.
            if (this.checker.isSearchExpanded() && !this.checker.isSearchContracted()) {
                getExpandedOption().setSelected(true);
            } else if (this.checker.isSearchContracted() && !this.checker.isSearchExpanded()) {
                getContractedOption().setSelected(true);
            } else {
                getBothOption().setSelected(true);
            }
            // The checker must be assigned above before this point, because setText fires the
            // field's document listener, which parses the text and writes it to the current
            // checker. If the excluded list is null, the field keeps whatever text it held before.
            if (this.checker.getExcluded() != null) {
                getExcludedField().setText(this.checker.getExcluded().toString());
            }
        }

        return super.getEditorComponent(checker);
    }

    @Override
    protected Component getCustomComponent() {
        // Built on the first call and returned unchanged afterwards.
        if (controlPanel == null) {
            controlPanel = new JPanel();
            controlPanel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
            controlPanel.setBackground(Color.WHITE);

            // One growing content column between 4dlu margins, and four min-height content rows
            // separated by 2dlu gaps, one row for each control added below.
            controlPanel.setLayout(new FormLayout(
                "4dlu, fill:pref:grow, 4dlu",
                "4dlu, min, 2dlu, min, 2dlu, min, 2dlu, min, 4dlu"));

            controlPanel.add(getExpandedOption(), CC.xy(2, 2));
            controlPanel.add(getContractedOption(), CC.xy(2, 4));
            controlPanel.add(getBothOption(), CC.xy(2, 6));
            controlPanel.add(getExcluded(), CC.xy(2, 8));
        }
        return controlPanel;
    }

    /**
     * Built once as a label, a 5-pixel strut and the excluded field. It is left non-opaque so the
     * white panel background shows through.
     */
    private JPanel getExcluded() {
        if (excluded == null) {
            excluded = new JPanel();
            excluded.setLayout(new BoxLayout(excluded, BoxLayout.X_AXIS));
            excluded.setOpaque(false);
            JLabel label = new JLabel("Excluded:");
            label.setOpaque(false);
            excluded.add(label);
            excluded.add(Box.createHorizontalStrut(5));
            excluded.add(getExcludedField());
        }
        return excluded;
    }

    private JTextField getExcludedField() {
        if (excludedField == null) {
            excludedField = new JTextField();
            excludedField.getDocument().addDocumentListener(new DocumentListener() {
                @Override
                public void removeUpdate(DocumentEvent e) {
                    handleChanges(e);
                }

                @Override
                public void insertUpdate(DocumentEvent e) {
                    handleChanges(e);
                }

                @Override
                public void changedUpdate(DocumentEvent e) {
                    handleChanges(e);
                }
                
                // Every insert, removal or attribute change reparses the whole text into
                // AtomLabels and replaces the checker's excluded list. With no checker yet, only
                // the validation status is refreshed.
                private void handleChanges(DocumentEvent e) {
                    if (checker != null) {
                        AtomLabels excludedAbbreviations = AtomLabels.parse(excludedField.getText());
                        checker.setExcluded(excludedAbbreviations);
                    }
                    updateValidationStatus();
                }
            });
        }
        return excludedField;
    }

    private JRadioButton getContractedOption() {
        if (contractedOption == null) {
            contractedOption = new JRadioButton(UPDATE_ITEM);
            contractedOption.setOpaque(false);
            contractedOption.setText("Detect Contracted Groups");
        }
        return contractedOption;
    }

    private JRadioButton getExpandedOption() {
        if (expandedOption == null) {
            expandedOption = new JRadioButton(UPDATE_ITEM);
            expandedOption.setOpaque(false);
            expandedOption.setText("Detect Expanded Groups");
        }

        return expandedOption;
    }

    private JRadioButton getBothOption() {
        if (bothOption == null) {
            bothOption = new JRadioButton(UPDATE_ITEM);
            bothOption.setOpaque(false);
            bothOption.setText("Detect All Groups");
        }
        return bothOption;
    }

    /* (non-Javadoc)
     * @see beldetia.marvin.sketch.swing.modules.checker.editors.DefaultCheckerEditor#getConfigurationInfo(beldetia.checkers.StructureChecker)
     */
    @Override
    public String getConfigurationInfo(StructureChecker checker) {
        // Returns the label of the button matching the flags. A checker of another class, or one
        // with neither flag set, matches no branch and yields null, even though the editor shows
        // All for the latter.
        AbbreviatedGroupChecker abbrevChecker = null;

        if (checker instanceof AbbreviatedGroupChecker) {
            abbrevChecker = (AbbreviatedGroupChecker) checker;
        }

        if (abbrevChecker != null) {
            if (abbrevChecker.isSearchExpanded() && !abbrevChecker.isSearchContracted()) {
                return getExpandedOption().getText();
            } else if (abbrevChecker.isSearchContracted() && !abbrevChecker.isSearchExpanded()) {
                return getContractedOption().getText();
            } else if (abbrevChecker.isSearchExpanded() && abbrevChecker.isSearchContracted()) {
                return getBothOption().getText();
            }
        }
        return null;
    }
}
