/*
 * Mirrors ten boolean checking options of an AtomQueryPropertyChecker as check boxes.
 * getEditorComponent stores the checker and copies each flag into its box. Each box's action then
 * writes that box's new state to the matching setter on the stored checker, one flag per box. The
 * boxes are created lazily by their getters and laid out once by getCustomComponent. Their labels
 * are reused by getConfigurationInfo to describe a checker's enabled options as one English list.
 */
package beldetia.marvin.sketch.swing.modules.checker.editors;

import beldetia.checkers.AtomQueryPropertyChecker;
import beldetia.checkers.StructureChecker;

import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * A checker editor for the {@link AtomQueryPropertyChecker query properties checker}.
 *
 */
public class AtomQueryPropertyCheckerEditor extends DefaultCheckerEditor {

    /**
     * Checker being edited. It is replaced whenever getEditorComponent receives an
     * AtomQueryPropertyChecker, and every box action reads it at click time.
     */
    private AtomQueryPropertyChecker checker = null;

    private JPanel controlPanel = null;

    /**
     * Each box field stays null until its getter first runs. The rest of the class reaches the
     * boxes only through those getters, which create the box and its action on first use.
     */
    private JCheckBox hydrogenCountCheck = null;

    private JCheckBox connectionCountCheck = null;

    private JCheckBox explicitConnectionCountCheck = null;

    private JCheckBox ringCountCheck = null;

    private JCheckBox implicitHydrogenCountCheck = null;

    private JCheckBox smallestRingSizeCheck = null;

    private JCheckBox aromaticityCheck = null;

    private JCheckBox substitutionCountCheck = null;

    private JCheckBox unsaturationCheck = null;

    private JCheckBox ringBondCountCheck = null;

    @Override
    public JComponent getEditorComponent(StructureChecker item) {
        if (item instanceof AtomQueryPropertyChecker) {
            checker = (AtomQueryPropertyChecker) item;

            // setSelected only copies the flag into the box and does not fire the box's action, so
            // nothing is written back to the checker during this sync. A non-matching item leaves
            // the boxes and the stored checker as they were.
            getHydrogenCountCheck().setSelected(checker.isHydrogenCountChecking());

            getConnectionCountCheck().setSelected(checker.isConnectionCountChecking());

            getExplicitConnectionCountCheck().setSelected(checker.isExplicitConnectionCountChecking());

            getRingCountCheck().setSelected(checker.isRingCountChecking());

            getImplicitHydrogenCountCheck().setSelected(checker.isImplicitHydrogenCountChecking());

            getSmallestRingSizeCheck().setSelected(checker.isSmallestRingSizeChecking());

            getAromaticityCheck().setSelected(checker.isAromaticityChecking());

            getSubstitutionCountCheck().setSelected(checker.isSubstitutionCountChecking());

            getUnsaturationCheck().setSelected(checker.isUnsaturationChecking());

            getRingBondCountCheck().setSelected(checker.isRingBondCountChecking());
        }
        return super.getEditorComponent(item);
    }

    @Override
    protected Component getCustomComponent() {
        if (controlPanel == null) {
            controlPanel = new JPanel();
            controlPanel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
            controlPanel.setBackground(Color.WHITE);

            // Three min-width content columns and four min-height content rows, between 4dlu outer
            // margins and 2dlu gaps. That gives enough cells for the ten boxes added below.
            controlPanel.setLayout(new FormLayout(
                "4dlu, min, 2dlu, min, 2dlu, min, 4dlu",
                "4dlu, min, 2dlu, min, 2dlu, min, 2dlu, min, 4dlu"));

            controlPanel.add(getHydrogenCountCheck(), CC.xy(2, 2));
            controlPanel.add(getConnectionCountCheck(), CC.xy(4, 2));
            controlPanel.add(getRingBondCountCheck(), CC.xy(6, 2));
            controlPanel.add(getRingCountCheck(), CC.xy(2, 4));
            controlPanel.add(getImplicitHydrogenCountCheck(), CC.xy(4, 4));
            controlPanel.add(getSmallestRingSizeCheck(), CC.xy(6, 4));
            controlPanel.add(getAromaticityCheck(), CC.xy(2, 6));
            controlPanel.add(getSubstitutionCountCheck(), CC.xy(4, 6));
            controlPanel.add(getUnsaturationCheck(), CC.xy(6, 6));
            controlPanel.add(getExplicitConnectionCountCheck(), CC.xyw(2, 8, 3));
        }
        return controlPanel;
    }

