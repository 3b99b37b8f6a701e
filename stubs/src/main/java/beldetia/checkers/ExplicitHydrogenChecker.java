// Stand-in for the maker's checker library (beldetia.checkers), which can't be had.
package beldetia.checkers;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.List;

import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;

/**
 * Finds explicit hydrogen atoms. A plain hydrogen, bonded once to a heavy atom,
 * is always found; a hydrogen of a special kind (charged, isotopic, mapped, ...)
 * only while the option of one of its kinds is on. Polymer end groups and
 * S-groups are not in the model, so those kinds are never found.
 */
@CheckerInfo(name = "Explicit Hydrogen Checker",
        description = "Finds explicit hydrogen atoms.",
        helpText = "Finds explicit hydrogen atoms that can be shown as implicit ones. Hydrogens of a special "
                + "kind (charged, isotopic, mapped, radical, lonely, bonded to hydrogen, wedged, on an atom "
                + "with a valence error, on a bridgehead) are found only when their kind is chosen.",
        editorClassName = "beldetia.marvin.sketch.swing.modules.checker.editors.ExplicitHydrogenCheckerEditor")
public class ExplicitHydrogenChecker extends StructureChecker {

    private boolean searchLonely = false;
    private boolean searchCharged = false;
    private boolean searchMapped = false;
    private boolean searchIsotopic = false;
    private boolean searchRadical = false;
    private boolean searchWedged = false;
    private boolean searchHConnected = false;
    private boolean searchPolymerEndGroup = false;
    private boolean searchSgroupEnd = false;
    private boolean searchSgroup = false;
    private boolean searchValenceError = false;
    private boolean searchBridgehead = false;

    @Override
    protected void collect(Molecule molecule, List<MolAtom> atoms, List<MolBond> bonds) {
        List<MolAtom> valenceErrors = new ValenceErrorChecker().findErrors(molecule);
        IAtomContainer container = CdkMolecules.toCdk(molecule);
        for (int i = 0; i < molecule.getAtomCount(); i++) {
            MolAtom atom = molecule.getAtom(i);
            if (!isHydrogen(atom)) {
                continue;
            }
            List<MolBond> atomBonds = molecule.getBonds(atom);
            boolean lonely = atomBonds.isEmpty();
            boolean charged = atom.getCharge() != 0;
            boolean mapped = atom.getMapNumber() != 0;
            boolean isotopic = atom.getMassNumber() > 1 || !"H".equals(atom.getSymbol());
            boolean radical = atom.getRadical() != 0;
            boolean wedged = false;
            boolean hConnected = false;
            boolean valenceError = false;
            boolean bridgehead = false;
            for (MolBond bond : atomBonds) {
                MolAtom other = bond.getOtherAtom(atom);
                wedged |= bond.getWedge() != MolBond.WEDGE_NONE;
                hConnected |= isHydrogen(other);
                valenceError |= valenceErrors.contains(other);
                bridgehead |= isBridgehead(container, molecule.indexOf(other));
            }
            boolean special = lonely || charged || mapped || isotopic || radical || wedged || hConnected
                    || valenceError || bridgehead;
            boolean plain = !special && atomBonds.size() == 1 && atomBonds.get(0).getOrder() == 1;
            if (plain || searchLonely && lonely || searchCharged && charged || searchMapped && mapped
                    || searchIsotopic && isotopic || searchRadical && radical || searchWedged && wedged
                    || searchHConnected && hConnected || searchValenceError && valenceError
                    || searchBridgehead && bridgehead) {
                atoms.add(atom);
            }
        }
    }

    private static boolean isHydrogen(MolAtom atom) {
        return atom.getAtomicNumber() == 1 || "D".equals(atom.getSymbol()) || "T".equals(atom.getSymbol());
    }

    /** Whether the atom has three or more ring bonds. */
    private static boolean isBridgehead(IAtomContainer container, int index) {
        int ringBonds = 0;
        for (IBond bond : container.getConnectedBondsList(container.getAtom(index))) {
            if (bond.isInRing()) {
                ringBonds++;
            }
        }
        return ringBonds >= 3;
    }

    public boolean isSearchLonely() {
        return searchLonely;
    }

    public void setSearchLonely(boolean searchLonely) {
        this.searchLonely = searchLonely;
    }

    public boolean isSearchCharged() {
        return searchCharged;
    }

    public void setSearchCharged(boolean searchCharged) {
        this.searchCharged = searchCharged;
    }

    public boolean isSearchMapped() {
        return searchMapped;
    }

    public void setSearchMapped(boolean searchMapped) {
        this.searchMapped = searchMapped;
    }

    public boolean isSearchIsotopic() {
        return searchIsotopic;
    }

    public void setSearchIsotopic(boolean searchIsotopic) {
        this.searchIsotopic = searchIsotopic;
    }

    public boolean isSearchRadical() {
        return searchRadical;
    }

    public void setSearchRadical(boolean searchRadical) {
        this.searchRadical = searchRadical;
    }

    public boolean isSearchWedged() {
        return searchWedged;
    }

    public void setSearchWedged(boolean searchWedged) {
        this.searchWedged = searchWedged;
    }

    public boolean isSearchHConnected() {
        return searchHConnected;
    }

    public void setSearchHConnected(boolean searchHConnected) {
        this.searchHConnected = searchHConnected;
    }

    /** Polymer end groups are not in the model: never found. */
    public boolean isSearchPolymerEndGroup() {
        return searchPolymerEndGroup;
    }

    public void setSearchPolymerEndGroup(boolean searchPolymerEndGroup) {
        this.searchPolymerEndGroup = searchPolymerEndGroup;
    }

    /** S-groups are not in the model: never found. */
    public boolean isSearchSgroupEnd() {
        return searchSgroupEnd;
    }

    public void setSearchSgroupEnd(boolean searchSgroupEnd) {
        this.searchSgroupEnd = searchSgroupEnd;
    }

    /** S-groups are not in the model: never found. */
    public boolean isSearchSgroup() {
        return searchSgroup;
    }

    public void setSearchSgroup(boolean searchSgroup) {
        this.searchSgroup = searchSgroup;
    }

    public boolean isSearchValenceError() {
        return searchValenceError;
    }

    public void setSearchValenceError(boolean searchValenceError) {
        this.searchValenceError = searchValenceError;
    }

    public boolean isSearchBridgehead() {
        return searchBridgehead;
    }

    public void setSearchBridgehead(boolean searchBridgehead) {
        this.searchBridgehead = searchBridgehead;
    }
}
