// Stand-in for the maker's checker library (beldetia.checkers), which can't be had.
package beldetia.checkers;

import beldetia.structurechecker.factory.CheckerFixerFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * Creates checkers by class name, finding the classes of the default
 * {@link CheckerFixerFactory} (also those from external JARs).
 */
public class StructureCheckerFactory {

    private static Map<String, Class<? extends StructureChecker>> defaultMap = null;

    /** Drops the map of checker classes and builds it again from the default factory. */
    public static synchronized void reloadDefaultMap() {
        defaultMap = new HashMap<String, Class<? extends StructureChecker>>();
        for (Class<? extends StructureChecker> checkerClass : CheckerFixerFactory.getInstance().getCheckerClasses()) {
            defaultMap.put(checkerClass.getName(), checkerClass);
        }
    }

    /**
     * Creates a checker of the named class: one the default factory knows, else one
     * found by {@link Class#forName(String)}.
     *
     * @throws IllegalArgumentException telling why the checker can't be created
     */
    public static StructureChecker createChecker(String className) {
        Class<?> checkerClass;
        synchronized (StructureCheckerFactory.class) {
            if (defaultMap == null) {
                reloadDefaultMap();
            }
            checkerClass = defaultMap.get(className);
        }
        try {
            if (checkerClass == null) {
                checkerClass = Class.forName(className);
            }
        } catch (ClassNotFoundException | LinkageError e) {
            throw new IllegalArgumentException("class " + className + " not found", e);
        }
        if (!StructureChecker.class.isAssignableFrom(checkerClass)) {
            throw new IllegalArgumentException(className + " is not a structure checker");
        }
        try {
            return (StructureChecker) checkerClass.getDeclaredConstructor().newInstance();
        } catch (Exception | LinkageError e) {
            throw new IllegalArgumentException(className + " can not be created: " + e, e);
        }
    }
}
