// Stand-in for the maker's checker library (beldetia.checkers), which can't be had.
package beldetia.checkers;

import beldetia.checkers.util.AtomLabels;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.openscience.cdk.smarts.SmartsPattern;

/**
 * Finds abbreviated groups: contracted ones (an atom labelled with an
 * abbreviation such as Ph or COOH) and expanded ones (such a group drawn out),
 * but the excluded abbreviations.
 */
@CheckerInfo(name = "Abbreviated Group Checker",
        description = "Finds abbreviated groups.",
        helpText = "Finds contracted abbreviated groups (atoms labelled Ph, Me, COOH, ...) and/or expanded ones "
                + "(phenyl, carboxyl, trifluoromethyl, ... drawn out). Abbreviations in the excluded list are "
                + "left alone.",
        editorClassName = "beldetia.marvin.sketch.swing.modules.checker.editors.AbbreviatedGroupCheckerEditor")
public class AbbreviatedGroupChecker extends StructureChecker {

    /** Labels of contracted groups. */
    private static final List<String> ABBREVIATIONS = Arrays.asList(
            "Me", "Et", "Pr", "nPr", "iPr", "Bu", "nBu", "iBu", "sBu", "tBu", "Ph", "Bn", "Bz", "Ac", "Boc",
            "Cbz", "Fmoc", "Ts", "Ms", "Tf", "TMS", "TBS", "TBDMS", "COOH", "CO2H", "COOMe", "CO2Me", "CO2Et",
            "CF3", "CCl3", "OMe", "OEt", "OAc", "OTs", "OTf", "NO2", "CN", "CHO", "NH2", "OH", "SH");

    /** Expanded groups by abbreviation: the atoms of the group, found by SMARTS. */
    private static final Map<String, SmartsPattern> EXPANDED = new LinkedHashMap<String, SmartsPattern>();

    static {
        EXPANDED.put("Ph", SmartsPattern.create("[cD3]1[cH1D2][cH1D2][cH1D2][cH1D2][cH1D2]1"));
        EXPANDED.put("COOH", SmartsPattern.create("[CD3](=[OD1])[OH1D1]"));
        EXPANDED.put("CF3", SmartsPattern.create("[CD4]([FD1])([FD1])[FD1]"));
        EXPANDED.put("NO2", SmartsPattern.create("[ND3](=[OD1])~[OD1]"));
        EXPANDED.put("CN", SmartsPattern.create("[CD2]#[ND1]"));
        EXPANDED.put("tBu", SmartsPattern.create("[CD4]([CH3D1])([CH3D1])[CH3D1]"));
        EXPANDED.put("Boc", SmartsPattern.create("[CD3](=[OD1])[OD2][CD4]([CH3D1])([CH3D1])[CH3D1]"));
        EXPANDED.put("OMe", SmartsPattern.create("[OD2][CH3D1]"));
    }

    private boolean searchContracted = true;
    private boolean searchExpanded = true;
    private AtomLabels excluded = AtomLabels.parse("");

    @Override
    protected void collect(Molecule molecule, List<MolAtom> atoms, List<MolBond> bonds) {
        if (searchContracted) {
            for (int i = 0; i < molecule.getAtomCount(); i++) {
                MolAtom atom = molecule.getAtom(i);
                if (ABBREVIATIONS.contains(atom.getSymbol()) && !excluded.contains(atom.getSymbol())) {
                    atoms.add(atom);
                }
            }
        }
        if (searchExpanded) {
            for (Map.Entry<String, SmartsPattern> entry : EXPANDED.entrySet()) {
                if (excluded.contains(entry.getKey())) {
                    continue;
                }
                for (List<MolAtom> match : CdkMolecules.match(entry.getValue(), molecule)) {
                    for (MolAtom atom : match) {
                        CdkMolecules.addOnce(atoms, atom);
                    }
                }
            }
        }
    }

    public boolean isSearchContracted() {
        return searchContracted;
    }

    public void setSearchContracted(boolean searchContracted) {
        this.searchContracted = searchContracted;
    }

    public boolean isSearchExpanded() {
        return searchExpanded;
    }

    public void setSearchExpanded(boolean searchExpanded) {
        this.searchExpanded = searchExpanded;
    }

    public AtomLabels getExcluded() {
        return excluded;
    }

    public void setExcluded(AtomLabels excluded) {
        this.excluded = excluded == null ? AtomLabels.parse("") : excluded;
    }
}
