package beldetia.marvin.sketch.swing.modules.checker;

import beldetia.checkers.StructureChecker;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.marvin.sketch.swing.modules.checker.editors.DefaultCheckerResultEditor;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

import javax.swing.CellEditor;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;

/**
 * A one-column table of checkers or checker results. The selected row is
 * edited in place with the item's own editor while the table is editable; an
 * empty table shows a message.
 */
public class CheckerTable extends JScrollPane {

    private static final long serialVersionUID = 2716305985331470163L;

    private final String columnTitle;

    private final String emptyTableMessage;

    private JTable table = null;

    private CheckerCellRenderer renderer = null;

    /**
     * One editor wrapper serves every row; only one row is edited at a time.
     */
    private final CheckerEditorWrapper editorWrapper = new CheckerEditorWrapper();

    /**
     * One result component renders every result row in turn.
     */
    private final DefaultCheckerResultEditor resultRenderer = new DefaultCheckerResultEditor();

    private PropertyChangeSupport propertyChangeSupport = null;

    private boolean editable = true;

    private String tooltipExtraForEditorSupport = null;

    private String tooltipExtraForNoEditorSupport = null;

    /** The checkers whose "VALID" changes are handed on. */
    private final List<StructureChecker> listenedCheckers = new ArrayList<StructureChecker>();

