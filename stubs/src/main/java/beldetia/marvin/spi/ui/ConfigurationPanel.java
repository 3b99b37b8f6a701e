// Stand-in for the sketcher's plug-in interfaces (beldetia.marvin.spi.ui), which can't be had.
package beldetia.marvin.spi.ui;

import beldetia.marvin.common.UserSettings;
import beldetia.marvin.swing.DelegatingAction;

import java.util.Map;

import javax.swing.JComponent;

/**
 * A panel of the sketcher's Preferences dialog.
 */
public interface ConfigurationPanel {

    Integer ACTION_ID_OK = 0;

    Integer ACTION_ID_CANCEL = 1;

    Integer ACTION_ID_RESTORE_DEFAULTS = 2;

    /**
     * Creates the panel's component.
     *
     * @param actions the dialog's OK, Cancel and Restore defaults actions, by id
     */
    JComponent createAndInitializeComponent(UserSettings settings, Map<Integer, DelegatingAction> actions);

    /** The place of the panel among the others. */
    int getOrder();
}
