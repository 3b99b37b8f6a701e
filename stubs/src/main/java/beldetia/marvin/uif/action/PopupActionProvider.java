// Stand-in for the sketcher's action framework (beldetia.marvin.uif.action), which can't be had.
package beldetia.marvin.uif.action;

import javax.swing.Action;

/**
 * Provides an action for the sketch's popup menu.
 */
public interface PopupActionProvider {

    /** Returns the action for the given context, or null when there is none. */
    Action createLocalInstance(Context context);
}
