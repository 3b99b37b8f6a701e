/*
 * Shows one checker result as a tile with the source checker's icon and name, the result
 * description, and one radio button per fixer that the result's runner offers. getEditorComponent
 * reuses the same editor for successive results. It grows or shrinks a pool of radio buttons to
 * the fixer count, relabels them and restores the selection saved in the result wrapper.
 * checkerAction writes a clicked button's index back into that wrapper. getComponent builds the
 * tile once and paints it with a translucent highlight when the wrapper is marked highlighted.
 */
package beldetia.marvin.sketch.swing.modules.checker.editors;

import beldetia.checkers.result.StructureCheckerResult;
import beldetia.checkers.runner.CheckerRunner;
import beldetia.fixers.StructureFixer;
import beldetia.marvin.sketch.swing.checker.editor.CheckerResultEditor;
import beldetia.marvin.sketch.swing.modules.checker.CheckerResultWrapper;

import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 *
 * Default implementation of result view
 *
 */
public class DefaultCheckerResultEditor extends BasicCheckerEditor
                                        implements CheckerResultEditor {

    /**
     * Both highlight colors are translucent (alpha 50 and 100 out of 255), so painted over white
     * they give pale tints.
     */
    private static final Color HIGLIGHT_COLOR = new Color(255, 200, 0, 50);
    private static final Color SELECTED_HIGLIGHT_COLOR = new Color(205, 150, 50, 100);

    private StructureCheckerResult result  = null;
    private JPanel fixerPanel              = null;
    private final ButtonGroup fixOptionGroup = new ButtonGroup();
    private final List<JRadioButton> fixOptionsList = new ArrayList<JRadioButton>();

    private final AbstractAction checkerAction =  new AbstractAction() {
        private static final long serialVersionUID = -4493123073215656664L;

        @Override
        public void actionPerformed(ActionEvent e) {
            // A clicked button's position in the pool is its fixer index, because buttons are
            // labelled in fixer order. Results that are not wrappers keep no selection.
            int index = fixOptionsList.indexOf(e.getSource());
            if (result instanceof CheckerResultWrapper) {
                ((CheckerResultWrapper)result).setSelectedIndex(index);
            }
        }
    };

    public DefaultCheckerResultEditor() {
        super(false);
    }

    @Override
    protected JPanel getComponent() {
        if (component == null) {
            component = new JPanel() {
                private static final long serialVersionUID = -326069507445534456L;

                @Override
                protected void paintComponent(Graphics g) {
                    if (result instanceof CheckerResultWrapper
                            && ((CheckerResultWrapper)result).isHighlighted()) {
                        Graphics2D g2 = (Graphics2D) g.create();
                        // A light gray background gets the stronger color. The tile is set to
                        // light gray below, so that color applies unless something changes the
                        // background.
                        g2.setColor(getBackground().equals(Color.LIGHT_GRAY) ? SELECTED_HIGLIGHT_COLOR : HIGLIGHT_COLOR);
                        g2.setBackground(Color.WHITE);
                        // The area is cleared to white first so the translucent fill blends over
                        // white rather than over earlier pixels. Swing still paints the child
                        // components afterwards.
                        g2.clearRect(0, 0, getWidth(), getHeight());
                        g2.fillRect(0, 0, getWidth(), getHeight());
                        g2.dispose();
                    } else {
                        super.paintComponent(g);
                    }
                }
            };
            component.setBackground(Color.LIGHT_GRAY);
            component.setLayout(new FormLayout("4dlu, min, 2dlu, fill:min:grow, 4dlu",
                    "4dlu, min, 2dlu, min, 2dlu, pref, 8dlu"));
            component.add(getCaptionLabel(), CC.xy(2, 2));
            component.add(getNameText(), CC.xy(4, 2));
            component.add(getDescriptionLabel(), CC.xyw(2, 4, 3));
            // Unlike the base tile, the fixer panel spans only columns 2 to 4 and leaves the right
            // margin column free.
            component.add(getCustomComponent(), CC.xyw(2, 6, 3));
        }
        return component;
    }

    @Override
    public JComponent getEditorComponent(StructureCheckerResult result) {
        this.result = result;
        getCaptionLabel().setIcon(result.getSource().getDescriptor().getIcon());
        if (result.getSource().getDescriptor().getCustomName() != null) {
            getNameText().setText(result.getSource().getDescriptor().getCustomName());
        } else {
            getNameText().setText(result.getSource().getDescriptor().getName());
        }
        getDescriptionLabel().setText(result.getDescription());

        // Results that are not wrappers have no runner to ask, so they get no fixers. That empties
        // the pool and hides the panel below.
        List<StructureFixer> fixers = Collections.emptyList();
        if (result instanceof CheckerResultWrapper) {
            CheckerRunner runner = ((CheckerResultWrapper)result).getRunner();
            fixers = runner.getFixers(((CheckerResultWrapper)result).getResult());
        }

        // Example: with 3 buttons left from the previous result and 1 fixer now, this loop does
        // nothing. The next loop removes the last two buttons, taking each one out of the group,
        // the panel and the action listener.
        while (fixers.size() > fixOptionsList.size()) {
            JRadioButton radioButton = new JRadioButton();
            radioButton.setOpaque(false);
            radioButton.addActionListener(checkerAction);
            fixOptionsList.add(radioButton);
            fixOptionGroup.add(radioButton);
            getFixerPanel().add(radioButton);
        }

        while (fixers.size() < fixOptionsList.size()) {
            JRadioButton radioButton = fixOptionsList.remove(fixOptionsList.size() - 1);
            fixOptionGroup.remove(radioButton);
            getFixerPanel().remove(radioButton);
            radioButton.removeActionListener(checkerAction);
        }

        for (int i = 0; i < fixers.size(); i++) {
            fixOptionsList.get(i).setText(fixers.get(i).getDescriptor().getName());
            fixOptionsList.get(i).setToolTipText(fixers.get(i).getDescriptor().getDescription());
        }

        // A saved index is applied only while it falls inside the pool; index 2 with two fixers
        // clears the selection instead. setSelected fires no action, so restoring the selection
        // does not write back to the wrapper.
        if (result instanceof CheckerResultWrapper
                && ((CheckerResultWrapper)result).getSelectedIndex() > -1
                && ((CheckerResultWrapper)result).getSelectedIndex() < fixOptionsList.size()) {
            fixOptionsList.get(((CheckerResultWrapper)result).getSelectedIndex()).setSelected(true);
        } else {
            fixOptionGroup.clearSelection();
        }
        getFixerPanel().setVisible(!fixOptionsList.isEmpty());

        return getComponent();
    }

    @Override
    protected Component getCustomComponent() {
        return getFixerPanel();
    }

    private JPanel getFixerPanel() {
        if (fixerPanel == null) {
            fixerPanel = new JPanel();
            fixerPanel.setBorder(BorderFactory.createCompoundBorder(
                                    BorderFactory.createLineBorder(Color.BLACK),
                                    BorderFactory.createEmptyBorder(2, 2, 2, 2)));
            fixerPanel.setBackground(Color.WHITE);
            fixerPanel.setLayout(new BoxLayout(fixerPanel, BoxLayout.Y_AXIS));
            fixerPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        }
        return fixerPanel;
    }

    public StructureCheckerResult getResult() {
        return result;
    }

    public int getPreferredHeight() {
        // Before the tile is first built, the height falls back to 120.
        return component != null && component.getPreferredSize() != null ?
                (int)component.getPreferredSize().getHeight() : 120;
    }
}
