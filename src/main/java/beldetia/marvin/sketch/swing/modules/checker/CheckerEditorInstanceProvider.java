package beldetia.marvin.sketch.swing.modules.checker;

import beldetia.checkers.StructureChecker;
import beldetia.marvin.sketch.swing.checker.editor.CheckerEditor;
import beldetia.marvin.sketch.swing.modules.checker.editors.DefaultCheckerEditor;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds and provides all the editors for the StructureCheckers.
 * 
 */
public class CheckerEditorInstanceProvider {

    /** Stores all the editor instances. */
    protected static final Map<String, CheckerEditor> EDITOR_CACHE = new HashMap<String, CheckerEditor>();

    /**
     * Returns the instance of the editor related to the given StructureChecker.
     * 
     * @param checker The StructureChecker instance to create the editor
     * for.
     * @return The editor for the given checker instance.
     */
    public static CheckerEditor getEditor(StructureChecker checker) {
        // A missing or empty editor class name means the checker has no dedicated editor, and
        // callers fall back to getDefaultEditor. The cache is keyed by checker class name, so all
        // checkers of one class share the first editor created for that class.
        if (checker.getDescriptor().getEditorClassName() == null
                || "".equals(checker.getDescriptor().getEditorClassName())) {
            return null;
        }
        CheckerEditor editor = EDITOR_CACHE.get(checker.getClass().getName());
        // Failed creations are not cached, so a checker whose editor cannot be built retries
        // reflection on every call.
        if (editor == null) {
            editor = createAndCacheEditor(checker.getClass(), checker.getDescriptor()
                    .getEditorClassName());
        }
        return editor;
    }

    /**
     * Returns the default checker editor object.
     * 
     * @return The instance of the default checker editor.
     */
    public static CheckerEditor getDefaultEditor() {
        // The default editor is cached under the StructureChecker interface name, which no
        // concrete checker class uses.
        CheckerEditor rv = EDITOR_CACHE.get(StructureChecker.class.getName());
        if (rv == null) {
            rv = createAndCacheEditor(StructureChecker.class, 
                    DefaultCheckerEditor.class.getName());
        }
        return rv;
    }

    /**
     * Creates the related editor instance and saves it to EDITOR_CACHE.
     * 
     * @param checkerClassName The full class name of the checker implementation.
     * @param editorClassName The full class name of the editor implementation.
     * @return The created and saved editor object.
     * 
     * 
     * @deprecated Use {@link 
     * CheckerEditorInstanceProvider#createAndCacheEditor(Class, String)} 
     * instead.
     */
    @Deprecated
    protected static CheckerEditor createAndCacheEditor(String checkerClassName, String editorClassName) {
        CheckerEditor rv = null;
        try {
            rv = createAndCacheEditor((Class<? extends StructureChecker>) Class.forName(checkerClassName), editorClassName);
        } catch (ClassNotFoundException e) {
            System.err.println("Class not found: " + checkerClassName);
        }
        return rv;
    }

     /**
     * Creates the related editor instance and saves it to EDITOR_CACHE.
     * 
     * @param checkerClass The full class of the checker implementation.
     * @param editorClassName The full class name of the editor implementation.
     * @return The created and saved editor object.
     */
    protected static CheckerEditor createAndCacheEditor(
            Class<? extends StructureChecker> checkerClass, 
            String editorClassName) {

        try {

            // The editor class is loaded through the checker's class loader without initializing
            // it, so an editor packaged alongside its checker can be resolved.
            Class<?> editorClass = Class.forName(editorClassName, false, checkerClass.getClassLoader());
            
            // Requires a public no-argument constructor. An object that is not a CheckerEditor is
            // discarded and not cached.
            Constructor<?> constructor = editorClass.getConstructor(new Class[] {});
            Object editor = constructor.newInstance(new Object[] {});
            if (!(editor instanceof CheckerEditor)) {
                return null;
            }

            // The cache is a plain unsynchronized HashMap.
            EDITOR_CACHE.put(checkerClass.getName(), (CheckerEditor) editor);
            return (CheckerEditor) editor;
            
        } catch (ClassNotFoundException e) {
            // can be normal
            System.err.println("Class not found: " + editorClassName);
            return null;
        } catch (SecurityException e) {
            e.printStackTrace();
            return null;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            return null;
        } catch (IllegalArgumentException e) {
            // can not occur
            e.printStackTrace();
            return null;
        } catch (InstantiationException e) {
            e.printStackTrace();
            return null;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return null;
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Removes all the cached components. <b>This method also affects the users of
     * the CheckerEditorInstanceProvider!</b>.
     */
    public static void clearCache() {
        // Later lookups create fresh editor instances. Components already handed out from the old
        // instances stay with their holders.
        EDITOR_CACHE.clear();
    }
}
