/*
 * Maps test identifiers to one storager per transcheck test and sends each configuration operation
 * to those storagers: copy, factory defaults, load and store. Storing writes one "transcheck"
 * element per storager, tagged with its check name as "testId". Loading reads those elements back
 * and routes each one to the storager registered under that id. A failure inside one storager's
 * load or store is logged, and the rest still proceed.
 */
package org.brarimex.editor.transcheck.services.impl;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.brarimex.editor.configuration.services.ConfigurationStoreService;
import org.brarimex.editor.configuration.services.ElementReference;
import org.brarimex.editor.configuration.services.StorePathUtil;
import org.brarimex.editor.transcheck.services.TranscheckTestsStoragerService;
import org.brarimex.editor.transcheck.services.item.TranscheckConfigurationItem;
import org.brarimex.editor.transcheck.storager.BlacklistTranscheckStorager;
import org.brarimex.editor.transcheck.storager.CapitalizationTranscheckStorager;
import org.brarimex.editor.transcheck.storager.CopiedSourceTranscheckStorager;
import org.brarimex.editor.transcheck.storager.EditedContextTranscheckStorager;
import org.brarimex.editor.transcheck.storager.EditedExactTranscheckStorager;
import org.brarimex.editor.transcheck.storager.EditedSourceTranscheckStorager;
import org.brarimex.editor.transcheck.storager.EmptyTargetTranscheckStorager;
import org.brarimex.editor.transcheck.storager.ForbiddenCharsTranscheckStorager;
import org.brarimex.editor.transcheck.storager.MistranslatedTranscheckStorager;
import org.brarimex.editor.transcheck.storager.NotesTranscheckStorager;
import org.brarimex.editor.transcheck.storager.NumbersTranscheckStorager;
import org.brarimex.editor.transcheck.storager.PunctuationTranscheckStorager;
import org.brarimex.editor.transcheck.storager.RepeatedWordsTranscheckStorager;
import org.brarimex.editor.transcheck.storager.SegmentLengthTranscheckStorager;
import org.brarimex.editor.transcheck.storager.SmartPunctuationTranscheckStorager;
import org.brarimex.editor.transcheck.storager.SourceConsistencyTranscheckStorager;
import org.brarimex.editor.transcheck.storager.SpellingTranscheckStorager;
import org.brarimex.editor.transcheck.storager.TagsTranscheckStorager;
import org.brarimex.editor.transcheck.storager.TargetConsistencyTranscheckStorager;
import org.brarimex.editor.transcheck.storager.TerminologyTranscheckStorager;
import org.brarimex.editor.transcheck.storager.TranscheckTestStorager;
import org.brarimex.editor.transcheck.storager.UnconfirmedTranscheckStorager;
import org.brarimex.editor.transcheck.storager.UneditedAlignedTranscheckStorager;
import org.brarimex.editor.transcheck.storager.UneditedClientTranscheckStorager;
import org.brarimex.editor.transcheck.storager.UneditedExactTranscheckStorager;
import org.brarimex.editor.transcheck.storager.UneditedFuzzyTranscheckStorager;
import org.brarimex.editor.transcheck.storager.UneditedMtTranscheckStorager;
import org.brarimex.editor.transcheck.storager.UntranslatableTextTranscheckStorager;
import org.brarimex.editor.transcheck.storager.UntranslatedTextTranscheckStorager;
import org.brarimex.editor.transcheck.storager.WhitespaceTranscheckStorager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TranscheckTestsStoragerImpl implements TranscheckTestsStoragerService {

	private static final Logger LOG = LoggerFactory.getLogger(TranscheckTestsStoragerImpl.class);

	/**
	 * Filled once in the constructor and then only read. Keys are matched against the "testId"
	 * property during load, while store writes getCheckName(). Each key must equal its storager's
	 * check name, or that test's stored settings are ignored on load.
	 */
	private final Map<String, TranscheckTestStorager> _transcheckStoragersMap = new HashMap<>();

	public TranscheckTestsStoragerImpl() {
		// add all transchecks storages
		_transcheckStoragersMap.put("blacklist",
				new BlacklistTranscheckStorager());
		_transcheckStoragersMap.put("capitalization",
				new CapitalizationTranscheckStorager());
		_transcheckStoragersMap.put("editedContext",
				new EditedContextTranscheckStorager());
		_transcheckStoragersMap.put("editedExact",
				new EditedExactTranscheckStorager());
		_transcheckStoragersMap.put("editedSource",
				new EditedSourceTranscheckStorager());
		_transcheckStoragersMap.put("emptyTarget",
				new EmptyTargetTranscheckStorager());
		_transcheckStoragersMap.put("forbiddenChars",
				new ForbiddenCharsTranscheckStorager());
		_transcheckStoragersMap.put("mistranslated",
				new MistranslatedTranscheckStorager());
		_transcheckStoragersMap.put("notes",
				new NotesTranscheckStorager());
		_transcheckStoragersMap.put("numbers",
				new NumbersTranscheckStorager());
		_transcheckStoragersMap.put("punctuation",
				new PunctuationTranscheckStorager());
		_transcheckStoragersMap.put("repeatedWords",
				new RepeatedWordsTranscheckStorager());
		_transcheckStoragersMap.put("segmentLength",
				new SegmentLengthTranscheckStorager());
		_transcheckStoragersMap.put("smartPunctuation",
				new SmartPunctuationTranscheckStorager());
		_transcheckStoragersMap.put("sourceConsistency",
				new SourceConsistencyTranscheckStorager());
		_transcheckStoragersMap.put("sourceCopiedToTarget",
				new CopiedSourceTranscheckStorager());
		_transcheckStoragersMap.put("spelling",
				new SpellingTranscheckStorager());
		_transcheckStoragersMap.put("tags",
				new TagsTranscheckStorager());
		_transcheckStoragersMap.put("targetConsistency",
				new TargetConsistencyTranscheckStorager());
		_transcheckStoragersMap.put("terminology",
				new TerminologyTranscheckStorager());
		_transcheckStoragersMap.put("unconfirmed",
				new UnconfirmedTranscheckStorager());
		_transcheckStoragersMap.put("uneditedAlignedMatches",
				new UneditedAlignedTranscheckStorager());
		_transcheckStoragersMap.put("uneditedClientMatches",
				new UneditedClientTranscheckStorager());
		_transcheckStoragersMap.put("uneditedExactMatches",
				new UneditedExactTranscheckStorager());
		_transcheckStoragersMap.put("uneditedFuzzyMatches",
				new UneditedFuzzyTranscheckStorager());
		_transcheckStoragersMap.put("uneditedMtMatches",
				new UneditedMtTranscheckStorager());
		_transcheckStoragersMap.put("untranslatableText",
				new UntranslatableTextTranscheckStorager());
		_transcheckStoragersMap.put("untranslatedText",
				new UntranslatedTextTranscheckStorager());
		_transcheckStoragersMap.put("whitespace",
				new WhitespaceTranscheckStorager());
	}

	/**
	 * Iterates the HashMap values, so the order in which storagers run is not fixed.
	 */
	@Override
	public void copy(TranscheckConfigurationItem sourceItem, TranscheckConfigurationItem targetItem) {
		for (TranscheckTestStorager storager : getTranscheckStoragersMap().values()) {
			storager.copyProperties(sourceItem, targetItem);
		}
	}

	@Override
	public void createFactory(TranscheckConfigurationItem item) {
		// Each storager writes its own default properties into the item.
		for (TranscheckTestStorager storager : getTranscheckStoragersMap().values()) {
			storager.createFactoryProperties(item);
		}
	}

	@Override
	public void load(ConfigurationStoreService store, ElementReference rootSettingsElement,
			TranscheckConfigurationItem targetItem) {
		// Store array elements are numbered from 1 through the count; for example, a count of 3
		// reads elements 1, 2 and 3.
		int countTranschecks = store.countElements(rootSettingsElement, "transcheck");
		for (int i = 1; i <= countTranschecks; i++) {
			ElementReference singleGroup = store.getElement(rootSettingsElement, StorePathUtil.arrayElement(
					"transcheck", i));
			String testId = store.getProperty(singleGroup, "testId");
			try {
				// Elements with an empty id, or an id with no registered storager, are skipped
				// without logging.
				if (StringUtils.isNotEmpty(testId)) {
					TranscheckTestStorager storager = getTranscheckStoragersMap().get(testId);
					if (storager != null) {
						storager.loadProperties(targetItem, store, singleGroup);
					}
				}
			} catch (Exception e) {
				LOG.error(e.getMessage(), e);
			}
		}
	}

	@Override
	public void store(TranscheckConfigurationItem item, ConfigurationStoreService store,
			ElementReference settingsElement) {
		// One element is written per registered storager, again in HashMap order.
		for (TranscheckTestStorager storager : getTranscheckStoragersMap().values()) {
			ElementReference transcheckTest = store.addProperty(settingsElement,
					"transcheck", null);
			// The element and its testId are added before storeProperties runs, so a storager that
			// throws still leaves an element holding only its testId.
			store.addProperty(transcheckTest, "testId", storager.getCheckName());
			try {
				storager.storeProperties(item, store, transcheckTest);
			} catch (Exception e) {
				LOG.error(e.getMessage(), e);
			}
		}
	}

	private Map<String, TranscheckTestStorager> getTranscheckStoragersMap() {
		return _transcheckStoragersMap;
	}
}
