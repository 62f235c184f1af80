package org.brarimex.editor.tm.services;

import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.tm3.api.TmException;

/**
 * Migrates a TM of an old repository version to the current one, in place of the descriptor's
 * url.
 */
public interface TmMigratorService {

    void migrateTm(TmConnectorProcessor tmConnectorProcessor,
            TmLocaleAcceptanceLevelDescriptor tmLocaleAcceptanceLevelDesc, TmConnectionDescriptor descriptor,
            ProcessMonitor monitor, String userAgent, TmOptionsConfigurationItem tmOptionsItem) throws TmException;
}
