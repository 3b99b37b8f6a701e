/*
 * Drives the structure checker's status bar component against a live sketch that holds a four-atom
 * chain, Foo-C-C-R1, in which the pseudo atom and the R atom each give one problem. Each test
 * builds the sketch, its component and a shown frame on the event thread, then checks and fixes
 * through the component, the check action, the fixer menu, mouse events or the runner display. It
 * then reads back the atom symbols, the status text and the result table. Dialogs opened by a
 * check are answered by a Swing timer, which tearDown stops before it disposes every window.
 */
package beldetia.marvin.sketch.swing.modules.checker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import beldetia.checkers.StructureChecker;
import beldetia.checkers.runner.CheckerRunner;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.swing.actions.StructureFixerAction;
import beldetia.marvin.sketch.swing.actions.structure.CheckStructureAction;
import beldetia.marvin.uif.action.ComponentProvider;
import beldetia.marvin.uif.action.Context;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.util.DotfileUtil;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Checking and fixing the molecule of a sketch through its status bar component.
 */
public class CheckerStatusbarComponentTest {

    private JFrame frame;
    /**
     * Started by answerDialogs and null in tests that open no dialog, which is why tearDown tests
     * it before stopping it.
     */
    private Timer dialogCloser;
    /**
     * Option pane messages and cancelled dialog titles, in the order the timer met them.
     */
    private final List<String> dialogTexts = new ArrayList<String>();
    private SketchPanel sketch;
    private CheckerStatusbarComponent status;
    /**
     * Atoms of the latest createMolecule call; a second call replaces them, so identity checks
     * against the shown molecule hold only for the newest pair.
     */
    private MolAtom pseudo;
    private MolAtom rAtom;

    @Before
    public void setUp() throws Exception {
        // Points user.home at a new empty temporary folder for each test, before any sketch or
        // settings code runs.
        System.setProperty("user.home", Files.createTempDirectory("checker").toString());
        // Swing objects are built on the event thread, and invokeAndWait holds the test until the
        // frame is shown and the molecule is set.
        SwingUtilities.invokeAndWait(() -> {
            sketch = new SketchPanel();
            status = CheckerStatusbarComponent.getInstance(sketch);
            frame = new JFrame();
            frame.add(sketch);
            frame.pack();
            frame.setVisible(true);
            sketch.setMol(createMolecule());
        });
    }

    @After
    public void tearDown() throws Exception {
        // Stops the timer first so it can't answer a dialog of the next test, then disposes every
        // window, the frame and any leftover dialog alike.
        SwingUtilities.invokeAndWait(() -> {
            if (dialogCloser != null) {
                dialogCloser.stop();
            }
            for (Window window : Window.getWindows()) {
                window.dispose();
            }
        });
    }

    /** Foo-C-C-R1: a pseudo atom and an R atom, each with two fix options. */
    private Molecule createMolecule() {
        Molecule mol = new Molecule();
        pseudo = new MolAtom("Foo");
        MolAtom c1 = new MolAtom("C");
        MolAtom c2 = new MolAtom("C");
        rAtom = new MolAtom("R1");
        for (MolAtom atom : new MolAtom[] {pseudo, c1, c2, rAtom}) {
            mol.add(atom);
        }
        mol.add(new MolBond(pseudo, c1, 1));
        mol.add(new MolBond(c1, c2, 1));
        mol.add(new MolBond(c2, rAtom, 1));
        return mol;
    }

