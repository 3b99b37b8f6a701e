// Stand-in for the maker's checker library (beldetia.checkers), which can't be had.
package beldetia.checkers;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;

/**
 * Finds atoms with more bonds, hydrogens and unpaired electrons than their
 * element allows with their charge. Aromatic bonds are counted as the single
 * and double bonds of a Kekulé form; when there is none, as single bonds.
 */
@CheckerInfo(name = "Valence Error Checker",
        description = "Finds atoms with a valence error.",
        helpText = "Finds atoms whose bonds, hydrogens and unpaired electrons exceed the valence their element "
                + "allows with their charge. Nitrogen with a valence of five (as in N(=O)=O) is allowed "
                + "when the traditional representation is allowed.",
        editorClassName = "beldetia.marvin.sketch.swing.modules.checker.editors.ValenceErrorCheckerEditor")
public class ValenceErrorChecker extends StructureChecker {

    /** The highest valence of each element with charge -1, 0 and +1. */
    private static final Map<String, int[]> MAX_VALENCE = new HashMap<String, int[]>();

    static {
        MAX_VALENCE.put("H", new int[] {0, 1, 0});
        MAX_VALENCE.put("Li", new int[] {0, 1, 0});
        MAX_VALENCE.put("Na", new int[] {0, 1, 0});
        MAX_VALENCE.put("K", new int[] {0, 1, 0});
        MAX_VALENCE.put("Mg", new int[] {1, 2, 1});
        MAX_VALENCE.put("B", new int[] {4, 3, 2});
        MAX_VALENCE.put("Al", new int[] {4, 3, 2});
        MAX_VALENCE.put("C", new int[] {3, 4, 3});
        MAX_VALENCE.put("Si", new int[] {5, 4, 3});
        MAX_VALENCE.put("N", new int[] {2, 3, 4});
        MAX_VALENCE.put("P", new int[] {6, 5, 4});
        MAX_VALENCE.put("O", new int[] {1, 2, 3});
        MAX_VALENCE.put("S", new int[] {5, 6, 5});
        MAX_VALENCE.put("Se", new int[] {5, 6, 5});
        MAX_VALENCE.put("F", new int[] {0, 1, 2});
        MAX_VALENCE.put("Cl", new int[] {2, 7, 6});
        MAX_VALENCE.put("Br", new int[] {2, 7, 6});
        MAX_VALENCE.put("I", new int[] {2, 7, 6});
    }

    private boolean allowTraditionalNitrogen = false;

    public boolean isAllowTraditionalNitrogen() {
        return allowTraditionalNitrogen;
    }

    public void setAllowTraditionalNitrogen(boolean allowTraditionalNitrogen) {
        this.allowTraditionalNitrogen = allowTraditionalNitrogen;
    }

    @Override
    protected void collect(Molecule molecule, List<MolAtom> atoms, List<MolBond> bonds) {
        atoms.addAll(findErrors(molecule));
    }

    /** Returns the atoms of the molecule that have a valence error. */
    List<MolAtom> findErrors(Molecule molecule) {
        int[] orderSums = new int[molecule.getAtomCount()];
        IAtomContainer container = CdkMolecules.toCdk(molecule);
        boolean kekule = CdkMolecules.kekulize(container);
        for (int i = 0; i < molecule.getBondCount(); i++) {
            MolBond bond = molecule.getBond(i);
            int order = bond.getOrder();
            if (order == MolBond.AROMATIC) {
                IBond.Order cdkOrder = container.getBond(i).getOrder();
                order = kekule && cdkOrder != IBond.Order.UNSET ? cdkOrder.numeric() : 1;
            }
            orderSums[molecule.indexOf(bond.getAtom1())] += order;
            orderSums[molecule.indexOf(bond.getAtom2())] += order;
        }
        List<MolAtom> errors = new ArrayList<MolAtom>();
        for (int i = 0; i < molecule.getAtomCount(); i++) {
            MolAtom atom = molecule.getAtom(i);
            int valence = orderSums[i] + atom.getImplicitHcount() + atom.getRadical();
            int max = maxValence(atom);
            boolean traditional = allowTraditionalNitrogen && "N".equals(atom.getSymbol())
                    && atom.getCharge() == 0 && valence == 5;
            if (max >= 0 && valence > max && !traditional) {
                errors.add(atom);
            }
        }
        return errors;
    }

    /** Returns the highest valence the atom may have, -1 when it is not known. */
    private static int maxValence(MolAtom atom) {
        if (atom.getValenceProperty() >= 0) {
            return atom.getValenceProperty();
        }
        int[] max = MAX_VALENCE.get(atom.getSymbol());
        if (max == null || atom.getCharge() < -1 || atom.getCharge() > 1) {
            return -1;
        }
        return max[atom.getCharge() + 1];
    }
}
