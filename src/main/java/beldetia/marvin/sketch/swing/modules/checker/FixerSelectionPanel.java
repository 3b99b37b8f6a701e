/*
 * Lists the latest checker results in a table and lets the user fix the selected problem or all of
 * them, handing both requests to the statusbar component on a later event-queue turn. A card
 * layout swaps the table for a message card that shows either a wait notice or a notice that the
 * structure changed, with buttons to recheck or to turn on automatic checking. The Fix and Fix All
 * actions are enabled only while the panel is not dirty and the runner offers fixers for the
 * selected row or for any row. setCheckerResultList refills the table, clears the dirty flag and
 * returns to the table card.
 */
package beldetia.marvin.sketch.swing.modules.checker;

import beldetia.checkers.InvalidChecker;
import beldetia.checkers.StructureChecker;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.checkers.runner.CheckerRunner;
import beldetia.fixers.StructureFixer;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public class FixerSelectionPanel extends JPanel {

	private static final long serialVersionUID = -5166069706593339180L;
	private static final String EMPTY_TABLE_MESSAGE = "There are no problems found.";
	private static final String IN_PROGRESS_MESSAGE = "Structure Checker is working, please wait...";
	private static final String INVALIDATED_MESSAGE = "Structure has been changed since last check.You can check manually by pressing the button.";
	private static final String AUTOCHECK_ENABLE_TEXT = "To automatically recheck molecule on every change, You can enable automatic structure checking.";
	private static final String FIXER_COLUMN_TITLE = "Problem list";
	private static final String TOOLTIP_EXTRA_FOR_NO_FIXERS = "<i>This problem can not be fixed</i>";
	private static final String TOOLTIP_EXTRA_FOR_FIXERS = "<i>You can apply a fix for this problem</i>";
	private static final String TOOLTIP_FIX_ALL = "Try to fix all problems in the list with the specified options.";
	private static final String TOOLTIP_FIX_SELECTED = "Try to fix the selected problem with the specified option.";
	/**
	 * Card names used both when the cards are added in getTableHolder and when a card is shown, so
	 * the two uses must stay in step.
	 */
	private static final String TABLE_VIEW = "table";
	private static final String MESSAGE_VIEW = "message";
	/**
	 * Loaded from the classpath when the class is initialized.
	 */
	private static final ImageIcon ERROR_ICON = new ImageIcon(FixerSelectionPanel.class.getResource(
			"/com/beldetia/icons/checker/statusbar_checker_warning16.png"));
	
	private CheckerTable fixersTable = null;
	private JButton fixButton = null;
	private JButton fixAllButton = null;
	private JPanel tableHolder = null;
	private JPanel textPanel = null;
	private JButton recheckButton = null;
	private JButton autocheckButton = null;
	private JTextPane messageTextPart1 = null;
	private JTextPane messageTextPart2 = null;
	private JPanel errorArea = null;
	/**
	 * While true, updateButtons disables both fix actions whatever the table holds;
	 * setCheckerResultList resets it to false.
	 */
	private boolean dirty = false;
	/**
	 * Null until setCheckerResultList supplies one; while null no row counts as fixable and
	 * getCurrentFixers returns an empty list.
	 */
	private CheckerRunner runner = null;
	
	private final CheckerStatusbarComponent checkerComponent;
	
	/**
	 * The selected row is read only when the deferred runnable runs, after the current event has
	 * been handled.
	 */
	private final Action FIX_ACTION = new AbstractAction() {
		
		private static final long serialVersionUID = 9067591330161382902L;

		public void actionPerformed(ActionEvent e) {
			SwingUtilities.invokeLater(new Runnable() {
				
				public void run() {
					checkerComponent.performFix(getSelectedResult());
				}
			});
		}
	};
	
	private final Action FIX_ALL_ACTION = new AbstractAction() {
		
		private static final long serialVersionUID = -244452693956384606L;

		public void actionPerformed(ActionEvent e) {
			SwingUtilities.invokeLater(new Runnable() {
				
				public void run() {
					checkerComponent.performFixAll();
				}
			});
		}
	};
	
	public FixerSelectionPanel(CheckerStatusbarComponent checkerComponent) {
		this.checkerComponent = checkerComponent;
		initComponents();
	}
	
	private void initComponents() {
		CellConstraints cc = new CellConstraints();
		FormLayout layout = new FormLayout(
				"4dlu, fill:min:grow, min, 2dlu, min, 4dlu",
				"4dlu, fill:pref:grow, 2dlu, pref, 2dlu, pref, 4dlu");
		// Columns 3 and 5 hold the two buttons, and grouping them gives both the same width; the
		// table spans columns 2 to 5 and the growing row 2 takes any extra height.
		layout.setColumnGroups(new int[][]{{3, 5}});
		setLayout(layout);
		add(getTableHolder(), cc.xyw(2, 2, 4));
		add(getErrorPanel(), cc.xyw(3, 4, 4));
		add(getFixAllButton(), cc.xy(3, 6));
		add(getFixButton(), cc.xy(5, 6));
		// With no runner yet, both actions start disabled.
		updateButtons();
	}
	
	/**
	 * Collects, in row order, the fixer option chosen in each row: a selected index of 1 picks the
	 * second entry of runner.getFixers for that row's result. Rows whose index is -1 or whose cell
	 * is not a CheckerResultWrapper add nothing.
	 */
	public List<StructureFixer> getCurrentFixers() {
		List<StructureFixer> fixers = new ArrayList<StructureFixer>();
		for (int i = 0; i < getFixersTable().getRowCount(); i++) {
			CheckerResultWrapper item = getResult(i);
			if (item != null && runner != null) {
				if (item.getSelectedIndex() != -1) {
					List<StructureFixer> fixerList = runner.getFixers(item.getResult());
					fixers.add(fixerList.get(item.getSelectedIndex()));
				}
			}
		}
		return fixers;
	}
	
	public void clearSelection() {
		getFixersTable().getSelectionModel().clearSelection();
	}
	
	/**
	 * Reads column 0 of the model at the selected row; returns null when nothing is selected or
	 * the cell holds another type.
	 */
	public CheckerResultWrapper getSelectedResult() {
		int row = getFixersTable().getSelectedRow();
		if (row != -1) {
			Object value = getFixersTable().getModel().getValueAt(row, 0);
			if (value instanceof CheckerResultWrapper) {
				return (CheckerResultWrapper)value;
			}
		}
		return null;
	}
	
	private CheckerResultWrapper getResult(int row) {
		if (row != -1) {
			Object value = getFixersTable().getModel().getValueAt(row, 0);
			if (value instanceof CheckerResultWrapper) {
				return (CheckerResultWrapper)value;
			}
		}
		return null;
	}
	
	private JTextPane getMessageTextPart1() {
		if (messageTextPart1 == null) {
			messageTextPart1 = new JTextPane();
			messageTextPart1.setBorder(null);
			messageTextPart1.setBackground(Color.WHITE);
			messageTextPart1.setForeground(Color.GRAY);
			messageTextPart1.setFocusable(false);
			messageTextPart1.setEditable(false);
			// Centers the paragraph text; passing false merges the alignment into the existing
			// paragraph attributes instead of replacing them.
			SimpleAttributeSet attribs = new SimpleAttributeSet();
			StyleConstants.setAlignment(attribs , StyleConstants.ALIGN_CENTER );
			messageTextPart1.setParagraphAttributes( attribs , false );
		}
		return messageTextPart1;
	}
	
	private JTextPane getMessageTextPart2() {
		if (messageTextPart2 == null) {
			messageTextPart2 = new JTextPane();
			messageTextPart2.setBorder(null);
			messageTextPart2.setBackground(Color.WHITE);
			messageTextPart2.setForeground(Color.GRAY);
			messageTextPart2.setFocusable(false);
			messageTextPart2.setEditable(false);
			SimpleAttributeSet attribs = new SimpleAttributeSet();
			StyleConstants.setAlignment(attribs ,StyleConstants.ALIGN_CENTER );
			messageTextPart2.setParagraphAttributes( attribs , false );
			messageTextPart2.setText(AUTOCHECK_ENABLE_TEXT);
		}
		return messageTextPart2;
	}
	
	private JButton getRecheckButton() {
		if (recheckButton == null) {
			recheckButton = new JButton(new AbstractAction() {
				
				private static final long serialVersionUID = 9067591330161382902L;

				public void actionPerformed(ActionEvent e) {
					checkerComponent.performCheck();
				}
			});
			recheckButton.setText("Check structure again");
			recheckButton.setContentAreaFilled(false);
			recheckButton.setIcon(new ImageIcon(getClass().getResource("/com/beldetia/icons/checker/recheck24.png")));
		}
		return recheckButton;
	}
	
	private JButton getAutocheckButton() {
		if (autocheckButton == null) {
			autocheckButton = new JButton(new AbstractAction() {
				
				private static final long serialVersionUID = -244452693956384606L;

				// Runs a check first, then turns on automatic checking.
				public void actionPerformed(ActionEvent e) {
					checkerComponent.performCheck();
					checkerComponent.setAutoCheckEnabled(true);
				}
			});
			autocheckButton.setText("Enable automatic checking");
			autocheckButton.setContentAreaFilled(false);
		}
		return autocheckButton;
	}
	
	private JPanel getTextPanel() {
		if (textPanel == null) {
			textPanel = new JPanel();
			CellConstraints cc = new CellConstraints();
			// The growing outer rows and columns center the texts and buttons inside the white
			// bordered card, and the 16dlu row separates the recheck part from the autocheck part.
			textPanel.setLayout(new FormLayout("4dlu, fill:pref:grow, pref, fill:pref:grow, 4dlu", 
					"4dlu, fill:pref:grow, pref, 2dlu, pref, 16dlu, pref, 2dlu, pref, fill:pref:grow, 4dlu"));
			textPanel.add(getMessageTextPart1(), cc.xyw(2, 3, 3));
			textPanel.add(getRecheckButton(), cc.xy(3, 5));
			textPanel.add(getMessageTextPart2(), cc.xyw(2, 7, 3));
			textPanel.add(getAutocheckButton(), cc.xy(3, 9));
			textPanel.setBackground(Color.WHITE);
			textPanel.setBorder(BorderFactory.createLineBorder(Color.DARK_GRAY));
		}
		return textPanel;
	}
	
	/**
	 * Disables both actions directly, without consulting the dirty flag; they stay disabled until
	 * updateButtons runs again through setDirty, setCheckerResultList or a selection change. Only
	 * the first message is left visible on the card.
	 */
	public void showWaitView() {
		FIX_ACTION.setEnabled(false);
		FIX_ALL_ACTION.setEnabled(false);
		getMessageTextPart1().setText(IN_PROGRESS_MESSAGE);
		getMessageTextPart2().setVisible(false);
		getRecheckButton().setVisible(false);
		getAutocheckButton().setVisible(false);
		((CardLayout)getTableHolder().getLayout()).show(getTableHolder(), MESSAGE_VIEW);
	}
	
	private void showTableView() {
		((CardLayout)getTableHolder().getLayout()).show(getTableHolder(), TABLE_VIEW);
	}
	
	/**
	 * Shows the full message card with both buttons and the second text; the action states are
	 * left as they are.
	 */
	public void showInvalidatedView() {
		getMessageTextPart1().setText(INVALIDATED_MESSAGE);
		getMessageTextPart2().setVisible(true);
		getRecheckButton().setVisible(true);
		getAutocheckButton().setVisible(true);
		((CardLayout)getTableHolder().getLayout()).show(getTableHolder(), MESSAGE_VIEW);
	}
	
	private JPanel getTableHolder() {
		if (tableHolder == null) {
			tableHolder = new JPanel();
			tableHolder.setLayout(new CardLayout());
			tableHolder.add(getFixersTable(), TABLE_VIEW);
			tableHolder.add(getTextPanel(), MESSAGE_VIEW);
		}
		return tableHolder;
	}
	
	private JPanel getErrorPanel() {
		if (errorArea == null) {
			errorArea = new JPanel();
			// Glue on both sides of the icon and text centers them along the line axis.
			errorArea.setLayout(new BoxLayout(errorArea, BoxLayout.LINE_AXIS));
			JPanel contents = new JPanel(new BorderLayout());
			contents.add(new JLabel(ERROR_ICON), BorderLayout.WEST);
			JLabel errorText = new JLabel();
			errorText.setAlignmentX(Component.CENTER_ALIGNMENT);
			errorText.setText("Configuration contains invalid checkers!");
			contents.add(errorText, BorderLayout.CENTER);
			errorArea.add(Box.createHorizontalGlue());
			errorArea.add(contents);
			errorArea.add(Box.createHorizontalGlue());
		}
		return errorArea;
	}
	
	private CheckerTable getFixersTable() {
		if (fixersTable == null) {
			fixersTable = new CheckerTable(FIXER_COLUMN_TITLE, EMPTY_TABLE_MESSAGE);
			fixersTable.setTooltipExtraForEditorSupport(TOOLTIP_EXTRA_FOR_FIXERS);
			fixersTable.setTooltipExtraForNoEditorSupport(TOOLTIP_EXTRA_FOR_NO_FIXERS);
			fixersTable.setPreferredSize(new Dimension(200, 200));
			// Each selection change re-evaluates both actions.
			fixersTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				
				public void valueChanged(ListSelectionEvent e) {
					updateButtons();
				}
			});
		}
		return fixersTable;
	}
	
	private JButton getFixButton() {
		if (fixButton == null) {
			fixButton = new JButton(FIX_ACTION);
			fixButton.setText("Fix Selected");
			fixButton.setToolTipText(TOOLTIP_FIX_SELECTED);
			fixButton.setIcon(new ImageIcon(getClass().getResource("/com/beldetia/icons/checker/fix24.png")));
		}
		return fixButton;
	}
	
	private JButton getFixAllButton() {
		if (fixAllButton == null) {
			fixAllButton = new JButton(FIX_ALL_ACTION);
			fixAllButton.setText("Fix All");
			fixAllButton.setToolTipText(TOOLTIP_FIX_ALL);
			fixAllButton.setIcon(new ImageIcon(getClass().getResource("/com/beldetia/icons/checker/fixall24.png")));
		}
		return fixAllButton;
	}
	
	/**
	 * The table is cleared before the runner is read, so a null runner leaves an empty table and
	 * both actions disabled, while the error panel keeps its current visibility.
	 */
	public void setCheckerResultList(CheckerRunner runner) {
		getFixersTable().clear();
		this.runner = runner;
		if (this.runner != null) {
			if (this.runner.getResultList() != null) {
				for (StructureCheckerResult result : this.runner.getResultList()) {
					getFixersTable().getModel().addRow(new Object[] {new CheckerResultWrapper(runner, result)});
				}
			}
			// The warning shows whenever the checker configuration holds at least one
			// InvalidChecker.
			if (isErrorInConfiguration()) {
				getErrorPanel().setVisible(true);
			} else {
				getErrorPanel().setVisible(false);
			}
		}
		setDirty(false);
		showTableView();
		getFixersTable().repaint();
	}

	/**
	 * Requires a non-null runner; it is called only after setCheckerResultList has checked for
	 * that.
	 */
	private boolean isErrorInConfiguration() {
		for (StructureChecker checker : runner.getCheckerConfiguration()) {
			if (checker instanceof InvalidChecker) {
				return true;
			}
		}
		return false;
	}
	
	private boolean canFixSelected() {
		CheckerResultWrapper resultItem = getSelectedResult();
		// True only when a row is selected, a runner exists and the runner lists at least one
		// fixer for that row's wrapper.
		return (resultItem != null && runner != null) ? 
				!runner.getFixers(resultItem).isEmpty() : false;
	}
	
	private boolean canFixAny() {
		boolean result = false;
		// The !result condition ends the scan at the first row that has a fixer.
		for (int i = 0; i < getFixersTable().getModel().getRowCount() && !result; i++) {
			Object value = getFixersTable().getModel().getValueAt(i, 0);
			if (runner != null) {
				if (value instanceof CheckerResultWrapper) {
					CheckerResultWrapper item = (CheckerResultWrapper)value;
					result |= !runner.getFixers(item).isEmpty();
				}
			}
		}
		return result;
	}
	
	private void updateButtons() {
		FIX_ACTION.setEnabled(!dirty && canFixSelected());
		FIX_ALL_ACTION.setEnabled(!dirty && canFixAny());
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
		updateButtons();
	}
	
	/**
	 * Clears the highlight on every row, then, when the object is a MolAtom or MolBond, highlights
	 * each row whose result lists that very instance among its atoms or bonds; null or any other
	 * object leaves all rows unhighlighted.
	 */
	public void updateObjectAtPointer(Object object) {
		for(int i=0; i<getFixersTable().getRowCount();i++){
			Object obj = getFixersTable().getModel().getValueAt(i, 0);
			if (obj instanceof CheckerResultWrapper) {
				CheckerResultWrapper item = (CheckerResultWrapper)obj;
				item.setHighlighted(false);

				if (object!=null && (object instanceof MolAtom||object instanceof MolBond)) {
					List<?>  list =  object instanceof MolAtom ?
										item.getResult().getAtoms() :
											item.getResult().getBonds();
					for(int j=0; j<list.size()  && item.isHighlighted()==false; j++) {
						// Matches by reference, not equals, and the loop condition stops the scan
						// once the row is highlighted.
						if (list.get(j) == object){
							item.setHighlighted(true);
						}
						
					}
				}

			}
		}
		
		getFixersTable().repaint(); 
	}

	/**
	 * Outside listeners go on the table's selection model next to the internal one that updates
	 * the buttons.
	 */
	public void addListSelectionListener(ListSelectionListener listener) {
		getFixersTable().getSelectionModel().addListSelectionListener(listener);
	}

	public void removeListSelectionListener(ListSelectionListener listener) {
		getFixersTable().getSelectionModel().removeListSelectionListener(listener);
	}
}
