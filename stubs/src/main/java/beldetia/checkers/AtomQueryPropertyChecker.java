// Stand-in for the maker's checker library (beldetia.checkers), which can't be had.
package beldetia.checkers;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds atoms carrying a query property of a chosen kind.
 */
@CheckerInfo(name = "Atom Query Property Checker",
        description = "Finds atoms with query properties.",
        helpText = "Finds atoms with query properties of the chosen kinds: hydrogen count (H), connection "
                + "count (X), explicit connection count (D), ring count (R), implicit hydrogen count (h), "
                + "smallest ring size (r), aromaticity (a), substitution count (s), unsaturation (u) and "
                + "ring bond count (rb).",
        editorClassName = "beldetia.marvin.sketch.swing.modules.checker.editors.AtomQueryPropertyCheckerEditor")
public class AtomQueryPropertyChecker extends StructureChecker {

    private boolean hydrogenCountChecking = true;
    private boolean connectionCountChecking = true;
    private boolean explicitConnectionCountChecking = true;
    private boolean ringCountChecking = true;
    private boolean implicitHydrogenCountChecking = true;
    private boolean smallestRingSizeChecking = true;
    private boolean aromaticityChecking = true;
    private boolean substitutionCountChecking = true;
    private boolean unsaturationChecking = true;
    private boolean ringBondCountChecking = true;

    @Override
    protected void collect(Molecule molecule, List<MolAtom> atoms, List<MolBond> bonds) {
        List<String> kinds = new ArrayList<String>();
        addIf(kinds, hydrogenCountChecking, "H");
        addIf(kinds, connectionCountChecking, "X");
        addIf(kinds, explicitConnectionCountChecking, "D");
        addIf(kinds, ringCountChecking, "R");
        addIf(kinds, implicitHydrogenCountChecking, "h");
        addIf(kinds, smallestRingSizeChecking, "r");
        addIf(kinds, aromaticityChecking, "a");
        addIf(kinds, substitutionCountChecking, "s");
        addIf(kinds, unsaturationChecking, "u");
        addIf(kinds, ringBondCountChecking, "rb");
        for (int i = 0; i < molecule.getAtomCount(); i++) {
            MolAtom atom = molecule.getAtom(i);
            for (String kind : atom.getQueryProperties().keySet()) {
                if (kinds.contains(kind)) {
                    atoms.add(atom);
                    break;
                }
            }
        }
    }

    private static void addIf(List<String> kinds, boolean enabled, String kind) {
        if (enabled) {
            kinds.add(kind);
        }
    }

    public boolean isHydrogenCountChecking() {
        return hydrogenCountChecking;
    }

    public void setHydrogenCountChecking(boolean hydrogenCountChecking) {
        this.hydrogenCountChecking = hydrogenCountChecking;
    }

    public boolean isConnectionCountChecking() {
        return connectionCountChecking;
    }

    public void setConnectionCountChecking(boolean connectionCountChecking) {
        this.connectionCountChecking = connectionCountChecking;
    }

    public boolean isExplicitConnectionCountChecking() {
        return explicitConnectionCountChecking;
    }

    public void setExplicitConnectionCountChecking(boolean explicitConnectionCountChecking) {
        this.explicitConnectionCountChecking = explicitConnectionCountChecking;
    }

    public boolean isRingCountChecking() {
        return ringCountChecking;
    }

    public void setRingCountChecking(boolean ringCountChecking) {
        this.ringCountChecking = ringCountChecking;
    }

    public boolean isImplicitHydrogenCountChecking() {
        return implicitHydrogenCountChecking;
    }

    public void setImplicitHydrogenCountChecking(boolean implicitHydrogenCountChecking) {
        this.implicitHydrogenCountChecking = implicitHydrogenCountChecking;
    }

    public boolean isSmallestRingSizeChecking() {
        return smallestRingSizeChecking;
    }

    public void setSmallestRingSizeChecking(boolean smallestRingSizeChecking) {
        this.smallestRingSizeChecking = smallestRingSizeChecking;
    }

    public boolean isAromaticityChecking() {
        return aromaticityChecking;
    }

    public void setAromaticityChecking(boolean aromaticityChecking) {
        this.aromaticityChecking = aromaticityChecking;
    }

    public boolean isSubstitutionCountChecking() {
        return substitutionCountChecking;
    }

    public void setSubstitutionCountChecking(boolean substitutionCountChecking) {
        this.substitutionCountChecking = substitutionCountChecking;
    }

    public boolean isUnsaturationChecking() {
        return unsaturationChecking;
    }

    public void setUnsaturationChecking(boolean unsaturationChecking) {
        this.unsaturationChecking = unsaturationChecking;
    }

    public boolean isRingBondCountChecking() {
        return ringBondCountChecking;
    }

    public void setRingBondCountChecking(boolean ringBondCountChecking) {
        this.ringBondCountChecking = ringBondCountChecking;
    }
}
