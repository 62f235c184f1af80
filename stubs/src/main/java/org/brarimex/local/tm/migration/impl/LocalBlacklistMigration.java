// Stand-in for the maker's local-repository migration library: LocalBlacklistMigration.
package org.brarimex.local.tm.migration.impl;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.brarimex.tm3.api.blacklist.BlacklistTerm;
import org.brarimex.tm3.solr.RepositoryStore;
import org.brarimex.tm3.solr.blacklist.wf.WfExportWriter;

/**
 * Exports a local blacklist as a UTF-8 Wordfast text blacklist.
 */
public class LocalBlacklistMigration extends AbstractLocalMigration<BlacklistTerm> {

    public LocalBlacklistMigration() {
        super(BlacklistTerm.class);
    }

    @Override
    Output<BlacklistTerm> open(RepositoryStore<BlacklistTerm> store, String exportPath) throws IOException {
        WfExportWriter writer = new WfExportWriter(new BufferedOutputStream(new FileOutputStream(exportPath)), "UTF-8");
        return new Output<BlacklistTerm>() {
            @Override
            public void write(BlacklistTerm entry) throws IOException {
                writer.write(entry);
            }

            @Override
            public void close() {
                writer.close();
            }
        };
    }
}