    private JCheckBox getHydrogenCountCheck() {
        if (hydrogenCountCheck == null) {
            // The action's name becomes the box's text, and getConfigurationInfo later returns
            // that text as this option's label. Clicking writes the box's new state straight to
            // the stored checker.
            hydrogenCountCheck = new JCheckBox(new AbstractAction("Hydrogen Count") {

                private static final long serialVersionUID = 2059429746877952793L;

                @Override
                public void actionPerformed(ActionEvent e) {
                    checker.setHydrogenCountChecking(getHydrogenCountCheck().isSelected());
                }
            });
            // Left non-opaque so the panel's white background shows behind the box; every other
            // box is set up the same way.
            hydrogenCountCheck.setOpaque(false);
        }
        return hydrogenCountCheck;
    }

    private JCheckBox getConnectionCountCheck() {
        if (connectionCountCheck == null) {
            // The action reads the state through the getter, which by click time returns this
            // same, already created box.
            connectionCountCheck = new JCheckBox(new AbstractAction("Connection Count") {

                private static final long serialVersionUID = -6415293436737024845L;

                @Override
                public void actionPerformed(ActionEvent e) {
                    checker.setConnectionCountChecking(getConnectionCountCheck().isSelected());
                }
            });
            connectionCountCheck.setOpaque(false);
        }
        return connectionCountCheck;
    }

    private JCheckBox getExplicitConnectionCountCheck() {
        if (explicitConnectionCountCheck == null) {
            // This box is independent of the plain Connection Count box. Each action changes only
            // its own flag on the checker, so both options can be on at once.
            explicitConnectionCountCheck = new JCheckBox(new AbstractAction("Explicit Connection Count") {

                private static final long serialVersionUID = -4677202211877429314L;

                @Override
                public void actionPerformed(ActionEvent e) {
                    checker.setExplicitConnectionCountChecking(getExplicitConnectionCountCheck().isSelected());
                }
            });
            explicitConnectionCountCheck.setOpaque(false);
        }
        return explicitConnectionCountCheck;
    }

    private JCheckBox getRingCountCheck() {
        if (ringCountCheck == null) {
            ringCountCheck = new JCheckBox(new AbstractAction("Ring Count") {

                private static final long serialVersionUID = 4817997204440132153L;

                @Override
                public void actionPerformed(ActionEvent e) {
                    checker.setRingCountChecking(getRingCountCheck().isSelected());
                }
            });
            ringCountCheck.setOpaque(false);
        }
        return ringCountCheck;
    }

    private JCheckBox getImplicitHydrogenCountCheck() {
        if (implicitHydrogenCountCheck == null) {
            // Like the Hydrogen Count box, it drives only its own flag; neither action calls the
            // other's setter.
            implicitHydrogenCountCheck = new JCheckBox(new AbstractAction("Implicit Hydrogen Count") {

                private static final long serialVersionUID = -2898568649901961431L;

                @Override
                public void actionPerformed(ActionEvent e) {
                    checker.setImplicitHydrogenCountChecking(getImplicitHydrogenCountCheck().isSelected());
                }
            });
            implicitHydrogenCountCheck.setOpaque(false);
        }
        return implicitHydrogenCountCheck;
    }

    private JCheckBox getSmallestRingSizeCheck() {
        if (smallestRingSizeCheck == null) {
            // Its text is what getConfigurationInfo reports when isSmallestRingSizeChecking is
            // true, so changing the label changes that summary as well.
            smallestRingSizeCheck = new JCheckBox(new AbstractAction("Smalles Ring Size") {

                private static final long serialVersionUID = -246682656804718999L;

                @Override
                public void actionPerformed(ActionEvent e) {
                    checker.setSmallestRingSizeChecking(getSmallestRingSizeCheck().isSelected());
                }
            });
            smallestRingSizeCheck.setOpaque(false);
        }
        return smallestRingSizeCheck;
    }

    private JCheckBox getAromaticityCheck() {
        if (aromaticityCheck == null) {
            // getConfigurationInfo checks the aromaticity flag first, so when it is on, this label
            // always opens the summary.
            aromaticityCheck = new JCheckBox(new AbstractAction("Aromacity") {

                private static final long serialVersionUID = 8535247634642895251L;

                @Override
                public void actionPerformed(ActionEvent e) {
                    checker.setAromaticityChecking(getAromaticityCheck().isSelected());
                }
            });
            aromaticityCheck.setOpaque(false);
        }
        return aromaticityCheck;
    }

