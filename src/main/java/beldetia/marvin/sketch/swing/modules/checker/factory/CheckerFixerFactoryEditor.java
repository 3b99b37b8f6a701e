/*
 * Swing panel that edits the user's external checker and fixer descriptors, each kind in its own
 * tab with a list sorted by ID and add/remove buttons. On construction it reads the stored
 * configuration dotfile, or the two legacy dotfiles if that one is absent, through load. load
 * parses descriptors with XMLReader and hands each to the matching ListPanel, which keeps it only
 * if its class can be loaded from its jar. Import clears both lists and loads a chosen file, and
 * export writes both lists plus the last read bundle path with XMLWriter. The panel never opens a
 * descriptor editor itself: it fires PROPERTY_KEY_DISPLAY_PANEL with a blank descriptor and
 * PROPERTY_KEY_RESULT on OK or Cancel, and the enclosing container reacts to both.
 */
package beldetia.marvin.sketch.swing.modules.checker.factory;

import beldetia.marvin.uif.util.FormFactory;
import beldetia.structurechecker.factory.CheckerFixerFactory.CheckerClassDescriptor;
import beldetia.structurechecker.factory.CheckerFixerFactory.ClassDescriptor;
import beldetia.structurechecker.factory.CheckerFixerFactory.FixerClassDescriptor;
import beldetia.structurechecker.factory.XMLReader;
import beldetia.structurechecker.factory.XMLWriter;
import beldetia.util.DotfileUtil;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;

/**
 * Almost-Generic editor panel for importing, exporting and editing the fixers and checkers.
 */
class CheckerFixerFactoryEditor extends JPanel {
    /**
     * Send when the cancel/ok button is pressed, key is {@link #PROPERTY_KEY_RESULT}
     */
    public static final String PROPERTY_KEY_RESULT = "result";

    /**
     * Send when checker or fixer descriptor modification panel is necessary, key is {@link #PROPERTY_KEY_DISPLAY_PANEL}
     */
    public static final String PROPERTY_KEY_DISPLAY_PANEL = "panelChange";

    /**
     * Checker tab, created lazily by getCheckerListPanel, which also relays the tab's
     * display-panel events from this editor.
     */
    private ListPanel<CheckerClassDescriptor> checkerListPanel;

    /**
     * Fixer tab, created lazily by getFixerListPanel, which relays its events the same way as the
     * checker tab.
     */
    private ListPanel<FixerClassDescriptor> fixerListPanel;

    private final JTabbedPane mainPane;

    /**
     * One chooser is created and reused by import and export, so the folder last visited stays
     * current between the two dialogs.
     */
    private JFileChooser xmlChooser;

    private JPanel buttonBar;
    /**
     * Each action is created lazily by its getter and wrapped in a button by getButtonBar.
     */
    private Action cancelAction;
    private Action okAction;
    private Action exportAction;
    private Action importAction;

    //holds the bundle path.
    private String bundlePath;

    /**
     * Builds the tabs and the button bar, then fills the lists from the user's dotfiles; an
     * IOException while opening a file is shown in an error dialog, so construction still
     * completes.
     */
    protected CheckerFixerFactoryEditor() {
        this.setLayout(new BorderLayout());

        mainPane = new JTabbedPane();
        mainPane.addTab("Checkers", getCheckerListPanel());
        mainPane.addTab("Fixers", getFixerListPanel());

        add(mainPane, BorderLayout.CENTER);
        add(getButtonBar(), BorderLayout.SOUTH);

        // When the current file exists, the legacy files are not read at all.
        File config = DotfileUtil.getDotFile("externalcheckersfixers.xml");
        try{
            if(config.exists()){
                load(DotfileUtil.open("externalcheckersfixers.xml"));
            } else { //fall back to old cfg files
                // Both legacy files may be loaded one after the other; each load replaces
                // bundlePath, so when both exist the value read from the second file is kept.
                config = DotfileUtil.getDotFile("userdefinedcheckers.xml");
                if(config.exists()){
                    load(DotfileUtil.open("userdefinedcheckers.xml"));
                }
                config = DotfileUtil.getDotFile("fixerfactoryconfig.xml");
                if(config.exists()){
                    load(DotfileUtil.open("fixerfactoryconfig.xml"));
                }
            }
        } catch (IOException ex){
            JOptionPane.showMessageDialog(this, ex.getMessage(), "IO Error", JOptionPane.ERROR_MESSAGE);
        }

    }

