package org.brarimex.editor.quicktools.services.items;

import java.util.Objects;

import org.brarimex.editor.blacklist.services.BlacklistConfigurationItem;
import org.brarimex.editor.blacklist.services.BlacklistConnectionDescriptor;
import org.brarimex.editor.project.services.QtApplicationConfigurationItem;

/**
 * Adds to the inherited blacklist configuration a duplicate check used before a descriptor is
 * added.
 */
public class QtBlacklistConfigurationItem extends BlacklistConfigurationItem implements QtApplicationConfigurationItem {

    /**
     * Returns false when an existing descriptor has both the same symbolic name and the same URL;
     * a null on either side matches only null. descFromMap, the descriptor being replaced, is not
     * counted.
     */
    public boolean canAddDescriptor(BlacklistConnectionDescriptor newDesc, BlacklistConnectionDescriptor descFromMap) {
        boolean canAdd = true;

        for (BlacklistConnectionDescriptor desc : getBlacklistConnectionDescriptors())
            if (desc != descFromMap && Objects.equals(desc.getSymbolicName(), newDesc.getSymbolicName())
                            && Objects.equals(desc.getUrl(), newDesc.getUrl())) {
                canAdd = false;
                break;
            }

        return canAdd;
    }
}
