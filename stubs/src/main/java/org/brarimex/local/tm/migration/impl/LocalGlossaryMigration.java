// Stand-in for the maker's local-repository migration library: LocalGlossaryMigration.
package org.brarimex.local.tm.migration.impl;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.brarimex.tm3.api.glossary.Term;
import org.brarimex.tm3.solr.RepositoryStore;
import org.brarimex.tm3.solr.glossary.bilingual.wf.WfExportWriter;

/**
 * Exports a local glossary as a UTF-8 Wordfast text glossary.
 */
public class LocalGlossaryMigration extends AbstractLocalMigration<Term> {

    public LocalGlossaryMigration() {
        super(Term.class);
    }

    @Override
    Output<Term> open(RepositoryStore<Term> store, String exportPath) throws IOException {
        WfExportWriter writer = new WfExportWriter(new BufferedOutputStream(new FileOutputStream(exportPath)), "UTF-8");
        return new Output<Term>() {
            @Override
            public void write(Term entry) throws IOException {
                writer.write(entry);
            }

            @Override
            public void close() {
                writer.close();
            }
        };
    }
}
