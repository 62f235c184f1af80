/*
 * Adds the word chosen in the spellcheck dialog to the project's whitelist dictionary, then moves
 * the dialog on to the next misspelling. longProcess runs the add (unless the request is a
 * restart), then searchForNextMisspell builds a SearchData snapshot from the document holder's
 * SpellcheckIteratableData and calls the iteratable spellcheck service once.
 * processSpellcheckResult then branches on the result. On a hit it fills the dialog and editor; at
 * document end it either shows an end-of-document dialog or wraps to the start; at search end it
 * clears state and closes the dialog. The holder's spellcheck data is the state shared across
 * requests: current position, next starting position, restart flag and ignored misspells.
 */
package org.brarimex.editor.xliff.desktop.spellcheck;

import java.util.List;

import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.preferences.services.items.WarningsConfigurationItem;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.spellcheck.services.item.SpellcheckConfigurationItem;
import org.brarimex.editor.spellcheck.services.whitelist.SpellcheckWhitelistDictionaryManipulator;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.SpellcheckElement;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.editor.xliff.commons.services.SpellcheckIteratableData;
import org.brarimex.editor.xliff.commons.services.XliffDocumentHolderExtended;
import org.brarimex.editor.xliff.services.findreplace.DocumentCursorPosition;
import org.brarimex.editor.xliff.services.findreplace.IndexCursorPosition;
import org.brarimex.editor.xliff.services.spellcheck.IteratableSpellcheckConfig;
import org.brarimex.editor.xliff.services.spellcheck.SpellcheckContinuousResult;
import org.brarimex.editor.xliff.services.spellcheck.SpellcheckHit;
import org.brarimex.editor.xliff.spellcheck.AbstractPartialSpellcheckAction;
import org.brarimex.editor.xliff.standalone.SegmentScopeType;
import org.brarimex.foundation3.xliff.model.XliffSegment;

public class SpellcheckDialogAddToDictionaryAction extends AbstractPartialSpellcheckAction {
	/**
	 * Derived from the result flags by provideIterationState, where end of search outranks end of
	 * document.
	 */
	private enum DocumentIterationState {
		CONTINUE, END_OF_DOCUMENT, END_OF_SEARCH
	}

	/**
	 * Per-call bundle built by prepareSearchData; its fields are passed straight into
	 * spellchekSingle and read by the result handlers.
	 */
	private static class SearchData {
		/**
		 * Set to the negation of iterationJustRestarted, so a fresh restart searches
		 * uninitialized.
		 */
		private boolean _alreadyInitialized;

		private IndexCursorPosition _beforeSearchPosition;

		private IteratableSpellcheckConfig _config;

		private XliffDocumentHolderExtended _holder;

		/**
		 * Null unless the spellcheck data is flagged as restarted, in which case it is the initial
		 * start position.
		 */
		private IndexCursorPosition _iterationStopPostion;

		private IndexCursorPosition getBeforeSearchPosition() {
			return this._beforeSearchPosition;
		}

		private IteratableSpellcheckConfig getConfig() {
			return this._config;
		}

		private XliffDocumentHolderExtended getHolder() {
			return this._holder;
		}

		private IndexCursorPosition getIterationStopPostion() {
			return this._iterationStopPostion;
		}

		private boolean isAlreadyInitialized() {
			return this._alreadyInitialized;
		}

		private void setAlreadyInitialized(boolean alreadyInitialized) {
			this._alreadyInitialized = alreadyInitialized;
		}

		private void setBeforeSearchPosition(IndexCursorPosition beforeSearchPosition) {
			this._beforeSearchPosition = beforeSearchPosition;
		}

		private void setConfig(IteratableSpellcheckConfig config) {
			this._config = config;
		}

		private void setHolder(XliffDocumentHolderExtended holder) {
			this._holder = holder;
		}

		private void setIterationStopPostion(IndexCursorPosition iterationStopPostion) {
			this._iterationStopPostion = iterationStopPostion;
		}
	}

	/**
	 * Used as a String.format pattern with the rejected word as its argument.
	 */
	protected static final String COULD_NOT_ADD_TO_DICTIONARY_VIEWABLE = Messages
			.getString("SpellcheckDialogAddToDictionaryAction.1");

