// Stand-in for the maker's checker library (beldetia.checkers), which can't be had.
package beldetia.checkers;

import beldetia.formats.MolFormatException;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.List;

import org.openscience.cdk.smarts.SmartsPattern;

/**
 * Finds the atoms of each match of a SMARTS query. The checker is not valid
 * while the query is empty or does not parse. Give it a name of its own
 * through its descriptor's custom name.
 */
@CheckerInfo(name = "Substructure Checker",
        description = "Finds a substructure given as SMARTS.",
        helpText = "Finds the atoms of each match of the SMARTS query. Give the checker a name that tells "
                + "what it finds.",
        editorClassName = "beldetia.marvin.sketch.swing.modules.checker.editors.SubstructureCheckerEditor")
public class SubstructureChecker extends StructureChecker {

    private String reactionSmarts = "[N+](=O)[O-]";
    private SmartsPattern pattern = SmartsPattern.create(reactionSmarts);

    public String getReactionSmarts() {
        return reactionSmarts;
    }

    /**
     * Sets the SMARTS query. It is kept even when it does not parse; the
     * checker is then invalid.
     *
     * @throws MolFormatException when the query is empty or does not parse
     */
    public void setReactionSmarts(String reactionSmarts) throws MolFormatException {
        this.reactionSmarts = reactionSmarts == null ? "" : reactionSmarts;
        pattern = null;
        if (this.reactionSmarts.trim().isEmpty()) {
            setValid(false);
            throw new MolFormatException("The SMARTS query is empty.");
        }
        try {
            pattern = SmartsPattern.create(this.reactionSmarts.trim());
        } catch (RuntimeException e) {
            setValid(false);
            throw new MolFormatException("Can't read the SMARTS query: " + e.getMessage());
        }
        setValid(true);
    }

    @Override
    protected void collect(Molecule molecule, List<MolAtom> atoms, List<MolBond> bonds) {
        if (pattern == null) {
            return;
        }
        for (List<MolAtom> match : CdkMolecules.match(pattern, molecule)) {
            for (MolAtom atom : match) {
                CdkMolecules.addOnce(atoms, atom);
            }
        }
    }
}
