/*
 * Checks that three configuration storagers write an item into an in-memory configuration store
 * and read the same values back. Each test gets a default item by loading at FACTORY level with no
 * store or path, changes some settings, stores the item at USER level under the ROOT element and
 * loads it again from the store. The store is rebuilt before every test, so no test sees another
 * test's writes. The mark-segment-state test also builds, by hand, the element that
 * LEVERAGED_SEGMENT_STATE_OPTIONS names, and checks that loading reads it and that storing removes
 * it.
 */
package org.brarimex.editor.tm.store;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.brarimex.editor.configuration.service.impl.MemoryStoreImpl;
import org.brarimex.editor.configuration.services.ConfigurationStoreService;
import org.brarimex.editor.configuration.services.ElementReference;
import org.brarimex.editor.project.services.ConfigurationItemLevel;
import org.brarimex.editor.project.services.configuration.MlProjectOptionsType;
import org.brarimex.editor.tm.services.AnalyzeByType;
import org.brarimex.editor.tm.services.LeverageOptions;
import org.brarimex.editor.tm.services.TmOptionsConfigurationItem;
import org.brarimex.editor.tm.services.TuUpdateOption;
import org.brarimex.editor.tm.services.project.config.MarkSegmentStateTmOptionsItem;
import org.brarimex.editor.tm.services.project.config.MtConfigurationItem;
import org.brarimex.foundation3.xliff.model.XliffTargetStateQualifierEnum;
import org.brarimex.tm3.api.configuration.attributes.CleanupAttributes;
import org.brarimex.tm3.mt.model.DeepLFormality;
import org.brarimex.tm3.mt.model.MicrosoftRegion;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class StoragerRoundTripTest {

    /**
     * Top-level element that every test passes to the storagers as the path to read and write
     * under.
     */
    private static final String ROOT = "project";

    private ConfigurationStoreService _store;

    @BeforeEach
    void createStore() {
        // A new, empty store for each test, with ROOT added as a top-level element (null parent,
        // null value) before any storager touches it.
        _store = new MemoryStoreImpl();
        _store.addProperty(null, ROOT, null);
    }

    @Test
    void tmOptionsAreReadBackAsStored() {
        TmOptionsConfigurationItemStorager storager = new TmOptionsConfigurationItemStorager();
        // FACTORY level takes a null store and path here and returns defaults, which the test then
        // overrides.
        TmOptionsConfigurationItem item = storager.loadItem(ConfigurationItemLevel.FACTORY,
                MlProjectOptionsType.STANDARD, null, null);
        LeverageOptions options = item.getLeverageOptions();
        options.setFuzzyTreshold(63);
        options.setAnalyzeBy(AnalyzeByType.WORDS);
        // Inverting whatever the default is means the value read back can match only if the flag
        // was really stored.
        options.setCalculateInternalFuzzy(!options.isCalculateInternalFuzzy());
        options.setInternalFuzzyValue(81);
        options.setTuUpdateOption(TuUpdateOption.OVERWRITE);
        // assertEquals on lists compares both content and order, so these lists must come back in
        // the order given.
        options.setIgnoreStateQualifier(Arrays.asList(XliffTargetStateQualifierEnum.MT_SUGGESTION));
        options.setCopySourceTokens(Arrays.asList("NUMBER", "URL"));
        // A fresh CleanupAttributes with one hard-coded attribute and one query attribute replaces
        // the item's cleanup attributes as a whole.
        CleanupAttributes cleanup = new CleanupAttributes();
        cleanup.setHardCodedQueryAttributes(Collections.singletonMap("client", "ACME"));
        cleanup.setTxlfQueryAttributes(Arrays.asList("domain"));
        item.getCleanupOptions().setCleanupAttributes(cleanup);

        storager.storeItem(item, ConfigurationItemLevel.USER, _store, ROOT);
        assertTrue(storager.isItemAvailable(ConfigurationItemLevel.USER, _store, ROOT));
        LeverageOptions read = storager.loadItem(ConfigurationItemLevel.USER, MlProjectOptionsType.STANDARD,
                _store, ROOT).getLeverageOptions();

        assertEquals(63, read.getFuzzyTreshold());
        assertEquals(AnalyzeByType.WORDS, read.getAnalyzeBy());
        assertEquals(options.isCalculateInternalFuzzy(), read.isCalculateInternalFuzzy());
        assertEquals(81, read.getInternalFuzzyValue());
        assertEquals(TuUpdateOption.OVERWRITE, read.getTuUpdateOption());
        assertEquals(Arrays.asList(XliffTargetStateQualifierEnum.MT_SUGGESTION), read.getIgnoreStateQualifier());
        assertEquals(Arrays.asList("NUMBER", "URL"), read.getCopySourceTokens());
        // The cleanup values are checked on a second full load of the item, separately from the
        // leverage options read above.
        TmOptionsConfigurationItem again = storager.loadItem(ConfigurationItemLevel.USER,
                MlProjectOptionsType.STANDARD, _store, ROOT);
        assertEquals("ACME", again.getCleanupOptions().getCleanupAttributes().getHardCodedQueryAttributes().get("client"));
        assertEquals(Arrays.asList("domain"), again.getCleanupOptions().getCleanupAttributes().getTxlfQueryAttributes());
    }

    @Test
    void machineTranslationSettingsKeepRegionAndFormality() {
        MtConfigurationItemStorager storager = new MtConfigurationItemStorager();
        MtConfigurationItem item = storager.loadItem(ConfigurationItemLevel.FACTORY, MlProjectOptionsType.STANDARD,
                null, null);
        item.setEnabledDeepL(true);
        item.setApiKeyDeepL("deepl-key");
        item.setDeepLFormality(DeepLFormality.LESS);
        item.setMsRegion(MicrosoftRegion.WEST_EUROPE);
        List<String> headers = Arrays.asList("X-One: 1", "X-Two: 2");
        // The header list is compared with equals, so both entries must come back in the same
        // order.
        item.setCustomMtHeaders(headers);

        storager.storeItem(item, ConfigurationItemLevel.USER, _store, ROOT);
        MtConfigurationItem read = storager.loadItem(ConfigurationItemLevel.USER, MlProjectOptionsType.STANDARD,
                _store, ROOT);

        assertTrue(read.isEnabledDeepL());
        assertEquals("deepl-key", read.getApiKeyDeepL());
        assertEquals(DeepLFormality.LESS, read.getDeepLFormality());
        assertEquals(MicrosoftRegion.WEST_EUROPE, read.getMsRegion());
        assertEquals(headers, read.getCustomMtHeaders());
    }

    @Test
    void markSegmentStateReadsTheOldElementNameAndReplacesItOnSave() {
        ElementReference root = _store.getElement(null, ROOT);
        // Builds the settings by hand under ROOT, in the element named by
        // LEVERAGED_SEGMENT_STATE_OPTIONS, holding only the exact-match flag, stored as the text
        // "false".
        ElementReference old = _store.addProperty(root, MarkSegmentStateTmOptionsItemStorager.LEVERAGED_SEGMENT_STATE_OPTIONS,
                null);
        _store.addProperty(old, MarkSegmentStateTmOptionsItemStorager.MARK_EXACT_MATCHES_AS_TRANSLATED, "false");
        MarkSegmentStateTmOptionsItemStorager storager = new MarkSegmentStateTmOptionsItemStorager();

        MarkSegmentStateTmOptionsItem read = storager.loadItem(ConfigurationItemLevel.USER,
                MlProjectOptionsType.STANDARD, _store, ROOT);
        // The exact-match flag comes from the hand-built element, which shows that the storager
        // reads that element name.
        assertFalse(read.isMarkExactMatchesAsTranslated());
        // a flag missing from the store reads as true
        assertTrue(read.isMarkContextMatchesAsTranslated());

        // Changing a second flag lets the reread below show that both flags survive the move into
        // the element that storeItem writes.
        read.setMarkContextMatchesAsTranslated(false);
        storager.storeItem(read, ConfigurationItemLevel.USER, _store, ROOT);
        // Storing removes the hand-built element from ROOT, so after this the values can come only
        // from what storeItem wrote.
        assertFalse(_store.containsElement(root, MarkSegmentStateTmOptionsItemStorager.LEVERAGED_SEGMENT_STATE_OPTIONS));
        MarkSegmentStateTmOptionsItem reread = storager.loadItem(ConfigurationItemLevel.USER,
                MlProjectOptionsType.STANDARD, _store, ROOT);
        assertFalse(reread.isMarkContextMatchesAsTranslated());
        // The exact-match false that was set in the removed element is still false, so storeItem
        // carried it over.
        assertFalse(reread.isMarkExactMatchesAsTranslated());
    }
}
