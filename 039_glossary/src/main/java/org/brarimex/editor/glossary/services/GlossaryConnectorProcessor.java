/*
 * Declares the glossary operations a processor performs on an opaque GlossaryConnector handle:
 * connection, term lookup and editing, counting, browsing, and access to importers and exporters.
 * A handle comes from createGlossaryConnector and is then passed to each of the other methods.
 */
package org.brarimex.editor.glossary.services;

import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.tm3.api.ConnectionInfo;
import org.brarimex.tm3.api.Page;
import org.brarimex.tm3.api.ServerInfo;
import org.brarimex.tm3.api.TmException;
import org.brarimex.tm3.api.UpdateOption;
import org.brarimex.tm3.api.glossary.GlossaryConcordanceQuery;
import org.brarimex.tm3.api.glossary.GlossaryField;
import org.brarimex.tm3.api.glossary.IGlossaryConnector;
import org.brarimex.tm3.api.glossary.IGlossaryExporter;
import org.brarimex.tm3.api.glossary.IGlossaryImporter;
import org.brarimex.tm3.api.glossary.Term;

public interface GlossaryConnectorProcessor {

	boolean addTerm(GlossaryConnector connector, Term term, UpdateOption option);

	/**
	 * Browses terms in the chosen GlossaryField and returns one Page of them. The isAllWords flag
	 * and the concordance query are passed along together.
	 */
	Page<Term> browseTerms(GlossaryConnector connector, GlossaryField field, boolean isAllWords,
			GlossaryConcordanceQuery concordanceQuery);

	/**
	 * Of all the methods declared here, this is the only one that declares TmException. The
	 * ProcessMonitor goes with the connection attempt.
	 */
	void connect(GlossaryConnector connector, ProcessMonitor monitor) throws TmException;

	long countTerms(GlossaryConnector connector);

	long countTerms(GlossaryConnector connector, GlossaryConcordanceQuery concordanceQuery);

	/**
	 * Wraps a tm3 IGlossaryConnector into the handle type that this interface takes everywhere
	 * else.
	 */
	GlossaryConnector createGlossaryConnector(IGlossaryConnector iglossaryConnector);

	void disconnect(GlossaryConnector connector);

	ConnectionInfo getConnectionInfo(GlossaryConnector connector);

	IGlossaryExporter getExporter(GlossaryConnector connector);

	IGlossaryImporter getImporter(GlossaryConnector connector);

	ServerInfo getServerInfo(GlossaryConnector connector);

	Term getTermById(GlossaryConnector connector, String termId);

	boolean removeAllTerms(GlossaryConnector connector);

	boolean removeTerm(GlossaryConnector connector, Term term);

	boolean updateTermById(GlossaryConnector connector, Term term);

}