	protected static final String EMPTY_DOC_ID = "parameter docId must be specified";

	protected static final String EMPTY_SELECTED_MISSPELLED_WORD = "selected misspelled word must be specified";

	public Class<?> getParameterClass() {
		return SpellcheckDialogAddToDictionaryParameter.class;
	}

	/**
	 * The whitelist comes from the SpellcheckConfigurationItem of the document's project, not from
	 * the document itself. A false return from the manipulator becomes an ActionServiceException
	 * built with the flag true, which stops longProcess before any search runs.
	 */
	private void addToDictionary(String selectedMisspelledWord, String docId) {
		XliffDocumentHolderExtended holder = this.getXliffRegistry().getDocument(docId);

		BlProject blProject = holder.getBlProject();
		SpellcheckConfigurationItem spellcheckItem = blProject
				.getProjectConfigurationItem(SpellcheckConfigurationItem.class);
		SpellcheckWhitelistDictionaryManipulator whitelistDictionaryManipulator = spellcheckItem
				.getWhitelistDictionaryManipulator();

		boolean added = whitelistDictionaryManipulator.addToDictionary(selectedMisspelledWord);

		if (!added) {
			throw new ActionServiceException(
					String.format(
							SpellcheckDialogAddToDictionaryAction.COULD_NOT_ADD_TO_DICTIONARY_VIEWABLE,
							selectedMisspelledWord),
					true);
		}

	}

	/**
	 * Only the ignored misspells are dropped; position and hits set just before are kept.
	 */
	private void clearDeprecatedData(SpellcheckIteratableData spellcheckData) {
		spellcheckData.clearIgnoredMisspells();
	}

	/**
	 * Always maps into TARGET scope, keeping the index ordinal and character position unchanged.
	 */
	private IndexCursorPosition getIndexCursorPosition(DocumentCursorPosition documentCursorPosition) {
		return new IndexCursorPosition(documentCursorPosition.getIndexOrdinal(), SegmentScopeType.TARGET,
				documentCursorPosition.getPosition());
	}

	/**
	 * True only when the next position exists and lies in another segment. For example, ordinals 3
	 * and 5 give true, 3 and 3 give false, and a null next gives false. The previous position must
	 * be non-null.
	 */
	private boolean isSegmentSwitched(IndexCursorPosition previousCursorPosition,
			IndexCursorPosition nextCursorPosition) {
		return nextCursorPosition != null
				&& previousCursorPosition.getIndexOrdinal() != nextCursorPosition.getIndexOrdinal();
	}

	/**
	 * Writes the next starting position, the current position and the hits before comparing
	 * segments. The clear therefore happens after the new hits are stored.
	 */
	private void populateSpellcheckDataWithSearchResult(SpellcheckIteratableData spellcheckData,
			IndexCursorPosition beforeSearchPosition, IndexCursorPosition afterSearchPosition,
			IndexCursorPosition nextSearchPosition, List<SpellcheckHit> misspells) {
		spellcheckData.setNewStartingPosition(nextSearchPosition.getIndexOrdinal(), nextSearchPosition.getPosition());

		DocumentCursorPosition currentPosition = new DocumentCursorPosition(afterSearchPosition.getIndexOrdinal(),
				SegmentScopeType.TARGET, afterSearchPosition.getPosition());
		spellcheckData.setCurrentPosition(currentPosition);
		spellcheckData.setSpellcheckHits(misspells);

		// Ignored misspells belong to one segment, so they are discarded once the cursor lands in
		// a different segment.
		if (this.isSegmentSwitched(beforeSearchPosition, afterSearchPosition)) {
			this.clearDeprecatedData(spellcheckData);
		}
	}

	/**
	 * Takes the segment from the document through the index results' segments array at
	 * indexOrdinal. The first hit is shown as the current word, so misspells must hold at least
	 * one element or get(0) throws.
	 */
	private void populateSpellcheckElement(SpellcheckElement spellcheckElement, XliffDocumentHolderExtended holder,
			int indexOrdinal, List<SpellcheckHit> misspells) {
		XliffSegment segment = holder.getDocument().getSegment(holder.getIndexResults().segments[indexOrdinal]);

		List<Object> targetContent = this.convertTargetToJson(segment);
		spellcheckElement.setTargetContent(targetContent);

		this.setFirstMisspelledWordData(spellcheckElement, misspells.get(0));
		this.createState(spellcheckElement);
	}

