package beldetia.marvin.sketch.swing.modules.checker;

import beldetia.checkers.StructureChecker;
import beldetia.checkers.result.StructureCheckerResult;
import beldetia.marvin.sketch.swing.checker.editor.CheckerEditor;
import beldetia.marvin.sketch.swing.checker.editor.CheckerResultEditor;
import beldetia.marvin.sketch.swing.modules.checker.editors.DefaultCheckerResultEditor;

import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * An editor wrapper, which returns the results of
 * CheckerEditorInstanceProvider.getEditor for the currently selected
 * StructureChecker
 */
public class CheckerEditorWrapper extends AbstractCellEditor implements TableCellEditor
{
    private static final long serialVersionUID = -4443426384598163772L;

    private JComponent component = null;

    protected Object value = null;
    
    private final CheckerResultEditor defaultCheckerResultEditor = new DefaultCheckerResultEditor();

    /**
     * {@inheritDoc}
     */
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
    {
        // Reset first, so a value that is neither a checker nor a result yields a null component
        // and getPreferredHeight falls back to 120.
        component = null;
        this.value = value;
        if (value instanceof StructureChecker)
        {
            CheckerEditor editor = CheckerEditorInstanceProvider.getEditor((StructureChecker) value);
            if (editor == null) {
                // Checkers without a dedicated editor use the shared default editor.
                editor = CheckerEditorInstanceProvider.getDefaultEditor();
            }
            component = editor.getEditorComponent((StructureChecker) value);
        } else if (value instanceof StructureCheckerResult) {
            component = defaultCheckerResultEditor.getEditorComponent((StructureCheckerResult) value);
        }
        return component;
    }

    /**
     * {@inheritDoc}
     */
    public Object getCellEditorValue()
    {
        // Returns the same object that was passed in, because the editor configures that checker
        // instance directly.
        return this.value;
    }

    /**
     * Returns the height of the (details) component to edit. If the component was
     * not initialized then it returns with 120.
     * 
     * @return The height of the components preferred size or 120 if it was not
     * initialized.
     */
    public int getPreferredHeight()
    {
        // The height is truncated to an int, so a preferred height of 85.6 gives 85.
        return (component != null && component.getPreferredSize() != null) ? (int) component.getPreferredSize().getHeight()
                : 120;
    }
}
