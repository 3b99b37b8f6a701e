package beldetia.marvin.sketch.swing.modules.checker.editors;

import beldetia.checkers.RatomChecker;
import beldetia.checkers.StructureChecker;

import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * {@link beldetia.marvin.sketch.swing.checker.editor.CheckerEditor CheckerEditor} implementation for {@link RatomChecker}.
 *
 */
@SuppressWarnings("serial")
public class RatomCheckerEditor extends DefaultCheckerEditor {

	/**
	 * Bound by getEditorComponent. Every check box action writes into this field, so a checker has
	 * to be bound before any box is clicked.
	 */
	private RatomChecker checker = null;
	
	private JPanel controlPanel = null;
	private JCheckBox allCheck = null;
	private JCheckBox disconnectedCheck = null;
	private JCheckBox genericCheck = null;
	private JCheckBox linkerCheck = null;
	private JCheckBox nestedCheck = null;
	
	/**
	 * Returns the check box of the Search all option.
	 * @return the check box of the Search all option
	 */
	private JCheckBox getAllCheck() {
		// Created once and reused. Its label also serves as the summary text in
		// getConfigurationInfo.
		if (allCheck == null) {
			allCheck = new JCheckBox(new AbstractAction("All") {
				private static final long serialVersionUID = 4817030532065635436L;

				@Override
				public void actionPerformed(ActionEvent e) {
					// Reads the box itself, not the event, and copies its new state into the bound
					// checker.
					checker.setSearchAll(getAllCheck().isSelected());
				}
			});
			allCheck.setOpaque(false);
		}
		return allCheck;
	}
	
	/**
	 * Returns the configuration string associated by the passed checker
	 * @param checker the checker the configuration is associated to.
	 */
	@Override
	public String getConfigurationInfo(StructureChecker checker) {
		// A null or non-RatomChecker argument leaves rChecker null, so the result falls through to
		// "No options selected."
		RatomChecker rChecker = null;
		if (checker instanceof RatomChecker) {
			rChecker = (RatomChecker) checker;
		}
		// Labels come from the check boxes, so the summary uses the same wording as the panel.
		List<String> items = new ArrayList<String>();
		if (rChecker != null) {
			if (rChecker.isSearchAll()) {
				items.add(getAllCheck().getText());
			}
			if (rChecker.isSearchDisconnected()) {
				items.add(getDisconnectedCheck().getText());
			}
			if (rChecker.isSearchGeneric()) {
				items.add(getGenericCheck().getText());
			}
			if (rChecker.isSearchLinker()) {
				items.add(getLinkerCheck().getText());
			}
			if (rChecker.isSearchNested()) {
				items.add(getNestedCheck().getText());
			}
		}
		if (items.isEmpty()) {
			return "No options selected.";
		}
		StringBuilder builder = new StringBuilder();
		// Joins the items as a list. Three items "All", "Generic" and "Nested" give "All, Generic
		// and Nested", two give "A and B", and one gives just that item.
		for (int i = 0; i < items.size(); i++) {
			builder.append(items.get(i));
			if (i < items.size() - 2) {
				builder.append(", ");
			} else if (i < items.size() - 1) {
				builder.append(" and ");
			}
		}
		return builder.toString();
	}
	
	@Override
	protected Component getCustomComponent() {
		if (controlPanel == null) {
			controlPanel = new JPanel();
			controlPanel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
			controlPanel.setBackground(Color.WHITE);
			// Odd columns and rows are dlu gaps. The boxes sit in columns 2, 4 and 6, with three
			// in row 2 and two in row 4.
			controlPanel.setLayout(new FormLayout(
				"4dlu, min, 2dlu, min, 2dlu, min, 4dlu" , 
				"4dlu, min, 2dlu, min, 4dlu"
			));
			controlPanel.add(getAllCheck(), CC.xy(2, 2));
			controlPanel.add(getDisconnectedCheck(), CC.xy(4, 2));
			controlPanel.add(getGenericCheck(), CC.xy(6, 2));
			
			controlPanel.add(getLinkerCheck(), CC.xy(2, 4));
			controlPanel.add(getNestedCheck(), CC.xy(4, 4));
			
		}
		return controlPanel;
	}
	
	/**
	 * Returns the check box of the Search disconnected option.
	 * @return the check box of the Search disconnected option
	 */
	private JCheckBox getDisconnectedCheck() {
		if (disconnectedCheck == null) {
			disconnectedCheck = new JCheckBox(new AbstractAction("Disconnected") {
				private static final long serialVersionUID = 7588029683068321843L;

				@Override
				public void actionPerformed(ActionEvent e) {
					checker.setSearchDisconnected(getDisconnectedCheck().isSelected());
				}
			});
			disconnectedCheck.setOpaque(false);
		}
		return disconnectedCheck;
	}
	
	@Override
	public JComponent getEditorComponent(StructureChecker checker) {
		if (checker instanceof RatomChecker) {
			// The checker is stored before the boxes are synced. Swing's setSelected fires no
			// ActionEvent, so syncing the boxes does not write back into the checker.
			this.checker = (RatomChecker) checker;
			getAllCheck().setSelected(this.checker.isSearchAll());
			getDisconnectedCheck().setSelected(this.checker.isSearchDisconnected());
			getGenericCheck().setSelected(this.checker.isSearchGeneric());
			getLinkerCheck().setSelected(this.checker.isSearchLinker());
			getNestedCheck().setSelected(this.checker.isSearchNested());
		}
		// For any other checker type, the previous checker and box states are kept. The parent's
		// component is returned either way.
		return super.getEditorComponent(checker);
	}
	
	/**
	 * Returns the check box of the Search generic option.
	 * @return the check box of the Search generic option
	 */
	private JCheckBox getGenericCheck() {
		if (genericCheck == null) {
			genericCheck = new JCheckBox(new AbstractAction("Generic") {
				private static final long serialVersionUID = -6970080807389729820L;

				@Override
				public void actionPerformed(ActionEvent e) {
					checker.setSearchGeneric(getGenericCheck().isSelected());
				}
			});
			genericCheck.setOpaque(false);
		}
		return genericCheck;
	}
	
	/**
	 * Returns the check box of the Search linker option.
	 * @return the check box of the Search linker option
	 */
	private JCheckBox getLinkerCheck() {
		if (linkerCheck == null) {
			linkerCheck = new JCheckBox(new AbstractAction("Linker") {
				private static final long serialVersionUID = 1023344719484104484L;

				@Override
				public void actionPerformed(ActionEvent e) {
					checker.setSearchLinker(getLinkerCheck().isSelected());
				}
			});
			linkerCheck.setOpaque(false);
		}
		return linkerCheck;
	}
	
	/**
	 * Returns the check box of the Search nested option.
	 * @return the check box of the Search nested option
	 */
	private JCheckBox getNestedCheck() {
		if (nestedCheck == null) {
			nestedCheck = new JCheckBox(new AbstractAction("Nested") {
				private static final long serialVersionUID = -160085376126299678L;

				@Override
				public void actionPerformed(ActionEvent e) {
					checker.setSearchNested(getNestedCheck().isSelected());
				}
			});
			nestedCheck.setOpaque(false);
		}
		return nestedCheck;
	}	
	
}
