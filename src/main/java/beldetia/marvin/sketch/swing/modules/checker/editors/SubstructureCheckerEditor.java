/*
 * Edits a SubstructureChecker through a single SMARTS text field and keeps the checker's custom
 * name in step with the inherited name text. Both fields use document listeners, so every
 * keystroke is pushed into the checker bound by the last getEditorComponent call, and
 * updateValidationStatus runs after it.
 */
package beldetia.marvin.sketch.swing.modules.checker.editors;

import beldetia.checkers.StructureChecker;
import beldetia.checkers.SubstructureChecker;
import beldetia.formats.MolFormatException;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * {@link beldetia.marvin.sketch.swing.checker.editor.CheckerEditor CheckerEditor} implementation for {@link SubstructureChecker}.
 *
 */
@SuppressWarnings("serial")
public class SubstructureCheckerEditor extends DefaultCheckerEditor {
	
	private JPanel contentPanel = null;
	private JTextField smartsField = null;
	
	/**
	 * Bound checker. The name listener skips the descriptor update while this is null.
	 */
	private SubstructureChecker checker = null;

	/**
	 * Constructor.
	 */
	public SubstructureCheckerEditor() {
		super(true);
		// Registered once in the constructor, so it stays attached for every checker later bound
		// to this editor.
		getNameText().getDocument().addDocumentListener(new DocumentListener() {
			private void handleChanges(DocumentEvent e) {
				if (checker != null) {
					checker.getDescriptor().setCustomName(getNameText().getText());
				}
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
	
	/**
	 * Returns the text component containing the SMARTS query if any.
	 * @return the text component containing the SMARTS query if any.
	 */
	private JTextField getSmartsField() {
		if (smartsField == null) {
			smartsField = new JTextField();
			smartsField.getDocument().addDocumentListener(new DocumentListener() {
				private void handleChanges() {
					try {
						// Called on every insert, remove or attribute change with the whole field
						// text. A MolFormatException from partial or malformed input is swallowed,
						// and the validation status is refreshed either way.
						checker.setReactionSmarts(smartsField.getText());
					} catch (MolFormatException e) {
						//do nothing
					}
					updateValidationStatus();
				}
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
		return smartsField;
	}
	
	@Override
	protected Component getCustomComponent() {
		if (contentPanel == null) {
			CellConstraints cc = new CellConstraints();
			// The label sits in the first content column and the field in a column that grows to
			// fill the width.
			contentPanel = new JPanel(new FormLayout(
					"4dlu, min, 2dlu, fill:min:grow, 4dlu",
					"4dlu, min, 4dlu"));
			contentPanel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
			contentPanel.setBackground(Color.WHITE);
			contentPanel.add(new JLabel("SMARTS"), cc.xy(2, 2));
			contentPanel.add(getSmartsField(), cc.xy(4, 2));
		}
		return contentPanel;
	}
	
	@Override
	public JComponent getEditorComponent(StructureChecker checker) {
		if (checker instanceof SubstructureChecker) {
			// Assigned before setText because setText fires the field's document listener, which
			// writes the text to this.checker. The new checker therefore receives its own query
			// back.
			this.checker = (SubstructureChecker) checker;
			getSmartsField().setText(this.checker.getReactionSmarts());
		}		
		return super.getEditorComponent(checker);
	}
	
}
