// Stand-in for the sketcher's plug-in interfaces (beldetia.marvin.spi.ui), which can't be had.
package beldetia.marvin.spi.ui;

import beldetia.marvin.swing.DelegatingAction;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;

/**
 * A configuration panel that handles the dialog's OK, Cancel and Restore
 * defaults actions.
 */
public abstract class AbstractConfigurationPanel implements ConfigurationPanel {

    /** Joins the dialog's actions to the handle methods. */
    protected void registerActionHandlers(Map<Integer, DelegatingAction> actions) {
        actions.get(ACTION_ID_OK).addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                handleOkAction();
            }
        });
        actions.get(ACTION_ID_CANCEL).addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                handleCancelAction();
            }
        });
        actions.get(ACTION_ID_RESTORE_DEFAULTS).addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                handleRestoreDefaultsAction();
            }
        });
    }

    protected void handleOkAction() {
    }

    protected void handleCancelAction() {
    }

    protected void handleRestoreDefaultsAction() {
    }
}
