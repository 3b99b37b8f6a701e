/*
 * Builds CheckerConfigurationPanel instances, each wired to a CheckerFixerFactory, a
 * ConfigurationReader and a ConfigurationWriter. Both convenience methods end in the
 * three-argument createCheckerConfigPanel, which only builds the panel and sets its reader and
 * writer. The path-based variant makes its own factory from a classpath resource plus an optional
 * external file.
 */
package beldetia.marvin.sketch.swing.modules.checker;

import beldetia.checkers.runner.configuration.reader.ConfigurationReader;
import beldetia.checkers.runner.configuration.writer.ConfigurationWriter;
import beldetia.checkers.runner.configuration.writer.XMLBasedConfigurationWriter;
import beldetia.structurechecker.factory.CheckerFixerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class CheckerConfigurationPanelFactory {

    public static CheckerConfigurationPanel createDefaultCheckerConfigPanel(ConfigurationReader reader) {
        return createCheckerConfigPanel(
                CheckerFixerFactory.getInstance(), 
                reader, 
                new XMLBasedConfigurationWriter());
    }
    
      public static CheckerConfigurationPanel createCheckerConfigPanel(
            ConfigurationReader reader,
            String configurationXMLPath,
            String externalConfigurationXMLPath) {
          
          CheckerFixerFactory.Builder builder = new CheckerFixerFactory.Builder();
          // The path is resolved as a classpath resource relative to this class, so a path without
          // a leading slash is looked up in this package.
          builder.add(CheckerConfigurationPanelFactory.class.getResourceAsStream(configurationXMLPath));
          
          File file = new File(externalConfigurationXMLPath);
          // The external file is optional: a missing, unreadable or directory path is skipped, and
          // only the resource is used.
          if (file.isFile() && file.canRead()) {
              try {
                // The file was checked just above, so this only fails if it disappears in between;
                // the trace is printed and the file is left out.
                builder.add(new FileInputStream(externalConfigurationXMLPath));
            } catch (FileNotFoundException e) {
                // should not happen
                e.printStackTrace();
            }
          }
          
          CheckerFixerFactory factory = builder.build();
          ConfigurationWriter writer = new XMLBasedConfigurationWriter();
          return createCheckerConfigPanel(factory, reader, writer);

      }

    public static CheckerConfigurationPanel createCheckerConfigPanel(
            CheckerFixerFactory factory,
            ConfigurationReader reader,
            ConfigurationWriter writer) {

        CheckerConfigurationPanel panel = new CheckerConfigurationPanel(factory);
        panel.setReader(reader);
        panel.setWriter(writer);
        return panel;
    }
    
}
