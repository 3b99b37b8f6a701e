// Stand-in for the maker's checker library (beldetia.fixers), which can't be had.
package beldetia.fixers;

import beldetia.checkers.StructureChecker;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Describes a structure fixer class and names the checkers whose problems it fixes.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface FixerInfo {

    String name();

    String description();

    /** The checkers whose results this fixer fixes. */
    Class<? extends StructureChecker>[] checkers();
}
