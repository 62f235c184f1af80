/*
 * Runs the replace command of the find/replace dialog on XLIFF documents. longProcess picks the
 * document and works either in that one document or, when opened files are searched and more than
 * one is registered, across documents. In one document, if the selected text at the current found
 * match equals the search and its segment is not locked, it replaces in target scope and then
 * looks for the next match. Otherwise it only finds the next match. processOperationResults then
 * updates the UI from the end-of-search and end-of-document flags. Across documents, when nothing
 * was prepared, the next document id is chosen and a go-to-next-document dialog is opened.
 */
package org.brarimex.editor.xliff.actions.findreplace;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.preferences.services.items.EditorLayoutConfigurationItem;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.ActiveSegmentData;
import org.brarimex.editor.wui.elements.FRDialogCardType;
import org.brarimex.editor.wui.elements.FindReplaceDialogConfig;
import org.brarimex.editor.wui.elements.FindReplaceElement;
import org.brarimex.editor.wui.elements.SingleXliffEditor;
import org.brarimex.editor.wui.elements.XliffEditor;
import org.brarimex.editor.xliff.commons.services.FROperationType;
import org.brarimex.editor.xliff.commons.services.FindReplaceData;
import org.brarimex.editor.xliff.commons.services.XliffDocumentHolderExtended;
import org.brarimex.editor.xliff.findreplace.impl.FindReplaceUtil;
import org.brarimex.editor.xliff.services.DocumentSegmentHolder;
import org.brarimex.editor.xliff.services.IteratableProcessorConfig;
import org.brarimex.editor.xliff.services.findreplace.FindReplaceResult;
import org.brarimex.editor.xliff.services.findreplace.FindReplaceServiceConfig;
import org.brarimex.editor.xliff.services.findreplace.IndexCursorPosition;
import org.brarimex.editor.xliff.standalone.CursorPosition;
import org.brarimex.editor.xliff.standalone.SegmentScopeType;
import org.brarimex.editor.xliff.standalone.SelectionRange;
import org.brarimex.foundation3.xliff.model.XliffSegment;

public class ReplaceAction extends AbstractPartialFRAction {

	/**
	 * Title passed to prepareEndOfDoc when the end-of-document dialog is prepared.
	 */
	public static final String REPLACE_TITLE_VIEWABLE = Messages.getString("ReplaceAction.5");

	private static final String PROCESSING_MONITOR_VIEWABLE = Messages.getString("ReplaceAction.2");

	@Override
	public Class<?> getParameterClass() {
		return ReplaceActionParameter.class;
	}

	/**
	 * Compares the whole selected text, not a substring. With regex on, search "ab" against
	 * selection "abc" gives false because matches() must consume everything. An invalid regex
	 * throws PatternSyntaxException here, and this method does not catch it.
	 */
	private boolean doesSelectedTextMatchesSearch(ReplaceActionParameter param, String selectedText) {
		boolean matches = false;
		String searchText = param.getSearchText();
		if (param.isUseRegex()) {
			if (param.isIgnoreCase()) {
				matches = Pattern.compile(searchText, Pattern.CASE_INSENSITIVE).matcher(selectedText).matches();
			} else {
				matches = Pattern.matches(searchText, selectedText);
			}
		} else {
			if (param.isIgnoreCase()) {
				matches = selectedText.equalsIgnoreCase(searchText);
			} else {
				matches = selectedText.equals(searchText);
			}
		}
		return matches;
	}

	/**
	 * Resumes searching from the replace result's next search position, bounded by the starting
	 * position. The match is prepared in the UI only if the document has not ended, and either the
	 * search is still running or a position was found.
	 */
	private FindReplaceResult findNext(IndexCursorPosition startingCursorPosition, FindReplaceResult replaceResult,
			XliffDocumentHolderExtended holder, FindReplaceServiceConfig findReplaceConfig,
			FindReplaceDialogConfig configForDialog) {
		String searchText = configForDialog.getFindWhat();
		IndexCursorPosition nextPostion = replaceResult.getNextSearchPosition();
		FindReplaceResult findResult = getFindReplaceService().find(holder, nextPostion,
				startingCursorPosition, findReplaceConfig, searchText);
		// Example: endOfSearch true with a non-null position still prepares the match. endOfDoc
		// true never does.
		if ((!findResult.isEndOfSearch() || findResult.getPosition() != null) && !findResult.isEndOfDoc()) {
			prepareFoundMatch(holder, findResult, configForDialog);
		}
		return findResult;
	}

