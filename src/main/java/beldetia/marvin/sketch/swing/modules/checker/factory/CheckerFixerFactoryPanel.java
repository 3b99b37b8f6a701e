/*
 * Hosts the factory editor and the two descriptor editors as cards of one CardLayout, showing one
 * card at a time and switching between them on property events. An add request from either list
 * reaches this panel as a display-panel event: the descriptor goes to the matching editor and that
 * editor's card is shown. When an editor reports its result, a confirmed descriptor is added to
 * the factory editor with override allowed, and the factory card is shown again. OK on the factory
 * editor saves the configuration to the dotfile and reloads the shared factories; both OK and
 * Cancel are then re-fired as PROPERTY_KEY_RESULT.
 */
package beldetia.marvin.sketch.swing.modules.checker.factory;

import beldetia.checkers.StructureCheckerFactory;
import beldetia.fixers.StructureFixerFactory;
import beldetia.marvin.sketch.swing.modules.checker.CheckerEditorInstanceProvider;
import beldetia.structurechecker.factory.CheckerFixerFactory;
import beldetia.structurechecker.factory.CheckerFixerFactory.CheckerClassDescriptor;
import beldetia.structurechecker.factory.CheckerFixerFactory.FixerClassDescriptor;
import beldetia.util.DotfileUtil;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * This class consists of the factory editor panel and two editor panel for editing the checkers and fixers
 */
public class CheckerFixerFactoryPanel extends JPanel {

    /**
     * Fired with the factory editor's old and new Boolean values, so a new value of true means OK
     * and false means Cancel.
     */
    public static final String PROPERTY_KEY_RESULT = "resultCreated";

    /**
     * Card names used both to add the cards and to show them.
     */
    private static final String CHECKER_PANEL = "checker";
    private static final String FIXER_PANEL = "fixer";
    private static final String FACTORY_PANEL = "factory";

    private CheckerFixerFactoryEditor factoryPanel;

    private Editor.Checker checkerEditor;
    private Editor.Fixer fixerEditor;


    /**
     * The factory card is added first, so CardLayout shows it initially.
     */
    public CheckerFixerFactoryPanel() {
        setLayout(new CardLayout());
        add(getFactoryPanel(), FACTORY_PANEL);
        add(getCheckerPanel(), CHECKER_PANEL);
        add(getFixerPanel(), FIXER_PANEL);
        setPreferredSize(new Dimension(500, 250));
    }


    private CheckerFixerFactoryEditor getFactoryPanel() {
        if (factoryPanel == null) {
            factoryPanel = new CheckerFixerFactoryEditor();
            // Registered for every property and filtered by name, since two kinds of event from
            // the factory editor are handled here.
            factoryPanel.addPropertyChangeListener(new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent event) {
                    if (CheckerFixerFactoryEditor.PROPERTY_KEY_RESULT.equals(event.getPropertyName())) {
                        if (((Boolean)event.getNewValue()).booleanValue()) {
                            // Writes the current-format dotfile, so from now on the factory editor
                            // constructor finds it and no longer reads the legacy files.
                            File configFile = DotfileUtil.getDotFile("externalcheckersfixers.xml");
                            OutputStream outputStream = null;
                            try {
                                outputStream = new FileOutputStream(configFile);
                                saveConfiguration(outputStream);
                            } catch (IOException ex) {
                                JOptionPane.showMessageDialog(CheckerFixerFactoryPanel.this, "Sketch checker configuration could not be saved!", "Write error!", JOptionPane.ERROR_MESSAGE);
                            } finally {
                                try {
                                    if (outputStream != null) {
                                        outputStream.close();
                                    }
                                } catch (IOException ex) {
                                    //ignore
                                }
                            }
                            // Runs after the stream is closed, whether or not the write succeeded.
                            CheckerFixerFactory.reloadDefaultInstance();
                            StructureCheckerFactory.reloadDefaultMap();
                            StructureFixerFactory.reloadDefaults();
                            CheckerEditorInstanceProvider.clearCache();
                        }
                        // Re-fired for both OK and Cancel under this panel's own key.
                        firePropertyChange(PROPERTY_KEY_RESULT, event.getOldValue(), event.getNewValue());
                    }
                    if (CheckerFixerFactoryEditor.PROPERTY_KEY_DISPLAY_PANEL.equals(event.getPropertyName())) {
                        CardLayout cl = (CardLayout) getLayout();
                        // Any value that is not a CheckerClassDescriptor is cast to
                        // FixerClassDescriptor and goes to the fixer editor.
                        if (event.getNewValue() instanceof CheckerClassDescriptor) {
                            getCheckerPanel().setValue((CheckerClassDescriptor) event.getNewValue());
                            cl.show(CheckerFixerFactoryPanel.this, CHECKER_PANEL);
                        } else {
                            getFixerPanel().setValue((FixerClassDescriptor) event.getNewValue());
                            cl.show(CheckerFixerFactoryPanel.this, FIXER_PANEL);
                        }
                    }
                }
            });
        }
        return factoryPanel;
    }


    private Editor.Checker getCheckerPanel() {
        if (checkerEditor == null) {
            checkerEditor = new Editor.Checker();
            // On the editor's "result" event, true adds the edited descriptor with canOverride
            // true, so an existing ID prompts the user before replacement; either answer returns
            // to the factory card.
            checkerEditor.addPropertyChangeListener(new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent event) {
                    if ("result".equals(event.getPropertyName())) {
                        if (((Boolean)event.getNewValue()).booleanValue()) {
                            getFactoryPanel().addChecker(checkerEditor.getValue(), true);
                        }
                        CardLayout cl = (CardLayout) getLayout();
                        cl.show(CheckerFixerFactoryPanel.this, FACTORY_PANEL);
                    }
                }
            });
        }
        return checkerEditor;
    }


    private Editor.Fixer getFixerPanel() {
        if (fixerEditor == null) {
            fixerEditor = new Editor.Fixer();
            // Same handling as the checker editor, routing confirmed descriptors to addFixer.
            fixerEditor.addPropertyChangeListener(new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent event) {
                    if ("result".equals(event.getPropertyName())) {
                        if (((Boolean)event.getNewValue()).booleanValue()) {
                            getFactoryPanel().addFixer(fixerEditor.getValue(), true);
                        }
                        CardLayout cl = (CardLayout) getLayout();
                        cl.show(CheckerFixerFactoryPanel.this, FACTORY_PANEL);
                    }
                }
            });
        }
        return fixerEditor;
    }

    /**
     * Loads the checker and fixer entries from the stream into this panel.
     * Entries whose ID already exists are discarded silently.
     */
    public void loadConfiguration(InputStream stream) throws IOException {
        // Entries are added to those already present, and an entry with a duplicate ID is dropped
        // because override is off.
        getFactoryPanel().load(stream);
    }

    /**
     * Saves the checker and fixer entries from this panel into the stream in an xml format.
     */
    public void saveConfiguration(OutputStream stream) throws IOException {
        // Delegates to the factory editor, which writes both lists and the current bundle path
        // with XMLWriter.
        getFactoryPanel().save(stream);
    }

}