    /** Answers each modal dialog as it shows: keeps an option pane's message and closes it, presses Cancel. */
    private void answerDialogs() {
        // The timer's action runs on the event thread every 50 ms; while a modal dialog blocks the
        // code that opened it, Swing keeps dispatching events, so the timer still fires and can
        // close that dialog.
        dialogCloser = new Timer(50, e -> {
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isVisible()) {
                    // An option pane's dialog is recorded by its message and disposed without
                    // pressing any of its buttons.
                    for (JOptionPane pane : find(window, JOptionPane.class)) {
                        dialogTexts.add(String.valueOf(pane.getMessage()));
                        window.dispose();
                    }
                    // A dialog with a Cancel button, such as the checker's progress dialog, is
                    // recorded by its title and cancelled by a click.
                    for (JButton button : find(window, JButton.class)) {
                        if ("Cancel".equals(button.getText())) {
                            dialogTexts.add(((JDialog) window).getTitle());
                            button.doClick();
                        }
                    }
                }
            }
        });
        dialogCloser.start();
    }

    /**
     * Breadth-first walk: the list works as a queue, taking from the front and appending each
     * container's children, so the root is tested first and matches come out level by level.
     */
    private static <T> List<T> find(Component root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        List<Component> components = new ArrayList<Component>(List.of(root));
        while (!components.isEmpty()) {
            Component component = components.remove(0);
            if (type.isInstance(component)) {
                found.add(type.cast(component));
            }
            if (component instanceof Container) {
                components.addAll(List.of(((Container) component).getComponents()));
            }
        }
        return found;
    }

    private void onEdt(Runnable runnable) throws Exception {
        SwingUtilities.invokeAndWait(runnable);
    }

    private CheckerTable getTable() {
        // First checker table inside the fixer selection panel; get(0) throws if the panel holds
        // none.
        return find(status.getFixerSelectionPanel(), CheckerTable.class).get(0);
    }

    /**
     * Symbols in atom index order of the current molecule, e.g. [Foo, C, C, R1] right after setUp.
     */
    private List<String> getSymbols() {
        List<String> symbols = new ArrayList<String>();
        for (int i = 0; i < sketch.getMol().getAtomCount(); i++) {
            symbols.add(sketch.getMol().getAtom(i).getSymbol());
        }
        return symbols;
    }

    private CheckerResultWrapper getRow(int row) {
        // Column 0 of each row holds the wrapped checker result with its atoms, chosen fix option
        // and runner.
        return (CheckerResultWrapper) getTable().getModel().getValueAt(row, 0);
    }

    @Test
    public void checkStructureListsEachProblemWithItsFixOptions() throws Exception {
        // Running the check action fills the component: one row for the Foo pseudo atom and one
        // for R1, so the text reads 2 problems.
        onEdt(() -> new CheckStructureAction(sketch).actionPerformed(new ActionEvent(this, 0, "check")));
        assertEquals("2 problem(s) found", status.getText());
        assertEquals(2, getTable().getRowCount());
        CheckerResultWrapper row = getRow(0);
        // A new row starts on its first fix option, and its runner offers two options for it.
        assertEquals(0, row.getSelectedIndex());
        assertEquals(2, row.getRunner().getFixers(row).size());
    }

    @Test
    public void eachSketchHasOneComponentThatDoesNotKeepAClosedSketch() throws Exception {
        // Identity, not equality: a second getInstance for the same sketch must return the very
        // same object.
        assertTrue(status == CheckerStatusbarComponent.getInstance(sketch));
        // This sketch is never shown and is held only weakly, so it can be collected only if
        // nothing left by getInstance holds it strongly.
        WeakReference<SketchPanel> closed = new WeakReference<SketchPanel>(new SketchPanel());
        onEdt(() -> CheckerStatusbarComponent.getInstance(closed.get()));
        // Up to 50 rounds of System.gc with a 20 ms pause, about one second in all, since one gc
        // call need not clear the reference.
        for (int i = 0; i < 50 && closed.get() != null; i++) {
            System.gc();
            Thread.sleep(20);
        }
        assertNull(closed.get());
    }

    @Test
    public void fixSelectedAppliesTheChosenOptionWithAnUndoSnapshotAndChecksAgain() throws Exception {
        onEdt(() -> {
            status.performCheck();
            // Row 0 is the pseudo atom's problem; picking option 1 instead of the default 0 makes
            // the fix convert Foo to carbon.
            CheckerResultWrapper row = getRow(0);
            assertTrue(row.getAtoms().contains(pseudo));
            row.setSelectedIndex(1);
            status.performFix(row);
        });
        // Foo became C and only R1's problem is counted, so performFix ran a new check after
        // fixing.
        assertEquals(List.of("C", "C", "C", "R1"), getSymbols());
        assertEquals("1 problem(s) found", status.getText());
        // undo returns true and brings Foo back, so the fix was recorded as an undoable step.
        onEdt(() -> assertTrue(sketch.getEditor().undo()));
        assertEquals(List.of("Foo", "C", "C", "R1"), getSymbols());
    }

    @Test
    public void fixAllAppliesEveryChosenFixAndEndsWithTheDialogClosed() throws Exception {
        onEdt(() -> {
            status.performCheck();
            // Fix all uses each row's selected option, the default 0 for both rows here, and both
            // problem atoms go, leaving [C, C].
            status.performFixAll();
        });
        assertEquals(List.of("C", "C"), getSymbols());
        assertEquals("No problems found", status.getText());
        assertEquals(0, getTable().getRowCount());
        // No custom dialog may stay shown once all fixes are applied.
        for (Window window : Window.getWindows()) {
            assertFalse(window instanceof DialogFactory.CustomDialog && window.isVisible());
        }
    }

    @Test
    public void automaticCheckingChecksANewMoleculeAtOnceElseMarksTheListChanged() throws Exception {
        onEdt(() -> {
            // With automatic checking off, replacing the molecule after a check marks the results
            // stale instead of checking again.
            status.performCheck();
            sketch.setMol(createMolecule());
        });
        assertEquals("Structure changed since last check", status.getText());
        boolean messageShown = false;
        // Some visible sibling of the table in its parent, the stale notice, must be showing.
        for (Component component : getTable().getParent().getComponents()) {
            messageShown |= component.isVisible() && component != getTable();
        }
        assertTrue(messageShown);
        onEdt(() -> {
            // With automatic checking on, setting a molecule checks it at once: without R1 only
            // the pseudo atom's problem is left.
            status.setAutoCheckEnabled(true);
            Molecule mol = createMolecule();
            mol.removeAtom(rAtom);
            sketch.setMol(mol);
        });
        assertEquals("1 problem(s) found", status.getText());
        assertTrue(getTable().isVisible());
    }

    @Test
    public void theAtomUnderThePointerHighlightsItsProblemAndAProblemSelectsItsAtoms() throws Exception {
        onEdt(() -> {
            status.performCheck();
            Point point = null;
            // Scans the sketch column by column for the first pixel where getObjectAt returns R1;
            // point stays null if no pixel hits it.
            for (int x = 0; x < sketch.getWidth() && point == null; x++) {
                for (int y = 0; y < sketch.getHeight() && point == null; y++) {
                    if (sketch.getObjectAt(new Point(x, y)) == rAtom) {
                        point = new Point(x, y);
                    }
                }
            }
            // Moving the pointer over R1 highlights only row 1, R1's problem, and not the pseudo
            // atom's row 0.
            sketch.dispatchEvent(new MouseEvent(sketch, MouseEvent.MOUSE_MOVED, 0, 0, point.x, point.y, 0, false));
            assertFalse(getRow(0).isHighlighted());
            assertTrue(getRow(1).isHighlighted());
            // Selecting row 0 in the table selects its atom, the pseudo atom, in the sketch.
            getTable().setSelectedRow(0);
        });
        assertEquals(List.of(pseudo), sketch.getSelectedAtoms());
    }

    @Test
    public void theFixerMenuOfASelectedAtomFixesItAndABondWithoutProblemsHasNone() throws Exception {
        onEdt(() -> {
            status.performCheck();
            // With only the pseudo atom selected, the fixer action gives a menu of its two fix
            // options, the second being Convert to carbon.
            sketch.setSelection(List.of(pseudo), List.of());
            Object action = new StructureFixerAction(sketch).createLocalInstance(new Context(sketch));
            JMenu menu = (JMenu) ((ComponentProvider.MenuItemProvider) action).getMenuItem();
            assertEquals(2, menu.getItemCount());
            JMenuItem convert = menu.getItem(1);
            assertTrue(convert.getText().endsWith("Convert to carbon"));
            convert.doClick();
            // In createMolecule bond 1 joins the two carbons; with it and both its ends selected
            // and no problem among them, createLocalInstance returns null.
            MolBond bond = sketch.getMol().getBond(1);
            sketch.setSelection(List.of(bond.getAtom1(), bond.getAtom2()), List.of(bond));
            assertNull(new StructureFixerAction(sketch).createLocalInstance(new Context(sketch)));
        });
        assertEquals(List.of("C", "C", "C", "R1"), getSymbols());
    }

    @Test
    public void aSavedConfigurationThatCanNotBeReadIsReportedAndNothingIsChecked() throws Exception {
        // Any dotfile's parent is the dot folder; missing.xml is never created there, so the URL
        // written below names no file.
        File missing = new File(DotfileUtil.getDotFile("x").getParentFile(), "missing.xml");
        Files.write(DotfileUtil.getDotFile("marvin.properties").toPath(),
                ("CheckerConfigURL=" + missing.toURI()).getBytes());
        // Started before the check so the timer is already polling when the load failure is shown.
        answerDialogs();
        onEdt(() -> status.performCheck());
        // Exactly one message names the unreadable URL, and the status keeps the stale text
        // because no check ran.
        assertEquals(List.of("Can not load checker configuration: " + missing.toURI()), dialogTexts);
        assertEquals("Structure changed since last check", status.getText());
    }

    @Test
    public void aLongCheckShowsItsProgressAndCancelEndsItWithoutResults() throws Exception {
        // A runner with no checkers whose check() spins until cancel() clears the flag; volatile
        // makes the write from the cancelling thread visible to the spinning one.
        CheckerRunner endless = new CheckerRunner(new ArrayList<StructureChecker>()) {
            private volatile boolean checking = false;

            @Override
            public void check() {
                checking = true;
                while (checking) {
                    Thread.onSpinWait();
                }
            }

            @Override
            public boolean isChecking() {
                return checking;
            }

            @Override
            public void cancel() {
                checking = false;
            }
        };
        // The display runs the endless check while it shows a progress dialog titled Structure
        // Checker, and the timer presses that dialog's Cancel.
        CheckerRunnerDisplay display = new CheckerRunnerDisplay(sketch);
        display.setRunner(endless);
        answerDialogs();
        onEdt(() -> display.start());
        // The progress dialog was the only dialog met; after the cancel there is no result list
        // and the dialog is hidden.
        assertEquals(List.of("Structure Checker"), dialogTexts);
        assertNull(display.getResultList());
        assertFalse(display.getDialog().isVisible());
    }
}
