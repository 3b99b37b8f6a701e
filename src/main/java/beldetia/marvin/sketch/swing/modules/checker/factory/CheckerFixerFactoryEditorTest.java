/*
 * Shows the configuration panel in a 400 by 250 frame for trying it by hand; the panel loads the
 * stored dotfile when built, and the dotfile is written only when OK is pressed.
 */
package beldetia.marvin.sketch.swing.modules.checker.factory;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JFrame;

/**
 * Manual tester class for the checker and fixer factory editor.
 */

class CheckerFixerFactoryEditorTest {

    public static void main(String[] args) {
        final JFrame frame = new JFrame("Checker Fixer Factory test app");
        frame.setSize(new Dimension(400, 250));
        frame.setLayout(new BorderLayout());
        final CheckerFixerFactoryPanel panel = new CheckerFixerFactoryPanel();
        frame.add(panel, BorderLayout.CENTER);
        frame.setVisible(true);
    }

}
