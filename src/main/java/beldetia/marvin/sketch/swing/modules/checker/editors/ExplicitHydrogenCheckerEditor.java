/*
 * Lets a user turn each search option of an ExplicitHydrogenChecker on or off through a white,
 * bordered grid of twelve checkboxes with select-all and clear-all buttons, and summarizes the
 * enabled options as text. getEditorComponent must be called with the checker before any box or
 * button is used: it stores the checker in a field shared by every checkbox action and copies the
 * checker's flags into the boxes. Each box and button is created lazily by its getter on first
 * use. Clicking a box writes that one flag straight back to the stored checker. The buttons work
 * the other way, setting every flag on the checker and then re-syncing the boxes from it.
 */
package beldetia.marvin.sketch.swing.modules.checker.editors;

import beldetia.checkers.ExplicitHydrogenChecker;
import beldetia.checkers.StructureChecker;

import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * An editor for editing {@link ExplicitHydrogenChecker}s. It mainly consists of
 * a list of checkboxes representing the different checking options of the
 * checker.
 */
public class ExplicitHydrogenCheckerEditor extends DefaultCheckerEditor {

	/**
	 * The checker object that is being edited.
	 */
	private ExplicitHydrogenChecker checker = null;

	/**
	 * The panel with white background and a border painted on it. It is used
	 * as the custom component of this editor.
	 */
	private JPanel controlPanel = null;

	/**
	 * Whether to search lonely atoms.
	 */
	private JCheckBox lonelyCheck = null;

	/**
	 * Whether to search charged atoms.
	 */
	private JCheckBox chargedCheck = null;

	/**
	 * Whether to search mapped atoms.
	 */
	private JCheckBox mappedCheck = null;

	/**
	 * Whether to search isotopic atoms.
	 */
	private JCheckBox isotopicCheck = null;

	/**
	 * Whether to search radicals.
	 */
	private JCheckBox radicalCheck = null;

	/**
	 * Whether to search wedged atoms.
	 */
	private JCheckBox wedgedCheck = null;

	/**
	 * Whether to search H-connected atoms.
	 */
	private JCheckBox hconnectedCheck = null;

	/**
	 * Whether to search polymer end group atoms.
	 */
	private JCheckBox polymerendgroupCheck = null;

	/**
	 * Whether to search s-group end atoms.
	 */
	private JCheckBox sgroupendCheck = null;

	/**
	 * Whether to search s-group atoms.
	 */
	private JCheckBox sgroupCheck = null;

	/**
	 * Whether to search valence error atoms.
	 */
	private JCheckBox valenceerrorCheck = null;

	/**
	 * Whether to search bridgehead atoms.
	 */
	private JCheckBox bridgeheadCheck = null;

	/**
	 * Select all checker option.
	 */
	private JButton selectAll;

	/**
	 * Unselect all checker option.
	 */
	private JButton clearAll;


	/**
	 * @see DefaultCheckerEditor#getEditorComponent(StructureChecker)
	 */
	@Override
	public JComponent getEditorComponent(StructureChecker checker) {
		// A checker of any other type leaves the previously stored checker and the box states
		// untouched, but the call still falls through to the superclass.
		if (checker instanceof ExplicitHydrogenChecker) {
			this.checker = (ExplicitHydrogenChecker) checker;
			// Syncing on every call means that reusing this editor for another checker shows that
			// checker's flags rather than the previous one's.
			initialize();
		}
		return super.getEditorComponent(checker);
	}

	/**
	 * Initializes the key components of the editor.
	 */
	private void initialize() {
		// setSelected changes a box's state without firing its action event, so copying from the
		// checker to the boxes does not write the same values back through the box actions. It
		// also forces creation of every box, so the panel and the configuration summary later find
		// them built.
		getLonelyCheck().setSelected(checker.isSearchLonely());
		getChargedCheck().setSelected(checker.isSearchCharged());
		getMappedCheck().setSelected(checker.isSearchMapped());
		getIsotopicCheck().setSelected(checker.isSearchIsotopic());
		getRadicalCheck().setSelected(checker.isSearchRadical());
		getWedgedCheck().setSelected(checker.isSearchWedged());
		getHconnectedCheck().setSelected(checker.isSearchHConnected());
		getPolymerEndGroupCheck().setSelected(checker.isSearchPolymerEndGroup());
		getSgroupEndCheck().setSelected(checker.isSearchSgroupEnd());
		getSgroupCheck().setSelected(checker.isSearchSgroup());
		getValenceErrorCheck().setSelected(checker.isSearchValenceError());
		getBridgeheadCheck().setSelected(checker.isSearchBridgehead());
	}