	/**
	 * Both positions are read from the holder's spellcheck data at this moment. The stop position
	 * is null when not restarted, so a first pass has no stop point.
	 */
	private SearchData prepareSearchData(XliffDocumentHolderExtended holder, boolean iterationJustRestarted,
			ProcessMonitor processMonitor) {
		SpellcheckIteratableData spellcheckData = holder.getSpellcheckData();

		IndexCursorPosition iterationStopPostion = this.provideIterationStopPosition(spellcheckData);
		IndexCursorPosition beforeSearchPosition = this.provideBeforeSearchPosition(spellcheckData);

		IteratableSpellcheckConfig config = this.provideSpellcheckConfig(holder, processMonitor);

		SearchData searchData = new SearchData();

		searchData.setConfig(config);
		searchData.setHolder(holder);
		searchData.setIterationStopPostion(iterationStopPostion);
		searchData.setBeforeSearchPosition(beforeSearchPosition);
		searchData.setAlreadyInitialized(!iterationJustRestarted);

		return searchData;
	}

	/**
	 * Updates the shared spellcheck data first, then the dialog element, then the editor at offset
	 * 0, and only then finishes the monitor.
	 */
	private void processContinueResult(SpellcheckContinuousResult result, SearchData searchData) {
		XliffDocumentHolderExtended holder = searchData.getHolder();
		SpellcheckIteratableData spellcheckData = holder.getSpellcheckData();
		SpellcheckElement spellcheckElement = this.getWuiElementHolder()
				.getElement(SpellcheckElement.class);

		IndexCursorPosition afterSearchPosition = result.getPosition();
		IndexCursorPosition nextSearchPosition = result.getNextSearchPosition();
		IndexCursorPosition beforeSearchPosition = searchData.getBeforeSearchPosition();
		List<SpellcheckHit> misspells = result.getErrorHit();
		this.populateSpellcheckDataWithSearchResult(spellcheckData, beforeSearchPosition, afterSearchPosition,
				nextSearchPosition, misspells);

		int indexOrdinal = afterSearchPosition.getIndexOrdinal();
		this.populateSpellcheckElement(spellcheckElement, holder, indexOrdinal, misspells);

		this.prepareTxlfEditor(holder, indexOrdinal, 0, false);

		searchData.getConfig().getMonitor().finished();
	}

	/**
	 * When the warnings setting asks to show end of file, the user is prompted; otherwise the
	 * search silently wraps to the document start.
	 */
	private void processEndOfDocumentResult(SpellcheckContinuousResult result, SearchData searchData,
			SpellcheckDialogAddToDictionaryParameter param, ProgressActionData progressActionData) {
		UpdatableConfigurationItemHolder currentApplicationItemHolder = this.getProjectManager()
				.getCurrentApplicationConfigurationItemHolder();
		WarningsConfigurationItem warningsItem = currentApplicationItemHolder
				.getProjectConfigurationItem(WarningsConfigurationItem.class);

		if (warningsItem.isShowEOF()) {
			this.processShouldSearchContinue(result, searchData, param, progressActionData);
		} else {
			this.searchForMisspellsFromDocStart(searchData, param, progressActionData);
		}

	}

	/**
	 * Finishes the monitor before clearing the holder's spellcheck data. It then closes the
	 * dialog, shows the no-more-errors message and resets the editor with null position arguments.
	 */
	private void processEndOfSearchResult(SearchData searchData, ProgressActionData progressActionData) {
		searchData.getConfig().getMonitor().finished();
		XliffDocumentHolderExtended holder = searchData.getHolder();
		holder.clearSpellcheckData();
		this.closeSpellcheckDialog();
		this.displaySimpleMessage(progressActionData, WuiMessageDialogParam.DialogType.INFO,
				NO_MORE_SPELL_ERRORS_TITLE_VIEWABLE,
				NO_MORE_SPELL_ERRORS_MESSAGE_VIEWABLE);

		this.prepareTxlfEditor(holder, null, null, false);
	}

