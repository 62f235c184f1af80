// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): SolrImporterConfiguration.
package org.brarimex.tm3.solr.importer.model;

import org.brarimex.foundation3.core.progress.ProcessStatusListener;
import org.brarimex.tm3.api.ServerInfo;
import org.brarimex.tm3.api.UpdateOption;
import org.brarimex.tm3.importer.model.ImporterOptions;
import org.brarimex.tm3.importer.preprocessor.impl.DefaultUpdatePreprocessor;
import org.brarimex.tm3.solr.BaseSolrConnector;
import org.brarimex.tm3.solr.importer.reader.AbstractImportReader;

/**
 * What an import reads, where it writes (a connected local repository) and how: batch size, update
 * option, progress listener, and whether a bad entry in the file stops the import.
 */
public class SolrImporterConfiguration {

    private int _batchSize = 1000;

    private AbstractImportReader<?> _reader;

    private UpdateOption _updateOption = UpdateOption.APPEND;

    private ServerInfo _serverInfo;

    private ProcessStatusListener _listener;

    private BaseSolrConnector<?> _solrConnector;

    private boolean _fileErrorOnImport;

    private ImporterOptions _importerOptions;

    private DefaultUpdatePreprocessor _updatePreprocessor;

    public int getBatchSize() {
        return _batchSize;
    }

    public void setBatchSize(int batchSize) {
        _batchSize = batchSize;
    }

    public AbstractImportReader<?> getReader() {
        return _reader;
    }

    public void setReader(AbstractImportReader<?> reader) {
        _reader = reader;
    }

    public UpdateOption getUpdateOption() {
        return _updateOption;
    }

    public void setUpdateOption(UpdateOption updateOption) {
        _updateOption = updateOption;
    }

    public void setServerInfo(ServerInfo serverInfo) {
        _serverInfo = serverInfo;
    }

    public ProcessStatusListener getListener() {
        return _listener;
    }

    public void setListener(ProcessStatusListener listener) {
        _listener = listener;
    }

    public BaseSolrConnector<?> getSolrConnector() {
        return _solrConnector;
    }

    public void setSolrConnector(BaseSolrConnector<?> solrConnector) {
        _solrConnector = solrConnector;
    }

    public boolean isFileErrorOnImport() {
        return _fileErrorOnImport;
    }

    public void setFileErrorOnImport(boolean fileErrorOnImport) {
        _fileErrorOnImport = fileErrorOnImport;
    }

    public void setImporterOptions(ImporterOptions importerOptions) {
        _importerOptions = importerOptions;
    }

    public DefaultUpdatePreprocessor getUpdatePreprocessor() {
        return _updatePreprocessor;
    }

    public void setUpdatePreprocessor(DefaultUpdatePreprocessor updatePreprocessor) {
        _updatePreprocessor = updatePreprocessor;
    }
}
