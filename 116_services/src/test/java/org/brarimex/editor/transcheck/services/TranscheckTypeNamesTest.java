/*
 * Tests the name lookups of the transcheck type enums and helpers. Each test name must parse back
 * to its TranscheckTestType, and check types must parse by id through ValidationCheckTypeUtils.
 * Property types must resolve from their stored values, and property classes must map to the
 * checks they drive. Unknown names throw IllegalArgumentException instead of returning null.
 */
package org.brarimex.editor.transcheck.services;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.HashSet;

import org.brarimex.editor.transcheck.services.config.TranscheckMistranslationConstants;
import org.brarimex.editor.transcheck.services.config.TranscheckPropertyType;
import org.brarimex.editor.transcheck.services.config.TranscheckTestTypeMapping;
import org.brarimex.editor.transcheck.services.config.properties.SegmentLengthTranscheckProperties;
import org.brarimex.editor.transcheck.services.config.properties.TranscheckTestProperties;
import org.brarimex.tm3.api.transcheck.ConfigurationTypesEnum;
import org.brarimex.tm3.api.transcheck.ValidationCheckType;
import org.junit.jupiter.api.Test;

/**
 * The names under which tests, checks and property types are stored and read back.
 */
class TranscheckTypeNamesTest {

    @Test
    void testNamesParseBackAndSortByTheirOrdinalNumbers() {
        for (TranscheckTestType type : TranscheckTestType.values()) {
            assertEquals(type, TranscheckTestType.parse(type.getTranscheckTestName()));
        }
        // One test name can stand for several checks: consistency gives source consistency and
        // then target consistency, in that order.
        assertArrayEquals(new ValidationCheckType[] { ValidationCheckType.CHECKSOURCECONSISTENCY,
                ValidationCheckType.CHECKTARGETCONSISTENCY },
                TranscheckTestType.parse("consistency").getValidationCheckTypes());
        String[] sorted = TranscheckTestType.sortedValues();
        // sortedValues holds one distinct string per test type, with no duplicates and none
        // missing.
        assertEquals(TranscheckTestType.values().length, new HashSet<>(java.util.Arrays.asList(sorted)).size());
        // The order is pinned at both the first and the tenth position.
        assertEquals(ValidationCheckType.CHECKBLACKLIST.type(), sorted[0]);
        assertEquals(ValidationCheckType.CHECKDIGITMISMATCH.type(), sorted[9]);
        assertThrows(IllegalArgumentException.class, () -> TranscheckTestType.parse("nope"));
        // null is rejected the same way as an unknown name.
        assertThrows(IllegalArgumentException.class, () -> TranscheckTestType.parse(null));
    }

    @Test
    void checkTypesParseByTheirIdOnlyOnceEach() {
        assertEquals(ValidationCheckType.CHECKMISTRANSLATED,
                ValidationCheckTypeUtils.parse(ValidationCheckType.CHECKMISTRANSLATED.type()));
        // There are exactly 28 ids and all are distinct, so no two types share one.
        assertEquals(28, ValidationCheckTypeUtils.getTypes().size());
        assertEquals(28, new HashSet<>(ValidationCheckTypeUtils.getTypes()).size());
        // Not every ValidationCheckType parses: CHECKUNEDITEDALIGNED is an existing type, yet its
        // id is refused.
        assertThrows(IllegalArgumentException.class,
                () -> ValidationCheckTypeUtils.parse(ValidationCheckType.CHECKUNEDITEDALIGNED.type()));
        assertThrows(IllegalArgumentException.class, () -> ValidationCheckTypeUtils.parse(null));
    }

    @Test
    void propertyTypesReadBackFromTheEngineNamesAndTheLocalMistranslationName() {
        // Engine property types resolve by the enum's toString form, and the mistranslation type
        // resolves by a local constant.
        assertEquals(TranscheckPropertyType.BOOLEAN, TranscheckPropertyType.getType(ConfigurationTypesEnum.BOOLEAN.toString()));
        assertEquals(TranscheckPropertyType.MISTRANSLATED_CONFIG,
                TranscheckPropertyType.getType(TranscheckMistranslationConstants.MISTRANSLATED_CONFIG_PROPERTY_TYPE));
        for (TranscheckPropertyType type : TranscheckPropertyType.values()) {
            // Every value must round-trip through getValue and getType.
            assertEquals(type, TranscheckPropertyType.getType(type.getValue()));
        }
        // Matching is exact, so a near-miss name is refused.
        assertThrows(IllegalArgumentException.class, () -> TranscheckPropertyType.getType("boolean?"));
    }

    @Test
    void propertyClassesMapToTheChecksTheyDrive() {
        TranscheckTestTypeMapping mapping = new TranscheckTestTypeMapping();
        // One properties class can drive two checks, here segment length and paragraph length.
        assertArrayEquals(new ValidationCheckType[] { ValidationCheckType.CHECKSEGMENTLENGTH,
                ValidationCheckType.CHECKPARAGRAPHLENGTH }, mapping.getValidationCheckType(SegmentLengthTranscheckProperties.class));
        // The base properties class has no mapping and yields null rather than throwing.
        assertNull(mapping.getValidationCheckType(TranscheckTestProperties.class));
    }
}
