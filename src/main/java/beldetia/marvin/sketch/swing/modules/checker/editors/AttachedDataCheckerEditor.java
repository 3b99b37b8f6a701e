/*
 * Edits an attached data checker's exclusion settings through two controls: a text field holding
 * the excluded data representation, and a check box saying whether that text is a regular
 * expression. getEditorComponent copies both values from the checker into the controls. After
 * that, each document change in the field rebuilds a DataExclusionList from the whole text, stores
 * it on the checker and refreshes the validation mark, and each click on the box stores its new
 * state. getConfigurationInfo reports the current exclusion text, or null when there is none.
 */
package beldetia.marvin.sketch.swing.modules.checker.editors;

import beldetia.checkers.AttachedDataChecker;
import beldetia.checkers.StructureChecker;
import beldetia.checkers.util.DataExclusionList;

import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 *
 * GUI editor for attached data checker
 *
 */
public class AttachedDataCheckerEditor extends DefaultCheckerEditor {

    private AttachedDataChecker checker;
    private JPanel controlPanel;
    private JPanel exclusionPanel;
    private JTextField excludedField;
    private JCheckBox exclusionRegexp;

    public AttachedDataCheckerEditor() {
        super();
    }

    @Override
    public JComponent getEditorComponent(StructureChecker checker) {
        if (checker instanceof AttachedDataChecker) {
            this.checker = (AttachedDataChecker)checker;
            // A checker without an exclusion list leaves the field's previous text unchanged. When
            // a list is set, setText here fires the field's listener, which stores a list rebuilt
            // from that text on the checker.
            if (this.checker.getExcluded() != null) {
                getExcludedField().setText(this.checker.getExcluded().getRepresentation());

            }
            // setSelected does not fire the box's action, so loading the state never writes back
            // to the checker.
            getExclusionRegexp().setSelected(this.checker.isExclusionRegexp());
        }
        return super.getEditorComponent(checker);
    }

    @Override
    protected Component getCustomComponent() {
        if (controlPanel == null) {
            controlPanel = new JPanel();
            controlPanel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
            controlPanel.setBackground(Color.WHITE);
            // The columns are margin, label, gap, growing fill and margin. The exclusion row goes
            // into the growing column 4 of row 2, so the text field stretches with the tile.
            controlPanel.setLayout(new FormLayout(
                    "4dlu, min, 2dlu, fill:min:grow, 4dlu", "4dlu, min, 4dlu"));
            controlPanel.add(getExclusionPanel(), CC.xy(4, 2));
        }
        return controlPanel;
    }

    private JPanel getExclusionPanel() {
        if (exclusionPanel == null) {
            exclusionPanel = new JPanel();
            exclusionPanel.setLayout(new BoxLayout(exclusionPanel, BoxLayout.X_AXIS));
            exclusionPanel.setOpaque(false);
            JLabel excludedLabel = new JLabel("Excluded:");
            excludedLabel.setOpaque(false);
            exclusionPanel.add(excludedLabel);
            exclusionPanel.add(Box.createHorizontalStrut(5));
            exclusionPanel.add(getExcludedField());
            exclusionPanel.add(Box.createHorizontalStrut(15));
            exclusionPanel.add(getExclusionRegexp());
        }
        return exclusionPanel;
    }

    private JTextField getExcludedField() {
        if (excludedField == null) {
            excludedField = new JTextField();
            excludedField.getDocument().addDocumentListener(new DocumentListener() {
                private void handleChanges(DocumentEvent e) {
                    // The field can be edited before any checker is bound. The list is rebuilt
                    // from the full text on every change rather than patched.
                    if (checker != null) {
                        DataExclusionList excludedData = new DataExclusionList(excludedField.getText());
                        checker.setExcluded(excludedData);
                    }
                    // Refreshes the (!) mark at once, since a new exclusion list may change
                    // whether the checker reports itself valid.
                    updateValidationStatus();
                }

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
            });
        }
        return excludedField;
    }

    private JCheckBox getExclusionRegexp() {
        if (exclusionRegexp == null) {

            exclusionRegexp = new JCheckBox(new AbstractAction("Use Regular Expression") {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // By the time the action runs the box has already toggled, so isSelected gives
                    // the new state.
                    checker.setExclusionRegexp(getExclusionRegexp().isSelected());
                }
            });
            exclusionRegexp.setOpaque(false);
        }
        return exclusionRegexp;
    }

    @Override
    public String getConfigurationInfo(StructureChecker checker) {
        AttachedDataChecker attachedDataChecker = null;
        if (checker instanceof AttachedDataChecker) {
            attachedDataChecker = (AttachedDataChecker) checker;
        }

        // Returns the text only when it is non-empty. A missing or empty list gives null instead
        // of the base class's empty string.
        if (attachedDataChecker != null && attachedDataChecker.getExcluded() != null
                && !attachedDataChecker.getExcluded().getRepresentation().isEmpty()) {
            return attachedDataChecker.getExcluded().getRepresentation();
        } else {
            return null;
        }
    }
}
