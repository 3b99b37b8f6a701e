// Stand-in for the maker's checker library (beldetia.fixers), which can't be had.
package beldetia.fixers;

import beldetia.checkers.StructureChecker;
import beldetia.structurechecker.factory.CheckerFixerFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Finds the fixers of a checker among the fixer classes of the default
 * {@link CheckerFixerFactory}, by the checkers that their {@link FixerInfo} names.
 */
public class StructureFixerFactory {

    /** Checker class name to the classes of its fixers, in the factory's order. */
    private static Map<String, List<Class<? extends StructureFixer>>> fixerMap = null;

    /** Drops the map of fixers; it is built again from the default factory when next needed. */
    public static synchronized void reloadDefaults() {
        fixerMap = null;
    }

    /**
     * Returns fresh instances of the fixers whose {@link FixerInfo} names the checker's
     * class, in the factory's order. Classes are compared by name, as they may come
     * from different class loaders.
     */
    public static List<StructureFixer> getFixers(StructureChecker checker) {
        List<Class<? extends StructureFixer>> fixerClasses;
        synchronized (StructureFixerFactory.class) {
            if (fixerMap == null) {
                fixerMap = createFixerMap();
            }
            fixerClasses = fixerMap.get(checker.getClass().getName());
        }
        List<StructureFixer> result = new ArrayList<StructureFixer>();
        if (fixerClasses != null) {
            for (Class<? extends StructureFixer> fixerClass : fixerClasses) {
                try {
                    result.add(fixerClass.getDeclaredConstructor().newInstance());
                } catch (Exception | LinkageError e) {
                    System.err.println("Fixer can not be created: " + fixerClass.getName() + ": " + e);
                }
            }
        }
        return result;
    }

    private static Map<String, List<Class<? extends StructureFixer>>> createFixerMap() {
        Map<String, List<Class<? extends StructureFixer>>> map = new HashMap<String, List<Class<? extends StructureFixer>>>();
        for (Class<? extends StructureFixer> fixerClass : CheckerFixerFactory.getInstance().getFixerClasses()) {
            try {
                FixerInfo info = fixerClass.getAnnotation(FixerInfo.class);
                if (info == null) {
                    continue;
                }
                for (Class<? extends StructureChecker> checkerClass : info.checkers()) {
                    List<Class<? extends StructureFixer>> list = map.get(checkerClass.getName());
                    if (list == null) {
                        list = new ArrayList<Class<? extends StructureFixer>>();
                        map.put(checkerClass.getName(), list);
                    }
                    list.add(fixerClass);
                }
            } catch (RuntimeException | LinkageError e) {
                // a checker named by the annotation can't be loaded
                System.err.println("Fixer " + fixerClass.getName() + " is skipped: " + e);
            }
        }
        return map;
    }
}
