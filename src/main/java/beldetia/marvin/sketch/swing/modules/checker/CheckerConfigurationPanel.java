/*
 * Shows an ordered table of structure checkers and a vertical toolbar for editing it: rows can be
 * moved, added from a filterable popup fed by the checker factory, or removed, and the list can be
 * imported, exported, loaded from a URL, or saved through UserSettings. Two pieces of state gate
 * the controls. The location string checkerConfigurationURL decides through isLocalConfig whether
 * the list counts as local, and only a local list can be edited. editMode turns every toolbar
 * action on or off. Table selection, row and validity events call back into updateActions and
 * updateValidationState, so button states and the external accept action follow the table.
 */
package beldetia.marvin.sketch.swing.modules.checker;

import beldetia.checkers.InvalidChecker;
import beldetia.checkers.StructureChecker;
import beldetia.checkers.runner.configuration.reader.ConfigurationReader;
import beldetia.checkers.runner.configuration.reader.XMLBasedConfigurationReader;
import beldetia.checkers.runner.configuration.writer.ConfigurationWriter;
import beldetia.marvin.common.UserSettings;
import beldetia.marvin.sketch.swing.modules.checker.factory.CheckerFixerFactoryPanel;
import beldetia.structurechecker.factory.CheckerFixerFactory;
import beldetia.util.DotfileUtil;

import com.beldetia.alchemist.utils.collections.AbstractFilteringListModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.CellEditor;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * A GUI panel for displaying and managing checker configuration.
 */
public class CheckerConfigurationPanel extends JPanel {

    /**
     * Key to be used for storing panel enabled/disabled state in panel properties.
     */
    public static final String PROPERTY_KEY_PANEL_ENABLED = "CheckerConfigurationPanelEnabled";

    private static final long serialVersionUID = -7527646282392152372L;

    /**
     * Passed to the CheckerTable constructor together with the column title.
     */
    private static final String EMPTY_TABLE_MESSAGE = "There are no active checkers.\n" +
            "You can add checkers by pressing the 'Add' button on the right";

    /**
     * Painted in light gray, centred, inside the popup filter field whenever that field is empty.
     */
    private static final String FILTER_HELP = "Type keywords to narrow your search";

    private static final String CHECKER_COLUMN_TITLE = "List of active checkers";

    /**
     * The toolbar and its buttons are built lazily by their getters; each button wraps one of the
     * Action fields below, so enabling or disabling the action is what enables the button.
     */
    private JToolBar toolbar = null;

    private JButton moveUpButton = null;

    private JButton moveDownButton = null;

    private JButton addButton = null;

    private JButton removeButton = null;

    private JButton importButton = null;

    private JButton exportButton = null;

    private JButton configureButton = null;

    private JButton urlButton = null;

    /**
     * Built lazily by getCheckersTable, which also attaches its listeners; always reach it through
     * that getter, since the field is null until then.
     */
    private CheckerTable checkersTable = null;

    /**
     * Stays null if the chooser could not be built; import and export then do nothing.
     */
    private JFileChooser fileChooser = null;

    /**
     * Only the no-argument readCheckers uses this reader and it dereferences it, so it must be set
     * with setReader before that call.
     */
    @Deprecated
    private ConfigurationReader reader = null;

    @Deprecated
    private ConfigurationWriter writer = null;

    /**
     * Supplies the checkers offered in the add popup; queried by updateAvailableCheckers each time
     * that list is rebuilt.
     */
    private final CheckerFixerFactory factory;

    /**
     * Holds the filter field above a scrolling list of available checkers.
     */
    private JPopupMenu availableCheckersMenu = null;

    /**
     * Raw JList whose model is the AbstractFilteringListModel created in getPopupList.
     */
    private JList popupList = null;

    private JTextField popupFilterText = null;

    /**
     * Sits below the table and reports where the configuration comes from, or in red why it could
     * not be resolved.
     */
    private JLabel checkerConfigurationLocationLabel = null;

    /**
     * True by default; when false, every toolbar action is disabled and the table is made
     * non-editable.
     */
    private boolean editMode = true;

    /**
     * Current configuration location, in several forms: a URL string, a plain file path
     * (URL_ACTION stores one for file URLs), the bare name checkerconfig.xml, empty, or null;
     * isLocalConfig treats everything except a parseable non-file URL as local.
     */
    private String checkerConfigurationURL = null;

    /**
     * Optional external action whose enabled flag updateValidationState keeps equal to the
     * validity of the listed checkers.
     */
    private Action acceptAction = null;

    /**
     * Swaps the selected row with the row above and keeps it selected.
     */
    private final Action MOVE_UP_ACTION = new AbstractAction() {

        private static final long serialVersionUID = 4471725996048235621L;

        @Override
        public void actionPerformed(ActionEvent e) {
            // getSelectedRow gives -1 when nothing is selected, and row 0 has nothing above it, so
            // both cases are ignored.
            int index = getCheckersTable().getSelectedRow();
            if (index > 0) {
                // A pending cell edit is committed, or cancelled if it cannot be committed, so
                // that it is settled before rows shift under it.
                CellEditor editor = getCheckersTable().getCellEditor();
                if ((editor != null) && !editor.stopCellEditing()) {
                    editor.cancelCellEditing();
                }

                // Moves the single row at index one place up; for example, selected row 3 becomes
                // row 2 and the old row 2 becomes row 3.
                getCheckersTable().getModel().moveRow(index, index, index - 1);
                // Selection follows the moved row, so repeated clicks keep moving the same
                // checker.
                getCheckersTable().getSelectionModel().setSelectionInterval(index - 1, index - 1);
            }
        }
    };

