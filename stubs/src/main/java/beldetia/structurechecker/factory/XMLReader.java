// Stand-in for the maker's checker library (beldetia.structurechecker.factory), which can't be had.
package beldetia.structurechecker.factory;

import beldetia.structurechecker.factory.CheckerFixerFactory.CheckerClassDescriptor;
import beldetia.structurechecker.factory.CheckerFixerFactory.ClassDescriptor;
import beldetia.structurechecker.factory.CheckerFixerFactory.FixerClassDescriptor;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads a list of checker and fixer classes, in the format that {@link XMLWriter} writes:
 * <pre>
 * &lt;CheckerFixerConfiguration bundle="optional bundle path"&gt;
 *     &lt;Checker ID="MyChecker" class="org.example.MyChecker" jar="file:/path/my.jar" editorClass="org.example.MyCheckerEditor"/&gt;
 *     &lt;Fixer ID="MyFixer" class="org.example.MyFixer" jar="/path/my.jar"/&gt;
 *     &lt;Property key="some.key" value="some value"/&gt;
 * &lt;/CheckerFixerConfiguration&gt;
 * </pre>
 * The <code>jar</code> (a URL or a file path) and <code>editorClass</code> attributes may be left out.
 */
public class XMLReader {

    /**
     * Reads the stream and adds its entries to the lists and properties. A stream
     * that can't be read adds nothing; the reason goes to stderr. The stream is closed.
     *
     * @return the bundle path of the configuration, or null when it has none
     */
    public String read(InputStream stream, List<CheckerClassDescriptor> checkers,
            List<FixerClassDescriptor> fixers, Properties properties) {
        if (stream == null) {
            System.err.println("Checker and fixer list could not be read: no stream");
            return null;
        }
        Document document;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(false);
            document = factory.newDocumentBuilder().parse(stream);
        } catch (Exception e) {
            System.err.println("Checker and fixer list could not be read: " + e.getMessage());
            return null;
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
        Element root = document.getDocumentElement();
        NodeList checkerNodes = root.getElementsByTagName("Checker");
        for (int i = 0; i < checkerNodes.getLength(); i++) {
            Element element = (Element) checkerNodes.item(i);
            CheckerClassDescriptor checker = new CheckerClassDescriptor();
            fill(checker, element);
            checker.setEditorClassName(attribute(element, "editorClass"));
            checkers.add(checker);
        }
        NodeList fixerNodes = root.getElementsByTagName("Fixer");
        for (int i = 0; i < fixerNodes.getLength(); i++) {
            FixerClassDescriptor fixer = new FixerClassDescriptor();
            fill(fixer, (Element) fixerNodes.item(i));
            fixers.add(fixer);
        }
        NodeList propertyNodes = root.getElementsByTagName("Property");
        for (int i = 0; i < propertyNodes.getLength(); i++) {
            Element element = (Element) propertyNodes.item(i);
            String key = attribute(element, "key");
            if (key != null && properties != null) {
                properties.setProperty(key, element.getAttribute("value"));
            }
        }
        return attribute(root, "bundle");
    }

    private static void fill(ClassDescriptor descriptor, Element element) {
        descriptor.setID(attribute(element, "ID"));
        descriptor.setClassName(attribute(element, "class"));
        descriptor.setJar(attribute(element, "jar"));
    }

    /** Returns the attribute's value, or null when it is missing or empty. */
    private static String attribute(Element element, String name) {
        String value = element.getAttribute(name);
        return value.isEmpty() ? null : value;
    }
}