	/**
	 * Opens the end-of-document dialog and moves both current and next positions to the start of
	 * the index. A follow-up request therefore begins at the top.
	 */
	private void processShouldSearchContinue(SpellcheckContinuousResult result, SearchData searchData,
			SpellcheckDialogAddToDictionaryParameter param, ProgressActionData progressActionData) {
		XliffDocumentHolderExtended holder = searchData.getHolder();
		SpellcheckIteratableData spellcheckData = holder.getSpellcheckData();

		this.prepareEndOfDocumentDialog(param, progressActionData);

		IndexCursorPosition afterSearchPosition = IndexCursorPosition.startOfIndex();
		IndexCursorPosition nextSearchPosition = IndexCursorPosition.startOfIndex();
		List<SpellcheckHit> misspells = result.getErrorHit();
		this.populateSpellcheckDataWithSearchResult(spellcheckData, searchData.getBeforeSearchPosition(),
				afterSearchPosition, nextSearchPosition, misspells);

		this.prepareTxlfEditor(holder, null, null, false);
	}

	private void processSpellcheckResult(SpellcheckContinuousResult result, SearchData searchData,
			SpellcheckDialogAddToDictionaryParameter param, ProgressActionData progressActionData) {
		// The default branch is reached only if the enum gains a value that the switch does not
		// handle.
		DocumentIterationState iterationState = this.provideIterationState(result);

		switch (iterationState) {
		case END_OF_SEARCH:
			this.processEndOfSearchResult(searchData, progressActionData);
			break;
		case END_OF_DOCUMENT:
			this.processEndOfDocumentResult(result, searchData, param, progressActionData);
			break;
		case CONTINUE:
			this.processContinueResult(result, searchData);
			break;
		default:
			throw new IllegalStateException(String
					.format("%s is currently unsupported iteration state", iterationState.name()));
		}
	}

	private IndexCursorPosition provideBeforeSearchPosition(SpellcheckIteratableData spellcheckData) {
		return this.getIndexCursorPosition(spellcheckData.getCurrentPosition());
	}

	/**
	 * Example: a result with both isEndOfSearch and isEndOfDoc true yields END_OF_SEARCH.
	 */
	private DocumentIterationState provideIterationState(SpellcheckContinuousResult result) {
		boolean endOfSearch = result.isEndOfSearch();
		boolean endOfDocument = result.isEndOfDoc();

		return endOfSearch ? DocumentIterationState.END_OF_SEARCH
				: endOfDocument ? DocumentIterationState.END_OF_DOCUMENT : DocumentIterationState.CONTINUE;
	}

	/**
	 * After a restart, the position where iteration first began becomes the stop point for the
	 * wrapped pass.
	 */
	private IndexCursorPosition provideIterationStopPosition(SpellcheckIteratableData spellcheckData) {
		DocumentCursorPosition documentCursorPosition = spellcheckData.getInitalStartPosition();
		return spellcheckData.isRestarted() ? this.getIndexCursorPosition(documentCursorPosition) : null;
	}

	/**
	 * The config carries the current segment's ignored misspells, the progress monitor and the
	 * holder's index results into the service call.
	 */
	private IteratableSpellcheckConfig provideSpellcheckConfig(XliffDocumentHolderExtended holder,
			ProcessMonitor processMonitor) {
		IteratableSpellcheckConfig config = new IteratableSpellcheckConfig(holder);

		List<SpellcheckHit> ignoredMisspells = holder.getSpellcheckData().getIgnoredSegmentMisspells();
		config.setIgnored(ignoredMisspells);

		config.setMonitor(processMonitor);
		config.setIndexResult(holder.getIndexResults());

		return config;
	}