    /**
     * Mirror of MOVE_UP_ACTION: swaps the selected row with the one below it.
     */
    private final Action MOVE_DOWN_ACTION = new AbstractAction() {

        private static final long serialVersionUID = -3286209517143411953L;

        @Override
        public void actionPerformed(ActionEvent e) {
            int index = getCheckersTable().getSelectedRow();
            // Needs a selection that is not the last row; with 5 rows, index 4 fails because 4 < 4
            // is false.
            if ((index > -1) && ( index < (getCheckersTable().getRowCount() - 1))) {
                CellEditor editor = getCheckersTable().getCellEditor();
                if ((editor != null) && !editor.stopCellEditing()) {
                    editor.cancelCellEditing();
                }

                getCheckersTable().getModel().moveRow(index, index, index + 1);
                getCheckersTable().getSelectionModel().setSelectionInterval(index + 1, index + 1);
            }
        }
    };

    /**
     * Opens the popup of available checkers at the Add button's top-left corner.
     */
    private final Action ADD_ACTION = new AbstractAction() {

        private static final long serialVersionUID = -222467631748756920L;

        @Override
        public void actionPerformed(ActionEvent e) {
            getAvailableCheckersMenu().show(getAddButton(), 0, 0);
            // Focus is requested on a later event-queue turn, after the popup has been shown, so
            // typing goes straight into the filter field.
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    getPopupFilterText().requestFocus();
                }
            });
        }
    };

    /**
     * Removes the selected row and moves the selection to a neighbouring row.
     */
    private final Action REMOVE_ACTION = new AbstractAction() {

        private static final long serialVersionUID = -1223035953425425571L;

        @Override
        public void actionPerformed(ActionEvent e) {
            int index = getCheckersTable().getSelectedRow();
            // Ignores the action when no row is selected.
            if ((index > -1) && (index < getCheckersTable().getRowCount())) {
                CellEditor editor = getCheckersTable().getCellEditor();
                if ((editor != null) && !editor.stopCellEditing()) {
                    editor.cancelCellEditing();
                }

                getCheckersTable().getModel().removeRow(index);

                // The row that slid into the removed slot is selected; if the last row was
                // removed, the new last row is selected instead. Example: with 3 rows, removing
                // index 2 leaves 2 rows; 2 > 2 fails, so row 1 is selected. An empty table gets no
                // selection.
                if (getCheckersTable().getModel().getRowCount() > index) {
                    getCheckersTable().setSelectedRow(index);
                }
                else if (getCheckersTable().getModel().getRowCount() > 0) {
                    getCheckersTable().setSelectedRow(index - 1);
                }
                getCheckersTable().getViewport().repaint();
            }
        }
    };

    /**
     * Replaces the table with checkers read from a local file picked in the file chooser.
     */
    private final Action IMPORT_ACTION = new AbstractAction() {

        private static final long serialVersionUID = -397678241016423265L;

        @Override
        public void actionPerformed(ActionEvent e) {
            // A null chooser, or a cancelled dialog, makes the action do nothing.
            if ((getFileChooser() != null) && (getFileChooser().showOpenDialog(CheckerConfigurationPanel.this) == JFileChooser.APPROVE_OPTION)) {
                try {
                    readCheckers(new FileInputStream(getFileChooser().getSelectedFile()));
                    // The location is recorded only after the read; the file:-protocol URL string
                    // means isLocalConfig keeps treating the list as local.
                    checkerConfigurationURL = getFileChooser().getSelectedFile().toURI().toURL().toString();
                }
                catch (IOException e1) {
                    JOptionPane.showMessageDialog(CheckerConfigurationPanel.this, e1.getMessage(), "Failed to open Checker Configuration file", JOptionPane.ERROR_MESSAGE);
                }
                finally {
                    // Runs on success and on failure, and through
                    // updateCheckerConfigurationSourceLabel also refreshes the action states.
                    updateCheckerConfigurationSourceLabel();
                }
            }
        }
    };

    /**
     * Writes the current rows to a file picked in a save dialog.
     */
    private final Action EXPORT_ACTION = new AbstractAction() {

        private static final long serialVersionUID = 4408445169452416111L;

        @Override
        public void actionPerformed(ActionEvent e) {
            if ((getFileChooser() != null) && (getFileChooser().showSaveDialog(CheckerConfigurationPanel.this) == JFileChooser.APPROVE_OPTION)) {
                try {
                    File file = getFileChooser().getSelectedFile();
                    // the chosen filter's extension; none for the 'All Files' filter
                    String extension = (getFileChooser().getFileFilter() instanceof FileNameExtensionFilter)
                            ? "." + ((FileNameExtensionFilter) getFileChooser().getFileFilter()).getExtensions()[0] : "";
                    // Appends the chosen filter's extension when it is missing: with the xml
                    // filter, "rules" becomes "rules.xml", while "Rules.XML" is kept because the
                    // path is lowercased before the test. With 'All Files' the extension is empty,
                    // endsWith("") is true, and the name is kept.
                    if (!file.getAbsolutePath().toLowerCase().endsWith(extension)) {
                        file = new File(file.getAbsolutePath() + extension);
                    }
                    OutputStream output = new FileOutputStream(file);
                    writeCheckers(output);
                    output.close();
                    // The saved file becomes the current location only when the write completed
                    // without an IOException.
                    checkerConfigurationURL = file.toURI().toURL().toString();
                }
                catch (IOException e1) {
                    JOptionPane.showMessageDialog(CheckerConfigurationPanel.this, e1.getMessage(), "Failed to save Checker Configuration file", JOptionPane.ERROR_MESSAGE);
                }
                finally {
                    updateCheckerConfigurationSourceLabel();
                }
            }
        }
    };

    /**
     * The button gets its icon from this action and has no text.
     */
    private final Action URL_ACTION = new AbstractAction("", new ImageIcon(getClass().getResource("/com/beldetia/icons/common/url24.png"))) {

        private static final long serialVersionUID = 3808147257157705324L;

        @Override
        public void actionPerformed(ActionEvent e) {
            // Pre-fills the input dialog with the current location when it parses as a URL; a
            // plain path or null leaves the field empty, since new URL throws
            // MalformedURLException for both.
            String urlString = null;
            try {
                urlString = new URL(checkerConfigurationURL).toString();
            } catch (MalformedURLException ex) {
                //nothing needs to be done here
            }

            // Returns null when the dialog is cancelled, and nothing further happens.
            urlString = JOptionPane.showInputDialog(CheckerConfigurationPanel.this, "Specifiy URL for Checker Configuration", urlString);

            if (urlString != null) {
                InputStream stream = null;

                try {
                    URL url = new URL(urlString);
                    // check configuration url
                    if ("file".equalsIgnoreCase(url.getProtocol())) {
                        File file = new File(url.toURI());
                        stream = new FileInputStream(file);
                        checkerConfigurationURL = file.getPath();
                    } else {
                        // Any other protocol is read through openStream and stored as typed, which
                        // makes isLocalConfig return false and disables the editing actions.
                        stream = url.openStream();
                        checkerConfigurationURL = urlString;
                    }

                    // A wait cursor is shown while the stream is parsed; the finally block
                    // restores the default cursor.
                    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

                    readCheckers(stream);
                }
                catch (MalformedURLException | URISyntaxException e1) {
                    JOptionPane.showMessageDialog(CheckerConfigurationPanel.this, urlString + "\nis not a valid URL.", "Invalid URL specified", JOptionPane.ERROR_MESSAGE);
                }
                catch (IOException e2) {
                    JOptionPane.showMessageDialog(CheckerConfigurationPanel.this, "Failed to download configuration from\n" + urlString, "Could not access remote configuration", JOptionPane.ERROR_MESSAGE);
                }
                finally {
                    // Refreshing the label also re-evaluates isLocalConfig, so the editing actions
                    // match the newly stored location.
                    setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                    updateCheckerConfigurationSourceLabel();
                }
            }
        }
    };

    /**
     * Opens a modal dialog for configuring external checkers and fixers, unless UserSettings names
     * an external configuration.
     */
    private final Action FACTORY_CONFIGURATION_ACTION = new AbstractAction() {

        private static final long serialVersionUID = -3922209343340583504L;

        @Override
        public void actionPerformed(ActionEvent e) {
            // warn that external configuration prevents modification
            String externalCheckerURL = new UserSettings().getExternalCheckerConfigURL();
            // A non-empty external URL that parses produces a warning and stops the action; one
            // that does not parse is ignored, and the dialog opens as usual.
            if ((externalCheckerURL != null) && !externalCheckerURL.isEmpty()) {
                try {
                    URL externalUrl = new URL(externalCheckerURL);
                    JOptionPane.showMessageDialog(null, "Using remote configuration file:\n" + externalUrl.toString() + "\nCan not modify remote configuration files!", "Warning", JOptionPane.WARNING_MESSAGE);
                    return;
                } catch (MalformedURLException ex) {
                    // nothing needs done here
                }
            }

            final CheckerFixerFactoryPanel factoryPanel = new CheckerFixerFactoryPanel();
            factoryPanel.setBorder(BorderFactory.createEmptyBorder(5, 15, 5, 15));

            final JDialog dialog = new JDialog(JOptionPane.getFrameForComponent(CheckerConfigurationPanel.this));
            dialog.setTitle("External Structure Checkers and Fixers");
            dialog.setModal(true);
            dialog.setResizable(false);
            // Any resultCreated event closes the dialog; the popup's checker list is rebuilt only
            // when the new value is true.
            factoryPanel.addPropertyChangeListener("resultCreated", new PropertyChangeListener() {

                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    if ((Boolean) evt.getNewValue()) {
                        updateAvailableCheckers();
                    }
                    dialog.setVisible(false);
                }
            });
            dialog.setContentPane(factoryPanel);
            dialog.pack();
            dialog.setLocationRelativeTo(CheckerConfigurationPanel.this);
            // Because the dialog is modal, this call blocks until the listener above hides it.
            dialog.setVisible(true);
        }
    };

    /**
     * 
     * <p>Updates the list of available checkers based on them loaded previously.
     */
    private void updateAvailableCheckers() {
        // Selection is cleared first so that no stale index stays selected while the model is
        // emptied and refilled.
        getPopupList().clearSelection();

        // Assumes the model installed by getPopupList; the raw cast is needed because the JList is
        // raw.
        AbstractFilteringListModel<StructureChecker> model = (AbstractFilteringListModel) getPopupList().getModel();
        List<StructureChecker> checkerList = factory.getAvailableCheckers();

        // Removal goes through the unfiltered view, so entries currently hidden by the filter are
        // dropped too.
        while (model.getUnfilteredSize() > 0) {
            model.removeUnfilteredElement(0);
        }

        // Sorts the list returned by the factory in place, in ascending order of descriptor name,
        // so the popup lists checkers alphabetically.
        Collections.sort(checkerList,
                new Comparator<StructureChecker>() {

                    @Override
                    public int compare(StructureChecker o1, StructureChecker o2) {
                        return o1.getDescriptor().getName().compareTo(o2.getDescriptor().getName());
                    };
                });

        for (StructureChecker checker : checkerList) {
            model.addElement(checker);
        }
    }

    /**
     * Field initializers, including every Action field, run before this body, so the buttons built
     * by initComponents wrap actions that already exist; the factory is used later, when the add
     * popup's list is first built.
     */
    CheckerConfigurationPanel(CheckerFixerFactory factory) {
        this.factory = factory;
        initComponents();
    }

    private void initComponents() {
        setLayout(new BorderLayout());
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        JPanel innerPanel = new JPanel(new BorderLayout());
        // The table fills the centre, with the location label below it and the toolbar to the
        // east.
        innerPanel.add(getCheckersTable(), BorderLayout.CENTER);
        innerPanel.add(getCheckerConfigurationLocationLabel(), BorderLayout.SOUTH);

        add(getToolbar(), BorderLayout.EAST);
        add(innerPanel, BorderLayout.CENTER);

        // Sets the starting label text ("Using default configuration file." while the location is
        // null and edit mode is on) and the starting action states.
        updateCheckerConfigurationSourceLabel();
    }

    /**
     * <p>Returns the ConfigurationReader associated to checkers
     * that need to be displayed by the panel.
     * @return The {@link ConfigurationReader} whose {@link StructureChecker}s
     * will be shown in the panel.
     *
     * @deprecated Use convenience methods that are specialized to deal with
     * checker configurations from a certain source, such as {@link #readCheckers(InputStream)}
     * or {@link #loadCheckerConfiguration(UserSettings)}. Support for this method might
     * be removed in the future. 
     */
    @Deprecated
    public ConfigurationReader getReader() {
        return reader;
    }

    /**
     * <p>Sets the ConfigurationReader which provides checkers to be shown
     * by the panel.
     * @param reader {@link ConfigurationReader} whose {@link StructureChecker}s
     * will be shown in the panel.
     *
     * @deprecated Use convenience methods that are specialized to deal with
     * checker configurations from a certain source, such as {@link #readCheckers(InputStream)}
     * or {@link #loadCheckerConfiguration(UserSettings)}. Support for this method might
     * be removed in the future.
     */
    @Deprecated
    public void setReader(ConfigurationReader reader) {
        this.reader = reader;
    }

    /**
     * <p>Returns the ConfigurationWriter which is used to write checkers
     * handled by the panel.
     * @return The {@link ConfigurationWriter}.
     *
     * @deprecated Use convenience methods that are specialized to deal with
     * checker configurations from a certain source, such as {@link #writeCheckers(OutputStream)}
     * or {@link #saveCheckerConfiguration(UserSettings)}. Support for this method might
     * be removed in the future.
     */
    @Deprecated
    public ConfigurationWriter getWriter() {
        return writer;
    }

    /**
     * <p>Sets the ConfigurationWriter which is used to write checkers handled by the panel.
     * @param writer The {@link ConfigurationWriter}.
     *
     * @deprecated Use convenience methods that are specialized to deal with
     * checker configurations from a certain source, such as {@link #writeCheckers(OutputStream)}
     * or {@link #saveCheckerConfiguration(UserSettings)}. Support for this method might
     * be removed in the future.
     */
    @Deprecated
    public void setWriter(ConfigurationWriter writer) {
        this.writer = writer;
    }

    /**
     * <p>Reads the list of checkers from the ConfigurationReader
     * associated to the panel. Refreshes its content and displays
     * new checkers.
     *
     * @deprecated As it uses a pre-existing {@link ConfigurationReader}
     * instance, it may result in inconsistent configurations. Use convenience
     * methods that are specialized to deal with checker configurations from a
     * certain source, such as {@link #readCheckers(InputStream)} or
     * {@link #loadCheckerConfiguration(UserSettings)}.
     * Support for this method might be removed in the future.
     */
    @Deprecated
    public void readCheckers() {
        // A pending cell edit is settled before the rows it belongs to are replaced.
        CellEditor editor = getCheckersTable().getCellEditor();
        if ((editor != null) && !editor.stopCellEditing()) {
            editor.cancelCellEditing();
        }

        // Throws NullPointerException if setReader was never called.
        List<StructureChecker> checkerList = reader.getCheckerList();

        getCheckersTable().clear();

        for (StructureChecker checker : checkerList) {
            getCheckersTable().getModel().addRow(new Object[]{checker});
        }

        updateCheckerConfigurationSourceLabel();
    }

    /**
     * Reads checkers from a specific configuration stream.
     * @param inputStream The stream to read configuration from
     */
    public void readCheckers(InputStream inputStream) {
        // A pending cell edit is settled before the rows it belongs to are replaced.
        CellEditor editor = getCheckersTable().getCellEditor();
        if ((editor != null) && !editor.stopCellEditing()) {
            editor.cancelCellEditing();
        }

        // A fresh reader is created on every call, so no reader state carries from one load to the
        // next.
        ConfigurationReader reader = new XMLBasedConfigurationReader(inputStream);
        List<StructureChecker> checkerList = reader.getCheckerList();

        // The table is cleared only after the list has been read, so an exception thrown while
        // parsing leaves the old rows in place.
        getCheckersTable().clear();

        StringBuilder errorBuilder = null;

        for (StructureChecker checker : checkerList) {
            // Invalid checkers are still added to the table; their error messages are also
            // gathered into one HTML list.
            getCheckersTable().getModel().addRow(new Object[]{checker});
            if (checker instanceof InvalidChecker) {
                // The builder is created at the first invalid checker, so the dialog below appears
                // only when at least one is found.
                if (errorBuilder == null) {
                    errorBuilder = new StringBuilder("<html>The provided checker configuration contains the following errors:<ul>");
                }
                errorBuilder.append("<li>");
                errorBuilder.append(((InvalidChecker) checker).getErrorMessage());
                errorBuilder.append("</li>");
            }
        }

        if (errorBuilder != null) {
            errorBuilder.append("</ul>Invalid checkers will not be executed.</html>");
            JOptionPane.showMessageDialog(this, errorBuilder.toString(), "Configuration error", JOptionPane.ERROR_MESSAGE);
        }

        // The stored location is not changed here: IMPORT_ACTION sets it after this call and
        // URL_ACTION before it, and both refresh the label themselves.
        updateCheckerConfigurationSourceLabel();
    }

    /**
     * Writes the list of active checkers to the specified {@link OutputStream}.
     *
     * @param outputStream The stream to write configuration to.
     */
    public void writeCheckers(OutputStream outputStream) {
        // Collects the column-0 values that are StructureCheckers, in row order, and skips any
        // other value.
        List<StructureChecker> checkerList = new ArrayList<StructureChecker>();
        for (int i = 0; i < getCheckersTable().getModel().getRowCount(); i++) {
            Object obj = getCheckersTable().getModel().getValueAt(i, 0);
            if (obj instanceof StructureChecker) {
                checkerList.add((StructureChecker)obj);
            }
        }

        // The stream is left open; EXPORT_ACTION closes it after this returns.
        CheckerConfigurationUtils.writeCheckerConfiguration(outputStream, checkerList);
    }

    /**
     * <p>Sets the panel's mode of operation. By default, it is set in edit mode.
     * @param mode If true, the panel is in edit mode. Editing the checkers list
     * and importing checkers are allowed. Otherwise, the panel is set in view mode,
     * no modification in the checkers list is allowed.
     */
    public void setPanelEnabled(boolean mode) {
        editMode = mode;
        // The table's isEditable override also requires isLocalConfig, so this flag alone does not
        // make a remote list editable.
        getCheckersTable().setEditable(mode);
        updateActions();
        // In view mode the label shows the read-only notice; this call runs updateActions again as
        // well.
        updateCheckerConfigurationSourceLabel();
    }

    /**
     * <p>Returns the panel's mode of operation.
     * @return Whether the panel is in edit mode.
     * @see #setPanelEnabled(boolean)
     */
    public boolean isPanelEnabled() {
        return editMode;
    }

    /**
     * An {@link Action} to be executed when other components trigger a panel event.
     * @param acceptAction An action.
     */
    public void setAcceptAction(Action acceptAction) {
        this.acceptAction = acceptAction;
        // Recomputes at once, so the new action's enabled state already matches the current rows.
        updateValidationState();
    }

    /**
     * Returns the current accept {@link Action}, as set by {@link #setAcceptAction(Action)}
     * @return An action
     */
    public Action getAcceptAction() {
        return acceptAction;
    }

    private CheckerTable getCheckersTable() {
        if (checkersTable == null) {
            // The table is editable only when the flag set through setPanelEnabled allows it and
            // the configuration is local; this is checked live on each call.
            checkersTable = new CheckerTable(CHECKER_COLUMN_TITLE, EMPTY_TABLE_MESSAGE) {

                private static final long serialVersionUID = 1127727423642164030L;

                @Override
                public boolean isEditable() {
                    // in case a configuration was loaded from an external source
                    // prevent from configuration changes
                    return super.isEditable() && isLocalConfig();
                }
            };
            // A selection change alters which move and remove actions apply, so the action states
            // are recomputed.
            checkersTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

                @Override
                public void valueChanged(ListSelectionEvent e) {
                    updateActions();
                }
            });
            // The table fires VALID when a checker's validity changes, and the accept action is
            // re-evaluated.
            checkersTable.getPropertyChangeSupport().addPropertyChangeListener("VALID", new PropertyChangeListener() {

                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    updateValidationState();
                }
            });
            // Row inserts, updates and deletes can change validity, so each of them triggers a
            // revalidation.
            checkersTable.getModel().addTableModelListener(new TableModelListener() {

                @Override
                public void tableChanged(TableModelEvent e) {
                    if (e.getType() == TableModelEvent.INSERT || e.getType() == TableModelEvent.UPDATE || e.getType() == TableModelEvent.DELETE) {
                        updateValidationState();
                    }
                }
            });
            // The field is already assigned at this point, so the getCheckersTable call inside
            // updateActions returns this table instead of building another.
            updateActions();
        }
        return checkersTable;
    }

    private void updateValidationState() {
        // Does nothing until an accept action is set.
        if (acceptAction != null) {
            boolean valid = true;
            // Stops at the first invalid checker: for rows [valid, invalid, valid] the loop ends
            // after row 1 and the action is disabled. Values that are not StructureCheckers are
            // skipped, and an empty table leaves valid true, so the action is enabled.
            for (int i = 0; i < getCheckersTable().getModel().getRowCount() && valid; i++) {
                Object value = getCheckersTable().getModel().getValueAt(i, 0);
                if (value instanceof StructureChecker) {
                    valid = ((StructureChecker)value).isValid();
                }
            }
            acceptAction.setEnabled(valid);
        }
    }

    private JPopupMenu getAvailableCheckersMenu() {
        if (availableCheckersMenu == null) {
            availableCheckersMenu = new JPopupMenu();
            // The list scrolls vertically only; the popup has a fixed size of 350 by 450 pixels.
            JScrollPane scroll = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                    JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            scroll.setViewportView(getPopupList());

            availableCheckersMenu.add(getPopupFilterText());
            availableCheckersMenu.add(scroll);
            availableCheckersMenu.setPopupSize(350, 450);
        }
        return availableCheckersMenu;
    }

    private JFileChooser getFileChooser() {
        if (fileChooser == null) {
            // If construction throws, the field stays null, so the next call tries again and the
            // callers' null checks skip the dialog.
            try {
                fileChooser = new JFileChooser();
                // The xml filter starts out selected; EXPORT_ACTION takes its first extension to
                // complete file names.
                fileChooser.setFileFilter(new FileNameExtensionFilter("Structure Checker Configuration (*.xml)", "xml"));
            }
            catch (Exception e) {
                // cannot open a dialog
            }
        }
        return fileChooser;
    }

    private JTextField getPopupFilterText() {
        if (popupFilterText == null) {
            popupFilterText = new JTextField() {

                private static final long serialVersionUID = -517441470284843554L;

                @Override
                protected void paintComponent(Graphics g) {
                    super.paintComponent(g);
                    // The hint is drawn only when the field is empty, on a copy of the Graphics
                    // object that is then disposed, so the gray colour does not affect other
                    // painting.
                    if ("".equalsIgnoreCase(getText())) {
                        Graphics2D g2 = (Graphics2D) g.create();
                        g2.setColor(Color.LIGHT_GRAY);
                        int width = SwingUtilities.computeStringWidth(getFontMetrics(getFont()), FILTER_HELP);
                        // x centres the text horizontally; y puts the baseline near mid-height,
                        // e.g. a 24-pixel-high field with a 12-point font gives (24 + 12) / 2 =
                        // 18.
                        g2.drawString(FILTER_HELP, (getWidth() - width) / 2, (getHeight() + getFont().getSize()) / 2);
                        g2.dispose();
                    }
                }
            };
            // Every insert, removal or attribute change in the field re-runs the list filter,
            // which reads the field's current text through check.
            popupFilterText.getDocument().addDocumentListener(new DocumentListener() {

                private void handleChanges(DocumentEvent e) {
                    ListModel model = getPopupList().getModel();
                    if (model instanceof AbstractFilteringListModel) {
                        ((AbstractFilteringListModel) model).filter();
                    }
                }

                @Override
                public void removeUpdate(DocumentEvent e) {
                    handleChanges(e);
                }

                @Override
                public void insertUpdate(DocumentEvent e) {
                    handleChanges(e);
                }

                @Override
                public void changedUpdate(DocumentEvent e) {
                    handleChanges(e);
                }
            });
        }
        return popupFilterText;
    }

    @SuppressWarnings("unchecked")
    private JList getPopupList() {
        if (popupList == null) {
            AbstractFilteringListModel<StructureChecker> model = new AbstractFilteringListModel<StructureChecker>() {

                private static final long serialVersionUID = -3032268995697117796L;

                // A checker matches when any space-separated keyword occurs in its lowercased name
                // plus description; "ring bond" matches a checker mentioning only "ring". An empty
                // filter splits into one empty string, which every haystack contains, so all
                // checkers are shown.
                @Override
                public boolean check(StructureChecker checker) {
                    String haystack = checker.getDescriptor().getName().toLowerCase() + " "
                            + checker.getDescriptor().getDescription().toLowerCase();
                    String[] needles = getPopupFilterText().getText().trim().toLowerCase().split(" ");
                    for (int i = 0; i < needles.length; i++) {
                        if (haystack.contains(needles[i])) {
                            return true;
                        }
                    }
                    return false;
                }
            };
            popupList = new JList();
            popupList.setModel(model);
            // Fills the model only after it is installed on the list, because
            // updateAvailableCheckers reads the model back from popupList.
            updateAvailableCheckers();

            popupList.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

            // Hovering selects the row under the pointer, so the list behaves like a menu;
            // locationToIndex gives -1 over an empty list.
            popupList.addMouseMotionListener(new MouseMotionAdapter() {
                @Override
                public void mouseMoved(MouseEvent e) {
                    int index = popupList.locationToIndex(e.getPoint());
                    if (popupList.getSelectedIndex() != index)
                        popupList.setSelectedIndex(index);
                }
            });
            // A click appends the result of cloneItem(), not the listed instance itself, then
            // scrolls to and selects the new last row, clears the list selection and closes the
            // popup.
            popupList.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    if (popupList.getSelectedIndex() != (-1)) {
                        getCheckersTable().getModel().addRow(new Object[]{((StructureChecker)popupList.getSelectedValue()).cloneItem()});
                        getCheckersTable().scrollToRow(getCheckersTable().getRowCount() - 1);
                        getCheckersTable().setSelectedRow(getCheckersTable().getRowCount() - 1);
                        popupList.getSelectionModel().clearSelection();
                        getAvailableCheckersMenu().setVisible(false);
                    }
                }
            });
            // Enter or Space adds the highlighted checker like a click but without scrolling or
            // selecting the new row; Escape closes the popup without adding. Both clear the
            // selection so the popup reopens with nothing highlighted.
            popupList.addKeyListener(new KeyAdapter() {
                @Override
                public void keyPressed(KeyEvent e) {
                    if ((e.getKeyCode() == KeyEvent.VK_ENTER) || (e.getKeyCode() == KeyEvent.VK_SPACE)) {
                        if (popupList.getSelectedIndex() != (-1)) {
                            getCheckersTable().getModel().addRow(new Object[]{((StructureChecker)popupList.getSelectedValue()).cloneItem()});
                        }
                        popupList.getSelectionModel().clearSelection();
                        getAvailableCheckersMenu().setVisible(false);
                        getCheckersTable().getViewport().repaint();
                    }
                    else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                        popupList.getSelectionModel().clearSelection();
                        getAvailableCheckersMenu().setVisible(false);
                    }
                }
            });

            popupList.setCellRenderer(new CheckerCellRenderer(false));
        }

        return popupList;
    }

    private JToolBar getToolbar() {
        if (toolbar == null) {
            // Buttons run top to bottom in the order added; the toolbar cannot be dragged off.
            toolbar = new JToolBar(SwingConstants.VERTICAL);

            toolbar.add(getMoveUpButton());
            toolbar.add(getMoveDownButton());
            toolbar.add(getAddButton());
            toolbar.add(getRemoveButton());
            toolbar.add(getURLButton());
            toolbar.add(getImportButton());
            toolbar.add(getExportButton());
            toolbar.add(getConfigureButton());

            toolbar.setFloatable(false);
            toolbar.setRollover(true);

            toolbar.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
        }
        return toolbar;
    }

    private boolean isLocalConfig() {
        // Only a location that parses as a URL with a protocol other than file counts as remote. A
        // null or empty value, the bare name checkerconfig.xml, or a plain path such as /tmp/c.xml
        // all count as local, and so does a file URL. java.net.URL lowercases the protocol, so the
        // exact comparison also accepts FILE.
        if ((checkerConfigurationURL != null) && !"".equals(checkerConfigurationURL)) {
            try {
                URL url = new URL(checkerConfigurationURL);
                if (!"file".equals(url.getProtocol())) {
                    return false;
                } else {
                    return true;
                }
            } catch (MalformedURLException ex) {
                //if the url can not be formed, simply use the local datastore
                return true;
            }
        }
        return true;
    }

    private void updateActions() {
        // -1 when no row is selected.
        int index = getCheckersTable().getSelectedRow();

        // Changing the list needs both a local configuration and edit mode; loading, saving, URL
        // entry and factory configuration need only edit mode.
        ADD_ACTION.setEnabled(isLocalConfig() && isPanelEnabled());
        REMOVE_ACTION.setEnabled(isLocalConfig() && isPanelEnabled() && (index != -1));
        MOVE_UP_ACTION.setEnabled(isLocalConfig() && isPanelEnabled() && (index > 0));
        // Same bounds as MOVE_DOWN_ACTION: disabled for no selection and for the last row.
        MOVE_DOWN_ACTION.setEnabled(isLocalConfig() && isPanelEnabled() && (index > -1) && (index < (getCheckersTable().getRowCount() - 1)));
        IMPORT_ACTION.setEnabled(isPanelEnabled());
        EXPORT_ACTION.setEnabled(isPanelEnabled());
        URL_ACTION.setEnabled(isPanelEnabled());
        FACTORY_CONFIGURATION_ACTION.setEnabled(isPanelEnabled());
    }

    /**
     * Each button getter builds its button once around its Action, which gives it behaviour and
     * enabled state; the tooltip and the classpath icon are set on top.
     */
    private JButton getMoveUpButton() {
        if (moveUpButton == null) {
            moveUpButton = new JButton(MOVE_UP_ACTION);
            moveUpButton.setToolTipText("Move selected Checker upwards in list");
            moveUpButton.setIcon(new ImageIcon(getClass().getResource("/com/beldetia/icons/common/up_arrow24.png")));
        }
        return moveUpButton;
    }

    private JButton getMoveDownButton() {
        if (moveDownButton == null) {
            moveDownButton = new JButton(MOVE_DOWN_ACTION);
            moveDownButton.setToolTipText("Move selected Checker downwards in list");
            moveDownButton.setIcon(new ImageIcon(getClass().getResource("/com/beldetia/icons/common/down_arrow24.png")));
        }
        return moveDownButton;
    }

    private JButton getAddButton() {
        if (addButton == null) {
            addButton = new JButton(ADD_ACTION);
            addButton.setToolTipText("Add new Checker...");
            addButton.setIcon(new ImageIcon(getClass().getResource("/com/beldetia/icons/common/add24.png")));
        }
        return addButton;
    }

    private JButton getRemoveButton() {
        if (removeButton == null) {
            removeButton = new JButton(REMOVE_ACTION);
            removeButton.setToolTipText("Remove selected Checker");
            removeButton.setIcon(new ImageIcon(getClass().getResource("/com/beldetia/icons/common/remove24.png")));
        }
        return removeButton;
    }

    private JButton getImportButton() {
        if (importButton == null) {
            importButton = new JButton(IMPORT_ACTION);
            importButton.setToolTipText("Load Checker Configuration from file");
            importButton.setIcon(new ImageIcon(getClass().getResource("/com/beldetia/icons/common/open24.png")));
        }
        return importButton;
    }

    private JButton getExportButton() {
        if (exportButton == null) {
            exportButton = new JButton(EXPORT_ACTION);
            exportButton.setToolTipText("Save Checker Configuration to file");
            exportButton.setIcon(new ImageIcon(getClass().getResource("/com/beldetia/icons/common/save24.png")));
        }
        return exportButton;
    }

    private JButton getURLButton() {
        if (urlButton == null) {
            // No setIcon call is needed here; the icon comes from URL_ACTION.
            urlButton = new JButton(URL_ACTION);
            urlButton.setToolTipText("Open Checker Configuration from URL");
        }
        return urlButton;
    }

    private JButton getConfigureButton() {
        if (configureButton == null) {
            configureButton = new JButton(FACTORY_CONFIGURATION_ACTION);
            configureButton.setToolTipText("Configure external checkers/fixers");
            configureButton.setIcon(new ImageIcon(getClass().getResource("/com/beldetia/icons/common/options24.png")));
        }
        return configureButton;
    }

    private JLabel getCheckerConfigurationLocationLabel() {
        if (checkerConfigurationLocationLabel == null) {
            checkerConfigurationLocationLabel = new JLabel();
            checkerConfigurationLocationLabel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        }
        return checkerConfigurationLocationLabel;
    }

    /**
     * Validates checker configuration file path. File paths should either refer to
     * the local datastore (by default named checkerconfig.xml) or an external URL.
     * Updates the label for displaying relevant information on current checker source.
     */
    private void updateCheckerConfigurationSourceLabel() {
        // In view mode only the read-only notice is shown and the location is not resolved.
        if (isPanelEnabled()) {
            // A null, blank or bare checkerconfig.xml location shows the default text without any
            // lookup.
            if ((checkerConfigurationURL == null) || checkerConfigurationURL.trim().isEmpty() || "checkerconfig.xml".equals(checkerConfigurationURL)) {
                getCheckerConfigurationLocationLabel().setForeground(Color.BLACK);
                getCheckerConfigurationLocationLabel().setText("Using default configuration file.");
            } else {
                URI uri = null;
                try {
                    // Resolution is delegated to CheckerConfigurationUtils; a null result also
                    // shows the default text.
                    uri = CheckerConfigurationUtils.getCheckerConfiguration(checkerConfigurationURL);
                    if (uri != null) {
                        try {
                            getCheckerConfigurationLocationLabel().setForeground(Color.BLACK);
                            // A location that resolves to the checkerconfig.xml dot file counts as
                            // the default file too.
                            if (uri.equals(DotfileUtil.getDotFile("checkerconfig.xml").toURI())) {
                                getCheckerConfigurationLocationLabel().setText("Using default configuration file.");
                            } else {
                                String path = uri.toURL().toString();
                                // File URIs are shown as absolute local paths; any other URI is
                                // shown as its URL string.
                                if ("file".equals(uri.toURL().getProtocol())) {
                                    path = new File(uri).getAbsolutePath();
                                }
                                getCheckerConfigurationLocationLabel().setText("Configuration file: " + path);
                            }
                        } catch (MalformedURLException ex) {
                            // Rethrown as IOException so the outer catch shows the message in red.
                            throw new IOException("Can not read configuration: " + checkerConfigurationURL);
                        }
                    } else {
                        getCheckerConfigurationLocationLabel().setForeground(Color.BLACK);
                        getCheckerConfigurationLocationLabel().setText("Using default configuration file.");
                    }
                } catch (IOException ex) {
                    // Any resolution error is shown in red in place of the location.
                    getCheckerConfigurationLocationLabel().setForeground(Color.RED);
                    getCheckerConfigurationLocationLabel().setText(ex.getMessage());
                }
            }
        } else {
            getCheckerConfigurationLocationLabel().setForeground(Color.BLACK);
            getCheckerConfigurationLocationLabel().setText("Configuration is Read-only.");
        }
        // Runs on every path, because the location just examined also decides isLocalConfig and
        // therefore the action states.
        updateActions();
    }

    /**
     * Loads checker configuration into the table based on the given configuration settings.
     *
     * @param userSettings settings storing the URL of configuration source
     */
    public void loadCheckerConfiguration(UserSettings userSettings) {
        // Unlike readCheckers, the table is cleared before loading, so a failed load leaves it
        // empty.
        getCheckersTable().clear();
        StringBuilder errorBuilder = null;
        // The location is taken from the settings before loading, so the label reflects it even
        // when loading fails.
        checkerConfigurationURL = userSettings.getCheckerConfigURL();
        try {
            for (StructureChecker checker : CheckerConfigurationUtils.getCheckerConfiguration(userSettings)) {
                getCheckersTable().getModel().addRow(new Object[]{checker});
                // Invalid checkers are kept in the table and their messages are gathered, as in
                // readCheckers.
                if (checker instanceof InvalidChecker) {
                    if (errorBuilder == null) {
                        errorBuilder = new StringBuilder("<html>The provided checker configutarion contains the following errors:<ul>");
                    }
                    errorBuilder.append("<li>");
                    errorBuilder.append(((InvalidChecker) checker).getErrorMessage());
                    errorBuilder.append("</li>");
                }
            }
            // The label is refreshed before the error dialog appears, so it is already up to date
            // while the dialog is shown.
            updateCheckerConfigurationSourceLabel();
            if (errorBuilder != null) {
                errorBuilder.append("</ul>Invalid checkers will not be executed!</html>");
                JOptionPane.showMessageDialog(this, errorBuilder.toString(), "Configuration error", JOptionPane.ERROR_MESSAGE);
            }
        } catch (IOException ex) {
            // The label is refreshed here too; its own resolution may fail and show red text, in
            // addition to the dialog.
            updateCheckerConfigurationSourceLabel();
            JOptionPane.showMessageDialog(this, ex.getMessage(), "Checker Configuration Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Writes checker configuration to file based on {@link UserSettings}.
     *
     * @param userSettings settings storing local datastore and external URL info
     *
     * @return false if the checker configuration is stored remotely or could not be saved, true otherwise
     */
    public boolean saveCheckerConfiguration(UserSettings userSettings) {
        // Turns false on a remote location or on a write failure.
        boolean result = true;
        URL url = null;

        // With no location, the URL of the checkerconfig.xml dot file is used; a
        // MalformedURLException here is only printed.
        if ((checkerConfigurationURL == null) || "".equals(checkerConfigurationURL)) {
            try {
                checkerConfigurationURL = DotfileUtil.getDotFile("checkerconfig.xml").toURI().toURL().toString();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }

        File file = null;

        try {
            url = new URL(checkerConfigurationURL);
            // A remote location is not written to; its URL is stored in the settings and the
            // method returns false.
            if (!"file".equalsIgnoreCase(url.getProtocol())) {
                userSettings.setCheckerConfigURL(checkerConfigurationURL);
                return false;
            }
            // A file URL becomes the File to write.
            file = new File(url.toURI());
        } catch (URISyntaxException e) {
            file = DotfileUtil.getDotFile(checkerConfigurationURL);
        } catch (MalformedURLException e) {
            file = DotfileUtil.getDotFile(checkerConfigurationURL);
        }

        // Without a file, the default dot file is used and the location is reset to the bare name,
        // which the label reports as the default file.
        if (file == null) {
            //if no file could be resolved, checkerconfig.xml is used instead
            file = DotfileUtil.getDotFile("checkerconfig.xml");
            checkerConfigurationURL = "checkerconfig.xml";
        }

        FileOutputStream output = null;
        try {
            // FileNotFoundException from opening the file is an IOException, so it is handled by
            // the same catch as a failed write.
            output = new FileOutputStream(file);
            // get current checker list
            List<StructureChecker> checkerList = new ArrayList<StructureChecker>();
            // Gathers the same rows, in the same order, as writeCheckers.
            for (int i = 0; i < getCheckersTable().getModel().getRowCount(); i++) {
                Object obj = getCheckersTable().getModel().getValueAt(i, 0);
                if (obj instanceof StructureChecker) {
                    checkerList.add((StructureChecker)obj);
                }
            }

            CheckerConfigurationUtils.writeCheckerConfiguration(output, checkerList);
        }
        catch (IOException e1) {
            // The failure is reported in a dialog and the method returns false; it does not throw.
            JOptionPane.showMessageDialog(this, e1.getMessage(), "Failed to save Checker Configuration file", JOptionPane.ERROR_MESSAGE);
            result = false;
        }
        finally {
            if (output != null) {
                try {
                    // Closing errors are ignored; the result reflects only the write.
                    output.close();
                } catch (IOException e) {
                    //nothing is done here
                }
            }
            // The location is stored in the settings whether or not the write succeeded.
            userSettings.setCheckerConfigURL(checkerConfigurationURL);
        }
        return result;
    }

    /**
     * @return The URL of configuration based on which the checker panel is populated.
     * May relate to a local data store or a remote location (see also {@link #setCheckerConfigurationURL(String)}.
     */
    public String getCheckerConfigurationURL() {
        // Returns the location in whatever form it was stored: a URL string, a plain path, a bare
        // file name, empty, or null.
        return checkerConfigurationURL;
    }

    /**
     * Sets configuration URL.
     * May relate to a URL in the local filesystem, containing host information or an empty string.
     * @param urlString The URL of configuration file
     */
    public void setCheckerConfigurationURL(String urlString) {
        // Only stores the string; table editability follows at once through isLocalConfig, but the
        // label and toolbar actions change only on the next call that refreshes them, such as
        // setPanelEnabled or readCheckers.
        checkerConfigurationURL = urlString;
    }
}
