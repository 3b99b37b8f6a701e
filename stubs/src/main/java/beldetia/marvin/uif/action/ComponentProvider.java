// Stand-in for the sketcher's action framework (beldetia.marvin.uif.action), which can't be had.
package beldetia.marvin.uif.action;

import javax.swing.JMenuItem;

/**
 * Actions that provide their own components.
 */
public interface ComponentProvider {

    /** An action that is shown in a menu by the menu item it provides. */
    interface MenuItemProvider {

        JMenuItem getMenuItem();
    }
}
