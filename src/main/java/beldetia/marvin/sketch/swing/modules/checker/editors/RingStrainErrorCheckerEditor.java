/*
 * Exposes the three ring-strain detection flags of a RingStrainErrorChecker as check boxes and
 * summarises them as text. getEditorComponent binds the editor to a checker and copies its flags
 * into the boxes. Each box's action then writes its new state straight back into that bound
 * checker. getCustomComponent builds a bordered panel once and reuses it. getConfigurationInfo
 * reads the flags from whatever checker it is given, not from the bound one.
 */
package beldetia.marvin.sketch.swing.modules.checker.editors;

import beldetia.checkers.RingStrainErrorChecker;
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
 * {@link beldetia.marvin.sketch.swing.checker.editor.CheckerEditor CheckerEditor} implementation for {@link RingStrainErrorChecker}.
 *
 */
@SuppressWarnings("serial")
public class RingStrainErrorCheckerEditor extends DefaultCheckerEditor {

	/**
	 * Checker currently being edited. It is replaced on each getEditorComponent call that receives
	 * a matching type, and it is the target of every check-box action.
	 */
	private RingStrainErrorChecker checker = null;
	
	private JPanel controlPanel = null;
	private JCheckBox transDoubleBondCheck = null;
	private JCheckBox cumulatedDoubleBondCheck = null;
	private JCheckBox tripleBondCheck = null;
	
	@Override
	public JComponent getEditorComponent(StructureChecker checker) {
		if (checker instanceof RingStrainErrorChecker) {
			// The field is assigned before the boxes are updated, so later clicks go to this
			// checker. setSelected fires no ActionEvent, so syncing the boxes does not write the
			// flags back.
			this.checker = (RingStrainErrorChecker) checker;
			getTransDoubleBondCheck().setSelected(this.checker.isDetectTransDoubleBonds());
			getCumulatedDoubleBondCheck().setSelected(this.checker.isDetectCumulatedDoubleBonds());
			getTripleBondCheck().setSelected(this.checker.isDetectTripleBonds());
		}
		return super.getEditorComponent(checker);
	}
	
	@Override
	protected Component getCustomComponent() {
		if (controlPanel == null) {
			controlPanel = new JPanel();
			controlPanel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
			controlPanel.setBackground(Color.WHITE);
			// One growing column between 4dlu margins. The even rows hold the three boxes and the
			// odd rows are spacing.
			controlPanel.setLayout(new FormLayout(
					"4dlu, fill:pref:grow, 4dlu",
					"4dlu, min, 2dlu, min, 2dlu, min, 4dlu"));
			controlPanel.add(getTransDoubleBondCheck(), CC.xy(2, 2));
			controlPanel.add(getCumulatedDoubleBondCheck(), CC.xy(2, 4));
			controlPanel.add(getTripleBondCheck(), CC.xy(2, 6));
		}
		return controlPanel;
	}
	
	private JCheckBox getTransDoubleBondCheck() {
		if (transDoubleBondCheck == null) {
			// Built lazily around an action whose name becomes the box label. The action copies
			// the box's selection into the bound checker when the user toggles it.
			transDoubleBondCheck = new JCheckBox(new AbstractAction("Detect trans double bonds") {
				@Override
				public void actionPerformed(ActionEvent e) {
					checker.setDetectTransDoubleBonds(getTransDoubleBondCheck().isSelected());
				}
			});
			transDoubleBondCheck.setOpaque(false);
		}
		return transDoubleBondCheck;
	}
	
	private JCheckBox getCumulatedDoubleBondCheck() {
		if (cumulatedDoubleBondCheck == null) {
			cumulatedDoubleBondCheck = new JCheckBox(new AbstractAction("Detect cumulated double bonds") {
				@Override
				public void actionPerformed(ActionEvent e) {
					checker.setDetectCumulatedDoubleBonds(getCumulatedDoubleBondCheck().isSelected());
				}
			});
			cumulatedDoubleBondCheck.setOpaque(false);
		}
		return cumulatedDoubleBondCheck;
	}
	
	private JCheckBox getTripleBondCheck() {
		if (tripleBondCheck == null) {
			tripleBondCheck = new JCheckBox(new AbstractAction("Detect triple bonds") {
				@Override
				public void actionPerformed(ActionEvent e) {
					checker.setDetectTripleBonds(getTripleBondCheck().isSelected());
				}
			});
			tripleBondCheck.setOpaque(false);
		}
		return tripleBondCheck;
	}
	
	@Override
	public String getConfigurationInfo(StructureChecker checker) {
		RingStrainErrorChecker ringChecker = null;
		if (checker instanceof RingStrainErrorChecker) {
			ringChecker = (RingStrainErrorChecker) checker;
		}
		// These summary labels are fixed strings and differ from the check-box texts.
		List<String> items = new ArrayList<String>();
		if (ringChecker != null) {
			if (ringChecker.isDetectTransDoubleBonds()) {
				items.add("Trans double bonds");
			}
			if (ringChecker.isDetectCumulatedDoubleBonds()) {
				items.add("Cumulated double bonds");
			}
			if (ringChecker.isDetectTripleBonds()) {
				items.add("Triple bonds");
			}
		}
		// Reached both when no flag is set and when the checker is not a RingStrainErrorChecker.
		if (items.isEmpty()) {
			return "No options selected.";
		}
		// Joins with commas and a final "and". For three items, i=0 appends ", ", i=1 appends "
		// and " and i=2 appends nothing, giving "Trans double bonds, Cumulated double bonds and
		// Triple bonds". A single item is returned as is.
		StringBuilder builder = new StringBuilder();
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
}
