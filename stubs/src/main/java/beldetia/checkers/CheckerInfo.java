// Stand-in for the maker's checker library (beldetia.checkers), which can't be had.
package beldetia.checkers;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Describes a structure checker class: its name, texts and editor.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface CheckerInfo {

    String name();

    String description();

    String helpText() default "";

    /** Full class name of the checker's editor, empty for the default editor. */
    String editorClassName() default "";
}