	/**
	 * Wraps to the document start without asking. It flags the data as restarted, sets the cursor
	 * to ordinal 0 at position 0, and rebuilds SearchData with alreadyInitialized false. The new
	 * result goes back through processSpellcheckResult, so another end of document can wrap again.
	 */
	private void searchForMisspellsFromDocStart(SearchData searchData,
			SpellcheckDialogAddToDictionaryParameter param, ProgressActionData progressActionData) {
		SpellcheckIteratableData spellcheckHolderData = searchData.getHolder().getSpellcheckData();

		boolean iterationJustRestarted = true;
		// The restart flag is sticky: an OR with true keeps or sets it, and only
		// clearSpellcheckData resets the holder's data.
		spellcheckHolderData.setRestarted(spellcheckHolderData.isRestarted() || iterationJustRestarted);
		spellcheckHolderData.setCurrentPosition(new DocumentCursorPosition(0, SegmentScopeType.TARGET, 0));

		SearchData searchFromBeggingData = this.prepareSearchData(searchData.getHolder(),
				iterationJustRestarted, searchData.getConfig().getMonitor());

		SpellcheckContinuousResult result = (SpellcheckContinuousResult) this.getIteratableSpellcheckService().spellchekSingle(
				searchFromBeggingData.getHolder(), searchFromBeggingData.getBeforeSearchPosition(),
				searchFromBeggingData.getIterationStopPostion(), searchFromBeggingData.getConfig(),
				searchFromBeggingData.isAlreadyInitialized());

		searchFromBeggingData.getConfig().getMonitor().finished();

		this.processSpellcheckResult(result, searchFromBeggingData, param, progressActionData);
	}

	/**
	 * The holder is looked up by the request's docId, and the request's restart flag feeds the
	 * SearchData initialization.
	 */
	private void searchForNextMisspell(SpellcheckDialogAddToDictionaryParameter param,
			ProgressActionData progressActionData, ProcessMonitor processMonitor) {
		XliffDocumentHolderExtended holder = this.getXliffRegistry().getDocument(param.getDocId());
		SpellcheckIteratableData spellcheckHolderData = holder.getSpellcheckData();

		boolean iterationJustRestarted = param.isRestarted();
		// An earlier restart stays recorded even when this request is not a restart.
		spellcheckHolderData.setRestarted(spellcheckHolderData.isRestarted() || iterationJustRestarted);

		SearchData searchData = this.prepareSearchData(holder, iterationJustRestarted, processMonitor);

		// A single call returns the next hit or an end state from the stored position, bounded by
		// the stop position if one is set.
		SpellcheckContinuousResult result = (SpellcheckContinuousResult) this.getIteratableSpellcheckService().spellchekSingle(
				searchData.getHolder(), searchData.getBeforeSearchPosition(),
				searchData.getIterationStopPostion(), searchData.getConfig(), searchData.isAlreadyInitialized());

		this.processSpellcheckResult(result, searchData, param, progressActionData);
	}

	/**
	 * The word is checked before the document id, so a request missing both reports the missing
	 * word.
	 */
	@Override
	protected void checkParameter(Object parameter) throws ActionServiceException {
		SpellcheckDialogAddToDictionaryParameter param = (SpellcheckDialogAddToDictionaryParameter) parameter;

		String selectedMisspelledWord = param.getSelectedMisspelledWord();
		if (StringUtils.isEmpty(selectedMisspelledWord)) {
			throw new ActionServiceException(
					SpellcheckDialogAddToDictionaryAction.EMPTY_SELECTED_MISSPELLED_WORD);
		}

		String docId = param.getDocId();
		if (StringUtils.isEmpty(docId)) {
			throw new ActionServiceException(SpellcheckDialogAddToDictionaryAction.EMPTY_DOC_ID);
		}
	}

	/**
	 * The monitor is created and started before the add, so a failed add still happens under a
	 * started monitor.
	 */
	@Override
	protected void longProcess(ProgressActionData progressActionData) throws ActionServiceException {
		SpellcheckDialogAddToDictionaryParameter param = (SpellcheckDialogAddToDictionaryParameter) progressActionData.getActionParam();
		ProcessMonitor processMonitor = this.createDefaultProcessMonitor(progressActionData);

		this.notifyStart(progressActionData);

		processMonitor.started(Messages.getString("SpellcheckDialogAddToDictionaryAction.0"));

		// If the search is restarted from the document start then we should not add
		// misspelled word to dictionary
		if (!param.isRestarted()) {
			// Runs before the search, so a failure here aborts the request and no next misspelling
			// is sought.
			this.addToDictionary(param.getSelectedMisspelledWord(), param.getDocId());
		}

		this.searchForNextMisspell(param, progressActionData, processMonitor);

	}
}
