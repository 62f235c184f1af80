// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): ImporterFactory.
package org.brarimex.tm3.solr.importer.adapter.factory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.tm3.api.BatchProcessResult;
import org.brarimex.tm3.api.TmException;
import org.brarimex.tm3.api.TmInterruptedException;
import org.brarimex.tm3.api.XliffTmSegment;
import org.brarimex.tm3.api.blacklist.BlacklistTerm;
import org.brarimex.tm3.api.glossary.Term;
import org.brarimex.tm3.importer.IImporter;
import org.brarimex.tm3.importer.model.ImportResult;
import org.brarimex.tm3.solr.BaseSolrConnector;
import org.brarimex.tm3.solr.blacklist.SolrBlacklistConnector;
import org.brarimex.tm3.solr.glossary.SolrGlossaryConnector;
import org.brarimex.tm3.solr.importer.model.SolrImporterConfiguration;
import org.brarimex.tm3.solr.tm.SolrTmConnector;

/**
 * Creates the importer for a configuration: it reads the items, passes them through the
 * preprocessor and stores them batch by batch into the configured connector (a TM, glossary or
 * blacklist), telling the listener after each batch.
 */
public final class ImporterFactory {

    private ImporterFactory() {
    }

    public static IImporter getImporter(SolrImporterConfiguration configuration) throws TmException {
        BaseSolrConnector<?> connector = configuration.getSolrConnector();
        if (!(connector instanceof SolrTmConnector || connector instanceof SolrGlossaryConnector
                || connector instanceof SolrBlacklistConnector)) {
            throw new TmException("No repository to import into");
        }
        if (configuration.getReader() == null) {
            throw new TmException("No file to import");
        }
        return () -> importItems(configuration, connector);
    }

    private static ImportResult importItems(SolrImporterConfiguration configuration, BaseSolrConnector<?> connector) {
        ImportResult result = new ImportResult();
        result.setErrorMessages(new ArrayList<>());
        List<Object> batch = new ArrayList<>();
        int processed = 0;
        try {
            Object item;
            while ((item = next(configuration, result)) != null) {
                processed++;
                Object prepared = configuration.getUpdatePreprocessor() == null ? item
                        : configuration.getUpdatePreprocessor().preprocess(item);
                if (prepared != null) {
                    batch.add(prepared);
                }
                if (batch.size() >= Math.max(1, configuration.getBatchSize())) {
                    store(configuration, connector, batch, result, processed);
                }
            }
            store(configuration, connector, batch, result, processed);
        } catch (TmException e) {
            result.setError(e);
            result.getErrorMessages().add(e.getMessage());
        }
        result.setProcessedItems(processed);
        return result;
    }

    /** The next item; a file error ends the import when the configuration says so, else the reading. */
    private static Object next(SolrImporterConfiguration configuration, ImportResult result) throws TmException {
        try {
            return configuration.getReader().next();
        } catch (TmException e) {
            if (configuration.isFileErrorOnImport()) {
                throw e;
            }
            result.getErrorMessages().add(e.getMessage());
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    private static void store(SolrImporterConfiguration configuration, BaseSolrConnector<?> connector,
            List<Object> batch, ImportResult result, int processed) throws TmException {
        if (batch.isEmpty()) {
            return;
        }
        BatchProcessResult stored;
        if (connector instanceof SolrTmConnector) {
            List<XliffTmSegment> segments = new ArrayList<>();
            for (Object item : batch) {
                segments.add(item instanceof XliffTmSegment ? (XliffTmSegment) item : new XliffTmSegment((XliffSegment) item));
            }
            stored = ((SolrTmConnector) connector).updateSegments(segments, configuration.getUpdateOption());
        } else if (connector instanceof SolrGlossaryConnector) {
            stored = ((SolrGlossaryConnector) connector).addTerms((List<Term>) (List<?>) batch,
                    configuration.getUpdateOption());
        } else {
            stored = ((SolrBlacklistConnector) connector).addTerms((List<BlacklistTerm>) (List<?>) batch,
                    configuration.getUpdateOption());
        }
        batch.clear();
        result.setCommittedItems(result.getCommittedItems() + stored.getCommittedItems());
        if (stored.getErrorMessages() != null) {
            result.getErrorMessages().addAll(stored.getErrorMessages());
        }
        if (stored.getError() != null) {
            throw stored.getError();
        }
        if (configuration.getListener() != null) {
            try {
                configuration.getListener().listen(processed, 0, "Imported " + processed + " items");
            } catch (IOException e) {
                throw new TmInterruptedException(e.getMessage(), e);
            }
        }
    }
}
