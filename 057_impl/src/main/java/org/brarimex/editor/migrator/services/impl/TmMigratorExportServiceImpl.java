/*
 * Exports a locally stored translation memory to exportPath through LocalTMMigrationImpl,
 * reporting progress to the caller's ProcessMonitor and converting migration failures into
 * TmException.
 */
package org.brarimex.editor.migrator.services.impl;

import java.io.IOException;

import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.tm.services.TmMigratorExportService;
import org.brarimex.editor.tm.services.TmUrlHelper;
import org.brarimex.local.tm.migration.LocalTMMigration;
import org.brarimex.local.tm.migration.exception.LocalTMMigrationException;
import org.brarimex.local.tm.migration.impl.LocalTMMigrationImpl;
import org.brarimex.tm3.api.TmException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TmMigratorExportServiceImpl implements TmMigratorExportService {

    private static final String MIGRATION_MESSAGE = Messages.getString("TmMigratorExportServiceImpl.0"); //$NON-NLS-1$

    private static final Logger LOG = LoggerFactory.getLogger(TmMigratorExportServiceImpl.class);

    @Override
    public void export(String filePath, String exportPath, final ProcessMonitor monitor) throws TmException {
        LocalTMMigration tmMigrator = new LocalTMMigrationImpl();
        // TmUrlHelper turns the file path into a "local" URL, and that URL is what the migrator
        // reads from.
        String url = TmUrlHelper.correct(filePath, "local"); //$NON-NLS-1$
        try {
            tmMigrator.migrate(url, exportPath, (entryCount,
                    percentage,
                    message) -> {
                // donePerc expects a step, not a total, so the reported percentage minus the
                // monitor's current one is passed: 100 reported at 90 adds 10.
                boolean aborted = monitor.donePerc(percentage - monitor.getCurrentPercentage(),
                        MIGRATION_MESSAGE + message);
                // A true return means the monitor was cancelled; the exception thrown here stops
                // the export.
                if (aborted) {
                    throw new IOException("Process aborted."); //$NON-NLS-1$
                }
            });
            LOG.info("Old Tm exported successfully"); //$NON-NLS-1$
        } catch (LocalTMMigrationException e) {
            // The error is logged here before being converted, and only its message is kept.
            LOG.error(e.getMessage());
            throw new TmException(e.getMessage());
        }
    }

}
