/*
 * Builds a GlossaryRepositoriesProvider from a connector provider and a list of connections. It
 * then applies the source and target read/write locale acceptance levels and turns on score-based
 * concordance sorting before returning it. The factory keeps no state, so one instance can serve
 * any number of calls.
 */
package org.brarimex.editor.glossary.services.impl;

import java.util.List;

import org.brarimex.tm3.api.ConnectionInfo;
import org.brarimex.tm3.api.LocaleAcceptanceLevel;
import org.brarimex.tm3.api.TmException;
import org.brarimex.tm3.commonlayer.ConnectorProvider;
import org.brarimex.tm3.commonlayer.GlossaryRepositoriesProvider;

public class GlossaryRepositoriesProviderFactory {

	/**
	 * Each call returns a new provider, and any TmException raised while building or configuring
	 * it propagates to the caller.
	 */
	public GlossaryRepositoriesProvider createProvider(ConnectorProvider factory, List<ConnectionInfo> connectionInfos,
			LocaleAcceptanceLevel sourceReadLocaleAcceptance, LocaleAcceptanceLevel sourceWriteLocaleAcceptance,
			LocaleAcceptanceLevel targetReadLocaleAcceptance, LocaleAcceptanceLevel targetWriteLocaleAcceptance)
			throws TmException {
		GlossaryRepositoriesProvider glossaryRepositoriesProvider = new GlossaryRepositoriesProvider(factory,
				connectionInfos);

		// set locale acceptance levels to glossaries
		glossaryRepositoriesProvider.setSourceReadLocaleAcceptanceLevel(sourceReadLocaleAcceptance);
		glossaryRepositoriesProvider.setSourceWriteLocaleAcceptanceLevel(sourceWriteLocaleAcceptance);
		glossaryRepositoriesProvider.setTargetReadLocaleAcceptanceLevel(targetReadLocaleAcceptance);
		glossaryRepositoriesProvider.setTargetWriteLocaleAcceptanceLevel(targetWriteLocaleAcceptance);

		// set sort concordance by score to true
		glossaryRepositoriesProvider.setSortConcordanceByScore(true);

		return glossaryRepositoriesProvider;
	}

}
