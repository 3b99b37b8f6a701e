// Stand-in for the maker's molecule formats (beldetia.formats), which can't be had.
package beldetia.formats;

/**
 * Thrown when a text can't be read as a molecule, or as a query.
 */
public class MolFormatException extends Exception {

    private static final long serialVersionUID = 1L;

    public MolFormatException(String message) {
        super(message);
    }
}
