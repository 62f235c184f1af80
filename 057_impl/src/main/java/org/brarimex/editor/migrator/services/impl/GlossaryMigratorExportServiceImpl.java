/*
 * Exports a locally stored glossary to exportPath through LocalGlossaryMigration, passing each
 * progress report on to the caller's ProcessMonitor and rethrowing migration failures as
 * TmException.
 */
package org.brarimex.editor.migrator.services.impl;

import java.io.IOException;

import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.glossary.services.GlossaryMigratorExportService;
import org.brarimex.editor.glossary.services.GlossaryUrlHelper;
import org.brarimex.local.tm.migration.LocalTMMigration;
import org.brarimex.local.tm.migration.exception.LocalTMMigrationException;
import org.brarimex.local.tm.migration.impl.LocalGlossaryMigration;
import org.brarimex.tm3.api.TmException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GlossaryMigratorExportServiceImpl implements GlossaryMigratorExportService {

    private static final String MIGRATION_MESSAGE = Messages.getString("GlossaryMigratorExportServiceImpl.0"); //$NON-NLS-1$

    private static final Logger LOG = LoggerFactory.getLogger(GlossaryMigratorExportServiceImpl.class);

    @Override
    public void export(String glossaryPath, String exportPath, final ProcessMonitor monitor) throws TmException {
        LocalTMMigration glossaryMigrator = new LocalGlossaryMigration();
        // The migrator is given the URL built by GlossaryUrlHelper from the path and the "local"
        // scheme, not the raw path.
        String url = GlossaryUrlHelper.correct(glossaryPath, "local"); //$NON-NLS-1$
        try {
            glossaryMigrator.migrate(url, exportPath, (entryCount,
                    percentage,
                    message) -> {
                // Progress arrives as a running total, so the difference from the monitor's
                // current value is added: 70 reported at 55 adds 15.
                boolean aborted = monitor.donePerc(percentage - monitor.getCurrentPercentage(),
                        MIGRATION_MESSAGE + message);
                // When donePerc reports an abort, the IOException ends the migration from inside
                // the callback.
                if (aborted) {
                    throw new IOException("Process aborted."); //$NON-NLS-1$
                }
            });
            LOG.info("Old Glossary exported successfully"); //$NON-NLS-1$
        } catch (LocalTMMigrationException e) {
            LOG.error(e.getMessage());
            throw new TmException(e.getMessage());
        }
    }
}
