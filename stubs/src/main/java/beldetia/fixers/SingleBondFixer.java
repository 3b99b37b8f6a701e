// Stand-in for the maker's checker library (beldetia.fixers), which can't be had.
package beldetia.fixers;

import beldetia.checkers.RingStrainErrorChecker;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;

/**
 * Turns the bonds of the problem into single bonds with no stereo; their
 * element atoms get implicit hydrogens for the bond orders they lose.
 */
@FixerInfo(name = "Convert to single bond",
        description = "Converts the bonds to single bonds.",
        checkers = {RingStrainErrorChecker.class})
public class SingleBondFixer extends StructureFixer {

    @Override
    public boolean fix(StructureCheckerResult result) {
        boolean changed = false;
        for (MolBond bond : result.getBonds()) {
            if (bond.getOrder() == 1 || bond.getOrder() == MolBond.AROMATIC) {
                continue;
            }
            for (MolAtom atom : new MolAtom[] {bond.getAtom1(), bond.getAtom2()}) {
                if (atom.isElement()) {
                    atom.setImplicitHcount(atom.getImplicitHcount() + bond.getOrder() - 1);
                }
            }
            bond.setOrder(1);
            bond.setStereo(MolBond.STEREO_UNKNOWN);
            changed = true;
        }
        return changed;
    }
}
