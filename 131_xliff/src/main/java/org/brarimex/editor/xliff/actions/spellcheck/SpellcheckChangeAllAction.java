/*
 * Replaces a misspelled word with a replacement across the active document, as one step of a
 * spellcheck session kept in the holder's SpellcheckIteratableData. checkParameter requires both
 * words. longProcess works out the starting and current positions from the restart and
 * new-operation flags, builds an IteratableSpellcheckConfig and calls the service's changeAll. The
 * result then updates the stored position and hits. It either ends the session, shows an
 * end-of-document dialog or moves to the next misspelling. Finally, any changed segments are
 * pushed to the editor.
 */
package org.brarimex.editor.xliff.actions.spellcheck;

import java.util.ArrayList;
import java.util.List;

import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.preferences.services.items.WarningsConfigurationItem;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.SingleXliffEditor;
import org.brarimex.editor.wui.elements.SpellcheckElement;
import org.brarimex.editor.wui.elements.XliffEditor;
import org.brarimex.editor.xliff.commons.services.SpellcheckIteratableData;
import org.brarimex.editor.xliff.commons.services.XliffDocumentHolderExtended;
import org.brarimex.editor.xliff.services.DocumentSegmentHolder;
import org.brarimex.editor.xliff.services.findreplace.DocumentCursorPosition;
import org.brarimex.editor.xliff.services.findreplace.IndexCursorPosition;
import org.brarimex.editor.xliff.services.spellcheck.IteratableSpellcheckConfig;
import org.brarimex.editor.xliff.services.spellcheck.SpellcheckContinuousResult;
import org.brarimex.editor.xliff.services.spellcheck.SpellcheckHit;
import org.brarimex.editor.xliff.spellcheck.AbstractPartialSpellcheckAction;
import org.brarimex.editor.xliff.standalone.SegmentScopeType;

public class SpellcheckChangeAllAction extends AbstractPartialSpellcheckAction {

	@Override
	public Class<?> getParameterClass() {
		return SpellcheckChangeAllParameter.class;
	}

	/**
	 * The config carries the session's ignored segment hits, the word to replace (replacing word),
	 * its new text (replacement word), the monitor and the holder's index results.
	 */
	private IteratableSpellcheckConfig provideSpellcheckConfig(XliffDocumentHolderExtended holder,
			String wordForReplace, String replacement, ProcessMonitor processMonitor) {
		IteratableSpellcheckConfig config = new IteratableSpellcheckConfig(holder);

		List<SpellcheckHit> ignoredMisspells = holder.getSpellcheckData().getIgnoredSegmentMisspells();

		config.setIgnored(ignoredMisspells);

		config.setReplacementWord(replacement);

		config.setReplacingWord(wordForReplace);

		config.setMonitor(processMonitor);

		config.setMonitor(processMonitor);

		config.setIndexResult(holder.getIndexResults());
		return config;
	}

	@Override
	protected void checkParameter(Object parameter) throws ActionServiceException {
		SpellcheckChangeAllParameter param = (SpellcheckChangeAllParameter) parameter;

		String replacementText = param.getReplacementWord();

		// Both words are required before any work starts, and each missing one throws an
		// ActionServiceException that names the field.
		if (StringUtils.isEmpty(replacementText)) {
			throw new ActionServiceException("replacementWord should be specified");
		}

		String replacingText = param.getReplacingWord();

		if (StringUtils.isEmpty(replacingText)) {
			throw new ActionServiceException("replacingWord should be specified");
		}

	}

