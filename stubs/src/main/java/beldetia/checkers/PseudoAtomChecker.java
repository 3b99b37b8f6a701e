// Stand-in for the maker's checker library (beldetia.checkers), which can't be had.
package beldetia.checkers;

import beldetia.checkers.util.AtomLabels;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.List;

/**
 * Finds pseudo atoms: atoms whose label is neither an element nor an R atom,
 * but the excluded labels.
 */
@CheckerInfo(name = "Pseudo Atom Checker",
        description = "Finds pseudo atoms.",
        helpText = "Finds atoms whose label is neither an element nor an R atom. Labels in the excluded list "
                + "are left alone.",
        editorClassName = "beldetia.marvin.sketch.swing.modules.checker.editors.PseudoAtomCheckerEditor")
public class PseudoAtomChecker extends StructureChecker {

    private AtomLabels excluded = AtomLabels.parse("");

    public AtomLabels getExcluded() {
        return excluded;
    }

    public void setExcluded(AtomLabels excluded) {
        this.excluded = excluded == null ? AtomLabels.parse("") : excluded;
    }

    @Override
    protected void collect(Molecule molecule, List<MolAtom> atoms, List<MolBond> bonds) {
        for (int i = 0; i < molecule.getAtomCount(); i++) {
            MolAtom atom = molecule.getAtom(i);
            if (!atom.isElement() && !RatomChecker.isRatom(atom) && !excluded.contains(atom.getSymbol())) {
                atoms.add(atom);
            }
        }
    }
}
