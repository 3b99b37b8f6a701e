// Stand-in for the maker's checker library (beldetia.fixers), which can't be had.
package beldetia.fixers;

import beldetia.checkers.AtomTypeChecker;
import beldetia.checkers.PseudoAtomChecker;
import beldetia.checkers.RatomChecker;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

/**
 * Turns the atoms of the problem into carbon atoms, with the implicit
 * hydrogens that fill up their valence of four.
 */
@FixerInfo(name = "Convert to carbon",
        description = "Converts the atoms to carbon.",
        checkers = {PseudoAtomChecker.class, RatomChecker.class, AtomTypeChecker.class})
public class ConvertToCarbonFixer extends StructureFixer {

    @Override
    public boolean fix(StructureCheckerResult result) {
        Molecule molecule = result.getMolecule();
        boolean changed = false;
        for (MolAtom atom : result.getAtoms()) {
            if (molecule.indexOf(atom) < 0 || "C".equals(atom.getSymbol())) {
                continue;
            }
            atom.setSymbol("C");
            int valence = 0;
            boolean aromatic = false;
            for (MolBond bond : molecule.getBonds(atom)) {
                aromatic |= bond.getOrder() == MolBond.AROMATIC;
                valence += bond.getOrder() == MolBond.AROMATIC ? 1 : bond.getOrder();
            }
            if (aromatic) {
                valence++;
            }
            atom.setImplicitHcount(Math.max(0, 4 - valence - Math.abs(atom.getCharge()) - atom.getRadical()));
            changed = true;
        }
        return changed;
    }
}
