// Stand-in for the maker's checker library (beldetia.checkers.util), which can't be had.
package beldetia.checkers.util;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * The names of attached data to leave alone: written either as a list of names
 * separated by commas, or as one regular expression.
 */
public class DataExclusionList {

    private final String representation;

    public DataExclusionList(String representation) {
        this.representation = representation == null ? "" : representation;
    }

    /** Returns the text as it was given. */
    public String getRepresentation() {
        return representation;
    }

    /**
     * Whether the name is excluded.
     *
     * @param regexp whether the text is one regular expression (one that does
     *        not compile excludes nothing), else a list of names separated by commas
     */
    public boolean excludes(String name, boolean regexp) {
        if (regexp) {
            if (representation.isEmpty()) {
                return false;
            }
            try {
                return Pattern.matches(representation, name);
            } catch (PatternSyntaxException e) {
                return false;
            }
        }
        for (String excluded : representation.split(",")) {
            if (excluded.trim().equals(name.trim()) && !excluded.trim().isEmpty()) {
                return true;
            }
        }
        return false;
    }
}
