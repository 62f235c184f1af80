/*
 * Converts source-consistency check settings between SourceConsistencyTranscheckProperties and the
 * UI's maps and JSON. Seven boolean ignore and exclude flags travel in both directions under the
 * "sourceConsistency" entry. The diff highlight option is added only while
 * DevelopmentFeatureSwitch.DIFF_HIGHLIGHT2 is set. That option is turned to and from a string by
 * the single DifferenceHighlightUIEnumParser each converter holds. Parse failures in that
 * conversion are logged rather than thrown, so a bad value yields an empty string going out and
 * null coming in.
 */
package org.brarimex.editor.transcheck.transformer;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.commons.services.parser.EnumParserException;
import org.brarimex.editor.commons.utils.DevelopmentFeatureSwitch;
import org.brarimex.editor.transcheck.services.config.properties.SourceConsistencyTranscheckProperties;
import org.brarimex.editor.transcheck.services.config.properties.TranscheckPropertiesDiffHighlightOption;
import org.brarimex.editor.transcheck.services.config.properties.TranscheckTestProperties;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SourceConsistencyTranscheckTestUIConverter extends TranscheckTestUIConverter {

    private static final Logger LOG = LoggerFactory.getLogger(SourceConsistencyTranscheckTestUIConverter.class);

    protected static final String CONSISTENCY_CHECK = "sourceConsistency";
    protected static final String DIFF_HIGHLIGHT_OPTION = "diffHighlightOption";
    /**
     * Unlike the other converters, this check uses excludeContextMatches and excludeExactMatches
     * as UI keys, not skipContextMatches and skipExactMatches.
     */
    protected static final String EXCLUDE_CONTEXT_MATCHES = "excludeContextMatches";
    protected static final String EXCLUDE_EXACT_MATCHES = "excludeExactMatches";
    protected static final String IGNORE_CASE_SENSITIVE = "ignoreCaseSensitive";
    protected static final String IGNORE_NUMBERS = "ignoreNumbers";
    protected static final String IGNORE_TAGS = "ignoreTags";
    protected static final String IGNORE_PUNCTUATION = "ignorePunctuation";
    protected static final String IGNORE_WHITESPACE = "ignoreWhitespace";

    /**
     * One parser instance per converter, used for both directions through
     * getDiffHighlightUIEnumParser.
     */
    private DifferenceHighlightUIEnumParser _diffHighlightUIEnumParser = new DifferenceHighlightUIEnumParser();

    @Override
    public Map<String, Object> convert(TranscheckTestProperties properties) {
        // The cast throws ClassCastException for properties of any other check.
        SourceConsistencyTranscheckProperties property = (SourceConsistencyTranscheckProperties) properties;
        Map<String, Object> convertedProperty = new HashMap<String, Object>();
        // Output shape: {"sourceConsistency": {"checked": enabled, "properties": {...}}}.
        convertedProperty.put(CONSISTENCY_CHECK, convertTranscheckOptions(property));
        return convertedProperty;
    }

    @Override
    public String getCheckName() {
        return CONSISTENCY_CHECK;
    }

    @Override
    public void updateProperties(TranscheckTestProperties properties, JsonObject json) {
        // Same cast rule as in convert: only source-consistency properties are accepted.
        SourceConsistencyTranscheckProperties property = (SourceConsistencyTranscheckProperties) properties;

        updateEnabled(json, property);
        property.setIgnoreCaseSensitive(getBooleanFromProperties(json, IGNORE_CASE_SENSITIVE, property.isIgnoreCaseSensitive()));
        property.setIgnoreNumbers(getBooleanFromProperties(json, IGNORE_NUMBERS, property.isIgnoreNumbers()));
        property.setIgnoreTags(getBooleanFromProperties(json, IGNORE_TAGS, property.isIgnoreTags()));
        property.setIgnoreWhitespace(getBooleanFromProperties(json, IGNORE_WHITESPACE, property.isIgnoreWhitespace()));
        property.setExcludeContextMatches(getBooleanFromProperties(json, EXCLUDE_CONTEXT_MATCHES,
                property.isExcludeContextMatches()));
        property.setExcludeExactMatches(getBooleanFromProperties(json, EXCLUDE_EXACT_MATCHES, property.isExcludeExactMatches()));
        property.setIgnorePunctuation(getBooleanFromProperties(json, IGNORE_PUNCTUATION, property.isIgnorePunctuation()));

        // The diff highlight option is read only when the feature switch is on; otherwise the
        // stored option is not touched. The current option is first turned into a string to serve
        // as the third argument to getStringFromProperties. The resulting string is then parsed
        // back to the enum, so a value that fails parsing sets null on the property.
        if (DevelopmentFeatureSwitch.DIFF_HIGHLIGHT2) {
            property.setSourceConsistencyDiffHighlightOption(parseToTranscheckDiffHiglightOption(getStringFromProperties(json,
                    DIFF_HIGHLIGHT_OPTION, parseDiffHighlightOptionToString(property.getSourceConsistencyDiffHighlightOption()))));
        }
    }

    private Map<String, Object> convertPropertiesValues(SourceConsistencyTranscheckProperties property) {
        Map<String, Object> propertiesValue = new HashMap<String, Object>();
        propertiesValue.put(IGNORE_CASE_SENSITIVE, convertSingleProperty(property.isIgnoreCaseSensitive()));
        propertiesValue.put(IGNORE_NUMBERS, convertSingleProperty(property.isIgnoreNumbers()));
        propertiesValue.put(IGNORE_TAGS, convertSingleProperty(property.isIgnoreTags()));
        propertiesValue.put(IGNORE_WHITESPACE, convertSingleProperty(property.isIgnoreWhitespace()));
        propertiesValue.put(EXCLUDE_CONTEXT_MATCHES, convertSingleProperty(property.isExcludeContextMatches()));
        propertiesValue.put(EXCLUDE_EXACT_MATCHES, convertSingleProperty(property.isExcludeExactMatches()));
        propertiesValue.put(IGNORE_PUNCTUATION, convertSingleProperty(property.isIgnorePunctuation()));
        // Mirrors the switch in updateProperties, so the diffHighlightOption key appears in the
        // output only when the same build also reads it back.
        if (DevelopmentFeatureSwitch.DIFF_HIGHLIGHT2) {
            propertiesValue.put(DIFF_HIGHLIGHT_OPTION,
                    convertSingleProperty(parseDiffHighlightOptionToString(property.getSourceConsistencyDiffHighlightOption())));
        }
        return propertiesValue;
    }

    private Map<String, Object> convertTranscheckOptions(SourceConsistencyTranscheckProperties property) {
        Map<String, Object> testPropertyOptions = new HashMap<String, Object>();
        testPropertyOptions.put("checked", property.isEnabled());
        testPropertyOptions.put("properties", convertPropertiesValues(property));
        return testPropertyOptions;
    }

    private DifferenceHighlightUIEnumParser getDiffHighlightUIEnumParser() {
        return _diffHighlightUIEnumParser;
    }

    /**
     * Uses the parser's enum-to-string overload. On EnumParserException it logs the error and
     * returns the empty string it started with.
     */
    private String parseDiffHighlightOptionToString(TranscheckPropertiesDiffHighlightOption sourceConsistencyDiffHighlightOption) {
        String option = "";
        try {
            option = getDiffHighlightUIEnumParser().parse(sourceConsistencyDiffHighlightOption);
        } catch (EnumParserException e) {
            LOG.error(e.getMessage(), e);
        }
        return option;
    }

    /**
     * Uses the parser's string-to-enum overload. On EnumParserException it logs the error and
     * returns null.
     */
    private TranscheckPropertiesDiffHighlightOption parseToTranscheckDiffHiglightOption(String string) {
        TranscheckPropertiesDiffHighlightOption option = null;
        try {
            option = getDiffHighlightUIEnumParser().parse(string);
        } catch (EnumParserException e) {
            LOG.error(e.getMessage(), e);
        }
        return option;
    }
}
