/*
 * Builds JDialogs for a given owner window: the shorter overloads feed the five-argument one,
 * which picks the JDialog or JFrame constructor of CustomDialog from the owner's runtime type.
 * CustomDialog ignores pack and can size and place itself beside the sketch panel's window each
 * time it is shown.
 */
package beldetia.marvin.sketch.swing.modules.checker;

import beldetia.marvin.sketch.swing.SketchPanel;

import java.awt.Rectangle;
import java.awt.Window;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class DialogFactory {

	public static JDialog createDialog(Window parent, String title) {
		return createDialog(parent, title, null, false);
	}

	public static JDialog createDialog(Window parent, String title, SketchPanel sketch) {
		return createDialog(parent, title, sketch, false);
	}

	public static JDialog createDialog(Window parent, String title, SketchPanel sketch, boolean customLocator) {
		return createDialog(parent, null, title, sketch, customLocator);
	}

	public static JDialog createDialog(Window parent, JComponent content, String title, SketchPanel sketch, boolean customLocator) {
		// An owner that is neither a JFrame nor a JDialog, null included, leaves both locals null,
		// so the dialog is built with a null owner frame.
		JFrame frame = (parent instanceof JFrame) ? (JFrame)parent : null;
		JDialog dialog = (parent instanceof JDialog) ? (JDialog)parent : null;
		if (dialog != null) {
			return new CustomDialog(dialog, content, title, sketch, customLocator);
		} else {
			return new CustomDialog(frame, content, title, sketch, customLocator);
		}		
	}

	
	static class CustomDialog extends JDialog {

		private static final long serialVersionUID = -6872577096023535712L;
		private final SketchPanel panel;
		private final boolean customLocator;
		private final JComponent content;
		
		private CustomDialog(JDialog parent, JComponent content, String title, SketchPanel sketch, boolean customLocator) {
			super(parent, title);
			this.panel = sketch;
			this.customLocator = customLocator;
			this.content = content;
			if (content != null) {
				setContentPane(content);
			}
		}

		private CustomDialog(JFrame parent, JComponent content, String title, SketchPanel sketch, boolean customLocator) {
			super(parent, title);
			this.panel = sketch;
			this.customLocator = customLocator;
			this.content = content;
			if (content != null) {
				setContentPane(content);
			}
		}
		
		@Override
		public void setVisible(boolean b) {
			// Calls that would not change visibility return early, so showing an already visible
			// dialog never moves or resizes it.
			if (isVisible() == b) {
				return;
			}
			if (customLocator && b && panel != null) {
				Window ancestor = SwingUtilities.getWindowAncestor(panel);
				Rectangle bounds = ancestor.getBounds();
				if (bounds != null) {
					// The default size is two thirds of the window's width and its full height;
					// content replaces the width with its preferred width plus the window insets
					// and can only raise the height.
					int w = 2*bounds.width/3;
					int h = bounds.height;
					if (content != null) {
						int prefW = content.getPreferredSize().width + ancestor.getInsets().left
																+ ancestor.getInsets().right;
						int prefH = content.getPreferredSize().height + ancestor.getInsets().top
																+ ancestor.getInsets().bottom;
						w = prefW;
						if (prefH > h) {
							h = prefH;
						}
					}
					// Sits directly left of the window, clamped at 0: a window at x 700 with w 600
					// gives x 100, while a window at x 200 gives x 0.
					setBounds(Math.max(0, bounds.x - w), bounds.y, w, h);
				} else {
					setLocationRelativeTo(null);
					super.pack();
				}
			}
			super.setVisible(b);
		}
		
		/**
		 * Does nothing, so outside pack calls keep the bounds set in setVisible; forcePack runs
		 * the real JDialog pack.
		 */
		public void pack() {
		}
		
		public void forcePack() {
			super.pack();
		}
		
	}
	
}
