// Stand-in for the maker's checker library (beldetia.checkers), which can't be had.
package beldetia.checkers;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.List;

import org.openscience.cdk.graph.Cycles;
import org.openscience.cdk.interfaces.IAtomContainer;

/**
 * Finds strained bonds in rings of fewer than eight atoms: trans double bonds,
 * cumulated double bonds and triple bonds.
 */
@CheckerInfo(name = "Ring Strain Error Checker",
        description = "Finds strained bonds in small rings.",
        helpText = "Finds trans double bonds, cumulated double bonds and triple bonds in rings of fewer than "
                + "eight atoms.",
        editorClassName = "beldetia.marvin.sketch.swing.modules.checker.editors.RingStrainErrorCheckerEditor")
public class RingStrainErrorChecker extends StructureChecker {

    /** Rings smaller than this are checked. */
    private static final int STRAINED_SIZE = 8;

    private boolean detectTransDoubleBonds = true;
    private boolean detectCumulatedDoubleBonds = true;
    private boolean detectTripleBonds = true;

    @Override
    protected void collect(Molecule molecule, List<MolAtom> atoms, List<MolBond> bonds) {
        IAtomContainer container = CdkMolecules.toCdk(molecule);
        for (int i = 0; i < molecule.getBondCount(); i++) {
            MolBond bond = molecule.getBond(i);
            int ringSize = Cycles.smallRingSize(container.getBond(i), STRAINED_SIZE - 1);
            if (ringSize == 0) {
                continue;
            }
            boolean trans = bond.getOrder() == 2 && bond.getStereo() == MolBond.STEREO_TRANS;
            boolean cumulated = bond.getOrder() == 2
                    && (hasOtherDoubleBond(molecule, bond, bond.getAtom1())
                    || hasOtherDoubleBond(molecule, bond, bond.getAtom2()));
            boolean triple = bond.getOrder() == 3;
            if (detectTransDoubleBonds && trans || detectCumulatedDoubleBonds && cumulated
                    || detectTripleBonds && triple) {
                bonds.add(bond);
                CdkMolecules.addOnce(atoms, bond.getAtom1());
                CdkMolecules.addOnce(atoms, bond.getAtom2());
            }
        }
    }

    private static boolean hasOtherDoubleBond(Molecule molecule, MolBond bond, MolAtom atom) {
        for (MolBond other : molecule.getBonds(atom)) {
            if (other != bond && other.getOrder() == 2) {
                return true;
            }
        }
        return false;
    }

    public boolean isDetectTransDoubleBonds() {
        return detectTransDoubleBonds;
    }

    public void setDetectTransDoubleBonds(boolean detectTransDoubleBonds) {
        this.detectTransDoubleBonds = detectTransDoubleBonds;
    }

    public boolean isDetectCumulatedDoubleBonds() {
        return detectCumulatedDoubleBonds;
    }

    public void setDetectCumulatedDoubleBonds(boolean detectCumulatedDoubleBonds) {
        this.detectCumulatedDoubleBonds = detectCumulatedDoubleBonds;
    }

    public boolean isDetectTripleBonds() {
        return detectTripleBonds;
    }

    public void setDetectTripleBonds(boolean detectTripleBonds) {
        this.detectTripleBonds = detectTripleBonds;
    }
}
