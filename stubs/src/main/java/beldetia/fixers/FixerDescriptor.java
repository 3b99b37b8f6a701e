// Stand-in for the maker's checker library (beldetia.fixers), which can't be had.
package beldetia.fixers;

/**
 * Name and description of a fixer.
 */
public class FixerDescriptor {

    private final String name;
    private final String description;

    public FixerDescriptor(String name, String description) {
        this.name = name;
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }
}
