package org.brarimex.editor.configuration.service.impl;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.configuration.services.ConfigurationStoreException;
import org.brarimex.editor.configuration.services.ConfigurationStoreService;
import org.brarimex.editor.configuration.services.ElementReference;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Configuration store kept as a tree of SimpleXmlElement under one root, read from and written to
 * XML. A null parent reference means the root; names are paths as SimpleXPathProcessor reads them
 * ("a/b[2]", 1-based indexes). Each element becomes an XML element named after it (or an "element"
 * with a "name" attribute when the name is no XML name) whose text is the element's value.
 * Subclasses decide where, and whether, the XML is kept.
 */
public abstract class SimpleXmlStore implements ConfigurationStoreService {

    private static final String GENERIC_TAG = "element";

    private static final String NAME_ATTRIBUTE = "name";

    private static final String ROOT_NAME = "configuration";

    /**
     * Narrower than the XML name rules: a name with a space, a colon or a non-ASCII letter, such
     * as "window size", is written as <element name="window size"> instead of as its own tag.
     */
    private static final Pattern XML_NAME = Pattern.compile("[A-Za-z_][A-Za-z0-9_.-]*");

    /**
     * Volatile because isDirty and setDirty are not synchronized, so a read outside the lock still
     * sees the latest write.
     */
    private volatile boolean _dirty;

    private SimpleXmlElement _root;

    protected SimpleXmlStore() {
        // The root keeps this name until read replaces it with the root element of a file.
        setRoot(new SimpleXmlElement(ROOT_NAME, null));
    }

    /**
     * Adds one element named after the last part of name per value, after removing the existing
     * ones of that name when removeExisting is set.
     */
    @Override
    public synchronized void addList(ElementReference parent, String name, List<String> value,
            boolean removeExisting) throws ConfigurationStoreException {
        // The elements above the list are created even when value is null or empty.
        SimpleXmlElement container = provideContainer(parent, name, true);
        String childName = childName(name);
        int count = container.getChildrenCount(childName);
        // Without removeExisting the new values are appended after the existing ones.
        if (removeExisting && count > 0) {
            container.removeChildren(childName, 0, count);
        }
        // A null list adds nothing, so with removeExisting set the call only clears the existing
        // elements.
        if (value != null) {
            for (String v : value) {
                addNewChild(container, childName, v);
            }
        }
        setDirty(true);
    }

    /**
     * Always adds a new element, so adding the same name again builds an array.
     */
    @Override
    public synchronized ElementReference addProperty(ElementReference parent, String name, String value)
            throws ConfigurationStoreException {
        SimpleXmlElement element = addNewChild(provideContainer(parent, name, true), childName(name), value);
        setDirty(true);
        return element;
    }

    @Override
    public synchronized boolean containsElement(ElementReference parent, String name)
            throws ConfigurationStoreException {
        try {
            return findElement(parent, name) != null;
        } catch (ConfigurationStoreException e) {
            // an index past the last element of that name
            return false;
        }
    }

    @Override
    public synchronized int countElements(ElementReference parent, String name) throws ConfigurationStoreException {
        // Counting never creates elements; a missing element on the way counts as 0.
        SimpleXmlElement container = provideContainer(parent, name, false);
        return container == null ? 0 : container.getChildrenCount(childName(name));
    }

    @Override
    public synchronized boolean getBooleanProperty(ElementReference parent, String name, boolean defaultValue)
            throws ConfigurationStoreException {
        String value = getProperty(parent, name);
        // Matched ignoring case; null, empty or other text such as "yes" gives defaultValue.
        if (Boolean.TRUE.toString().equalsIgnoreCase(value)) {
            return true;
        }
        if (Boolean.FALSE.toString().equalsIgnoreCase(value)) {
            return false;
        }
        return defaultValue;
    }

    /**
     * Null when no element has that path.
     */
    @Override
    public synchronized ElementReference getElement(ElementReference parent, String name)
            throws ConfigurationStoreException {
        return findElement(parent, name);
    }

