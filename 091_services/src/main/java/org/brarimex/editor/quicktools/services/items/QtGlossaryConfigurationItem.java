/*
 * Extends the glossary configuration item with a check for whether a connection descriptor
 * duplicates one already held.
 */
package org.brarimex.editor.quicktools.services.items;

import java.util.Objects;

import org.brarimex.editor.glossary.descriptors.GlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.services.GlossaryConfigurationItem;
import org.brarimex.editor.project.services.QtApplicationConfigurationItem;

public class QtGlossaryConfigurationItem extends GlossaryConfigurationItem implements QtApplicationConfigurationItem {

    /**
     * Returns false as soon as a held descriptor matches newDesc on both symbolic name and URL,
     * compared with Objects.equals so two nulls match; the same name with a different URL still
     * returns true.
     */
    public boolean canAddDescriptor(GlossaryConnectionDescriptor newDesc, GlossaryConnectionDescriptor descFromMap) {
        boolean canAdd = true;

        for (GlossaryConnectionDescriptor desc : getGlossaryConnectionDescriptors())
            if (Objects.equals(desc.getSymbolicName(), newDesc.getSymbolicName())
                    && Objects.equals(desc.getUrl(), newDesc.getUrl())) {
                canAdd = false;
                break;
            }

        return canAdd;
    }
}
