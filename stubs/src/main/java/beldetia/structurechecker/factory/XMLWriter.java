// Stand-in for the maker's checker library (beldetia.structurechecker.factory), which can't be had.
package beldetia.structurechecker.factory;

import beldetia.structurechecker.factory.CheckerFixerFactory.CheckerClassDescriptor;
import beldetia.structurechecker.factory.CheckerFixerFactory.ClassDescriptor;
import beldetia.structurechecker.factory.CheckerFixerFactory.FixerClassDescriptor;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import java.io.OutputStream;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * Writes a list of checker and fixer classes in the format that {@link XMLReader} reads.
 */
public class XMLWriter {

    /**
     * Writes the entries to the stream, which is flushed but left open.
     * A failure is reported on stderr.
     */
    public void write(List<CheckerClassDescriptor> checkers, List<FixerClassDescriptor> fixers,
            String bundlePath, OutputStream out) {
        try {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = document.createElement("CheckerFixerConfiguration");
            setAttribute(root, "bundle", bundlePath);
            document.appendChild(root);
            for (CheckerClassDescriptor checker : checkers) {
                Element element = createElement(document, "Checker", checker);
                setAttribute(element, "editorClass", checker.getEditorClassName());
                root.appendChild(element);
            }
            for (FixerClassDescriptor fixer : fixers) {
                root.appendChild(createElement(document, "Fixer", fixer));
            }
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
            transformer.transform(new DOMSource(document), new StreamResult(out));
            out.flush();
        } catch (Exception e) {
            System.err.println("Checker and fixer list could not be written: " + e.getMessage());
        }
    }

    private static Element createElement(Document document, String name, ClassDescriptor descriptor) {
        Element element = document.createElement(name);
        setAttribute(element, "ID", descriptor.getID());
        setAttribute(element, "class", descriptor.getClassName());
        setAttribute(element, "jar", descriptor.getJar());
        return element;
    }

    private static void setAttribute(Element element, String name, String value) {
        if (value != null && !value.isEmpty()) {
            element.setAttribute(name, value);
        }
    }
}
