/*
 * Shows an atom type checker's list of types as one comma-separated text field and writes every
 * edit back to that checker. getEditorComponent binds the checker and fills the field. The field's
 * document listener then calls handleChanges on each insert, removal or attribute change, which
 * splits the text and replaces the checker's type list. The base class builds the surrounding
 * tile, and getCustomComponent supplies the field for it.
 */
package beldetia.marvin.sketch.swing.modules.checker.editors;

import beldetia.checkers.AtomTypeChecker;
import beldetia.checkers.StructureChecker;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * GUI editor for atom rule type checker
 *
 */
public class AtomTypeCheckerEditor extends DefaultCheckerEditor {

    private JPanel textHolder   = null;
    private JTextField textArea = null;
    private AtomTypeChecker checker = null;

    public AtomTypeCheckerEditor() {
        super();
    }

    @Override
    protected Component getCustomComponent() {
        if (textHolder == null) {
            textHolder = new JPanel();
            textHolder.setLayout(new BorderLayout());
            textHolder.add(getAtomTypeListTextArea(), BorderLayout.CENTER);

        }
        return textHolder;
    }

    @Override
    public JComponent getEditorComponent(StructureChecker checker) {
        if (checker instanceof AtomTypeChecker) {
            // The checker is stored before setText below because setText fires the document
            // listener, and handleChanges must write to this checker rather than a previously
            // bound one.
            this.checker = (AtomTypeChecker)checker;
            List<String> values = this.checker.getTypes();
            StringBuilder builder = new StringBuilder();
            // Joins without a trailing comma, so types C, N and O become "C,N,O".
            for (int i = 0; i < values.size(); i++) {
                builder.append(values.get(i));
                if (i + 1 < values.size()) {
                    builder.append(',');
                }
            }
            getAtomTypeListTextArea().setText(builder.toString());
        }
        return super.getEditorComponent(checker);
    }

    private JTextField getAtomTypeListTextArea() {
        if (textArea == null) {
            textArea = new JTextField();
            textArea.getDocument().addDocumentListener(new DocumentListener() {
                @Override
                public void removeUpdate(DocumentEvent e) {
                    handleChanges();

                }

                @Override
                public void insertUpdate(DocumentEvent e) {
                    handleChanges();
                }

                @Override
                public void changedUpdate(DocumentEvent e) {
                    handleChanges();
                }
            });
        }

        return textArea;
    }

    private void handleChanges() {
        // The text is split on commas with no trimming, so "C, N" yields "C" and " N". The list
        // from Arrays.asList is fixed-size and backed by the array.
        String[] values = getAtomTypeListTextArea().getText().split(",");
        checker.setTypes(Arrays.asList(values));
    }
}
