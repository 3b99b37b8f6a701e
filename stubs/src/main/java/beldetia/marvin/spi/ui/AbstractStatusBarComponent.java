// Stand-in for the sketcher's plug-in interfaces (beldetia.marvin.spi.ui), which can't be had.
package beldetia.marvin.spi.ui;

import beldetia.marvin.sketch.swing.SketchPanel;

import javax.swing.JComponent;

/**
 * Provides a component of the sketch's status bar.
 */
public abstract class AbstractStatusBarComponent {

    /** Returns the status bar component of the given sketch. */
    public abstract JComponent getComponent(SketchPanel parent);

    /** The place of the component in the status bar. */
    public abstract int getOrder();
}
