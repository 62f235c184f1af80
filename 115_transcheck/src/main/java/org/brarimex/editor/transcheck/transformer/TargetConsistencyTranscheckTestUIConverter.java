/*
 * Converts target-consistency check settings between the properties object and the UI's map and
 * JSON form. convert builds a nested map keyed by the check name, holding a "checked" flag and a
 * "properties" map of wrapped option values. updateProperties goes the other way, copying booleans
 * from JSON onto the same properties object. The diff-highlight option takes part in both
 * directions only while DevelopmentFeatureSwitch.DIFF_HIGHLIGHT2 is on, and it passes through the
 * shared enum parser, turning parse failures into logged errors and fallback values.
 */
package org.brarimex.editor.transcheck.transformer;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.commons.services.parser.EnumParserException;
import org.brarimex.editor.commons.utils.DevelopmentFeatureSwitch;
import org.brarimex.editor.transcheck.services.config.properties.TargetConsistencyTranscheckProperties;
import org.brarimex.editor.transcheck.services.config.properties.TranscheckPropertiesDiffHighlightOption;
import org.brarimex.editor.transcheck.services.config.properties.TranscheckTestProperties;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TargetConsistencyTranscheckTestUIConverter extends TranscheckTestUIConverter
{

    private static final Logger LOG = LoggerFactory.getLogger(TargetConsistencyTranscheckTestUIConverter.class);

    /**
     * Serves both as the outer key of the map built by convert and as the value of getCheckName,
     * so the UI key and the check name cannot drift apart.
     */
    protected static final String CONSISTENCY_CHECK = "targetConsistency";
    /**
     * The keys below are used by both convertPropertiesValues and updateProperties; renaming one
     * changes the read path and the write path together.
     */
    protected static final String DIFF_HIGHLIGHT_OPTION = "diffHighlightOption";
    protected static final String EXCLUDE_CONTEXT_MATCHES = "excludeContextMatches";
    protected static final String EXCLUDE_EXACT_MATCHES = "excludeExactMatches";
    protected static final String IGNORE_CASE_SENSITIVE = "ignoreCaseSensitive";
    protected static final String IGNORE_NUMBERS = "ignoreNumbers";
    protected static final String IGNORE_TAGS = "ignoreTags";
    protected static final String IGNORE_PUNCTUATION = "ignorePunctuation";
    protected static final String IGNORE_WHITESPACE = "ignoreWhitespace";

    /**
     * One parser instance per converter, used in both directions: option to UI string and UI
     * string back to option.
     */
    private DifferenceHighlightUIEnumParser _diffHighlightUIEnumParser = new DifferenceHighlightUIEnumParser();

    @Override
    public Map<String, Object> convert(TranscheckTestProperties properties)
    {
        // Precondition: callers must pass target-consistency properties, otherwise the cast throws
        // ClassCastException.
        TargetConsistencyTranscheckProperties property = (TargetConsistencyTranscheckProperties) properties;
        Map<String, Object> convertedProperty = new HashMap<String, Object>();
        // Result shape, for example {"targetConsistency": {"checked": true, "properties": {...}}}.
        convertedProperty.put(CONSISTENCY_CHECK, convertTranscheckOptions(property));
        return convertedProperty;
    }

    @Override
    public String getCheckName()
    {
        return CONSISTENCY_CHECK;
    }

    @Override
    public void updateProperties(TranscheckTestProperties properties, JsonObject json)
    {
        TargetConsistencyTranscheckProperties property = (TargetConsistencyTranscheckProperties) properties;
        // The enabled flag is handled first by the inherited helper; the options below follow the
        // same order as the keys written by convertPropertiesValues.
        updateEnabled(json, property);
        // Each option's present value is passed as the last argument alongside its JSON key.
        property.setIgnoreCaseSensitive(getBooleanFromProperties(json, IGNORE_CASE_SENSITIVE,
                property.isIgnoreCaseSensitive()));
        property.setIgnoreNumbers(getBooleanFromProperties(json, IGNORE_NUMBERS, property.isIgnoreNumbers()));
        property.setIgnoreTags(getBooleanFromProperties(json, IGNORE_TAGS, property.isIgnoreTags()));
        property.setIgnoreWhitespace(getBooleanFromProperties(json, IGNORE_WHITESPACE, property.isIgnoreWhitespace()));
        property.setExcludeContextMatches(getBooleanFromProperties(json, EXCLUDE_CONTEXT_MATCHES,
                property.isExcludeContextMatches()));
        property.setExcludeExactMatches(getBooleanFromProperties(json, EXCLUDE_EXACT_MATCHES,
                property.isExcludeExactMatches()));
        property.setIgnorePunctuation(getBooleanFromProperties(json, IGNORE_PUNCTUATION,
                property.isIgnorePunctuation()));
        // Reading the option is gated by the same switch as writing it in convertPropertiesValues,
        // so the UI never sends back a key it was not given.
        if (DevelopmentFeatureSwitch.DIFF_HIGHLIGHT2)
        {
            // Round trip: the current option is turned into a string as the fallback, looked up
            // under DIFF_HIGHLIGHT_OPTION, then parsed back; if parsing fails the property is set
            // to null.
            property.setTargetConsistencyDiffHighlightOption(parseToTranscheckDiffHiglightOption(getStringFromProperties(json,
                    DIFF_HIGHLIGHT_OPTION, parseDiffHighlightOptionToString(property.getTargetConsistencyDiffHighlightOption()))));
        }
    }

    private Map<String, Object> convertPropertiesValues(TargetConsistencyTranscheckProperties property)
    {
        Map<String, Object> propertiesValue = new HashMap<String, Object>();
        propertiesValue.put(IGNORE_CASE_SENSITIVE, convertSingleProperty(property.isIgnoreCaseSensitive()));
        propertiesValue.put(IGNORE_NUMBERS, convertSingleProperty(property.isIgnoreNumbers()));
        propertiesValue.put(IGNORE_TAGS, convertSingleProperty(property.isIgnoreTags()));
        propertiesValue.put(IGNORE_WHITESPACE, convertSingleProperty(property.isIgnoreWhitespace()));
        propertiesValue.put(EXCLUDE_CONTEXT_MATCHES, convertSingleProperty(property.isExcludeContextMatches()));
        propertiesValue.put(EXCLUDE_EXACT_MATCHES, convertSingleProperty(property.isExcludeExactMatches()));
        propertiesValue.put(IGNORE_PUNCTUATION, convertSingleProperty(property.isIgnorePunctuation()));
        // Without the switch the "properties" map has seven entries; with it an eighth,
        // diffHighlightOption, is added.
        if (DevelopmentFeatureSwitch.DIFF_HIGHLIGHT2)
        {
            propertiesValue.put(
                    DIFF_HIGHLIGHT_OPTION,
                    convertSingleProperty(parseDiffHighlightOptionToString(property.getTargetConsistencyDiffHighlightOption())));
        }
        return propertiesValue;
    }

    private Map<String, Object> convertTranscheckOptions(TargetConsistencyTranscheckProperties property)
    {
        Map<String, Object> testPropertyOptions = new HashMap<String, Object>();
        // "checked" holds the raw boolean, while each option in "properties" is wrapped by
        // convertSingleProperty.
        testPropertyOptions.put("checked", property.isEnabled());
        testPropertyOptions.put("properties", convertPropertiesValues(property));
        return testPropertyOptions;
    }

    private DifferenceHighlightUIEnumParser getDiffHighlightUIEnumParser()
    {
        return _diffHighlightUIEnumParser;
    }

    private String parseDiffHighlightOptionToString(
            TranscheckPropertiesDiffHighlightOption sourceConsistencyDiffHighlightOption)
    {
        // On EnumParserException the error is logged and the empty string is returned instead of
        // throwing.
        String option = "";
        try
        {
            option = getDiffHighlightUIEnumParser().parse(sourceConsistencyDiffHighlightOption);
        }
        catch (EnumParserException e)
        {
            LOG.error(e.getMessage(), e);
        }
        return option;
    }

    private TranscheckPropertiesDiffHighlightOption parseToTranscheckDiffHiglightOption(String string)
    {
        // On EnumParserException the error is logged and null is returned, which updateProperties
        // then stores on the property.
        TranscheckPropertiesDiffHighlightOption option = null;
        try
        {
            option = getDiffHighlightUIEnumParser().parse(string);
        }
        catch (EnumParserException e)
        {
            LOG.error(e.getMessage(), e);
        }
        return option;
    }
}
