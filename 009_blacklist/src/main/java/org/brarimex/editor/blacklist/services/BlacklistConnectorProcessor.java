/*
 * Contract for working with a blacklist through an opaque BlacklistConnector handle:
 * createBlacklistConnector wraps an IBlacklistConnector, and every other method takes that handle
 * to connect, disconnect, read connection or server info, count, browse, fetch, add, update or
 * remove terms, or obtain an importer or exporter. Only connect declares TmException.
 */
package org.brarimex.editor.blacklist.services;

import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.tm3.api.ConnectionInfo;
import org.brarimex.tm3.api.Page;
import org.brarimex.tm3.api.ServerInfo;
import org.brarimex.tm3.api.TmException;
import org.brarimex.tm3.api.UpdateOption;
import org.brarimex.tm3.api.blacklist.BlacklistConcordanceQuery;
import org.brarimex.tm3.api.blacklist.BlacklistField;
import org.brarimex.tm3.api.blacklist.BlacklistTerm;
import org.brarimex.tm3.api.blacklist.IBlacklistConnector;
import org.brarimex.tm3.api.blacklist.IBlacklistExporter;
import org.brarimex.tm3.api.blacklist.IBlacklistImporter;

public interface BlacklistConnectorProcessor {

	boolean addTerm(BlacklistConnector blc, BlacklistTerm term, UpdateOption updateOption);

	/**
	 * Returns one Page of terms rather than the whole list, selected by the field, the forward
	 * flag and the query.
	 */
	Page<BlacklistTerm> browseTerms(BlacklistConnector blc, BlacklistField field, boolean forward,
			BlacklistConcordanceQuery blacklistConcordanceQuery);

	void connect(BlacklistConnector blc, ProcessMonitor processMonitor) throws TmException;

	/**
	 * Two overloads: counting all terms, or only those matching the concordance query.
	 */
	long countTerms(BlacklistConnector blc);

	long countTerms(BlacklistConnector blc, BlacklistConcordanceQuery blacklistConcordanceQuery);

	BlacklistConnector createBlacklistConnector(IBlacklistConnector connector);

	void disconnect(BlacklistConnector blc);

	ConnectionInfo getConnectionInfo(BlacklistConnector blc);

	IBlacklistExporter getExporter(BlacklistConnector blc);

	IBlacklistImporter getImporter(BlacklistConnector blc);

	ServerInfo getServerInfo(BlacklistConnector blc);

	BlacklistTerm getTermById(BlacklistConnector blc, String termId);

	void removeAllTerms(BlacklistConnector blc);

	boolean removeTerm(BlacklistConnector blc, BlacklistTerm term);

	boolean updateTermById(BlacklistConnector blc, BlacklistTerm term);
}
