// Stand-in for the maker's checker library (beldetia.checkers), which can't be had.
package beldetia.checkers;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Finds atoms of the listed elements.
 */
@CheckerInfo(name = "Atom Type Checker",
        description = "Finds atoms of the listed elements.",
        helpText = "Finds atoms whose element is in the list. Write the element symbols separated by commas.",
        editorClassName = "beldetia.marvin.sketch.swing.modules.checker.editors.AtomTypeCheckerEditor")
public class AtomTypeChecker extends StructureChecker {

    private List<String> types = Arrays.asList("Li", "Na", "K", "Mg");

    /** Returns a copy of the element symbols. */
    public List<String> getTypes() {
        return new ArrayList<String>(types);
    }

    /** Sets the element symbols; they are trimmed and empty ones dropped. */
    public void setTypes(List<String> types) {
        List<String> trimmed = new ArrayList<String>();
        if (types != null) {
            for (String type : types) {
                if (type != null && !type.trim().isEmpty()) {
                    trimmed.add(type.trim());
                }
            }
        }
        this.types = trimmed;
    }

    @Override
    protected void collect(Molecule molecule, List<MolAtom> atoms, List<MolBond> bonds) {
        for (int i = 0; i < molecule.getAtomCount(); i++) {
            MolAtom atom = molecule.getAtom(i);
            if (types.contains(atom.getSymbol())) {
                atoms.add(atom);
            }
        }
    }
}
