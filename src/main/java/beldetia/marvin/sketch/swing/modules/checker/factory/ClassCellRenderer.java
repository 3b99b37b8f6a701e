/*
 * Renders list entries for class descriptors as a two-line cell, with the bold ID above the class
 * name and an HTML tooltip listing the jar path, the class name and, for checker descriptors, the
 * editor class name. One panel and its two labels are built lazily and then reused for every row.
 * Each call to getListCellRendererComponent overwrites their text, background and tooltip before
 * returning that same panel. Values of any other type get a new plain label instead.
 */
package beldetia.marvin.sketch.swing.modules.checker.factory;

import beldetia.structurechecker.factory.CheckerFixerFactory;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

/**
 * Generic renderer class for displaying the list element.
 */
class ClassCellRenderer implements ListCellRenderer {

  /**
   * Shared by every rendered row; getComponent creates it on first request, and after that it is
   * only re-filled.
   */
  private JPanel component = null;
  protected JLabel idText = null;
  protected JLabel descriptionLabel = null;

  //==========================================================================
  //                              Constructor
  //==========================================================================

  public ClassCellRenderer() {
    super();
  }

  //==========================================================================
  //                            ListCellRenderer
  //==========================================================================

  @Override
  public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                                                boolean cellHasFocus) {
    // Only descriptors use the shared panel, so its text, colour and tooltip always reflect the
    // row most recently rendered.
    if (value instanceof CheckerFixerFactory.ClassDescriptor) {
      CheckerFixerFactory.ClassDescriptor descriptor = (CheckerFixerFactory.ClassDescriptor)value;
      getIDText().setText(descriptor.getID());
      getDescriptionLabel().setText(descriptor.getClassName());
      // Selection is shown only by the background colour; the focus flag plays no part.
      getComponent().setBackground(isSelected ? Color.LIGHT_GRAY : Color.WHITE);
      getComponent().setToolTipText(getToolTip(descriptor));
    } else {
      // Any other value is shown as its toString text, in a new label built on each call.
      return new JLabel(value.toString());
    }
    return getComponent();
  }
  
  //==========================================================================
  //                            Private methods
  //==========================================================================
  
  private String getToolTip(CheckerFixerFactory.ClassDescriptor descriptor) {
    // The ID is shown bold on top. Each map entry then becomes a 200-pixel-wide block reading the
    // bold key, a colon and the value. A null value prints as nothing, so a descriptor without a
    // jar still shows an empty Jar path line.
    StringBuffer tooltip = new StringBuffer(255);
    tooltip.append("<html><body>");
    tooltip.append("<b>");
    tooltip.append(descriptor.getID());
    tooltip.append("</b>");
    Map<String, String> contents = createContent(descriptor);
    for (String key : contents.keySet()) {
      tooltip.append("<div style=\"width: 200px;\">");
      tooltip.append("<b>");
      tooltip.append(key);
      tooltip.append(":</b> ");
      tooltip.append(contents.get(key) == null ? "" : contents.get(key));
      tooltip.append("</div>");
    }
    tooltip.append("</body></html>");
    return tooltip.toString();
  }
  
  private Map<String, String> createContent(CheckerFixerFactory.ClassDescriptor descriptor) {
    // LinkedHashMap keeps insertion order, so tooltip rows always appear as Jar path, Classname,
    // then Editor Classname.
    Map<String, String> result = new LinkedHashMap<String, String>();
    result.put("Jar path", descriptor.getJar());
    result.put("Classname", descriptor.getClassName());
    
    if (descriptor instanceof CheckerFixerFactory.CheckerClassDescriptor) {
      result.put("Editor Classname",
          ((CheckerFixerFactory.CheckerClassDescriptor)descriptor).getEditorClassName());
    }
    
    return result;
  }
  
  //==========================================================================
  //                             Protected methods
  //==========================================================================
  
  
  protected JPanel getComponent() {
    if (component == null) {
      component = new JPanel();
      CellConstraints cc = new CellConstraints();
      component.setBackground(Color.LIGHT_GRAY);
      // Three columns put 4dlu margins around one growing column. The rows place the two labels in
      // cells (2,2) and (2,4), with a 2dlu gap between them and 4dlu margins above and below.
      component.setLayout(new FormLayout("4dlu, fill:min:grow, 4dlu", "4dlu, min, 2dlu, min, 4dlu"));
      component.add(getIDText(), cc.xy(2, 2));
      component.add(getDescriptionLabel(), cc.xy(2, 4));
    }
    return component;
  }

  protected JLabel getIDText() {
    if (idText == null) {
      idText = new JLabel();
      idText.setBorder(null);
      idText.setFont(idText.getFont().deriveFont(Font.BOLD));
      // A non-opaque label lets the panel background show through, so the selection colour fills
      // the whole cell.
      idText.setOpaque(false);
    }
    return idText;
  }
  
  protected JLabel getDescriptionLabel() {
    if (descriptionLabel == null) {
      descriptionLabel = new JLabel();
      descriptionLabel.setOpaque(false);
      // Derives its font from idText, so getIDText must have run first; getComponent guarantees
      // this by adding the ID label before this one.
      descriptionLabel.setFont(idText.getFont().deriveFont(Font.PLAIN));
    }
    return descriptionLabel;
  }
}
