/*
 * Declares a single operation that builds TranslatableContent for one XliffSegment. It draws on
 * the glossary project and option items and the editor layout item, with the CopySourceServiceType
 * choosing which variant is produced. Implementations decide how each type is handled.
 */
package org.brarimex.editor.xliff.services;

import org.brarimex.editor.glossary.services.GlossaryOptionsConfigurationItem;
import org.brarimex.editor.glossary.services.GlossaryProjectConfigurationItem;
import org.brarimex.editor.preferences.services.items.EditorLayoutConfigurationItem;
import org.brarimex.foundation3.placeables.TranslatableContentBuilder;
import org.brarimex.foundation3.xliff.model.XliffSegment;

public interface CopySourceService {
    public TranslatableContentBuilder.TranslatableContent getTranslatableContent(
            GlossaryProjectConfigurationItem glossaryProjectConfigurationItem,
            GlossaryOptionsConfigurationItem glossaryOptionsConfigurationItem,
            CopySourceServiceType type,
            XliffSegment segment,
            EditorLayoutConfigurationItem layoutConfigurationItem);

}
