/*
 * Exports a locally stored blacklist to exportPath through LocalBlacklistMigration, forwarding
 * each progress report to the caller's ProcessMonitor and rethrowing migration failures as
 * TmException.
 */
package org.brarimex.editor.migrator.services.impl;

import java.io.IOException;

import org.brarimex.editor.blacklist.services.BlacklistMigratorExportService;
import org.brarimex.editor.blacklist.services.BlacklistUrlHelper;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.local.tm.migration.LocalTMMigration;
import org.brarimex.local.tm.migration.exception.LocalTMMigrationException;
import org.brarimex.local.tm.migration.impl.LocalBlacklistMigration;
import org.brarimex.tm3.api.TmException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BlacklistMigratorExportServiceImpl implements BlacklistMigratorExportService {
    private static final String MIGRATION_MESSAGE = Messages.getString("BlacklistMigratorExportServiceImpl.0"); //$NON-NLS-1$

    private static final Logger LOG = LoggerFactory.getLogger(BlacklistMigratorExportServiceImpl.class);

    @Override
    public void export(String blacklistPath, String exportPath, final ProcessMonitor monitor) throws TmException {
        LocalTMMigration blacklistMigrator = new LocalBlacklistMigration();
        String url = BlacklistUrlHelper.correct(blacklistPath, "local"); //$NON-NLS-1$
        try {
            blacklistMigrator.migrate(url, exportPath, (entryCount,
                    percentage,
                    message) -> {
                // The migrator reports an absolute percentage but donePerc takes an increment, so
                // the monitor's current value is subtracted: a report of 40 with the monitor at 25
                // adds 15.
                boolean aborted = monitor.donePerc(percentage - monitor.getCurrentPercentage(),
                        MIGRATION_MESSAGE + message);
                // A true result from donePerc means the user cancelled, and throwing from the
                // callback is what stops the migration.
                if (aborted) {
                    throw new IOException("Process aborted."); //$NON-NLS-1$
                }
            });
            LOG.info("Old Blacklist exported successfully"); //$NON-NLS-1$
        } catch (LocalTMMigrationException e) {
            // Only the failure's message text is logged and passed on to the TmException.
            LOG.error(e.getMessage());
            throw new TmException(e.getMessage());
        }
    }
}
