/*
 * Runs a structure check on demand: actionPerformed finds the CheckerStatusbarComponent bound to
 * the action's sketch panel and calls performCheck on it.
 */
package beldetia.marvin.sketch.swing.actions.structure;

import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.swing.actions.AbstractSketchAction;
import beldetia.marvin.sketch.swing.modules.checker.CheckerStatusbarComponent;

import java.awt.event.ActionEvent;

public class CheckStructureAction extends AbstractSketchAction {
        
    private static final long serialVersionUID = 6703837395170263232L;

    public CheckStructureAction() {
        super();
    }
    
    public CheckStructureAction(SketchPanel sketchPanel) {
        super(sketchPanel);
    }

    public void actionPerformed(ActionEvent e) {
        // If there is no panel, or no checker component for it, the check is skipped with no
        // error.
        if(getPanel() != null){
            CheckerStatusbarComponent checkComp = CheckerStatusbarComponent.getInstance(getPanel());
            if(checkComp != null){
                checkComp.performCheck();
            }            
        }
    }
}
