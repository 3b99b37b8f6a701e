// Stand-in for the maker's checker library (beldetia.checkers), which can't be had.
package beldetia.checkers.runner;

import beldetia.checkers.StructureChecker;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.fixers.StructureFixer;
import beldetia.fixers.StructureFixerFactory;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs a list of checkers on a molecule and keeps their results.
 */
public class CheckerRunner {

    private final List<StructureChecker> checkers;
    private Molecule molecule = null;
    private List<StructureCheckerResult> resultList = new ArrayList<StructureCheckerResult>();
    private volatile boolean checking = false;
    private volatile boolean canceled = false;
    private volatile int current = 0;

    public CheckerRunner(List<StructureChecker> checkers) {
        this.checkers = checkers;
    }

    public void setMolecule(Molecule molecule) {
        this.molecule = molecule;
    }

    /** Runs each available and valid checker in order; {@link #cancel()} stops it. */
    public void check() {
        checking = true;
        canceled = false;
        List<StructureCheckerResult> results = new ArrayList<StructureCheckerResult>();
        for (current = 0; current < checkers.size() && !canceled; current++) {
            StructureChecker checker = checkers.get(current);
            if (molecule != null && checker.isAvailable() && checker.isValid()) {
                StructureCheckerResult result = checker.check(molecule);
                if (result != null) {
                    results.add(result);
                }
            }
        }
        resultList = results;
        checking = false;
    }

    public boolean isChecking() {
        return checking;
    }

    public void cancel() {
        canceled = true;
    }

    /** Index of the checker running now. */
    public int getCurrent() {
        return current;
    }

    public int getProgessLength() {
        return checkers.size();
    }

    public List<StructureCheckerResult> getResultList() {
        return resultList;
    }

    /** Returns the fixers of the result's checker, always in the same order. */
    public List<StructureFixer> getFixers(StructureCheckerResult result) {
        return StructureFixerFactory.getFixers(result.getSource());
    }

    public List<StructureChecker> getCheckerConfiguration() {
        return checkers;
    }
}
