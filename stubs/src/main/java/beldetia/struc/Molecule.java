// Stand-in for the maker's molecule model (beldetia.struc), which can't be had.
package beldetia.struc;

import java.util.HashMap;
import java.util.Map;

/**
 * A molecule: its atoms and bonds.
 */
public class Molecule extends MoleculeGraph {

    /** Returns a deep copy of this molecule. */
    public Molecule cloneMolecule() {
        Molecule copy = new Molecule();
        Map<MolAtom, MolAtom> map = new HashMap<MolAtom, MolAtom>();
        for (MolAtom atom : atoms) {
            MolAtom atomCopy = atom.cloneAtom();
            map.put(atom, atomCopy);
            copy.add(atomCopy);
        }
        for (MolBond bond : bonds) {
            copy.add(bond.cloneBond(map.get(bond.getAtom1()), map.get(bond.getAtom2())));
        }
        return copy;
    }
}
