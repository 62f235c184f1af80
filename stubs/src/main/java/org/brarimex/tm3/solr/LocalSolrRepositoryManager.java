// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): LocalSolrRepositoryManager.
package org.brarimex.tm3.solr;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.core.progress.ProcessStatusListener;
import org.brarimex.tm3.api.BatchProcessResult;
import org.brarimex.tm3.api.ConnectionInfo;
import org.brarimex.tm3.api.TmException;
import org.brarimex.tm3.commonlayer.model.SolrServerHeader;
import org.brarimex.tm3.commonlayer.model.SolrServerType;
import org.brarimex.tm3.solr.tm.SolrTmConnector;
import org.brarimex.tm3.solr.tm.model.LocalSolrTmConnectionInfo;
import org.brarimex.tm3.solr.tm.TmCopier;

/**
 * Creates, copies and upgrades local repositories ("local://&lt;folder&gt;" or a plain folder path).
 */
public class LocalSolrRepositoryManager {

    /**
     * Creates an empty repository. An existing one is replaced when overwrite is true and is an
     * error otherwise; version null means the current format.
     */
    public void createRepository(String name, String url, Locale source, Locale target, SolrServerType type,
            Boolean overwrite, Integer version) throws TmException {
        Path dir = folder(url);
        if (RepositoryStore.exists(dir) && !Boolean.TRUE.equals(overwrite)) {
            throw new TmException("A repository already exists in " + dir);
        }
        if (RepositoryStore.exists(dir)) {
            new RepositoryStore<>(dir, Object.class).clear();
        }
        RepositoryStore.writeHeader(dir, new SolrServerHeader(name, source, target, type,
                version == null ? RepositoryStore.CURRENT_VERSION : version, System.currentTimeMillis()));
    }

    /**
     * Copies the TM of the connection info into a new TM at location (replacing one there), with
     * source and target exchanged when invert is set.
     */
    public BatchProcessResult copy(ConnectionInfo connectionInfo, String name, String location, boolean invert,
            ProcessStatusListener listener) {
        try {
            SolrTmConnector source = new SolrTmConnector(connectionInfo,
                    !(connectionInfo instanceof LocalSolrTmConnectionInfo));
            return TmCopier.copy(source, name, folder(location), invert, listener);
        } catch (TmException e) {
            BatchProcessResult result = new BatchProcessResult();
            result.setError(e);
            return result;
        }
    }

    /** Rewrites the repository in the current format. */
    public void updateRepositoryToLatestVersion(String url, ProcessStatusListener listener) throws TmException {
        Path dir = folder(url);
        SolrServerHeader header = RepositoryStore.readHeader(dir);
        RepositoryStore.writeHeader(dir, new SolrServerHeader(header.getConnectionName(), header.getSource(),
                header.getTarget(), header.getType(), RepositoryStore.CURRENT_VERSION, header.getCreationDate()));
    }

    static Path folder(String url) {
        return Paths.get(url.startsWith("local://") ? url.substring("local://".length()) : url);
    }
}
