// Stand-in for the maker's checker library (beldetia.structurechecker.factory), which can't be had.
package beldetia.structurechecker.factory;

import beldetia.checkers.StructureChecker;
import beldetia.fixers.StructureFixer;
import beldetia.util.DotfileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Knows the checker and fixer classes that can be used: the built-in ones, listed in the
 * resource <code>checkerfixerconfig.xml</code> beside this class, and the external ones
 * the user registered in the dotfile <code>externalcheckersfixers.xml</code> (or the older
 * <code>userdefinedcheckers.xml</code> and <code>fixerfactoryconfig.xml</code>), which are
 * loaded from their JARs. All lists are in the {@link XMLReader} format.
 */
public class CheckerFixerFactory {

    private static final String BUILT_IN_RESOURCE = "checkerfixerconfig.xml";
    private static final String EXTERNAL_FILE = "externalcheckersfixers.xml";
    private static final String[] OLD_EXTERNAL_FILES = {"userdefinedcheckers.xml", "fixerfactoryconfig.xml"};

    private static CheckerFixerFactory defaultInstance = null;

    private List<Class<? extends StructureChecker>> checkerClasses;
    private List<Class<? extends StructureFixer>> fixerClasses;

    private CheckerFixerFactory(List<CheckerClassDescriptor> checkers, List<FixerClassDescriptor> fixers) {
        load(checkers, fixers);
    }

    /** Returns the default factory: the built-in classes and those of the user's dotfile. */
    public static synchronized CheckerFixerFactory getInstance() {
        if (defaultInstance == null) {
            defaultInstance = createDefaultBuilder().build();
        }
        return defaultInstance;
    }

    /**
     * Reads the built-in list and the user's dotfile again. The default instance is
     * reloaded in place, so that those who hold it see the new classes.
     */
    public static synchronized void reloadDefaultInstance() {
        if (defaultInstance == null) {
            getInstance();
            return;
        }
        Builder builder = createDefaultBuilder();
        defaultInstance.load(builder.checkers, builder.fixers);
    }

    private static Builder createDefaultBuilder() {
        Builder builder = new Builder();
        builder.add(CheckerFixerFactory.class.getResourceAsStream(BUILT_IN_RESOURCE));
        if (DotfileUtil.getDotFile(EXTERNAL_FILE).isFile()) {
            builder.addFile(DotfileUtil.getDotFile(EXTERNAL_FILE));
        } else {
            for (String name : OLD_EXTERNAL_FILES) {
                if (DotfileUtil.getDotFile(name).isFile()) {
                    builder.addFile(DotfileUtil.getDotFile(name));
                }
            }
        }
        return builder;
    }

    /** Returns a new, modifiable list with a fresh instance of each checker class. */
    public synchronized List<StructureChecker> getAvailableCheckers() {
        List<StructureChecker> result = new ArrayList<StructureChecker>();
        for (Class<? extends StructureChecker> checkerClass : checkerClasses) {
            try {
                result.add(checkerClass.getDeclaredConstructor().newInstance());
            } catch (Exception | LinkageError e) {
                System.err.println("Checker can not be created: " + checkerClass.getName() + ": " + e);
            }
        }
        return result;
    }

    /** Returns the checker classes, in the order of the lists. */
    public synchronized List<Class<? extends StructureChecker>> getCheckerClasses() {
        return new ArrayList<Class<? extends StructureChecker>>(checkerClasses);
    }

    /** Returns the fixer classes, in the order of the lists. */
    public synchronized List<Class<? extends StructureFixer>> getFixerClasses() {
        return new ArrayList<Class<? extends StructureFixer>>(fixerClasses);
    }

    /** Loads the classes of the descriptors; those that can't be loaded are skipped. */
    private synchronized void load(List<CheckerClassDescriptor> checkers, List<FixerClassDescriptor> fixers) {
        Map<String, ClassLoader> loaders = new HashMap<String, ClassLoader>();
        List<Class<? extends StructureChecker>> newCheckers = new ArrayList<Class<? extends StructureChecker>>();
        for (CheckerClassDescriptor descriptor : withUniqueIDs(checkers)) {
            Class<?> loaded = loadClass(descriptor, StructureChecker.class, loaders);
            if (loaded != null) {
                newCheckers.add(loaded.asSubclass(StructureChecker.class));
            }
        }
        List<Class<? extends StructureFixer>> newFixers = new ArrayList<Class<? extends StructureFixer>>();
        for (FixerClassDescriptor descriptor : withUniqueIDs(fixers)) {
            Class<?> loaded = loadClass(descriptor, StructureFixer.class, loaders);
            if (loaded != null) {
                newFixers.add(loaded.asSubclass(StructureFixer.class));
            }
        }
        checkerClasses = newCheckers;
        fixerClasses = newFixers;
    }

