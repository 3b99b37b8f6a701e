// Stand-in for the sketcher's action framework (beldetia.marvin.uif.action), which can't be had.
package beldetia.marvin.uif.action;

import beldetia.marvin.sketch.swing.SketchPanel;

/**
 * The context of an action: the sketch, which holds the selection.
 */
public class Context {

    private final SketchPanel panel;

    public Context(SketchPanel panel) {
        this.panel = panel;
    }

    public SketchPanel getPanel() {
        return panel;
    }
}
