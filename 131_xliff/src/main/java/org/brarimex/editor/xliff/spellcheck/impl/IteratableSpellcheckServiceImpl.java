/*
 * Runs spellcheck passes over an XLIFF document's indexed segments by building a
 * SpellcheckOperatorParameter and handing it, with a segment operator, to the inherited iterate
 * loop. The change, ignore and spellcheck entry points check their arguments and wire in the
 * injected segment updater and spellcheck services, the project's SpellcheckConfigurationItem and
 * the per-locale ignore and replace-all collections. Apart from the continuous pass, they can also
 * create a new segment iterator. The iterator, the ignored words and the replace-all pairs live in
 * one IterableSpellcheckContextData object kept in the current temporary context. State therefore
 * carries across calls that share that context: changeAll and ignoreAll add to the collections,
 * and a later call with alreadyInitialized true resumes the stored iterator instead of starting a
 * new one.
 */
package org.brarimex.editor.xliff.spellcheck.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.brarimex.editor.commons.process.DummyProcessMonitor;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.context.holder.TemporaryContext;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.spellcheck.services.SpellcheckService;
import org.brarimex.editor.spellcheck.services.item.SpellcheckConfigurationItem;
import org.brarimex.editor.xliff.findreplace.impl.FindReplaceImpl;
import org.brarimex.editor.xliff.findreplace.impl.IteratableProcessor;
import org.brarimex.editor.xliff.services.IteratableProcessorConfig;
import org.brarimex.editor.xliff.services.XliffDocumentHolder;
import org.brarimex.editor.xliff.services.findreplace.IndexCursorPosition;
import org.brarimex.editor.xliff.services.findreplace.IteratableProcessorResult;
import org.brarimex.editor.xliff.services.segment.SegmentUpdaterService;
import org.brarimex.editor.xliff.services.spellcheck.IteratableSpellcheckConfig;
import org.brarimex.editor.xliff.services.spellcheck.IteratableSpellcheckException;
import org.brarimex.editor.xliff.services.spellcheck.IteratableSpellcheckResult;
import org.brarimex.editor.xliff.services.spellcheck.IteratableSpellcheckService;
import org.brarimex.editor.xliff.services.spellcheck.SpellcheckContinuousResult;
import org.brarimex.editor.xliff.standalone.SegmentScopeType;
import org.brarimex.foundation.locale.Locale;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IteratableSpellcheckServiceImpl extends IteratableProcessor implements IteratableSpellcheckService {

	/**
	 * State shared by all calls of this service within one temporary context: the current segment
	 * iterator and, per dictionary locale, the words to skip and the word-to-replacement pairs.
	 */
	protected static class IterableSpellcheckContextData {

		private final Map<Locale, Set<String>> ignored = new HashMap<>();

		private IteratableProcessor.IndexSegmentIterator pseudoIterator;

		private final Map<Locale, Map<String, String>> replaceAll = new HashMap<>();

		private IterableSpellcheckContextData() {
		}

		/**
		 * Creates the set for a locale on first request and stores it, so callers get the live set
		 * and anything they add is seen by later calls in the same context.
		 */
		protected Set<String> getIgnored(final Locale dictionaryLocale) {
			return this.ignored.computeIfAbsent(dictionaryLocale, k -> new HashSet<>());
		}

		/**
		 * Same lazy creation as getIgnored; the returned map is the stored one, so puts into it
		 * persist for the locale.
		 */
		protected Map<String, String> getReplaceAll(final Locale dictionaryLocale) {
			return this.replaceAll.computeIfAbsent(dictionaryLocale, k -> new HashMap<>());
		}
	}

	private static final Logger LOG = LoggerFactory.getLogger(IteratableSpellcheckServiceImpl.class);

	private static final String NULL_PARAMETER = "Null parameter(s)";

	private SegmentUpdaterService _segmentUpdaterService;
	private SpellcheckService _spellcheckService;

	/**
	 * @see org.brarimex.editor.xliff.services.spellcheck.IteratableSpellcheckService#changeAll(org.brarimex.editor.xliff.services.XliffDocumentHolder, org.brarimex.editor.xliff.services.findreplace.IndexCursorPosition,
	 *      org.brarimex.editor.xliff.services.findreplace.IndexCursorPosition, org.brarimex.editor.xliff.services.spellcheck.IteratableSpellcheckConfig, boolean)
	 */
	@Override
	public IteratableSpellcheckResult changeAll(final XliffDocumentHolder holder,
			final IndexCursorPosition position, final IndexCursorPosition startingPosition,
			final IteratableSpellcheckConfig config, final boolean alreadyInitialized)
			throws IteratableSpellcheckException {
		// Only holder and position are null-checked here; the config is handed to checkConfig
		// next.
		if ((holder == null) || (position == null)) {
			throw new IteratableSpellcheckException(NULL_PARAMETER);
		}

		checkConfig(config);

		// A SpellcheckContinuousResult is created even for this single-step call and is returned
		// through the IteratableSpellcheckResult type; SpellcheckContiniousOperator relies on
		// results being of this class.
		final SpellcheckContinuousResult result = new SpellcheckContinuousResult();
		// With alreadyInitialized true, the iterator stored in the context data by an earlier call
		// is reused, so the pass goes on from where that call stopped instead of starting again at
		// position.
		if (alreadyInitialized == false) {
			this.initialize(holder, position, config);
		}

		final SpellcheckOperatorParameter param = new SpellcheckOperatorParameter(this.getSegmentUpdaterService());
		param.setSpellcheckService(this.getSpellcheckService());
		final BlProject blProject = holder.getBlProject();
		final Locale targetLocale = blProject.getTargetLanguage();
		final SpellcheckConfigurationItem item = blProject.getProjectConfigurationItem(SpellcheckConfigurationItem.class);
		param.setItem(item);
		param.setXliffDocumentHolder(holder);
		final IterableSpellcheckContextData spellcheckContextData = this.provideContextData();
		param.setIgnoreAll(spellcheckContextData.getIgnored(targetLocale));
		// The live map from the context data is used, so the pair recorded below serves this pass
		// and stays for later calls on the same target locale.
		final Map<String, String> replaceAll = spellcheckContextData.getReplaceAll(targetLocale);
		param.setReplaceAll(replaceAll);
		param.setUpdateTempAttributes(false);
		param.setReloadSegmentHits(config.isReloadSegmentHits());
		// This check runs before the pair is recorded, so an empty replacing or replacement word
		// never enters the shared map.
		if (StringUtils.isEmpty(config.getReplacingWord()) || StringUtils.isEmpty(config.getReplacementWord())) {
			throw new IteratableSpellcheckException("Replacing or replacement word is not definied");
		}
		// A later changeAll with the same replacing word overwrites the earlier replacement for
		// it, because the map holds one value per key.
		replaceAll.put(config.getReplacingWord(), config.getReplacementWord());
		this.setCurrentIgnored(config, param);

		// Hands position, startingPosition, the operator and the prepared parameter to the
		// inherited iterate loop, which writes its outcome into result.
		this.iterate(position, startingPosition, config, SpellcheckOperator.getInstance(), param, result);
		return result;
	}

	/**
	 * @see org.brarimex.editor.xliff.services.spellcheck.IteratableSpellcheckService#changeSingle(org.brarimex.editor.xliff.services.XliffDocumentHolder, org.brarimex.editor.xliff.services.findreplace.IndexCursorPosition,
	 *      org.brarimex.editor.xliff.services.findreplace.IndexCursorPosition, org.brarimex.editor.xliff.services.spellcheck.IteratableSpellcheckConfig, boolean)
	 */
	@Override
	public IteratableSpellcheckResult changeSingle(final XliffDocumentHolder holder,
			final IndexCursorPosition position, final IndexCursorPosition startingPosition,
			final IteratableSpellcheckConfig config, final boolean alreadyInitialized)
			throws IteratableSpellcheckException {
		if ((holder == null) || (position == null)) {
			throw new IteratableSpellcheckException(NULL_PARAMETER);
		}

		this.checkConfig(config);

		final SpellcheckContinuousResult result = new SpellcheckContinuousResult();
		if (alreadyInitialized == false) {
			this.initialize(holder, position, config);
		}

		final SpellcheckOperatorParameter param = new SpellcheckOperatorParameter(this.getSegmentUpdaterService());
		param.setSpellcheckService(this.getSpellcheckService());
		final BlProject blProject = holder.getBlProject();
		final Locale targetLocale = blProject.getTargetLanguage();
		final SpellcheckConfigurationItem item = blProject.getProjectConfigurationItem(SpellcheckConfigurationItem.class);
		param.setItem(item);
		param.setXliffDocumentHolder(holder);
		final IterableSpellcheckContextData spellcheckContextData = this.provideContextData();
		param.setIgnoreAll(spellcheckContextData.getIgnored(targetLocale));
		param.setReplaceAll(spellcheckContextData.getReplaceAll(targetLocale));
		param.setUpdateTempAttributes(false);
		param.setReloadSegmentHits(config.isReloadSegmentHits());
		// Only a null replacement is rejected; unlike changeAll, nothing is added to the shared
		// collections, and the replacement reaches only this pass's parameter.
		if (config.getReplacement() == null) {
			throw new IteratableSpellcheckException("No replacement specified");
		}
		param.setReplacement(config.getReplacement());
		this.setCurrentIgnored(config, param);

		this.iterate(position, startingPosition, config, SpellcheckOperator.getInstance(), param, result);
		return result;
	}

	/**
	 * @see org.brarimex.editor.xliff.services.spellcheck.IteratableSpellcheckService#ignoreAll(org.brarimex.editor.xliff.services.XliffDocumentHolder, org.brarimex.editor.xliff.services.findreplace.IndexCursorPosition,
	 *      org.brarimex.editor.xliff.services.findreplace.IndexCursorPosition, org.brarimex.editor.xliff.services.spellcheck.IteratableSpellcheckConfig, boolean)
	 */
	@Override
	public IteratableSpellcheckResult ignoreAll(final XliffDocumentHolder holder,
			final IndexCursorPosition position, final IndexCursorPosition startingPosition,
			final IteratableSpellcheckConfig config, final boolean alreadyInitialized)
			throws IteratableSpellcheckException {
		if ((holder == null) || (position == null)) {
			throw new IteratableSpellcheckException(NULL_PARAMETER);
		}

		final SpellcheckContinuousResult result = new SpellcheckContinuousResult();
		this.checkConfig(config);
		if (alreadyInitialized == false) {
			this.initialize(holder, position, config);
		}

		final SpellcheckOperatorParameter param = new SpellcheckOperatorParameter(this.getSegmentUpdaterService());
		param.setSpellcheckService(this.getSpellcheckService());
		final BlProject blProject = holder.getBlProject();
		final Locale targetLocale = blProject.getTargetLanguage();
		final SpellcheckConfigurationItem item = blProject.getProjectConfigurationItem(SpellcheckConfigurationItem.class);
		param.setItem(item);
		param.setXliffDocumentHolder(holder);
		final Set<String> ignoreAll = this.provideContextData().getIgnored(targetLocale);
		// The check sits after the shared set is fetched but before the add, so an empty word is
		// never stored; adding a word that is already ignored leaves the set unchanged.
		if (StringUtils.isEmpty(config.getIgnoredWord())) {
			throw new IteratableSpellcheckException("No ignored word specified");
		}
		// The word is kept for the target locale in the context data, so isIgnored reports it as
		// ignored for that locale from now on within this context.
		ignoreAll.add(config.getIgnoredWord());
		param.setIgnoreAll(ignoreAll);
		param.setReplaceAll(this.provideContextData().getReplaceAll(targetLocale));
		param.setUpdateTempAttributes(false);
		param.setReloadSegmentHits(config.isReloadSegmentHits());
		this.setCurrentIgnored(config, param);

		this.iterate(position, startingPosition, config, SpellcheckOperator.getInstance(), param, result);

		return result;
	}

	/**
	 * Looks the word up in the context's ignore set for the locale; an unseen locale gets a new
	 * empty set stored and the result is false.
	 */
	@Override
	public boolean isIgnored(final String word, final Locale locale) throws IteratableSpellcheckException {
		if ((locale == null) || (word == null)) {
			throw new IteratableSpellcheckException("Null parameters");
		}

		final Set<String> ignored = this.provideContextData().getIgnored(locale);
		return ignored.contains(word);
	}

	/**
	 * @see org.brarimex.editor.xliff.services.spellcheck.IteratableSpellcheckService#spellcheckContinious(org.brarimex.editor.xliff.services.XliffDocumentHolder, org.brarimex.editor.commons.process.ProcessMonitor)
	 */
	@Override
	public SpellcheckContinuousResult spellcheckContinious(final XliffDocumentHolder holder,
			final ProcessMonitor monitor) throws IteratableSpellcheckException {
		// Only holder is required; a null monitor is replaced below.
		if (holder == null) {
			throw new IteratableSpellcheckException(NULL_PARAMETER);
		}

		final SpellcheckContinuousResult result = new SpellcheckContinuousResult();
		// Always starts at the beginning of the target index; the unconditional initialize below
		// replaces any stored iterator, so a later call with alreadyInitialized true resumes this
		// pass's iterator.
		final IndexCursorPosition startingPosition = IndexCursorPosition.startOfIndex(SegmentScopeType.TARGET);
		// The config is built from the holder rather than supplied by the caller, so checkConfig
		// is not applied; the monitor and the document's index results are set on it.
		final IteratableSpellcheckConfig config = new IteratableSpellcheckConfig(holder);
		ProcessMonitor actualMonitor = monitor;
		if (actualMonitor == null) {
			actualMonitor = new DummyProcessMonitor();
		}
		config.setMonitor(actualMonitor);
		config.setIndexResult(holder.getIndexResults());

		this.initialize(holder, startingPosition, config);

		final SpellcheckOperatorParameter param = new SpellcheckOperatorParameter(this.getSegmentUpdaterService());
		param.setSpellcheckService(this.getSpellcheckService());
		final BlProject blProject = holder.getBlProject();
		final Locale targetLocale = blProject.getTargetLanguage();
		final SpellcheckConfigurationItem item = blProject.getProjectConfigurationItem(SpellcheckConfigurationItem.class);
		param.setItem(item);
		param.setXliffDocumentHolder(holder);
		final IterableSpellcheckContextData spellcheckContextData = this.provideContextData();
		param.setIgnoreAll(spellcheckContextData.getIgnored(targetLocale));
		param.setReplaceAll(spellcheckContextData.getReplaceAll(targetLocale));
		// Only this continuous pass sets updateTempAttributes to true; the other entry points pass
		// false.
		param.setUpdateTempAttributes(true);
		this.setCurrentIgnored(config, param);

		// Passes null as startingPosition and uses SpellcheckContiniousOperator, which clears the
		// completed flag after each segment and sums error counts into result.
		this.iterate(startingPosition, null, config, SpellcheckContiniousOperator.getInstance(), param, result);
		// The result is flagged as end of search after iterate returns, whatever state the loop
		// left it in.
		result.setEndOfSearch(true);

		return result;
	}

	/**
	 * @see org.brarimex.editor.xliff.services.spellcheck.IteratableSpellcheckService#spellchekSingle(org.brarimex.editor.xliff.services.XliffDocumentHolder, org.brarimex.editor.xliff.services.findreplace.IndexCursorPosition,
	 *      org.brarimex.editor.xliff.services.findreplace.IndexCursorPosition, org.brarimex.editor.xliff.services.spellcheck.IteratableSpellcheckConfig, boolean)
	 */
	@Override
	public IteratableSpellcheckResult spellchekSingle(final XliffDocumentHolder holder,
			final IndexCursorPosition position, final IndexCursorPosition startingPosition,
			final IteratableSpellcheckConfig config, final boolean alreadyInitialized)
			throws IteratableSpellcheckException {
		if ((holder == null) || (position == null)) {
			throw new IteratableSpellcheckException(NULL_PARAMETER);
		}

		final SpellcheckContinuousResult result = new SpellcheckContinuousResult();

		this.checkConfig(config);
		if (alreadyInitialized == false) {
			this.initialize(holder, position, config);
		}

		final SpellcheckOperatorParameter param = new SpellcheckOperatorParameter(this.getSegmentUpdaterService());
		param.setSpellcheckService(this.getSpellcheckService());
		final BlProject blProject = holder.getBlProject();
		final Locale targetLocale = blProject.getTargetLanguage();
		final SpellcheckConfigurationItem item = blProject.getProjectConfigurationItem(SpellcheckConfigurationItem.class);
		param.setItem(item);
		param.setXliffDocumentHolder(holder);
		final IterableSpellcheckContextData spellcheckContextData = this.provideContextData();
		param.setIgnoreAll(spellcheckContextData.getIgnored(targetLocale));
		param.setReplaceAll(spellcheckContextData.getReplaceAll(targetLocale));
		// Unlike the change and ignore calls, no reload-segment-hits flag is copied from config
		// here.
		param.setUpdateTempAttributes(false);
		this.setCurrentIgnored(config, param);

		this.iterate(position, startingPosition, config, SpellcheckOperator.getInstance(), param, result);
		return result;
	}

	/**
	 * The synchronized getters pair with the synchronized setters, so every read sees the most
	 * recently injected service.
	 */
	private synchronized SegmentUpdaterService getSegmentUpdaterService() {
		return _segmentUpdaterService;
	}

	private synchronized SpellcheckService getSpellcheckService() {
		return _spellcheckService;
	}

	/**
	 * Builds a new iterator from the config's index results, the ordinal of position and the
	 * config's direction, and stores it in the context data, replacing any earlier one.
	 */
	private void initialize(final XliffDocumentHolder holder, final IndexCursorPosition position,
			final IteratableProcessorConfig config) {
		this.storeIterator(
				new IteratableProcessor.IndexSegmentIterator(holder, config.getIndexResult(),
						position.getIndexOrdinal(), config.getDirection()));
	}

	private void setCurrentIgnored(final IteratableSpellcheckConfig config,
			final SpellcheckOperatorParameter parameter) {
		// A null ignored list becomes an empty list, so the parameter never holds null for the
		// current ignored hits.
		if (config.getIgnored() != null) {
			parameter.setCurrentIgnoredHits(config.getIgnored());
		}
		else {
			parameter.setCurrentIgnoredHits(new ArrayList<>(0));
		}
	}

	private synchronized void setSegmentUpdaterService(final SegmentUpdaterService segmentUpdaterService) {
		_segmentUpdaterService = segmentUpdaterService;
	}

	private synchronized void setSpellcheckService(final SpellcheckService spellcheckService) {
		_spellcheckService = spellcheckService;
	}

	/**
	 * These add and remove methods are the injection hooks for the two services.
	 */
	protected void addSegmentUpdaterService(final SegmentUpdaterService service) {
		this.setSegmentUpdaterService(service);
	}

	protected void addSpellcheckService(final SpellcheckService service) {
		this.setSpellcheckService(service);
	}

	/**
	 * @see org.brarimex.editor.xliff.findreplace.impl.IteratableProcessor#clearResult(org.brarimex.editor.xliff.services.findreplace.IteratableProcessorResult)
	 */
	@Override
	protected void clearResult(final IteratableProcessorResult result) {
		// The cast assumes the result is an IteratableSpellcheckResult, which holds for the
		// SpellcheckContinuousResult objects this service creates; it resets the next position and
		// both end flags.
		final IteratableSpellcheckResult spellcheckResult = (IteratableSpellcheckResult) result;
		spellcheckResult.setNextSearchPosition(null);
		spellcheckResult.setEndOfDoc(false);
		spellcheckResult.setEndOfSearch(false);
	}

	/**
	 * @see org.brarimex.editor.xliff.findreplace.impl.IteratableProcessor#loadIterator()
	 */
	@Override
	@SuppressWarnings("rawtypes")
	protected IteratableProcessor.IndexSegmentIterator loadIterator() {
		// Returns the iterator stored in this context's data, or null if no initialize has run in
		// the context yet.
		return this.provideContextData().pseudoIterator;
	}

	/**
	 * Gets or creates the context data kept under IteratableSpellcheckServiceImpl.class in the
	 * current temporary context. The first call stores a new instance; an item of another type is
	 * logged and a fresh instance is returned.
	 */
	protected IterableSpellcheckContextData provideContextData() {
		final TemporaryContext temporaryContext = ContextHolder.getContext().getTemporaryContext();
		final Object item = temporaryContext.getItem(IteratableSpellcheckServiceImpl.class);
		final IterableSpellcheckContextData data;
		if (item == null) {
			if (LOG.isDebugEnabled()) {
				LOG.debug("Creating IterableSpellcheckContextData");
			}
			data = new IterableSpellcheckContextData();
			temporaryContext.setItem(IteratableSpellcheckServiceImpl.class, data);
		}
		else if (item instanceof IterableSpellcheckContextData) {
			data = (IterableSpellcheckContextData) item;
		}
		else {
			LOG.error("Wrong data type [{}] in the temporary context, creating new IterableSpellcheckContextData",
					item.getClass());
			data = new IterableSpellcheckContextData();
			temporaryContext.setItem(FindReplaceImpl.class, data);
		}
		return data;
	}

	protected void removeSegmentUpdaterService(final SegmentUpdaterService service) {
		// The field is cleared only when the given service equals the current one, so removing an
		// older service after a newer one was added leaves the newer one in place; service must
		// not be null.
		if (service.equals(this.getSegmentUpdaterService())) {
			this.setSegmentUpdaterService(null);
		}
	}

	protected void removeSpellcheckService(final SpellcheckService service) {
		if (service.equals(this.getSpellcheckService())) {
			this.setSpellcheckService(null);
		}
	}

	/**
	 * @see org.brarimex.editor.xliff.findreplace.impl.IteratableProcessor#storeIterator(org.brarimex.editor.xliff.findreplace.impl.IteratableProcessor.IndexSegmentIterator)
	 */
	@Override
	protected void storeIterator(final IteratableProcessor.IndexSegmentIterator pseudoParagraphIterator) {
		// Writes the iterator into the context data, where loadIterator reads it back.
		this.provideContextData().pseudoIterator = pseudoParagraphIterator;
	}
}