	private boolean isContentChangingForbiden(XliffSegment segment) {
		return segment.isLocked();
	}

	/**
	 * A replace is suggested only for an unlocked segment whose non-empty selection matches the
	 * search. skipLockedSegment runs first and may move the cursor forward as a side effect.
	 */
	private boolean isPerformReplaceSuggested(XliffDocumentHolderExtended xliffHolder, ReplaceActionParameter param,
			IndexCursorPosition currentCursorPosition) {
		boolean contentChangeForbidden = skipLockedSegment(xliffHolder, currentCursorPosition);
		String selectedText = provideSelectedText(xliffHolder, currentCursorPosition);
		return !contentChangeForbidden && StringUtils.isNotEmpty(selectedText)
				&& doesSelectedTextMatchesSearch(param, selectedText);
	}

	/**
	 * Compares only index ordinals, not offsets. A null next position counts as a different
	 * segment.
	 */
	private boolean isSameSegment(IndexCursorPosition currentCursorPosition,
			FindReplaceResult findReplaceResult) {
		boolean sameSegment = false;
		IndexCursorPosition nextPosition = findReplaceResult.getNextSearchPosition();
		sameSegment = nextPosition != null
				&& currentCursorPosition.getIndexOrdinal() == nextPosition.getIndexOrdinal();
		return sameSegment;
	}

