// Stand-in for the maker's checker library (beldetia.checkers), which can't be had.
package beldetia.checkers;

import beldetia.checkers.util.DataExclusionList;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.List;

/**
 * Finds atoms with attached data, but data whose name is excluded: by a list
 * of names separated by commas, or by one regular expression.
 */
@CheckerInfo(name = "Attached Data Checker",
        description = "Finds atoms with attached data.",
        helpText = "Finds atoms with attached data. Data whose name is excluded is left alone; the excluded "
                + "names are a list separated by commas, or one regular expression.",
        editorClassName = "beldetia.marvin.sketch.swing.modules.checker.editors.AttachedDataCheckerEditor")
public class AttachedDataChecker extends StructureChecker {

    private DataExclusionList excluded = new DataExclusionList("");
    private boolean exclusionRegexp = false;

    @Override
    protected void collect(Molecule molecule, List<MolAtom> atoms, List<MolBond> bonds) {
        for (int i = 0; i < molecule.getAtomCount(); i++) {
            MolAtom atom = molecule.getAtom(i);
            for (String name : atom.getAttachedData().keySet()) {
                if (!excludes(name)) {
                    atoms.add(atom);
                    break;
                }
            }
        }
    }

    /** Whether data of this name is left alone. */
    public boolean excludes(String name) {
        return excluded.excludes(name, exclusionRegexp);
    }

    public DataExclusionList getExcluded() {
        return excluded;
    }

    public void setExcluded(DataExclusionList excluded) {
        this.excluded = excluded == null ? new DataExclusionList("") : excluded;
    }

    public boolean isExclusionRegexp() {
        return exclusionRegexp;
    }

    public void setExclusionRegexp(boolean exclusionRegexp) {
        this.exclusionRegexp = exclusionRegexp;
    }
}
