// Stand-in for the maker's checker library (beldetia.checkers.runner.configuration), which can't be had.
package beldetia.checkers.runner.configuration.writer;

import beldetia.checkers.StructureChecker;

import java.io.OutputStream;
import java.util.List;

/**
 * Writes a checker configuration: a list of configured checkers.
 */
public interface ConfigurationWriter {

    /** Writes the checkers, in order, to the stream. */
    void writeConfiguration(List<StructureChecker> checkers, OutputStream out);
}
