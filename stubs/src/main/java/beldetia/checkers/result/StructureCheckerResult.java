// Stand-in for the maker's checker library (beldetia.checkers), which can't be had.
package beldetia.checkers.result;

import beldetia.checkers.StructureChecker;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.List;

/**
 * A problem found by a checker: the atoms and bonds that have it.
 */
public interface StructureCheckerResult {

    StructureChecker getSource();

    String getDescription();

    List<MolAtom> getAtoms();

    List<MolBond> getBonds();

    /** The molecule the problem was found in. */
    Molecule getMolecule();
}
