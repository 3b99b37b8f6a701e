/*
 * Runs a checker on a worker thread while the calling event thread waits inside start(). A helper
 * thread gives the run DIALOG_DELAY milliseconds. If the run is over by then, the helper calls
 * stop() itself; otherwise it starts the progress timer and wakes start(), which then opens the
 * modal dialog. The timer polls the runner on the event thread until checking ends, and stop()
 * collects the results, hides the dialog and wakes any waiter. State changes go through this
 * object's monitor, and the canceled flag decides whether getResultList returns null.
 */
package beldetia.marvin.sketch.swing.modules.checker;

import beldetia.checkers.result.StructureCheckerResult;
import beldetia.checkers.runner.CheckerRunner;
import beldetia.license.LicenseThread;
import beldetia.marvin.sketch.swing.SketchPanel;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Runs a {@link CheckerRunner} on the molecule of a sketch. When the run takes
 * long, a modal dialog shows its progress and lets the user cancel it. Start it
 * on the event dispatch thread.
 */
public class CheckerRunnerDisplay {

	private static final String IN_PROGRESS_MESSAGE = "Structure checking in progress, please wait...";
	private static final String PROGRESS_COMPLETED = "Checking completed.";
	private static final String DIALOG_TITLE = "Structure Checker";
	/**
	 * Runs that end within this many milliseconds never show the dialog.
	 */
	private static final int DIALOG_DELAY = 500;
	/**
	 * Period, in milliseconds, at which the timer polls the runner's progress on the event thread.
	 */
	private static final int PROGRESS_CHECK_DELAY = 100;

	protected final SketchPanel sketch;
	protected CheckerRunner runner = null;
	/**
	 * Set only by the Cancel button; stop() then leaves resultList null.
	 */
	protected boolean canceled = false;
	protected boolean runMode = false;
	protected Timer progressCheckTimer = null;
	protected List<StructureCheckerResult> resultList = null;
	protected Runnable dialogDisplayerRunnable = null;

	private Thread checkThread = null;
	private JDialog dialog = null;
	private JButton closeButton = null;
	private JProgressBar progressBar = null;
	private JLabel messageLabel = null;

