/*
 * Presents the two valence-search flags of a ValencePropertyChecker as three mutually exclusive
 * radio buttons: default only, non-default only, or both. The buttons share one action that
 * recomputes both flags from the current selection. getEditorComponent maps the checker's flags
 * back onto a single selected button, and getConfigurationInfo uses the same mapping to return the
 * matching button label.
 */
package beldetia.marvin.sketch.swing.modules.checker.editors;

import beldetia.checkers.StructureChecker;
import beldetia.checkers.ValencePropertyChecker;

import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * {@link beldetia.marvin.sketch.swing.checker.editor.CheckerEditor CheckerEditor} implementation for {@link ValencePropertyChecker}.
 *
 */
@SuppressWarnings("serial")
public class ValencePropertyCheckerEditor extends DefaultCheckerEditor {

	private ValencePropertyChecker checker = null;
	
	private JPanel controlPanel = null;
	private JRadioButton defaultValenceOption = null;
	private JRadioButton nonDefaultValenceOption = null;
	private JRadioButton bothOptions = null;

	/**
	 * Constructor
	 */
	public ValencePropertyCheckerEditor() {
		// The group keeps at most one radio selected, which the shared action relies on to derive
		// both flags. The getters run here after the field initialisers, so UPDATE_ITEM is already
		// set when the buttons are built.
		ButtonGroup group = new ButtonGroup();
		group.add(getNonDefaultValenceCheckingOption());
		group.add(getDefaultValenceCheckingOption());
		group.add(getBothOptions());
	}
	
	/**
	 * Shared by all three buttons. A flag is set when its own button or the combined button is
	 * selected. For example, choosing the non-default button sets default to false and non-default
	 * to true, and choosing the combined button sets both to true.
	 */
	private final Action UPDATE_ITEM = new AbstractAction() {
		private static final long serialVersionUID = -4202713533761800941L;

		@Override
		public void actionPerformed(ActionEvent e) {
			checker.setSearchDefaultValence(getDefaultValenceCheckingOption().isSelected() || getBothOptions().isSelected());
			checker.setSearchNonDefaultValence(getNonDefaultValenceCheckingOption().isSelected() || getBothOptions().isSelected());
		}
	};

	@Override
	public JComponent getEditorComponent(StructureChecker checker) {
		if (checker instanceof ValencePropertyChecker) {
			this.checker = (ValencePropertyChecker) checker;
			// A single flag set selects its own button. Both flags set, or neither set, selects
			// the combined button. setSelected fires no action, so this does not change the
			// checker's flags.
			if (this.checker.isSearchDefaultValence() && !this.checker.isSearchNonDefaultValence()) {
				getDefaultValenceCheckingOption().setSelected(true);
			} else if (this.checker.isSearchNonDefaultValence() && !this.checker.isSearchDefaultValence()) {
				getNonDefaultValenceCheckingOption().setSelected(true);
			} else {
				getBothOptions().setSelected(true);
			}
		}
		return super.getEditorComponent(checker);
	}

	@Override
	protected Component getCustomComponent() {
		if (controlPanel == null) {
			controlPanel = new JPanel();
			controlPanel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
			controlPanel.setBackground(Color.WHITE);
			// One growing column. The three buttons sit in the even rows, with 2dlu gaps between
			// them.
			controlPanel.setLayout(new FormLayout("4dlu, fill:pref:grow, 4dlu",
					"4dlu, min, 2dlu, min, 2dlu, min, 4dlu"));
			controlPanel.add(getDefaultValenceCheckingOption(), CC.xy(2, 2));
			controlPanel.add(getNonDefaultValenceCheckingOption(), CC.xy(2, 4));
			controlPanel.add(getBothOptions(), CC.xy(2, 6));
		}
		return controlPanel;
	}
	
	/**
	 * Returns the component according to the default valence checking configuration.
	 * @return the radio button of the default valence option
	 */
	private JRadioButton getDefaultValenceCheckingOption() {
		if (defaultValenceOption == null) {
			// The shared action has no name, so the label is set explicitly after construction.
			defaultValenceOption = new JRadioButton(UPDATE_ITEM);
			defaultValenceOption.setOpaque(false);
			defaultValenceOption.setText("Detect default valence properties");
		}
		return defaultValenceOption;
	}
	
	/**
	 * Returns the component according to the nonDefault valence checking configuration.
	 * @return the radio button of the non-default valence option
	 */
	private JRadioButton getNonDefaultValenceCheckingOption() {
		if (nonDefaultValenceOption == null) {
			nonDefaultValenceOption = new JRadioButton(UPDATE_ITEM);
			nonDefaultValenceOption.setOpaque(false);
			nonDefaultValenceOption.setText("Detect non-default valence properties");
		}
		return nonDefaultValenceOption;
	}
	
	/**
	 * Returns the component according to the Default and non default checking configuration.
	 * @return the radio button of the combined option
	 */
	private JRadioButton getBothOptions() {
		if (bothOptions == null) {
			bothOptions = new JRadioButton(UPDATE_ITEM);
			bothOptions.setOpaque(false);
			bothOptions.setText("Detect All Valence Properties");
		}
		return bothOptions;
	}

	@Override
	public String getConfigurationInfo(StructureChecker checker) {
		ValencePropertyChecker valenceChecker = null;
		if (checker instanceof ValencePropertyChecker) {
			valenceChecker = (ValencePropertyChecker) checker;
		}
		// Unlike the radio mapping, both flags false matches no branch and yields null, as does a
		// different checker type.
		if (valenceChecker != null) {
			if (valenceChecker.isSearchDefaultValence() && !valenceChecker.isSearchNonDefaultValence()) {
				return getDefaultValenceCheckingOption().getText();
			} else if (valenceChecker.isSearchNonDefaultValence() && !valenceChecker.isSearchDefaultValence()) {
				return getNonDefaultValenceCheckingOption().getText();
			} else if (valenceChecker.isSearchDefaultValence() && valenceChecker.isSearchNonDefaultValence()) {
				return getBothOptions().getText();
			}
		}
		return null;
	}
	
}
