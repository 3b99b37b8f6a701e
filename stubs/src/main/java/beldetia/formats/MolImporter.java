// Stand-in for the maker's molecule formats (beldetia.formats), which can't be had.
package beldetia.formats;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.io.StringReader;
import java.util.List;

import org.openscience.cdk.CDKConstants;
import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;
import org.openscience.cdk.interfaces.IDoubleBondStereochemistry;
import org.openscience.cdk.interfaces.IPseudoAtom;
import org.openscience.cdk.interfaces.IStereoElement;
import org.openscience.cdk.io.MDLV2000Reader;
import org.openscience.cdk.sgroup.Sgroup;
import org.openscience.cdk.sgroup.SgroupKey;
import org.openscience.cdk.sgroup.SgroupType;
import org.openscience.cdk.silent.SilentChemObjectBuilder;
import org.openscience.cdk.smiles.SmilesParser;

/**
 * Reads a molecule from SMILES (with CXSMILES atom labels and radicals) or
 * from an MDL molfile, with CDK.
 */
public class MolImporter {

    private MolImporter() {
    }

    /**
     * Reads the text: a molfile when it holds "M  END" or "V2000", else SMILES.
     * Aromatic SMILES bonds stay aromatic.
     */
    public static Molecule importMol(String text) throws MolFormatException {
        if (text == null) {
            throw new MolFormatException("No molecule given.");
        }
        if (text.contains("M  END") || text.contains("V2000")) {
            Molecule molecule;
            try (MDLV2000Reader reader = new MDLV2000Reader(new StringReader(text))) {
                molecule = toMolecule(reader.read(SilentChemObjectBuilder.getInstance().newAtomContainer()), true);
            } catch (Exception e) {
                throw new MolFormatException("Can't read the molfile: " + e.getMessage());
            }
            readMolfileExtras(text, molecule);
            return molecule;
        }
        SmilesParser parser = new SmilesParser(SilentChemObjectBuilder.getInstance());
        parser.kekulise(false);
        try {
            return toMolecule(parser.parseSmiles(text.trim()), false);
        } catch (CDKException e) {
            throw new MolFormatException("Can't read the SMILES: " + e.getMessage());
        }
    }

    private static Molecule toMolecule(IAtomContainer container, boolean coordinates) {
        Molecule molecule = new Molecule();
        for (IAtom a : container.atoms()) {
            String symbol = a instanceof IPseudoAtom ? ((IPseudoAtom) a).getLabel() : a.getSymbol();
            MolAtom atom = new MolAtom(symbol == null || symbol.isEmpty() ? "*" : symbol);
            atom.setCharge(a.getFormalCharge() == null ? 0 : a.getFormalCharge());
            atom.setMassNumber(a.getMassNumber() == null ? 0 : a.getMassNumber());
            atom.setImplicitHcount(a.getImplicitHydrogenCount() == null ? 0 : a.getImplicitHydrogenCount());
            atom.setRadical(container.getConnectedSingleElectronsCount(a));
            Integer map = a.getProperty(CDKConstants.ATOM_ATOM_MAPPING);
            atom.setMapNumber(map == null ? 0 : map);
            if (coordinates && a.getPoint2d() != null) {
                atom.setLocation(a.getPoint2d().x, a.getPoint2d().y);
            }
            molecule.add(atom);
        }
        for (IBond b : container.bonds()) {
            MolAtom atom1 = molecule.getAtom(container.indexOf(b.getBegin()));
            MolAtom atom2 = molecule.getAtom(container.indexOf(b.getEnd()));
            IBond.Display display = b.getDisplay();
            int wedge = MolBond.WEDGE_NONE;
            if (display == IBond.Display.WedgeBegin || display == IBond.Display.WedgeEnd) {
                wedge = MolBond.WEDGE_UP;
            } else if (display == IBond.Display.WedgedHashBegin || display == IBond.Display.WedgedHashEnd) {
                wedge = MolBond.WEDGE_DOWN;
            }
            boolean fromEnd = display == IBond.Display.WedgeEnd || display == IBond.Display.WedgedHashEnd;
            MolBond bond = fromEnd ? new MolBond(atom2, atom1, order(b)) : new MolBond(atom1, atom2, order(b));
            bond.setWedge(wedge);
            molecule.add(bond);
        }
        for (IStereoElement<?, ?> element : container.stereoElements()) {
            if (element instanceof IDoubleBondStereochemistry) {
                IDoubleBondStereochemistry stereo = (IDoubleBondStereochemistry) element;
                MolBond bond = molecule.getBond(container.indexOf(stereo.getStereoBond()));
                bond.setStereo(stereo.getStereo() == IDoubleBondStereochemistry.Conformation.OPPOSITE
                        ? MolBond.STEREO_TRANS : MolBond.STEREO_CIS);
            }
        }
        List<Sgroup> sgroups = container.getProperty(CDKConstants.CTAB_SGROUPS);
        if (sgroups != null) {
            for (Sgroup sgroup : sgroups) {
                if (sgroup.getType() == SgroupType.CtabData && sgroup.getValue(SgroupKey.DataFieldName) != null) {
                    String name = sgroup.getValue(SgroupKey.DataFieldName).toString();
                    Object value = sgroup.getValue(SgroupKey.Data);
                    for (IAtom a : sgroup.getAtoms()) {
                        molecule.getAtom(container.indexOf(a)).getAttachedData()
                                .put(name, value == null ? "" : value.toString());
                    }
                }
            }
        }
        return molecule;
    }

