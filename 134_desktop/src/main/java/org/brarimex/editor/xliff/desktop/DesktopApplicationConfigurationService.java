/*
 * Desktop settings for the XLIFF editor: local glossaries are allowed, feature strategies are
 * installed or adjusted on a document holder, and a revision filter is added to its table filter
 * configuration. Both holder methods cast the given holder to XliffDocumentHolderExtended, so they
 * need an instance of that type.
 */
package org.brarimex.editor.xliff.desktop;

import org.brarimex.editor.xliff.commons.filter.IndexFilterHolder;
import org.brarimex.editor.xliff.commons.filter.SegmentsWithRevisionFilter;
import org.brarimex.editor.xliff.commons.filter.TableFilterConfiguration;
import org.brarimex.editor.xliff.commons.services.XliffDocumentHolderExtended;
import org.brarimex.editor.xliff.progress.NotTranslatedWordsLeftStrategyImpl;
import org.brarimex.editor.xliff.services.XliffApplicationConfigurationService;
import org.brarimex.editor.xliff.services.XliffDocumentHolder;
import org.brarimex.editor.xliff.services.strategy.FindReplaceStrategy;
import org.brarimex.editor.xliff.services.strategy.FindReplaceStrategyImpl;
import org.brarimex.editor.xliff.services.strategy.WordsLeftStrategy;

public class DesktopApplicationConfigurationService implements XliffApplicationConfigurationService {

	@Override
	public boolean canCreateOrAddLocalGlossary() {
		return true;
	}

	@Override
	public void overrideFeatureStrategies(final XliffDocumentHolder documentHolder) {
		XliffDocumentHolderExtended documentHolderExtended = (XliffDocumentHolderExtended) documentHolder;
		FindReplaceStrategy findReplaceStrategy = documentHolderExtended
				.getFeatureStrategy(FindReplaceStrategy.class);
		// If the holder has no find/replace strategy, a new one is registered with hiding of
		// searched open files turned off. An existing one is kept and only has that flag cleared.
		if (findReplaceStrategy == null) {
			documentHolderExtended.addFeatureStrategy(FindReplaceStrategy.class, new FindReplaceStrategyImpl(false));
		} else {
			findReplaceStrategy.setHideSearchOpenedFiles(false);
		}
		// Added on every call, with no check for an existing words-left strategy.
		documentHolderExtended.addFeatureStrategy(WordsLeftStrategy.class, new NotTranslatedWordsLeftStrategyImpl());
	}

	@Override
	public <T> T[] provideProcessors(final Class<T> processorClass) {
		return null;
	}

	@Override
	public void updateTableFilter(final XliffDocumentHolder documentHolder) {
		XliffDocumentHolderExtended documentHolderExtended = (XliffDocumentHolderExtended) documentHolder;
		TableFilterConfiguration tableFilterConfiguration = documentHolderExtended.getTableFilterConfiguration();
		// The filter is keyed "revision" and labelled from the message bundle; each call adds
		// another filter holder to the configuration.
		tableFilterConfiguration.addFilterHolder(new IndexFilterHolder("revision",
				Messages.getString("DesktopApplicationConfigurationService.1"), new SegmentsWithRevisionFilter()));
	}
}