	/**
	 * Has four branches: end of search, end of document with no match, after a replacement, and
	 * plain find. It returns false only for end of document with no match when several documents
	 * are searched. That false result lets replaceOrFindAcrossDocuments move on to the next
	 * document.
	 */
	private boolean processOperationResults(ProgressActionData data, ReplaceActionParameter param,
			XliffDocumentHolderExtended holder, SingleXliffEditor singleXliffEditor,
			FindReplaceServiceConfig configForFRService, FindReplaceDialogConfig configForDialog,
			IndexCursorPosition startingCursorPosition, IndexCursorPosition currentCursorPosition,
			FindReplaceResult previousFindReplaceResult, boolean segmentUpdated, boolean matchFound,
			IteratableProcessorConfig.SearchScope initalSearchScope, boolean replaceActionSuggested,
			boolean isDirectionForward, boolean moreThenOneDoc) {
		FindReplaceResult newFindReplaceResult = null;
		boolean nextActionPrepared = false;
		// Adjusts the next search position for the direction before the flags below are read from
		// the result.
		setNextSearchPositionIfNeccessary(previousFindReplaceResult, isDirectionForward, holder);
		boolean endOfDocument = previousFindReplaceResult.isEndOfDoc();
		boolean endOfSearch = previousFindReplaceResult.isEndOfSearch();
		// Stops when the search has ended and either a replacement was made or nothing was found.
		if (endOfSearch && (replaceActionSuggested || !matchFound)) {
			prepareEndOfSearch(data, holder);
			nextActionPrepared = true;
			if (replaceActionSuggested && matchFound) {
				// If the next match lies in the segment just replaced, that segment is prepared
				// and shown again so the UI reflects the new text.
				boolean sameSegment = isSameSegment(currentCursorPosition, previousFindReplaceResult);
				if (sameSegment) {
					wuiPrepareSegment(holder, previousFindReplaceResult, true);
					singleXliffEditor.showFindReplaceData();
					singleXliffEditor.ignoreCursorPosition();
				}
			}
		} else if (endOfDocument && !matchFound) {
			// In a multi-document search no dialog is shown here. nextActionPrepared stays false
			// so the caller switches documents.
			if (!moreThenOneDoc) {
				prepareEndOfDoc(data, holder, previousFindReplaceResult, param, configForDialog, REPLACE_TITLE_VIEWABLE);
				nextActionPrepared = true;
			}
		} else if (replaceActionSuggested) {
			// replace() forced the scope to TARGET, so the scope from the start of this call is
			// restored before searching for the next match.
			configForFRService.setSearchScope(initalSearchScope);
			newFindReplaceResult = findNext(startingCursorPosition, previousFindReplaceResult, holder,
					configForFRService, configForDialog);
			setNextSearchPositionIfNeccessary(newFindReplaceResult, isDirectionForward, holder);
			endOfDocument = newFindReplaceResult.isEndOfDoc();
			endOfSearch = newFindReplaceResult.isEndOfSearch();
			matchFound = newFindReplaceResult.getPosition() != null;
			boolean sameSegment = isSameSegment(currentCursorPosition, newFindReplaceResult);
			// Ends the search if nothing more was found or the only remaining match is in the
			// current segment.
			if (endOfSearch && (!matchFound || sameSegment)) {
				prepareEndOfSearch(data, holder);
				if (matchFound) {
					wuiPrepareSegment(holder, newFindReplaceResult, true);
					singleXliffEditor.showFindReplaceData();
				}
	
			} else if (endOfDocument && !matchFound && !moreThenOneDoc) {
				prepareEndOfDoc(data, holder, newFindReplaceResult, param, configForDialog, REPLACE_TITLE_VIEWABLE);
			}
			sameSegment = isSameSegment(currentCursorPosition, newFindReplaceResult);
			// If the next match is in the same segment, only the active segment's update flags are
			// set. Otherwise the replaced segment is pushed to the UI through wuiUpdateSegments.
			if (sameSegment) {
				if (!endOfDocument && !endOfSearch) {
					ActiveSegmentData activeSegmentData = singleXliffEditor.getActiveSegmentData();
					activeSegmentData.setTargetContentUpdated(segmentUpdated);
					activeSegmentData.setSegmentStatusUpdated(segmentUpdated);
				} else {
					wuiPrepareSegment(holder, previousFindReplaceResult, true);
					singleXliffEditor.showFindReplaceData();
				}
			} else {
				// Builds a one-element list with the segment at the cursor where the replacement
				// was made, looked up by its document ordinal.
				List<DocumentSegmentHolder> updatedSegments = new ArrayList<>();
				int matchIndexOrdinal = currentCursorPosition.getIndexOrdinal();
				int matchDocOrdinal = getDocOrdinal(holder, matchIndexOrdinal);
				XliffSegment segment = findSegment(holder, matchDocOrdinal);
				String filename = holder.getFilename();
				DocumentSegmentHolder segmentHolder = new DocumentSegmentHolder(segment,
						matchDocOrdinal, matchIndexOrdinal, filename);
				updatedSegments.add(segmentHolder);
				getSegmentPreparatorService().wuiUpdateSegments(holder, singleXliffEditor,
						updatedSegments, true);
			}
			// When the service reports the operation completed, the find/replace data is shown.
			// Otherwise the find/replace mark is ignored, and the modified segment is re-prepared
			// if the search continues.
			if (newFindReplaceResult.isOperationCompleted()) {
				singleXliffEditor.showFindReplaceData();
			} else {
				if (segmentUpdated && !newFindReplaceResult.isEndOfDoc()
						&& !newFindReplaceResult.isEndOfSearch()) {
	
					wuiPrepareSegment(holder, previousFindReplaceResult, true);
				}
				singleXliffEditor.ignoreFindReplaceMark();
			}
			nextActionPrepared = true;
		} else {
			// Find-only path: the match found by the plain search is shown and prepared.
			singleXliffEditor.showFindReplaceData();
			prepareFoundMatch(holder, previousFindReplaceResult, configForDialog);
			nextActionPrepared = true;
		}
		// Every branch refreshes the file status, since a replacement may have modified the
		// document.
		updateWuiFileStatus(holder);
		return nextActionPrepared;
	}

	/**
	 * Returns "" unless there is a found-match cursor, an active segment (index 0 or more) equal
	 * to the current cursor's index, and a non-empty selection. Example: active segment 4 with
	 * cursor at 5 gives "".
	 */
	private String provideSelectedText(XliffDocumentHolderExtended xliffHolder,
			IndexCursorPosition currentCursorPosition) {
		String selectedText = "";
		CursorPosition cursorPosition = xliffHolder.getFindReplaceData().getFoundMatchCursorPosition();
		if (cursorPosition != null) {
			int activeSegment = xliffHolder.getCurrentSegmentData().getIndexOrdinal();
			if (activeSegment > -1 && activeSegment == currentCursorPosition.getIndexOrdinal()) {
				SelectionRange selectionRange = cursorPosition.getRange();
				if (selectionRange != null && StringUtils.isNotEmpty(selectionRange.getSelectedText())) {
					selectedText = selectionRange.getSelectedText();
				}
			}
		}
		return selectedText;
	}

