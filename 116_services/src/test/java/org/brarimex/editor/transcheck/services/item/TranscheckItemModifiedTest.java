/*
 * Tests when the two transcheck configuration items count as changed, and what a run configuration
 * keeps. On the options item, adding a test and switching transcheck on counts as a change, the
 * download button does not, and clearItem empties the item. On the project item, clearModified
 * drops the change flags but keeps the values. A run configuration stores each optional error
 * once, and its copy starts with no disabled tests.
 */
package org.brarimex.editor.transcheck.services.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collections;

import org.brarimex.editor.transcheck.services.TranscheckConfigurationErrorType;
import org.brarimex.editor.transcheck.services.config.SingleTranscheckTestConfiguration;
import org.brarimex.editor.transcheck.services.config.TranscheckConfiguration;
import org.brarimex.editor.transcheck.services.config.TranscheckProperties;
import org.brarimex.editor.transcheck.services.config.properties.SpellingTranscheckProperties;
import org.brarimex.editor.transcheck.services.config.properties.TagsTranscheckProperties;
import org.brarimex.tm3.api.transcheck.ValidationCheckType;
import org.junit.jupiter.api.Test;

/**
 * When transcheck settings count as changed (and so get stored), and what a run's scope carries.
 */
class TranscheckItemModifiedTest {

    @Test
    void optionsItemIsModifiedByRealChangesOnlyAndClearingResetsIt() {
        TranscheckOptionsConfigurationItem item = new TranscheckOptionsConfigurationItem();
        assertFalse(item.isModified());
        assertFalse(item.isAnyTranscheckTestEnabled());

        // Neither call counts as a change: false is the active state the item also has after
        // clearItem, and isModified ignores the download button.
        item.setActiveTranscheck(false);
        item.setShowDownloadTranscheckButton(true);
        assertFalse(item.isModified());

        // The final true adds the CHECKTAGS test already enabled, so switching transcheck on
        // afterwards is enough to make the item modified and that check enabled.
        item.addTranscheckTest(new SingleTranscheckTestConfiguration(ValidationCheckType.CHECKTAGS.type(), "Tags",
                new TranscheckProperties(), true));
        item.setActiveTranscheck(true);
        assertTrue(item.isModified());
        assertTrue(item.isAnyTranscheckTestEnabled());
        assertTrue(item.isEnabledTranscheckTest(ValidationCheckType.CHECKTAGS));

        // The test expects that disabling the check through the provided configuration does not
        // reach the item, whose answer stays true.
        item.provideTranscheckConfiguration().getTranscheckTest(ValidationCheckType.CHECKTAGS.type()).setEnabled(false);
        assertTrue(item.isEnabledTranscheckTest(ValidationCheckType.CHECKTAGS));

        item.clearItem();
        assertFalse(item.isModified());
        assertFalse(item.isActiveTranscheck());
        assertTrue(item.getTranscheckTestNames().isEmpty());
    }

    @Test
    void projectItemIsModifiedByAnyCheckSettingAndClearModifiedResetsThemAll() {
        TranscheckProjectConfigurationItem item = new TranscheckProjectConfigurationItem();
        assertFalse(item.isModified());
        // A fresh project item already holds 29 properties objects and is still unmodified.
        assertEquals(29, item.getAllTranscheckProperties().size());

        item.getTranscheckTestProperty(SpellingTranscheckProperties.class).setEnabled(true);
        assertTrue(item.isModified());
        // Resets the flag of the item and of each properties object, but the enabled value just
        // set stays.
        item.clearModified();
        assertFalse(item.isModified());
        assertFalse(item.getTranscheckTestProperty(SpellingTranscheckProperties.class).isModified());
        assertTrue(item.getTranscheckTestProperty(SpellingTranscheckProperties.class).isEnabled());

        item.setShowDownloadTranscheckButton(true);
        assertFalse(item.isModified());
        item.setActiveTranscheck(true);
        assertTrue(item.isModified());
    }

    @Test
    void aRunScopeKeepsOptionalErrorsUniqueAndACopyStartsWithNoDisabledTests() {
        TranscheckConfiguration config = new TranscheckConfiguration(Collections.emptyList(), Collections.emptyList(),
                new ArrayList<>());
        // Any constant would do; taking the first keeps the test independent of the constants'
        // names.
        TranscheckConfigurationErrorType error = TranscheckConfigurationErrorType.values()[0];
        config.addOptionalError(error);
        config.addOptionalError(error);
        // Disabling a test on the original gives the emptiness check on the copy something to
        // leave out.
        config.addDisableTranscheckTest(TagsTranscheckProperties.class);
        assertEquals(1, config.getOptionalErrors().size());

        TranscheckConfiguration copy = new TranscheckConfiguration(config);
        assertTrue(copy.getDisableTranscheckTests().isEmpty());
        // The assertion below expects that removing the error from the copy also empties the
        // original's optional errors.
        copy.removeOptionalError(error);
        assertTrue(config.getOptionalErrors().isEmpty());
    }
}
