// Stand-in for the maker's checker library (beldetia.checkers), which can't be had.
package beldetia.checkers;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.List;

import org.openscience.cdk.CDKConstants;
import org.openscience.cdk.aromaticity.Kekulization;
import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.graph.Cycles;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;
import org.openscience.cdk.silent.Atom;
import org.openscience.cdk.silent.AtomContainer;
import org.openscience.cdk.silent.Bond;
import org.openscience.cdk.silent.PseudoAtom;
import org.openscience.cdk.smarts.SmartsPattern;

/**
 * Hands molecules of the model on to CDK. Atom i and bond i of the CDK molecule
 * are atom i and bond i of the model.
 */
final class CdkMolecules {

    private CdkMolecules() {
    }

    /**
     * Builds the CDK molecule. Aromatic bonds and their atoms are flagged
     * aromatic and get an unset order; ring atoms and bonds are flagged too.
     */
    static IAtomContainer toCdk(Molecule molecule) {
        IAtomContainer container = new AtomContainer();
        for (int i = 0; i < molecule.getAtomCount(); i++) {
            MolAtom atom = molecule.getAtom(i);
            IAtom a = atom.isElement() ? new Atom(atom.getAtomicNumber()) : new PseudoAtom(atom.getSymbol());
            a.setFormalCharge(atom.getCharge());
            a.setImplicitHydrogenCount(atom.getImplicitHcount());
            if (atom.getMassNumber() > 0) {
                a.setMassNumber(atom.getMassNumber());
            }
            if (atom.getMapNumber() > 0) {
                a.setProperty(CDKConstants.ATOM_ATOM_MAPPING, atom.getMapNumber());
            }
            container.addAtom(a);
        }
        for (int i = 0; i < molecule.getBondCount(); i++) {
            MolBond bond = molecule.getBond(i);
            IAtom a1 = container.getAtom(molecule.indexOf(bond.getAtom1()));
            IAtom a2 = container.getAtom(molecule.indexOf(bond.getAtom2()));
            IBond b;
            if (bond.getOrder() == MolBond.AROMATIC) {
                b = new Bond(a1, a2, IBond.Order.UNSET);
                b.setIsAromatic(true);
                a1.setIsAromatic(true);
                a2.setIsAromatic(true);
            } else {
                b = new Bond(a1, a2, bond.getOrder() == 3 ? IBond.Order.TRIPLE
                        : bond.getOrder() == 2 ? IBond.Order.DOUBLE : IBond.Order.SINGLE);
            }
            container.addBond(b);
        }
        Cycles.markRingAtomsAndBonds(container);
        return container;
    }

    /**
     * Gives the aromatic bonds single and double orders.
     *
     * @return false when that can't be done; the molecule is then left as it was
     */
    static boolean kekulize(IAtomContainer container) {
        try {
            Kekulization.kekulize(container);
            return true;
        } catch (CDKException e) {
            return false;
        }
    }

    /** Returns the model's atoms of each match of the pattern, one list a match. */
    static List<List<MolAtom>> match(SmartsPattern pattern, Molecule molecule) {
        IAtomContainer container = toCdk(molecule);
        kekulize(container);
        List<List<MolAtom>> matches = new ArrayList<List<MolAtom>>();
        for (int[] mapping : pattern.matchAll(container).uniqueAtoms()) {
            List<MolAtom> atoms = new ArrayList<MolAtom>();
            for (int index : mapping) {
                atoms.add(molecule.getAtom(index));
            }
            matches.add(atoms);
        }
        return matches;
    }

    /** Adds the atom to the list unless it is there already. */
    static void addOnce(List<MolAtom> atoms, MolAtom atom) {
        if (!atoms.contains(atom)) {
            atoms.add(atom);
        }
    }
}