	/**
	 * Forces TARGET scope because replacement only changes target text. When a segment was
	 * modified at a valid index, it is recorded as the last edited segment.
	 */
	private FindReplaceResult replace(ReplaceActionParameter param, XliffDocumentHolderExtended holder,
			FindReplaceServiceConfig configForFRService, 
			IndexCursorPosition startingCursorPosition, IndexCursorPosition currentCursorPosition) {
		String replacement = param.getReplacementText();
		configForFRService.setSearchScope(IteratableProcessorConfig.SearchScope.TARGET);
		String searchText = param.getSearchText();
		FindReplaceResult findReplaceResult = getFindReplaceService().replace(holder, 
				currentCursorPosition, startingCursorPosition, configForFRService, searchText, replacement);
		boolean segmentUpdated = findReplaceResult.isSegmentModified();
		IndexCursorPosition position = findReplaceResult.getPosition();
		if (segmentUpdated && position != null) {
			int indexOrdinal = position.getIndexOrdinal();
			if (indexOrdinal > -1) {
				saveLastEditedSegmentInfo(holder, indexOrdinal);
			}
		}
		return findReplaceResult;
	}

	/**
	 * Handles one step of a multi-document replace. It either processes the current document or,
	 * when nothing was prepared, selects the next document and opens the go-to-next-document
	 * dialog.
	 */
	private void replaceOrFindAcrossDocuments(ProgressActionData data, ReplaceActionParameter param,
			String currentDocId, List<String> docIds, ProcessMonitor processMonitor) {
		String docId = currentDocId;
		XliffDocumentHolderExtended xliffHolder = getXliffRegistry().getDocument(docId);
		String initalDocId = param.getInitalDocId();
		// While an initial document is set but its tab is not yet activated, a sequencer is
		// prepared. Positions are reset to the first index ordinal, source scope, offset 0. The
		// initial start is reset only when this is not the initial document.
		if (StringUtils.isNotEmpty(initalDocId) && !param.isAppropriateTabActivated()) {
			prepareSequence(data, new FRPartialActionSequencer(getCommandId(), param));
			FindReplaceData findReplaceData = xliffHolder.getFindReplaceData();
			findReplaceData.setCurrentPosition(FIRST_INDEX_ORDINAL, SegmentScopeType.SOURCE, 0);
			findReplaceData.setNewStartingPosition(FIRST_INDEX_ORDINAL, SegmentScopeType.SOURCE, 0);
			if (!initalDocId.equals(docId)) {
				findReplaceData.setInitalStartPosition(FIRST_INDEX_ORDINAL, SegmentScopeType.SOURCE, 0);
			}
		}
		// Nothing is processed while a tab switch is still pending.
		if (!param.isTabShouldBeActivated()) {
			LastProcessesDocument lastProcessesDocument = replaceOrFindInSingleDocument(data, param, docId, true, processMonitor.getSubMonitor());
			if (!lastProcessesDocument.nextActionPrepared) {
				IteratableProcessorConfig.Direction direction = IteratableProcessorConfig.Direction
						.provideDirection(param.getDirection());
				// On the first switch, the current document becomes the initial one that the
				// search cycles back to.
				if (StringUtils.isEmpty(initalDocId)) {
					param.setInitalDocId(currentDocId);
					initalDocId = currentDocId;
				}
				docId = FindReplaceUtil.provideNextDocId(docIds, initalDocId, currentDocId, direction);
				// A null next id marks the parameter as restarted and points it back at the
				// initial document. A non-null id requests activation of that document's tab.
				if (docId == null) {
					param.setRestarted(true);
					param.setDocId(initalDocId);
				} else {
					param.setDocId(docId);
					param.setTabShouldBeActivated(true);
				}
				openGoToNextDocumentDialog(data, param, END_OF_CURRENT_DOCUMENT_VIEWABLE);
			}
			// UI states are created for the editor elements of the document processed in this
			// step.
			createStates(getWuiElementHolder().getElements(xliffHolder.getWuiElementGroup().getEditorElements()));
		}
	}

