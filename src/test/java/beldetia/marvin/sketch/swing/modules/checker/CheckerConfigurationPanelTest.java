/*
 * Tests the checker configuration panel as a user drives it, using helpers inherited from
 * PanelTestSupport to open the panel, press rows, click buttons and fire the panel's OK, Cancel
 * and Restore Defaults actions. Assertions read back the listed checker names, the table's editing
 * state, and what UserSettings and CheckerConfigurationUtils load afterwards. One test edits,
 * saves, cancels and restores the list. Another covers the in-place editors and tooltips. A third
 * exports, imports and opens a read-only URL served by a local HTTP server. The last builds panels
 * in the factory's three ways.
 */
package beldetia.marvin.sketch.swing.modules.checker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import beldetia.checkers.CheckerInfo;
import beldetia.checkers.StructureChecker;
import beldetia.checkers.SubstructureChecker;
import beldetia.checkers.ValenceErrorChecker;
import beldetia.checkers.runner.configuration.reader.XMLBasedConfigurationReader;
import beldetia.checkers.runner.configuration.writer.XMLBasedConfigurationWriter;
import beldetia.marvin.common.UserSettings;
import beldetia.marvin.spi.ui.ConfigurationPanel;
import beldetia.marvin.sketch.swing.checker.editor.CheckerEditor;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.structurechecker.factory.CheckerFixerFactory;

import com.sun.net.httpserver.HttpServer;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.Test;

/**
 * The checker configuration panel, used as a user uses it in the Preferences dialog.
 */
public class CheckerConfigurationPanelTest extends PanelTestSupport {

    /**
     * The ten checkers, in order, that a fresh panel lists and that Restore Defaults brings back.
     */
    static final List<String> DEFAULTS = Arrays.asList("ValenceErrorChecker", "AromaticityErrorChecker",
            "RingStrainErrorChecker", "ExplicitHydrogenChecker", "PseudoAtomChecker", "RatomChecker",
            "AtomQueryPropertyChecker", "ValencePropertyChecker", "AttachedDataChecker", "AbbreviatedGroupChecker");

    /** The list is shown, changed, saved for the next start and check, cancelled and restored. */
    @Test
    public void theListIsEditedSavedCancelledAndRestored() throws Exception {
        open();
        // A freshly opened panel lists exactly the ten defaults, in this order.
        assertEquals(DEFAULTS, names());

        // Filtering the popup by "substructure" offers a single checker; the row added at index 10
        // has its class but is a new instance, not the one offered.
        List<StructureChecker> offered = addFromPopup("substructure", false);
        assertEquals(1, offered.size());
        assertEquals(SubstructureChecker.class, row(10).getClass());
        assertNotSame(offered.get(0), row(10));
        offered = addFromPopup("valence", true);
        // Every offer contains "valence" in its name or description, and there are between 2 and
        // 11 of them.
        assertTrue(offered.size() > 1 && offered.size() < 12);
        for (StructureChecker checker : offered) {
            String text = checker.getDescriptor().getName() + checker.getDescriptor().getDescription();
            assertTrue(text, text.toLowerCase().contains("valence"));
        }
        assertEquals(offered.get(0).getClass(), row(11).getClass());
        assertNotSame(offered.get(0), row(11));
        // The row just added, 11, ends up selected.
        assertEquals(11, (int) onEdt(() -> table().getSelectedRow()));

        pressRow(0);
        click("Remove selected Checker");
        pressRow(1);
        click("Move selected Checker upwards in list");
        pressRow(2);
        click("Move selected Checker downwards in list");
        // Expected order: dropping row 0 leaves DEFAULTS[1..10). Moving row 1 up swaps the first
        // two, giving RingStrainErrorChecker then AromaticityErrorChecker. Moving row 2 down swaps
        // the next two, giving PseudoAtomChecker then ExplicitHydrogenChecker. The two added
        // checkers stay last.
        List<String> changed = new ArrayList<String>(DEFAULTS.subList(1, 10));
        changed.add(1, changed.remove(0));
        changed.add(3, changed.remove(2));
        changed.addAll(Arrays.asList("SubstructureChecker", "ValenceErrorChecker"));
        assertEquals(changed, names());

        // OK writes checkerconfig.xml, points UserSettings at it, and the next check loads that
        // same list.
        fire(ConfigurationPanel.ACTION_ID_OK);
        assertTrue(dotFile("checkerconfig.xml").isFile());
        assertEquals(dotFile("checkerconfig.xml").toURI().toURL().toString(), new UserSettings().getCheckerConfigURL());
        assertEquals(changed, checkedNames());

        open();
        assertEquals(changed, names());
        // A removal discarded with Cancel leaves the saved list unchanged.
        pressRow(0);
        click("Remove selected Checker");
        fire(ConfigurationPanel.ACTION_ID_CANCEL);
        assertEquals(changed, names());
        fire(ConfigurationPanel.ACTION_ID_RESTORE_DEFAULTS);
        assertEquals(DEFAULTS, names());
    }

