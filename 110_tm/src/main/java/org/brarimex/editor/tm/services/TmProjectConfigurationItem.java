/*
 * Holds per-project TM data: a map from TM id to ConnectionInfo and one
 * TmRepositoriesProviderHolder, on top of the descriptor handling it inherits from
 * TmConfigurationItem. Connection infos are added, read and removed by TM id, or cleared all at
 * once. Adding under an existing id replaces the entry and logs a warning, and removing a missing
 * id only logs a warning. The two overridden checks compare TmConnectionDescriptor objects with
 * equals: canAddDescriptor decides whether a new descriptor may go in beside the one stored under
 * its id, and containsTm looks through every stored id for an equal descriptor.
 */
package org.brarimex.editor.tm.services;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.brarimex.editor.project.services.BlProjectConfigurationItem;
import org.brarimex.tm3.api.ConnectionInfo;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class a container for common TM configuration data, for example mappings
 * of connection descriptors, etc. In fact this is configuration extension item
 * for BlProjectConfiguration.
 */
public class TmProjectConfigurationItem extends TmConfigurationItem implements BlProjectConfigurationItem {

    private static final Logger LOG = LoggerFactory.getLogger(TmProjectConfigurationItem.class);

    /**
     * One entry per TM id, so a later put under the same id replaces the earlier ConnectionInfo.
     */
    private final Map<String, ConnectionInfo> _connectionInfos = new HashMap<String, ConnectionInfo>();

    /**
     * Created with the item and never replaced, so every caller of the getter works on the same
     * holder for the item's lifetime.
     */
    private final TmRepositoriesProviderHolder _tmRepositoriesProviderHolder = new TmRepositoriesProviderHolder();

    public void addNewConnectionInfo(String tmId, ConnectionInfo connInfo) {
        if (getConnectionInfos().containsKey(tmId))
            LOG.warn(String.format("overwritting connection with ID %s", tmId));
        getConnectionInfos().put(tmId, connInfo);
    }

    /**
     * Returns true when nothing is stored under the id (descFromMap is null) or when the stored
     * descriptor differs from the new one, so a changed descriptor is accepted. Returns false only
     * when the two descriptors are equal. Both duplicate cases write a debug message showing the
     * two descriptors.
     */
    @Override
    public boolean canAddDescriptor(TmConnectionDescriptor newDesc, TmConnectionDescriptor descFromMap) {
        boolean addDescriptor = false;
        if (descFromMap == null) {
            addDescriptor = true;
        } else if (!descFromMap.equals(newDesc)) {
            addDescriptor = true;
            logTmAlreadyExist("there is already tm with the same id" + newDesc.getTmId(), newDesc, descFromMap);
        } else {
            addDescriptor = false;
            logTmAlreadyExist("there is already the same tm" + newDesc.getTmId(), newDesc, descFromMap);
        }
        return addDescriptor;
    }

    /**
     * Compares each id's descriptor with equals in turn and stops at the first match, so the cost
     * grows with the number of TMs. An empty id set gives false.
     */
    @Override
    public boolean containsTm(TmConnectionDescriptor descriptor) {
        boolean found = false;
        Set<String> keys = getTmIds();
        for (String key : keys) {
            TmConnectionDescriptor descriptorFromItem = getTmConnectionDescriptorById(key);
            if (descriptorFromItem.equals(descriptor)) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * True once at least one connection info has been added and not yet removed or cleared.
     */
    public boolean doesTmConnectionExist() {
        return !getConnectionInfos().isEmpty();
    }

    public ConnectionInfo getConnectionInfo(String tmId) {
        return getConnectionInfos().get(tmId);
    }

    public TmRepositoriesProviderHolder getTmRepositoriesProviderHolder() {
        return _tmRepositoriesProviderHolder;
    }

    public void removeAllConnectionInfos() {
        getConnectionInfos().clear();
    }

    public void removeConnectionInfo(String tmId) {
        // The key is checked first so that an absent id produces a warning instead of doing
        // nothing silently.
        if (getConnectionInfos().containsKey(tmId))
            getConnectionInfos().remove(tmId);
        else if (LOG.isWarnEnabled())
            LOG.warn(String.format("connectionInfo for tm with ID %s is not available", tmId));
    }

    private Map<String, ConnectionInfo> getConnectionInfos() {
        return _connectionInfos;
    }

    private void logTmAlreadyExist(String message, TmConnectionDescriptor newDescriptor,
            TmConnectionDescriptor oldDescriptor) {
        // The guard avoids building the message, including both toString calls, when debug logging
        // is off.
        if (LOG.isDebugEnabled()) {
            StringBuilder builder = new StringBuilder();
            builder.append(message);
            builder.append("\n oldDesc: ");
            builder.append(oldDescriptor.toString());
            builder.append("\n newDesc: ");
            builder.append(newDescriptor.toString());
            LOG.debug(builder.toString());
        }
    }

}