	/**
	 * @see DefaultCheckerEditor#getCustomComponent()
	 */
	@Override
	protected Component getCustomComponent() {
		// The panel is built once and reused, so later calls return the same boxes, which stay
		// bound to whatever checker was stored last.
		if (controlPanel == null) {
			controlPanel = new JPanel();
			controlPanel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
			controlPanel.setBackground(Color.WHITE);
			// Eleven columns and eleven rows alternate outer 4dlu margins, 2dlu gaps and min-sized
			// content tracks, giving content cells at positions 2, 4, 6, 8 and 10 in each
			// direction.
			controlPanel.setLayout(new FormLayout("4dlu, min, 2dlu, min, 2dlu, min, 2dlu, min, 2dlu, " +
					"min, 4dlu", "4dlu, min, 2dlu, min, 2dlu, min, 2dlu, min, 2dlu, min, 4dlu"));
			// The twelve boxes fill columns 2, 4 and 6 of rows 2 to 8, three per row, while
			// columns 8 and 10 stay empty.
			controlPanel.add(getLonelyCheck(), CC.xy(2, 2));
			controlPanel.add(getChargedCheck(), CC.xy(4, 2));
			controlPanel.add(getMappedCheck(), CC.xy(6, 2));
			controlPanel.add(getIsotopicCheck(), CC.xy(2, 4));
			controlPanel.add(getRadicalCheck(), CC.xy(4, 4));
			controlPanel.add(getWedgedCheck(), CC.xy(6, 4));
			controlPanel.add(getHconnectedCheck(), CC.xy(2, 6));
			controlPanel.add(getPolymerEndGroupCheck(), CC.xy(4, 6));
			controlPanel.add(getSgroupEndCheck(), CC.xy(6, 6));
			controlPanel.add(getSgroupCheck(), CC.xy(2, 8));
			controlPanel.add(getValenceErrorCheck(), CC.xy(4, 8));
			controlPanel.add(getBridgeheadCheck(), CC.xy(6, 8));
			// The two buttons sit in row 10, under the middle and right columns of boxes.
			controlPanel.add(getSelectAllButton(), CC.xy(4, 10));
			controlPanel.add(getClearAllButton(), CC.xy(6, 10));
		}
		return controlPanel;

	}

    /**
     * Returns the "lonely" checkbox.
     *
     * @return the "lonely" checkbox
     */
	private JCheckBox getLonelyCheck() {
		if (lonelyCheck == null) {
			// The action reads the box's own state at click time, after Swing has toggled it. It
			// writes to whichever checker is stored at that moment, not the one that was current
			// when the box was created.
			lonelyCheck = new JCheckBox(new AbstractAction() {
				private static final long serialVersionUID = 1020686758596288257L;

				public void actionPerformed(ActionEvent e) {
					checker.setSearchLonely(getLonelyCheck().isSelected());
				}
			});
			// Non-opaque so the white panel background shows through instead of the default
			// checkbox background.
			lonelyCheck.setOpaque(false);
			// The action carries no name, so the label is set here, and getConfigurationInfo
			// reuses this text in its summary.
			lonelyCheck.setText("Lonely");
		}
		return lonelyCheck;
	}

    /**
     * Returns the "charged" checkbox.
     *
     * @return the "charged" checkbox
     */
	private JCheckBox getChargedCheck() {
		if (chargedCheck == null) {
			chargedCheck = new JCheckBox(new AbstractAction() {
				private static final long serialVersionUID = -9098205727209038039L;

				public void actionPerformed(ActionEvent e) {
					checker.setSearchCharged(getChargedCheck().isSelected());
				}
			});
			chargedCheck.setOpaque(false);
			chargedCheck.setText("Charged");
		}
		return chargedCheck;
	}

    /**
     * Returns the "mapped" checkbox.
     *
     * @return the "mapped" checkbox
     */
	private JCheckBox getMappedCheck() {
		if (mappedCheck == null) {
			mappedCheck = new JCheckBox(new AbstractAction() {
				private static final long serialVersionUID = 4651978575353717940L;

				public void actionPerformed(ActionEvent e) {
					checker.setSearchMapped(getMappedCheck().isSelected());
				}
			});
			mappedCheck.setOpaque(false);
			mappedCheck.setText("Mapped");
		}
		return mappedCheck;
	}