    /**
     * The values of the elements named after the last part of name, in order; empty when there are
     * none.
     */
    @Override
    public synchronized List<String> getList(ElementReference parent, String name) throws ConfigurationStoreException {
        List<String> list = new ArrayList<>();
        // Reading never creates elements on the way.
        SimpleXmlElement container = provideContainer(parent, name, false);
        if (container != null) {
            // The index on the last part is dropped, so "a/b[2]" lists every "b" under "a".
            String childName = childName(name);
            for (int i = 0; i < container.getChildrenCount(childName); i++) {
                list.add(container.getChild(childName, i).getValue());
            }
        }
        return list;
    }

    /**
     * Null when no element has that path, or it holds no value.
     */
    @Override
    public synchronized String getProperty(ElementReference parent, String name) throws ConfigurationStoreException {
        SimpleXmlElement element = findElement(parent, name);
        return element == null ? null : element.getValue();
    }

    @Override
    public synchronized void removeTree(ElementReference parent, String name) throws ConfigurationStoreException {
        SimpleXmlElement element = findElement(parent, name);
        // The root has no parent and is never removed; nothing is then marked dirty.
        if (element != null && element.getParent() != null) {
            element.getParent().removeChild(element);
            setDirty(true);
        }
    }

    /**
     * Sets the value of the element at that path, creating it (and the missing elements above it)
     * when there is none.
     */
    @Override
    public synchronized void setProperty(ElementReference parent, String name, String value)
            throws ConfigurationStoreException {
        SimpleXmlElement element = findElement(parent, name);
        if (element == null) {
            // The missing elements above it are created as well.
            addNewChild(provideContainer(parent, name, true), childName(name), value);
        } else {
            element.setValue(value);
        }
        setDirty(true);
    }

    private SimpleXmlElement addNewChild(SimpleXmlElement container, String childName, String value) {
        SimpleXmlElement element = new SimpleXmlElement(childName, container);
        element.setValue(value);
        container.addChild(element);
        return element;
    }

    /**
     * The last part of a path, without its index: "a/b[2]" gives "b".
     */
    private String childName(String name) {
        // Null or empty names are rejected. The exception is unchecked, since this method declares
        // none.
        if (StringUtils.isEmpty(name)) {
            throw new ConfigurationStoreException("Empty element name", false);
        }
        // A trailing separator is dropped first, so "a/b/" still gives "b".
        String path = name.endsWith(NAME_SEPARATOR) ? name.substring(0, name.length() - 1) : name;
        String last = path.substring(path.lastIndexOf(NAME_SEPARATOR) + 1);
        int index = last.indexOf('[');
        return index < 0 ? last : last.substring(0, index);
    }

    private SimpleXmlElement findElement(ElementReference parent, String name) {
        return SimpleXPathProcessor.findElement(name, resolve(parent));
    }

    private SimpleXmlElement getRoot() {
        return _root;
    }

    /**
     * The element that holds the last part of name; null when it is missing and create is false,
     * else the missing elements on the way are added.
     */
    private SimpleXmlElement provideContainer(ElementReference parent, String name, boolean create) {
        SimpleXmlElement current = resolve(parent);
        // An empty name, or one with no parent path, makes the resolved parent itself the
        // container.
        String parentPath = StringUtils.isEmpty(name) ? null : SimpleXPathProcessor.getParentPath(name);
        if (StringUtils.isEmpty(parentPath)) {
            return current;
        }
        for (String part : parentPath.split(NAME_SEPARATOR)) {
            // Empty parts from leading, trailing or doubled separators are skipped.
            if (part.isEmpty()) {
                continue;
            }
            SimpleXmlElement next = SimpleXPathProcessor.findElement(part, current);
            if (next == null) {
                if (!create) {
                    return null;
                }
                // A missing level is added without a value.
                next = addNewChild(current, part, null);
            }
            current = next;
        }
        return current;
    }

    private SimpleXmlElement resolve(ElementReference reference) {
        if (reference == null) {
            return getRoot();
        }
        // Only elements made by this store are accepted as references.
        if (!(reference instanceof SimpleXmlElement)) {
            throw new ConfigurationStoreException("Unknown element reference: " + reference, false);
        }
        SimpleXmlElement element = (SimpleXmlElement) reference;
        // A reference kept after its element was removed fails here instead of working on a
        // detached element.
        if (!element.isValid()) {
            throw new ConfigurationStoreException("Element was removed: " + element, false);
        }
        return element;
    }

