/*
 * Edits the exclusion list of a PseudoAtomChecker through one text field labelled Excluded, inside
 * a white, bordered panel, and reports the current exclusions as text. getEditorComponent stores
 * the checker and loads its exclusions into the field. Every edit of the field is parsed by
 * AtomLabels.parse and written back to the stored checker, after which the validation status is
 * updated. The field and panels are created lazily and shared across calls.
 */
package beldetia.marvin.sketch.swing.modules.checker.editors;

import beldetia.checkers.PseudoAtomChecker;
import beldetia.checkers.StructureChecker;
import beldetia.checkers.util.AtomLabels;

import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class PseudoAtomCheckerEditor extends DefaultCheckerEditor {

    private PseudoAtomChecker checker = null;

    private JPanel controlPanel = null;

    private JPanel excluded;

    private JTextField excludedField;
    

    public JComponent getEditorComponent(StructureChecker checker) {
        if (checker instanceof PseudoAtomChecker) {
            // The checker is stored before the text is set because setText fires the field's
            // document listener, which writes the parsed text to whatever checker is stored at
            // that moment.
            this.checker = (PseudoAtomChecker) checker;
            getExcludedField().setText(this.checker.getExcluded() != null ? this.checker.getExcluded().toString() : "");
        }
        return super.getEditorComponent(checker);
    }

    protected Component getCustomComponent() {
        if (controlPanel == null) {
            controlPanel = new JPanel();
            controlPanel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
            controlPanel.setBackground(Color.WHITE);
            // Column 4 fills and grows, so the labelled field stretches with the panel, while
            // column 2 stays empty.
            controlPanel.setLayout(new FormLayout("4dlu, min, 2dlu, fill:min:grow, 4dlu", "4dlu, min, 4dlu"));
            controlPanel.add(getExcluded(), CC.xy(4, 2));
        }
        return controlPanel;
    }
    
    private JPanel getExcluded() {
        if (excluded==null) {
            excluded=new JPanel();
            excluded.setLayout(new BoxLayout(excluded,BoxLayout.X_AXIS));
            excluded.setOpaque(false);
            JLabel label=new JLabel("Excluded:");
            label.setOpaque(false);
            excluded.add(label);
            excluded.add(Box.createHorizontalStrut(5));
            excluded.add(getExcludedField());
        }
        return excluded;
    }
    
    private JTextField getExcludedField() {
        if (excludedField == null) {
            excludedField=new JTextField();
            excludedField.getDocument().addDocumentListener(new DocumentListener() {

                private void handleChanges(DocumentEvent e) {
                    // Without a stored checker, an edit only refreshes the validation status.
                    if (checker!=null) {
                        AtomLabels excludedAtomLabels = AtomLabels.parse(excludedField.getText());
                        checker.setExcluded(excludedAtomLabels);
                    }
                    updateValidationStatus();
                }

                public void removeUpdate(DocumentEvent e) {
                    handleChanges(e);
                }

                public void insertUpdate(DocumentEvent e) {
                    handleChanges(e);
                }

                public void changedUpdate(DocumentEvent e) {
                    handleChanges(e);
                }
            });
        }
        return excludedField;
    }

    public String getConfigurationInfo(StructureChecker checker) {
        PseudoAtomChecker pseudoAtomChecker = null;
        if (checker instanceof PseudoAtomChecker) {
            pseudoAtomChecker = (PseudoAtomChecker) checker;
        }
        // Returns null rather than a message when there is nothing to report: for a checker of
        // another type, a missing exclusion list or an empty one.
        if (pseudoAtomChecker == null || pseudoAtomChecker.getExcluded() == null
                || pseudoAtomChecker.getExcluded().getList().isEmpty()) {
            return null;
        }
        return pseudoAtomChecker.getExcluded().toString();
    }

}
