/*
 * Supplies the checker settings page for a configuration dialog. The Swing panel is built once,
 * filled from the user settings and tied to the dialog's OK action. OK writes the panel back into
 * the settings, and Cancel reloads the panel from them. Restore-defaults reads checkers from the
 * configured URL when running as an applet, and otherwise from a bundled default resource. Save
 * and restore do nothing while the CheckerConfigurationPanelEnabled property is "false". The
 * handlers use the panel and settings saved by createAndInitializeComponent, so that method must
 * run first.
 */
package beldetia.marvin.sketch.swing.modules.checker.spi;

import beldetia.common.util.BasicEnvironment;
import beldetia.marvin.common.UserSettings;
import beldetia.marvin.sketch.swing.modules.checker.CheckerConfigurationPanel;
import beldetia.marvin.sketch.swing.modules.checker.CheckerConfigurationPanelFactory;
import beldetia.marvin.spi.ui.AbstractConfigurationPanel;
import beldetia.marvin.spi.ui.ConfigurationPanel;
import beldetia.marvin.swing.DelegatingAction;

import java.awt.Dimension;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;

import javax.swing.JComponent;

public class CheckerConfigurationPanelProvider extends AbstractConfigurationPanel {

    private CheckerConfigurationPanel panel = null; 

    private UserSettings settings = null;

    @Override
    public JComponent createAndInitializeComponent(UserSettings settings, Map<Integer, DelegatingAction> actions) {
        if (panel == null) {
            registerActionHandlers(actions);
            this.settings = settings;
            panel = CheckerConfigurationPanelFactory.createDefaultCheckerConfigPanel(null);
            
            panel.loadCheckerConfiguration(settings);
            panel.setName("checkers");
            panel.setPreferredSize(new Dimension(100, 100));
            panel.setAcceptAction(actions.get(ConfigurationPanel.ACTION_ID_OK));
            panel.setPanelEnabled(!("false".equalsIgnoreCase(settings.
                            getProperty("CheckerConfigurationPanelEnabled"))));
        }
        return panel;
    }

    @Override
    public int getOrder() {
        return 3;
    }

    @Override
    protected void handleOkAction() {
        super.handleOkAction();
        if (!"false".equalsIgnoreCase(settings.getProperty("CheckerConfigurationPanelEnabled"))) {
            panel.saveCheckerConfiguration(settings);            
        }
    }



    @Override
    protected void handleRestoreDefaultsAction() {
        super.handleRestoreDefaultsAction();
        if (!"false".equalsIgnoreCase(settings.getProperty("CheckerConfigurationPanelEnabled"))) {
            // The URL is tried only in applet mode and only when it is non-null and non-empty; an
            // IOException in the block falls back to the bundled default.
            if (BasicEnvironment.isApplet() && settings.getCheckerConfigURL() != null 
                    && !"".equals(settings.getCheckerConfigURL())) {
                InputStream stream = null;
                try {
                    stream = (new URL(settings.getCheckerConfigURL())).openStream();
                    panel.setCheckerConfigurationURL(settings.getCheckerConfigURL());
                    panel.readCheckers(stream);
                } catch (IOException e) {
                    setDefaultConfiguration(panel);
                } finally {
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (IOException e) {
                        }
                    }
                }
            } else {
                setDefaultConfiguration(panel);
            }
        }
    }



    @Override
    protected void handleCancelAction() {
        super.handleCancelAction();
        // Drops unsaved edits by reloading from the settings stored on first creation.
        panel.loadCheckerConfiguration(settings);
    }
    
    private void setDefaultConfiguration(CheckerConfigurationPanel panel) {
        
        // Clears the panel's configuration URL before it reads default.xml from the classpath.
        panel.setCheckerConfigurationURL("");
        
        panel.readCheckers(getClass().
                        getResourceAsStream(
                        "/beldetia/marvin/sketch/swing/modules/checker/resources/default.xml"));
    }
    
}
