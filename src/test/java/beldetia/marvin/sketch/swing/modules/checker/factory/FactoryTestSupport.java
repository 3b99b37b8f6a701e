/*
 * Gives the factory dialog tests a shared fixture and helpers. Before each test, user.home points
 * at a fresh temporary folder, the factory defaults are reloaded, a JAR holding a compiled
 * ExtChecker and ExtFixer is built, and a Swing timer starts answering dialogs; after each test
 * all of this is undone in reverse. Tests steer the answers through toChoose, answer and
 * otherDialogs before they trigger a dialog, and read the texts of answered option panes from
 * messages. The static helpers search component trees depth first and run work on the event
 * dispatch thread through onEdt.
 */
package beldetia.marvin.sketch.swing.modules.checker.factory;

import beldetia.checkers.StructureChecker;
import beldetia.checkers.StructureCheckerFactory;
import beldetia.fixers.StructureFixerFactory;
import beldetia.structurechecker.factory.CheckerFixerFactory;
import beldetia.structurechecker.factory.CheckerFixerFactory.ClassDescriptor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.function.Consumer;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollBar;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.tools.ToolProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Base of the factory dialog tests: a temporary user.home, a JAR with a checker and a
 * fixer built at test time, and a timer that answers the dialogs that show up.
 */
abstract class FactoryTestSupport {

    /**
     * Source compiled by buildJar: the checker collects each atom whose symbol is Au, so a
     * molecule with two gold atoms gives two found atoms.
     */
    static final String CHECKER_SOURCE = "package ext;\n"
            + "import beldetia.checkers.*; import beldetia.struc.*; import java.util.List;\n"
            + "@CheckerInfo(name = \"Ext checker\", description = \"Finds gold atoms.\", helpText = \"<b>Gold</b> is not wanted.\")\n"
            + "public class ExtChecker extends StructureChecker {\n"
            + "  protected void collect(Molecule m, List<MolAtom> atoms, List<MolBond> bonds) {\n"
            + "    for (int i = 0; i < m.getAtomCount(); i++) if (\"Au\".equals(m.getAtom(i).getSymbol())) atoms.add(m.getAtom(i));\n"
            + "  }\n}\n";
    /**
     * Source of a fixer tied to ExtChecker by its annotation: it sets each found atom's symbol to
     * Pb and returns true.
     */
    static final String FIXER_SOURCE = "package ext;\n"
            + "import beldetia.fixers.*; import beldetia.struc.MolAtom;\n"
            + "@FixerInfo(name = \"Ext fixer\", description = \"Turns gold into lead.\", checkers = {ExtChecker.class})\n"
            + "public class ExtFixer extends StructureFixer {\n"
            + "  public boolean fix(beldetia.checkers.result.StructureCheckerResult r) {\n"
            + "    for (MolAtom a : r.getAtoms()) a.setSymbol(\"Pb\");\n    return true;\n  }\n}\n";

    /**
     * JUnit creates this folder before each test and deletes it after; both the home folder and
     * the JAR folder live in it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The JAR with ext.ExtChecker and ext.ExtFixer. */
    File jar;
    /** The file that a file chooser is given. */
    File toChoose;
    /** The answer given to option panes. */
    int answer = JOptionPane.OK_OPTION;
    /** Handles the dialogs that are neither file choosers nor option panes. */
    Consumer<JDialog> otherDialogs = dialog -> { };
    /** The messages of the option panes that were answered. */
    final List<String> messages = new ArrayList<String>();

    private String oldHome;
    /**
     * A javax.swing.Timer fires on the event dispatch thread, and a modal dialog keeps dispatching
     * events while it blocks, so ticks still arrive while a click waits on the dialog it opened.
     */
    private Timer dialogTimer;
    /**
     * Holds the dialogs being answered at this moment. If a tick comes during a nested modal loop
     * inside an answer, add returns false for the same window, so that window is not answered
     * twice.
     */
    private final Set<Window> answering = new HashSet<Window>();

    @Before
    public void setUpHomeJarAndDialogs() throws Exception {
        oldHome = System.getProperty("user.home");
        // Must come before reloadFactories so that the reload runs with the temporary home.
        System.setProperty("user.home", tmp.newFolder("home").getPath());
        reloadFactories();
        jar = buildJar(tmp.newFolder("jar"));
        // Ticks every 100 ms; started last, so jar is already set when the first dialog is
        // answered.
        dialogTimer = new Timer(100, event -> answerDialogs());
        dialogTimer.start();
    }

