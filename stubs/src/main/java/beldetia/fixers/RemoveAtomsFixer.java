// Stand-in for the maker's checker library (beldetia.fixers), which can't be had.
package beldetia.fixers;

import beldetia.checkers.AtomTypeChecker;
import beldetia.checkers.ExplicitHydrogenChecker;
import beldetia.checkers.PseudoAtomChecker;
import beldetia.checkers.RatomChecker;
import beldetia.checkers.SubstructureChecker;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.List;

/**
 * Removes the atoms of the problem. Each element atom that loses a bond gets
 * as many implicit hydrogens as the bond's order, so that an explicit hydrogen
 * becomes an implicit one.
 */
@FixerInfo(name = "Remove atoms",
        description = "Removes the atoms.",
        checkers = {ExplicitHydrogenChecker.class, PseudoAtomChecker.class, RatomChecker.class,
                AtomTypeChecker.class, SubstructureChecker.class})
public class RemoveAtomsFixer extends StructureFixer {

    @Override
    public boolean fix(StructureCheckerResult result) {
        Molecule molecule = result.getMolecule();
        List<MolAtom> removed = result.getAtoms();
        boolean changed = false;
        for (MolAtom atom : removed) {
            if (molecule.indexOf(atom) < 0) {
                continue;
            }
            for (MolBond bond : molecule.getBonds(atom)) {
                MolAtom other = bond.getOtherAtom(atom);
                if (other.isElement() && !removed.contains(other)) {
                    int order = bond.getOrder() == MolBond.AROMATIC ? 1 : bond.getOrder();
                    other.setImplicitHcount(other.getImplicitHcount() + order);
                }
            }
            molecule.removeAtom(atom);
            changed = true;
        }
        return changed;
    }
}
