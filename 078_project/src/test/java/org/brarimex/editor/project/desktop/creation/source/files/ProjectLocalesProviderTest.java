/*
 * Checks suggestProjectLocaleChanges with source en-US, current target de-DE, the flag true, and
 * files en-US to fr-FR and en-US with a null target. The source must stay en-US and the result
 * must have exactly two targets, so the file pair with a null target adds no target.
 */
package org.brarimex.editor.project.desktop.creation.source.files;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.brarimex.editor.commons.utils.LocalePair;
import org.brarimex.editor.project.services.configuration.ProjectLocalesData;
import org.brarimex.foundation.locale.Locale;
import org.junit.jupiter.api.Test;

class ProjectLocalesProviderTest {

    @Test
    void fileWithoutTargetLocaleAddsNoTargetWhenTheSourceIsFixed() {
        Locale en = Locale.makeLocale("en-US");
        Locale de = Locale.makeLocale("de-DE");
        Locale fr = Locale.makeLocale("fr-FR");

        ProjectLocalesData data = new ProjectLocalesProvider().suggestProjectLocaleChanges(en, List.of(de), true,
                List.of(new LocalePair(en, fr), new LocalePair(en, null)));

        assertEquals(en, data.getSourceLocale());
        // Two targets here means the null-target pair added nothing beyond the two real targets.
        assertEquals(2, data.getTargetLocales().size());
    }
}
