/*
 * Drives the dialog panel that lists external checker and fixer classes, each entry with its ID,
 * class and JAR, as a user works with it. The tests load lists from dotfiles or XML streams, add
 * entries through the class editors, and remove, export, import and save them. The inherited
 * fields and helpers supply the test JAR holding ext.ExtChecker and ext.ExtFixer, the sample list
 * from listXml, tab and button lookups, and the kept messages, chosen file and option answer for
 * dialogs. Tab 0 of the panel holds checkers and tab 1 fixers, as the ids calls show, and panels
 * are built on the event thread through onEdt.
 */
package beldetia.marvin.sketch.swing.modules.checker.factory;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import beldetia.checkers.StructureChecker;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.checkers.runner.CheckerRunner;
import beldetia.checkers.runner.configuration.reader.XMLBasedConfigurationReader;
import beldetia.fixers.StructureFixer;
import beldetia.marvin.sketch.swing.modules.checker.CheckerConfigurationPanel;
import beldetia.marvin.sketch.swing.modules.checker.CheckerConfigurationPanelFactory;
import beldetia.structurechecker.factory.CheckerFixerFactory.ClassDescriptor;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.util.DotfileUtil;

import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;

import org.junit.Test;

/**
 * The dialog of checkers and fixers from outside JARs, as a user works with it.
 */
public class CheckerFixerFactoryPanelTest extends FactoryTestSupport {

    /**
     * Name of the dotfile the panel reads when it is built, which OK also writes.
     */
    private static final String EXTERNAL = "externalcheckersfixers.xml";

    /** The dialog lists the dotfile's entries, or those of the two older files. */
    @Test
    public void listsTheDotfileOrTheOlderFiles() throws Exception {
        // listXml names ExtChecker and ExtFixer from the test JAR, so a panel built afterwards
        // lists both.
        write(EXTERNAL, listXml());
        CheckerFixerFactoryPanel panel = onEdt(CheckerFixerFactoryPanel::new);
        assertEquals(asList("ExtChecker"), ids(panel, 0));
        assertEquals(asList("ExtFixer"), ids(panel, 1));

        // With the dotfile gone the panel falls back to the two older files, and both load even
        // though the checker's JAR is written as a URI and the fixer's as a plain path.
        DotfileUtil.getDotFile(EXTERNAL).delete();
        write("userdefinedcheckers.xml", "<CheckerFixerConfiguration><Checker ID=\"OldChecker\" class=\"ext.ExtChecker\" jar=\""
                + jar.toURI() + "\"/></CheckerFixerConfiguration>");
        write("fixerfactoryconfig.xml", "<CheckerFixerConfiguration><Fixer ID=\"OldFixer\" class=\"ext.ExtFixer\" jar=\""
                + jar + "\"/></CheckerFixerConfiguration>");
        panel = onEdt(CheckerFixerFactoryPanel::new);
        assertEquals(asList("OldChecker"), ids(panel, 0));
        assertEquals(asList("OldFixer"), ids(panel, 1));
        // Successful loads open no message dialog.
        assertTrue(messages.isEmpty());
    }

    /** Add lists the JAR's classes with their info; Accept adds, Discard does not, Remove removes. */
    @Test
    public void addListsJarClassesWithTheirInfoAndAcceptDiscardRemoveWork() throws Exception {
        CheckerFixerFactoryPanel panel = onEdt(CheckerFixerFactoryPanel::new);
        // The checker editor finds one checker class in the JAR and fills the ID, description and
        // help from that class.
        Editor.Checker checkerEditor = startAdd(panel, 0, Editor.Checker.class);
        onEdt(() -> {
            assertEquals(1, checkerEditor.getClassField().getItemCount());
            assertEquals("ext.ExtChecker", checkerEditor.getClassField().getItemAt(0));
            assertEquals("ExtChecker", checkerEditor.getIDField().getText());
            assertEquals("Finds gold atoms.", checkerEditor.getDescriptionArea().getText());
            assertTrue(checkerEditor.getHelpTextPane().getText().contains("is not wanted"));
            return null;
        });
        // Accept adds the entry under the ID shown, ExtChecker.
        click(button(checkerEditor, "Accept"));
        Editor.Fixer fixerEditor = startAdd(panel, 1, Editor.Fixer.class);
        onEdt(() -> {
            assertEquals(1, fixerEditor.getClassField().getItemCount());
            assertEquals("ext.ExtFixer", fixerEditor.getClassField().getItemAt(0));
            assertEquals("Turns gold into lead.", fixerEditor.getDescriptionArea().getText());
            return null;
        });
        click(button(fixerEditor, "Accept"));
        assertEquals(asList("ExtChecker"), ids(panel, 0));
        assertEquals(asList("ExtFixer"), ids(panel, 1));

        // Discard is pressed on the same checker editor object, and the list keeps its single
        // entry.
        startAdd(panel, 0, Editor.Checker.class);
        click(button(checkerEditor, "Discard"));
        assertEquals(asList("ExtChecker"), ids(panel, 0));

        onEdt(() -> {
            // With the only checker selected, the second icon button of the checker tab removes
            // it.
            find(tab(panel, 0), JList.class).get(0).setSelectedIndex(0);
            iconButtons(tab(panel, 0)).get(1).doClick();
            return null;
        });
        assertEquals(asList(), ids(panel, 0));
        assertTrue(messages.isEmpty());
    }

