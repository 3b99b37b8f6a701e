/*
 * Supplies the checker status bar component for a sketch panel by passing the parent to
 * CheckerStatusbarComponent.getInstance, and reports 2 as its order among status bar components.
 */
package beldetia.marvin.sketch.swing.modules.checker.spi;

import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.swing.modules.checker.CheckerStatusbarComponent;
import beldetia.marvin.spi.ui.AbstractStatusBarComponent;

import javax.swing.JComponent;

public class CheckerStatusBarComponentProvider extends AbstractStatusBarComponent {

    /**
     * {@inheritDoc}
     */
    @Override
    public JComponent getComponent(SketchPanel parent) {
        return CheckerStatusbarComponent.getInstance(parent);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getOrder() {
        return 2;
    }
}
