// Stand-in for the maker's checker library (beldetia.checkers.runner.configuration), which can't be had.
package beldetia.checkers.runner.configuration.reader;

import beldetia.checkers.CheckerInfo;
import beldetia.checkers.InvalidChecker;
import beldetia.checkers.StructureChecker;
import beldetia.checkers.StructureCheckerFactory;
import beldetia.checkers.util.AtomLabels;
import beldetia.checkers.util.DataExclusionList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads a checker configuration from XML, as {@code XMLBasedConfigurationWriter} writes it:
 * <pre>
 * &lt;checkerConfiguration&gt;
 *     &lt;checker class="beldetia.checkers.ValenceErrorChecker" customName="Valence"&gt;
 *         &lt;property name="allowTraditionalNitrogen" value="true"/&gt;
 *     &lt;/checker&gt;
 *     &lt;checker class="beldetia.checkers.AtomTypeChecker"&gt;
 *         &lt;property name="types"&gt;
 *             &lt;item&gt;Li&lt;/item&gt;
 *             &lt;item&gt;Na&lt;/item&gt;
 *         &lt;/property&gt;
 *     &lt;/checker&gt;
 *     &lt;checker class="beldetia.checkers.SubstructureChecker"&gt;
 *         &lt;property name="reactionSmarts" value="[N+](=O)[O-]"/&gt;
 *     &lt;/checker&gt;
 * &lt;/checkerConfiguration&gt;
 * </pre>
 * Each <code>checker</code> names its class and may give a <code>customName</code>. Each
 * <code>property</code> sets a bean property of the checker: booleans, ints and strings as
 * written; <code>AtomLabels</code> and <code>DataExclusionList</code> in their text form; a
 * list of strings as <code>item</code> elements. Properties left out keep their defaults.
 * <p>
 * An entry that can't be read becomes an {@link InvalidChecker} telling which entry and
 * why; a stream that can't be read gives a list of one InvalidChecker.
 */
public class XMLBasedConfigurationReader implements ConfigurationReader {

    private final InputStream stream;
    private Document document = null;
    private String error = null;

    /** Creates a reader of the stream; the stream is read and closed at the first {@link #getCheckerList()}. */
    public XMLBasedConfigurationReader(InputStream stream) {
        this.stream = stream;
    }

    /** Returns new checkers configured as the stream says, in its order. */
    @Override
    public List<StructureChecker> getCheckerList() {
        List<StructureChecker> result = new ArrayList<StructureChecker>();
        parse();
        if (document == null) {
            result.add(new InvalidChecker("The checker configuration could not be read: " + error));
            return result;
        }
        NodeList entries = document.getDocumentElement().getElementsByTagName("checker");
        for (int i = 0; i < entries.getLength(); i++) {
            Element entry = (Element) entries.item(i);
            try {
                result.add(createChecker(entry));
            } catch (IllegalArgumentException e) {
                String message = "Checker " + (i + 1) + " (" + entry.getAttribute("class") + "): " + e.getMessage();
                result.add(new UnreadEntry(message, entry));
            }
        }
        return result;
    }

    private void parse() {
        if (document != null || error != null) {
            return;
        }
        if (stream == null) {
            error = "there is no configuration";
            return;
        }
        try {
            document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(stream);
        } catch (Exception e) {
            error = e.getMessage() == null ? e.toString() : e.getMessage();
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }

    /**
     * Creates the checker of the entry and sets its options.
     *
     * @throws IllegalArgumentException telling why the entry can't be read
     */
    private static StructureChecker createChecker(Element entry) {
        String className = entry.getAttribute("class").trim();
        if (className.isEmpty()) {
            throw new IllegalArgumentException("no class is given");
        }
        StructureChecker checker = StructureCheckerFactory.createChecker(className);
        if (entry.hasAttribute("customName")) {
            checker.getDescriptor().setCustomName(entry.getAttribute("customName"));
        }
        NodeList properties = entry.getElementsByTagName("property");
        for (int i = 0; i < properties.getLength(); i++) {
            setProperty(checker, (Element) properties.item(i));
        }
        return checker;
    }

    private static void setProperty(StructureChecker checker, Element property) {
        String name = property.getAttribute("name");
        PropertyDescriptor descriptor = findProperty(checker, name);
        if (descriptor == null) {
            throw new IllegalArgumentException("unknown property '" + name + "'");
        }
        Object value;
        try {
            value = parseValue(descriptor.getPropertyType(), property);
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("bad value of property '" + name + "': " + e.getMessage());
        }
        try {
            descriptor.getWriteMethod().invoke(checker, value);
        } catch (InvocationTargetException e) {
            // the setter refused the value but keeps it (e.g. a SMARTS that does not parse)
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException("property '" + name + "' can not be set");
        }
    }

    private static PropertyDescriptor findProperty(StructureChecker checker, String name) {
        try {
            for (PropertyDescriptor descriptor : Introspector.getBeanInfo(checker.getClass()).getPropertyDescriptors()) {
                if (descriptor.getName().equals(name) && descriptor.getReadMethod() != null
                        && descriptor.getWriteMethod() != null) {
                    return descriptor;
                }
            }
        } catch (IntrospectionException e) {
            // no properties found
        }
        return null;
    }

    private static Object parseValue(Class<?> type, Element property) {
        String text = property.getAttribute("value");
        if (type == boolean.class || type == Boolean.class) {
            if (!"true".equals(text) && !"false".equals(text)) {
                throw new IllegalArgumentException("'" + text + "' is not true or false");
            }
            return Boolean.valueOf(text);
        } else if (type == int.class || type == Integer.class) {
            try {
                return Integer.valueOf(text.trim());
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("'" + text + "' is not a whole number");
            }
        } else if (type == String.class) {
            return text;
        } else if (type == List.class) {
            List<String> items = new ArrayList<String>();
            NodeList nodes = property.getElementsByTagName("item");
            for (int i = 0; i < nodes.getLength(); i++) {
                items.add(nodes.item(i).getTextContent());
            }
            return items;
        } else if (type == AtomLabels.class) {
            return AtomLabels.parse(text);
        } else if (type == DataExclusionList.class) {
            return new DataExclusionList(text);
        }
        throw new IllegalArgumentException("type " + type.getName() + " is not supported");
    }

    /**
     * A configuration entry that could not be read. It keeps the entry, so that
     * {@code XMLBasedConfigurationWriter} can write it back as it was.
     */
    @CheckerInfo(name = "Invalid checker", description = "This entry of the configuration could not be read.")
    public static class UnreadEntry extends InvalidChecker {

        private final Element entry;

        private UnreadEntry(String errorMessage, Element entry) {
            super(errorMessage);
            this.entry = entry;
        }

        /** Returns the <code>checker</code> element as it was read. */
        public Element getEntry() {
            return entry;
        }
    }
}
