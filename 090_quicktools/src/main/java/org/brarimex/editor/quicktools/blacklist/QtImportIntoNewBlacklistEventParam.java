package org.brarimex.editor.quicktools.blacklist;

import org.brarimex.editor.actions.services.sequence.EventParameter;

/**
 * Parameter for Quick Tools Import Into New Blacklist events.
 */
public class QtImportIntoNewBlacklistEventParam implements EventParameter {

    /**
     * Id of the blacklist created by "qtCreateLocalBlacklist"; it becomes the import target.
     */
    private final String _blacklistId;

    public QtImportIntoNewBlacklistEventParam(String blacklistId) {
        _blacklistId = blacklistId;
    }

    /**
     * Returns created blacklist id.
     * 
     * @return the blacklist id
     */
    public String getBlacklistId() {
        return _blacklistId;
    }
}
