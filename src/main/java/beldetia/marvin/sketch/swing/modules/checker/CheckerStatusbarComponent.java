package beldetia.marvin.sketch.swing.modules.checker;

import beldetia.checkers.StructureChecker;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.checkers.runner.CheckerRunner;
import beldetia.fixers.StructureFixer;
import beldetia.marvin.common.UserSettings;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The status bar component of a sketch: shows the state of the last structure
 * check, and opens the Structure Checker dialog when clicked.
 */
public class CheckerStatusbarComponent extends JLabel {

	private static final long serialVersionUID = 3046405425004335212L;
	private static final String DIALOG_TITLE = "Structure Checker";
	private static final String NOT_CHECKED_TEXT = "Structure not checked";
	private static final String CHECKING_TEXT = "Checking structure...";
	private static final String NO_PROBLEM_TEXT = "No problems found";
	private static final String PROBLEMS_TEXT = " problem(s) found";
	private static final String CHANGED_TEXT = "Structure changed since last check";
	private static final String TOOLTIP = "Click to open the Structure Checker";
	private static final ImageIcon WARNING_ICON = new ImageIcon(CheckerStatusbarComponent.class.getResource(
			"/com/beldetia/icons/checker/statusbar_checker_warning16.png"));
	private static final ImageIcon OK_ICON = new ImageIcon(CheckerStatusbarComponent.class.getResource(
			"/com/beldetia/icons/checker/statusbar_checker_ok16.png"));

	// a component holds its sketch and the sketch its listeners: kept weakly, the two go together
	private static final Map<SketchPanel, WeakReference<CheckerStatusbarComponent>> INSTANCES =
			new WeakHashMap<SketchPanel, WeakReference<CheckerStatusbarComponent>>();

	private final SketchPanel sketch;
	private FixerSelectionPanel fixerSelectionPanel = null;
	private JDialog dialog = null;
	private CheckerRunner runner = null;
	private boolean autoCheckEnabled = false;

	/**
	 * Returns the status bar component of the given sketch.
	 */
	public static synchronized CheckerStatusbarComponent getInstance(SketchPanel sketch) {
		WeakReference<CheckerStatusbarComponent> reference = INSTANCES.get(sketch);
		CheckerStatusbarComponent component = (reference != null) ? reference.get() : null;
		if (component == null) {
			component = new CheckerStatusbarComponent(sketch);
			INSTANCES.put(sketch, new WeakReference<CheckerStatusbarComponent>(component));
		}
		return component;
	}

	/**
	 * Returns a menu of the fixers of the last check's problems that hold the
	 * given atom, or null when there is none.
	 */
	public static JMenu getFixerMenu(MolAtom atom, SketchPanel sketch) {
		return getInstance(sketch).createFixerMenu(atom);
	}

	/**
	 * Returns a menu of the fixers of the last check's problems that hold the
	 * given bond, or null when there is none.
	 */
	public static JMenu getFixerMenu(MolBond bond, SketchPanel sketch) {
		return getInstance(sketch).createFixerMenu(bond);
	}

