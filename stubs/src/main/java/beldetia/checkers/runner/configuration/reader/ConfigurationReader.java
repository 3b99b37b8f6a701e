// Stand-in for the maker's checker library (beldetia.checkers.runner.configuration), which can't be had.
package beldetia.checkers.runner.configuration.reader;

import beldetia.checkers.StructureChecker;

import java.util.List;

/**
 * Gives a checker configuration: a list of configured checkers.
 */
public interface ConfigurationReader {

    /** Returns the checkers of the configuration, in order. */
    List<StructureChecker> getCheckerList();
}
