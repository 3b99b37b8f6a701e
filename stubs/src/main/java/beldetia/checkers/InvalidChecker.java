// Stand-in for the maker's checker library (beldetia.checkers), which can't be had.
package beldetia.checkers;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.List;

/**
 * Stands for a configuration entry that could not be read. It is never valid,
 * so it is never run.
 */
@CheckerInfo(name = "Invalid checker", description = "This entry of the configuration could not be read.")
public class InvalidChecker extends StructureChecker {

    private final String errorMessage;

    public InvalidChecker(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public boolean isValid() {
        return false;
    }

    @Override
    protected void collect(Molecule molecule, List<MolAtom> atoms, List<MolBond> bonds) {
    }
}
