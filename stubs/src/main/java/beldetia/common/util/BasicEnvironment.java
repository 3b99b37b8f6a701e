// Stand-in for the maker's utilities (beldetia.common.util), which can't be had.
package beldetia.common.util;

/**
 * The environment the program runs in.
 */
public class BasicEnvironment {

    /** There is no applet container here. */
    public static boolean isApplet() {
        return false;
    }
}
