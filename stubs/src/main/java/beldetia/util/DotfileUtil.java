// Stand-in for the maker's utilities (beldetia.util), which can't be had.
package beldetia.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Files in the user's settings folder, <code>.beldetia</code> under <code>user.home</code>.
 */
public class DotfileUtil {

    /**
     * Returns the file of the given name in the settings folder; the folder is made when missing.
     * An absolute path is that file.
     */
    public static File getDotFile(String name) {
        if (new File(name).isAbsolute()) {
            return new File(name);
        }
        File folder = new File(System.getProperty("user.home"), ".beldetia");
        folder.mkdirs();
        return new File(folder, name);
    }

    /** Opens the file of the given name in the settings folder. */
    public static InputStream open(String name) throws IOException {
        return new FileInputStream(getDotFile(name));
    }
}
