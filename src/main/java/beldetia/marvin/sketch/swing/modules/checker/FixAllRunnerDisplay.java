/*
 * Applies a list of structure fixers one at a time to the sketch's molecule, re-running the
 * checker after each fix and reporting progress in the inherited dialog. start launches a check
 * and a helper thread, then waits on this object's monitor until that thread starts the progress
 * timer or calls stop. On each progress tick a busy runner only updates the bar; an idle one
 * either triggers the next fix on a LicenseThread or, with no fixers left, stops. setFixerList
 * must be called before start, since the tick and recheck code read the list.
 */
package beldetia.marvin.sketch.swing.modules.checker;

import beldetia.checkers.result.StructureCheckerResult;
import beldetia.checkers.runner.CheckerRunner;
import beldetia.fixers.StructureFixer;
import beldetia.license.LicenseThread;
import beldetia.marvin.sketch.swing.SketchPanel;

import java.util.List;

public class FixAllRunnerDisplay extends CheckerRunnerDisplay {

	private static final String IN_PROGRESS_MESSAGE = "Structure fixing in progress, please wait...";
	private static final String PROGRESS_COMPLETED = "Fixing completed.";
	private static final String DIALOG_TITLE = "Structure Fixer";
	private List<StructureFixer> fixerList = null;
	private boolean completed = false;
	private int initialFixerSize = 0;
	
	private final Runnable recheckRunnable = new Runnable() {
		
		@Override
		public void run() {
			if (!fixerList.isEmpty()) {
				// The head fixer is removed even when no matching result is found, so an unmatched
				// fixer is skipped rather than retried.
				StructureFixer fixer = fixerList.remove(0);
				StructureCheckerResult result = getResultForFixer(fixer);
				if (result != null) {
					sketch.getEditor().historize(true);
					fixer.fix(result);
					sketch.repaint();
				}					
			}
			progressCheckTimer.start();
			getRunner().setMolecule(sketch.getMol());
			getRunner().check();
		}
		
	};
	
	public FixAllRunnerDisplay(SketchPanel sketch) {
		super(sketch);
	}
	
	/**
	 * The given list is kept, not copied, so the removals in recheckRunnable change the caller's
	 * list; its starting size fixes the number of progress blocks.
	 */
	public void setFixerList(List<StructureFixer> fixerList) {
		this.initialFixerSize = fixerList.size();
		this.fixerList = fixerList;
	}
	
	public synchronized void start() {
		getRunner().setMolecule(sketch.getMol());
		canceled = false;
		completed = false;
		setRunMode(true);
		getRunner().check();
		new Thread(getDialogDisplayerRunnable()).start();
		try {
			// wait releases the monitor so the helper thread can enter its synchronized block and
			// later notify.
			wait();
		} catch (InterruptedException ex) {
		}
		if (!completed || !runMode) {
			getDialog().setVisible(true);
		}
	}
	
	protected void setRunMode(boolean runMode) {
		this.runMode = runMode;
		getCloseButton().setText(runMode ? "Cancel" : "Close");
		getProgressBar().setVisible(runMode);
		getMessageLabel().setText(runMode ? IN_PROGRESS_MESSAGE : PROGRESS_COMPLETED);
	}
	
	private StructureCheckerResult getResultForFixer(StructureFixer fixer) {
		if (!getRunner().isChecking()) {
			for (StructureCheckerResult result : getRunner().getResultList()) {
				List<StructureFixer> fixers = getRunner().getFixers(result);
				for (StructureFixer newFixer : fixers) {
					// The first result, in runner order, that offers a fixer with the same
					// descriptor name, ignoring case, wins.
					if (newFixer.getDescriptor().getName().equalsIgnoreCase(fixer.getDescriptor().getName())) {
						return result;
					}
				}
			}
		}
		return null;
	}
	
	protected synchronized void stop() {
		if (getRunner().isChecking()) {
			getRunner().cancel();
		}
		if (progressCheckTimer != null) {
			progressCheckTimer.stop();
		}
		setRunMode(false);
		completed = true;
		resultList = getRunner().getResultList();
		if (canceled) {
			// A canceled run leaves no results behind.
			resultList = null;
		}
		hideDialog();
		notify();
	}

	
	protected String getDialogTitle() {
		return DIALOG_TITLE;
	}
	
	protected Runnable getDialogDisplayerRunnable() {
		if (dialogDisplayerRunnable == null) {
			dialogDisplayerRunnable = new Runnable() {

				public void run() {
					synchronized (FixAllRunnerDisplay.this) {
						try {
							Thread.sleep(500);
						} catch (InterruptedException ex) {
						} finally {
							if (!completed) {
								progressCheckTimer.start();
								FixAllRunnerDisplay.this.notify();
							} else {
								stop();
							}
						}
					}
				}
				};
		}
		return dialogDisplayerRunnable;
	}
	
	protected void progressCheckPerformed() {
		if (getRunner().isChecking()) {
			// Progress has initialFixerSize + 1 blocks, the last one for the check after the final
			// fix. With 3 fixers blockSize is 25; after one fix with the runner at 40 of 80,
			// percent is 25 + (int)(0.25 * 50) = 37.
			int blockSize = 100 / (initialFixerSize + 1);
			int currentBlockpercent = (int)((float)getRunner().getCurrent() / getRunner().getProgessLength() * 100.0f);
			int percent = (initialFixerSize - fixerList.size()) * 
							 blockSize + (int)(blockSize/100.0f * currentBlockpercent);
			getProgressBar().setValue(percent);
			getProgressBar().setString("Processing: " + (fixerList.isEmpty() ? "Update molecule" : fixerList.get(0).getDescriptor().getName()));
		} else 	if (fixerList.isEmpty()) {
			stop();
		} else {
			new LicenseThread(recheckRunnable).start();
		}
	}
	
	public void setRunner(CheckerRunner runner) {
		this.runner = runner;
	}

}