    @After
    public void tearDown() throws Exception {
        // Stopped first so that no tick answers a dialog while windows are being disposed.
        dialogTimer.stop();
        // Window.getWindows also returns hidden windows, so every window a test left behind is
        // disposed, on the event thread.
        onEdt(() -> {
            for (Window window : Window.getWindows()) {
                window.dispose();
            }
            return null;
        });
        // Restored before the reload, mirroring the order used in setUp.
        System.setProperty("user.home", oldHome);
        reloadFactories();
    }

    static void reloadFactories() {
        CheckerFixerFactory.reloadDefaultInstance();
        StructureCheckerFactory.reloadDefaultMap();
        StructureFixerFactory.reloadDefaults();
    }

    /** Compiles the checker and fixer against the module's classes into a JAR in the folder. */
    static File buildJar(File folder) throws Exception {
        File sources = new File(folder, "ext");
        sources.mkdirs();
        File checker = new File(sources, "ExtChecker.java");
        File fixer = new File(sources, "ExtFixer.java");
        Files.write(checker.toPath(), CHECKER_SOURCE.getBytes("UTF-8"));
        Files.write(fixer.toPath(), FIXER_SOURCE.getBytes("UTF-8"));
        // Compiles against the folder or JAR that StructureChecker was loaded from, so the test
        // classes see the same library as the test itself.
        String classPath = new File(StructureChecker.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
        // Null streams make the compiler use System.in, out and err. With -d folder, the class
        // files land in folder/ext, next to the sources, which is where the JAR loop reads them.
        int result = ToolProvider.getSystemJavaCompiler().run(null, null, null,
                "-cp", classPath, "-d", folder.getPath(), checker.getPath(), fixer.getPath());
        if (result != 0) {
            throw new IllegalStateException("test classes do not compile");
        }
        File jar = new File(folder, "ext.jar");
        // Only the two class files go in, under the package path ext/, so a class loader finds
        // ext.ExtChecker there. Closing the stream through try-with-resources writes the ZIP
        // directory the JAR needs.
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
            for (String name : new String[] {"ExtChecker", "ExtFixer"}) {
                out.putNextEntry(new ZipEntry("ext/" + name + ".class"));
                out.write(Files.readAllBytes(new File(sources, name + ".class").toPath()));
                out.closeEntry();
            }
        }
        return jar;
    }

    /** Returns a list file in the factory's XML format naming the classes of the test JAR. */
    String listXml(String... extraEntries) {
        // For example, listXml() gives the root element with one Checker and one Fixer element,
        // both naming this test's JAR. Each extra entry is appended verbatim before the closing
        // tag.
        StringBuilder xml = new StringBuilder("<CheckerFixerConfiguration>");
        xml.append("<Checker ID=\"ExtChecker\" class=\"ext.ExtChecker\" jar=\"").append(jar.getPath()).append("\"/>");
        xml.append("<Fixer ID=\"ExtFixer\" class=\"ext.ExtFixer\" jar=\"").append(jar.getPath()).append("\"/>");
        for (String entry : extraEntries) {
            xml.append(entry);
        }
        return xml.append("</CheckerFixerConfiguration>").toString();
    }

    /**
     * Runs on each tick on the event thread and gives each showing JDialog one action. If the
     * dialog holds a file chooser, toChoose is approved in it. Otherwise, if it holds an option
     * pane, its message is recorded and its value is set to answer. Otherwise otherDialogs handles
     * it. Only the first chooser or pane found is used.
     */
    private void answerDialogs() {
        for (Window window : Window.getWindows()) {
            if (window instanceof JDialog && window.isShowing() && answering.add(window)) {
                try {
                    List<JFileChooser> choosers = find(window, JFileChooser.class);
                    List<JOptionPane> panes = find(window, JOptionPane.class);
                    if (!choosers.isEmpty()) {
                        choosers.get(0).setSelectedFile(toChoose);
                        choosers.get(0).approveSelection();
                    } else if (!panes.isEmpty()) {
                        messages.add(String.valueOf(panes.get(0).getMessage()));
                        // For a dialog built by JOptionPane, setting the value closes it, and the
                        // value becomes the result of the show call.
                        panes.get(0).setValue(answer);
                    } else {
                        otherDialogs.accept((JDialog) window);
                    }
                } finally {
                    // Removed in finally even if the handler throws, so a window that is still
                    // showing is handled again on a later tick.
                    answering.remove(window);
                }
            }
        }
    }

