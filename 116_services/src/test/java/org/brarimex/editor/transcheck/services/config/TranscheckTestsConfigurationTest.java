/*
 * Tests TranscheckTestsConfiguration on four points: which validation checks its enabled tests
 * produce and in what order, lookups of absent names, what clear keeps, and that clone copies each
 * test rather than sharing it. Every test configuration is built through the helper below, whose
 * display name is the id followed by " name".
 */
package org.brarimex.editor.transcheck.services.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.brarimex.editor.transcheck.services.TranscheckTestType;
import org.brarimex.tm3.api.transcheck.ValidationCheckType;
import org.junit.jupiter.api.Test;

/**
 * The rules the per-test settings of a transcheck run rest on: which checks a configuration turns
 * on, what clearing keeps, and that a clone is a separate copy.
 */
class TranscheckTestsConfigurationTest {

    private static SingleTranscheckTestConfiguration test(String id, boolean enabled, TranscheckProperty... props) {
        TranscheckProperties properties = new TranscheckProperties();
        for (TranscheckProperty p : props) {
            properties.addTranscheckProperty(p);
        }
        // The id serves both as the key of the test and as the base of its display name.
        return new SingleTranscheckTestConfiguration(id, id + " name", properties, enabled);
    }

    @Test
    void enabledChecksFollowTheFactoryOrderAndTheConsistencyTestGivesBothChecks() {
        TranscheckTestsConfiguration config = new TranscheckTestsConfiguration();
        config.addTranscheckTest(test(TranscheckTestType.TRANSCHECK_CONSISTENCY_TEST.getTranscheckTestName(), true));
        config.addTranscheckTest(test(ValidationCheckType.CHECKTAGS.type(), false));
        config.addTranscheckTest(test(ValidationCheckType.CHECKBLACKLIST.type(), true));
        // An unknown test id, even when enabled, must contribute no checks and must not cause a
        // failure.
        config.addTranscheckTest(test("noSuchTest", true));

        // Blacklist comes first although it was added after consistency, so the order follows a
        // fixed factory order rather than insertion order. The disabled tags test adds nothing.
        assertEquals(Arrays.asList(ValidationCheckType.CHECKBLACKLIST, ValidationCheckType.CHECKSOURCECONSISTENCY,
                ValidationCheckType.CHECKTARGETCONSISTENCY), config.getEnabledValidationChecks());
        assertFalse(config.isTestEnabled(ValidationCheckType.CHECKTAGS.type()));
        assertFalse(config.isTestEnabled("absent"));
        // An absent test has an empty display name, not null.
        assertEquals("", config.getDisplayTestName("absent"));
    }

    @Test
    void clearKeepsOnlyTheMistranslationTestWithItsRulesAndEnabledFlag() {
        // A property under the mistranslation config id, which clear keeps, placed next to an
        // ordinary property that clear drops.
        TranscheckProperty rules = new TranscheckProperty(
                TranscheckMistranslationConstants.MISTRANSLATED_CONFIG_PROPERTY_ID, "Rules",
                TranscheckPropertyType.MISTRANSLATED_CONFIG, "rules");
        TranscheckProperty other = new TranscheckProperty("other", "Other", TranscheckPropertyType.BOOLEAN, true);
        TranscheckTestsConfiguration config = new TranscheckTestsConfiguration();
        config.addTranscheckTest(test(ValidationCheckType.CHECKMISTRANSLATED.type(), true, other, rules));
        config.addTranscheckTest(test(ValidationCheckType.CHECKTAGS.type(), true));

        // clear drops every test except the mistranslation one, and within that test every
        // property except the rules.
        config.clear();

        assertEquals(Collections.singleton(ValidationCheckType.CHECKMISTRANSLATED.type()),
                config.getTranscheckTestNames());
        SingleTranscheckTestConfiguration kept = config.getTranscheckTest(ValidationCheckType.CHECKMISTRANSLATED.type());
        // The enabled flag survives the clear.
        assertTrue(kept.isEnabled());
        assertEquals(Collections.singleton(rules.getPropertyId()), kept.getProperties().getTranscheckProperties().keySet());

        // Without a mistranslation test, clear leaves nothing at all.
        TranscheckTestsConfiguration empty = new TranscheckTestsConfiguration();
        empty.addTranscheckTest(test(ValidationCheckType.CHECKTAGS.type(), true));
        empty.clear();
        assertTrue(empty.getTranscheckTestNames().isEmpty());
    }

    @Test
    void aCloneIsEqualButChangesToItLeaveTheOriginal() {
        TranscheckTestsConfiguration config = new TranscheckTestsConfiguration();
        config.addTranscheckTest(test(ValidationCheckType.CHECKTAGS.type(), true));

        // The clone starts out equal by test names.
        TranscheckTestsConfiguration copy = config.clone();
        assertEquals(config.getTranscheckTestNames(), copy.getTranscheckTestNames());
        // Disabling the test in the copy must leave the original's test enabled, which holds only
        // if clone copies each test object.
        copy.getTranscheckTest(ValidationCheckType.CHECKTAGS.type()).setEnabled(false);
        // Removing a name that was never added is a no-op, not an error.
        copy.removeTranscheckTest("x");

        assertTrue(config.isTestEnabled(ValidationCheckType.CHECKTAGS.type()));
        assertFalse(copy.isTestEnabled(ValidationCheckType.CHECKTAGS.type()));
        assertNull(copy.getTranscheckTest("x"));
    }
}
