// Stand-in for the maker's utilities (beldetia.license), which can't be had.
package beldetia.license;

/**
 * A thread that runs the given work.
 */
public class LicenseThread extends Thread {

    public LicenseThread(Runnable runnable) {
        super(runnable);
    }
}
