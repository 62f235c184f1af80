package org.brarimex.editor.commons.utils;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.ToNumberPolicy;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

/**
 * JSON conversions (gson) between the web client's JSON text and beans, maps and gson trees. A bean
 * is read and written by its property names: the fields' leading underscore is not part of the key.
 * A file is read and written as its path.
 */
public class JSONUtils {

    /**
     * Applied to every bean field gson reads or writes, so keys match the setter-based names
     * toBean uses.
     */
    private static final FieldNamingStrategy PROPERTY_NAMES = JSONUtils::propertyName;

    /**
     * nullSafe writes null as JSON null and reads JSON null as null without reaching these
     * methods.
     */
    private static final TypeAdapter<File> FILE_PATHS = new TypeAdapter<File>() {
        @Override
        public void write(JsonWriter out, File file) throws IOException {
            out.value(file.getPath());
        }

        @Override
        public File read(JsonReader in) throws IOException {
            return new File(in.nextString());
        }
    }.nullSafe();

    /**
     * A type whose fields gson may not open (a JDK class such as Throwable, reached through a
     * bean's fields) fails only when a value of it is read or written, not every bean that holds one.
     */
    private static final TypeAdapterFactory UNOPENED_TYPES = new TypeAdapterFactory() {
        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            try {
                // The delegate skips this factory, which would otherwise return itself. Gson
                // throws JsonIOException here when it cannot open a type's fields.
                return gson.getDelegateAdapter(this, type);
            } catch (JsonIOException e) {
                return new TypeAdapter<T>() {
                    @Override
                    public void write(JsonWriter out, T value) {
                        // The same exception is thrown on each use.
                        throw e;
                    }

                    @Override
                    public T read(JsonReader in) {
                        throw e;
                    }
                }.nullSafe();
            }
        }
    };

    /**
     * HTML escaping is off, so <, > and ' stay as they are. LONG_OR_DOUBLE reads whole numbers in
     * maps as Long (3 gives 3L) and others as Double.
     */
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().setFieldNamingStrategy(PROPERTY_NAMES)
            .registerTypeAdapter(File.class, FILE_PATHS).registerTypeAdapterFactory(UNOPENED_TYPES)
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

    /**
     * Same setup as GSON plus pretty printing; the two are changed together.
     */
    private static final Gson PRETTY_GSON = new GsonBuilder().disableHtmlEscaping().setFieldNamingStrategy(PROPERTY_NAMES)
            .registerTypeAdapter(File.class, FILE_PATHS).registerTypeAdapterFactory(UNOPENED_TYPES)
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).setPrettyPrinting().create();

    private JSONUtils() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * Parses a JSON object into a map; empty text gives an empty map.
     */
    public static Map<String, Object> convertJsonStringToMap(String json) {
        // Gson gives null for empty text. JSON that is not an object throws JsonSyntaxException.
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
        // A null object becomes JSON null and so gives null.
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

    /**
     * Fills a bean from a JSON object as a GET request fills it: a key that names a setter goes
     * through that setter (as its parameter type); the other keys, and null values, fill the fields
     * of their property names.
     */
    public static <T> T toBean(String json, Class<T> beanClass) {
        JsonElement tree = GSON.fromJson(json, JsonElement.class);
        // Arrays, primitives and empty text skip the setter pass. Empty text gives a null bean.
        if (tree == null || !tree.isJsonObject()) {
            return GSON.fromJson(tree, beanClass);
        }
        JsonObject fields = tree.getAsJsonObject();
        Map<Method, JsonElement> setters = new HashMap<>();
        try {
            // Includes inherited properties. "class" has no write method and is skipped.
            for (PropertyDescriptor property : Introspector.getBeanInfo(beanClass).getPropertyDescriptors()) {
                JsonElement value = fields.get(property.getName());
                // Null values stay in the tree, so gson sets the matching field to null.
                if (property.getWriteMethod() != null && value != null && !value.isJsonNull()) {
                    // Removed from the tree so gson does not fill a same-named field as well.
                    setters.put(property.getWriteMethod(), fields.remove(property.getName()));
                }
            }
            // Keys that name neither a setter nor a field are ignored.
            T bean = GSON.fromJson(fields, beanClass);
            // Setters run in HashMap order, not the JSON's order.
            for (Map.Entry<Method, JsonElement> setter : setters.entrySet()) {
                // The generic type lets a List<File> be read element by element as paths.
                Object value = GSON.fromJson(setter.getValue(), setter.getKey().getGenericParameterTypes()[0]);
                // An exception from the setter arrives wrapped as InvocationTargetException and
                // leaves as JsonParseException.
                setter.getKey().invoke(bean, value);
            }
            return bean;
        } catch (IntrospectionException | ReflectiveOperationException e) {
            throw new JsonParseException(e);
        }
    }

    /**
     * The bean property a field stands for: its name without the leading underscore, written as its
     * setter names it (as a GET parameter fills it) where the two differ only in case
     * (_cleanUpMode, setCleanupMode).
     */
    private static String propertyName(Field field) {
        String name = field.getName().startsWith("_") ? field.getName().substring(1) : field.getName();
        // Only the declaring class's own methods, private ones included. A setter of a superclass
        // is not seen.
        for (Method method : field.getDeclaringClass().getDeclaredMethods()) {
            String setter = method.getName();
            // Longer than 3 so a method named just "set" is skipped. The parameters are not
            // checked.
            if (setter.length() > 3 && setter.startsWith("set") && setter.substring(3).equalsIgnoreCase(name)) {
                // _cleanUpMode with setCleanupMode gives "cleanupMode". A setter like setURL keeps
                // "URL".
                return Introspector.decapitalize(setter.substring(3));
            }
        }
        return name;
    }

    private static JsonElement toJsonElement(Object object) {
        if (object instanceof String) {
            // A string is always parsed, never written as a JSON string. Text that is not JSON
            // throws JsonSyntaxException.
            return JsonParser.parseString((String) object);
        }
        return GSON.toJsonTree(object);
    }
}
