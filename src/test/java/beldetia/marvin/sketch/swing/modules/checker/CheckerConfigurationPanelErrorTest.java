package beldetia.marvin.sketch.swing.modules.checker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import beldetia.checkers.InvalidChecker;
import beldetia.checkers.SubstructureChecker;
import beldetia.marvin.spi.ui.ConfigurationPanel;

import java.awt.event.MouseEvent;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.JToolBar;

import org.junit.Test;

/**
 * The rules and error paths of the checker configuration panel.
 */
public class CheckerConfigurationPanelErrorTest extends PanelTestSupport {

    /** A SMARTS that does not parse marks the checker and disables OK, also after a move, until mended or removed. */
    @Test
    public void badSmartsDisablesOkUntilMended() throws Exception {
        open();
        addFromPopup("substructure", true);
        // An unclosed branch, which does not parse as SMARTS.
        typeSmarts("C(");
        assertFalse(actions.get(ConfigurationPanel.ACTION_ID_OK).isEnabled());
        // The edited row shows the "(!)" mark of a bad configuration.
        assertEquals("<html><body><b>(!)</b></body></html>", onEdt(() ->
                find(jtable().getEditorComponent(), JLabel.class).get(0).getText()));

        click("Move selected Checker upwards in list");
        // Selecting another row ends the edit, so row 9 below shows the tooltip of its rendered
        // form.
        pressRow(0);
        // A pointer 5 pixels into row 9.
        assertTrue(onEdt(() -> jtable().getToolTipText(new MouseEvent(jtable(), MouseEvent.MOUSE_MOVED, 0, 0,
                5, jtable().getCellRect(9, 0, false).y + 5, 0, false))).contains("This item is badly configured."));
        pressRow(9);
        // A SMARTS that parses makes the checker valid and enables OK again.
        typeSmarts("c1ccccc1");
        assertTrue(((SubstructureChecker) row(9)).isValid());
        assertTrue(actions.get(ConfigurationPanel.ACTION_ID_OK).isEnabled());
        // Made bad again, then removed: a removed checker no longer disables OK.
        typeSmarts("C(");
        click("Remove selected Checker");
        assertTrue(actions.get(ConfigurationPanel.ACTION_ID_OK).isEnabled());
    }

    private void typeSmarts(String smarts) throws Exception {
        onEdt(() -> {
            List<JTextField> fields = find(jtable().getEditorComponent(), JTextField.class);
            fields.get(fields.size() - 1).setText(smarts);
            return null;
        });
    }

    /** With CheckerConfigurationPanelEnabled=false nothing can be changed, edited or saved. */
    @Test
    public void panelIsReadOnlyWhenDisabledInSettings() throws Exception {
        // Written before open(), so the panel reads the setting as it opens.
        writeSettings("CheckerConfigurationPanelEnabled=false\n");
        open();
        // All 10 rows of the configuration are still listed.
        assertEquals(10, table().getRowCount());
        for (JButton button : find(find(panel, JToolBar.class).get(0), JButton.class)) {
            assertFalse(button.getToolTipText(), button.isEnabled());
        }
        assertTrue(find(panel, JLabel.class).stream().anyMatch(l -> "Configuration is Read-only.".equals(l.getText())));
        pressRow(2);
        // A row can still be selected, but no editor opens on it.
        assertEquals(2, (int) onEdt(() -> table().getSelectedRow()));
        assertNull(onEdt(() -> table().getCellEditor()));
        fire(ConfigurationPanel.ACTION_ID_OK);
        // OK saves nothing in read-only mode.
        assertFalse(dotFile("checkerconfig.xml").exists());
    }

    /** Entries of the saved configuration that can't be read are named in the error message, kept, and disable OK. */
    @Test
    public void unreadableEntriesAreNamedInTheErrorMessage() throws Exception {
        // One readable entry, one of an unknown class and one with an unknown property.
        Files.write(dotFile("checkerconfig.xml").toPath(), ("<checkerConfiguration>"
                + "<checker class=\"beldetia.checkers.RatomChecker\"/>"
                + "<checker class=\"beldetia.checkers.NoSuchChecker\"/>"
                + "<checker class=\"beldetia.checkers.RatomChecker\"><property name=\"colour\" value=\"red\"/></checker>"
                + "</checkerConfiguration>").getBytes(StandardCharsets.UTF_8));
        List<String> messages = answerDialogs(null, null);
        open();
        assertEquals(1, messages.size());
        assertTrue(messages.get(0), messages.get(0).contains("NoSuchChecker"));
        assertTrue(messages.get(0), messages.get(0).contains("colour"));
        // The two unreadable entries stay in the list as InvalidChecker rows, in their places.
        assertEquals(Arrays.asList(false, true, true), Arrays.asList(row(0) instanceof InvalidChecker,
                row(1) instanceof InvalidChecker, row(2) instanceof InvalidChecker));
        assertFalse(actions.get(ConfigurationPanel.ACTION_ID_OK).isEnabled());
    }

    /** A bad URL and one that can't be reached are told apart, and leave the list as it was. */
    @Test
    public void badAndUnreachableUrlsAreReported() throws Exception {
        open();
        answerDialogs(null, "no url at all");
        click("Open Checker Configuration from URL");
        // Nothing is expected to listen on port 1 of the loopback address, so this URL is well
        // formed but can't be reached.
        List<String> messages = answerDialogs(null, "http://127.0.0.1:1/none.xml");
        click("Open Checker Configuration from URL");
        // One message per attempt, in order, with different text for a malformed URL and an
        // unreachable one.
        assertEquals(Arrays.asList("no url at all\nis not a valid URL.",
                "Failed to download configuration from\nhttp://127.0.0.1:1/none.xml"), messages);
        // Neither failure changes the listed checkers.
        assertEquals(CheckerConfigurationPanelTest.DEFAULTS, names());
        assertTrue(button("Add new Checker...").isEnabled());
    }
}
