// Stand-in for the maker's checker library (beldetia.fixers), which can't be had.
package beldetia.fixers;

import beldetia.checkers.AtomQueryPropertyChecker;
import beldetia.checkers.AttachedDataChecker;
import beldetia.checkers.StructureChecker;
import beldetia.checkers.ValencePropertyChecker;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.MolAtom;

import java.util.ArrayList;

/**
 * Removes the property that the checker found on the atoms: the query
 * properties, the valence property, or the attached data that is not excluded.
 */
@FixerInfo(name = "Remove property",
        description = "Removes the property from the atoms.",
        checkers = {AtomQueryPropertyChecker.class, ValencePropertyChecker.class, AttachedDataChecker.class})
public class RemovePropertyFixer extends StructureFixer {

    @Override
    public boolean fix(StructureCheckerResult result) {
        StructureChecker source = result.getSource();
        boolean changed = false;
        for (MolAtom atom : result.getAtoms()) {
            if (source instanceof AtomQueryPropertyChecker) {
                changed |= !atom.getQueryProperties().isEmpty();
                atom.getQueryProperties().clear();
            } else if (source instanceof ValencePropertyChecker) {
                changed |= atom.getValenceProperty() >= 0;
                atom.setValenceProperty(-1);
            } else if (source instanceof AttachedDataChecker) {
                for (String name : new ArrayList<String>(atom.getAttachedData().keySet())) {
                    if (!((AttachedDataChecker) source).excludes(name)) {
                        atom.getAttachedData().remove(name);
                        changed = true;
                    }
                }
            }
        }
        return changed;
    }
}
