// Stand-in for the sketcher that hosts the checker module, which can't be had: an example start
// that does the host's part and no more.
package beldetia.marvin.sketch.swing;

import beldetia.formats.MolFormatException;
import beldetia.formats.MolImporter;
import beldetia.marvin.common.UserSettings;
import beldetia.marvin.sketch.swing.actions.StructureFixerAction;
import beldetia.marvin.sketch.swing.actions.structure.CheckStructureAction;
import beldetia.marvin.sketch.swing.modules.checker.spi.CheckerConfigurationPanelProvider;
import beldetia.marvin.sketch.swing.modules.checker.spi.CheckerStatusBarComponentProvider;
import beldetia.marvin.spi.ui.ConfigurationPanel;
import beldetia.marvin.swing.DelegatingAction;
import beldetia.marvin.uif.action.ComponentProvider;
import beldetia.marvin.uif.action.Context;
import beldetia.struc.Molecule;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 * Shows a molecule given on the command line (SMILES or the path of an MDL
 * molfile) in a sketch with the structure checker's status bar, menu items,
 * preferences and popup menu.
 */
public class SketchExample {

    public static void main(final String[] args) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                new SketchExample().show(args.length > 0 ? args[0] : "");
            }
        });
    }

    private final SketchPanel sketch = new SketchPanel();
    private final JFrame frame = new JFrame("Sketch");
    private JDialog preferencesDialog = null;

    private void show(String molecule) {
        sketch.setMol(read(molecule));

        JPanel statusBar = new JPanel(new FlowLayout(FlowLayout.LEFT));
        statusBar.add(new CheckerStatusBarComponentProvider().getComponent(sketch));

        JMenu fileMenu = new JMenu("File");
        fileMenu.add(new AbstractAction("New Molecule...") {
            public void actionPerformed(ActionEvent e) {
                String text = JOptionPane.showInputDialog(frame, "SMILES or molfile path");
                if (text != null) {
                    sketch.setMol(read(text));
                }
            }
        });
        JMenu editMenu = new JMenu("Edit");
        editMenu.add(new AbstractAction("Undo") {
            public void actionPerformed(ActionEvent e) {
                sketch.getEditor().undo();
            }
        });
        editMenu.add(new AbstractAction("Preferences...") {
            public void actionPerformed(ActionEvent e) {
                getPreferencesDialog().setVisible(true);
            }
        });
        JMenu structureMenu = new JMenu("Structure");
        Action checkAction = new CheckStructureAction(sketch);
        checkAction.putValue(Action.NAME, "Check Structure");
        structureMenu.add(checkAction);
        JMenuBar menuBar = new JMenuBar();
        menuBar.add(fileMenu);
        menuBar.add(editMenu);
        menuBar.add(structureMenu);

        final StructureFixerAction fixerAction = new StructureFixerAction(sketch);
        sketch.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                showPopup(e);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                showPopup(e);
            }

            private void showPopup(MouseEvent e) {
                if (e.isPopupTrigger()) {
                    Action action = fixerAction.createLocalInstance(new Context(sketch));
                    if (action instanceof ComponentProvider.MenuItemProvider) {
                        JPopupMenu popup = new JPopupMenu();
                        popup.add(((ComponentProvider.MenuItemProvider) action).getMenuItem());
                        popup.show(sketch, e.getX(), e.getY());
                    }
                }
            }
        });

        frame.setJMenuBar(menuBar);
        frame.add(sketch, BorderLayout.CENTER);
        frame.add(statusBar, BorderLayout.SOUTH);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.pack();
        frame.setLocation(350, 100);
        frame.setVisible(true);
    }

    /** Reads a molecule from a molfile path or SMILES; an empty molecule when it can't. */
    private Molecule read(String text) {
        try {
            File file = new File(text);
            return MolImporter.importMol(file.isFile() ? new String(Files.readAllBytes(file.toPath())) : text);
        } catch (IOException | MolFormatException e) {
            JOptionPane.showMessageDialog(frame, e.getMessage(), "Can not read molecule", JOptionPane.ERROR_MESSAGE);
            return new Molecule();
        }
    }

    /** Returns the Preferences dialog around the checker configuration panel. */
    private JDialog getPreferencesDialog() {
        if (preferencesDialog == null) {
            preferencesDialog = new JDialog(frame, "Preferences", true);
            Map<Integer, DelegatingAction> actions = new HashMap<Integer, DelegatingAction>();
            actions.put(ConfigurationPanel.ACTION_ID_OK, new DelegatingAction("OK"));
            actions.put(ConfigurationPanel.ACTION_ID_CANCEL, new DelegatingAction("Cancel"));
            actions.put(ConfigurationPanel.ACTION_ID_RESTORE_DEFAULTS, new DelegatingAction("Restore Defaults"));
            preferencesDialog.add(new CheckerConfigurationPanelProvider()
                    .createAndInitializeComponent(new UserSettings(), actions), BorderLayout.CENTER);
            ActionListener close = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    preferencesDialog.setVisible(false);
                }
            };
            JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            for (Integer id : new Integer[] {ConfigurationPanel.ACTION_ID_RESTORE_DEFAULTS,
                    ConfigurationPanel.ACTION_ID_OK, ConfigurationPanel.ACTION_ID_CANCEL}) {
                JButton button = new JButton(actions.get(id));
                if (!id.equals(ConfigurationPanel.ACTION_ID_RESTORE_DEFAULTS)) {
                    button.addActionListener(close);
                }
                buttons.add(button);
            }
            preferencesDialog.add(buttons, BorderLayout.SOUTH);
            preferencesDialog.setSize(600, 500);
            preferencesDialog.setLocationRelativeTo(frame);
        }
        return preferencesDialog;
    }
}
