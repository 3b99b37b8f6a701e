package beldetia.marvin.sketch.swing.modules.checker;

import beldetia.checkers.StructureChecker;
import beldetia.checkers.runner.configuration.reader.XMLBasedConfigurationReader;
import beldetia.checkers.runner.configuration.writer.XMLBasedConfigurationWriter;
import beldetia.common.util.BasicEnvironment;
import beldetia.marvin.common.UserSettings;
import beldetia.util.DotfileUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.List;

/**
 * A utility class for operations related to the checker configuration.
 * Implements the fallback from <code>true, string(String)</code> and
 * <code>false, resource(String)</code> to <code>false, internal resource</code> and
 * <code>false, dotfile(String)</code>.
 * <code>true, string(String)</code>:<br>
 * <li>If string is well formatted URL -> try to load from that URL
 * <li>Try to load file from string location
 * <li>Try to load file from dotfile location
 * <br><code>true, resource(String)</code>:<br>
 * <li>If string is well formatted URL -> try to load from that URL
 * <li>Try to load file from string location
 * <br><code>null, internal</code>:<br>
 * <code>/beldetia/marvin/sketch/swing/modules/checker/resources/default.xml
 * </code>
 * <br>
 * <code>null, dotfile(String)</code>:<br>
 * <li>Try to load from dotfile location
 * 
 */
final class CheckerConfigurationUtils {

    private static final XMLBasedConfigurationWriter WRITER = new XMLBasedConfigurationWriter();

    /**
     * Returns with a valid URI created from the given <code>String</code>.
     * See also the type of fallbacks.
     * 
     * @param checkerConfigurationURL The string representation of the URL
     * @return The URI representation of the URL 
     */
    static URI getCheckerConfiguration(String checkerConfigurationURL) {

        URI uri = null;

        if (checkerConfigurationURL == null || "".equalsIgnoreCase(checkerConfigurationURL)) {
            File userFile = DotfileUtil.getDotFile("checkerconfig.xml");

            if (userFile.canRead() && userFile.isFile()) {
                uri = userFile.toURI();                
            }

        } else {
            try {
                // A parseable URL returns immediately, bypassing the default fallback even if the
                // URL cannot be opened later.
                return new URL(checkerConfigurationURL).toURI();
            } catch (MalformedURLException | URISyntaxException ex) {
                File userFile = new File(checkerConfigurationURL);

                if (userFile.canRead() && userFile.isFile()) {
                    uri = userFile.toURI();
                } else {
                    userFile = DotfileUtil.getDotFile(checkerConfigurationURL);
                    if (userFile.canRead() && userFile.isFile()) {
                        uri = userFile.toURI();
                    } else {
                        uri = null;
                    }
                }
            }
        }

        // Every failed lookup above leaves uri null, so this bundled default is the last resort.
        // Null is only returned if converting it to a URI fails.
        if (uri == null) {
            try {
                uri = CheckerConfigurationUtils.class.getResource(
                        "/beldetia/marvin/sketch/swing/modules/checker/resources/default.xml").
                        toURI();
            } catch (URISyntaxException ex) {
              //That means that something is wrong with 
              //the jar it self it has to be the developer 
              //to be sure that the jar is ok    
            }
        }

        return uri;
    }

    /**
     * In an applet, the checkerConfigURL property wins when it is non-empty, and the settings
     * value is used otherwise. Outside an applet only the settings value counts. An IOException is
     * thrown when nothing resolves.
     */
    static URI getCheckerConfigurationURI(UserSettings userSettings) throws IOException {
        URI uri = null;
        String checkerConfigURL;

        if (BasicEnvironment.isApplet()) {
            // try checkerConfigURL first
            checkerConfigURL = userSettings.getProperty("checkerConfigURL");
            if (checkerConfigURL != null && !"".equals(checkerConfigURL)) {
                uri = getCheckerConfiguration(checkerConfigURL);
            // use userSettings next
            } else {
                uri = getCheckerConfiguration(userSettings.getCheckerConfigURL());
            }
        } else {
            checkerConfigURL = userSettings.getCheckerConfigURL();
            uri = getCheckerConfiguration(checkerConfigURL);
        }
        
        if (uri == null) {
            throw new IOException("Can not load checker configuration: " + checkerConfigURL);
        }
        return uri;
    }

    /**
     * Returns with a List of <code>StructureChecker</code> defined by the
     * provided userSettings. If something gone wrong an IOException is thrown.
     * @param userSettings
     * @return List of <code>StructureChecker</code> defined by
     * <code>userSettings</code>
     * @throws IOException
     */
    static List<StructureChecker> getCheckerConfiguration(UserSettings userSettings) 
            throws IOException {

            // Any failure to open the resolved URI is rethrown as an IOException that names the
            // URI.
            URI uri = getCheckerConfigurationURI(userSettings);                
                        
                InputStream input = null;
            try {
                input = uri.toURL().openStream();
            } catch (IOException e) {
                throw new IOException("Can not load checker configuration: " + uri.toString());
            };
            XMLBasedConfigurationReader reader = new XMLBasedConfigurationReader(input);
            return reader.getCheckerList();
    }
    
    /**
     * Writes the given list of defined checker configuration to the given 
     * output stream.
     * @param output The output stream which represents the location of the 
     * given configuration
     * @param checkerList The actual checker configuration 
     */
    static void writeCheckerConfiguration(OutputStream output, List<StructureChecker> checkerList) {
        // All calls share one static writer instance.
        WRITER.writeConfiguration(checkerList, output);
    }

}
