// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): the common part of the
// import file validators.
package org.brarimex.tm3.solr.importer.validator;

import java.io.IOException;

import org.brarimex.foundation3.core.progress.ProcessStatusListener;
import org.brarimex.foundation3.importer.ImportStatistics;
import org.brarimex.tm3.api.LocaleAcceptanceLevel;
import org.brarimex.tm3.api.ServerInfo;
import org.brarimex.tm3.api.TmException;
import org.brarimex.tm3.solr.importer.reader.AbstractImportReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads an import file as its reader would and counts the items that would be imported.
 */
public abstract class AbstractImportValidator<T> {

    private static final Logger LOG = LoggerFactory.getLogger(AbstractImportValidator.class);

    private final String _path;

    private ServerInfo _serverInfo;

    private LocaleAcceptanceLevel _sourceLocaleAcceptanceLevel = LocaleAcceptanceLevel.PARTIAL;

    private LocaleAcceptanceLevel _targetLocaleAcceptanceLevel = LocaleAcceptanceLevel.PARTIAL;

    private ProcessStatusListener _listener;

    protected AbstractImportValidator(String path) {
        _path = path;
    }

    public void prepareValidator(ServerInfo serverInfo) {
        _serverInfo = serverInfo;
    }

    public void setSourceLocaleAcceptanceLevel(LocaleAcceptanceLevel level) {
        _sourceLocaleAcceptanceLevel = level;
    }

    public void setTargetLocaleAcceptanceLevel(LocaleAcceptanceLevel level) {
        _targetLocaleAcceptanceLevel = level;
    }

    public void setListener(ProcessStatusListener listener) {
        _listener = listener;
    }

    protected String getPath() {
        return _path;
    }

    protected abstract AbstractImportReader<T> createReader();

    /** The count of importable items; null when the file cannot be read or the user aborted. */
    public ImportStatistics validate() {
        AbstractImportReader<T> reader = createReader();
        reader.setSourceLal(_sourceLocaleAcceptanceLevel);
        reader.setTargetLal(_targetLocaleAcceptanceLevel);
        reader.prepareReader(_serverInfo);
        ImportStatistics statistics = new ImportStatistics();
        try {
            while (reader.next() != null) {
                statistics.incrementItemsToImportCount();
            }
            if (_listener != null) {
                _listener.listen(statistics.getItemsToImportCount(), 100, "Validated");
            }
            return statistics;
        } catch (TmException | IOException e) {
            LOG.error("{} is invalid for import: {}", _path, e.getMessage());
            return null;
        }
    }
}
