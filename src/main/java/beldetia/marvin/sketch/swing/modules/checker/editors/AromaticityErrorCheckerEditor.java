/*
 * Binds three radio buttons to an AromaticityErrorChecker's integer type, where 1 is Basic, 2 is
 * General and 3 is Loose. getEditorComponent stores the checker and selects the button for its
 * current type. From then on, each button's own action writes its type back when clicked. The
 * buttons are created lazily and added to one shared group as each is made, and
 * getConfigurationInfo maps a type back to a button label.
 */
package beldetia.marvin.sketch.swing.modules.checker.editors;

import beldetia.checkers.AromaticityErrorChecker;
import beldetia.checkers.StructureChecker;

import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * A checker editor for the {@link AromaticityErrorChecker aromaticity checker}.
 *
 */
public class AromaticityErrorCheckerEditor extends DefaultCheckerEditor {

    /**
     * Checker being edited; getEditorComponent sets it, and every radio action reads it at click
     * time.
     */
    private AromaticityErrorChecker checker = null;

    private JPanel controlPanel = null;

    private JRadioButton generalRadio = null;
    private JRadioButton basicRadio = null;
    private JRadioButton looseRadio = null;

    /**
     * Created with the instance so that each lazy getter can add its button to it, keeping the
     * selection to one button.
     */
    private final ButtonGroup BUTTON_GROUP = new ButtonGroup();

    @Override
    public JComponent getEditorComponent(StructureChecker checker) {
        if (checker instanceof AromaticityErrorChecker) {
            this.checker = (AromaticityErrorChecker) checker;

            // Any type other than 1, 2 or 3 falls to default and leaves the previous selection in
            // place. setSelected does not fire the buttons' actions, so the checker is not
            // rewritten here.
            switch (this.checker.getType()) {
                case 1:
                    getBasicRadio().setSelected(true);
                    break;
                case 2:
                    getGeneralRadio().setSelected(true);
                    break;
                case 3:
                    getLooseRadio().setSelected(true);
                    break;
                default:
                    break;
            }

        }
        return super.getEditorComponent(checker);
    }

    @Override
    protected Component getCustomComponent() {
        if (controlPanel == null) {
            controlPanel = new JPanel();
            controlPanel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
            controlPanel.setBackground(Color.WHITE);

            // One preferred-width content column and three min-height content rows, separated by
            // dlu margins and gaps.
            controlPanel.setLayout(new FormLayout(
                "4dlu, pref, 4dlu",
                "4dlu, min, 2dlu, min, 2dlu, min, 4dlu"));

            controlPanel.add(getGeneralRadio(), CC.xy(2, 2));
            controlPanel.add(getBasicRadio(), CC.xy(2, 4));
            controlPanel.add(getLooseRadio(), CC.xy(2, 6));
        }
        return controlPanel;
    }

    private JRadioButton getGeneralRadio() {
        if (generalRadio == null) {
            generalRadio = new JRadioButton(new AbstractAction() {
                private static final long serialVersionUID = -5901355106709047447L;

                @Override
                public void actionPerformed(ActionEvent e) {
                    // The type changes only when this button ends up selected; General writes 2.
                    if (generalRadio.isSelected()) {
                        checker.setType(2);
                    }
                }
            });
            generalRadio.setOpaque(false);
            generalRadio.setText("General");
            BUTTON_GROUP.add(generalRadio);
        }
        return generalRadio;
    }

    private JRadioButton getBasicRadio() {
        if (basicRadio == null) {
            basicRadio = new JRadioButton(new AbstractAction() {
                private static final long serialVersionUID = -2321710464624491913L;

                @Override
                public void actionPerformed(ActionEvent e) {
                    if (basicRadio.isSelected()) {
                        // Basic writes 1, the value getEditorComponent reads back to select this
                        // button.
                        checker.setType(1);
                    }
                }
            });
            basicRadio.setOpaque(false);
            basicRadio.setText("Basic");
            BUTTON_GROUP.add(basicRadio);
        }
        return basicRadio;
    }

    private JRadioButton getLooseRadio() {
        if (looseRadio == null) {
            looseRadio = new JRadioButton(new AbstractAction() {

                private static final long serialVersionUID = -1043606582551579394L;

                @Override
                public void actionPerformed(ActionEvent e) {
                    // Loose writes 3, matching case 3 in getEditorComponent and the last branch of
                    // getConfigurationInfo.
                    if (looseRadio.isSelected()) {
                        checker.setType(3);
                    }
                }
            });
            looseRadio.setText("Loose");
            looseRadio.setOpaque(false);
            BUTTON_GROUP.add(looseRadio);
        }
        return looseRadio;
    }

    /* (non-Javadoc)
     * @see beldetia.marvin.sketch.swing.modules.checker.editors.DefaultCheckerEditor#getConfigurationInfo(beldetia.checkers.StructureChecker)
     */
    @Override
    public String getConfigurationInfo(StructureChecker checker) {
        // Returns the label for type 2, 1 or 3. Any other type, or a checker of another class,
        // yields null.
        AromaticityErrorChecker aromChecker = null;

        if (checker instanceof AromaticityErrorChecker) {
            aromChecker = (AromaticityErrorChecker) checker;
        }

        if (aromChecker != null) {
            if (aromChecker.getType() == 2) {
                return getGeneralRadio().getText();
            } else if (aromChecker.getType() == 1) {
                return getBasicRadio().getText();
            } else if (aromChecker.getType() == 3) {
                return getLooseRadio().getText();
            }
        }
        return null;
    }
}
