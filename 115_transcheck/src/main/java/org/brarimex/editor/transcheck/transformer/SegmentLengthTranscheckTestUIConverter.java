/*
 * Translates the segment-length check's settings between a SegmentLengthTranscheckProperties
 * object and the plain maps and JSON used by a UI. convert builds a one-entry map keyed by
 * "segmentLength". Its value holds the enabled flag under "checked" and a "properties" map of
 * twelve settings, each passed through the inherited convertSingleProperty. updateProperties goes
 * the other way: after updateEnabled, it reads the same twelve keys from a JsonObject and writes
 * them onto the properties object. Both directions share the key constants below, so changing one
 * string changes what is sent to the UI and what is read back.
 */
package org.brarimex.editor.transcheck.transformer;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.transcheck.services.config.properties.SegmentLengthTranscheckProperties;
import org.brarimex.editor.transcheck.services.config.properties.TranscheckTestProperties;

public class SegmentLengthTranscheckTestUIConverter extends TranscheckTestUIConverter {

    /**
     * Key strings used both when emitting values for the UI and when reading them back from JSON,
     * so each must match the name the UI sends and expects.
     */
    protected static final String CHAR_EXPANSION           = "charExpansion";
    protected static final String MAX_CHAR_EXPANSION       = "maxCharExpansion";
    protected static final String MAX_LENGTH_ATTRIBUTE     = "maxLenAttribute";
    protected static final String MAX_SEGMENT_LENGTH       = "maxSegmentLength";
    protected static final String MAX_WORD_EXPANSION       = "maxWordExpansion";
    protected static final String MIN_CHAR_EXPANSION       = "minCharExpansion";
    protected static final String MIN_SEGMENT_LENGTH       = "minSegmentLength";
    protected static final String MIN_WORD_EXPANSION       = "minWordExpansion";
    protected static final String SEGMENT_LENGTH_CHECK     = "segmentLength";
    protected static final String SKIP_CONTEXT_MATCHES     = "skipContextMatches";
    protected static final String SKIP_EXACT_MATCHES       = "skipExactMatches";
    protected static final String STRICT_CHAR_LENGTH       = "strictCharLength";
    protected static final String WORD_EXPANSION           = "wordExpansion";

    @Override
    public Map<String, Object> convert(TranscheckTestProperties properties) {
        // The cast throws ClassCastException if properties of another check are passed, so callers
        // must pair this converter with segment-length properties.
        SegmentLengthTranscheckProperties property = (SegmentLengthTranscheckProperties) properties;
        Map<String, Object> convertedProperty = new HashMap<String, Object>();
        // The result has the shape {"segmentLength": {"checked": enabled, "properties": {...twelve
        // keys...}}}.
        convertedProperty.put(SEGMENT_LENGTH_CHECK, convertTranscheckOptions(property));
        return convertedProperty;
    }

    /**
     * Returns the same key that convert uses at the top level of its map, so a caller can match
     * this converter to its entry.
     */
    @Override
    public String getCheckName() {
        return SEGMENT_LENGTH_CHECK;
    }

    @Override
    public void updateProperties(TranscheckTestProperties properties, JsonObject json) {
        SegmentLengthTranscheckProperties property = (SegmentLengthTranscheckProperties) properties;

        // Settings are handled in groups: each helper below pairs one boolean toggle with its min
        // and max bounds. Every read passes the property's current value as the third argument to
        // the inherited getter.
        updateEnabled(json, property);
        updateStrictCharLength(json, property);
        updateCharExpansion(json, property);
        updateWordExpansion(json, property);
        // These three standalone flags are read last; together with the three groups of three,
        // they cover all twelve keys that convertPropertiesValues emits.
        property.setExcludeExactMatches(getBooleanFromProperties(json, SKIP_EXACT_MATCHES, property.isExcludeExactMatches()));
        property.setExcludeContextMatches(getBooleanFromProperties(json, SKIP_CONTEXT_MATCHES, property.isExcludeContextMatches()));
        property.setMaxLenAttribute(getBooleanFromProperties(json, MAX_LENGTH_ATTRIBUTE, property.isMaxLenAttribute()));
    }

