package beldetia.marvin.sketch.swing.modules.checker;

import beldetia.checkers.StructureChecker;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.checkers.runner.CheckerRunner;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.List;

/**
 * Wraps a checker result with the runner that found it, the fix option chosen
 * for it and its highlight state. Every member of the result is handed on to the
 * wrapped result.
 */
public class CheckerResultWrapper implements StructureCheckerResult {

    private final CheckerRunner runner;

    private final StructureCheckerResult result;

    private int selectedIndex;

    private boolean highlighted = false;

    public CheckerResultWrapper(CheckerRunner runner, StructureCheckerResult result) {
        this.runner = runner;
        this.result = result;
        // Starts at the first fixer the runner offers for this result, or at -1 when it offers
        // none, so that performFix then does nothing.
        this.selectedIndex = runner.getFixers(result).isEmpty() ? -1 : 0;
    }

    public CheckerRunner getRunner() {
        return runner;
    }

    public StructureCheckerResult getResult() {
        return result;
    }

    /**
     * Returns the index of the chosen fixer in the list of the runner's fixers
     * for this result, or -1 when there is no fixer.
     */
    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Not range-checked here. performFix reads the runner's fixers for this result at this index,
     * so pass an index into that list or -1.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    /**
     * Each StructureCheckerResult member below hands on to the wrapped result; only the runner,
     * fix choice and highlight are kept here.
     */
    public StructureChecker getSource() {
        return result.getSource();
    }

    public String getDescription() {
        return result.getDescription();
    }

    public List<MolAtom> getAtoms() {
        return result.getAtoms();
    }

    public List<MolBond> getBonds() {
        return result.getBonds();
    }

    public Molecule getMolecule() {
        return result.getMolecule();
    }
}