    /** Export writes the lists to the chosen file; Import replaces the lists with a file's. */
    @Test
    public void exportWritesTheListsAndImportReadsThemBack() throws Exception {
        CheckerFixerFactoryPanel panel = onEdt(CheckerFixerFactoryPanel::new);
        panel.loadConfiguration(stream(listXml()));
        // The name is given without an extension, yet the file written is exported.xml, so the
        // export adds .xml.
        toChoose = new File(tmp.getRoot(), "exported");
        click(button(panel, "Export"));
        File exported = new File(tmp.getRoot(), "exported.xml");
        assertTrue(exported.isFile());

        // A second panel starts with a Stale entry, and importing the exported file replaces the
        // whole list instead of adding to it.
        CheckerFixerFactoryPanel other = onEdt(CheckerFixerFactoryPanel::new);
        other.loadConfiguration(stream("<CheckerFixerConfiguration><Checker ID=\"Stale\" class=\"ext.ExtChecker\" jar=\""
                + jar + "\"/></CheckerFixerConfiguration>"));
        toChoose = exported;
        click(button(other, "Import"));
        assertEquals(asList("ExtChecker"), ids(other, 0));
        assertEquals(asList("ExtFixer"), ids(other, 1));
    }

    /**
     * OK in the dialog opened by the configuration panel's Configure button saves the
     * dotfile and reloads: the panel's Add list offers the new checker, it runs, its fixer is offered.
     */
    @Test
    public void okSavesAndTheNewCheckerIsAddableRunsAndGetsItsFixer() throws Exception {
        // A default checker configuration panel, shown in a frame so that its buttons and Add
        // popup can be used.
        CheckerConfigurationPanel config = onEdt(() -> CheckerConfigurationPanelFactory.createDefaultCheckerConfigPanel(null));
        onEdt(() -> {
            JFrame frame = new JFrame();
            frame.add(config);
            frame.setSize(500, 400);
            frame.setVisible(true);
            return null;
        });
        click(button(config, "Add new Checker..."));
        // The Add popup's list, reused after the reload below, must not yet offer the external
        // checker.
        JList<?> addList = onEdt(FactoryTestSupport::findCheckerList);
        assertFalse(onEdt(() -> names(addList)).contains("Ext checker"));

        // Handles the dialog that the Configure button opens: its content pane is the factory
        // panel, which gets the sample list and presses OK. The IOException is wrapped in an
        // unchecked one so that it can leave the handler.
        otherDialogs = dialog -> {
            CheckerFixerFactoryPanel panel = (CheckerFixerFactoryPanel) dialog.getContentPane();
            try {
                panel.loadConfiguration(stream(listXml()));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            button(panel, "OK").doClick();
        };
        click(button(config, "Configure external checkers/fixers"));
        // Pressing OK wrote the dotfile.
        assertTrue(DotfileUtil.getDotFile(EXTERNAL).isFile());

        onEdt(() -> {
            // The same list object now offers Ext checker, and Enter is sent straight to each of
            // its key listeners to add that checker to the configuration.
            addList.setSelectedIndex(names(addList).indexOf("Ext checker"));
            KeyEvent enter = new KeyEvent(addList, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n');
            for (KeyListener listener : addList.getKeyListeners()) {
                listener.keyPressed(enter);
            }
            return null;
        });
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        onEdt(() -> {
            config.writeCheckers(saved);
            return null;
        });
        // The saved configuration is read back into new checker objects and run on a molecule of
        // one gold atom.
        List<StructureChecker> checkers = new XMLBasedConfigurationReader(new ByteArrayInputStream(saved.toByteArray())).getCheckerList();
        Molecule molecule = new Molecule();
        MolAtom gold = new MolAtom("Au");
        molecule.add(gold);
        CheckerRunner runner = new CheckerRunner(checkers);
        runner.setMolecule(molecule);
        runner.check();
        StructureCheckerResult result = null;
        // Keeps the last result whose source is the external checker, leaving null if that checker
        // reported nothing.
        for (StructureCheckerResult found : runner.getResultList()) {
            if (found.getSource().getClass().getName().equals("ext.ExtChecker")) {
                result = found;
            }
        }
        assertNotNull(result);
        // The runner offers the external fixer for that result, and the fix turns the gold atom
        // into lead.
        List<StructureFixer> fixers = runner.getFixers(result);
        assertEquals("ext.ExtFixer", fixers.get(0).getClass().getName());
        fixers.get(0).fix(result);
        assertEquals("Pb", gold.getSymbol());
    }

    /** The README's tester start shows the dialog's panel in a frame. */
    @Test
    public void testerStartShowsThePanel() throws Exception {
        onEdt(() -> {
            // main runs on the event thread and must leave a shown frame with that title holding
            // exactly one factory panel.
            CheckerFixerFactoryEditorTest.main(new String[0]);
            return null;
        });
        Frame shown = null;
        for (Frame frame : Frame.getFrames()) {
            if (frame.isShowing() && "Checker Fixer Factory test app".equals(frame.getTitle())) {
                shown = frame;
            }
        }
        assertNotNull(shown);
        assertEquals(1, find(shown, CheckerFixerFactoryPanel.class).size());
    }

    /** A class that can't be loaded, from its JAR or from a missing JAR, is reported and left out. */
    @Test
    public void classesThatCanNotBeLoadedAreReportedAndLeftOut() throws Exception {
        // Two entries that can't load sit beside the valid ones: a class absent from the JAR, and
        // a fixer whose JAR file does not exist.
        write(EXTERNAL, listXml("<Checker ID=\"Gone\" class=\"ext.Gone\" jar=\"" + jar + "\"/>",
                "<Fixer ID=\"NoJar\" class=\"ext.ExtFixer\" jar=\"" + new File(tmp.getRoot(), "missing.jar") + "\"/>"));
        CheckerFixerFactoryPanel panel = onEdt(CheckerFixerFactoryPanel::new);
        // One message lists both failed classes in entry order, while the valid checker and fixer
        // still load.
        assertEquals(1, messages.size());
        assertTrue(messages.get(0), messages.get(0).contains("<li>ext.Gone</li><li>ext.ExtFixer</li>"));
        assertEquals(asList("ExtChecker"), ids(panel, 0));
        assertEquals(asList("ExtFixer"), ids(panel, 1));
    }

    /** Accepting an ID that is listed asks first: No keeps the listed entry, Yes replaces it. */
    @Test
    public void acceptingAListedIdAsksBeforeReplacing() throws Exception {
        CheckerFixerFactoryPanel panel = onEdt(CheckerFixerFactoryPanel::new);
        panel.loadConfiguration(stream(listXml()));
        // The answer given to the confirmation that Accept shows when the ID is already listed.
        answer = JOptionPane.NO_OPTION;
        Editor.Checker editor = startAdd(panel, 0, Editor.Checker.class);
        click(button(editor, "Accept"));
        assertEquals(1, messages.size());
        // No keeps the loaded entry, whose JAR is jar.getPath() as listXml wrote it, after one
        // confirmation.
        assertEquals(jar.getPath(), listedJar(panel));

        // Yes replaces the entry: its JAR now reads in URL form, and the list still holds one
        // ExtChecker, not two.
        answer = JOptionPane.YES_OPTION;
        startAdd(panel, 0, Editor.Checker.class);
        click(button(editor, "Accept"));
        assertEquals(2, messages.size());
        assertEquals(jar.toURI().toURL().toString(), listedJar(panel));
        assertEquals(asList("ExtChecker"), ids(panel, 0));
    }

    /** A saved configuration naming a checker whose JAR is gone tells so when it is read. */
    @Test
    public void aCheckerWhoseJarIsGoneIsReportedWhenTheConfigurationIsRead() throws Exception {
        write(EXTERNAL, listXml());
        // The JAR is deleted after the dotfile names it, and reloadFactories then makes the
        // factories read the dotfile again.
        assertTrue(jar.delete());
        reloadFactories();
        CheckerConfigurationPanel config = onEdt(() -> CheckerConfigurationPanelFactory.createDefaultCheckerConfigPanel(null));
        onEdt(() -> {
            // Reading a configuration that names the checker whose JAR is gone reports it in one
            // message that names its class.
            config.readCheckers(stream("<checkerConfiguration><checker class=\"ext.ExtChecker\"/></checkerConfiguration>"));
            return null;
        });
        assertEquals(1, messages.size());
        assertTrue(messages.get(0), messages.get(0).contains("ext.ExtChecker"));
    }

    private static void write(String dotfile, String text) throws Exception {
        // Replaces the named dotfile with the text written as UTF-8.
        Files.write(DotfileUtil.getDotFile(dotfile).toPath(), text.getBytes("UTF-8"));
    }

    private static InputStream stream(String text) {
        // In-memory UTF-8 stream for loadConfiguration and readCheckers.
        return new ByteArrayInputStream(text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    private static String listedJar(CheckerFixerFactoryPanel panel) throws Exception {
        // JAR of the first entry in the checker tab's first list, as its class descriptor holds
        // it, read on the event thread.
        return onEdt(() -> ((ClassDescriptor) find(tab(panel, 0), JList.class).get(0).getModel().getElementAt(0)).getJar());
    }

    /**
     * Descriptor names of the list's entries in order; every entry must be a StructureChecker, and
     * the caller runs this on the event thread.
     */
    private static List<String> names(JList<?> list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getModel().getSize(); i++) {
            names.add(((StructureChecker) list.getModel().getElementAt(i)).getDescriptor().getName());
        }
        return names;
    }
}