    /**
     * Wraps each of the twelve settings with convertSingleProperty; being a HashMap, the result
     * keeps no insertion order.
     */
    private Map<String, Object> convertPropertiesValues(SegmentLengthTranscheckProperties property) {
        Map<String, Object> propertiesValue = new HashMap<String, Object>();
        propertiesValue.put(SKIP_EXACT_MATCHES, convertSingleProperty(property.isExcludeExactMatches()));
        propertiesValue.put(SKIP_CONTEXT_MATCHES, convertSingleProperty(property.isExcludeContextMatches()));
        propertiesValue.put(STRICT_CHAR_LENGTH, convertSingleProperty(property.isStrictCharLen()));
        // Bounds are emitted as separate keys next to their toggle, for example strictCharLength,
        // minSegmentLength and maxSegmentLength.
        propertiesValue.put(MIN_SEGMENT_LENGTH, convertSingleProperty(property.getMinLength()));
        propertiesValue.put(MAX_SEGMENT_LENGTH, convertSingleProperty(property.getMaxLength()));
        propertiesValue.put(WORD_EXPANSION, convertSingleProperty(property.isWordExpansion()));
        propertiesValue.put(MIN_WORD_EXPANSION, convertSingleProperty(property.getMinPartialWordExpansion()));
        propertiesValue.put(MAX_WORD_EXPANSION, convertSingleProperty(property.getMaxPartialWordExpansion()));
        propertiesValue.put(CHAR_EXPANSION, convertSingleProperty(property.isCharExpansion()));
        propertiesValue.put(MIN_CHAR_EXPANSION, convertSingleProperty(property.getMinPartialCharExpansion()));
        propertiesValue.put(MAX_CHAR_EXPANSION, convertSingleProperty(property.getMaxPartialCharExpansion()));
        propertiesValue.put(MAX_LENGTH_ATTRIBUTE, convertSingleProperty(property.isMaxLenAttribute()));
        return propertiesValue;
    }

    private Map<String, Object> convertTranscheckOptions(SegmentLengthTranscheckProperties property) {
        Map<String, Object> testPropertyOptions = new HashMap<String, Object>();
        // checked carries the raw enabled value, while each entry under properties goes through
        // convertSingleProperty.
        testPropertyOptions.put("checked", property.isEnabled());
        testPropertyOptions.put("properties", convertPropertiesValues(property));
        return testPropertyOptions;
    }

    /**
     * Reads charExpansion, then minCharExpansion and maxCharExpansion, and writes each back before
     * reading the next. The two ints are stored as given, with no check that min does not exceed
     * max.
     */
    private void updateCharExpansion(JsonObject json, SegmentLengthTranscheckProperties property) {
        boolean charExpansion = getBooleanFromProperties(json, CHAR_EXPANSION, property.isCharExpansion());
        property.setCharExpansion(charExpansion);
        int minCharExpansion = getIntFromProperties(json, MIN_CHAR_EXPANSION, property.getMinPartialCharExpansion());
        property.setMinPartialCharExpansion(minCharExpansion);
        int maxCharExpansion = getIntFromProperties(json, MAX_CHAR_EXPANSION, property.getMaxPartialCharExpansion());
        property.setMaxPartialCharExpansion(maxCharExpansion);
    }

    /**
     * Pairs strictCharLength with the minSegmentLength and maxSegmentLength bounds, using the same
     * read-then-set pattern as the other helpers.
     */
    private void updateStrictCharLength(JsonObject json, SegmentLengthTranscheckProperties property) {
        boolean strictCharLength = getBooleanFromProperties(json, STRICT_CHAR_LENGTH, property.isStrictCharLen());
        property.setStrictCharLen(strictCharLength);
        int minLength = getIntFromProperties(json, MIN_SEGMENT_LENGTH, property.getMinLength());
        property.setMinLength(minLength);
        int maxLength = getIntFromProperties(json, MAX_SEGMENT_LENGTH, property.getMaxLength());
        property.setMaxLength(maxLength);
    }

    /**
     * Same pattern for word expansion: the toggle first, then the partial word expansion min and
     * max.
     */
    private void updateWordExpansion(JsonObject json, SegmentLengthTranscheckProperties property) {
        boolean wordExpansion = getBooleanFromProperties(json, WORD_EXPANSION, property.isWordExpansion());
        property.setWordExpansion(wordExpansion);
        int minWordExpansion = getIntFromProperties(json, MIN_WORD_EXPANSION, property.getMinPartialWordExpansion());
        property.setMinPartialWordExpansion(minWordExpansion);
        int maxWordExpansion = getIntFromProperties(json, MAX_WORD_EXPANSION, property.getMaxPartialWordExpansion());
        property.setMaxPartialWordExpansion(maxWordExpansion);
    }
}
