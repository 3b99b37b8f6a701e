// Stand-in for the sketcher's UI code (beldetia.marvin.swing), which can't be had.
package beldetia.marvin.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.event.EventListenerList;

/**
 * An action that hands its action events on to the listeners joined to it.
 */
public class DelegatingAction extends AbstractAction {

    private static final long serialVersionUID = 1L;

    private final EventListenerList listeners = new EventListenerList();

    public DelegatingAction(String name) {
        super(name);
    }

    public void addActionListener(ActionListener listener) {
        listeners.add(ActionListener.class, listener);
    }

    public void removeActionListener(ActionListener listener) {
        listeners.remove(ActionListener.class, listener);
    }

    public void actionPerformed(ActionEvent e) {
        for (ActionListener listener : listeners.getListeners(ActionListener.class)) {
            listener.actionPerformed(e);
        }
    }
}