    private JPanel getButtonBar() {
        if (buttonBar == null) {
            buttonBar = new JPanel();
            final CellConstraints cc = new CellConstraints();
            buttonBar.setBorder(Borders.BUTTON_BAR_PAD);
            // Column 1 is glue that takes all extra width, which pushes the four buttons in
            // columns 2, 4, 6 and 8 to the right edge, with related gaps in columns 3, 5 and 7.
            buttonBar.setLayout(new FormLayout(
                    new ColumnSpec[]{
                            FormFactory.GLUE_COLSPEC,
                            FormFactory.BUTTON_COLSPEC,
                            FormFactory.RELATED_GAP_COLSPEC,
                            FormFactory.BUTTON_COLSPEC,
                            FormFactory.RELATED_GAP_COLSPEC,
                            FormFactory.BUTTON_COLSPEC,
                            FormFactory.RELATED_GAP_COLSPEC,
                            FormFactory.BUTTON_COLSPEC
                    },
                    RowSpec.decodeSpecs("pref")
            ));
            buttonBar.add(new JButton(getImportAction()), cc.xy(2, 1));
            buttonBar.add(new JButton(getExportAction()), cc.xy(4, 1));
            buttonBar.add(new JButton(getOkAction()), cc.xy(6, 1));
            buttonBar.add(new JButton(getCancelAction()), cc.xy(8, 1));
        }
        return buttonBar;
    }

    private Action getCancelAction() {
        if (cancelAction == null) {
            cancelAction = new AbstractAction("Cancel") {
                public void actionPerformed(ActionEvent e) {
                    // Fires true to false, so listeners read the new value false as Cancel; old
                    // and new values differ, so the event is always delivered.
                    CheckerFixerFactoryEditor.this.firePropertyChange(PROPERTY_KEY_RESULT, true, false);
                }
            };
        }
        return cancelAction;
    }

    private Action getOkAction() {
        if (okAction == null) {
            okAction = new AbstractAction("OK") {
                public void actionPerformed(ActionEvent e) {
                    // Fires false to true; the new value true means OK, and
                    // CheckerFixerFactoryPanel saves the configuration when it receives it.
                    CheckerFixerFactoryEditor.this.firePropertyChange(PROPERTY_KEY_RESULT, false, true);
                }
            };
        }
        return okAction;
    }

    private Action getImportAction() {
        if (importAction == null) {
            importAction = new AbstractAction("Import") {
                public void actionPerformed(ActionEvent event) {
                    getXMLChooser().setDialogTitle("Import configuration");
                    if (getXMLChooser().showOpenDialog(CheckerFixerFactoryEditor.this) == JFileChooser.APPROVE_OPTION) {
                        try {
                            // the current entries are cleared once the file is open
                            InputStream stream = new FileInputStream(getXMLChooser().getSelectedFile());
                            // The lists are empty when load runs with override off, so a duplicate
                            // ID can only come from the file itself, and the later entry is then
                            // dropped.
                            clearItems();
                            load(stream);
                        } catch (FileNotFoundException e) {
                            JOptionPane.showMessageDialog(CheckerFixerFactoryEditor.this, "File can not be opened", "IO Error", JOptionPane.ERROR_MESSAGE);
                        }
                    }
                }
            };
            importAction.putValue(Action.SHORT_DESCRIPTION, "Imports the external configuration from the selected location.");
        }
        return importAction;
    }

    private Action getExportAction() {
        if (exportAction == null) {
            exportAction = new AbstractAction("Export") {
                public void actionPerformed(ActionEvent event) {
                    getXMLChooser().setDialogTitle("Export configuration");
                    if (getXMLChooser().showSaveDialog(CheckerFixerFactoryEditor.this) == JFileChooser.APPROVE_OPTION) {
                        try {
                            File file = getXMLChooser().getSelectedFile();
                            // The check is case-sensitive: choosing "config" writes "config.xml",
                            // while "config.XML" becomes "config.XML.xml".
                            if (!file.getAbsolutePath().endsWith(".xml")) {
                                file = new File(file.getAbsolutePath() + ".xml");
                            }
                            if (!file.exists()) {
                                file.createNewFile();
                            }
                            // FileOutputStream truncates an existing file, so export replaces its
                            // contents without asking.
                            OutputStream out = new FileOutputStream(file);
                            save(out);
                            out.close();
                        } catch (FileNotFoundException e) {
                            JOptionPane.showMessageDialog(CheckerFixerFactoryEditor.this, "File does not exist.", "IO Error", JOptionPane.ERROR_MESSAGE);
                        } catch (IOException e) {
                            JOptionPane.showMessageDialog(CheckerFixerFactoryEditor.this, "File can not be saved.", "IO Error", JOptionPane.ERROR_MESSAGE);
                        }
                    }
                }
            };
            exportAction.putValue(Action.SHORT_DESCRIPTION, "Exports the external configuration to the selected location.");
        }
        return exportAction;
    }

