// Stand-in for the maker's checker library (beldetia.checkers), which can't be had.
package beldetia.checkers;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Finds atoms with a valence property: those where it is the element's usual
 * valence (default) and/or those where it is not (non-default).
 */
@CheckerInfo(name = "Valence Property Checker",
        description = "Finds atoms with a valence property.",
        helpText = "Finds atoms whose valence is set as a property: where it is the usual valence of the element "
                + "(default), where it is not (non-default), or both.",
        editorClassName = "beldetia.marvin.sketch.swing.modules.checker.editors.ValencePropertyCheckerEditor")
public class ValencePropertyChecker extends StructureChecker {

    /** The usual valence of each element with charge -1, 0 and +1. */
    private static final Map<String, int[]> USUAL_VALENCE = new HashMap<String, int[]>();

    static {
        USUAL_VALENCE.put("H", new int[] {0, 1, 0});
        USUAL_VALENCE.put("Li", new int[] {0, 1, 0});
        USUAL_VALENCE.put("Na", new int[] {0, 1, 0});
        USUAL_VALENCE.put("K", new int[] {0, 1, 0});
        USUAL_VALENCE.put("Mg", new int[] {1, 2, 1});
        USUAL_VALENCE.put("B", new int[] {4, 3, 2});
        USUAL_VALENCE.put("Al", new int[] {4, 3, 2});
        USUAL_VALENCE.put("C", new int[] {3, 4, 3});
        USUAL_VALENCE.put("Si", new int[] {3, 4, 3});
        USUAL_VALENCE.put("N", new int[] {2, 3, 4});
        USUAL_VALENCE.put("P", new int[] {2, 3, 4});
        USUAL_VALENCE.put("O", new int[] {1, 2, 3});
        USUAL_VALENCE.put("S", new int[] {1, 2, 3});
        USUAL_VALENCE.put("Se", new int[] {1, 2, 3});
        USUAL_VALENCE.put("F", new int[] {0, 1, 2});
        USUAL_VALENCE.put("Cl", new int[] {0, 1, 2});
        USUAL_VALENCE.put("Br", new int[] {0, 1, 2});
        USUAL_VALENCE.put("I", new int[] {0, 1, 2});
    }

    private boolean searchDefaultValence = true;
    private boolean searchNonDefaultValence = true;

    @Override
    protected void collect(Molecule molecule, List<MolAtom> atoms, List<MolBond> bonds) {
        for (int i = 0; i < molecule.getAtomCount(); i++) {
            MolAtom atom = molecule.getAtom(i);
            if (atom.getValenceProperty() < 0) {
                continue;
            }
            int[] usual = USUAL_VALENCE.get(atom.getSymbol());
            boolean isDefault = usual != null && atom.getCharge() >= -1 && atom.getCharge() <= 1
                    && usual[atom.getCharge() + 1] == atom.getValenceProperty();
            if (isDefault ? searchDefaultValence : searchNonDefaultValence) {
                atoms.add(atom);
            }
        }
    }

    public boolean isSearchDefaultValence() {
        return searchDefaultValence;
    }

    public void setSearchDefaultValence(boolean searchDefaultValence) {
        this.searchDefaultValence = searchDefaultValence;
    }

    public boolean isSearchNonDefaultValence() {
        return searchNonDefaultValence;
    }

    public void setSearchNonDefaultValence(boolean searchNonDefaultValence) {
        this.searchNonDefaultValence = searchNonDefaultValence;
    }
}
