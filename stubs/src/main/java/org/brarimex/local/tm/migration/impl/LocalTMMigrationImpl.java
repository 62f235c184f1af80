// Stand-in for the maker's local-repository migration library: LocalTMMigrationImpl.
package org.brarimex.local.tm.migration.impl;

import java.io.IOException;

import org.brarimex.tm3.solr.RepositoryStore;
import org.brarimex.tm3.solr.tm.TmUnit;
import org.brarimex.tm3.tmimportexport.TmxExporterWriter;

/**
 * Exports a local TM as a TMX file.
 */
public class LocalTMMigrationImpl extends AbstractLocalMigration<TmUnit> {

    public LocalTMMigrationImpl() {
        super(TmUnit.class);
    }

    @Override
    Output<TmUnit> open(RepositoryStore<TmUnit> store, String exportPath) throws IOException {
        TmxExporterWriter writer = new TmxExporterWriter(null, exportPath);
        return new Output<TmUnit>() {
            @Override
            public void write(TmUnit entry) throws IOException {
                writer.write(entry.toSegment());
            }

            @Override
            public void close() {
                writer.close();
            }
        };
    }
}