    /** The checkers that the next check uses: those of the saved configuration. */
    private static List<String> checkedNames() throws Exception {
        List<String> checked = new ArrayList<String>();
        // Reads the configuration the way performCheck does, through a fresh UserSettings, so only
        // what was saved counts.
        for (StructureChecker checker : CheckerConfigurationUtils.getCheckerConfiguration(new UserSettings())) {
            checked.add(checker.getClass().getSimpleName());
        }
        return checked;
    }

    /** Each checker is edited in place with its own editor; a rename is kept; tooltips tell the options. */
    @Test
    public void eachCheckerIsEditedInPlaceWithItsOwnEditor() throws Exception {
        open();
        addFromPopup("listed", true);
        addFromPopup("substructure", true);
        // Twelve distinct classes here mean no two of the twelve checkers share an editor.
        Set<Class<?>> editors = new HashSet<Class<?>>();
        for (int i = 0; i < 12; i++) {
            pressRow(i);
            // A copy of i that the lambda can capture, since i itself changes.
            int row = i;
            onEdt(() -> {
                CheckerEditor own = CheckerEditorInstanceProvider.getEditor(row(row));
                assertEquals(row(row).getDescriptor().getEditorClassName(), own.getClass().getName());
                // Pressing a row starts editing it at once, with the component that the checker's
                // own editor builds for it.
                assertEquals(row, jtable().getEditingRow());
                assertSame(own.getEditorComponent(row(row)), jtable().getEditorComponent());
                // The edited row takes its editor's preferred height and is taller than the row
                // above, which returned to its renderer height when editing moved on.
                assertEquals(jtable().getEditorComponent().getPreferredSize().height, jtable().getRowHeight(row));
                assertTrue(row == 0 || jtable().getRowHeight(row - 1) < jtable().getRowHeight(row));
                editors.add(own.getClass());
                return null;
            });
        }
        assertEquals(12, editors.size());

        onEdt(() -> {
            // The loop left row 11, the substructure checker added last, in edit; its first text
            // field sets the custom name that is checked after reopening.
            find(jtable().getEditorComponent(), JTextField.class).get(0).setText("Nitro groups");
            return null;
        });
        // Pressing another row ends the edit; row 0 is not yet changed, so its tooltip has no
        // "Configured to" part.
        pressRow(1);
        assertFalse(tooltip(0), tooltip(0).contains("Configured to"));
        pressRow(0);
        onEdt(() -> {
            // Ticking every checkbox of the valence editor turns on traditional nitrogen, and once
            // the edit ends the tooltip lists the option.
            for (JCheckBox box : find(jtable().getEditorComponent(), JCheckBox.class)) {
                box.doClick();
            }
            return null;
        });
        assertTrue(((ValenceErrorChecker) row(0)).isAllowTraditionalNitrogen());
        pressRow(1);
        assertTrue(tooltip(0).contains("<b>Configured to:</b><br>Allow traditional N representation"));
        // A newly added ValenceErrorChecker starts with its first box clear, so the option set on
        // row 0 does not carry over.
        addFromPopup("valence", true);
        assertFalse(onEdt(() -> find(jtable().getEditorComponent(), JCheckBox.class).get(0).isSelected()));

        // After OK and reopening, both the rename and the option are read back from the saved
        // configuration.
        fire(ConfigurationPanel.ACTION_ID_OK);
        open();
        assertEquals("Nitro groups", row(11).getDescriptor().getCustomName());
        assertTrue(((ValenceErrorChecker) row(0)).isAllowTraditionalNitrogen());
    }

