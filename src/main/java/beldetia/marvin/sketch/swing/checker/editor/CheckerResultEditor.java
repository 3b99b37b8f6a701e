package beldetia.marvin.sketch.swing.checker.editor;

import beldetia.checkers.result.StructureCheckerResult;

import javax.swing.JComponent;

/**
 * Interface for checker result editors. CheckerResultEditor is used to edit or
 * view the result in a user-friendly representation.
 * 
 */
public interface CheckerResultEditor {

	/**
	 * Initializes an editor component to visualize the result of a
	 * StructureChecker.
	 * 
	 * @param result
	 *            The data of a checker operation.
	 * @return The editor component that can visualize the result data.
	 */
	public JComponent getEditorComponent(StructureCheckerResult result);
}