    /**
     * Returns the "isotopic" checkbox.
     *
     * @return the "isotopic" checkbox
     */
	private JCheckBox getIsotopicCheck() {
		if (isotopicCheck == null) {
			isotopicCheck = new JCheckBox(new AbstractAction() {
				private static final long serialVersionUID = -9034287536532689119L;

				public void actionPerformed(ActionEvent e) {
					checker.setSearchIsotopic(getIsotopicCheck().isSelected());
				}
			});
			isotopicCheck.setOpaque(false);
			isotopicCheck.setText("Isotopic");
		}
		return isotopicCheck;
	}

    /**
     * Returns the "radical" checkbox.
     *
     * @return the "radical" checkbox
     */
	private JCheckBox getRadicalCheck() {
		if (radicalCheck == null) {
			radicalCheck = new JCheckBox(new AbstractAction() {
				private static final long serialVersionUID = -8828073191920935935L;

				public void actionPerformed(ActionEvent e) {
					checker.setSearchRadical(getRadicalCheck().isSelected());
				}
			});
			radicalCheck.setOpaque(false);
			radicalCheck.setText("Radical");
		}
		return radicalCheck;
	}

    /**
     * Returns the "wedged" checkbox.
     *
     * @return the "wedged" checkbox
     */
	private JCheckBox getWedgedCheck() {
		if (wedgedCheck == null) {
			wedgedCheck = new JCheckBox(new AbstractAction() {
				private static final long serialVersionUID = 7571213398638885074L;

				public void actionPerformed(ActionEvent e) {
					checker.setSearchWedged(getWedgedCheck().isSelected());
				}
			});
			wedgedCheck.setOpaque(false);
			wedgedCheck.setText("Wedged");
		}
		return wedgedCheck;
	}

	/**
	 * Follows the same lazy pattern as the private getters above, but is protected, so a subclass
	 * can reach or override it.
	 */
	protected JCheckBox getHconnectedCheck() {
		if (hconnectedCheck == null) {
			hconnectedCheck = new JCheckBox(new AbstractAction() {
				private static final long serialVersionUID = -1382746747248871961L;

				public void actionPerformed(ActionEvent e) {
					checker.setSearchHConnected(getHconnectedCheck().isSelected());
				}
			});
			hconnectedCheck.setOpaque(false);
			hconnectedCheck.setText("H Connected");
		}
		return hconnectedCheck;
	}

	protected JCheckBox getPolymerEndGroupCheck() {
		if (polymerendgroupCheck == null) {
			polymerendgroupCheck = new JCheckBox(new AbstractAction() {
				private static final long serialVersionUID = -1382746747248871961L;

				public void actionPerformed(ActionEvent e) {
					checker.setSearchPolymerEndGroup(getPolymerEndGroupCheck().isSelected());
				}
			});
			polymerendgroupCheck.setOpaque(false);
			polymerendgroupCheck.setText("Polymer End Group");
		}
		return polymerendgroupCheck;
	}

	protected JCheckBox getSgroupEndCheck() {
		if (sgroupendCheck == null) {
			sgroupendCheck = new JCheckBox(new AbstractAction() {
				private static final long serialVersionUID = -1382746747248871961L;

				public void actionPerformed(ActionEvent e) {
					checker.setSearchSgroupEnd(getSgroupEndCheck().isSelected());
				}
			});
			sgroupendCheck.setOpaque(false);
			sgroupendCheck.setText("S-group End");
		}
		return sgroupendCheck;
	}

	protected JCheckBox getSgroupCheck() {
		if (sgroupCheck == null) {
			sgroupCheck = new JCheckBox(new AbstractAction() {
				private static final long serialVersionUID = -1382746747248871961L;

				public void actionPerformed(ActionEvent e) {
					checker.setSearchSgroup(getSgroupCheck().isSelected());
				}
			});
			sgroupCheck.setOpaque(false);
			sgroupCheck.setText("S-group");
		}
		return sgroupCheck;
	}

	protected JCheckBox getBridgeheadCheck() {
		if (bridgeheadCheck == null) {
			bridgeheadCheck = new JCheckBox(new AbstractAction() {
				private static final long serialVersionUID = -1382746747248871961L;

				public void actionPerformed(ActionEvent e) {
					checker.setSearchBridgehead(getBridgeheadCheck().isSelected());
				}
			});
			bridgeheadCheck.setOpaque(false);
			bridgeheadCheck.setText("Bridgehead");
		}
		return bridgeheadCheck;
	}

