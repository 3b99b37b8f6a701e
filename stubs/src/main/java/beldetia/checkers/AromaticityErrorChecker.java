// Stand-in for the maker's checker library (beldetia.checkers), which can't be had.
package beldetia.checkers;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.openscience.cdk.aromaticity.Aromaticity;
import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.graph.CycleFinder;
import org.openscience.cdk.graph.Cycles;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;

/**
 * Finds bonds drawn aromatic that the chosen aromaticity model does not find
 * aromatic. The models are CDK's: basic (1) is CDK's Hückel model, where
 * exocyclic double bonds break aromaticity; general (2) is Daylight's; loose
 * (3) also takes any ring of alternating single and double bonds.
 */
@CheckerInfo(name = "Aromaticity Error Checker",
        description = "Finds rings drawn aromatic that are not aromatic.",
        helpText = "Finds bonds drawn aromatic that the chosen aromaticity model (basic, general or loose) "
                + "does not find aromatic.",
        editorClassName = "beldetia.marvin.sketch.swing.modules.checker.editors.AromaticityErrorCheckerEditor")
public class AromaticityErrorChecker extends StructureChecker {

    private int type = 2;

    /** Returns the model: 1 basic, 2 general, 3 loose. */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    protected void collect(Molecule molecule, List<MolAtom> atoms, List<MolBond> bonds) {
        IAtomContainer container = CdkMolecules.toCdk(molecule);
        Set<IBond> aromatic = new HashSet<IBond>();
        if (CdkMolecules.kekulize(container)) {
            CycleFinder rings = Cycles.or(Cycles.all(), Cycles.all(6));
            try {
                if (type == 1) {
                    aromatic.addAll(new Aromaticity(Aromaticity.Model.CDK_1x, rings).findBonds(container));
                } else {
                    aromatic.addAll(new Aromaticity(Aromaticity.Model.Daylight, rings).findBonds(container));
                }
                if (type == 3) {
                    aromatic.addAll(new Aromaticity(Aromaticity.Model.PiBonds, rings).findBonds(container));
                }
            } catch (CDKException e) {
                // nothing is aromatic then
            }
        }
        for (int i = 0; i < molecule.getBondCount(); i++) {
            MolBond bond = molecule.getBond(i);
            if (bond.getOrder() == MolBond.AROMATIC && !aromatic.contains(container.getBond(i))) {
                bonds.add(bond);
                CdkMolecules.addOnce(atoms, bond.getAtom1());
                CdkMolecules.addOnce(atoms, bond.getAtom2());
            }
        }
    }
}
