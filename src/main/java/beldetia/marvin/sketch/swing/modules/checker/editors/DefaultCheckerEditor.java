/*
 * Fills the common checker tile from a checker's descriptor and keeps a red (!) mark in the
 * caption in step with the checker's validity. getEditorComponent binds one checker at a time and
 * moves the validation listener from the previous checker to the new one. A "VALID" property
 * change from the bound checker then re-evaluates the mark through updateValidationStatus. The
 * shown subclasses store their own typed checker first and then call this method to build the
 * tile.
 */
package beldetia.marvin.sketch.swing.modules.checker.editors;

import beldetia.checkers.StructureChecker;
import beldetia.marvin.sketch.swing.checker.editor.CheckerEditor;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;

/**
 *
 * Default editor component of checkers
 *
 */
public class DefaultCheckerEditor extends BasicCheckerEditor implements CheckerEditor {

    private StructureChecker checker   = null;
    private boolean           validating = true;

    /**
     * Validation status listener
     */
    protected final PropertyChangeListener validationListener = new PropertyChangeListener() {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            if ("VALID".equals(evt.getPropertyName())) {
                updateValidationStatus();
            }
        }
    };

    /**
     * Constructor
     */
    public DefaultCheckerEditor() {
        this(false);
    }

    /**
     * Constructor
     */
    public DefaultCheckerEditor(boolean renamable) {
        super(renamable);
    }

    protected void updateValidationStatus() {
        // The mark appears only when validation display is on, a checker is bound and that checker
        // reports itself invalid. Any other case clears the caption text and resets the name to
        // black.
        if (isValidating() && checker != null && !checker.isValid()) {
            getCaptionLabel().setText("<html><body><b>(!)</b></body></html>");
            getNameText().setForeground(Color.RED);
        } else {
            getCaptionLabel().setText("");
            getNameText().setForeground(Color.BLACK);
        }
    }

    /**
     * Set whether this editor showing validation state
     * @param validating state
     */
    public void setValidating(boolean validating) {
        // This flag is read only by the next updateValidationStatus call, so changing it does not
        // refresh the mark by itself.
        this.validating = validating;
    }

    /**
     * Is this editor showing validation mark
     * @return validation showing state
     */
    public boolean isValidating() {
        return validating;
    }

    @Override
    public JComponent getEditorComponent(StructureChecker checker) {
        // The checker must be non-null, because its descriptor is read before any check.
        getCaptionLabel().setIcon(checker.getDescriptor().getIcon());
        if (checker.getDescriptor().getCustomName() != null) {
            getNameText().setText(checker.getDescriptor().getCustomName());
        } else {
            getNameText().setText(checker.getDescriptor().getName());
        }
        getCaptionLabel().setEnabled(checker.isAvailable());
        getNameText().setEnabled(checker.isAvailable());
        getDescriptionLabel().setEnabled(checker.isAvailable());
        getDescriptionLabel().setText(checker.getDescriptor().getDescription());
        // Detaching from the old checker keeps its later changes from altering this tile. Removing
        // before adding also avoids a duplicate listener when the same checker is passed again.
        if (this.checker != null) {
            this.checker.removePropertyChangeListener(validationListener);
        }
        this.checker = checker;
        this.checker.addPropertyChangeListener(validationListener);
        updateValidationStatus();
        return getComponent();
    }
}
