/*
 * Builds the spellcheck repositories provider used by the editor: a SpellCheckRepositoriesProvider
 * over the given connector provider and connection infos, wrapped so that it is supplied with the
 * whitelist dictionary manipulator. All four locale acceptance levels on the wrapper (source and
 * target, read and write) are set to LANGUAGE before the wrapper is returned.
 */
package org.brarimex.editor.spellcheck.services.impl;

import java.util.List;

import org.brarimex.editor.spellcheck.services.whitelist.SpellcheckWhitelistDictionaryManipulator;
import org.brarimex.editor.spellcheck.whitelist.WhitelistSuppliedSpellCheckRepositoriesProviderImpl;
import org.brarimex.tm3.api.ConnectionInfo;
import org.brarimex.tm3.api.LocaleAcceptanceLevel;
import org.brarimex.tm3.api.TmException;
import org.brarimex.tm3.commonlayer.ConnectorProvider;
import org.brarimex.tm3.commonlayer.SpellCheckRepositoriesProvider;

public class SpellcheckRepositoriesProviderFactory {

	private static final LocaleAcceptanceLevel SOURCE_READ_LOCALE_ACCEPTANCE = LocaleAcceptanceLevel.LANGUAGE;

	private static final LocaleAcceptanceLevel SOURCE_WRITE_LOCALE_ACCEPTANCE = LocaleAcceptanceLevel.LANGUAGE;

	/**
	 * Target levels alias the source constants, so changing a source constant changes the matching
	 * target level too.
	 */
	private static final LocaleAcceptanceLevel TARGET_READ_LOCALE_ACCEPTANCE = SOURCE_READ_LOCALE_ACCEPTANCE;

	private static final LocaleAcceptanceLevel TARGET_WRITE_LOCALE_ACCEPTANCE = SOURCE_WRITE_LOCALE_ACCEPTANCE;

	public SpellcheckRepositoriesProviderFactory() {
	}

	public SpellCheckRepositoriesProvider createProvider(ConnectorProvider connectorProvider,
			List<ConnectionInfo> connectionInfos,
			SpellcheckWhitelistDictionaryManipulator spellcheckWhitelistDictionaryManipulator) throws TmException {
		// The inner provider is never returned directly; callers only see the wrapper that holds
		// it.
		SpellCheckRepositoriesProvider provider = new SpellCheckRepositoriesProvider(connectorProvider,
				connectionInfos);

		WhitelistSuppliedSpellCheckRepositoriesProviderImpl spellcheckProvider = new WhitelistSuppliedSpellCheckRepositoriesProviderImpl(
				provider, spellcheckWhitelistDictionaryManipulator);

		spellcheckProvider.setSourceReadLocaleAcceptanceLevel(SOURCE_READ_LOCALE_ACCEPTANCE);
		spellcheckProvider.setSourceWriteLocaleAcceptanceLevel(SOURCE_WRITE_LOCALE_ACCEPTANCE);

		spellcheckProvider.setTargetReadLocaleAcceptanceLevel(TARGET_READ_LOCALE_ACCEPTANCE);
		spellcheckProvider.setTargetWriteLocaleAcceptanceLevel(TARGET_WRITE_LOCALE_ACCEPTANCE);

		return spellcheckProvider;
	}

}