    /**
     * Must not be called on the event thread itself, since invokeAndWait throws there. The lists
     * carry the result out of the lambda. Any Exception from the callable is rethrown here
     * unchanged, while an Error arrives wrapped in InvocationTargetException.
     */
    static <T> T onEdt(Callable<T> callable) throws Exception {
        List<T> result = new ArrayList<T>();
        List<Exception> failure = new ArrayList<Exception>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.add(callable.call());
            } catch (Exception e) {
                failure.add(e);
            }
        });
        if (!failure.isEmpty()) {
            throw failure.get(0);
        }
        // A callable that returns null still adds one element, so null is returned.
        return result.get(0);
    }

    static void click(JButton button) throws Exception {
        onEdt(() -> {
            // doClick runs the listeners synchronously; if one opens a modal dialog, this call
            // waits until the timer answers it.
            button.doClick();
            return null;
        });
    }

    /** Returns the components of the type within the root, depth first. */
    static <T> List<T> find(Component root, Class<T> type) {
        // The root comes first, then each child's subtree in getComponents order. Dialogs are
        // separate windows, so they are not reached from a panel.
        List<T> result = new ArrayList<T>();
        if (type.isInstance(root)) {
            result.add(type.cast(root));
        }
        if (root instanceof Container) {
            for (Component child : ((Container) root).getComponents()) {
                result.addAll(find(child, type));
            }
        }
        return result;
    }

    /** Returns the button with the text or tool tip. */
    static JButton button(Component root, String textOrTip) {
        for (JButton button : find(root, JButton.class)) {
            // Each button is tested by text and then by tool tip; the first match in depth-first
            // order wins, and no match fails the test.
            if (textOrTip.equals(button.getText()) || textOrTip.equals(button.getToolTipText())) {
                return button;
            }
        }
        throw new AssertionError("no button " + textOrTip);
    }

    /** Returns the Checkers (0) or Fixers (1) tab of the panel. */
    static Container tab(CheckerFixerFactoryPanel panel, int index) {
        // Uses the first JTabbedPane in the panel; the tab's component is cast to Container.
        return (Container) find(panel, JTabbedPane.class).get(0).getComponentAt(index);
    }

    /** Returns the IDs listed in the Checkers (0) or Fixers (1) tab. */
    static List<String> ids(CheckerFixerFactoryPanel panel, int index) throws Exception {
        // Every element must be a ClassDescriptor; any other element throws ClassCastException.
        return onEdt(() -> {
            JList<?> list = find(tab(panel, index), JList.class).get(0);
            List<String> ids = new ArrayList<String>();
            for (int i = 0; i < list.getModel().getSize(); i++) {
                ids.add(((ClassDescriptor) list.getModel().getElementAt(i)).getID());
            }
            return ids;
        });
    }

    /** Returns the shown list of checkers: the Add list of a configuration panel. */
    static JList<?> findCheckerList() {
        for (Window window : Window.getWindows()) {
            for (JList<?> list : find(window, JList.class)) {
                // An empty list is skipped because the type of its elements can't be told.
                if (list.isShowing() && list.getModel().getSize() > 0
                        && list.getModel().getElementAt(0) instanceof StructureChecker) {
                    return list;
                }
            }
        }
        throw new AssertionError("no list of checkers is shown");
    }

    /** Adds through the tab's Add button and the editor's JAR chooser; returns the editor, not accepted yet. */
    <T extends Editor<?>> T startAdd(CheckerFixerFactoryPanel panel, int index, Class<T> editorType) throws Exception {
        T editor = find(panel, editorType).get(0);
        // Set before the clicks so that the timer hands the JAR to the chooser that the editor
        // opens.
        toChoose = jar;
        // The first icon button of the tab is taken to be Add, and the first icon button of the
        // editor to be the JAR chooser.
        click(iconButtons(tab(panel, index)).get(0));
        click(iconButtons(editor).get(0));
        return editor;
    }

    /** Returns the buttons that show only an icon (Add, Remove, the JAR chooser), not those of combo boxes or scroll bars. */
    static List<JButton> iconButtons(Component root) {
        List<JButton> result = new ArrayList<JButton>();
        for (JButton button : find(root, JButton.class)) {
            // The arrow buttons of combo boxes and scroll bars are JButtons without text, so they
            // are left out by the type of their parent.
            if ((button.getText() == null || button.getText().isEmpty())
                    && !(button.getParent() instanceof JComboBox) && !(button.getParent() instanceof JScrollBar)) {
                result.add(button);
            }
        }
        return result;
    }
}