    private static int order(IBond bond) {
        if (bond.isAromatic()) {
            return MolBond.AROMATIC;
        }
        switch (bond.getOrder()) {
            case DOUBLE:
                return 2;
            case TRIPLE:
            case QUADRUPLE:
                return 3;
            default:
                return 1;
        }
    }

    /**
     * Reads what CDK leaves out of a molfile: the valence field and the
     * hydrogen count query of the atom block, and the M  SUB, M  UNS and
     * M  RBC query lines.
     */
    private static void readMolfileExtras(String text, Molecule molecule) {
        String[] lines = text.split("\r?\n", -1);
        int count = -1;
        int first = -1;
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].contains("V2000") && lines[i].length() >= 3) {
                count = parseInt(lines[i].substring(0, 3));
                first = i + 1;
                break;
            }
        }
        if (count != molecule.getAtomCount()) {
            return;
        }
        for (int i = 0; i < count && first + i < lines.length; i++) {
            String line = lines[first + i];
            MolAtom atom = molecule.getAtom(i);
            int hydrogens = line.length() >= 45 ? parseInt(line.substring(42, 45)) : 0;
            if (hydrogens > 0) {
                atom.getQueryProperties().put("H", Integer.toString(hydrogens - 1));
            }
            int valence = line.length() >= 51 ? parseInt(line.substring(48, 51)) : 0;
            if (valence > 0) {
                atom.setValenceProperty(valence == 15 ? 0 : valence);
            }
        }
        for (String line : lines) {
            String key = line.startsWith("M  SUB") ? "s"
                    : line.startsWith("M  UNS") ? "u"
                    : line.startsWith("M  RBC") ? "rb" : null;
            if (key == null) {
                continue;
            }
            String[] fields = line.substring(6).trim().split("\\s+");
            for (int i = 1; i + 1 < fields.length; i += 2) {
                int index = parseInt(fields[i]) - 1;
                int value = parseInt(fields[i + 1]);
                if (index >= 0 && index < count && value != 0) {
                    String shown = value == -1 ? "0" : value == -2 ? "*" : Integer.toString(value);
                    molecule.getAtom(index).getQueryProperties().put(key, shown);
                }
            }
        }
    }

    private static int parseInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
