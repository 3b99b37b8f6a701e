// Stand-in for the maker's checker library (beldetia.checkers), which can't be had.
package beldetia.checkers;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.List;

/**
 * Finds R atoms (R, R1, R2, ...): all of them, or those that are disconnected
 * (no bond), generic (one bond), linkers (two bonds) or nested (bonded to
 * another R atom).
 */
@CheckerInfo(name = "R-atom Checker",
        description = "Finds R atoms.",
        helpText = "Finds R atoms: all of them, or the disconnected ones (no bond), the generic ones (one bond), "
                + "the linkers (two bonds) and the nested ones (bonded to another R atom).",
        editorClassName = "beldetia.marvin.sketch.swing.modules.checker.editors.RatomCheckerEditor")
public class RatomChecker extends StructureChecker {

    private boolean searchAll = true;
    private boolean searchDisconnected = false;
    private boolean searchGeneric = false;
    private boolean searchLinker = false;
    private boolean searchNested = false;

    @Override
    protected void collect(Molecule molecule, List<MolAtom> atoms, List<MolBond> bonds) {
        for (int i = 0; i < molecule.getAtomCount(); i++) {
            MolAtom atom = molecule.getAtom(i);
            if (!isRatom(atom)) {
                continue;
            }
            List<MolAtom> neighbors = molecule.getNeighbors(atom);
            boolean nested = false;
            for (MolAtom neighbor : neighbors) {
                nested |= isRatom(neighbor);
            }
            if (searchAll || searchDisconnected && neighbors.isEmpty() || searchGeneric && neighbors.size() == 1
                    || searchLinker && neighbors.size() == 2 || searchNested && nested) {
                atoms.add(atom);
            }
        }
    }

    /** Whether the atom is an R atom: its label is R or R followed by a number. */
    static boolean isRatom(MolAtom atom) {
        return atom.getSymbol() != null && atom.getSymbol().matches("R[0-9]*");
    }

    public boolean isSearchAll() {
        return searchAll;
    }

    public void setSearchAll(boolean searchAll) {
        this.searchAll = searchAll;
    }

    public boolean isSearchDisconnected() {
        return searchDisconnected;
    }

    public void setSearchDisconnected(boolean searchDisconnected) {
        this.searchDisconnected = searchDisconnected;
    }

    public boolean isSearchGeneric() {
        return searchGeneric;
    }

    public void setSearchGeneric(boolean searchGeneric) {
        this.searchGeneric = searchGeneric;
    }

    public boolean isSearchLinker() {
        return searchLinker;
    }

    public void setSearchLinker(boolean searchLinker) {
        this.searchLinker = searchLinker;
    }

    public boolean isSearchNested() {
        return searchNested;
    }

    public void setSearchNested(boolean searchNested) {
        this.searchNested = searchNested;
    }
}
