/*
 * Node of an in-memory element tree: each element has a name, an optional string value, a parent
 * link and children grouped by name. Children live in a LinkedHashMap from name to a growable
 * ElementArray, so positions count per name and getAllChildren returns children grouped in the
 * order each name was first added. The constructor only validates the name and records the parent,
 * so callers must also call addChild on the parent to link the element in. Removal shifts later
 * siblings down and marks removed elements invalid, so references held elsewhere can tell they are
 * detached.
 */
package org.brarimex.editor.configuration.service.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.configuration.services.ConfigurationStoreException;
import org.brarimex.editor.configuration.services.ElementReference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SimpleXmlElement implements ElementReference {

    /**
     * Growable array of same-named siblings; only the first _elementCount slots count, and a
     * slot's index is the child's position.
     */
    private static class ElementArray {

        private SimpleXmlElement[] _array;

        private int _elementCount;

        protected ElementArray() {
            setArray(new SimpleXmlElement[1]);
            setElementCount(0);
        }

        private int addElement(SimpleXmlElement element) {
            int length = getArray().length;
            int currentCount = getElementCount();
            // Capacity grows 1, 4, 8, 16 and so on: adding the second element grows the array to
            // 4, and adding the fifth grows it to 8.
            if (currentCount == length) {
                // increase array twice
                if (length == 1)
                    length = DEFAULT_CHILDREN_COUNT;
                else
                    length = 2 * length;
                setArray(Arrays.copyOf(getArray(), length));
            }
            getArray()[currentCount] = element;
            setElementCount(currentCount + 1);
            // Returns the position the element took, which is the count before adding.
            return currentCount;
        }

        private SimpleXmlElement[] getArray() {
            return _array;
        }

        private int getElementCount() {
            return _elementCount;
        }

        private void removeElements(int elementPos, int count) {
            int elementCount = getElementCount();
            // Shifts the tail left over the removed block: with five elements, removing 2 at
            // position 1 moves slots 3 and 4 into 1 and 2 and leaves a count of 3. Callers check
            // the range first.
            for (int i = elementPos + count; i < elementCount; i++) {
                getArray()[i - count] = getArray()[i];
            }
            setElementCount(elementCount - count);
        }

        private void setArray(SimpleXmlElement[] array) {
            _array = array;
        }

        private void setElementCount(int elementCount) {
            _elementCount = elementCount;
        }
    }

    private static final int DEFAULT_CHILDREN_COUNT = 4;

    private static final Logger LOG = LoggerFactory.getLogger(SimpleXmlElement.class);

    private Map<String, ElementArray> _children;

    private String _name;

    private SimpleXmlElement _parent;

    private boolean _valid;

    private String _value;

    /**
     * Only the name is checked; the element is not added to the parent's children here.
     */
    public SimpleXmlElement(String name, SimpleXmlElement parent) throws ConfigurationStoreException {
        checkName(name, parent);
        setName(name);
        setParent(parent);
        setValid(true);
    }

    public int addChild(SimpleXmlElement element) throws ConfigurationStoreException {
        if (element == null) {
            throw new ConfigurationStoreException("Null element", false);
        }
        // Groups the element with existing siblings of the same name, while a new name gets its
        // own array, placed last in the map's order.
        ElementArray elementArray = getChild(element.getName());
        if (elementArray == null) {
            elementArray = new ElementArray();
            putChild(element.getName(), elementArray);
        }
        return elementArray.addElement(element);
    }

    public boolean checkElementExistence(String name, int position) {
        ElementArray elementArray = getChild(name);
        if (elementArray != null) {
            // Returns false both for an unknown name and for an out-of-range position, whereas
            // getChild throws for the latter.
            return position < elementArray.getElementCount() && position >= 0;
        }
        return false;
    }

    public List<SimpleXmlElement> getAllChildren() {
        // Sized by the total count, so the list does not grow while copying.
        List<SimpleXmlElement> children = new ArrayList<SimpleXmlElement>(getChildrenCount());
        for (ElementArray c : getChildValues()) {
            for (int i = 0; i < c.getElementCount(); i++) {
                SimpleXmlElement element = c.getArray()[i];
                children.add(element);
            }
        }
        return children;
    }

    public SimpleXmlElement getChild(String name, int position) throws ConfigurationStoreException {
        ElementArray elementArray = getChild(name);
        if (elementArray != null) {
            if (position < elementArray.getElementCount() && position >= 0) {
                return elementArray.getArray()[position];
            }
            // A known name with a bad position throws, and an unknown name returns null. A name
            // whose children were all removed keeps its empty array, so it throws here as well.
            throw new ConfigurationStoreException("No child element found having at postion: " + position, false);
        }
        return null;
    }

    public int getChildrenCount() {
        int count = 0;
        for (ElementArray elements : getChildValues()) {
            count += elements.getElementCount();
        }

        return count;
    }

    public int getChildrenCount(String name) {
        ElementArray elementArray = getChild(name);
        if (elementArray != null) {
            return elementArray.getElementCount();
        }
        return 0;
    }

    public String getName() {
        return _name;
    }

    public SimpleXmlElement getParent() {
        return _parent;
    }

    public String getValue() {
        return _value;
    }

    public boolean isValid() {
        return _valid;
    }

    public void removeChild(SimpleXmlElement child) throws ConfigurationStoreException {
        if (child == null) {
            throw new ConfigurationStoreException("Null child", false);
        }
        ElementArray children = getChild(child.getName());

        int pos = -1;
        if (children != null) {
            for (int i = 0; i < children.getElementCount(); i++) {
                // SimpleXmlElement does not override equals, so this compares by identity and
                // finds the exact instance even among same-named siblings with equal values.
                if (child.equals(children.getArray()[i])) {
                    pos = i;
                    break;
                }
            }
            // A child that is not found is logged and ignored rather than thrown, unlike
            // removeChildren with an unknown name.
            if (pos < 0) {
                LOG.error("Element: {} is not a child of {}", child, this);
                return;
            }
            removeElements(children, pos, 1);
        } else {
            LOG.error("Element array children is null.");
        }
    }

    public void removeChild(String elementName, int position) throws ConfigurationStoreException {
        removeChildren(elementName, position, 1);
    }

    /**
     * removeChild(name, position) is this call with a count of 1, and range errors come from
     * removeElements.
     */
    public void removeChildren(String elementName, int startPosition, int count) throws ConfigurationStoreException {
        if (StringUtils.isEmpty(elementName)) {
            throw new ConfigurationStoreException("Empty element name", false);
        }
        ElementArray elementArray = getChild(elementName);
        if (elementArray != null) {
            removeElements(elementArray, startPosition, count);
        } else {
            throw new ConfigurationStoreException("No element found having name: " + elementName, false);
        }
    }

    public void setValue(String value) {
        _value = value;
    }

    @Override
    public String toString() {
        int size = 0;
        if (_children != null) {
            for (ElementArray v : _children.values()) {
                size += v.getElementCount();
            }
        }
        return "SimpleXmlElement [" + _name + "," + _value + "," + size + "]";
    }

    private void checkName(String name, SimpleXmlElement parent) throws ConfigurationStoreException {
        // Only non-root elements are checked, so a root may have a null, empty or bracketed name.
        if (parent != null) {
            if (StringUtils.isEmpty(name))
                throw new ConfigurationStoreException("Null name", false);
            else if (!SimpleXPathProcessor.validateName(name)) {
                throw new ConfigurationStoreException("Bad name: " + name, false);
            }
        }
    }

    private ElementArray getChild(String name) {
        if (_children != null) {
            return _children.get(name);
        }
        return null;
    }

    private Collection<ElementArray> getChildValues() {
        if (_children != null) {
            return _children.values();
        }
        // Returns an empty list while no child has ever been added, so callers can loop without a
        // null check.
        return new ArrayList<ElementArray>(0);
    }

    private void invalidate() {
        setValid(false);
    }

    /**
     * The map is created lazily on the first addChild, so leaf elements never allocate it.
     */
    private void putChild(String name, ElementArray elementArray) {
        if (_children == null) {
            _children = new LinkedHashMap<String, ElementArray>(DEFAULT_CHILDREN_COUNT);
        }
        _children.put(name, elementArray);
    }

    private void removeElements(ElementArray elementArray, int startPosition, int count) {
        // Rejects ranges that run past the current count and negative values. A count of 0 at a
        // position up to the count passes and changes nothing.
        if (startPosition + count > elementArray.getElementCount() || startPosition < 0 || count < 0) {
            throw new ConfigurationStoreException("Bad element position: " + startPosition, false);
        }
        for (int i = startPosition; i < startPosition + count; i++) {
            // Removed elements are marked invalid before they are dropped, so references kept
            // elsewhere report isValid as false.
            elementArray.getArray()[i].invalidate();
        }

        elementArray.removeElements(startPosition, count);

    }

    private void setName(String name) {
        _name = name;
    }

    private void setParent(SimpleXmlElement parent) {
        _parent = parent;
    }

    private void setValid(boolean valid) {
        _valid = valid;
    }
}
