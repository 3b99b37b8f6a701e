/*
 * Provides an abstract Swing form for editing a class descriptor: an ID, a jar location, a class
 * picked from that jar, and read-only description and help text. Accept and Discard buttons report
 * through a property change named result, carrying TRUE or FALSE. Editing the jar field starts a
 * two-second delay, which Enter or the file button skip; then the jar is stored on the value, its
 * classes are loaded through a new URLClassLoader, and the subclass fills the class combo with
 * names of StructureChecker or StructureFixer types. Choosing a class stores it, derives the ID
 * from its simple name and shows annotation text. Listeners write straight into getValue(), so
 * setValue must be called before fields change.
 */
package beldetia.marvin.sketch.swing.modules.checker.factory;

import beldetia.checkers.CheckerInfo;
import beldetia.checkers.StructureChecker;
import beldetia.fixers.FixerInfo;
import beldetia.fixers.StructureFixer;
import beldetia.structurechecker.factory.CheckerFixerFactory;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileFilter;

/**
 * Generic abstract editor component for creating and modifying
 * {@link CheckerFixerFactory.ClassDescriptor} instances.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
abstract class Editor<T extends CheckerFixerFactory.ClassDescriptor> extends JPanel {
  
  // The descriptor being edited; field listeners write into it directly, and it is null until
  // setValue runs.
  protected T value;
  private JPanel editorPanel;
  private JPanel buttonPanel;
  private JButton acceptButton;
  private JButton discardbutton;
  private JTextField idField;
  private JTextField jarField;
  private JButton fileButton;
  private JComboBox classField;
  private JFileChooser jarChooser;
  protected final CellConstraints cc = new CellConstraints();
  //buttons press
  public static final String PROPERTY_KEY_RESULT = "result";
  // Icon for the file button; it stays null if reading the resource throws IOException.
  protected static Image openImage;
  private JLabel descriptionArea;
  // Loader for the most recently read jar; getClassListFromJar replaces it, and the subclasses use
  // it to read annotations of the selected class.
  protected ClassLoader loader;
  private JTextPane helpTextPane;
  private JLabel descriptionLabel;
  private JLabel helpTextLabel;
  private static final String DESCRIPTION_LABEL = "Description:";
  private static final String HELP_TEXT_LABEL = "Help text:";
  private final JScrollPane scrollPane;
  
  private Timer timer;
  
  static {
    try {
      openImage = ImageIO.read(Editor.class.getResourceAsStream("/com/beldetia/icons/common/open16.png"));
    } catch (IOException e) {
    }
  }

  /** Creates a new editor instance. */
  protected Editor() {
    super(new BorderLayout());
    add(getEditorPanel(), BorderLayout.CENTER);
    add(getButtonPanel(), BorderLayout.SOUTH);
    
    // Five columns: caption, gap, growing field, gap, and a preferred-width column for the file
    // button. Rows alternate 2dlu gaps with content rows, and the last content row grows so the
    // help text takes the spare height.
    FormLayout layout = new FormLayout(
      "min, 2dlu, fill:min:grow, 2dlu, pref", 
      "2dlu, min, 2dlu, min, 2dlu, min, 2dlu, min, 2dlu, min, 2dlu, fill:min:grow, 2dlu");
    getEditorPanel().setLayout(layout);
    // getIDCaption is called during construction, before any subclass constructor body runs, so
    // overrides must not depend on subclass state; the shown ones return constants.
    getEditorPanel().add(new JLabel(getIDCaption() +" ID:"), cc.xy(1,2));
    getEditorPanel().add(getIDField(), cc.xyw(3,2,3));
    getEditorPanel().add(new JLabel("Java Archive (JAR):"), cc.xy(1,4));
    getEditorPanel().add(getJarField(), cc.xy(3,4));
    getEditorPanel().add(getLoadFileButton(), cc.xy(5,4));
    getEditorPanel().add(new JLabel("Class:"), cc.xy(1,6));
    getEditorPanel().add(getClassField(), cc.xyw(3,6,3));
    getEditorPanel().add(getDescriptionLabel(), cc.xy(1,10));
    getEditorPanel().add(getDescriptionArea(), cc.xyw(3,10,3));
    getEditorPanel().add(getHelpTextLabel(), cc.xy(1,12));
    // No horizontal scrollbar, so HTML help text wraps to the available width.
    scrollPane = new JScrollPane(getHelpTextPane(), JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    scrollPane.setBorder(BorderFactory.createEmptyBorder());
    // Blends the pane into the panel while there is no help text; the class listener switches it
    // to white with a border once text exists.
    getHelpTextPane().setBackground(getBackground());
    getEditorPanel().add(scrollPane, cc.xyw(3,12,3));
    
    // Accept stays disabled until validateContent finds a class name and an ID.
    setValid(false);
    
    // initialize a timer for a delayed reload of the class fields after the jar path was edited
    timer = new Timer(2000, new ActionListener() {
      
      @Override
      public void actionPerformed(ActionEvent e) {
        // Swing timers repeat by default, so stopping first makes each burst of edits cause
        // exactly one reload, on the event dispatch thread.
        timer.stop();
        // Reads the field at fire time, so the value gets the text as it stood after the last
        // edit.
        getValue().setJar(jarField.getText());
        updateClassFields();
        validateContent();
      }
    });
  }
  
  //==========================================================================
  //                              abstract methods
  //==========================================================================
  
  /** Updates the class fields on the checker/editor based on the path of the jar archive */
  protected abstract void updateClassFields();
  
  /** checks the content of the current edited object and enables the accept button accordingly */
  protected abstract void validateContent();
  
  /** caption text next to the id */
  protected abstract String getIDCaption();
  
  /** returns the description for the selected class if any */
  protected abstract String getDescription();
  
  /** return the help text for the selected class if any */
  protected abstract String getHelpText();
  
  //==========================================================================
  //                              getter methods
  //==========================================================================

  protected JLabel getDescriptionLabel() {
    if (descriptionLabel == null) {
      descriptionLabel = new JLabel();
    }
    return descriptionLabel;
  }
  
  protected JLabel getHelpTextLabel() {
    if (helpTextLabel == null) {
      helpTextLabel = new JLabel();
    }
    return helpTextLabel;
  }
  
  protected JLabel getDescriptionArea() {
    if (descriptionArea == null) {
      descriptionArea = new JLabel();
      // Plain font so the description does not inherit the bold look of the captions.
      descriptionArea.setFont(descriptionArea.getFont().deriveFont(Font.PLAIN));
    }
    return descriptionArea;
  }
  
  protected JTextPane getHelpTextPane() {
    if (helpTextPane == null) {
      helpTextPane = new JTextPane();
      // HTML content type lets annotation help text carry markup; the pane is read-only.
      helpTextPane.setContentType("text/html");
      helpTextPane.setEditable(false);
    }
    return helpTextPane;
  }
  
  protected JPanel getEditorPanel() {
    if (editorPanel == null) {
      editorPanel = new JPanel();
    }
    return editorPanel;
  }
  
  private JPanel getButtonPanel() {
    if (buttonPanel == null) {
      buttonPanel = new JPanel();
      // Glue on both sides centres the two buttons, with a 5-pixel strut between them.
      buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
      buttonPanel.add(Box.createHorizontalGlue());
      buttonPanel.add(getAcceptButton());
      buttonPanel.add(Box.createHorizontalStrut(5));
      buttonPanel.add(getDiscardButton());
      buttonPanel.add(Box.createHorizontalGlue());
    }
    return buttonPanel;
  }
  
  private JButton getDiscardButton() {
    if (discardbutton == null) {
      discardbutton = new JButton("Discard");
      discardbutton.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent event) {
          firePropertyChange(PROPERTY_KEY_RESULT, null, Boolean.FALSE);
        }
      });
    }
    return discardbutton;
  }
  
  private JButton getAcceptButton() {
    if (acceptButton == null) {
      acceptButton = new JButton("Accept");
      acceptButton.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent event) {
          firePropertyChange(PROPERTY_KEY_RESULT, null, Boolean.TRUE);
        }
      });
    }
    return acceptButton;
  }
  
  protected JTextField getIDField() {
    if (idField == null) {
      idField = new JTextField();
      // Not focusable, so the user cannot type here; the text comes from the class selection, and
      // every change is copied to the value's ID and revalidated.
      idField.setFocusable(false);
      idField.getDocument().addDocumentListener(new DocumentListener() {
        
        @Override
        public void removeUpdate(DocumentEvent e) {
          update();
        }
        
        @Override
        public void insertUpdate(DocumentEvent e) {
          update();
        }
        
        @Override
        public void changedUpdate(DocumentEvent e) {
          update();
        }
        
        private void update() {
          // Runs for each document event, including the remove and insert pair that setText
          // produces; it needs a value to be set.
          getValue().setID(idField.getText());
          validateContent();
        }
      });
    }
    return idField;
  }
  
  protected JTextField getJarField() {
    if (jarField == null) {
      jarField = new JTextField();
      jarField.addKeyListener(new KeyAdapter() {
        @Override
        public void keyReleased(KeyEvent event) {
          // Enter cancels the pending delay and loads the jar at once.
          if (event.getKeyCode() == KeyEvent.VK_ENTER) {
            timer.stop();
            getValue().setJar(jarField.getText());
            updateClassFields();
            validateContent();
          }
        }
      });
      jarField.getDocument().addDocumentListener(new DocumentListener() {
        @Override
        public void removeUpdate(DocumentEvent e) {
          update();
        }
        
        @Override
        public void insertUpdate(DocumentEvent e) {
          update();
        }
        
        @Override
        public void changedUpdate(DocumentEvent e) {
          update();
        }
        
        private void update() {
          // Each text change pushes the reload two seconds further out; typing a path key by key
          // loads it only once, two seconds after the last key.
          if (timer.isRunning()) {
            timer.restart();
          } else {
            timer.start();
          }
        }
      });
    }
    return jarField;
  }
  
  private JButton getLoadFileButton() {
    if (fileButton == null) {
      fileButton = new JButton(new ImageIcon(openImage));
      fileButton.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent event) {
          if (getJARChooser().showOpenDialog(getEditorPanel()) == JFileChooser.APPROVE_OPTION) {
            try {
              // The chosen file is stored as a URL string such as file:/home/u/checks.jar, which
              // getClassListFromJar opens directly without its file-path fallback.
              getJarField().setText(getJARChooser().getSelectedFile().toURI().toURL().toString());
              getValue().setJar(jarField.getText());
              updateClassFields();
              validateContent();
            } catch (MalformedURLException e) {
              // doesn't get in here
            }
          }
        }
      });
    }
    return fileButton;
  }
  
  private JFileChooser getJARChooser() {
    if (jarChooser == null) {
      jarChooser = new JFileChooser();
      jarChooser.setFileFilter(new FileFilter() {
        
        @Override
        public String getDescription() {
          return "Java Archive Files (*.jar)";
        }
        
        @Override
        public boolean accept(File f) {
          // Directories must pass so the user can navigate; the suffix test is case-sensitive, so
          // a file named CHECKS.JAR is hidden.
          if (f.isDirectory()) return true;
          String filename = f.getName();
          return (filename.endsWith(".jar"));
        }
      });
    }
    return jarChooser;
  }
  
  @SuppressWarnings({"rawtypes", "unchecked"})
  protected JComboBox getClassField() {
    if (classField == null) {
      classField = new JComboBox();
      classField.addItemListener(new ItemListener() {

        @Override
        public void itemStateChanged(ItemEvent event) {
          // Item events also fire for deselection and when removeAllItems empties the combo; with
          // no selection the value is left untouched, but the texts below are still refreshed,
          // which clears them.
          if (classField.getSelectedItem() != null) {
            getValue().setJar(getJarField().getText());
            getValue().setClassName((String)classField.getSelectedItem());
            if (classField.getSelectedItem() != null) {
              String className = classField.getSelectedItem().toString();
              // Keeps only the text after the last dot, so com.x.RingChecker becomes RingChecker;
              // a name without a dot, or one ending in a dot, is used whole.
              if (className.contains(".") && !className.endsWith(".")) {
                className = className.substring(className.lastIndexOf(".")+1);
              }
              // Setting the text triggers the ID field's listener, which copies it to the value's
              // ID.
              getIDField().setText(className);
            }
          }
          getDescriptionArea().setText(getDescription());
          getHelpTextPane().setText(getHelpText());
          // Captions get empty text when their content is empty, so a class without annotations
          // shows no captions.
          getDescriptionLabel().setText(getDescription().isEmpty() ? "" : DESCRIPTION_LABEL);
          getHelpTextLabel().setText(getHelpText().isEmpty() ? "" : HELP_TEXT_LABEL);
          scrollPane.setBorder(getHelpText().isEmpty() ? BorderFactory.createEmptyBorder() : BorderFactory.createLineBorder(Color.black));
          getHelpTextPane().setBackground(getHelpText().isEmpty() ? getBackground() : Color.white);
          // Scrolls the help text back to its start after new content is set.
          getHelpTextPane().setCaretPosition(0);
          validateContent();
        }
      });
    }
    return classField;
  }
  
  //==========================================================================
  //                              protected methods
  //==========================================================================
  
  /** gets the ID of the current descriptor in editor mode */
  protected String getID() {
    return getIDField().getText();
  }
  
  /** sets the value, filling its unset fields from the editor */
  protected void setValue(T value) {
    this.value =  value;
    // Only null fields are filled, so a value that already has an ID keeps it even if the field
    // shows another; an empty field leaves the value's field null, and nothing is copied from the
    // value into the fields.
    if (value.getID() == null && !getIDField().getText().isEmpty()) {
      value.setID(getIDField().getText());
    }
    if (value.getJar() == null && !getJarField().getText().isEmpty()) {
      value.setJar(getJarField().getText());
    }
    if (value.getClassName() == null && getClassField().getSelectedItem() != null) {
      value.setClassName((String)getClassField().getSelectedItem());
    }
  }
  
  /** gets the current object of the editor object */
  protected T getValue() {
    return value;
  }
  
  /** sets the enable/disabled state of the accept button */
  protected void setValid(boolean valid) {
    getAcceptButton().setEnabled(valid);
  }
  
  /** Retrieves the classes from the jar archive */
  protected List<Class<?>> getClassListFromJar(String jarURL) {
    List<Class<?>> result = null;
    
    JarInputStream jar = null;

    // The list is created before anything can fail, so an I/O error returns the classes read so
    // far, possibly none, and never null.
    try {
      result = new ArrayList<Class<?>>();
      URL url = null;
      // A string such as file:/tmp/c.jar parses as a URL; a plain path such as /tmp/c.jar has no
      // protocol, so it throws and is turned into a file URL.
      try {
        url = new URL(jarURL);
      } catch (MalformedURLException ex) {
        url = new File(jarURL).toURI().toURL();
      }
      if (loader instanceof URLClassLoader) {
        // the previous archive's loader is done with
        ((URLClassLoader) loader).close();
      }
      // The parent is this class's own loader, so with parent-first lookup, StructureChecker and
      // StructureFixer seen by jar classes are the same types as here, and isAssignableFrom works
      // in the subclasses.
      loader = new URLClassLoader(new URL[] { url }, getClass().getClassLoader());
      // Entries are listed from a separate stream, not through the loader.
      jar = new JarInputStream(url.openStream());
      JarEntry element = null;
      
      while ((element = jar.getNextJarEntry()) != null) {
        if (element.getName().endsWith(".class")) {
          // Converts the entry path to a class name: com/x/Ring.class becomes com.x.Ring after
          // slashes become dots and the six-character .class suffix is cut; nested classes keep
          // their dollar part.
          String classname = element.getName().replaceAll("/", "\\.");
          classname = classname.substring(0, classname.length()-6);
          try {
            // Passing true runs each class's static initialisers while the jar is listed.
            result.add(Class.forName(classname, true, loader));
          } catch (ClassNotFoundException | NoClassDefFoundError e) {
            // a class that can not be resolved is left out, the others are still listed
          }
        }
      }
    } catch (IOException e) {
      
    } finally {
      // Only the entry stream is closed; the loader stays open for later annotation lookups.
      if (jar != null) {
        try {
          jar.close();
        } catch (IOException e) {
          
        }
      }
    }
    return result;
  }
  
  //==========================================================================
  //                              Sub-Classes
  //==========================================================================
  
  static class Checker extends Editor<CheckerFixerFactory.CheckerClassDescriptor> {
    
    @SuppressWarnings("unchecked")
    public Checker() {
      super();
      setValid(false);
    }

    @Override
    protected void updateClassFields() {
      // Clearing fires the item listener with no selection, which blanks description and help;
      // when the first name is then added to the empty combo, Swing selects it, so the listener
      // fills the class name and ID from that first match.
      getClassField().removeAllItems();
      if (getValue() == null || getValue().getJar() == null) {
        return ;
      }
      List<Class<?>> classes = getClassListFromJar(getValue().getJar());
      if (classes != null) {
        for (Class<?> classInstance : classes) {
          // Keeps only classes assignable to StructureChecker, in the order the jar lists its
          // entries.
          if (StructureChecker.class.isAssignableFrom(classInstance)) {
            getClassField().addItem(classInstance.getName());
          }
        }
      }
    }

    @Override
    protected void validateContent() {
      // Requires a non-empty class name on the value and non-empty ID text; the jar path itself is
      // not checked.
      boolean valid = getValue() != null && getValue().getClassName() != null && 
          !getValue().getClassName().isEmpty() && !getIDField().getText().isEmpty();
      setValid(valid);
    }

    @Override
    protected String getIDCaption() {
      return "Checker";
    }
    
    /** returns the description for the selected class if any */
     protected String getDescription() {
       // Returns an empty string rather than null, because the class listener calls isEmpty on the
       // result.
       if (getClassField().getSelectedItem() != null) {
         final CheckerInfo info = getCheckerInfo((String)getClassField().getSelectedItem());
         if (info != null && info.description() != null) {
           return info.description();
         } else { 
           return "";
         }
       }
       return "";
     }
     
     /** return the help text for the selected class if any */
     protected String getHelpText() {
       if (getClassField().getSelectedItem() != null) {
         final CheckerInfo info = getCheckerInfo((String)getClassField().getSelectedItem());
         if (info != null && info.description() != null) {
           // Shows the annotation's helpText, or empty text when there is no selection or no
           // CheckerInfo annotation.
           return info.helpText();
         } else { 
           return "";
         }
       }
       return "";
     }
     
     /** gets the checker info annotation if any exists */
     private CheckerInfo getCheckerInfo(String className) {
       try {
         // Items reach the combo only through updateClassFields, which sets loader by reading the
         // jar first; a name this loader cannot find yields null and therefore empty text.
         return loader.loadClass(className).getAnnotation(CheckerInfo.class);
       } catch (ClassNotFoundException e) {
         return null;
       }
     }
  }
  
  static class Fixer extends Editor<CheckerFixerFactory.FixerClassDescriptor> {

    @SuppressWarnings("unchecked")
    public Fixer() {
      super();
      setValid(false);
    }

    @Override
    protected void updateClassFields() {
      // Same flow as the checker editor, but keeps only classes assignable to StructureFixer.
      getClassField().removeAllItems();
      if (getValue() == null || getValue().getJar() == null) {
        return ;
      }
      List<Class<?>> classes = getClassListFromJar(getValue().getJar());
      if (classes != null) {
        for (Class<?> classInstance : classes) {
          if (StructureFixer.class.isAssignableFrom(classInstance)) {
            getClassField().addItem(classInstance.getName());
          }
        }
      }
    }

    @Override
    protected void validateContent() {
      // Same rule as the checker editor: a non-empty class name on the value and a non-empty ID.
      boolean valid = getValue() != null && getValue().getClassName() != null && 
          !getValue().getClassName().isEmpty() && !getIDField().getText().isEmpty();
      setValid(valid);
    }
    
    @Override
    protected String getIDCaption() {
      return "Fixer";
    }

    /** no help text is available for fixers */
    @Override
    protected String getHelpText() {
      // Constant empty text keeps the help caption empty, the border off and the pane in the panel
      // colour.
      return "";
    }
    
    /** returns the description for the selected class if any */
     protected String getDescription() {
       if (getClassField().getSelectedItem() != null) {
         final FixerInfo info = getFixerInfo((String)getClassField().getSelectedItem());
         if (info != null && info.description() != null) {
           return info.description();
         } else { 
           return "";
         }
       }
       return "";
     }
     
     /** gets the fixer info annotation if any exists */
     private FixerInfo getFixerInfo(String className) {
       try {
         // Reads the FixerInfo annotation through the loader set by the last jar read; an unknown
         // name gives null and thus an empty description.
         return loader.loadClass(className).getAnnotation(FixerInfo.class);
       } catch (ClassNotFoundException e) {
         return null;
       }
     }
  }
}
