package beldetia.marvin.sketch.swing.checker.editor;

import beldetia.checkers.StructureChecker;

import javax.swing.JComponent;

/**
 * Checker editor component interface.
 */
public interface CheckerEditor {

	/**
	 * Initializes and returns a <b>configurable</b> component for the
	 * appropriate StructureChecker instance.
	 * 
	 * @param checker
	 *            The StructureChecker instance for which the editor component
	 *            should be returned. This method makes the registered editor
	 *            configure this StructureChecker instance.
	 * @return The JComponent for configuring the given checker instance.
	 */
	public JComponent getEditorComponent(StructureChecker checker);
}
