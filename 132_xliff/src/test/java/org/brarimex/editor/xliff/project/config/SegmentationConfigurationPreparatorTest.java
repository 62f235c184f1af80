/*
 * Converts SegmentationConfigurationItem settings into an Apache Commons Configuration and checks
 * the keys the segmenter reads. The first test fills in application rules and expects the trados
 * strategy with its flags, end-of-sentence marks and abbreviations. The second shows that the SRX
 * type alone still yields trados, and that setting an SRX path switches to the srx strategy.
 */
package org.brarimex.editor.xliff.project.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.configuration.Configuration;
import org.brarimex.foundation.locale.Locale;
import org.junit.jupiter.api.Test;

/**
 * A project's segmentation settings become the segmenter configuration: SRX rules only when an SRX
 * file is set, else the application's rules with the chosen end-of-sentence marks.
 */
class SegmentationConfigurationPreparatorTest {

    private final SegmentationConfigurationPreparator _preparator = new SegmentationConfigurationPreparator();

    @Test
    void applicationRulesCarryTheRuleFlagsAndEndOfSentenceMarks() {
        SegmentationConfigurationItem item = new SegmentationConfigurationItem();
        item.setSegmentationType(SegmentationType.APPLICATION);
        item.setRule2Enabled(false);
        item.setTabEsm(true);
        item.setLineFeedEsm(true);
        item.setEsmCharacters(Arrays.asList("!", "?"));
        item.setAbbreviationsMap(Collections.singletonMap(Locale.US, Arrays.asList("Dr.", "etc.")));
        item.setSegmentationOnBreak(true);

        Configuration configuration = _preparator.createSegmenterConfiguration(item, Locale.US);

        assertEquals("trados", configuration.getString("segmenter.default.strategy"));
        assertFalse(configuration.getBoolean("segmenter.strategy.trados.rule2enabled"));
        // The marks list starts with "nl" and "tab" for the line-feed and tab flags, then the
        // chosen characters in order: [nl, tab, !, ?].
        assertEquals(Arrays.asList("nl", "tab", "!", "?"),
                configuration.getList("breakiterator.strategy.sentence.trados.esps"));
        // Only the abbreviations stored for the requested locale, US, are expected under this key.
        assertEquals(Arrays.asList("Dr.", "etc."), configuration.getList("abbreviations"));
        // Segmentation on break becomes the brsegmenter flag. Whitespace normalization is expected
        // off even though the item never sets it.
        assertEquals(Boolean.TRUE, configuration.getProperty("segmenter.default.brsegmenter"));
        assertEquals(Boolean.FALSE, configuration.getProperty("segmenter.normalizewhitespace"));
    }

    @Test
    void srxIsUsedOnlyWithAFile() {
        SegmentationConfigurationItem item = new SegmentationConfigurationItem();
        item.setSegmentationType(SegmentationType.SRX);

        // No SRX file is set yet, so trados is expected despite the SRX type.
        assertEquals("trados",
                _preparator.createSegmenterConfiguration(item, Locale.US).getString("segmenter.default.strategy"));

        item.setSrxFilePath("/rules/en.srx");
        Configuration configuration = _preparator.createSegmenterConfiguration(item, Locale.US);
        assertEquals("srx", configuration.getString("segmenter.default.strategy"));
        assertEquals("/rules/en.srx", configuration.getString("breakiterator.strategy.sentence.srx.rules"));
        // With SRX active, no trados end-of-sentence marks are set, and Commons Configuration's
        // getList returns an empty list for the absent key.
        List<?> noRules = configuration.getList("breakiterator.strategy.sentence.trados.esps");
        assertEquals(0, noRules.size());
    }
}