    private void setRoot(SimpleXmlElement root) {
        _root = root;
    }

    private static String elementName(Element element) {
        // The name attribute wins over the tag, matching the generic form writeChildren writes:
        // <element name="window size"> reads back as "window size".
        return element.hasAttribute(NAME_ATTRIBUTE) ? element.getAttribute(NAME_ATTRIBUTE) : element.getTagName();
    }

    private static void readChildren(SimpleXmlElement element, Element xmlElement) {
        StringBuilder text = new StringBuilder();
        boolean hasChildElements = false;
        NodeList nodes = xmlElement.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            // Comments and processing instructions are skipped.
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                hasChildElements = true;
                SimpleXmlElement child = new SimpleXmlElement(elementName((Element) node), element);
                element.addChild(child);
                readChildren(child, (Element) node);
            } else if (node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE) {
                // Text and CDATA pieces are joined, so a value split by a comment reads back as
                // one string.
                text.append(node.getNodeValue());
            }
        }
        // Line breaks between child elements of a hand-edited file are no value.
        boolean noValue = text.length() == 0 || (hasChildElements && text.toString().trim().isEmpty());
        // Whitespace-only text of an element without children is kept as its value.
        element.setValue(noValue ? null : text.toString());
    }

    private static void writeChildren(Document document, Element xmlElement, SimpleXmlElement element) {
        for (SimpleXmlElement child : element.getAllChildren()) {
            Element xmlChild;
            if (XML_NAME.matcher(child.getName()).matches()) {
                xmlChild = document.createElement(child.getName());
            } else {
                xmlChild = document.createElement(GENERIC_TAG);
                xmlChild.setAttribute(NAME_ATTRIBUTE, child.getName());
            }
            // A null value gets no text node. An empty string value adds no characters either, so
            // it reads back as null.
            if (child.getValue() != null) {
                xmlChild.appendChild(document.createTextNode(child.getValue()));
            }
            // The value text comes before the child elements in the output.
            writeChildren(document, xmlChild, child);
            xmlElement.appendChild(xmlChild);
        }
    }

    protected boolean isDirty() {
        return _dirty;
    }

    /**
     * Replaces the whole content with the XML read; on failure the content stays as it was.
     */
    protected synchronized void read(InputStream inputStream) throws ConfigurationStoreException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newDefaultInstance();
            // Turns on the parser's secure-processing limits for this parse.
            factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            Element xmlRoot = factory.newDocumentBuilder().parse(inputStream).getDocumentElement();
            SimpleXmlElement root = new SimpleXmlElement(elementName(xmlRoot), null);
            readChildren(root, xmlRoot);
            // The root is swapped only after the whole tree is built, so a parse failure above
            // leaves the current tree in place.
            setRoot(root);
        } catch (ConfigurationStoreException e) {
            // Rethrown as is, so the generic catch below does not wrap it a second time.
            throw e;
        } catch (Exception e) {
            throw new ConfigurationStoreException("Unable to read configuration: " + e.getMessage(), e);
        }
    }

    protected void setDirty(boolean dirty) {
        _dirty = dirty;
    }

    protected synchronized void write(OutputStream outputStream) throws ConfigurationStoreException {
        try {
            Document document = DocumentBuilderFactory.newDefaultInstance().newDocumentBuilder().newDocument();
            Element xmlRoot = document.createElement(
                    XML_NAME.matcher(getRoot().getName()).matches() ? getRoot().getName() : ROOT_NAME);
            document.appendChild(xmlRoot);
            writeChildren(document, xmlRoot, getRoot());

            // No indentation is requested, so no whitespace is added that readChildren would have
            // to tell apart from values.
            Transformer transformer = TransformerFactory.newDefaultInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.ENCODING, StandardCharsets.UTF_8.name());
            transformer.transform(new DOMSource(document), new StreamResult(outputStream));
        } catch (Exception e) {
            throw new ConfigurationStoreException("Unable to write configuration: " + e.getMessage(), e);
        }
    }
}
