// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): BlacklistRepositoriesProvider.
package org.brarimex.tm3.commonlayer;

import java.util.ArrayList;
import java.util.List;

import org.brarimex.tm3.api.BatchProcessResult;
import org.brarimex.tm3.api.BatchSegmentSearchQuery;
import org.brarimex.tm3.api.ConnectionInfo;
import org.brarimex.tm3.api.SegmentSearchQuery;
import org.brarimex.tm3.api.TmException;
import org.brarimex.tm3.api.UpdateOption;
import org.brarimex.tm3.api.blacklist.BlacklistTerm;
import org.brarimex.tm3.api.blacklist.IBlacklistComponentProvider;
import org.brarimex.tm3.api.blacklist.IBlacklistConnector;
import org.brarimex.tm3.api.blacklist.IBlacklistSearcher;
import org.brarimex.tm3.api.blacklist.IBlacklistUpdater;
import org.brarimex.tm3.api.blacklist.SegmentBlacklistTermHit;

/**
 * Searches and updates all connected blacklists at once. Blacklists have a target locale only.
 */
public class BlacklistRepositoriesProvider extends AbstractRepositoriesProvider<IBlacklistComponentProvider, IBlacklistConnector>
        implements IBlacklistSearcher, IBlacklistUpdater {

    public BlacklistRepositoriesProvider(ConnectorProvider connectorProvider, List<ConnectionInfo> connectionInfos)
            throws TmException {
        super(connectorProvider, connectionInfos, IBlacklistConnector.class);
    }

    public IBlacklistSearcher getSearcher() {
        return this;
    }

    public IBlacklistUpdater getUpdater() {
        return this;
    }

    /** Adds the term to every writable blacklist of its locale; true when any took it. */
    @Override
    public boolean addTerm(BlacklistTerm term, UpdateOption option) throws TmException {
        return callEach(writableConnectors(null, term.getLocale()), c -> c.getUpdater().addTerm(term, option))
                .contains(Boolean.TRUE);
    }

    @Override
    public BatchProcessResult addTerms(List<BlacklistTerm> terms, UpdateOption option) {
        BatchProcessResult total = new BatchProcessResult();
        total.setErrorMessages(new ArrayList<>());
        for (IBlacklistConnector connector : writableConnectors(null,
                terms.isEmpty() ? null : terms.get(0).getLocale())) {
            BatchProcessResult result = connector.getUpdater().addTerms(terms, option);
            total.setProcessedItems(total.getProcessedItems() + result.getProcessedItems());
            total.setCommittedItems(total.getCommittedItems() + result.getCommittedItems());
            if (result.getErrorMessages() != null) {
                total.getErrorMessages().addAll(result.getErrorMessages());
            }
            if (result.getError() != null) {
                total.setError(result.getError());
            }
        }
        return total;
    }

    @Override
    public boolean removeTerm(BlacklistTerm term) throws TmException {
        return callEach(writableConnectors(null, null), c -> c.getUpdater().removeTerm(term)).contains(Boolean.TRUE);
    }

    @Override
    public boolean removeAllTerms() throws TmException {
        return callEach(writableConnectors(null, null), c -> c.getUpdater().removeAllTerms()).contains(Boolean.TRUE);
    }

    @Override
    public List<SegmentBlacklistTermHit> searchSegmentTerms(SegmentSearchQuery query) throws TmException {
        List<SegmentBlacklistTermHit> hits = new ArrayList<>();
        callEach(readableConnectors(null, query.getTargetAcceptLocale()), c -> c.getSearcher().searchSegmentTerms(query))
                .forEach(hits::addAll);
        return hits;
    }

    @Override
    public List<SegmentBlacklistTermHit> batchSegmentsSearch(BatchSegmentSearchQuery query) throws TmException {
        List<SegmentBlacklistTermHit> hits = new ArrayList<>();
        callEach(readableConnectors(null, query.getTargetAcceptLocale()), c -> c.getSearcher().batchSegmentsSearch(query))
                .forEach(hits::addAll);
        return hits;
    }
}
