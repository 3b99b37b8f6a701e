package beldetia.marvin.sketch.swing.modules.checker;

import beldetia.checkers.StructureChecker;
import beldetia.marvin.sketch.swing.checker.editor.CheckerEditor;
import beldetia.marvin.sketch.swing.modules.checker.editors.DefaultCheckerEditor;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * This class is responsible for rendering {@link StructureChecker}s. See
 * {@link #getListCellRendererComponent(JList, Object, int, boolean, boolean)}
 * and {@link #getTableCellRendererComponent(JTable, Object, boolean, boolean,
 * int, int)} . Uses CheckerEditor implementations to get checker-specific
 * cell-renderer components.
 * 
 * 
 * 
 */
public class CheckerCellRenderer extends DefaultTableCellRenderer implements
		ListCellRenderer {

	private static final long serialVersionUID = -7650929681748232213L;
	/**
	 * When true, tooltips mention badly configured checkers and the editors are switched to
	 * validating mode.
	 */
	private final boolean validating;

	public CheckerCellRenderer() {
		this(true);
	}

	public CheckerCellRenderer(boolean validating) {
		this.validating = validating;
	}

	/**
	 * Returns the default tooltip of the checker, including a description and a
	 * helpText. Additional information ca be provided by the extraInfo
	 * parameter.
	 * 
	 * @param checker
	 * @param extraInfo
	 * @return
	 */
	protected static String getToolTip(StructureChecker checker, String extraInfo) {
		return getToolTip(checker, extraInfo, true);
	}

	/**
	 * Returns the default tooltip of the checker, including a description and a
	 * helpText. Additional information ca be provided by the extraInfo
	 * parameter.
	 * 
	 * @param checker
	 * @param extraInfo
	 * @return
	 */
	protected static String getToolTip(StructureChecker checker, String extraInfo, boolean validate) {
		CheckerEditor editor = CheckerEditorInstanceProvider.getEditor(checker);
		StringBuffer tooltip = new StringBuffer(255);
		tooltip.append("<html><body><b>");
		tooltip.append(checker.getDescriptor().getName());
		tooltip.append("</b>");
		if (checker.getDescriptor().getDescription() != null
				&& checker.getDescriptor().getDescription().trim().length() > 0) {
			tooltip.append("<div style=\"width: 200px;\">"); // use a div to
																// help
																// textwrapping
			tooltip.append(checker.getDescriptor().getDescription());
			tooltip.append("</div>");
		}
		if (checker.getDescriptor().getHelpText() != null
				&& checker.getDescriptor().getHelpText().trim().length() > 0) {
			tooltip.append("<div style=\"width: 200px;\">"); // use a div to
																// help
																// textwrapping
			tooltip.append(checker.getDescriptor().getHelpText());
			tooltip.append("</div>");

		}
		// Only a DefaultCheckerEditor can report the current configuration. A checker without an
		// editor class name gets a null editor here, so no configuration line is shown.
		if (editor instanceof DefaultCheckerEditor) {
			String currentConfig = ((DefaultCheckerEditor) editor).getConfigurationInfo(checker);
			if (currentConfig != null && !"".equals(currentConfig)) {
				tooltip.append("<br><div style=\"width: 200px;\"><i><b>Configured to:</b><br>");
				tooltip.append(currentConfig);
				tooltip.append("</i></div><br>");
			}
		}
		if (!checker.isAvailable()) {
			tooltip.append("<i>This item is not available.</i><br>");
		}
		// Passing validate as false suppresses the badly-configured note even for an invalid
		// checker.
		if (validate && !checker.isValid()) {
			tooltip.append("<i>This item is badly configured.</i><br>");
		}
		if (extraInfo != null) {
			tooltip.append("<div style=\"width: 200px;\">");
			tooltip.append(extraInfo);
			tooltip.append("</div>");
		}
		tooltip.append("</body></html>");
		return tooltip.toString();
	}

	/**
	 * Returns the tooltip for the given checker. Can be overridden in order to
	 * provide a custom tooltip.
	 * 
	 * @param checker
	 * @return
	 */
	protected String getToolTipForItem(StructureChecker checker) {
		return getToolTip(checker, null, validating);
	}

	/**
	 * Returns the renderer component for the checker. <br>
	 * If editable == true and the item is selected, the returned component
	 * represents the checker itself.<br>
	 * If editable == false and the item is selected, a default widget with a
	 * highlighted background and a tooltip is shown.<br>
	 * Else a default widget and a tooltip are shown.<br>
	 * 
	 * @param checker
	 * @param isSelected
	 * @param hasFocus
	 * @param editable
	 *            whether the representing component is only for viewing or can
	 *            be edited.
	 * @return
	 */
	protected Component getCellRendererComponent(StructureChecker checker, boolean isSelected, boolean hasFocus,
			boolean editable) {

		// Only a selected, editable cell with a checker-specific editor gets that editor's
		// component. Every other cell uses the shared default editor. Editors are cached and
		// shared, so setValidating changes state seen by every other user of the same instance.
		CheckerEditor editor = CheckerEditorInstanceProvider.getEditor(checker);
		JComponent component;
		if (isSelected && editor != null && editable) {
			if (editor instanceof DefaultCheckerEditor) {
				((DefaultCheckerEditor) editor).setValidating(validating);
			}
			component = editor.getEditorComponent(checker);
		} else {
			editor = CheckerEditorInstanceProvider.getDefaultEditor();
			if (editor instanceof DefaultCheckerEditor) {
				((DefaultCheckerEditor) editor).setValidating(validating);
			}
			component = editor.getEditorComponent(checker);
			// The default component's background is set explicitly so that selection shows as
			// light grey and every other cell is reset to white.
			component.setBackground(isSelected ? Color.LIGHT_GRAY : Color.WHITE);
		}
		// Do not show tooltip while editing.
		component.setToolTipText(isSelected && editable ? null : getToolTipForItem(checker));
		return component;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// Table cells are rendered as editable, while list cells below are view-only.
		if (value instanceof StructureChecker) {
			return getCellRendererComponent((StructureChecker) value, isSelected, hasFocus, true);
		}
		return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
	}

	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		if (value instanceof StructureChecker) {
			return getCellRendererComponent((StructureChecker) value, isSelected, cellHasFocus, false);
		}
		// Non-checker values are shown as a plain label, which requires a non-null value.
		return new JLabel(value.toString());
	}

}
