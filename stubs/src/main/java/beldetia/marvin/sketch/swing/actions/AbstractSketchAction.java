// Stand-in for the sketcher's actions (beldetia.marvin.sketch.swing.actions), which can't be had.
package beldetia.marvin.sketch.swing.actions;

import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.uif.action.Context;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.MoleculeGraph;

import java.util.List;

import javax.swing.AbstractAction;

/**
 * An action of a sketch, with look-ups of the selection in its context.
 */
public abstract class AbstractSketchAction extends AbstractAction {

    private static final long serialVersionUID = 1L;

    private SketchPanel panel = null;

    protected AbstractSketchAction() {
    }

    protected AbstractSketchAction(SketchPanel panel) {
        this.panel = panel;
    }

    public SketchPanel getPanel() {
        return panel;
    }

    /** Returns the selection of the context's sketch. */
    protected SelectionDocument lookupSelectionDocument(Context context) {
        return new SelectionDocument(context.getPanel());
    }

    /**
     * Returns the one selected atom, or null.
     *
     * @param fromBond whether an atom of the one selected bond counts too
     */
    protected MolAtom lookupAtom(Context context, boolean fromBond) {
        List<MolAtom> atoms = context.getPanel().getSelectedAtoms();
        if (atoms.size() == 1) {
            return atoms.get(0);
        }
        MolBond bond = lookupBond(context);
        return fromBond && bond != null ? bond.getAtom1() : null;
    }

    /** Returns the one selected bond, or null. */
    protected MolBond lookupBond(Context context) {
        List<MolBond> bonds = context.getPanel().getSelectedBonds();
        return bonds.size() == 1 ? bonds.get(0) : null;
    }

    /**
     * The selection of a sketch.
     */
    public static class SelectionDocument {

        private final SketchPanel panel;

        SelectionDocument(SketchPanel panel) {
            this.panel = panel;
        }

        /** Returns the selected atoms and the bonds among them. */
        public MoleculeGraph getMainMoleculeGraph() {
            MoleculeGraph graph = new MoleculeGraph();
            List<MolAtom> atoms = panel.getSelectedAtoms();
            for (MolAtom atom : atoms) {
                graph.add(atom);
            }
            for (MolBond bond : panel.getSelectedBonds()) {
                if (atoms.contains(bond.getAtom1()) && atoms.contains(bond.getAtom2())) {
                    graph.add(bond);
                }
            }
            return graph;
        }
    }
}