	protected JCheckBox getValenceErrorCheck() {
		if (valenceerrorCheck == null) {
			valenceerrorCheck = new JCheckBox(new AbstractAction() {
				private static final long serialVersionUID = -1382746747248871961L;

				public void actionPerformed(ActionEvent e) {
					checker.setSearchValenceError(getValenceErrorCheck().isSelected());
				}
			});
			valenceerrorCheck.setOpaque(false);
			valenceerrorCheck.setText("Valence Error");
		}
		return valenceerrorCheck;
	}

	private JButton getClearAllButton() {
		if (clearAll == null) {
			clearAll = new JButton("Clear Selection");
			// Clearing goes through setAll, so both the checker and the boxes end up with every
			// option off.
			clearAll.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					setAll(false);
				}
			});
		}
		return clearAll;
	}

	private JButton getSelectAllButton() {
		if (selectAll == null) {
			selectAll = new JButton("Select All");
			selectAll.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					setAll(true);
				}
			});
		}
		return selectAll;
	}

	private void setAll(boolean value) {
		// The checker is written first and the boxes are then refreshed from it by initialize.
		// This keeps the checker as the source of the state, and the box actions are never invoked
		// for these changes.
		checker.setSearchCharged(value);
		checker.setSearchHConnected(value);
		checker.setSearchIsotopic(value);
		checker.setSearchLonely(value);
		checker.setSearchMapped(value);
		checker.setSearchPolymerEndGroup(value);
		checker.setSearchRadical(value);
		checker.setSearchSgroup(value);
		checker.setSearchSgroupEnd(value);
		checker.setSearchValenceError(value);
		checker.setSearchWedged(value);
		checker.setSearchBridgehead(value);
		initialize();
	}

	/**
	 * @see DefaultCheckerEditor#getConfigurationInfo(StructureChecker)
	 */
	@Override
	public String getConfigurationInfo(StructureChecker checker) {
		ExplicitHydrogenChecker hydroChecker = null;
		// A checker of another type, or null, is treated as having no options enabled.
		if (checker instanceof ExplicitHydrogenChecker) {
			hydroChecker = (ExplicitHydrogenChecker) checker;
		}
		List<String> items = new ArrayList<String>();
		if (hydroChecker!=null) {
			// Labels are collected in this fixed order, which differs from the grid order. The
			// text comes from the checkboxes, so this call creates them if they do not exist yet.
			if (hydroChecker.isSearchCharged())
				items.add(getChargedCheck().getText());
			if (hydroChecker.isSearchIsotopic())
				items.add(getIsotopicCheck().getText());
			if (hydroChecker.isSearchLonely())
				items.add(getLonelyCheck().getText());
			if (hydroChecker.isSearchMapped())
				items.add(getMappedCheck().getText());
			if (hydroChecker.isSearchRadical())
				items.add(getRadicalCheck().getText());
			if (hydroChecker.isSearchWedged())
				items.add(getWedgedCheck().getText());
			if (hydroChecker.isSearchHConnected())
				items.add(getHconnectedCheck().getText());
			if (hydroChecker.isSearchPolymerEndGroup())
				items.add(getPolymerEndGroupCheck().getText());
			if (hydroChecker.isSearchSgroupEnd())
				items.add(getSgroupEndCheck().getText());
			if (hydroChecker.isSearchSgroup())
				items.add(getSgroupCheck().getText());
			if (hydroChecker.isSearchValenceError())
				items.add(getValenceErrorCheck().getText());
			if (hydroChecker.isSearchBridgehead())
				items.add(getBridgeheadCheck().getText());
		}
		// Reached with nothing enabled, or with a checker of another type.
		if (items.isEmpty())
			return "No options selected.";
		StringBuilder builder = new StringBuilder();
		for (int i=0; i<items.size(); i++) {
			builder.append(items.get(i));
			// Every item before the last two gets a comma and the second-to-last gets " and ". For
			// example, with Charged, Isotopic and Lonely enabled, i=0 appends ", ", i=1 appends "
			// and " and i=2 appends nothing, giving "Charged, Isotopic and Lonely". A single item
			// is returned alone.
			if (i<items.size()-2)
				builder.append(", ");
			else if (i<items.size()-1)
				builder.append(" and ");
		}
		return builder.toString();
	}

}
