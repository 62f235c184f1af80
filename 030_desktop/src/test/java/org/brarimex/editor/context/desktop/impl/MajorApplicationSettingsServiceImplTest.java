/*
 * Checks a settings service against a configuration store faked with a dynamic proxy over a small
 * tree of Node objects, so every element the service writes can be inspected afterwards. Custom
 * lines are stored, then read back by a second service instance over the same tree and parsed into
 * pairs. The remote URL among them is expected to end up as a JVM system property. URL validation
 * is checked on its own, and the system property is cleared after each test because it outlives
 * the test.
 */
package org.brarimex.editor.context.desktop.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.brarimex.editor.configuration.services.ConfigurationStoreService;
import org.brarimex.editor.configuration.services.ElementReference;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The user's custom settings lines are kept in the application store and read back as a map;
 * a valid remote application URL among them is applied to the running program.
 */
class MajorApplicationSettingsServiceImplTest {

    /**
     * Serves both as a key among the custom lines and as the system property name the service
     * sets.
     */
    private static final String REMOTE_APP_URL = "org.brarimex.remote.app.url";

    /** One element of the in-memory store: a name, a value and child elements. */
    private static final class Node implements ElementReference {
        private final String _name;
        private final String _value;
        private final List<Node> _children = new ArrayList<>();

        Node(String name, String value) {
            _name = name;
            _value = value;
        }

        List<Node> named(String name) {
            return _children.stream().filter(n -> n._name.equals(name)).collect(Collectors.toList());
        }
    }

    /** A store holding its tree in memory, with the few operations the service uses. */
    private static ConfigurationStoreService memoryStore(Node root) {
        // The handler dispatches on the method name only; any store method not listed throws
        // UnsupportedOperationException, so the test fails if the service starts using another
        // operation.
        return (ConfigurationStoreService) Proxy.newProxyInstance(ConfigurationStoreService.class.getClassLoader(),
                new Class<?>[] { ConfigurationStoreService.class }, (proxy, method, args) -> {
                    // A call without arguments or with a null parent element works on the root
                    // node.
                    Node parent = (args != null && args[0] != null) ? (Node) args[0] : root;
                    switch (method.getName()) {
                    case "getElement":
                        // Returns the first child of that name, or null when there is none.
                        return parent.named((String) args[1]).stream().findFirst().orElse(null);
                    case "containsElement":
                        return !parent.named((String) args[1]).isEmpty();
                    case "removeTree":
                        // Drops every child carrying the name, not just the first one.
                        return parent._children.removeAll(parent.named((String) args[1]));
                    case "addProperty":
                        Node node = new Node((String) args[1], (String) args[2]);
                        parent._children.add(node);
                        return node;
                    case "getList":
                        // Collects the values of all same-named children in insertion order, which
                        // is how a stored list comes back.
                        return parent.named((String) args[1]).stream().map(n -> n._value).collect(Collectors.toList());
                    case "save":
                        // The tree is the store itself, so saving has nothing to do.
                        return null;
                    default:
                        throw new UnsupportedOperationException(method.getName());
                    }
                });
    }

    @AfterEach
    void clearRemoteUrl() {
        // System properties are shared by the whole JVM; without this, a URL set by one test could
        // decide the null check in another.
        System.clearProperty(REMOTE_APP_URL);
    }

    @Test
    void customStringsAreStoredAndReadBackAsKeyValuePairs() {
        Node root = new Node("root", null);
        // The service writes below this defaultSettings element, which is where the
        // propertiesBased check further down looks.
        root._children.add(new Node("defaultSettings", null));
        ConfigurationStoreService store = memoryStore(root);

        MajorApplicationSettingsServiceImpl service = new MajorApplicationSettingsServiceImpl();
        service.addConfigurationStore(store);
        service.loadProperties();
        assertTrue(service.loadCustomStringsMap().isEmpty());

        service.storeCustomStringList(Arrays.asList("branding.name=Editor", "a=b=c", "flag", "empty="));
        // Storing a second time must replace the first list: the propertiesBased check below
        // expects exactly one such element.
        service.storeCustomStringList(Arrays.asList("branding.name=Editor", "a=b=c", "flag", "empty=",
                REMOTE_APP_URL + "=http://localhost:8080/app"));

        // A fresh instance proves the map comes from the store, not from state kept by the first
        // service.
        MajorApplicationSettingsServiceImpl reloaded = new MajorApplicationSettingsServiceImpl();
        reloaded.addConfigurationStore(store);
        reloaded.loadProperties();
        Map<String, String> expected = new HashMap<>();
        expected.put("branding.name", "Editor");
        // Only the first '=' splits: "a=b=c" gives key "a" and value "b=c".
        expected.put("a", "b=c");
        // A line with no '=' becomes a key with a null value.
        expected.put("flag", null);
        // "empty=" stays whole as the key with a null value, so a trailing '=' with nothing after
        // it does not yield an empty-string value.
        expected.put("empty=", null);
        expected.put(REMOTE_APP_URL, "http://localhost:8080/app");
        assertEquals(expected, reloaded.loadCustomStringsMap());
        assertEquals(1, root.named("defaultSettings").get(0).named("propertiesBased").size());
        assertEquals("http://localhost:8080/app", System.getProperty(REMOTE_APP_URL));
    }

    @Test
    void aRemoteUrlKeyWithoutValueIsStoredButNotApplied() {
        Node root = new Node("root", null);
        root._children.add(new Node("defaultSettings", null));
        MajorApplicationSettingsServiceImpl service = new MajorApplicationSettingsServiceImpl();
        service.addConfigurationStore(memoryStore(root));

        service.storeCustomStringList(Arrays.asList(REMOTE_APP_URL));

        assertTrue(service.loadCustomStringsMap().containsKey(REMOTE_APP_URL));
        // A key stored without a value leaves the system property unset.
        assertEquals(null, System.getProperty(REMOTE_APP_URL));
    }

    @Test
    void onlyListsOfWellFormedUrlsAreValid() {
        MajorApplicationSettingsServiceImpl service = new MajorApplicationSettingsServiceImpl();
        assertTrue(service.isValidURL("http://a.example/x;https://b.example"));
        assertFalse(service.isValidURL("http://a.example;not a url"));
        assertFalse(service.isValidURL(""));
    }
}
