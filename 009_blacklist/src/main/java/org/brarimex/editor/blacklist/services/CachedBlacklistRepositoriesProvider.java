/*
 * Abstract decorator that passes every overridden BlacklistRepositoriesProvider operation to a
 * wrapped provider given at construction, including equals, hashCode and toString. Subclasses add
 * caching hooks through clearCachedResults and setIncommingSegments, and neither hook is called
 * inside this class. Because equals delegates, a wrapper counts as equal to its inner provider.
 * BlacklistProjectConfigurationItem.setRepositoriesProvider compares with Objects.equals. So
 * replacing the inner provider with its wrapper is treated as no change there, and the modified
 * flag stays unset.
 */
package org.brarimex.editor.blacklist.services;

import java.util.Collections;
import java.util.List;

import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.tm3.api.BatchProcessResult;
import org.brarimex.tm3.api.BatchSegmentSearchQuery;
import org.brarimex.tm3.api.ConnectionInfo;
import org.brarimex.tm3.api.SegmentSearchQuery;
import org.brarimex.tm3.api.ServerInfo;
import org.brarimex.tm3.api.TmException;
import org.brarimex.tm3.api.TmIoException;
import org.brarimex.tm3.api.UpdateOption;
import org.brarimex.tm3.api.blacklist.BlacklistTerm;
import org.brarimex.tm3.api.blacklist.IBlacklistComponentProvider;
import org.brarimex.tm3.api.blacklist.IBlacklistSearcher;
import org.brarimex.tm3.api.blacklist.IBlacklistUpdater;
import org.brarimex.tm3.api.blacklist.SegmentBlacklistTermHit;
import org.brarimex.tm3.commonlayer.BlacklistRepositoriesProvider;
import org.brarimex.tm3.commonlayer.ConnectorProvider;

public abstract class CachedBlacklistRepositoriesProvider extends BlacklistRepositoriesProvider {

    private final BlacklistRepositoriesProvider _repositoriesProvider;

    /**
     * TmException is declared because the superclass constructor can throw it.
     */
    protected CachedBlacklistRepositoriesProvider(ConnectorProvider factory, BlacklistRepositoriesProvider rep) throws TmException {
        // The superclass receives an empty connection list. Methods not overridden here run the
        // superclass's own code, not the wrapped provider's.
        super(factory, Collections.emptyList());
        _repositoriesProvider = rep;
    }

    @Override
    public boolean addConnector(ConnectionInfo connectionInfo) throws TmException {
        // Each override from here on passes its arguments, return value and any exception straight
        // to or from the wrapped provider.
        return getRepositoriesProvider().addConnector(connectionInfo);
    }

    @Override
    public boolean addTerm(BlacklistTerm term, UpdateOption updateOption) throws TmException {
        return getRepositoriesProvider().addTerm(term, updateOption);
    }

    @Override
    public BatchProcessResult addTerms(List<BlacklistTerm> terms, UpdateOption updateOption) {
        return getRepositoriesProvider().addTerms(terms, updateOption);
    }

    @Override
    public void assertConnection() throws TmIoException {
        getRepositoriesProvider().assertConnection();
    }

    @Override
    public List<SegmentBlacklistTermHit> batchSegmentsSearch(BatchSegmentSearchQuery segmentSearchQuery) throws TmException {
        return getRepositoriesProvider().batchSegmentsSearch(segmentSearchQuery);
    }

    /**
     * Subclass hook for dropping cached results; when it runs is up to callers of the subclass.
     */
    public abstract void clearCachedResults();

    @Override
    public void connect() throws TmException {
        getRepositoriesProvider().connect();
    }

    @Override
    public void disconnect() {
        getRepositoriesProvider().disconnect();
    }

    @Override
    public boolean equals(Object obj) {
        // Example: wrapper.equals(inner) calls inner.equals(inner) and returns true. Whether
        // inner.equals(wrapper) is true depends on the inner class's own equals.
        return getRepositoriesProvider().equals(obj);
    }

    @Override
    public IBlacklistComponentProvider getComponentProvider(ConnectionInfo connectionInfo) {
        return getRepositoriesProvider().getComponentProvider(connectionInfo);
    }

    @Override
    public IBlacklistComponentProvider getComponentProvider(ServerInfo serverInfo) {
        return getRepositoriesProvider().getComponentProvider(serverInfo);
    }

    @Override
    public List<ConnectionInfo> getConnectionInfos() throws TmException {
        return getRepositoriesProvider().getConnectionInfos();
    }

    @Override
    public IBlacklistSearcher getSearcher() {
        return getRepositoriesProvider().getSearcher();
    }

    @Override
    public ServerInfo getServerInfo(ConnectionInfo connectionInfo) {
        return getRepositoriesProvider().getServerInfo(connectionInfo);
    }

    @Override
    public List<ServerInfo> getServerInfos() throws TmException {
        return getRepositoriesProvider().getServerInfos();
    }

    @Override
    public IBlacklistUpdater getUpdater() {
        return getRepositoriesProvider().getUpdater();
    }

    @Override
    public int hashCode() {
        // Kept in line with equals, so hash-based collections file the wrapper under the inner
        // provider's hash.
        return getRepositoriesProvider().hashCode();
    }

    @Override
    public void reconnect() throws TmException {
        getRepositoriesProvider().reconnect();
    }

    @Override
    public boolean removeAllTerms() throws TmException {
        return getRepositoriesProvider().removeAllTerms();
    }

    @Override
    public boolean removeConnector(ConnectionInfo connectionInfo) throws TmException {
        return getRepositoriesProvider().removeConnector(connectionInfo);
    }

    @Override
    public boolean removeConnector(ServerInfo serverInfo) throws TmException {
        return getRepositoriesProvider().removeConnector(serverInfo);
    }

    @Override
    public boolean removeTerm(BlacklistTerm term) throws TmException {
        return getRepositoriesProvider().removeTerm(term);
    }

    @Override
    public List<SegmentBlacklistTermHit> searchSegmentTerms(SegmentSearchQuery segmentSearchQuery) throws TmException {
        return getRepositoriesProvider().searchSegmentTerms(segmentSearchQuery);
    }

    /**
     * Subclass hook that receives a list of XliffSegment objects.
     */
    public abstract void setIncommingSegments(List<XliffSegment> segments);

    @Override
    public String toString() {
        return getRepositoriesProvider().toString();
    }

    /**
     * The only way to reach the wrapped provider; every delegating method above goes through it.
     */
    protected BlacklistRepositoriesProvider getRepositoriesProvider() {
        return _repositoriesProvider;
    }

}
