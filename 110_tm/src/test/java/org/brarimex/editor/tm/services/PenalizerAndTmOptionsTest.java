package org.brarimex.editor.tm.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.brarimex.editor.tm.services.penalizer.PenalizerAttributes;
import org.brarimex.tm3.api.PenalizerAttributeConfiguration.PenalizerAttributeOperator;
import org.brarimex.tm3.api.PenalizerAttributeConfiguration.PenalizerAttributeSpec;
import org.brarimex.tm3.api.PenalizerPenalizableAttributeConfiguration;
import org.brarimex.tm3.api.configuration.penalizer.PenalizerConfiguration;
import org.junit.jupiter.api.Test;

/**
 * The penalizer settings turned into the engine's configuration, and the TM options' defaults and
 * change tracking.
 */
class PenalizerAndTmOptionsTest {

    @Test
    void disabledPenaltiesReachTheEngineAsZeroAndKeepTheirValue() {
        PenalizerConfigurationItem item = new PenalizerConfigurationItem();
        item.setMtValue(20);
        item.setMtPenalizationEnabled(false);
        item.setTagPenalizationEnabled(false);
        item.setLocalTmPenalizationEnabled(true);
        item.setLocalTmValue(4);

        PenalizerConfiguration configuration = item.getPenalizerConfiguration();

        assertEquals(0, configuration.getMtValue());
        assertEquals(0.0, configuration.getTagValue());
        assertEquals(0, configuration.getTagMaxValue());
        assertEquals(4, configuration.getLocalTmValue());
        assertEquals(3, configuration.getAlignValue());
        assertEquals(20, item.getMtValue());
        assertTrue(item.isModified());
    }

    @Test
    void legacyAttributeFlagsBecomeNotEqualSpecsWithTheAttributesPenalty() {
        PenalizerConfigurationItem item = new PenalizerConfigurationItem();
        assertNull(item.getPenalizerConfiguration().getPenalizableAttributesConfiguration());

        item.setPenalizableAttributesPenalizationEnabled(true);
        item.setNoMatchFileAttrEnabled(true);
        item.setAttributesValue(7);

        PenalizerPenalizableAttributeConfiguration attributes = item.getPenalizerConfiguration()
                .getPenalizableAttributesConfiguration();
        List<PenalizerAttributeSpec> specs = attributes.getSpecs();
        assertEquals(7, attributes.getPenalty());
        assertEquals(2, specs.size());
        assertEquals(PenalizerAttributes.SPECIAL_ATTRIBUTE_PROJECT.attribute(), specs.get(0).getName());
        assertEquals(PenalizerAttributes.SPECIAL_ATTRIBUTE_FILENAME.attribute(), specs.get(1).getName());
        assertEquals(PenalizerAttributeOperator.NOTEQUAL, specs.get(1).getOperator());

        item.setAttributesPenalizationEnabled(false);
        assertNull(item.getPenalizerConfiguration().getPenalizableAttributesConfiguration());
        assertEquals(0, item.getPenalizerConfiguration().getAttributesValue());
    }

    @Test
    void newTmOptionsHoldDefaultsUnmodifiedAndTrackTheirGroups() {
        TmOptionsConfigurationItem options = new TmOptionsConfigurationItem();

        assertFalse(options.isModified());
        assertEquals(AnalyzeByType.WORDS, options.getLeverageOptions().getAnalyzeBy());
        assertEquals(TuUpdateOption.OVERWRITE, options.getLeverageOptions().getTuUpdateOption());
        assertEquals(TmOptionsConfigurationItem.DEFAULT_FUZZY_TRESHOLD, options.getLeverageOptions().getFuzzyTreshold());

        options.getLeverageOptions().setFuzzyTreshold(TmOptionsConfigurationItem.DEFAULT_FUZZY_TRESHOLD);
        assertFalse(options.isModified());
        options.getCleanupOptions().setWriteUneditedMt(true);
        assertTrue(options.isModified());

        options.clearModified();
        assertFalse(options.isModified());
        options.setNewConfigurationEnabled(true);
        assertTrue(options.isModified());
    }
}