	public CheckerRunnerDisplay(SketchPanel sketch) {
		this.sketch = sketch;
		progressCheckTimer = new Timer(PROGRESS_CHECK_DELAY, new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// a finished run is handled once: the next one restarts the timer
				if (!getRunner().isChecking()) {
					progressCheckTimer.stop();
				}
				progressCheckPerformed();
			}
		});
	}

	public CheckerRunner getRunner() {
		return runner;
	}

	public void setRunner(CheckerRunner runner) {
		this.runner = runner;
	}

	/**
	 * Checks the molecule of the sketch, and returns when the run is over.
	 */
	public synchronized void start() {
		// The molecule is taken now, on the calling thread, before the worker starts.
		getRunner().setMolecule(sketch.getMol());
		canceled = false;
		setRunMode(true);
		checkThread = new LicenseThread(new Runnable() {

			public void run() {
				getRunner().check();
			}
		});
		checkThread.start();
		// The helper's synchronized block cannot enter until wait() below releases this monitor,
		// so its notify cannot come before the wait and be lost.
		new Thread(getDialogDisplayerRunnable()).start();
		try {
			wait();
		} catch (InterruptedException ex) {
		}
		// A false runMode means the helper saw the run finish and already called stop(); otherwise
		// the run is still going, and the modal dialog blocks here until stop() hides it.
		if (runMode) {
			getDialog().setVisible(true);
		}
	}

	/**
	 * While the modal dialog is open, events run on the same thread that still holds this monitor
	 * inside start(), so the timer's and the button's calls re-enter it instead of blocking.
	 */
	protected synchronized void stop() {
		// On cancel this asks the runner to stop; after a normal end isChecking is already false.
		if (getRunner().isChecking()) {
			getRunner().cancel();
		}
		progressCheckTimer.stop();
		setRunMode(false);
		// A canceled run yields null, which the caller takes as having no results.
		resultList = canceled ? null : getRunner().getResultList();
		hideDialog();
		// Wakes start() in the case where the helper called stop() before any dialog was needed.
		notify();
	}

	protected void setRunMode(boolean runMode) {
		this.runMode = runMode;
		// One button serves both modes: Cancel while running, Close afterwards.
		getCloseButton().setText(runMode ? "Cancel" : "Close");
		getProgressBar().setVisible(runMode);
		getMessageLabel().setText(runMode ? IN_PROGRESS_MESSAGE : PROGRESS_COMPLETED);
	}

	/**
	 * Returns the results of the run, or null when it was canceled.
	 */
	public List<StructureCheckerResult> getResultList() {
		return resultList;
	}

	protected String getDialogTitle() {
		return DIALOG_TITLE;
	}

	/**
	 * Returns the work that waits a little for the run and either ends it or has
	 * the progress dialog shown.
	 */
	protected Runnable getDialogDisplayerRunnable() {
		if (dialogDisplayerRunnable == null) {
			dialogDisplayerRunnable = new Runnable() {

				public void run() {
					synchronized (CheckerRunnerDisplay.this) {
						try {
							// Gives the worker up to DIALOG_DELAY milliseconds to finish before
							// deciding.
							checkThread.join(DIALOG_DELAY);
						} catch (InterruptedException ex) {
						}
						if (checkThread.isAlive()) {
							// Progress is polled only for runs that outlast the delay.
							progressCheckTimer.start();
							CheckerRunnerDisplay.this.notify();
						} else {
							stop();
						}
					}
				}
			};
		}
		return dialogDisplayerRunnable;
	}

	protected void progressCheckPerformed() {
		if (getRunner().isChecking()) {
			// Float division keeps the fraction: 3 of 12 steps gives 0.25, times 100, shown as 25;
			// integer division would show 0 until the end.
			getProgressBar().setValue((int) ((float) getRunner().getCurrent() / getRunner().getProgessLength() * 100.0f));
		} else {
			stop();
		}
	}

	protected JDialog getDialog() {
		if (dialog == null) {
			// Three columns, an 8dlu margin on each side of a 200dlu column that can grow; the
			// rows hold the label, the progress bar and the button, with gaps between them.
			JPanel content = new JPanel(new FormLayout("8dlu, fill:200dlu:grow, 8dlu",
					"8dlu, pref, 4dlu, pref, 8dlu, pref, 8dlu"));
			CellConstraints cc = new CellConstraints();
			content.add(getMessageLabel(), cc.xy(2, 2));
			content.add(getProgressBar(), cc.xy(2, 4));
			content.add(getCloseButton(), cc.xy(2, 6, CellConstraints.CENTER, CellConstraints.DEFAULT));
			dialog = DialogFactory.createDialog(SwingUtilities.getWindowAncestor(sketch), content,
					getDialogTitle(), sketch, false);
			dialog.setModal(true);
			// Closing the window does nothing, so the run ends only through the button or by
			// finishing.
			dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
			((DialogFactory.CustomDialog) dialog).forcePack();
			dialog.setLocationRelativeTo(sketch);
		}
		return dialog;
	}

	protected void hideDialog() {
		if (dialog != null && dialog.isVisible()) {
			dialog.setVisible(false);
		}
	}

	/**
	 * Returns the button that cancels the run while it goes, and closes the
	 * dialog after it.
	 */
	protected JButton getCloseButton() {
		if (closeButton == null) {
			closeButton = new JButton(new AbstractAction() {

				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					if (runMode) {
						canceled = true;
						stop();
					} else {
						hideDialog();
					}
				}
			});
		}
		return closeButton;
	}

	protected JProgressBar getProgressBar() {
		if (progressBar == null) {
			// The range 0 to 100 matches the percentage computed in progressCheckPerformed.
			progressBar = new JProgressBar(0, 100);
			progressBar.setStringPainted(true);
		}
		return progressBar;
	}

	protected JLabel getMessageLabel() {
		if (messageLabel == null) {
			messageLabel = new JLabel();
		}
		return messageLabel;
	}
}
