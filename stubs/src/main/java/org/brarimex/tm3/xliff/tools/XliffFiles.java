// Stand-in for the maker's tm3 XLIFF tools library: reads and writes XLIFF files as DOM documents, for
// the tools that work on whole trans-units and file attributes.
package org.brarimex.tm3.xliff.tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.brarimex.foundation3.xliff.placeables.XliffInlineCodec;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSOutput;
import org.w3c.dom.ls.LSSerializer;

public final class XliffFiles {

    private XliffFiles() {
    }

    public static Document read(File file) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        return factory.newDocumentBuilder().parse(file);
    }

    public static void write(Document document, File file) throws Exception {
        DOMImplementationLS ls = (DOMImplementationLS) document.getImplementation().getFeature("LS", "3.0");
        LSSerializer serializer = ls.createLSSerializer();
        LSOutput output = ls.createLSOutput();
        output.setEncoding("UTF-8");
        try (OutputStream out = new FileOutputStream(file)) {
            output.setByteStream(out);
            serializer.write(document, output);
        }
    }

    /** The elements with the local name, in document order. */
    public static List<Element> elements(Document document, String localName) {
        List<Element> elements = new ArrayList<>();
        NodeList nodes = document.getElementsByTagNameNS("*", localName);
        for (int i = 0; i < nodes.getLength(); i++) {
            elements.add((Element) nodes.item(i));
        }
        return elements;
    }

    /** The first child element with the local name; null when there is none. */
    public static Element child(Element parent, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE && localName.equals(XliffInlineCodec.localName(n))) {
                return (Element) n;
            }
        }
        return null;
    }

    /** An attribute of the tool's own namespace (tx:name); null when missing. */
    public static String extensionAttribute(Element element, String name) {
        return element.hasAttributeNS(XliffInlineCodec.EXT_NS, name) ? element.getAttributeNS(XliffInlineCodec.EXT_NS, name)
                : null;
    }

    public static void setExtensionAttribute(Element element, String name, String value) {
        if (value == null) {
            element.removeAttributeNS(XliffInlineCodec.EXT_NS, name);
        } else {
            element.setAttributeNS(XliffInlineCodec.EXT_NS, XliffInlineCodec.EXT_PREFIX + ":" + name, value);
        }
    }
}
