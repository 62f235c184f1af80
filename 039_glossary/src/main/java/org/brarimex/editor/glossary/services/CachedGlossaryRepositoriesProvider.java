/*
 * Wraps another GlossaryRepositoriesProvider and forwards every overridden call to it, so
 * connecting, searching, term edits and server and connector bookkeeping all run on the wrapped
 * instance. The base class is built with the connector provider and an empty list, and no
 * overridden method reads from the base class. The wrapped provider is reached only through
 * getRepositoriesProvider, so a subclass that overrides it redirects every forwarded call at once.
 * Subclasses must supply two operations: clearCachedResults, and setIncommingSegments, which
 * receives a list of XliffSegment.
 */
package org.brarimex.editor.glossary.services;

import java.util.Collections;
import java.util.List;

import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.tm3.api.BatchProcessResult;
import org.brarimex.tm3.api.BatchSegmentSearchQuery;
import org.brarimex.tm3.api.ConnectionInfo;
import org.brarimex.tm3.api.Page;
import org.brarimex.tm3.api.SegmentSearchQuery;
import org.brarimex.tm3.api.ServerInfo;
import org.brarimex.tm3.api.TmException;
import org.brarimex.tm3.api.TmIoException;
import org.brarimex.tm3.api.UpdateOption;
import org.brarimex.tm3.api.glossary.GlossaryConcordanceQuery;
import org.brarimex.tm3.api.glossary.IGlossaryComponentProvider;
import org.brarimex.tm3.api.glossary.IGlossarySearcher;
import org.brarimex.tm3.api.glossary.IGlossaryUpdater;
import org.brarimex.tm3.api.glossary.SegmentTermHit;
import org.brarimex.tm3.api.glossary.Term;
import org.brarimex.tm3.commonlayer.ConnectorProvider;
import org.brarimex.tm3.commonlayer.GlossaryRepositoriesProvider;

public abstract class CachedGlossaryRepositoriesProvider extends GlossaryRepositoriesProvider {

	/**
	 * The delegate that receives every forwarded call. It is set once in the constructor and never
	 * replaced.
	 */
	private final GlossaryRepositoriesProvider _repositoriesProvider;

	protected CachedGlossaryRepositoriesProvider(ConnectorProvider connectorProvider,
			GlossaryRepositoriesProvider repositoriesProvider) throws TmException {
		// The base class gets an empty list. Calls made through this class reach the list that the
		// wrapped provider holds.
		super(connectorProvider, Collections.emptyList());
		_repositoriesProvider = repositoriesProvider;
	}

	@Override
	public boolean addConnector(ConnectionInfo connectionInfo) throws TmException {
		return getRepositoriesProvider().addConnector(connectionInfo);
	}

	@Override
	public boolean addTerm(Term term, UpdateOption option) throws TmException {
		return getRepositoriesProvider().addTerm(term, option);
	}

	@Override
	public BatchProcessResult addTerms(List<Term> terms, UpdateOption option) {
		return getRepositoriesProvider().addTerms(terms, option);
	}

	@Override
	public void assertConnection() throws TmIoException {
		getRepositoriesProvider().assertConnection();
	}

	@Override
	public List<SegmentTermHit> batchSegmentTermsSearch(BatchSegmentSearchQuery batchQuery) throws TmException {
		return getRepositoriesProvider().batchSegmentTermsSearch(batchQuery);
	}

	/**
	 * Has no body here. Each subclass decides what it discards.
	 */
	public abstract void clearCachedResults();

	@Override
	public Page<Term> concordanceSearch(GlossaryConcordanceQuery query) {
		return getRepositoriesProvider().concordanceSearch(query);
	}

	@Override
	public void connect() throws TmException {
		getRepositoriesProvider().connect();
	}

	@Override
	public void disconnect() {
		getRepositoriesProvider().disconnect();
	}

	/**
	 * Equality is decided by the wrapped provider's equals, with this wrapper's own identity left
	 * out. hashCode delegates in the same way, so the two stay consistent with each other.
	 */
	@Override
	public boolean equals(Object obj) {
		return getRepositoriesProvider().equals(obj);
	}

	@Override
	public IGlossaryComponentProvider getComponentProvider(ConnectionInfo connectionInfo) {
		return getRepositoriesProvider().getComponentProvider(connectionInfo);
	}

	@Override
	public IGlossaryComponentProvider getComponentProvider(ServerInfo serverInfo) {
		return getRepositoriesProvider().getComponentProvider(serverInfo);
	}

	@Override
	public List<ConnectionInfo> getConnectionInfos() throws TmException {
		return getRepositoriesProvider().getConnectionInfos();
	}

	@Override
	public IGlossarySearcher getSearcher() {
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
	public IGlossaryUpdater getUpdater() {
		return getRepositoriesProvider().getUpdater();
	}

	@Override
	public int hashCode() {
		return getRepositoriesProvider().hashCode();
	}

	/**
	 * The flag lives in the wrapped provider, so it reads back whatever setSortConcordanceByScore
	 * stored there.
	 */
	@Override
	public boolean isSortConcordanceByScore() {
		return getRepositoriesProvider().isSortConcordanceByScore();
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
	public boolean removeTerm(Term term) throws TmException {
		return getRepositoriesProvider().removeTerm(term);
	}

	@Override
	public List<SegmentTermHit> searchSegmentTerms(SegmentSearchQuery query) throws TmException {
		return getRepositoriesProvider().searchSegmentTerms(query);
	}

	/**
	 * Only a subclass gives this a meaning. No forwarding method here calls it.
	 */
	public abstract void setIncommingSegments(List<XliffSegment> segments);

	@Override
	public void setSortConcordanceByScore(boolean sortConcordanceByScore) {
		getRepositoriesProvider().setSortConcordanceByScore(sortConcordanceByScore);
	}

	/**
	 * Every forwarding method goes through this accessor rather than the field. Overriding it
	 * changes the target of every call.
	 */
	protected GlossaryRepositoriesProvider getRepositoriesProvider() {
		return _repositoriesProvider;
	}

}