    private String tooltip(int row) throws Exception {
        // Asks the table, on the event thread, for the tooltip that a mouse resting 5 pixels
        // inside the cell's top-left corner would get.
        return onEdt(() -> {
            Rectangle cell = jtable().getCellRect(row, 0, false);
            return jtable().getToolTipText(new MouseEvent(jtable(), MouseEvent.MOUSE_MOVED,
                    System.currentTimeMillis(), 0, cell.x + 5, cell.y + 5, 0, false));
        });
    }

    /** Export to and import from a file; open from a URL, which can then only be viewed. */
    @Test
    public void configurationIsExportedImportedAndOpenedFromUrl() throws Exception {
        File file = new File(tmp.getRoot(), "mine.xml");
        // Port 0 lets the system pick a free loopback port; the handler reads the file on each
        // request, so it serves whatever was last saved there.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/mine.xml", exchange -> {
            byte[] body = Files.readAllBytes(file.toPath());
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/mine.xml";
        try {
            open();
            pressRow(0);
            click("Remove selected Checker");
            // The file and URL given here are the ones the following save and open clicks use, as
            // the assertions show; the save writes the list without its first checker.
            answerDialogs(file, url);
            click("Save Checker Configuration to file");
            assertTrue(file.isFile());
            assertEquals("Configuration file: " + file.getAbsolutePath(), label());

            fire(ConfigurationPanel.ACTION_ID_RESTORE_DEFAULTS);
            assertEquals(DEFAULTS, names());
            click("Load Checker Configuration from file");
            // Loading the exported file brings back the nine checkers it was saved with.
            assertEquals(DEFAULTS.subList(1, 10), names());

            fire(ConfigurationPanel.ACTION_ID_RESTORE_DEFAULTS);
            click("Open Checker Configuration from URL");
            assertEquals(DEFAULTS.subList(1, 10), names());
            assertEquals("Configuration file: " + url, label());
            // A list opened from an http URL can only be viewed: adding is disabled, and pressing
            // a row starts no editor.
            assertFalse(button("Add new Checker...").isEnabled());
            pressRow(0);
            assertEquals(null, onEdt(() -> table().getCellEditor()));
            fire(ConfigurationPanel.ACTION_ID_OK);
            // OK stores the URL itself as the configuration location.
            assertEquals(url, new UserSettings().getCheckerConfigURL());

            // a file: URL is edited and saved in place, and the next check uses it
            answerDialogs(null, file.toURI().toString());
            // Opened through a file: URL, the list can be edited again; OK writes it back into
            // that file, so the next check lacks the first two defaults.
            click("Open Checker Configuration from URL");
            pressRow(0);
            click("Remove selected Checker");
            fire(ConfigurationPanel.ACTION_ID_OK);
            assertEquals(DEFAULTS.subList(2, 10), checkedNames());

            // with the 'All Files' filter the name is kept as typed
            File typed = new File(file.getParentFile(), "mine.cfg");
            answerDialogs(typed, null);
            click("Save Checker Configuration to file");
            assertTrue(typed.isFile());
        } finally {
            // Stops the server at once, with no delay for open exchanges, whether or not the test
            // failed.
            server.stop(0);
        }
    }

