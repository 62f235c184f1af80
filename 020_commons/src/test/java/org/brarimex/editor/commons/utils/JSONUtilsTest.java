/*
 * Tests JSONUtils in both directions: filling beans from JSON through setters or fields, writing
 * maps and file lists, and turning text or objects into gson trees. The nested Bean and Parameter
 * classes are what toBean fills by reflection. They have no getters, so the assertions read their
 * fields directly.
 */
package org.brarimex.editor.commons.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import org.junit.jupiter.api.Test;

class JSONUtilsTest {

    public static class Bean {
        private String _name;
        private int _count;
    }

    /** A command parameter: a setter named apart from its field, files, and a field no request fills. */
    public static class Parameter {
        private String[] _content;
        private List<File> _files;
        /**
         * No setter and no JSON key fill this field, so it stays null. Its type is a JDK exception
         * whose fields gson may not open, and JSONUtils makes that fail only when such a value is
         * read or written.
         */
        private IllegalStateException _failure;

        /**
         * The property is named contentItems after this setter, while the field is _content, so
         * the key reaches the field only through this method.
         */
        public void setContentItems(String[] content) {
            _content = content;
        }

        public void setFiles(List<File> files) {
            _files = files;
        }
    }

    @Test
    void postedKeysGoThroughTheSettersTheyNameAndFilesAreTheirPaths() {
        // contentItems goes to setContentItems and files goes to setFiles. The file adapter turns
        // each path string into a File.
        Parameter parameter = JSONUtils.toBean("{\"contentItems\":[\"a\"],\"files\":[\"/tmp/a.txt\"]}", Parameter.class);

        assertArrayEquals(new String[] { "a" }, parameter._content);
        assertEquals(Arrays.asList(new File("/tmp/a.txt")), parameter._files);
        assertNull(parameter._failure);
        // Writing the list back gives the plain path strings.
        assertEquals("[\"/tmp/a.txt\"]", JSONUtils.putAll(parameter._files));
    }

    @Test
    void mapIsWrittenAsJsonAndReadBack() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("name", "it's <b>");
        map.put("count", 3);
        map.put("items", Arrays.asList("a", "b"));

        String json = JSONUtils.putAll(map);

        // Quotes and markup stay as they are; ScriptUtils escapes them for scripts.
        assertEquals("{\"name\":\"it's <b>\",\"count\":3,\"items\":[\"a\",\"b\"]}", json);
        Map<String, Object> back = JSONUtils.convertJsonStringToMap(json);
        // Numbers read into a map come back as Long under the LONG_OR_DOUBLE policy, so 3 returns
        // as 3L, not Integer 3.
        assertEquals(3L, back.get("count"));
        assertEquals(Arrays.asList("a", "b"), back.get("items"));
        assertEquals("it's <b>", JSONUtils.jsonObjectFromObject(json).get("name").getAsString());
    }

    @Test
    void beanIsFilledFromJson() {
        // Bean has no setters, so both keys fill fields whose names match once the underscore is
        // dropped.
        Bean bean = JSONUtils.toBean("{\"name\":\"x\",\"count\":2}", Bean.class);

        assertEquals("x", bean._name);
        assertEquals(2, bean._count);
        // A string where an int field is expected makes gson throw JsonSyntaxException.
        assertThrows(JsonSyntaxException.class, () -> JSONUtils.toBean("{\"count\":\"two\"}", Bean.class));
    }

    @Test
    void treesAreTakenFromTextOrObjects() {
        JsonArray array = JSONUtils.jsonArrayFromObject("[{\"a\":1},{\"a\":2}]");
        assertEquals(2, array.get(1).getAsJsonObject().get("a").getAsInt());

        JsonObject object = JSONUtils.jsonObjectFromObject(new LinkedHashMap<>(Map.of("k", "v")));
        assertEquals("v", object.get("k").getAsString());

        // JSON of the wrong shape gives null rather than an exception.
        assertNull(JSONUtils.jsonObjectFromObject("[1]"));
        assertNull(JSONUtils.jsonArrayFromObject("{}"));
        // Empty text parses to null in gson, and convertJsonStringToMap replaces that with an
        // empty map.
        assertEquals(0, JSONUtils.convertJsonStringToMap("").size());
    }
}