    /**
     * Loads the checker and fixer entries from the stream into this panel.
     * Entries whose ID already exists are discarded silently.
     */
    protected void load(InputStream stream) {
        // Used by the constructor, by import and by CheckerFixerFactoryPanel.loadConfiguration,
        // all without override.
        load(stream, false);
    }

    /**
     * Loads the checker and fixer entries from the stream into this panel.
     * Entries whose classes can not be loaded are reported to the user.
     *
     * @param canOverride if true, the user is asked whether a loaded item should override the existing item
     *                    with the same ID, otherwise such items are discarded silently
     */
    protected void load(InputStream stream, boolean canOverride) {
        // Every descriptor is parsed first and added afterwards, so a class that fails to load
        // does not stop the others from being added.
        XMLReader reader = new XMLReader();
        List<CheckerClassDescriptor> checkers = new ArrayList<CheckerClassDescriptor>();
        List<FixerClassDescriptor> fixers = new ArrayList<FixerClassDescriptor>();
        Properties properties = new Properties();  //ignored
        // Each call replaces bundlePath with the value the reader returns; save writes that value
        // back unchanged.
        bundlePath = reader.read(stream, checkers, fixers, properties);
        List<String> invalidClasses = new ArrayList<String>();
        // Checkers are added before fixers, so checker class names come first in the error list.
        for (CheckerClassDescriptor checker : checkers) {
            String invalidClass = addChecker(checker, canOverride);
            if (invalidClass != null) {
                invalidClasses.add(invalidClass);
            }
        }
        for (FixerClassDescriptor fixer : fixers) {
            String invalidClass = addFixer(fixer, canOverride);
            if (invalidClass != null) {
                invalidClasses.add(invalidClass);
            }
        }
        if (!invalidClasses.isEmpty()) {
            // JOptionPane renders strings that start with html as HTML; two failing classes a.B
            // and c.D give one dialog with a two-item bullet list.
            final StringBuilder builder = new StringBuilder("<html>The following classes can not be loaded:<ul>");
            for (String className : invalidClasses) {
                builder.append("<li>").append(className).append("</li>");
            }
            builder.append("</ul></html>");
            JOptionPane.showMessageDialog(this, builder.toString(), "Class load error", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Empties both tabs; bundlePath is left as it is until the next load replaces it.
     */
    private void clearItems() {
        getCheckerListPanel().clearItems();
        getFixerListPanel().clearItems();
    }

    /**
     * Both lists are already sorted by ID, because every change to a list re-sorts it, so the
     * written file follows ID order.
     */
    protected void save(OutputStream out) {
        XMLWriter writer = new XMLWriter();
        writer.write(getCheckerListPanel().getValues(), getFixerListPanel().getValues(), bundlePath, out);
    }


    private ListPanel<CheckerClassDescriptor> getCheckerListPanel() {
        if (checkerListPanel == null) {
            checkerListPanel = new ListPanel.Checker();
            // Old value null always differs from the new descriptor, so the re-fired event always
            // reaches listeners on this editor, whichever tab asked.
            checkerListPanel.addPropertyChangeListener(PROPERTY_KEY_DISPLAY_PANEL, new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent evt) {
                    firePropertyChange(PROPERTY_KEY_DISPLAY_PANEL, evt.getOldValue(), evt.getNewValue());
                }
            });
        }
        return checkerListPanel;
    }

    private ListPanel<FixerClassDescriptor> getFixerListPanel() {
        if (fixerListPanel == null) {
            fixerListPanel = new ListPanel.Fixer();
            fixerListPanel.addPropertyChangeListener(PROPERTY_KEY_DISPLAY_PANEL, new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent evt) {
                    firePropertyChange(PROPERTY_KEY_DISPLAY_PANEL, evt.getOldValue(), evt.getNewValue());
                }
            });
        }
        return fixerListPanel;
    }

    private JFileChooser getXMLChooser() {
        if (xmlChooser == null) {
            xmlChooser = new JFileChooser();
            // Directories are accepted so the user can browse into them; files pass only when
            // their name ends in lowercase ".xml".
            xmlChooser.setFileFilter(new FileFilter() {
                public String getDescription() {
                    return "Factory configuration files (*.xml)";
                }

                public boolean accept(File f) {
                    if (f.isDirectory()) {
                        return true;
                    }
                    final String filename = f.getName();
                    return filename.endsWith(".xml");
                }
            });
        }
        return xmlChooser;
    }

    /**
     * Adds the checker instance if necessary.
     *
     * @param value the checkerClassDescriptor instance
     * @return the class name string if class loading was unsuccessful, null otherwise.
     */
    protected String addChecker(CheckerClassDescriptor value, boolean canOverride) {
        // CheckerFixerFactoryPanel calls this with canOverride true after its checker editor
        // confirms, so a duplicate ID asks the user before replacing the entry.
        return getCheckerListPanel().add(value, canOverride);
    }

    /**
     * Adds the fixer instance if necessary.
     *
     * @param value the fixerClassDescriptor instance
     * @return the class name string if class loading was unsuccessful, null otherwise.
     */
    protected String addFixer(FixerClassDescriptor value, boolean canOverride) {
        // Works like addChecker for the fixer tab, and CheckerFixerFactoryPanel calls it the same
        // way after its fixer editor confirms.
        return getFixerListPanel().add(value, canOverride);
    }


    /**
     * Utility class for presenting the checker and fixer entries in a list.
     */

    private abstract static class ListPanel<T extends ClassDescriptor> extends JPanel {
        /**
         * Backing list; updateModel sorts it by ID in place, and add keeps at most one entry per
         * ID.
         */
        private final List<T> values;
        private JButton addButton;
        private JButton removeButton;
        private JPanel buttonPanel;
        private JList listView;
        /**
         * Shared by every list panel and read once when the class initialises; on an IOException
         * both icons stay null.
         */
        private static Image addImage;
        private static Image removeImage;

        static {
            try {
                addImage = ImageIO.read(ListPanel.class.getResourceAsStream("/com/beldetia/icons/common/add16.png"));
                removeImage = ImageIO.read(ListPanel.class.getResourceAsStream("/com/beldetia/icons/common/remove16.png"));
            } catch (IOException e) {
                //ignore
            }
        }

        /**
         * The list view and the buttons are built before updateModel, which installs the first,
         * empty model.
         */
        protected ListPanel() {
            values = new ArrayList<T>();
            this.setLayout(new BorderLayout());
            add(new JScrollPane(getListView(), JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED), BorderLayout.CENTER);
            add(getButtonPanel(), BorderLayout.EAST);
            updateModel();
        }

        private void updateModel() {
            final DefaultListModel model = new DefaultListModel();
            // Sorted in place by ID, so the stored order matches the shown order; for example, IDs
            // "b" then "a" end up as "a", "b" in both.
            Collections.sort(values, new Comparator<T>() {
                public int compare(T o1, T o2) {
                    return o1.getID().compareTo(o2.getID());
                }
            });
            for (Iterator<T> iterator = values.iterator(); iterator.hasNext(); ) {
                model.addElement(iterator.next());
            }
            // Setting a new model clears the selection, which in turn disables the remove button
            // through the selection listener.
            getListView().setModel(model);
            getListView().repaint();
        }

        private JList getListView() {
            if (listView == null) {
                listView = new JList();
                listView.setCellRenderer(new ClassCellRenderer());
                listView.addListSelectionListener(new ListSelectionListener() {
                    public void valueChanged(ListSelectionEvent e) {
                        // Remove is enabled only while at least one entry is selected.
                        getRemoveButton().setEnabled(listView.getSelectedValue() != null);
                    }
                });
            }
            return listView;
        }

        private JPanel getButtonPanel() {
            if (buttonPanel == null) {
                buttonPanel = new JPanel();
                buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.Y_AXIS));
                buttonPanel.add(getAddButton());
                buttonPanel.add(Box.createVerticalStrut(4));
                buttonPanel.add(getRemoveButton());
            }
            return buttonPanel;
        }

        private JButton getAddButton() {
            if (addButton == null) {
                addButton = new JButton(new ImageIcon(addImage));
                // Makes the button square, with its width set to its default preferred height.
                addButton.setPreferredSize(new Dimension((int) addButton.getPreferredSize().getHeight(), (int) addButton.getPreferredSize().getHeight()));
                addButton.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent event) {
                        // The blank descriptor is not added to the list here; it is only passed
                        // out to be edited, and it comes back through add once confirmed.
                        firePropertyChange(PROPERTY_KEY_DISPLAY_PANEL, null, createNew());
                    }
                });
            }
            return addButton;
        }

        private JButton getRemoveButton() {
            if (removeButton == null) {
                removeButton = new JButton(new ImageIcon(removeImage));
                removeButton.setPreferredSize(new Dimension((int) removeButton.getPreferredSize().getHeight(), (int) removeButton.getPreferredSize().getHeight()));
                removeButton.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent event) {
                        if (listView.getSelectedValues() != null) {
                            // Each selected entry is removed in turn, and each removal rebuilds
                            // the model.
                            for (Object entry : listView.getSelectedValues()) {
                                remove((T) entry);
                            }
                        } else {
                            remove((T) listView.getSelectedValue());
                        }
                    }
                });
                // Starts disabled because the list begins with no selection.
                removeButton.setEnabled(false);
            }
            return removeButton;
        }

        private void remove(T value) {
            // Removal matches with equals on the descriptor, and only the first match is removed.
            values.remove(value);
            updateModel();
        }

        /**
         * Removes all items from the list.
         */
        public void clearItems() {
            values.clear();
            updateModel();
        }

        /**
         * Adds an item to the list. If and item with the same id exist, it handles according the ovverride parameter
         *
         * @param value - the item to add to the list
         * @param canOverride - if true, the user is asked whether the item should override the existing item with
         *                      the same ID, otherwise the item is discarded
         * @return the invalid class name, null if the class exist
         */
        private String add(T value, boolean canOverride) {
            // The load check comes before the ID check, so a descriptor that cannot be loaded is
            // reported even when its ID duplicates an existing entry.
            if (!exists(value)) {
                return value.getClassName();
            }
            T equal = null;
            // IDs are compared with equals; since add never keeps two entries with the same ID, at
            // most one entry can match.
            for (T element : values) {
                if (element.getID().equals(value.getID())) {
                    equal = element;
                    break;
                }
            }
            if (equal != null) {
                // Without override, or when the user answers No, the new descriptor is dropped and
                // the old one is kept; null is still returned, so the drop is not reported as a
                // class error.
                if (canOverride) {
                    final int result = JOptionPane.showConfirmDialog(this, "Descriptor with the provided ID alredy exists! Do you want to override?", "Descriptor already exists", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
                    if (result == JOptionPane.YES_OPTION) {
                        values.remove(equal);
                        values.add(value);
                    }
                }
            } else {
                values.add(value);
            }
            // Reached on every path after the load check, including a dropped duplicate, in which
            // case it only re-sorts and rebuilds the model.
            updateModel();
            return null;
        }

        protected List<T> getValues() {
            // Returns a copy, so callers cannot change the backing list.
            return new ArrayList<T>(values);
        }

        /**
         * Creates an empty instance for editing.
         *
         * @return value
         */
        protected abstract T createNew();

        /**
         * Checks whether the specified checker or fixer can be loaded and therefore added to this list.<p>
         *
         * @param value value to check
         * @return <code>true</code> if class specified in value is loadable
         */
        protected boolean exists(T value) {
            URL url = null;
            try {
                try {
                    // A jar value such as "lib/checks.jar" has no protocol, so new URL throws and
                    // the value is turned into a file URL of its absolute path; a value that
                    // already has a protocol is used as given.
                    url = new URL(value.getJar());
                } catch (MalformedURLException ex) {
                    url = new File(value.getJar()).toURI().toURL();
                }
                // The parent loader is this class's own loader, so types the application already
                // has also resolve; passing true runs the class's static initialisers as part of
                // the check.
                URLClassLoader loader = new URLClassLoader(new URL[]{url}, getClass().getClassLoader());
                try {
                    Class.forName(value.getClassName(), true, loader);
                } finally {
                    // The loader is closed whatever the result; only the outcome of the check is
                    // kept, not the loaded class.
                    loader.close();
                }
                return true;
            } catch (Exception ex) {
                return false;
            }
        }

        /**
         * Concrete checker tab; createNew supplies the blank descriptor that the add button sends.
         */
        protected static class Checker extends ListPanel<CheckerClassDescriptor> {
            protected CheckerClassDescriptor createNew() {
                return new CheckerClassDescriptor();
            }
        }

        /**
         * Concrete fixer tab; createNew supplies the blank descriptor that the add button sends.
         */
        protected static class Fixer extends ListPanel<FixerClassDescriptor> {
            protected FixerClassDescriptor createNew() {
                return new FixerClassDescriptor();
            }
        }
    }
}
