/*
 * Carries the id of a newly created blacklist to the import sequencer, which reads it from
 * pcCreateLocalBlacklist events.
 */
package org.brarimex.editor.project.desktop.creation.blacklist.imports;

import org.brarimex.editor.actions.services.sequence.EventParameter;

public class PcImportIntoNewBlacklistEventParam implements EventParameter {

    private final String _blacklistId;

    public PcImportIntoNewBlacklistEventParam(String blacklistId) {
        _blacklistId = blacklistId;
    }

    public String getBlacklistId() {
        return _blacklistId;
    }

}