	/**
	 * Configures the dialog from the parameter and saves it to the project. It builds the service
	 * config, fixes the cursor positions, then either replaces and searches on or only finds, and
	 * passes the outcome to processOperationResults.
	 */
	private LastProcessesDocument replaceOrFindInSingleDocument(ProgressActionData data, ReplaceActionParameter param, String docId,
			boolean moreThenOneDoc, ProcessMonitor processMonitor) {
		XliffEditor xliffEditor = getWuiElementHolder().getElement(XliffEditor.class);
		SingleXliffEditor singleXliffEditor = xliffEditor.getActiveSubElement();
		XliffDocumentHolderExtended xliffHolder = getXliffRegistry().getDocument(docId);
		MlProject mlProject = xliffHolder.getBlProject().getMlProject();
		FindReplaceDialogConfig previousStoredConfig = provideStoredConfiguration(mlProject);
		FindReplaceDialogConfig configForDialog = provideConfigForDialog(param);
		FindReplaceElement findReplaceElement = getWuiElementHolder()
				.getElement(FindReplaceElement.class);
		// valueOf needs the uppercased card name to match an FRDialogCardType constant exactly.
		// Any other name throws IllegalArgumentException.
		findReplaceElement.setDialogCard(FRDialogCardType.valueOf(param.getDialogCard().toUpperCase()));
		prepareFindReplaceElement(findReplaceElement, configForDialog, mlProject);
		createState(findReplaceElement);
		saveAllParams(configForDialog, mlProject);
		boolean isDirectionForward = configForDialog.isDirectionForward();
		ProcessMonitor subMonitor = processMonitor.getSubMonitor();
		// On a restart the file counts as already processed. Otherwise the pending-tab flag tells
		// whether it is unprocessed.
		boolean notProcessedFile = param.isRestarted() ? false : param.isTabShouldBeActivated();
		FindReplaceServiceConfig configForFRService = provideFindReplaceConfig(xliffHolder, configForDialog, previousStoredConfig,
				isDirectionForward, subMonitor, param.isRestarted(), FROperationType.REPLACE, notProcessedFile);
		// A negative active index means no segment is open, so a search position is set from the
		// direction.
		if (xliffHolder.getActiveSegmentInfo().getActiveIndexOrdinal() < 0) {
			setSearchPositionIfNoSegmentOpened(xliffHolder, isDirectionForward);
		}
		IndexCursorPosition initialCursorPosition = provideInitialStartingCursorPosition(xliffHolder);
		IndexCursorPosition nextCursorPosition = provideNewStartingPosition(xliffHolder);
		IndexCursorPosition currentCursorPosition = provideCurrentPosition(xliffHolder);
		// Both the current and the next position are adjusted if the direction differs from the
		// stored configuration.
		fixIfDirectionIsChanged(xliffHolder, configForDialog, previousStoredConfig, currentCursorPosition);
		fixIfDirectionIsChanged(xliffHolder, configForDialog, previousStoredConfig, nextCursorPosition);
		// Captured here because replace() overwrites the scope with TARGET and
		// processOperationResults must restore it.
		IteratableProcessorConfig.SearchScope initalSearchScope = configForFRService.getSearchScope();
		// A new operation drops the initial start position and resets the holder's find/replace
		// data. It also records REPLACE as the last operation type.
		if (configForFRService.isNewOperation()) {
			initialCursorPosition = null;
			xliffHolder.postConfigureFRData();
			xliffHolder.getFindReplaceData().setNewOperation(false);
			xliffHolder.getFindReplaceData().setLastFROperationType(FROperationType.REPLACE);
		}
		FindReplaceResult findReplaceResult = null;
		boolean segmentUpdated = false;
		IndexCursorPosition position = null;
		// Must run before replace or find, because a locked segment advances currentCursorPosition
		// here.
		boolean replaceActionSuggested = isPerformReplaceSuggested(xliffHolder, param, currentCursorPosition);
		if (replaceActionSuggested) {
			findReplaceResult = replace(param, xliffHolder, configForFRService, initialCursorPosition,
					currentCursorPosition);
			// After a replacement, a match counts as found from the next search position. After a
			// find, it counts from the found position.
			position = findReplaceResult.getNextSearchPosition();
			segmentUpdated = findReplaceResult.isSegmentModified();
		} else {
			String searchText = param.getSearchText();
			findReplaceResult = getFindReplaceService().find(xliffHolder, nextCursorPosition,
					initialCursorPosition, configForFRService, searchText);
			position = findReplaceResult.getPosition();
		}
		subMonitor.finished();
		boolean matchFound = (position != null);
		boolean nextActionPrepared  = processOperationResults(data, param, xliffHolder, singleXliffEditor, configForFRService, configForDialog, initialCursorPosition,
				currentCursorPosition, findReplaceResult, segmentUpdated, matchFound,
				initalSearchScope, replaceActionSuggested, isDirectionForward, moreThenOneDoc);
		LastProcessesDocument lastProcessesDocument = new LastProcessesDocument();
		lastProcessesDocument.nextActionPrepared = nextActionPrepared;
		return lastProcessesDocument;
	}

