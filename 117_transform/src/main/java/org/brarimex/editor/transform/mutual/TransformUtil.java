/*
 * Static helpers copy values into the maps and lists that make up transform output. Each skips the
 * write when the map or list is null or the value is empty, so optional keys stay absent instead
 * of holding null or empty values. String inputs are converted to Boolean, Integer or a truncated
 * float as they are stored. Maps and lists are filtered so that only non-empty ones are collected.
 */
package org.brarimex.editor.transform.mutual;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.brarimex.editor.commons.utils.DateUtils;
import org.brarimex.editor.commons.utils.StringUtils;

public class TransformUtil {

    public static void addBooleanToMap(Map<String, Object> map, String key, String value) {
        if (map != null && StringUtils.isNotEmpty(value)) {
            // Boolean.valueOf gives true only for "true" in any letter case, so any other
            // non-empty text stores false.
            map.put(key, Boolean.valueOf(value));
        }
    }

    public static void addDateToMap(Map<String, Object> map, String key, Date value) {
        if (map != null && value != null) {
            Long date = DateUtils.convertDateToTimestamp(value);
            map.put(key, date);
        }
    }

    public static void addFloatAsIntegerIntoMap(Map<String, Object> map, String key, String value) {
        if (map != null && StringUtils.isNotEmpty(value)) {
            // intValue truncates toward zero, so "12.9" stores 12 and "-1.5" stores -1.
            // Non-numeric text throws NumberFormatException.
            Float parseFloat = Float.parseFloat(value);
            map.put(key, parseFloat.intValue());
        }
    }

    public static void addIntegerToMap(Map<String, Object> map, String key, String value) {
        if (map != null && StringUtils.isNotEmpty(value)) {
            map.put(key, Integer.valueOf(value));
        }
    }

    @SafeVarargs
    public static void addListsToCollection(List<Object> collectedLists, List<Object>... lists) {
        if (collectedLists != null && lists != null) {
            // Each non-empty list is added as one element, not flattened, so two lists give two
            // entries.
            Stream.of(lists).filter(CollectionUtils::isNotEmpty).forEach(collectedLists::add);
        }
    }

    public static void addListToMap(Map<String, Object> map, String key, List<Object> value) {
        if (map != null && CollectionUtils.isNotEmpty(value)) {
            map.put(key, value);
        }
    }

    @SafeVarargs
    public static void addMapsToList(List<Object> collectedMaps, Map<String, Object>... maps) {
        if (collectedMaps != null) {
            // Empty or null maps are dropped, and the rest are appended in argument order.
            Stream.of(maps).filter(MapUtils::isNotEmpty).forEach(collectedMaps::add);
        }
    }

    public static void addStringToMap(Map<String, Object> map, String key, String value) {
        if (map != null && StringUtils.isNotEmpty(value)) {
            map.put(key, value);
        }
    }

    /**
     * The three-argument overload skips the key, but this one always writes it when the map
     * exists, using defaultValue for any value that StringUtils.isNotBlank rejects.
     */
    public static void addStringToMap(Map<String, Object> map, String key, String value, String defaultValue) {
        if (map != null) {
            if (StringUtils.isNotBlank(value)) {
                map.put(key, value);
            } else {
                map.put(key, defaultValue);
            }
        }
    }

    @SafeVarargs
    public static List<Object> collectMaps(Map<String, Object>... maps) {
        List<Object> collectedMaps = new ArrayList<>();
        if (maps != null) {
            collectedMaps = Stream.of(maps).filter(MapUtils::isNotEmpty).collect(Collectors.toList());
        }
        return collectedMaps;
    }

    private TransformUtil() {
    }
}
