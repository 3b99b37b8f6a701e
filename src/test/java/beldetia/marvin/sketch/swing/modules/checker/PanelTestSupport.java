/*
 * Base for tests of the checker configuration panel, giving each test a fresh home folder from a
 * temporary folder rule. open builds the panel through its provider with new OK, Cancel and
 * Restore defaults actions, stores them in actions for fire, and shows the panel in a frame that
 * disposeFrames disposes later. Helpers run code on the event thread and hand back its result or
 * exception, find components by type, press buttons by tooltip, read the checker table, and drive
 * the Add popup with synthetic mouse and key events. answerDialogs starts a polling thread that
 * answers each new modal dialog on the event thread, so it must be called before the step that
 * opens the dialog.
 */
package beldetia.marvin.sketch.swing.modules.checker;

import beldetia.checkers.StructureChecker;
import beldetia.marvin.common.UserSettings;
import beldetia.marvin.sketch.swing.modules.checker.spi.CheckerConfigurationPanelProvider;
import beldetia.marvin.spi.ui.ConfigurationPanel;
import beldetia.marvin.swing.DelegatingAction;
import beldetia.util.DotfileUtil;

import com.beldetia.alchemist.utils.collections.AbstractFilteringListModel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Shows the panel of {@link CheckerConfigurationPanelProvider} in a frame, as the
 * Preferences dialog does, with a fresh settings folder, and closes the modal
 * dialogs it opens.
 */
public abstract class PanelTestSupport {

    /**
     * Public, as JUnit requires of rules; the folder exists before freshHome runs and is deleted
     * after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Keyed by the ConfigurationPanel action IDs; open refills it, and fire throws a
     * NullPointerException for an ID not put here.
     */
    protected final Map<Integer, DelegatingAction> actions = new HashMap<Integer, DelegatingAction>();

    protected CheckerConfigurationPanel panel;

    /**
     * Every frame made by show, each disposed after the test.
     */
    private final List<JFrame> frames = new ArrayList<JFrame>();

    /**
     * Polling threads of answerDialogs; each one is interrupted by the next answerDialogs call and
     * again after the test.
     */
    private final List<Thread> dialogThreads = new ArrayList<Thread>();

    /**
     * Filled on the event thread by answer and read by the test thread, hence the synchronized
     * wrapper; one list serves the whole test and every answerDialogs call returns it.
     */
    private final List<String> messages = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void freshHome() throws Exception {
        // The rule's folder is new for each test, so every test gets an empty home, replacing any
        // earlier user.home.
        System.setProperty("user.home", tmp.newFolder("home").getAbsolutePath());
    }

    @After
    public void disposeFrames() throws Exception {
        // Pollers are stopped first so that none posts an answer while the frames close.
        for (Thread thread : dialogThreads) {
            thread.interrupt();
        }
        onEdt(() -> {
            for (JFrame frame : frames) {
                frame.dispose();
            }
            return null;
        });
    }