	private CheckerStatusbarComponent(SketchPanel sketch) {
		this.sketch = sketch;
		setText(NOT_CHECKED_TEXT);
		setToolTipText(TOOLTIP);
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent e) {
				getDialog().setVisible(true);
			}
		});
		// Each new molecule is checked at once when auto checking is on, else the last results are
		// marked stale.
		sketch.addPropertyChangeListener(SketchPanel.PROPERTY_MOL, new PropertyChangeListener() {

			public void propertyChange(PropertyChangeEvent evt) {
				moleculeChanged();
			}
		});
		sketch.addPropertyChangeListener(SketchPanel.PROPERTY_OBJECT_AT_POINTER, new PropertyChangeListener() {

			public void propertyChange(PropertyChangeEvent evt) {
				// The object under the pointer is handed to the problem list.
				getFixerSelectionPanel().updateObjectAtPointer(evt.getNewValue());
			}
		});
	}

	/**
	 * Returns the panel that lists the problems of the last check.
	 */
	public FixerSelectionPanel getFixerSelectionPanel() {
		if (fixerSelectionPanel == null) {
			fixerSelectionPanel = new FixerSelectionPanel(this);
			fixerSelectionPanel.addListSelectionListener(new ListSelectionListener() {

				public void valueChanged(ListSelectionEvent e) {
					CheckerResultWrapper result = fixerSelectionPanel.getSelectedResult();
					// Skips the events sent while the selection is still moving, and those that
					// leave no result selected.
					if (!e.getValueIsAdjusting() && result != null) {
						sketch.setSelection(result.getAtoms(), result.getBonds());
					}
				}
			});
		}
		return fixerSelectionPanel;
	}

	/**
	 * Returns the Structure Checker dialog, shown beside the sketch's window.
	 */
	public JDialog getDialog() {
		if (dialog == null) {
			dialog = DialogFactory.createDialog(SwingUtilities.getWindowAncestor(sketch),
					getFixerSelectionPanel(), DIALOG_TITLE, sketch, true);
		}
		return dialog;
	}

	/**
	 * Checks the sketch's molecule with the checker configuration the user saved,
	 * and lists the problems found.
	 */
	public void performCheck() {
		List<StructureChecker> checkers;
		try {
			// Read from the user's settings on each check, so a newly saved configuration is used
			// from the next check on. On a read error the message is shown and nothing is checked.
			checkers = CheckerConfigurationUtils.getCheckerConfiguration(new UserSettings());
		} catch (IOException ex) {
			JOptionPane.showMessageDialog(sketch, ex.getMessage(), "Checker Configuration Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		CheckerRunnerDisplay display = new CheckerRunnerDisplay(sketch);
		display.setRunner(new CheckerRunner(checkers));
		run(display);
	}

	/**
	 * Applies the chosen fix option of the given problem, then checks again.
	 */
	public void performFix(CheckerResultWrapper result) {
		// No result, or no fixer chosen for it: nothing is fixed and nothing is checked again.
		if (result == null || result.getSelectedIndex() == -1) {
			return;
		}
		fix(result.getResult(), result.getRunner().getFixers(result.getResult()).get(result.getSelectedIndex()));
	}

	/**
	 * Applies the chosen fix option of each listed problem in turn, then shows
	 * the new results.
	 */
	public void performFixAll() {
		FixAllRunnerDisplay display = new FixAllRunnerDisplay(sketch);
		display.setFixerList(getFixerSelectionPanel().getCurrentFixers());
		// The runner of the last finished check, whose results the list shows.
		display.setRunner(runner);
		run(display);
	}

	/**
	 * Sets whether each new molecule of the sketch is checked at once.
	 */
	public void setAutoCheckEnabled(boolean autoCheckEnabled) {
		this.autoCheckEnabled = autoCheckEnabled;
	}

	private void run(CheckerRunnerDisplay display) {
		setText(CHECKING_TEXT);
		getFixerSelectionPanel().showWaitView();
		// Returns only when the run is over.
		display.start();
		// A canceled run keeps no results: the old ones are shown as stale.
		if (display.getResultList() == null) {
			markChanged();
			return;
		}
		runner = display.getRunner();
		getFixerSelectionPanel().setCheckerResultList(runner);
		int count = display.getResultList().size();
		// 3 results give "3 problem(s) found".
		setText(count == 0 ? NO_PROBLEM_TEXT : count + PROBLEMS_TEXT);
		setIcon(count == 0 ? OK_ICON : WARNING_ICON);
	}

	private void fix(StructureCheckerResult result, StructureFixer fixer) {
		sketch.getEditor().historize(true);
		fixer.fix(result);
		sketch.repaint();
		// Checked again after every fix, since the listed problems describe the molecule before
		// it.
		performCheck();
	}

	private void moleculeChanged() {
		if (autoCheckEnabled) {
			performCheck();
		} else {
			markChanged();
		}
	}

	private void markChanged() {
		setText(CHANGED_TEXT);
		setIcon(null);
		// The list is marked dirty before the invalidated view is shown.
		getFixerSelectionPanel().setDirty(true);
		getFixerSelectionPanel().showInvalidatedView();
	}

	/**
	 * An object found in several results gets one item per fixer of each, labeled "checker name:
	 * fixer name". Null before the first check or when no fixer applies.
	 */
	private JMenu createFixerMenu(Object object) {
		JMenu menu = null;
		if (runner != null) {
			for (final StructureCheckerResult result : runner.getResultList()) {
				// The same object is looked for among both the atoms and the bonds, so one method
				// serves both menus.
				if (result.getAtoms().contains(object) || result.getBonds().contains(object)) {
					for (final StructureFixer fixer : runner.getFixers(result)) {
						if (menu == null) {
							menu = new JMenu("Fix");
						}
						menu.add(new AbstractAction(result.getSource().getDescriptor().getName() + ": "
								+ fixer.getDescriptor().getName()) {

							private static final long serialVersionUID = 1L;

							public void actionPerformed(ActionEvent e) {
								fix(result, fixer);
							}
						});
					}
				}
			}
		}
		return menu;
	}
}