	/**
	 * Only documents without subdocuments are recorded. The document ordinal is stored under the
	 * file's absolute path in the project's editor layout item, which is then written back.
	 */
	private void saveLastEditedSegmentInfo(XliffDocumentHolderExtended holder, int indexOrdinal) {
		Bilingment document = holder.getDocument();
		if (!document.containsSubdocuments()) {
			int docOrdinal = getDocOrdinal(holder, indexOrdinal);
			MlProject mlProject = holder.getBlProject().getMlProject();
			String xliffPath = document.getAbsoluteFilePath();
			EditorLayoutConfigurationItem editorLayoutItem = mlProject
					.getProjectConfigurationItem(EditorLayoutConfigurationItem.class);
			editorLayoutItem.addLastEditedSegment(xliffPath, docOrdinal);
			mlProject.updateProjectConfigurationItem(editorLayoutItem);
		}
	}

	/**
	 * Maps the index ordinal to a document ordinal to check the segment's lock. The caller's
	 * cursor object is changed in place, for example offset 7 becomes 8.
	 */
	private boolean skipLockedSegment(XliffDocumentHolderExtended holder, IndexCursorPosition currentCursorPosition) {
		int docOrdinal = getDocOrdinal(holder, currentCursorPosition.getIndexOrdinal());
		XliffSegment segment = findSegment(holder, docOrdinal);
		boolean contentChangeForbidden = isContentChangingForbiden(segment);
		if (contentChangeForbidden) {
			// step past the locked segment so the search does not stay on it
			currentCursorPosition.setPosition(currentCursorPosition.getPosition() + 1);
		}
		return contentChangeForbidden;
	}

	@Override
	protected void activate(Map<String, Object> map) {
		// Checks the command id against "replaceInDocument" before saving it.
		validateCommandId("replaceInDocument", map);
		saveCommandId(map);
	}

	/**
	 * Copies the search-source flag from the new config into the old one before comparing. A
	 * difference in that flag alone therefore never counts as a change. Note that the old config
	 * is modified.
	 */
	@Override
	protected boolean isConfigurationSame(FindReplaceDialogConfig oldFindReplaceConfig,
			FindReplaceDialogConfig newFindReplaceConfig) {
		oldFindReplaceConfig.setSearchSource(newFindReplaceConfig.isSearchSource());
		return oldFindReplaceConfig.equals(newFindReplaceConfig);
	}

	@Override
	protected void longProcess(ProgressActionData data) throws ActionServiceException {
		ReplaceActionParameter param = (ReplaceActionParameter) data.getActionParam();
		boolean searchOpenedFiles = param.isSearchOpenedFiles();
		ProcessMonitor processMonitor = createDefaultProcessMonitor(data);
		notifyStart(data);
		processMonitor.started(PROCESSING_MONITOR_VIEWABLE);
		XliffEditor xliffEditor = getWuiElementHolder().getElement(XliffEditor.class);
		SingleXliffEditor initialSingleXliffEditor = xliffEditor.getActiveSubElement();
		String currentDocId = param.getDocId();
		// With no document id in the parameter, the active editor's document is used.
		if (StringUtils.isEmpty(currentDocId)) {
			currentDocId = initialSingleXliffEditor.getDocId();
		}
		List<String> docIds = getXliffRegistry().getDocIds();
		// The multi-document path needs both the opened-files option and more than one registered
		// document. Otherwise a single document is processed with moreThenOneDoc false, so its
		// end-of-document dialog is shown directly.
		if (searchOpenedFiles && docIds.size() > 1) {
			replaceOrFindAcrossDocuments(data, param, currentDocId, docIds, processMonitor.getSubMonitor());
		} else {
			XliffDocumentHolderExtended xliffHolder = getXliffRegistry().getDocument(currentDocId);
			replaceOrFindInSingleDocument(data, param, currentDocId, false, processMonitor.getSubMonitor());
			createStates(getWuiElementHolder().getElements(xliffHolder.getWuiElementGroup().getEditorElements()));
			FindReplaceElement findReplaceElement = getWuiElementHolder()
					.getElement(FindReplaceElement.class);
			createState(findReplaceElement);
		}
		processMonitor.finished();
	}
}
