/*
 * Edits the traditional-nitrogen flag of a ValenceErrorChecker with one check box inside a
 * bordered panel that is built once. getEditorComponent binds the checker and copies its flag into
 * the box. An item listener then writes every state change back to the bound checker.
 */
package beldetia.marvin.sketch.swing.modules.checker.editors;

import beldetia.checkers.StructureChecker;
import beldetia.checkers.ValenceErrorChecker;

import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * {@link beldetia.marvin.sketch.swing.checker.editor.CheckerEditor CheckerEditor} implementation for {@link ValenceErrorChecker}.
 *
 */
@SuppressWarnings("serial")
public class ValenceErrorCheckerEditor extends DefaultCheckerEditor {
	
	private ValenceErrorChecker checker = null;
	
	private JPanel controlPanel = null;
	private JCheckBox traditionalNOption = null;
	
	@Override
	public JComponent getEditorComponent(StructureChecker checker) {
		if (checker instanceof ValenceErrorChecker) {
			// Bound first because setSelected fires an ItemEvent when the state changes, and the
			// listener writes that state into this.checker.
			this.checker = (ValenceErrorChecker) checker;
			getTraditionalNOption().setSelected(this.checker.isAllowTraditionalNitrogen());
		}
		return super.getEditorComponent(checker);
	}
	
	@Override
	protected Component getCustomComponent() {
		if (controlPanel == null) {
			controlPanel = new JPanel();
			controlPanel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
			controlPanel.setBackground(Color.WHITE);
			// Single growing column and single content row framed by 4dlu margins.
			controlPanel.setLayout(new FormLayout(
					"4dlu, fill:pref:grow, 4dlu", 
					"4dlu, min, 4dlu"));
			controlPanel.add(getTraditionalNOption(), CC.xy(2, 2));
		}
		return controlPanel;
	}
	
	/**
	 * Returns the component according to the traditional nitrogen configuration.
	 * @return the check box of the traditional nitrogen option
	 */
	private JCheckBox getTraditionalNOption() {
		if (traditionalNOption == null) {
			traditionalNOption = new JCheckBox();
			traditionalNOption.setOpaque(false);
			traditionalNOption.setText("Allow traditional N representation");
			// An ItemListener, unlike an action, also reacts to programmatic setSelected calls.
			traditionalNOption.addItemListener(new ItemListener() {				
				@Override
				public void itemStateChanged(ItemEvent e) {
					checker.setAllowTraditionalNitrogen(getTraditionalNOption().isSelected());
				}
			});
		}
		return traditionalNOption;
	}

	@Override
	public String getConfigurationInfo(StructureChecker checker) {
		ValenceErrorChecker valenceChecker = null;
		if (checker instanceof ValenceErrorChecker) {
			valenceChecker = (ValenceErrorChecker) checker;
		}
		// Returns the box label only when the flag is on. An off flag or a different checker type
		// gives null rather than a placeholder text.
		if (valenceChecker != null && valenceChecker.isAllowTraditionalNitrogen()) {
			return getTraditionalNOption().getText();
		}
		return null;
	}


}
