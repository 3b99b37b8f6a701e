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

import java.awt.Component;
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
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;

import org.junit.Test;

/**
 * The jobs of the checker configuration panel, each done as a user does them in the
 * Preferences dialog.
 */
public class CheckerConfigurationPanelTest extends PanelTestSupport {

    static final List<String> DEFAULTS = Arrays.asList("ValenceErrorChecker", "AromaticityErrorChecker",
            "RingStrainErrorChecker", "ExplicitHydrogenChecker", "PseudoAtomChecker", "RatomChecker",
            "AtomQueryPropertyChecker", "ValencePropertyChecker", "AttachedDataChecker", "AbbreviatedGroupChecker");

    /** Job 1: the list is shown, changed, saved for the next start and check, cancelled and restored. */
    @Test
    public void theListIsEditedSavedCancelledAndRestored() throws Exception {
        open();
        assertEquals(DEFAULTS, names());

        List<StructureChecker> offered = addFromPopup("substructure", false);
        assertEquals(1, offered.size());
        assertEquals(SubstructureChecker.class, row(10).getClass());
        assertNotSame(offered.get(0), row(10));
        offered = addFromPopup("valence", true);
        assertTrue(offered.size() > 1 && offered.size() < 12);
        for (StructureChecker checker : offered) {
            String text = checker.getDescriptor().getName() + checker.getDescriptor().getDescription();
            assertTrue(text, text.toLowerCase().contains("valence"));
        }
        assertEquals(offered.get(0).getClass(), row(11).getClass());
        assertNotSame(offered.get(0), row(11));
        assertEquals(11, (int) onEdt(() -> table().getSelectedRow()));

        pressRow(0);
        click("Remove selected Checker");
        pressRow(1);
        click("Move selected Checker upwards in list");
        pressRow(2);
        click("Move selected Checker downwards in list");
        List<String> changed = new ArrayList<String>(DEFAULTS.subList(1, 10));
        changed.add(1, changed.remove(0));
        changed.add(3, changed.remove(2));
        changed.addAll(Arrays.asList("SubstructureChecker", "ValenceErrorChecker"));
        assertEquals(changed, names());

        fire(ConfigurationPanel.ACTION_ID_OK);
        assertTrue(dotFile("checkerconfig.xml").isFile());
        assertEquals(dotFile("checkerconfig.xml").toURI().toURL().toString(), new UserSettings().getCheckerConfigURL());
        List<String> checked = new ArrayList<String>();
        for (StructureChecker checker : CheckerConfigurationUtils.getCheckerConfiguration(new UserSettings())) {
            checked.add(checker.getClass().getSimpleName());
        }
        assertEquals(changed, checked);

        open();
        assertEquals(changed, names());
        pressRow(0);
        click("Remove selected Checker");
        fire(ConfigurationPanel.ACTION_ID_CANCEL);
        assertEquals(changed, names());
        fire(ConfigurationPanel.ACTION_ID_RESTORE_DEFAULTS);
        assertEquals(DEFAULTS, names());
    }
}