	@Override
	protected void longProcess(ProgressActionData data) throws ActionServiceException {
		SpellcheckChangeAllParameter param = (SpellcheckChangeAllParameter) data.getActionParam();

		ProcessMonitor processMonitor = createDefaultProcessMonitor(data);

		notifyStart(data);

		XliffEditor xliffEditor = getWuiElementHolder().getElement(XliffEditor.class);

		SingleXliffEditor singleXliffEditor = xliffEditor.getActiveSubElement();

		String docId = singleXliffEditor.getDocId();

		XliffDocumentHolderExtended holder = getXliffRegistry().getDocument(docId);

		IndexCursorPosition startingPostion = provideStartingCursorPosition(holder);

		// Forced to target scope, matching the TARGET scope used when the current position is
		// stored below.
		startingPostion.setScope(SegmentScopeType.TARGET);

		boolean restarted = param.isRestarted();

		SpellcheckIteratableData spellcheckData = holder.getSpellcheckData();

		// On restart the stored new starting position becomes the current position before
		// provideCurrentPosition reads it, so this order matters.
		if (restarted) {
			DocumentCursorPosition documentCursorPosition = spellcheckData.getNewStartingPosition();

			spellcheckData.setCurrentPosition(documentCursorPosition);

			spellcheckData.setRestarted(true);
		}

		IndexCursorPosition currentPostion = provideCurrentPosition(holder);

		boolean newOperation = param.isNewOperation();

		if (newOperation) {
			// Only the session flag is cleared, while the local newOperation still feeds
			// alreadyInitialized below.
			holder.getSpellcheckData().setNewOperation(false);
		}

		if (param.isRestarted()) {
			holder.getSpellcheckData().setRestarted(true);
		}

		// The starting position is passed on only for a restarted session; otherwise changeAll
		// receives null.
		if (!holder.getSpellcheckData().isRestarted()) {
			startingPostion = null;
		}

		// For example, restarted=false and newOperation=true gives false, so only a continuing
		// session counts as initialized.
		boolean alreadyInitialized = (!restarted) && (!newOperation);

		List<SpellcheckHit> misspells = spellcheckData.getSpellcheckHits();

		// With no stored hits, the ignored list from an earlier pass is dropped.
		if (misspells.isEmpty()) {
			spellcheckData.clearIgnoredMisspells();
		}

		IteratableSpellcheckConfig config = provideSpellcheckConfig(holder, param.getReplacingWord(),
				param.getReplacementWord(), processMonitor);

		SpellcheckContinuousResult result = (SpellcheckContinuousResult) getIteratableSpellcheckService().changeAll(
				holder, currentPostion, startingPostion, config, alreadyInitialized);

		setNextSearchPositionIfNeccessary(result);

		boolean modifiedSegment = result.isSegmentModified();

		// Holds the segments changeAll updated, for the editor refresh at the end.
		List<DocumentSegmentHolder> updatedSegments = new ArrayList<>();

		updatedSegments.addAll(result.getUpdatedSegments());

		misspells = result.getErrorHit();

		IndexCursorPosition indexCursorPosition = result.getPosition();

		// Fires when a restarted search has not ended, or when the result lands on another index
		// ordinal. For example, with current ordinal 4 and result ordinal 7, the ignored list is
		// cleared and ordinal 7 (target scope) is stored as both the new starting and the current
		// position, together with the new hits.
		if (((param.isRestarted()) && (!result.isEndOfSearch()))
				|| ((indexCursorPosition != null) && (currentPostion.getIndexOrdinal() != indexCursorPosition
						.getIndexOrdinal()))) {
			spellcheckData.clearIgnoredMisspells();

			spellcheckData.setNewStartingPosition(indexCursorPosition.getIndexOrdinal(),
					indexCursorPosition.getPosition());

			DocumentCursorPosition currentPosition = new DocumentCursorPosition(indexCursorPosition.getIndexOrdinal(),
					SegmentScopeType.TARGET, indexCursorPosition.getPosition());

			spellcheckData.setCurrentPosition(currentPosition);

			spellcheckData.setSpellcheckHits(misspells);
		}

		MlProject mlProject = holder.getBlProject().getMlProject();

		WarningsConfigurationItem warningsItem = mlProject
				.getProjectConfigurationItem(WarningsConfigurationItem.class);

		boolean endOfDocument;
		boolean endOfSearch;

		// With ShowEOF off, reaching the end of the document counts as the end of the search, so
		// no end-of-document dialog appears.
		if (warningsItem.isShowEOF()) {
			endOfDocument = result.isEndOfDoc();

			endOfSearch = result.isEndOfSearch();
		} else {
			endOfDocument = false;

			endOfSearch = (result.isEndOfDoc()) || (result.isEndOfSearch());
		}

		if (endOfSearch) {
			// Ends the session: final dialog, session data cleared, and the editor prepared with
			// no position.
			prepareFinalEnd(data);

			holder.clearSpellcheckData();

			prepareTxlfEditor(holder, null, null, modifiedSegment);
		} else {
			SpellcheckElement spellcheckElement = getWuiElementHolder().getElement(
					SpellcheckElement.class);

			if (endOfDocument) {
				// At the end of the document the session data is prepared for continuing.
				// Misspells for the current ordinal are removed from the element, and the editor
				// is placed at that ordinal, offset 0.
				prepareEndOfDocumentDialog(param, data);

				prepareEODSpellcheckData(spellcheckData, result.getPosition(), currentPostion, misspells);

				int indexOrdinal = currentPostion.getIndexOrdinal();

				removeMisspellsFromSpellcheckElement(holder, spellcheckElement, indexOrdinal);

				prepareTxlfEditor(holder, Integer.valueOf(indexOrdinal), Integer.valueOf(0), modifiedSegment);
			} else {
				// Otherwise the new hits are stored and shown, and the editor moves to the
				// result's ordinal only when the result has a position.
				spellcheckData.setSpellcheckHits(misspells);

				prepareSpellcheckData(holder, spellcheckElement, indexCursorPosition, misspells, modifiedSegment);

				if (indexCursorPosition != null) {
					int indexOrdinal = indexCursorPosition.getIndexOrdinal();
					prepareTxlfEditor(holder, Integer.valueOf(indexOrdinal), Integer.valueOf(0), modifiedSegment);
				}
			}
		}

		if (!updatedSegments.isEmpty()) {
			// Only when segments changed are they redrawn in the editor and its state recorded.
			getSegmentPreparatorService().wuiUpdateSegments(holder, singleXliffEditor, updatedSegments, true);

			createState(xliffEditor);
		}

		// Not reached if any call above throws.
		processMonitor.finished();
	}

}