    private String label() throws Exception {
        return onEdt(() -> {
            // Returns the text of the first label starting with "Configuration file", or null when
            // none does.
            for (JLabel label : find(panel, JLabel.class)) {
                if (label.getText() != null && label.getText().startsWith("Configuration file")) {
                    return label.getText();
                }
            }
            return null;
        });
    }

    /** The factory builds a panel from the default factory, from descriptor lists, and from a given factory. */
    @Test
    @SuppressWarnings("deprecation")
    public void factoryBuildsPanelsInItsThreeWays() throws Exception {
        File external = tmp.newFile("external.xml");
        // A descriptor list in the factory's format that names only MarkerChecker; config, by
        // contrast, is a checker configuration listing two built-in checkers.
        Files.write(external.toPath(), ("<CheckerFixerConfiguration><Checker ID=\"Marker\" class=\""
                + MarkerChecker.class.getName() + "\"/></CheckerFixerConfiguration>").getBytes(StandardCharsets.UTF_8));
        String config = "<checkerConfiguration><checker class=\"beldetia.checkers.RatomChecker\"/>"
                + "<checker class=\"beldetia.checkers.AtomTypeChecker\"/></checkerConfiguration>";
        // The number of checkers the built-in factory knows, which an empty filter offers in full.
        int builtIn = CheckerFixerFactory.getInstance().getAvailableCheckers().size();

        onEdt(() -> show(panel = CheckerConfigurationPanelFactory.createDefaultCheckerConfigPanel(null)));
        assertEquals(builtIn, addFromPopup("", true).size());

        // Built-in descriptors plus the external file: the marker checker is offered too, one more
        // than the built-in count.
        onEdt(() -> show(panel = CheckerConfigurationPanelFactory.createCheckerConfigPanel(null,
                "/beldetia/structurechecker/factory/checkerfixerconfig.xml", external.getPath())));
        List<StructureChecker> offered = addFromPopup("marker", true);
        assertEquals(MarkerChecker.class, offered.get(0).getClass());
        assertEquals(builtIn + 1, addFromPopup("", true).size());

        // A factory built only from the marker descriptor.
        CheckerFixerFactory.Builder builder = new CheckerFixerFactory.Builder();
        builder.add(new ByteArrayInputStream(("<CheckerFixerConfiguration><Checker ID=\"Marker\" class=\""
                + MarkerChecker.class.getName() + "\"/></CheckerFixerConfiguration>").getBytes(StandardCharsets.UTF_8)));
        onEdt(() -> {
            show(panel = CheckerConfigurationPanelFactory.createCheckerConfigPanel(builder.build(),
                    new XMLBasedConfigurationReader(new ByteArrayInputStream(config.getBytes(StandardCharsets.UTF_8))),
                    new XMLBasedConfigurationWriter()));
            panel.readCheckers();
            return null;
        });
        // The listed checkers come from the reader, while the offers come from the factory, so
        // only MarkerChecker is offered.
        assertEquals(Arrays.asList("RatomChecker", "AtomTypeChecker"), names());
        assertEquals(Arrays.asList(MarkerChecker.class), classesOf(addFromPopup("", true)));
    }

    private static List<Class<?>> classesOf(List<StructureChecker> checkers) {
        // Keeps the checkers' order, so the result can be compared with an expected list of
        // classes.
        List<Class<?>> classes = new ArrayList<Class<?>>();
        for (StructureChecker checker : checkers) {
            classes.add(checker.getClass());
        }
        return classes;
    }

    /** A checker known only to the descriptor lists of the test. */
    @CheckerInfo(name = "Marker Checker", description = "Known only to the test.")
    public static class MarkerChecker extends StructureChecker {

        /**
         * Collects nothing, so it never reports a problem; the test needs it only to be listed and
         * offered.
         */
        @Override
        protected void collect(Molecule molecule, List<MolAtom> atoms, List<MolBond> bonds) {
        }
    }
}
