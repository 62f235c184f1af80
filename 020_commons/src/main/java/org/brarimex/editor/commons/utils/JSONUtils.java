package org.brarimex.editor.commons.utils;

import java.beans.Introspector;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;

/**
 * JSON conversions (gson) between the web client's JSON text and beans, maps and gson trees. A bean
 * is read and written by its property names: the fields' leading underscore is not part of the key.
 */
public class JSONUtils {

    private static final FieldNamingStrategy PROPERTY_NAMES = JSONUtils::propertyName;

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().setFieldNamingStrategy(PROPERTY_NAMES)
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

    private static final Gson PRETTY_GSON = new GsonBuilder().disableHtmlEscaping().setFieldNamingStrategy(PROPERTY_NAMES)
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).setPrettyPrinting().create();

    private JSONUtils() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * Parses a JSON object into a map; empty text gives an empty map.
     */
    public static Map<String, Object> convertJsonStringToMap(String json) {
        Map<String, Object> map = GSON.fromJson(json, new TypeToken<Map<String, Object>>() {
        }.getType());
        return map == null ? new HashMap<>() : map;
    }

    /**
     * A string is parsed as JSON text, any other object is converted; null when the result is not a
     * JSON array.
     */
    public static JsonArray jsonArrayFromObject(Object object) {
        JsonElement element = toJsonElement(object);
        return element.isJsonArray() ? element.getAsJsonArray() : null;
    }

    /**
     * A string is parsed as JSON text, any other object is converted; null when the result is not a
     * JSON object.
     */
    public static JsonObject jsonObjectFromObject(Object object) {
        JsonElement element = toJsonElement(object);
        return element.isJsonObject() ? element.getAsJsonObject() : null;
    }

    public static String prettyPrintPutAll(Object object) {
        return PRETTY_GSON.toJson(object);
    }

    /**
     * Writes the object (map, collection, bean or gson tree) as JSON text.
     */
    public static String putAll(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T toBean(String json, Class<T> beanClass) {
        return GSON.fromJson(json, beanClass);
    }

    /**
     * The bean property a field stands for: its name without the leading underscore, written as its
     * setter names it (as a GET parameter fills it) where the two differ only in case
     * (_cleanUpMode, setCleanupMode).
     */
    private static String propertyName(Field field) {
        String name = field.getName().startsWith("_") ? field.getName().substring(1) : field.getName();
        for (Method method : field.getDeclaringClass().getDeclaredMethods()) {
            String setter = method.getName();
            if (setter.length() > 3 && setter.startsWith("set") && setter.substring(3).equalsIgnoreCase(name)) {
                return Introspector.decapitalize(setter.substring(3));
            }
        }
        return name;
    }

    private static JsonElement toJsonElement(Object object) {
        if (object instanceof String) {
            return JsonParser.parseString((String) object);
        }
        return GSON.toJsonTree(object);
    }
}