    protected static void writeSettings(String text) throws Exception {
        // Replaces the settings dotfile; getBytes writes any character outside ISO-8859-1 as '?'.
        Files.write(DotfileUtil.getDotFile("marvin.properties").toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
    }

    /** Opens the provider's panel in a frame, with new OK, Cancel and Restore actions, as a new start does. */
    protected CheckerConfigurationPanel open() throws Exception {
        // Each open makes new actions, replacing those of an earlier open, so fire reaches the
        // newest panel.
        actions.put(ConfigurationPanel.ACTION_ID_OK, new DelegatingAction("OK"));
        actions.put(ConfigurationPanel.ACTION_ID_CANCEL, new DelegatingAction("Cancel"));
        actions.put(ConfigurationPanel.ACTION_ID_RESTORE_DEFAULTS, new DelegatingAction("Restore defaults"));
        return onEdt(() -> {
            // The cast fails if the provider hands back another component type.
            panel = (CheckerConfigurationPanel) new CheckerConfigurationPanelProvider()
                    .createAndInitializeComponent(new UserSettings(), actions);
            show(panel);
            return panel;
        });
    }

    protected <T extends Component> T show(T component) {
        // Shows the component alone in a new 600 by 700 frame and records the frame for disposal;
        // it must be called on the event thread, as open does.
        JFrame frame = new JFrame();
        frame.add(component);
        frame.setSize(600, 700);
        frame.setVisible(true);
        frames.add(frame);
        return component;
    }

    protected void fire(Integer actionId) throws Exception {
        onEdt(() -> {
            // Runs the action on the event thread with this test as the event source.
            actions.get(actionId).actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "test"));
            return null;
        });
    }

    /**
     * Must not be called from the event thread, where invokeAndWait throws. An Exception from the
     * callable, checked or runtime, is caught there and rethrown here as it is; an Error such as a
     * failed assertion is not caught and reaches the caller wrapped in an
     * InvocationTargetException.
     */
    protected static <T> T onEdt(Callable<T> callable) throws Exception {
        AtomicReference<T> result = new AtomicReference<T>();
        AtomicReference<Exception> failure = new AtomicReference<Exception>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(callable.call());
            } catch (Exception e) {
                failure.set(e);
            }
        });
        if (failure.get() != null) {
            throw failure.get();
        }
        // Null when the callable returns null, as the void-style lambdas do.
        return result.get();
    }

    /**
     * Depth-first with the parent before its children and the root included, so matches come in
     * the order a recursive walk meets them.
     */
    protected static <T extends Component> List<T> find(Component root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof Container) {
            for (Component child : ((Container) root).getComponents()) {
                found.addAll(find(child, type));
            }
        }
        return found;
    }

    /** Clicks the toolbar button with the tooltip. */
    protected void click(String tooltip) throws Exception {
        onEdt(() -> {
            button(tooltip).doClick();
            return null;
        });
    }

    protected JButton button(String tooltip) {
        // First button whose tooltip equals the text exactly; when none does, an AssertionError
        // names the tooltip.
        for (JButton button : find(panel, JButton.class)) {
            if (tooltip.equals(button.getToolTipText())) {
                return button;
            }
        }
        throw new AssertionError("No button " + tooltip);
    }

    protected CheckerTable table() {
        // First checker table in the panel; get(0) throws if there is none.
        return find(panel, CheckerTable.class).get(0);
    }

    protected JTable jtable() {
        // The checker table scrolls a JTable, and the viewport's view is that table, where the row
        // mouse events go.
        return (JTable) table().getViewport().getView();
    }

    protected StructureChecker row(int i) {
        // Column 0 of each row holds the checker itself.
        return (StructureChecker) table().getModel().getValueAt(i, 0);
    }

    protected List<String> names() throws Exception {
        return onEdt(() -> {
            List<String> names = new ArrayList<String>();
            for (int i = 0; i < table().getModel().getRowCount(); i++) {
                StructureChecker checker = row(i);
                // The custom name when one is set, else the checker's simple class name, one entry
                // per row in table order.
                names.add(checker.getDescriptor().getCustomName() != null
                        ? checker.getDescriptor().getCustomName() : checker.getClass().getSimpleName());
            }
            return names;
        });
    }

    /**
     * Answers, from another thread, each modal dialog shown from now on: a file
     * chooser chooses the file, an input dialog gets the text, a message is kept and
     * closed. Runs until the next call or the end of the test.
     *
     * @return the messages of all the test's dialogs
     */
    protected List<String> answerDialogs(File toChoose, String toType) {
        // Only the newest poller answers from here on, and the older ones stop at their next loop
        // test or sleep.
        for (Thread thread : dialogThreads) {
            thread.interrupt();
        }
        // Identity set of dialogs already queued for an answer; add returns false for one still
        // showing on a later poll, so it is not answered twice.
        Set<Window> handled = Collections.newSetFromMap(new IdentityHashMap<Window, Boolean>());
        Thread thread = new Thread(() -> {
            while (!Thread.currentThread().isInterrupted()) {
                for (Window window : Window.getWindows()) {
                    if ((window instanceof JDialog) && window.isShowing() && ((JDialog) window).isModal()
                            && handled.add(window)) {
                        // The poller is not the event thread, so the answer is queued there with
                        // invokeLater.
                        SwingUtilities.invokeLater(() -> answer((JDialog) window, toChoose, toType));
                    }
                }
                try {
                    // An interrupt during the sleep throws and ends the thread here, and an
                    // interrupt at any other moment ends the while loop.
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        // A daemon thread, so a poller still running can't keep the JVM alive.
        thread.setDaemon(true);
        thread.start();
        dialogThreads.add(thread);
        return messages;
    }

    private void answer(JDialog dialog, File toChoose, String toType) {
        List<JFileChooser> choosers = find(dialog, JFileChooser.class);
        if (!choosers.isEmpty()) {
            // If the chooser's current filter rejects the file, the accept-all filter is set first
            // so that the selection of that file stands.
            if (!choosers.get(0).getFileFilter().accept(toChoose)) {
                choosers.get(0).setFileFilter(choosers.get(0).getAcceptAllFileFilter());
            }
            choosers.get(0).setSelectedFile(toChoose);
            choosers.get(0).approveSelection();
            return;
        }
        // A dialog without a chooser must hold an option pane, or get(0) throws.
        JOptionPane pane = find(dialog, JOptionPane.class).get(0);
        if (pane.getWantsInput()) {
            // An input dialog gets the text and is closed as if OK were pressed, by setting the
            // pane's value.
            pane.setInputValue(toType);
            pane.setValue(JOptionPane.OK_OPTION);
        } else {
            // Any other pane is a message: its text is kept and its dialog disposed.
            messages.add(String.valueOf(pane.getMessage()));
            dialog.dispose();
        }
    }

    /** Clicks the row as the user does: a press and a release on the table. */
    protected void pressRow(int row) throws Exception {
        onEdt(() -> {
            // Cell of the row in column 0; the events land 5 pixels inside its top-left corner.
            Rectangle cell = jtable().getCellRect(row, 0, false);
            // The press carries the button-1 down mask and the release carries none, the pair a
            // real single click of button 1 produces.
            for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED}) {
                jtable().dispatchEvent(new MouseEvent(jtable(), id, System.currentTimeMillis(),
                        id == MouseEvent.MOUSE_PRESSED ? InputEvent.BUTTON1_DOWN_MASK : 0,
                        cell.x + 5, cell.y + 5, 1, false, MouseEvent.BUTTON1));
            }
            return null;
        });
    }

    /** The list of the Add popup now showing. */
    @SuppressWarnings("unchecked")
    protected static JList<StructureChecker> popupList() {
        for (Window window : Window.getWindows()) {
            for (JList<?> list : find(window, JList.class)) {
                // The Add popup's list is known as the showing list whose model is a filtering
                // list model.
                if (list.isShowing() && (list.getModel() instanceof AbstractFilteringListModel)) {
                    return (JList<StructureChecker>) list;
                }
            }
        }
        throw new AssertionError("The Add popup is not showing");
    }

    /**
     * Opens Add, types the filter, and adds the first checker shown: by a click, or by Enter.
     *
     * @return the checkers the popup showed
     */
    protected List<StructureChecker> addFromPopup(String filter, boolean byClick) throws Exception {
        // The Add button shows the popup, and everything after runs in one event-thread task once
        // click has returned.
        click("Add new Checker...");
        return onEdt(() -> {
            JList<StructureChecker> list = popupList();
            // The filter field is the text field placed directly in the popup menu.
            for (JTextField field : find(list.getRootPane(), JTextField.class)) {
                if (field.getParent() instanceof JPopupMenu) {
                    field.setText(filter);
                }
            }
            // Read after the filter text is set, so this holds what the popup showed for that
            // filter.
            List<StructureChecker> shown = new ArrayList<StructureChecker>();
            for (int i = 0; i < list.getModel().getSize(); i++) {
                shown.add(list.getModel().getElementAt(i));
            }
            // Row 0 must exist, since getCellBounds returns null for an empty list.
            Rectangle cell = list.getCellBounds(0, 0);
            if (byClick) {
                // A move before the click, as a real pointer makes, then the click on row 0.
                for (int id : new int[] {MouseEvent.MOUSE_MOVED, MouseEvent.MOUSE_CLICKED}) {
                    list.dispatchEvent(new MouseEvent(list, id, System.currentTimeMillis(), 0,
                            cell.x + 5, cell.y + 5, 1, false, MouseEvent.BUTTON1));
                }
            } else {
                // For Enter, row 0 is selected first and a key press is dispatched to the list.
                list.setSelectedIndex(0);
                list.dispatchEvent(new KeyEvent(list, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0,
                        KeyEvent.VK_ENTER, '\n'));
            }
            return shown;
        });
    }

    protected static File dotFile(String name) {
        return DotfileUtil.getDotFile(name);
    }
}