    /**
     * Only "VALID" changes are handed on; other property changes of the checkers are dropped.
     */
    private final PropertyChangeListener validListener = new PropertyChangeListener() {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            if (StructureChecker.PROPERTY_VALID.equals(evt.getPropertyName())) {
                getPropertyChangeSupport().firePropertyChange(evt);
            }
        }
    };

    /**
     * @param columnTitle the title shown in the header
     * @param emptyTableMessage the message shown while there are no rows, lines separated by "\n"
     */
    public CheckerTable(String columnTitle, String emptyTableMessage) {
        this.columnTitle = columnTitle;
        this.emptyTableMessage = emptyTableMessage;
        setViewportView(getTable());
    }

    private JTable getTable() {
        if (table == null) {
            DefaultTableModel model = new DefaultTableModel(new Object[] {columnTitle}, 0);
            // added before the table's own listener, so it is told after the table has updated itself
            model.addTableModelListener(new TableModelListener() {

                @Override
                public void tableChanged(TableModelEvent e) {
                    // On every model change the listeners and row heights are brought in line with
                    // the new rows.
                    updateValidListeners();
                    updateRowHeights();
                }
            });
            table = new JTable(model) {

                private static final long serialVersionUID = -1384005627513908514L;

                @Override
                public void columnMarginChanged(ChangeEvent e) {
                    // the column follows the width of the view: the row being edited stays edited
                    resizeAndRepaint();
                }

                @Override
                public boolean isCellEditable(int row, int column) {
                    // A row is editable only while the table is and while its value has an
                    // in-place editor.
                    return CheckerTable.this.isEditable() && hasEditor(getModel().getValueAt(row, column));
                }

                @Override
                protected void paintComponent(Graphics g) {
                    super.paintComponent(g);
                    // The message is drawn only on an empty table that has one.
                    if ((getRowCount() == 0) && (emptyTableMessage != null)) {
                        paintEmptyTableMessage(g);
                    }
                }
            };
            // The table fills the whole view, so the empty message is centered in the view and not
            // in a table of no height.
            table.setFillsViewportHeight(true);
            table.setShowVerticalLines(false);
            table.getTableHeader().setReorderingAllowed(false);
            table.getTableHeader().setResizingAllowed(false);
            // Only one row can be selected, and so only one can be edited.
            table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            table.setDefaultRenderer(Object.class, getRenderer());
            table.setDefaultEditor(Object.class, editorWrapper);
            table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

                @Override
                public void valueChanged(ListSelectionEvent e) {
                    updateEditing();
                }
            });
        }
        return table;
    }

    private CheckerCellRenderer getRenderer() {
        if (renderer == null) {
            renderer = new CheckerCellRenderer() {

                private static final long serialVersionUID = 6148290307465102847L;

                @Override
                public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                        boolean hasFocus, int row, int column) {
                    if (value instanceof StructureChecker) {
                        // Checkers are drawn with the table's edit state; other values not listed
                        // here get the plain rendering.
                        return getCellRendererComponent((StructureChecker) value, isSelected, hasFocus,
                                CheckerTable.this.isEditable());
                    }
                    if (value instanceof StructureCheckerResult) {
                        return getResultRendererComponent((StructureCheckerResult) value, isSelected);
                    }
                    return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                }
            };
        }
        return renderer;
    }

    private Component getResultRendererComponent(StructureCheckerResult result, boolean isSelected) {
        JComponent component = resultRenderer.getEditorComponent(result);
        // the one component is reused for every row: its layout must not keep the last row's sizes
        component.invalidate();
        component.setBackground(isSelected ? Color.LIGHT_GRAY : Color.WHITE);
        // Plain results, and wrapped ones whose runner offers no fixer, get the text for results
        // that can't be fixed.
        String extra = tooltipExtraForNoEditorSupport;
        if ((result instanceof CheckerResultWrapper)
                && !((CheckerResultWrapper) result).getRunner().getFixers(result).isEmpty()) {
            extra = tooltipExtraForEditorSupport;
        }
        component.setToolTipText(CheckerCellRenderer.getToolTip(result.getSource(), extra));
        return component;
    }

    /**
     * Whether the value can be edited in place: results always can, checkers
     * when they have an editor.
     */
    private boolean hasEditor(Object value) {
        return (value instanceof StructureCheckerResult)
                || ((value instanceof StructureChecker)
                        && (CheckerEditorInstanceProvider.getEditor((StructureChecker) value) != null));
    }

    private void paintEmptyTableMessage(Graphics g) {
        // A copy, so the color set here doesn't carry over to the caller's graphics; it is
        // disposed below.
        Graphics g2 = g.create();
        g2.setColor(Color.GRAY);
        FontMetrics metrics = g2.getFontMetrics(getTable().getFont());
        String[] lines = emptyTableMessage.split("\n");
        // Baseline of the first line, which centers the block vertically. With table height 200, 2
        // lines, line height 16 and ascent 12: (200 - 32) / 2 + 12 = 96.
        int y = (getTable().getHeight() - lines.length * metrics.getHeight()) / 2 + metrics.getAscent();
        for (String line : lines) {
            g2.drawString(line, (getTable().getWidth() - metrics.stringWidth(line)) / 2, y);
            y += metrics.getHeight();
        }
        g2.dispose();
    }

    /** Edits the selected row when the table is editable, and stops editing any other. */
    private void updateEditing() {
        int row = getTable().getSelectedRow();
        // Editing ends when the selection has moved to another row or the table is no longer
        // editable.
        if (getTable().isEditing() && ((getTable().getEditingRow() != row) || !isEditable())) {
            stopEditing();
        }
        // -1 means no row is selected.
        if ((row > -1) && !getTable().isEditing() && getTable().isCellEditable(row, 0)) {
            getTable().editCellAt(row, 0);
        }
        updateRowHeights();
        getTable().repaint();
    }

    private void stopEditing() {
        CellEditor editor = getCellEditor();
        // A stop that the editor refuses is followed by a cancel, so editing always ends here.
        if ((editor != null) && !editor.stopCellEditing()) {
            editor.cancelCellEditing();
        }
    }

    /** The edited row is as high as its editor wants, the others as their renderer components. */
    private void updateRowHeights() {
        for (int row = 0; row < getTable().getRowCount(); row++) {
            int height;
            if (getTable().isEditing() && (getTable().getEditingRow() == row)) {
                height = editorWrapper.getPreferredHeight();
            } else {
                height = getTable().prepareRenderer(getRenderer(), row, 0).getPreferredSize().height;
            }
            // A height of 0 is never set, and a height that is already in place is not set again.
            if ((height > 0) && (getTable().getRowHeight(row) != height)) {
                getTable().setRowHeight(row, height);
            }
        }
    }

    /** Keeps the "VALID" listener on exactly the checkers in the table. */
    private void updateValidListeners() {
        // All listeners are taken off first, so a checker that has left the table no longer
        // reports.
        for (StructureChecker checker : listenedCheckers) {
            checker.removePropertyChangeListener(validListener);
        }
        listenedCheckers.clear();
        for (int i = 0; i < getModel().getRowCount(); i++) {
            Object value = getModel().getValueAt(i, 0);
            if (value instanceof StructureChecker) {
                ((StructureChecker) value).addPropertyChangeListener(validListener);
                listenedCheckers.add((StructureChecker) value);
            }
        }
    }

    /** The support that hands on the "VALID" property changes of the checkers in the table. */
    public PropertyChangeSupport getPropertyChangeSupport() {
        if (propertyChangeSupport == null) {
            propertyChangeSupport = new PropertyChangeSupport(this);
        }
        return propertyChangeSupport;
    }

    public DefaultTableModel getModel() {
        return (DefaultTableModel) getTable().getModel();
    }

    public ListSelectionModel getSelectionModel() {
        return getTable().getSelectionModel();
    }

    public int getSelectedRow() {
        return getTable().getSelectedRow();
    }

    /** Selects the row, or clears the selection when it is -1. */
    public void setSelectedRow(int row) {
        // Any negative row clears the selection.
        if (row < 0) {
            getSelectionModel().clearSelection();
        } else {
            getSelectionModel().setSelectionInterval(row, row);
        }
    }

    public int getRowCount() {
        return getTable().getRowCount();
    }

    public void scrollToRow(int row) {
        getTable().scrollRectToVisible(getTable().getCellRect(row, 0, true));
    }

    /** The editor of the row being edited, or null. */
    public CellEditor getCellEditor() {
        return getTable().getCellEditor();
    }

    /** Stops editing and removes all rows. */
    public void clear() {
        // Editing stops before the rows go, so the editor is not left on a removed row.
        stopEditing();
        getModel().setRowCount(0);
    }

    public boolean isEditable() {
        return editable;
    }

    /** Whether the selected row is edited in place. */
    public void setEditable(boolean editable) {
        this.editable = editable;
        // Takes effect at once: turning it off ends editing, turning it on edits the selected row.
        updateEditing();
    }

    /** The text added to the tooltip of a result that can be fixed. */
    public void setTooltipExtraForEditorSupport(String text) {
        tooltipExtraForEditorSupport = text;
    }

    /** The text added to the tooltip of a result that can not be fixed. */
    public void setTooltipExtraForNoEditorSupport(String text) {
        tooltipExtraForNoEditorSupport = text;
    }
}