    /** Returns the descriptors in order; a later one with the same ID takes the place of the earlier. */
    private static <T extends ClassDescriptor> List<T> withUniqueIDs(List<T> descriptors) {
        List<T> result = new ArrayList<T>();
        Map<String, Integer> indexOfID = new HashMap<String, Integer>();
        for (T descriptor : descriptors) {
            Integer index = descriptor.getID() == null ? null : indexOfID.get(descriptor.getID());
            if (index == null) {
                indexOfID.put(descriptor.getID(), result.size());
                result.add(descriptor);
            } else {
                result.set(index, descriptor);
            }
        }
        return result;
    }

    /**
     * Loads the descriptor's class, from its JAR when it names one (one class loader
     * per JAR). Returns null, and tells why on stderr, when it can't.
     */
    private static Class<?> loadClass(ClassDescriptor descriptor, Class<?> type, Map<String, ClassLoader> loaders) {
        String name = descriptor.getClassName();
        try {
            if (name == null) {
                throw new ClassNotFoundException("no class name");
            }
            ClassLoader loader = CheckerFixerFactory.class.getClassLoader();
            String jar = descriptor.getJar();
            if (jar != null && !jar.isEmpty()) {
                URL url = toURL(jar);
                loader = loaders.get(url.toString());
                if (loader == null) {
                    loader = new URLClassLoader(new URL[] {url}, CheckerFixerFactory.class.getClassLoader());
                    loaders.put(url.toString(), loader);
                }
            }
            Class<?> loaded = Class.forName(name, true, loader);
            if (!type.isAssignableFrom(loaded)) {
                throw new ClassCastException("not a " + type.getSimpleName());
            }
            return loaded;
        } catch (Exception | LinkageError e) {
            System.err.println("Skipped " + descriptor.getID() + " (" + name + ", jar " + descriptor.getJar()
                    + "): " + e);
            return null;
        }
    }

    /** Returns the URL of a JAR given as a URL or as a file path. */
    private static URL toURL(String jar) throws MalformedURLException {
        try {
            return new URL(jar);
        } catch (MalformedURLException e) {
            return new File(jar).toURI().toURL();
        }
    }

    /**
     * Collects checker and fixer lists and makes a factory of them.
     */
    public static class Builder {

        private final List<CheckerClassDescriptor> checkers = new ArrayList<CheckerClassDescriptor>();
        private final List<FixerClassDescriptor> fixers = new ArrayList<FixerClassDescriptor>();

        /** Adds the entries of a list in the {@link XMLReader} format; a null stream adds nothing. */
        public void add(InputStream stream) {
            if (stream != null) {
                new XMLReader().read(stream, checkers, fixers, new Properties());
            }
        }

        private void addFile(File file) {
            try {
                add(new FileInputStream(file));
            } catch (IOException e) {
                System.err.println("Can not read " + file + ": " + e.getMessage());
            }
        }

        /** Returns a factory of the classes added so far that can be loaded. */
        public CheckerFixerFactory build() {
            return new CheckerFixerFactory(checkers, fixers);
        }
    }

    /**
     * A checker or fixer class: its ID, the JAR it is in (none for the built-in
     * ones) and its name.
     */
    public static class ClassDescriptor {

        private String id;
        private String jar;
        private String className;

        public String getID() {
            return id;
        }

        public void setID(String id) {
            this.id = id;
        }

        /** Returns the JAR as a URL or a file path, or null. */
        public String getJar() {
            return jar;
        }

        public void setJar(String jar) {
            this.jar = jar;
        }

        public String getClassName() {
            return className;
        }

        public void setClassName(String className) {
            this.className = className;
        }
    }

    /**
     * A checker class, with the name of its editor class, if it has one.
     */
    public static class CheckerClassDescriptor extends ClassDescriptor {

        private String editorClassName;

        public String getEditorClassName() {
            return editorClassName;
        }

        public void setEditorClassName(String editorClassName) {
            this.editorClassName = editorClassName;
        }
    }

    /**
     * A fixer class.
     */
    public static class FixerClassDescriptor extends ClassDescriptor {
    }
}
