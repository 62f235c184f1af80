/*
 * Tests that a project configuration item converts into the engine's TransCheckConfig and back
 * again. onlyTheEnabledChecksRun converts through
 * TranscheckServiceImpl.convertTranscheckConfiguration. settingsSurviveTheRoundTrip runs
 * TranscheckConfigConverter.updateConfig and then updateItem into a fresh item. The last test
 * checks that a separators config whose switch is off never reaches the engine. Each test builds
 * its own item, so the tests share no state.
 */
package org.brarimex.editor.transcheck.converter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.LinkedHashMap;
import java.util.Map;

import org.brarimex.editor.transcheck.services.config.properties.NumbersTranscheckProperties;
import org.brarimex.editor.transcheck.services.config.properties.PunctuationTranscheckProperties;
import org.brarimex.editor.transcheck.services.config.properties.SegmentLengthTranscheckProperties;
import org.brarimex.editor.transcheck.services.config.properties.SourceConsistencyTranscheckProperties;
import org.brarimex.editor.transcheck.services.config.properties.SpellingTranscheckProperties;
import org.brarimex.editor.transcheck.services.config.properties.TagsTranscheckProperties;
import org.brarimex.editor.transcheck.services.impl.TranscheckServiceImpl;
import org.brarimex.editor.transcheck.services.item.TranscheckProjectConfigurationItem;
import org.brarimex.tm3.api.transcheck.ValidationCheckType;
import org.brarimex.tm3.transcheck.NumberCheckSeparatorsConfig;
import org.brarimex.tm3.transcheck.TransCheckConfig;
import org.junit.jupiter.api.Test;

/**
 * The check settings of a project become the engine's configuration and come back unchanged:
 * only the enabled checks run, and each option keeps its meaning on both sides.
 */
class TranscheckConfigConverterTest {

    @Test
    void onlyTheEnabledChecksRun() {
        // Starting from a new item, only the two checks switched on below are expected in the map,
        // so every other default must be off.
        TranscheckProjectConfigurationItem item = new TranscheckProjectConfigurationItem();
        item.getTranscheckTestProperty(TagsTranscheckProperties.class).setEnabled(true);
        item.getTranscheckTestProperty(NumbersTranscheckProperties.class).setEnabled(true);

        // Converted through the service rather than through the converter directly.
        TransCheckConfig config = new TranscheckServiceImpl().convertTranscheckConfiguration(item);

        assertEquals(2, config.getValidationChecks().size());
        assertTrue(config.getValidationChecks().containsKey(ValidationCheckType.CHECKTAGS));
        // The numbers properties drive the digit-mismatch check.
        assertTrue(config.getValidationChecks().containsKey(ValidationCheckType.CHECKDIGITMISMATCH));
    }

