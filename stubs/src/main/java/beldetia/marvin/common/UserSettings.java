// Stand-in for the sketcher's settings (beldetia.marvin.common), which can't be had.
package beldetia.marvin.common;

import beldetia.util.DotfileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * The user's settings, kept in the dotfile <code>marvin.properties</code>.
 */
public class UserSettings {

    private static final String FILE_NAME = "marvin.properties";
    private static final String CHECKER_CONFIG_URL = "CheckerConfigURL";
    private static final String EXTERNAL_CHECKER_CONFIG_URL = "ExternalCheckerConfigURL";

    private final Properties properties = new Properties();

    /** Reads the settings from the dotfile. */
    public UserSettings() {
        File file = DotfileUtil.getDotFile(FILE_NAME);
        if (file.isFile()) {
            try (InputStream input = new FileInputStream(file)) {
                properties.load(input);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public String getProperty(String key) {
        return properties.getProperty(key);
    }

    public String getCheckerConfigURL() {
        return properties.getProperty(CHECKER_CONFIG_URL);
    }

    /** Sets the location of the checker configuration and writes the settings back. */
    public void setCheckerConfigURL(String url) {
        properties.setProperty(CHECKER_CONFIG_URL, url == null ? "" : url);
        try (OutputStream output = new FileOutputStream(DotfileUtil.getDotFile(FILE_NAME))) {
            properties.store(output, null);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public String getExternalCheckerConfigURL() {
        return properties.getProperty(EXTERNAL_CHECKER_CONFIG_URL);
    }
}
