// Stand-in for the maker's checker library (beldetia.checkers.runner.configuration), which can't be had.
package beldetia.checkers.runner.configuration.writer;

import beldetia.checkers.InvalidChecker;
import beldetia.checkers.StructureChecker;
import beldetia.checkers.runner.configuration.reader.XMLBasedConfigurationReader;
import beldetia.checkers.util.AtomLabels;
import beldetia.checkers.util.DataExclusionList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.OutputStream;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * Writes a checker configuration as XML, in the format that
 * {@link XMLBasedConfigurationReader} reads: each checker's class, custom name and
 * every bean property (getter and setter) of a supported type. An entry that the reader
 * could not read is written back as it was; other invalid checkers are left out.
 */
public class XMLBasedConfigurationWriter implements ConfigurationWriter {

    /** Writes the checkers to the stream, which is flushed but left open. A failure is reported on stderr. */
    @Override
    public void writeConfiguration(List<StructureChecker> checkers, OutputStream out) {
        try {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = document.createElement("checkerConfiguration");
            document.appendChild(root);
            for (StructureChecker checker : checkers) {
                if (checker instanceof XMLBasedConfigurationReader.UnreadEntry) {
                    root.appendChild(document.importNode(((XMLBasedConfigurationReader.UnreadEntry) checker).getEntry(), true));
                } else if (!(checker instanceof InvalidChecker)) {
                    root.appendChild(createEntry(document, checker));
                }
            }
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
            transformer.transform(new DOMSource(document), new StreamResult(out));
            out.flush();
        } catch (Exception e) {
            System.err.println("Checker configuration could not be written: " + e);
        }
    }

    private static Element createEntry(Document document, StructureChecker checker) throws Exception {
        Element entry = document.createElement("checker");
        entry.setAttribute("class", checker.getClass().getName());
        if (checker.getDescriptor().getCustomName() != null) {
            entry.setAttribute("customName", checker.getDescriptor().getCustomName());
        }
        for (PropertyDescriptor descriptor : Introspector.getBeanInfo(checker.getClass()).getPropertyDescriptors()) {
            if (descriptor.getReadMethod() == null || descriptor.getWriteMethod() == null) {
                continue;
            }
            Object value = descriptor.getReadMethod().invoke(checker);
            Element property = document.createElement("property");
            property.setAttribute("name", descriptor.getName());
            Class<?> type = descriptor.getPropertyType();
            if (value == null) {
                continue;
            } else if (type == List.class) {
                for (Object item : (List<?>) value) {
                    Element itemElement = document.createElement("item");
                    itemElement.setTextContent(String.valueOf(item));
                    property.appendChild(itemElement);
                }
            } else if (type == AtomLabels.class) {
                property.setAttribute("value", value.toString());
            } else if (type == DataExclusionList.class) {
                property.setAttribute("value", ((DataExclusionList) value).getRepresentation());
            } else if (type == boolean.class || type == Boolean.class || type == int.class
                    || type == Integer.class || type == String.class) {
                property.setAttribute("value", String.valueOf(value));
            } else {
                continue;
            }
            entry.appendChild(property);
        }
        return entry;
    }
}