    @Test
    void settingsSurviveTheRoundTrip() {
        TranscheckProjectConfigurationItem item = new TranscheckProjectConfigurationItem();

        NumbersTranscheckProperties numbers = item.getTranscheckTestProperty(NumbersTranscheckProperties.class);
        NumberCheckSeparatorsConfig separators = new NumberCheckSeparatorsConfig(",", ".");
        // Enabled so that the numbers check itself also round-trips through its key in the
        // validation checks map.
        numbers.setEnabled(true);
        numbers.setNumbersIncludeDash(false);
        numbers.setNumberCheckEnableSeparators(true);
        numbers.setNumberCheckSeparatorsConfig(separators);

        SourceConsistencyTranscheckProperties consistency = item
                .getTranscheckTestProperty(SourceConsistencyTranscheckProperties.class);
        consistency.setEnabled(true);
        consistency.setIgnoreCaseSensitive(true);
        consistency.setIgnoreTags(false);

        // Segment length is never enabled here, so its values must round-trip even though the
        // check is disabled.
        SegmentLengthTranscheckProperties length = item.getTranscheckTestProperty(SegmentLengthTranscheckProperties.class);
        length.setMinLength(3);
        length.setMaxLength(80);
        length.setCharExpansion(true);
        length.setMaxPartialCharExpansion(150);

        PunctuationTranscheckProperties punctuation = item.getTranscheckTestProperty(PunctuationTranscheckProperties.class);
        Map<String, String> map = new LinkedHashMap<>();
        // A one-entry map keyed by the question mark.
        map.put("?", "\u00bf");
        punctuation.setPunctuationMap(map);
        punctuation.setDoublePunctuationCheck(false);

        SpellingTranscheckProperties spelling = item.getTranscheckTestProperty(SpellingTranscheckProperties.class);
        spelling.setIgnoreFuzzyTermMatches(true);
        // Spelling stays disabled, and only these two flags are expected back.
        spelling.setExcludeExactMatches(true);

        TransCheckConfig config = new TransCheckConfig();
        // Cleared first so the map holds only the entries that updateConfig adds, because enabled
        // flags are read back from key presence alone.
        config.getValidationChecks().clear();
        TranscheckConfigConverter converter = new TranscheckConfigConverter();
        converter.updateConfig(item, config);

        // Case sensitivity is held the other way round in the engine.
        assertFalse(config.isDoSourceConsistencyCheckCaseSensitive());
        // assertSame shows that the separators object is handed over by reference in both
        // directions, not copied.
        assertSame(separators, config.getDigitmismatchCheckSeparatorsConfig());
        assertEquals(80, config.getSegmentlengthCheckMaxLength());

        // A fresh item, so every value asserted below can only have come from the config.
        TranscheckProjectConfigurationItem back = new TranscheckProjectConfigurationItem();
        converter.updateItem(config, back);

        NumbersTranscheckProperties numbersBack = back.getTranscheckTestProperty(NumbersTranscheckProperties.class);
        assertTrue(numbersBack.isEnabled());
        assertFalse(numbersBack.isNumbersIncludeDash());
        assertTrue(numbersBack.isNumberCheckEnableSeparators());
        assertSame(separators, numbersBack.getNumberCheckSeparatorsConfig());

        SourceConsistencyTranscheckProperties consistencyBack = back
                .getTranscheckTestProperty(SourceConsistencyTranscheckProperties.class);
        assertTrue(consistencyBack.isEnabled());
        // True again after the double negation: true in the properties, false in the engine, then
        // true once more on the way back.
        assertTrue(consistencyBack.isIgnoreCaseSensitive());
        assertFalse(consistencyBack.isIgnoreTags());

        SegmentLengthTranscheckProperties lengthBack = back.getTranscheckTestProperty(SegmentLengthTranscheckProperties.class);
        // Still false because the check was never enabled, even though its four values came back.
        assertFalse(lengthBack.isEnabled());
        assertEquals(3, lengthBack.getMinLength());
        assertEquals(80, lengthBack.getMaxLength());
        assertTrue(lengthBack.isCharExpansion());
        assertEquals(150, lengthBack.getMaxPartialCharExpansion());

        PunctuationTranscheckProperties punctuationBack = back
                .getTranscheckTestProperty(PunctuationTranscheckProperties.class);
        // The punctuation map must come back equal by content; identity is not asserted.
        assertEquals(map, punctuationBack.getPunctuationMap());
        assertFalse(punctuationBack.isDoublePunctuationCheck());

        SpellingTranscheckProperties spellingBack = back.getTranscheckTestProperty(SpellingTranscheckProperties.class);
        assertTrue(spellingBack.isIgnoreFuzzyTermMatches());
        assertTrue(spellingBack.isExcludeExactMatches());
    }

    @Test
    void switchedOffNumberOptionsDoNotReachTheEngine() {
        TranscheckProjectConfigurationItem item = new TranscheckProjectConfigurationItem();
        NumbersTranscheckProperties numbers = item.getTranscheckTestProperty(NumbersTranscheckProperties.class);
        // The separators are set but switched off, and the engine is then expected to see no
        // separators config at all.
        numbers.setNumberCheckSeparatorsConfig(new NumberCheckSeparatorsConfig(",", "."));
        numbers.setNumberCheckEnableSeparators(false);

        TransCheckConfig config = new TranscheckServiceImpl().convertTranscheckConfiguration(item);
        // The result is null rather than the configured object, because the switch gates the
        // value.
        assertNull(config.getDigitmismatchCheckSeparatorsConfig());

        TranscheckProjectConfigurationItem back = new TranscheckProjectConfigurationItem();
        new TranscheckConfigConverter().updateItem(config, back);
        // With no separators in the engine, the switch reads back as off.
        assertFalse(back.getTranscheckTestProperty(NumbersTranscheckProperties.class).isNumberCheckEnableSeparators());
    }
}
