// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): copying a TM.
package org.brarimex.tm3.solr.tm;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.brarimex.foundation3.core.progress.ProcessStatusListener;
import org.brarimex.tm3.api.BatchProcessResult;
import org.brarimex.tm3.api.ServerInfo;
import org.brarimex.tm3.api.TmException;
import org.brarimex.tm3.commonlayer.model.SolrServerHeader;
import org.brarimex.tm3.commonlayer.model.SolrServerType;
import org.brarimex.tm3.solr.RepositoryStore;

/**
 * Writes the TUs of a TM into a new local TM, optionally with source and target exchanged.
 */
public final class TmCopier {

    private TmCopier() {
    }

    public static BatchProcessResult copy(SolrTmConnector source, String name, Path target, boolean invert,
            ProcessStatusListener listener) throws TmException {
        BatchProcessResult result = new BatchProcessResult();
        source.connect();
        try {
            ServerInfo info = source.getServerInfo();
            RepositoryStore.writeHeader(target, new SolrServerHeader(name,
                    invert ? info.getTargetLocale() : info.getSourceLocale(),
                    invert ? info.getSourceLocale() : info.getTargetLocale(), SolrServerType.LOCAL_TM,
                    RepositoryStore.CURRENT_VERSION, System.currentTimeMillis()));
            RepositoryStore<TmUnit> store = new RepositoryStore<>(target, TmUnit.class);
            store.load();
            List<TmUnit> units = new ArrayList<>(source.units());
            List<TmUnit> copies = store.getEntries();
            copies.clear();
            int done = 0;
            for (TmUnit unit : units) {
                copies.add(invert ? unit.inverted() : unit);
                done++;
                if (done % 1000 == 0 || done == units.size()) {
                    SolrTmConnector.progress(listener, done, units.size(), "Copied " + done + " TUs");
                }
            }
            store.save();
            result.setProcessedItems(units.size());
            result.setCommittedItems(units.size());
        } finally {
            source.disconnect();
        }
        return result;
    }
}
