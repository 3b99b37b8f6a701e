// Stand-in for the maker's checker library (beldetia.checkers), which can't be had.
package beldetia.checkers;

import javax.swing.Icon;

/**
 * Name, texts, editor and icon of a checker, and the name the user gave it.
 */
public class CheckerDescriptor implements Cloneable {

    private final String name;
    private final String description;
    private final String helpText;
    private final String editorClassName;
    private Icon icon = null;
    private String customName = null;

    public CheckerDescriptor(String name, String description, String helpText, String editorClassName) {
        this.name = name;
        this.description = description;
        this.helpText = helpText;
        this.editorClassName = editorClassName;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getHelpText() {
        return helpText;
    }

    public String getEditorClassName() {
        return editorClassName;
    }

    public Icon getIcon() {
        return icon;
    }

    public String getCustomName() {
        return customName;
    }

    public void setCustomName(String customName) {
        this.customName = customName;
    }

    @Override
    protected CheckerDescriptor clone() {
        try {
            return (CheckerDescriptor) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