    private JCheckBox getSubstitutionCountCheck() {
        if (substitutionCountCheck == null) {
            // Changing this box calls only setSubstitutionCountChecking; the other nine flags on
            // the checker keep their values.
            substitutionCountCheck = new JCheckBox(new AbstractAction("Substitution Count") {

                private static final long serialVersionUID = -5797759577051598727L;

                @Override
                public void actionPerformed(ActionEvent e) {
                    checker.setSubstitutionCountChecking(getSubstitutionCountCheck().isSelected());
                }
            });
            substitutionCountCheck.setOpaque(false);
        }
        return substitutionCountCheck;
    }

    private JCheckBox getUnsaturationCheck() {
        if (unsaturationCheck == null) {
            // getConfigurationInfo checks the unsaturation flag last, so when it is on, this label
            // always ends the summary after " and ", or stands alone.
            unsaturationCheck = new JCheckBox(new AbstractAction("Unsaturation") {

                private static final long serialVersionUID = 7771645797810744544L;

                @Override
                public void actionPerformed(ActionEvent e) {
                    checker.setUnsaturationChecking(getUnsaturationCheck().isSelected());
                }
            });
            unsaturationCheck.setOpaque(false);
        }
        return unsaturationCheck;
    }

    private JCheckBox getRingBondCountCheck() {
        if (ringBondCountCheck == null) {
            // In the summary, this label comes sixth in the fixed order, after Implicit Hydrogen
            // Count and before Ring Count.
            ringBondCountCheck = new JCheckBox(new AbstractAction("Ring Bond Count") {

                private static final long serialVersionUID = 1919478814522627376L;

                @Override
                public void actionPerformed(ActionEvent e) {
                    checker.setRingBondCountChecking(getRingBondCountCheck().isSelected());
                }
            });
            ringBondCountCheck.setOpaque(false);
        }
        return ringBondCountCheck;
    }

    /* (non-Javadoc)
     * @see beldetia.marvin.sketch.swing.modules.checker.editors.DefaultCheckerEditor#getConfigurationInfo(beldetia.checkers.StructureChecker)
     */
    @Override
    public String getConfigurationInfo(StructureChecker checker) {
        // A checker of another class leaves items empty, so it yields the same message as a
        // checker with no option enabled.
        AtomQueryPropertyChecker aqpcChecker = null;

        if (checker instanceof AtomQueryPropertyChecker) {
            aqpcChecker = (AtomQueryPropertyChecker) checker;
        }

        List<String> items = new ArrayList<>();

        if (aqpcChecker != null) {

            // Labels are collected in this fixed order, not in the order the boxes were added to
            // the panel, so the summary lists enabled options in this sequence.
            if (aqpcChecker.isAromaticityChecking())            items.add(getAromaticityCheck().getText());

            if (aqpcChecker.isConnectionCountChecking())        items.add(getConnectionCountCheck().getText());

            if (aqpcChecker.isExplicitConnectionCountChecking())items.add(getExplicitConnectionCountCheck().getText());

            if (aqpcChecker.isHydrogenCountChecking())          items.add(getHydrogenCountCheck().getText());

            if (aqpcChecker.isImplicitHydrogenCountChecking())  items.add(getImplicitHydrogenCountCheck().getText());

            if (aqpcChecker.isRingBondCountChecking())          items.add(getRingBondCountCheck().getText());

            if (aqpcChecker.isRingCountChecking())              items.add(getRingCountCheck().getText());

            if (aqpcChecker.isSmallestRingSizeChecking())       items.add(getSmallestRingSizeCheck().getText());

            if (aqpcChecker.isSubstitutionCountChecking())      items.add(getSubstitutionCountCheck().getText());

            if (aqpcChecker.isUnsaturationChecking())           items.add(getUnsaturationCheck().getText());

        }

        if (items.isEmpty()) {
            return "No options selected.";
        } else {
            final StringBuilder builder = new StringBuilder();

            // Appends ", " after every item except the last two, " and " after the second-to-last,
            // and nothing after the last. With three items A, B and C, i=0 is below size-2=1, so
            // ", " follows. i=1 is below size-1=2, so " and " follows. i=2 adds nothing, giving
            // "A, B and C". Two items give "A and B", and one gives just its label.
            for (int i = 0; i < items.size(); i++) {
                builder.append(items.get(i));

                if (i < items.size()-2) {
                    builder.append(", ");
                } else if (i < items.size()-1) {
                    builder.append(" and ");
                }
            }
            return builder.toString();
        }
    }
}
