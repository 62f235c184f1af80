/*
 * Runs find, replace, highlight and match checks over the segments of an XLIFF document. The
 * search text is compiled into a regex Pattern, and a segment operator with its parameter is
 * handed to the inherited iterate loop. The pattern, the segment iterator and the new/restarted
 * flags live in a FindReplaceContextData object. That object is kept in the current context's
 * temporary store, keyed by this class, so consecutive calls in one context resume where the
 * previous call stopped. Find and replace steps run conditionalInitialize before reading the
 * pattern, and updateState records the operation flags for the next call. The continuous variants
 * repeat single steps until the result reports end of document or end of search, counting the
 * steps that found a match.
 */
package org.brarimex.editor.xliff.findreplace.impl;

import java.util.regex.Pattern;

import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.context.holder.TemporaryContext;
import org.brarimex.editor.index.services.IndexResult;
import org.brarimex.editor.xliff.services.DocumentSegmentHolder;
import org.brarimex.editor.xliff.services.IteratableProcessorConfig;
import org.brarimex.editor.xliff.services.XliffDocumentHolder;
import org.brarimex.editor.xliff.services.findreplace.FindReplaceContiniousResult;
import org.brarimex.editor.xliff.services.findreplace.FindReplaceException;
import org.brarimex.editor.xliff.services.findreplace.FindReplaceResult;
import org.brarimex.editor.xliff.services.findreplace.FindReplaceService;
import org.brarimex.editor.xliff.services.findreplace.FindReplaceServiceConfig;
import org.brarimex.editor.xliff.services.findreplace.IndexCursorPosition;
import org.brarimex.editor.xliff.services.findreplace.IteratableProcessorResult;
import org.brarimex.editor.xliff.services.findreplace.SegmentOperator;
import org.brarimex.editor.xliff.services.findreplace.SegmentOperatorParameter;
import org.brarimex.editor.xliff.services.segment.SegmentUpdaterService;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of FindReplace service.
 * <p>
 * The class provides following public functionalities:
 * <ul>
 * <li>{@link #find(XliffDocumentHolder, IndexCursorPosition, IndexCursorPosition, FindReplaceServiceConfig, String)}
 * <li>{@link #replace(XliffDocumentHolder, IndexCursorPosition, IndexCursorPosition, FindReplaceServiceConfig, String, String)}
 * </ul>
 */
public class FindReplaceImpl extends IteratableProcessor implements
		FindReplaceService {
	
	
	/**
	 * Per-context search state; one instance stays in the temporary context and is reused by every
	 * call in that context until a new operation rebuilds its pattern and iterator.
	 */
	private static class FindReplaceContextData {

		/**
		 * Last isNewOperation value recorded by updateState.
		 */
		protected boolean newOperation;
		/**
		 * Iterator passed to and from the inherited processor through storeIterator and
		 * loadIterator; null until initialize runs in this context.
		 */
		protected IndexSegmentIterator pseudoIterator = null;
		/**
		 * Once a restart is requested this stays true until a new operation clears it; while it is
		 * true, conditionalInitialize skips rebuilding on further restart requests and
		 * filterStartingPosition passes the segment start position on.
		 */
		protected boolean restartedOperation;
		/**
		 * Compiled by createPattern; null until initialize has run in this context, a state that
		 * find and replace reject with an exception.
		 */
		protected Pattern searchPattern = null;

		/**
		 * A fresh state counts as a new operation that has not been restarted.
		 */
		public FindReplaceContextData() {
			super();
			newOperation = true;
			restartedOperation = false;
		}
	}

	private static final Logger LOG = LoggerFactory
			.getLogger(FindReplaceImpl.class);

	private static final String NULL_PARAMETER = "Null parameter(s)";

	/**
	 * Shared by all contexts; it is read and written only through the synchronized accessors and
	 * stays null until addSegmentUpdaterService runs.
	 */
	private SegmentUpdaterService _segmentUpdaterService;

	/**
	 * @see org.brarimex.editor.xliff.services.findreplace.FindReplaceService#find(org.brarimex.editor.xliff.services.XliffDocumentHolder,
	 *      org.brarimex.editor.xliff.services.findreplace.IndexCursorPosition,
	 *      org.brarimex.editor.xliff.services.findreplace.IndexCursorPosition,
	 *      org.brarimex.editor.xliff.services.findreplace.FindReplaceServiceConfig,
	 *      java.lang.String)
	 */
	@Override
	public FindReplaceResult find(XliffDocumentHolder xliffHolder,
			IndexCursorPosition currentPosition,
			IndexCursorPosition segmentStartPosition,
			FindReplaceServiceConfig serConfig, String searchString)
			throws FindReplaceException {

		// An empty search string counts as a missing parameter, the same as a null argument.
		if (xliffHolder == null || currentPosition == null
				|| serConfig == null || StringUtils.isEmpty(searchString)) {

			throw new FindReplaceException(NULL_PARAMETER, false);
		}
		checkConfig(serConfig);

		FindReplaceResultExtended ret = new FindReplaceResultExtended();

		// Must run before updateState: conditionalInitialize compares the incoming restart flag
		// with the stored one and updateState then overwrites it, so swapping the two would stop a
		// first restart from rebuilding the pattern and iterator.
		conditionalInitialize(xliffHolder, currentPosition, serConfig, searchString);
		updateState(serConfig);
		FindReplaceContextData contextData = provideContextData();
		Pattern searchPattern = contextData.searchPattern;
		// Non-null only after a restart has been recorded; otherwise iterate receives null as its
		// start position.
		IndexCursorPosition startPosition = filterStartingPosition(
				segmentStartPosition, contextData);

		// Reached when this context never initialized, for example when its first call was neither
		// a new nor a restarted operation.
		if (searchPattern == null) {

			throw new FindReplaceException(
					"Cannot find pattern, check initialization", false);
		}

		SegmentOperator operator = FindOperator.getInstance();
		SegmentOperatorParameter parameter = new FindParameter(
				getSegmentUpdaterService(), searchPattern);

		// Fills ret in place; the caller reads the match, its position and the next search
		// position from it.
		iterate(currentPosition, startPosition, serConfig, operator,
				parameter, ret);

		return ret;
	}

	@Override
	public FindReplaceContiniousResult highlightContious(
			XliffDocumentHolder xliffHolder,
			IndexCursorPosition currentPosition,
			IndexCursorPosition segmentStartPosition,
			FindReplaceServiceConfig appConfig, String searchString,
			boolean reload) throws FindReplaceException {

		// With reload set the search string may be empty, because that branch only clears
		// highlights and compiles no pattern.
		if (xliffHolder == null
				|| currentPosition == null
				|| appConfig == null
				|| (StringUtils.isEmpty(searchString) && !reload)) {

			throw new FindReplaceException(NULL_PARAMETER, false);
		}
		FindReplaceResultExtended ret = new FindReplaceResultExtended();
		checkConfig(appConfig);

		SegmentOperatorParameter parameter = null;
		SegmentOperator operator = null;
		// Both branches reinitialize, so highlighting always starts a fresh iterator at
		// currentPosition whatever the new/restarted flags say; the reload branch keeps the stored
		// pattern as it is.
		if (reload) {
			initialize(xliffHolder, currentPosition, appConfig);
			parameter = new ClearHighlightParameter(getSegmentUpdaterService());
			operator = ClearHighlightOperator.getInstance();
		} else {
			initialize(xliffHolder, currentPosition, appConfig, searchString);
			Pattern pattern = provideContextData().searchPattern;
			parameter = new HighlightAlParameter(getSegmentUpdaterService(),
					pattern);
			operator = HighlightOperator.getInstance();
		}

		int cnt = 0;
		// Seeds the loop: each pass continues from the next search position that the previous
		// iterate call wrote into this same result object.
		ret.setNextSearchPosition(currentPosition);
		ret.setEndOfDoc(Boolean.FALSE);
		ret.setEndOfSearch(Boolean.FALSE);
		boolean start = false;
		// cnt counts passes that left a found match in ret, so three highlighted occurrences give
		// 3.
		while (!ret.isEndOfDoc() && !ret.isEndOfSearch()) {

			iterate(ret.getNextSearchPosition(), segmentStartPosition,
					appConfig, operator, parameter, ret);

			if (!start) {
				start = true;
			}
			if (ret.getFoundMatch() != null) {
				cnt++;
			}
		}

		return new FindReplaceContiniousResult(ret, cnt);
	}

	/**
	 * Checks whether the current selection is exactly a match: the find operator runs on the
	 * single segment at positon with no barrier, and the answer is true only if the reported match
	 * starts at the cursor's segment position and has the selection's length. Searching "cat" with
	 * a 3-character selection at offset 5 gives true only for a match reported at offset 5; a
	 * match at 9, or a selection length of 4, gives false.
	 */
	public boolean matches(XliffDocumentHolder xliffHolder,
			IndexCursorPosition positon, int selectionLength,
			String searchString, FindReplaceServiceConfig appConfig)
			throws FindReplaceException {

		if (xliffHolder == null || positon == null || appConfig == null
				|| StringUtils.isEmpty(searchString) || selectionLength <= 0) {

			throw new FindReplaceException("Bad parameter(s)", false);
		}
		checkConfig(appConfig);

		DocumentSegmentHolder segHolder = provideSegment(xliffHolder,
				appConfig.getIndexResult(), positon);

		FindReplaceResultExtended ret = new FindReplaceResultExtended();

		// Builds its own pattern from appConfig and leaves the per-context state untouched, so it
		// can be called between find steps without disturbing them.
		FindParameter appParameter = new FindParameter(
				getSegmentUpdaterService(), createPattern(appConfig,
						searchString));

		FindOperator operator = FindOperator.getInstance();
		operator.operate(segHolder, positon, appConfig, appParameter, null, ret);

		boolean expectedLenght = ret.getFoundMatch() != null
				&& ret.getFoundMatch().length() == selectionLength;
		boolean expectedStartPos = ret.getPosition().equals(
				positon.getSegmentCursorPosition());

		return expectedLenght && expectedStartPos;
	}

	/**
	 * @see org.brarimex.editor.xliff.services.findreplace.FindReplaceService#replace(org.brarimex.editor.xliff.services.XliffDocumentHolder,
	 *      org.brarimex.editor.xliff.services.findreplace.IndexCursorPosition,
	 *      org.brarimex.editor.xliff.services.findreplace.IndexCursorPosition,
	 *      org.brarimex.editor.xliff.services.findreplace.FindReplaceServiceConfig,
	 *      java.lang.String, java.lang.String)
	 */
	@Override
	public FindReplaceResult replace(XliffDocumentHolder xliffHolder,
			IndexCursorPosition currentPosition,
			IndexCursorPosition segmentStartPosition,
			FindReplaceServiceConfig serConfig, String replaceThis,
			String replaceAllMatchesWithThis) throws FindReplaceException {

		// An empty replacement string passes; only a null replacement is rejected.
		if (xliffHolder == null || currentPosition == null
				|| serConfig == null || StringUtils.isEmpty(replaceThis)
				|| replaceAllMatchesWithThis == null) {

			throw new FindReplaceException(NULL_PARAMETER, false);
		}
		checkConfig(serConfig);

		return singleReplaceInternal(xliffHolder, currentPosition,
				segmentStartPosition, serConfig, replaceThis,
				replaceAllMatchesWithThis);
	}

	/**
	 * Runs singleReplaceInternal repeatedly, each pass starting from the next search position the
	 * previous pass returned, until end of document or end of search; returns the last pass's
	 * result together with the number of passes that found a match.
	 */
	@Override
	public FindReplaceContiniousResult replaceContinious(
			XliffDocumentHolder xliffHolder,
			IndexCursorPosition currentPosition,
			IndexCursorPosition segmentStartPosition,
			FindReplaceServiceConfig serConfig, String replaceThis,
			String replaceAllMatchesWithThis, boolean init)
			throws FindReplaceException {

		if (xliffHolder == null || currentPosition == null
				|| serConfig == null || StringUtils.isEmpty(replaceThis)
				|| replaceAllMatchesWithThis == null) {

			throw new FindReplaceException(NULL_PARAMETER, false);
		}
		checkConfig(serConfig);

		FindReplaceResultExtended singleResult = new FindReplaceResultExtended();

		singleResult.setNextSearchPosition(currentPosition);
		singleResult.setEndOfDoc(Boolean.FALSE);
		singleResult.setEndOfSearch(Boolean.FALSE);

		int matchCnt = 0;

		while (!singleResult.isEndOfDoc() && !singleResult.isEndOfSearch()) {

			singleResult = singleReplaceInternal(xliffHolder,
					singleResult.getNextSearchPosition(), segmentStartPosition,
					serConfig, replaceThis, replaceAllMatchesWithThis);

			if (singleResult.getFoundMatch() != null) {

				matchCnt++;
			}
		}

		return new FindReplaceContiniousResult(singleResult, matchCnt);
	}

	/**
	 * Rebuilds the pattern and iterator when the config starts a new operation, or when it asks
	 * for a restart this context has not yet recorded. Because && binds tighter than ||, a second
	 * restart request in the same operation reuses the existing state.
	 */
	private void conditionalInitialize(XliffDocumentHolder xliffHolder,
			IndexCursorPosition currentPosition,
			FindReplaceServiceConfig serConfig, String searchString) {

		FindReplaceContextData contextData = provideContextData();

		if (serConfig.isNewOperation()
				|| !contextData.restartedOperation
				&& serConfig.isRestartedOperation()) {

			initialize(xliffHolder, currentPosition, serConfig, searchString);
		}
	}

	/**
	 * Turns the user's search text into a Pattern: case-insensitive searches add CASE_INSENSITIVE
	 * with UNICODE_CASE, non-breaking spaces may first be folded to plain spaces, and literal
	 * searches are quoted so regex metacharacters match themselves.
	 */
	private Pattern createPattern(FindReplaceServiceConfig serConfig,
			String searchString) {

		int matcherFlags = 0;
		if (!serConfig.isCaseSensitive()) {

			matcherFlags |= Pattern.UNICODE_CASE;
			matcherFlags |= Pattern.CASE_INSENSITIVE;
		}

		String regExArg = searchString;
		regExArg = FindReplaceUtil.processString(regExArg, serConfig.isIgnoreNbsp());

		String regEx;
		if (serConfig.isUseRegex()) {

			regEx = regExArg;
		} else {

			regEx = Pattern.quote(regExArg);
			// Whole-word wrapping applies only to quoted literal searches; with useRegex the text
			// is compiled as given. For example, a.b searched case-insensitively with whole words
			// becomes \b(\Qa.b\E)\b compiled with CASE_INSENSITIVE | UNICODE_CASE.
			if (serConfig.isWholeWordsOnly()) {

				regEx = "\\b(" + regEx + ")\\b";
			}
		}

		// A user regex that does not compile surfaces here as a PatternSyntaxException thrown by
		// Pattern.compile.
		return Pattern.compile(regEx, matcherFlags);
	}

	private IndexCursorPosition filterStartingPosition(
			IndexCursorPosition segmentStartPosition,
			FindReplaceContextData contextData) {

		return contextData.restartedOperation ? segmentStartPosition : null;
	}

	/**
	 * @return - the segmentUpdater
	 */
	private synchronized SegmentUpdaterService getSegmentUpdaterService() {

		return _segmentUpdaterService;
	}

	/**
	 * The pattern is compiled and stored before the iterator, so a compile failure leaves the
	 * previous iterator in place.
	 */
	private void initialize(XliffDocumentHolder xliffHolder,
			IndexCursorPosition currentPosition,
			FindReplaceServiceConfig serConfig, String searchString) {

		setSearchPattern(createPattern(serConfig, searchString));
		initialize(xliffHolder, currentPosition, serConfig);
	}

	/**
	 * Starts a new iterator at the cursor's index ordinal in the configured direction and replaces
	 * any iterator the context held; the stored pattern is not changed.
	 */
	private void initialize(XliffDocumentHolder xliffHolder,
			IndexCursorPosition currentPosition,
			IteratableProcessorConfig serConfig) {

		IndexResult indexResult = serConfig.getIndexResult();
		storeIterator(new IndexSegmentIterator(xliffHolder, indexResult,
				currentPosition.getIndexOrdinal(), serConfig.getDirection()));
	}

	/**
	 * Looks up this class's entry in the current context's temporary store. It creates and stores
	 * a fresh FindReplaceContextData when the entry is missing or holds another type, so callers
	 * always get an instance tied to that context.
	 */
	private FindReplaceContextData provideContextData() {

		TemporaryContext ctx = ContextHolder.getContext()
				.getTemporaryContext();
		Object dataObj = ctx.<Object> getItem(FindReplaceImpl.class);
		FindReplaceContextData ret;
		if (dataObj == null) {

			if (LOG.isDebugEnabled()) {

				LOG.debug("Creating FindReplaceContextData");
			}
			ret = new FindReplaceContextData();
			ctx.setItem(FindReplaceImpl.class, ret);
		} else {

			if (dataObj instanceof FindReplaceContextData) {

				ret = ((FindReplaceContextData) dataObj);
			} else {

				LOG.error(
						"Wrong data type [{}] in the temporary context, creating new FindReplaceContextData",
						dataObj.getClass());
				ret = new FindReplaceContextData();
				ctx.setItem(FindReplaceImpl.class, ret);
			}
		}

		return ret;
	}

	/**
	 * Maps the cursor's index ordinal to a document ordinal through indexResult.segments; for
	 * example, index ordinal 2 with segments {4, 9, 15} selects document segment 15. An ordinal
	 * outside the array becomes a FindReplaceException.
	 */
	private DocumentSegmentHolder provideSegment(XliffDocumentHolder xliffHolder,
			IndexResult indexResult, IndexCursorPosition currentPosition) {

		int indexOrdinal = currentPosition.getIndexOrdinal();

		int ordinal;
		try {

			ordinal = indexResult.segments[indexOrdinal];
		} catch (ArrayIndexOutOfBoundsException e) {

			LOG.error(e.getMessage(), e);
			throw new FindReplaceException("Bad index ordinal " + indexOrdinal);
		}
		XliffSegment segment = xliffHolder.getDocument().getSegment(ordinal);
		String filename = xliffHolder.getFilename();

		return new DocumentSegmentHolder(segment, ordinal, indexOrdinal, filename);
	}

	private synchronized void setSegmentUpdaterService(
			SegmentUpdaterService segmentUpdater) {
		_segmentUpdaterService = segmentUpdater;
	}

	private void setSearchPattern(Pattern searchPattern) {

		provideContextData().searchPattern = searchPattern;
	}

	/**
	 * One replace step: the same initialization as find, then iterate with the replace operator
	 * and a parameter carrying the pattern, the replacement and the document holder. updateState
	 * runs after the pattern check here, so a missing pattern leaves the stored flags unchanged.
	 */
	private FindReplaceResultExtended singleReplaceInternal(
			XliffDocumentHolder xliffHolder,
			IndexCursorPosition currentPosition,
			IndexCursorPosition segmentStartPosition,
			FindReplaceServiceConfig serConfig, String replaceThis,
			String replaceAllMatchesWithThis) {

		FindReplaceResultExtended ret = new FindReplaceResultExtended();

		conditionalInitialize(xliffHolder, currentPosition, serConfig,
				replaceThis);

		FindReplaceContextData contextData = provideContextData();
		Pattern searchPattern = contextData.searchPattern;

		if (searchPattern == null) {

			throw new FindReplaceException(
					"Cannot set find patter check initialization", false);
		}

		updateState(serConfig);

		IndexCursorPosition startPosition = filterStartingPosition(
				segmentStartPosition, contextData);

		SegmentOperator operator = ReplaceOperator.getInstance();
		SegmentOperatorParameter parameter = new ReplaceParameter(
				getSegmentUpdaterService(), searchPattern,
				replaceAllMatchesWithThis, xliffHolder);

		iterate(currentPosition, startPosition, serConfig, operator, parameter,
				ret);

		return ret;
	}

	/**
	 * A new operation clears the restart flag; otherwise the flag is sticky, so the sequence
	 * restart true, then restart false leaves it true.
	 */
	private void updateState(FindReplaceServiceConfig serConfig) {

		FindReplaceContextData contextData = provideContextData();
		contextData.newOperation = serConfig.isNewOperation();
		if (contextData.newOperation) {

			contextData.restartedOperation = false;
		} else {

			contextData.restartedOperation = contextData.restartedOperation
					|| serConfig.isRestartedOperation();
		}
	}

	/**
	 * Registration hook for the segment updater; each call replaces any earlier service.
	 */
	protected void addSegmentUpdaterService(
			SegmentUpdaterService segmentUpdater) {

		setSegmentUpdaterService(segmentUpdater);
	}

	/**
	 * Resets every field of the extended result, including the active matcher; the cast works
	 * because FindReplaceResultExtended is the only result type this class passes to iterate.
	 */
	@Override
	protected void clearResult(IteratableProcessorResult result) {

		FindReplaceResultExtended ret = (FindReplaceResultExtended) result;
		ret.setFoundMatch(null);
		ret.setAppliedReplacement(null);
		ret.setNextSearchPosition(null);
		ret.setPosition(null);
		ret.setEndOfDoc(Boolean.FALSE);
		ret.setEndOfSearch(Boolean.FALSE);
		ret.setActiveMatcher(null);
	}

	/**
	 * Returns the iterator stored for the current context, so iteration continues across calls;
	 * null before any initialize.
	 */
	@Override
	protected IndexSegmentIterator loadIterator() {

		return provideContextData().pseudoIterator;
	}

	/**
	 * @param segmentUpdater
	 *            the segmentUpdater to remove
	 */
	protected void removeSegmentUpdaterService(
			SegmentUpdaterService segmentUpdater) {

		// Clears the service only when the given one equals the one currently held, so removing an
		// older registration keeps a newer one in place.
		if (segmentUpdater.equals(getSegmentUpdaterService())) {

			setSegmentUpdaterService(null);
		}
	}

	/**
	 * Kept in per-context data rather than in a field, so each context has its own iterator.
	 */
	@Override
	protected void storeIterator(IndexSegmentIterator it) {

		provideContextData().pseudoIterator = it;
	}
}
