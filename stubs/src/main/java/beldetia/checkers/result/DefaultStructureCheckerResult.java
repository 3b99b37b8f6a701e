// Stand-in for the maker's checker library (beldetia.checkers), which can't be had.
package beldetia.checkers.result;

import beldetia.checkers.StructureChecker;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.List;

/**
 * The plain result of a checker.
 */
public class DefaultStructureCheckerResult implements StructureCheckerResult {

    private final StructureChecker source;
    private final Molecule molecule;
    private final List<MolAtom> atoms;
    private final List<MolBond> bonds;

    public DefaultStructureCheckerResult(StructureChecker source, Molecule molecule, List<MolAtom> atoms,
            List<MolBond> bonds) {
        this.source = source;
        this.molecule = molecule;
        this.atoms = atoms;
        this.bonds = bonds;
    }

    public StructureChecker getSource() {
        return source;
    }

    public String getDescription() {
        if (atoms.isEmpty()) {
            return "Found in " + bonds.size() + (bonds.size() == 1 ? " bond." : " bonds.");
        }
        return "Found in " + atoms.size() + (atoms.size() == 1 ? " atom." : " atoms.");
    }

    public List<MolAtom> getAtoms() {
        return atoms;
    }

    public List<MolBond> getBonds() {
        return bonds;
    }

    public Molecule getMolecule() {
        return molecule;
    }
}
