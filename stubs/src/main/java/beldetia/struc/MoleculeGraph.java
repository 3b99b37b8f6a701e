// Stand-in for the maker's molecule model (beldetia.struc), which can't be had.
package beldetia.struc;

import java.util.ArrayList;
import java.util.List;

/**
 * A graph of atoms and of the bonds between them.
 */
public class MoleculeGraph {

    protected final List<MolAtom> atoms = new ArrayList<MolAtom>();
    protected final List<MolBond> bonds = new ArrayList<MolBond>();

    public int getAtomCount() {
        return atoms.size();
    }

    public int getBondCount() {
        return bonds.size();
    }

    public MolAtom getAtom(int i) {
        return atoms.get(i);
    }

    public MolBond getBond(int i) {
        return bonds.get(i);
    }

    public int indexOf(MolAtom atom) {
        return atoms.indexOf(atom);
    }

    public void add(MolAtom atom) {
        atoms.add(atom);
    }

    public void add(MolBond bond) {
        bonds.add(bond);
    }

    /** Removes the atom and its bonds. */
    public void removeAtom(MolAtom atom) {
        for (MolBond bond : getBonds(atom)) {
            bonds.remove(bond);
        }
        atoms.remove(atom);
    }

    /** Returns the bonds of the given atom. */
    public List<MolBond> getBonds(MolAtom atom) {
        List<MolBond> result = new ArrayList<MolBond>();
        for (MolBond bond : bonds) {
            if (bond.getAtom1() == atom || bond.getAtom2() == atom) {
                result.add(bond);
            }
        }
        return result;
    }

    /** Returns the atoms bonded to the given atom. */
    public List<MolAtom> getNeighbors(MolAtom atom) {
        List<MolAtom> result = new ArrayList<MolAtom>();
        for (MolBond bond : getBonds(atom)) {
            result.add(bond.getOtherAtom(atom));
        }
        return result;
    }
}
