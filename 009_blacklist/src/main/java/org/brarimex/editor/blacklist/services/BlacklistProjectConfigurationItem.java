/*
 * Holds a project's blacklist settings: a map from blacklist ID to ConnectionInfo, the
 * BlacklistRepositoriesProvider in use, and the number of result rows per page. The two setters
 * call setModified(true) only when the new value differs from the stored one. Adding or removing
 * connection infos never touches the modified flag. canAddDescriptor compares a new descriptor
 * with the one already stored under its ID and logs any clash at debug level.
 */
package org.brarimex.editor.blacklist.services;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.project.services.BlProjectConfigurationItem;
import org.brarimex.tm3.api.ConnectionInfo;
import org.brarimex.tm3.commonlayer.BlacklistRepositoriesProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BlacklistProjectConfigurationItem extends BlacklistConfigurationItem implements BlProjectConfigurationItem {

    private static final Logger LOG = LoggerFactory.getLogger(BlacklistProjectConfigurationItem.class);

    public static final int DEFAULT_RESULT_SIZE = 50;

    /**
     * One ConnectionInfo per blacklist ID; a later put under the same ID replaces the earlier
     * value.
     */
    private final Map<String, ConnectionInfo> _connectionInfos;
    private BlacklistRepositoriesProvider _repositoriesProvider;

    /**
     * Starts at 50 until setRowsPerPage changes it; no range check is applied, so zero or negative
     * values are stored as given.
     */
    private int _rowsPerPage = DEFAULT_RESULT_SIZE;

    public BlacklistProjectConfigurationItem() {
        _connectionInfos = new HashMap<>();
    }

    public void addNewConnectionInfo(String blacklistId, ConnectionInfo connInfo) {
        // A duplicate ID is not rejected: a warning is logged and the new ConnectionInfo replaces
        // the old one.
        if (getConnectionInfos().containsKey(blacklistId)) {
            LOG.warn(String.format("overwritting connection with ID %s", blacklistId));
        }
        getConnectionInfos().put(blacklistId, connInfo);
    }

    @Override
    public boolean canAddDescriptor(BlacklistConnectionDescriptor newDesc, BlacklistConnectionDescriptor descFromMap) {
        boolean addDescriptor;
        // Three cases: nothing stored under the ID gives true; a stored descriptor that is not
        // equal gives true plus a debug log; an equal descriptor gives false plus a debug log, so
        // only exact duplicates are refused.
        if (descFromMap == null) {
            addDescriptor = true;
        } else if (!descFromMap.equals(newDesc)) {
            addDescriptor = true;
            logBlacklistAlreadyExist(
                    "there is already blacklist with the same id" + newDesc.getBlacklistId(),
                    newDesc,
                    descFromMap);
        } else {
            addDescriptor = false;
            logBlacklistAlreadyExist(
                    "there is already the same blacklist" + newDesc.getBlacklistId(),
                    newDesc,
                    descFromMap);
        }
        return addDescriptor;
    }

    public ConnectionInfo getConnectionInfo(String blacklistId) {
        return getConnectionInfos().get(blacklistId);
    }

    public BlacklistRepositoriesProvider getRepositoriesProvider() {
        return _repositoriesProvider;
    }

    public int getRowsPerPage() {
        return _rowsPerPage;
    }

    public void removeAllConnectionInfos() {
        getConnectionInfos().clear();
    }

    public void removeConnectionInfo(String blacklistId) {
        // Removing an unknown ID leaves the map unchanged and only logs a warning.
        if (getConnectionInfos().containsKey(blacklistId)) {
            getConnectionInfos().remove(blacklistId);
        } else if (LOG.isWarnEnabled()) {
            LOG.warn(String.format("connectionInfo for blacklist with ID %s is not available", blacklistId));
        }
    }

    public void setRepositoriesProvider(BlacklistRepositoriesProvider repositoriesProvider) {
        // Objects.equals avoids a NullPointerException when either side is null, so setting null
        // over null does not mark the item modified.
        if (!Objects.equals(repositoriesProvider, getRepositoriesProvider())) {
            _repositoriesProvider = repositoriesProvider;
            setModified(true);
        }
    }

    public void setRowsPerPage(int rowsPerPage) {
        if (rowsPerPage != _rowsPerPage) {
            _rowsPerPage = rowsPerPage;
            setModified(true);
        }
    }

    private Map<String, ConnectionInfo> getConnectionInfos() {
        return _connectionInfos;
    }

    private void logBlacklistAlreadyExist(String message,
            BlacklistConnectionDescriptor newDescriptor,
            BlacklistConnectionDescriptor oldDescriptor) {
        // The message is only built when debug logging is on, so the descriptors' toString is not
        // called otherwise.
        if (LOG.isDebugEnabled()) {
            StringBuilder builder = new StringBuilder();
            builder.append(message);
            builder.append(StringUtils.PLATFORM_NEWLINE);
            builder.append(" oldDesc: ");
            builder.append(oldDescriptor);
            builder.append(StringUtils.PLATFORM_NEWLINE);
            builder.append(" newDesc: ");
            builder.append(newDescriptor);
            LOG.debug(builder.toString());
        }
    }

}
