/*
 * Implements the configuration store interface over an in-memory tree of Node objects, where a
 * null parent stands for a hidden root. Every lookup goes through find, which returns the first
 * child with a given name. Because addProperty always appends, duplicate names can exist, and only
 * the first of them is read. Nothing is ever written out.
 */
package org.brarimex.editor.quicktools.store;

import java.util.ArrayList;
import java.util.List;

import org.brarimex.editor.configuration.services.ConfigurationStoreService;
import org.brarimex.editor.configuration.services.ElementReference;

/**
 * A configuration store kept in memory as a tree of named elements with text values, for the
 * storager tests.
 */
class MemoryStore implements ConfigurationStoreService {

    /**
     * Serves as the element reference handed out to callers. The value is mutable so setProperty
     * can change it in place, and children keep their insertion order.
     */
    static final class Node implements ElementReference {
        final String _name;
        String _value;
        final List<Node> _children = new ArrayList<>();

        Node(String name, String value) {
            _name = name;
            _value = value;
        }
    }

    private final Node _root = new Node("", null);

    private Node node(ElementReference parent) {
        // Any reference not made by this store fails the cast with a ClassCastException.
        return parent == null ? _root : (Node) parent;
    }

    private Node find(ElementReference parent, String name) {
        for (Node child : node(parent)._children) {
            if (child._name.equals(name)) {
                return child;
            }
        }
        return null;
    }

    @Override
    public void addList(ElementReference parent, String name, List<String> value, boolean removeExisting) {
        if (removeExisting) {
            removeTree(parent, name);
        }
        // The list is a node with no value whose children are named entry. Without removeExisting,
        // a second list of the same name is appended, and getList still reads the first one.
        Node list = (Node) addProperty(parent, name, null);
        for (String entry : value) {
            addProperty(list, "entry", entry);
        }
    }

    @Override
    public ElementReference addProperty(ElementReference parent, String name, String value) {
        Node child = new Node(name, value);
        node(parent)._children.add(child);
        return child;
    }

    @Override
    public boolean containsElement(ElementReference parent, String name) {
        return find(parent, name) != null;
    }

    @Override
    public int countElements(ElementReference parent, String name) {
        int count = 0;
        for (Node child : node(parent)._children) {
            count += child._name.equals(name) ? 1 : 0;
        }
        return count;
    }

    @Override
    public boolean getBooleanProperty(ElementReference parent, String name, boolean defaultValue) {
        String value = getProperty(parent, name);
        // Boolean.parseBoolean gives true only for "true" in any case, so a stored "yes" reads as
        // false, while an absent property gives defaultValue.
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }

    @Override
    public String getConfigurationStoreId() {
        return "memory";
    }

    @Override
    public ElementReference getElement(ElementReference parent, String name) {
        return find(parent, name);
    }

    @Override
    public List<String> getList(ElementReference parent, String name) {
        List<String> values = new ArrayList<>();
        Node list = find(parent, name);
        if (list != null) {
            // Reads the values of all children, whatever their names.
            list._children.forEach(entry -> values.add(entry._value));
        }
        return values;
    }

    @Override
    public String getProperty(ElementReference parent, String name) {
        Node child = find(parent, name);
        return child == null ? null : child._value;
    }

    @Override
    public boolean isPersisting() {
        return false;
    }

    @Override
    public void removeTree(ElementReference parent, String name) {
        // Removes every child of that name, not only the first.
        node(parent)._children.removeIf(child -> child._name.equals(name));
    }

    @Override
    public void save() {
    }

    @Override
    public void save(boolean createBackup) {
    }

    @Override
    public void setProperty(ElementReference parent, String name, String value) {
        // Updates the first child of that name, or appends one if none exists.
        Node child = find(parent, name);
        if (child == null) {
            addProperty(parent, name, value);
        } else {
            child._value = value;
        }
    }
}
