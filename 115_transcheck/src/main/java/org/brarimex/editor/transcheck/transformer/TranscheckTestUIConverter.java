/*
 * Converts per-check transcheck settings objects into nested maps for a UI, and applies JSON sent
 * back from that UI onto the same settings. Subclasses implement convert by building {checkName:
 * {checked: enabled, properties: {option: {value: x}}}} with the convert*Property helpers. They
 * implement updateProperties by reading that same inner shape through updateEnabled and the
 * *FromProperties readers. Every reader falls back to a caller-supplied default, usually the
 * current setting, so fields absent from the JSON leave the settings unchanged. The scalar readers
 * log an error when a level is missing, while the list and map readers fall back silently.
 */
package org.brarimex.editor.transcheck.transformer;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.preferences.services.PreferenceTransformerHelper;
import org.brarimex.editor.transcheck.services.config.properties.TranscheckTestProperties;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class TranscheckTestUIConverter {

    /**
     * Prefix of the error the scalar readers log; the missing key is filled into the "{}"
     * placeholder, giving for example "Missing field properties".
     */
    private static final String MISSING_FIELD = "Missing field ";

    /**
     * Key of the enabled flag, written by each subclass's convert and read back by updateEnabled.
     */
    static final String CHECKED = "checked";

    /**
     * Key of the nested object that holds the per-option entries, used by both the writers and
     * every *FromProperties reader.
     */
    static final String PROPERTIES = "properties";

    /**
     * Key that wraps each option's actual payload, so every option has the shape {value: ...}.
     */
    static final String VALUE = "value";

    private static final Logger LOG = LoggerFactory.getLogger(TranscheckTestUIConverter.class);

    /**
     * Turns a settings object into the map sent to the UI; the subclasses below cast the argument
     * to their own settings type, so passing another subtype throws ClassCastException.
     */
    public abstract Map<String, Object> convert(TranscheckTestProperties property);

    /**
     * Name under which convert nests the options; in the subclasses below it is the same constant
     * used as convert's outer key.
     */
    public abstract String getCheckName();

    /**
     * Copies values from UI JSON onto the given settings object in place; json is the inner
     * options object (holding checked and properties), not the map keyed by check name.
     */
    public abstract void updateProperties(TranscheckTestProperties property, JsonObject json);

    /**
     * Wraps each string in a one-column row, e.g. ["a","b"] with column "x" gives
     * {value:[{x:"a"},{x:"b"}]}; a null list yields {value:[]}, so the UI still receives an array.
     */
    protected Map<String, Object> convertListProperty(List<String> listForConvert, String columnName) {
        List<Object> convertedList = new ArrayList<Object>();
        if (listForConvert != null) {
            for (String listElement : listForConvert) {
                HashMap<String, Object> element = new HashMap<String, Object>();
                element.put(columnName, listElement);
                convertedList.add(element);
            }
        }
        return convertSingleProperty(convertedList);
    }

    /**
     * Two-column counterpart of convertListProperty, with the key in the first column and the
     * value in the second; row order follows the map's iteration order, and a null map yields an
     * empty row list.
     */
    protected Map<String, Object> convertMapProperty(Map<String, String> mapForConvert, String firstColumnName,
            String secondColumnName) {
        List<Object> convertedObject = new ArrayList<Object>();
        if (mapForConvert != null) {
            for (Map.Entry<String, String> mapEntry : mapForConvert.entrySet()) {
                HashMap<String, Object> element = new HashMap<String, Object>();

                element.put(firstColumnName, mapEntry.getKey());
                element.put(secondColumnName, mapEntry.getValue());

                convertedObject.add(element);
            }
        }

        return convertSingleProperty(convertedObject);
    }

    /**
     * Wraps any value, including null or a list of rows, as {value: v}, which is the shape the
     * *FromProperties readers unwrap.
     */
    protected Map<String, Object> convertSingleProperty(Object value) {
        HashMap<String, Object> propertyValue = new HashMap<String, Object>();

        propertyValue.put(VALUE, value);

        return propertyValue;
    }

    /**
     * Reads the rows of json[key] back into a list of their firstColumnName strings, in array
     * order. An absent key returns defaultValue, but an empty array returns a new empty list that
     * replaces the default. A non-array value, a non-object row, or a row without the column makes
     * the Gson calls throw instead of falling back.
     */
    protected List<String> extractList(JsonObject json, String key, String firstColumnName,
            List<String> defaultValue) {
        List<String> result = defaultValue;

        if (json.has(key)) {
            JsonArray value = json.get(key).getAsJsonArray();
            Iterator<JsonElement> iterator = value.iterator();
            List<String> extractedList = new ArrayList<String>();
            while (iterator.hasNext()) {
                JsonElement next = iterator.next();
                JsonObject asJsonObject = next.getAsJsonObject();
                extractedList.add(asJsonObject.get(firstColumnName).getAsString());
            }
            result = extractedList;
        }
        return result;
    }

    /**
     * Unwraps properties.key.value and delegates to extractList; a missing level at any depth
     * returns defaultValue without logging, unlike the scalar readers below.
     */
    protected List<String> extractListFromProperties(JsonObject json, String key, String firstColumnName,
            List<String> defaultValue) {
        List<String> result = defaultValue;

        if (json.has(PROPERTIES)) {
            JsonObject properties = json.getAsJsonObject(PROPERTIES);
            if (properties.has(key)) {
                JsonObject singleProperty = properties.getAsJsonObject(key);
                result = extractList(singleProperty, VALUE, firstColumnName, defaultValue);
            }
        }

        return result;
    }

    /**
     * Builds a new HashMap from the rows of json[key], using the first column as key and the
     * second as value. A repeated first-column value keeps the last row, e.g.
     * [{k:"a",v:"1"},{k:"a",v:"2"}] gives {a:"2"}. An absent key returns defaultValue, and an
     * empty array returns an empty map.
     */
    protected Map<String, String> extractMap(JsonObject json, String key, String firstColumnName,
            String secondColumnName, Map<String, String> defaultValue) {
        Map<String, String> result = defaultValue;
        if (json.has(key)) {
            JsonArray value = json.get(key).getAsJsonArray();
            Iterator<JsonElement> iterator = value.iterator();
            Map<String, String> extractedMap = new HashMap<String, String>();
            while (iterator.hasNext()) {
                JsonElement next = iterator.next();
                JsonObject asJsonObject = next.getAsJsonObject();

                String columnOne = asJsonObject.get(firstColumnName).getAsString();
                String columnTwo = asJsonObject.get(secondColumnName).getAsString();

                extractedMap.put(columnOne, columnTwo);
            }

            result = extractedMap;
        }

        return result;
    }

    /**
     * Map counterpart of extractListFromProperties: properties.key.value is read through
     * extractMap, falling back to defaultValue silently.
     */
    protected Map<String, String> extractMapFromProperties(JsonObject json, String key, String firstColumnName,
            String secondColumnName, Map<String, String> defaultValue) {
        Map<String, String> result = defaultValue;

        if (json.has(PROPERTIES)) {
            JsonObject properties = json.getAsJsonObject(PROPERTIES);
            if (properties.has(key)) {
                JsonObject singleProperty = properties.getAsJsonObject(key);
                result = extractMap(singleProperty, VALUE, firstColumnName, secondColumnName, defaultValue);
            }
        }

        return result;
    }

    /**
     * Sets enabled from json.checked, passing the current flag as the helper's default argument;
     * checked is read from the top level of json, matching where convert writes it.
     */
    protected void updateEnabled(JsonObject json, TranscheckTestProperties property) {
        property.setEnabled(PreferenceTransformerHelper.getBoolean(json, CHECKED, property.isEnabled()));
    }

    /**
     * Reads properties.key.value as a boolean through the helper, with defaultValue as its
     * fallback argument. A missing properties object or key logs an error and returns
     * defaultValue, so the caller's setting stays as it was.
     */
    protected boolean getBooleanFromProperties(JsonObject json, String key, boolean defaultValue) {
        boolean result = defaultValue;

        if (json.has(TranscheckTestUIConverter.PROPERTIES)) {
            JsonObject properties = json.getAsJsonObject(TranscheckTestUIConverter.PROPERTIES);
            if (properties.has(key)) {
                JsonObject singleProperty = properties.getAsJsonObject(key);
                result = PreferenceTransformerHelper.getBoolean(singleProperty, TranscheckTestUIConverter.VALUE,
                        defaultValue);
            } else {
                LOG.error(TranscheckTestUIConverter.MISSING_FIELD + "{}", key);
            }
        } else {
            LOG.error(TranscheckTestUIConverter.MISSING_FIELD + "{}", TranscheckTestUIConverter.PROPERTIES);
        }

        return result;
    }

    /**
     * String variant of getBooleanFromProperties, with the same lookup path, error logging and
     * fallback.
     */
    protected String getStringFromProperties(JsonObject json, String key, String defaultValue) {
        String result = defaultValue;

        if (json.has(TranscheckTestUIConverter.PROPERTIES)) {
            JsonObject properties = json.getAsJsonObject(TranscheckTestUIConverter.PROPERTIES);
            if (properties.has(key)) {
                JsonObject singleProperty = properties.getAsJsonObject(key);
                result = PreferenceTransformerHelper.getString(singleProperty, TranscheckTestUIConverter.VALUE,
                        defaultValue);
            } else {
                LOG.error(TranscheckTestUIConverter.MISSING_FIELD + "{}", key);
            }
        } else {
            LOG.error(TranscheckTestUIConverter.MISSING_FIELD + "{}", TranscheckTestUIConverter.PROPERTIES);
        }

        return result;
    }

    /**
     * Integer variant of the same lookup; it is static, so it reaches only the static constants
     * and logger.
     */
    protected static int getIntFromProperties(JsonObject json, String key, int defaultValue) {
        int result = defaultValue;

        if (json.has(TranscheckTestUIConverter.PROPERTIES)) {
            JsonObject properties = json.getAsJsonObject(TranscheckTestUIConverter.PROPERTIES);
            if (properties.has(key)) {
                JsonObject singleProperty = properties.getAsJsonObject(key);
                result = PreferenceTransformerHelper.getInt(singleProperty, TranscheckTestUIConverter.VALUE,
                        defaultValue);
            } else {
                LOG.error(TranscheckTestUIConverter.MISSING_FIELD + "{}", key);
            }
        } else {
            LOG.error(TranscheckTestUIConverter.MISSING_FIELD + "{}", TranscheckTestUIConverter.PROPERTIES);
        }

        return result;
    }
}
