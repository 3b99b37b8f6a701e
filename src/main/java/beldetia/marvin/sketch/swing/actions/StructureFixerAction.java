/*
 * Builds a popup action whose menu item is the checker fixer menu for the picked atom or bond in
 * the sketch. createLocalInstance only goes on when the main graph holds one atom, or two atoms
 * and one bond. createMenu then tries the atom menu first and falls back to the bond menu, both
 * taken from CheckerStatusbarComponent. The menu it finds is wrapped in Delegate, which hands it
 * out through getMenuItem.
 */
package beldetia.marvin.sketch.swing.actions;

import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.swing.modules.checker.CheckerStatusbarComponent;
import beldetia.marvin.uif.action.ComponentProvider;
import beldetia.marvin.uif.action.Context;
import beldetia.marvin.uif.action.PopupActionProvider;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.MoleculeGraph;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * Provides a local popup action holding the fixer menu of the selected atom or
 * bond.
 */
public class StructureFixerAction extends AbstractSketchAction implements PopupActionProvider {

    public StructureFixerAction() {}

    public StructureFixerAction(SketchPanel sketchPanel) {
        super(sketchPanel);
    }
    
    public Action createLocalInstance(Context context) {
        MoleculeGraph mainGraph = lookupSelectionDocument(context).getMainMoleculeGraph();

        //TODO create actions for all of the different fixers
        if (!(mainGraph.getAtomCount() == 1 ||
                mainGraph.getAtomCount() == 2 && mainGraph.getBondCount() == 1)) {
            // Any other shape gives no action, for example three atoms, or two atoms with no bond
            // between them.
            return null;
        }

        JMenu menu = createMenu(context);
        // Returns null rather than an empty Delegate when neither an atom nor a bond menu is
        // found.
        return menu != null ? new Delegate(menu) : null;
    }

    private JMenu createMenu(Context context) {
        // An atom menu wins when both could apply, so the bond menu is only asked for when no atom
        // is found.
        JMenu result = getAtomFixerMenu(context);
        if (result == null) {
            result = getBondFixerMenu(context);
        }
        return result;
    }

    private JMenu getAtomFixerMenu(Context context) {

        MolAtom selectedAtom = lookupAtom(context, false);
        return selectedAtom != null ? CheckerStatusbarComponent.getFixerMenu(selectedAtom, getPanel()) : null;
    }

    private JMenu getBondFixerMenu(Context context) {
        MolBond selectedBond = lookupBond(context);
        return selectedBond != null ? CheckerStatusbarComponent.getFixerMenu(selectedBond, getPanel()) : null;
    }

    /**
     * Does nothing on purpose; this action only supplies the menu.
     */
    public void actionPerformed(ActionEvent e) {
    }

    private static class Delegate extends AbstractAction implements ComponentProvider.MenuItemProvider {

        private JMenu menu;

        public Delegate(JMenu menu) {
            this.menu = menu;
        }

        public void actionPerformed(ActionEvent e) {
        }

        /**
         * A JMenu is itself a JMenuItem, so the whole fixer menu is handed out as one submenu
         * entry.
         */
        public JMenuItem getMenuItem() {
            return menu;
        }

    }

}
