/*
 * Base for the XLIFF editor's spellcheck actions. It holds three services that are plugged in and
 * out at runtime, connects the project's dictionary on demand, and converts between spellcheck
 * hits and the plain lists and maps sent to the web UI. prepareTxlfEditor is the main path: it
 * picks the segment, has the segment preparator rebuild it, moves the cursor and then republishes
 * the editor elements' state.
 */
package org.brarimex.editor.xliff.spellcheck;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;
import org.brarimex.editor.index.services.IndexResult;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.spellcheck.services.SpellcheckExceptionHolder;
import org.brarimex.editor.spellcheck.services.SpellcheckService;
import org.brarimex.editor.spellcheck.services.SpellcheckServiceException;
import org.brarimex.editor.spellcheck.services.item.SpellcheckConfigurationItem;
import org.brarimex.editor.spellcheck.services.item.SpellcheckOptionsConfigurationItem;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.ActiveSegmentData;
import org.brarimex.editor.wui.elements.SingleXliffEditor;
import org.brarimex.editor.wui.elements.SpellcheckElement;
import org.brarimex.editor.wui.elements.SpellcheckMark;
import org.brarimex.editor.wui.elements.XliffEditor;
import org.brarimex.editor.xliff.actions.spellcheck.IgnoredMisspell;
import org.brarimex.editor.xliff.commons.actions.AbstractXliffAction;
import org.brarimex.editor.xliff.commons.services.SpellcheckIteratableData;
import org.brarimex.editor.xliff.services.DocumentSegmentHolder;
import org.brarimex.editor.xliff.services.XliffDocumentHolder;
import org.brarimex.editor.xliff.services.findreplace.DocumentCursorPosition;
import org.brarimex.editor.xliff.services.findreplace.IndexCursorPosition;
import org.brarimex.editor.xliff.services.segment.SegmentPreparatorConfig;
import org.brarimex.editor.xliff.services.segment.SegmentPreparatorException;
import org.brarimex.editor.xliff.services.segment.SegmentPreparatorResponse;
import org.brarimex.editor.xliff.services.segment.SegmentPreparatorService;
import org.brarimex.editor.xliff.services.spellcheck.IteratableSpellcheckService;
import org.brarimex.editor.xliff.services.spellcheck.SpellcheckHit;
import org.brarimex.editor.xliff.standalone.CursorPosition;
import org.brarimex.editor.xliff.standalone.SegmentScopeType;
import org.brarimex.editor.xliff.standalone.SelectionRange;
import org.brarimex.foundation3.placeables.TextHolder;
import org.brarimex.foundation3.placeables.TypedPlaceable;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.foundation3.xliff.model.XliffTarget;

public abstract class AbstractSpellcheckAction extends AbstractXliffAction {

	/**
	 * Localised message passed to the exception converter when segment preparation reports a
	 * spellcheck failure.
	 */
	private static final String ERROR_IGNORED_LIST_VIEWABLE = Messages.getString("AbstractSpellcheckAction.0");

	/**
	 * Keys of the one-entry maps built by convertTargetToJson: a placeable maps to an empty
	 * string, any other text holder to its escaped text.
	 */
	private static final String PLACEABLE = "placeable";

	private static final String TEXT = "text";

	/**
	 * The service references are written only by the synchronized setters and read only by the
	 * synchronized getters, so each thread sees the latest registration.
	 */
	private IteratableSpellcheckService _iteratableSpellcheckService;

	private SegmentPreparatorService _segmentPreparatorService;

	private SpellcheckService _spellcheckService;

	public void addIteratableSpellcheckService(IteratableSpellcheckService spellcheckService) {
		setIteratableSpellcheckService(spellcheckService);
	}

	public void addSegmentPreparatorService(SegmentPreparatorService segmentPreparatorService) {
		setSegmentPreparatorService(segmentPreparatorService);
	}

	public void addSpellcheckService(SpellcheckService spellcheckService) {
		setSpellcheckService(spellcheckService);
	}

	/**
	 * Clears the reference only when the departing service equals the current one, so removing an
	 * older instance never drops a newer registration.
	 */
	public void removeIteratableSpellcheckService(IteratableSpellcheckService spellcheckService) {
		if (spellcheckService.equals(getIteratableSpellcheckService())) {
			setIteratableSpellcheckService(null);
		}
	}

	public void removeSegmentPreparatorService(SegmentPreparatorService segmentPreparatorService) {
		if (segmentPreparatorService.equals(getSegmentPreparatorService())) {
			setSegmentPreparatorService(null);
		}
	}

	public void removeSpellcheckService(SpellcheckService spellcheckService) {
		if (spellcheckService.equals(getSpellcheckService())) {
			setSpellcheckService(null);
		}
	}

	private synchronized void setIteratableSpellcheckService(IteratableSpellcheckService iteratableSpellcheckService) {
		_iteratableSpellcheckService = iteratableSpellcheckService;
	}

	private synchronized void setSegmentPreparatorService(SegmentPreparatorService segmentPreparatorService) {
		_segmentPreparatorService = segmentPreparatorService;
	}

	private synchronized void setSpellcheckService(SpellcheckService spellcheckService) {
		_spellcheckService = spellcheckService;
	}

	/**
	 * Has the segment preparator rebuild the segment at the given index ordinal without a process
	 * monitor; alreadyUpdated is passed as both the status-changed and the target-changed flag.
	 */
	private void wuiPrepareSegment(final XliffDocumentHolder xliffHolder, final int indexOrdinalForOpen,
			final boolean alreadyUpdated) throws SegmentPreparatorException {
		final SegmentPreparatorConfig segmentPreparatorConfig = new SegmentPreparatorConfig();
		segmentPreparatorConfig.setProcessMonitor(null);
		segmentPreparatorConfig.setXliffHolder(xliffHolder);
		segmentPreparatorConfig.setSegmentStatusAlreadyChanged(alreadyUpdated);
		segmentPreparatorConfig.setSegmentTargetAlreadyChanged(alreadyUpdated);
		// The index ordinal is a position in the index result; it is turned into the document
		// ordinal that findSegment needs, and the holder keeps both.
		final int nextDocOrdinal = getDocOrdinal(xliffHolder, indexOrdinalForOpen);
		segmentPreparatorConfig.setDocumentSegmentHolder(new DocumentSegmentHolder(
				findSegment(xliffHolder, nextDocOrdinal), nextDocOrdinal, indexOrdinalForOpen, xliffHolder.getFilename()));
		final SegmentPreparatorResponse response = getSegmentPreparatorService().prepareSegment(segmentPreparatorConfig);
		// A null response, or one without a stored exception, ends the method normally; only a
		// recorded spellcheck exception is converted and thrown.
		if (response != null) {
			final SpellcheckExceptionHolder spellcheckExceptionHolder = response.getSpellcheckExceptionHolder();
			if (spellcheckExceptionHolder != null && spellcheckExceptionHolder.getException() != null) {
				throw getExceptionConverterService().convert(spellcheckExceptionHolder.getException(),
						ERROR_IGNORED_LIST_VIEWABLE, ActionServiceException.class, true);
			}
		}
	}

	/**
	 * Connects the service for the project's target language only when the spellcheck item is not
	 * yet connected and the options enable spellchecking. A missing configuration item, or a
	 * SpellcheckServiceException from connect, becomes an ActionServiceException. Any normal
	 * return gives true.
	 */
	protected boolean connectToSpellcheck(BlProject blProject) throws IOException {
		boolean connectedToDictionary = true;
		SpellcheckConfigurationItem spellcheckItem = blProject
				.getProjectConfigurationItem(SpellcheckConfigurationItem.class);
		if (spellcheckItem == null) {
			throw new ActionServiceException("SpellcheckConfigurationItem is null");
		}
		SpellcheckOptionsConfigurationItem optionsConfigurationItem = blProject.getMlProject()
				.getProjectConfigurationItem(SpellcheckOptionsConfigurationItem.class);
		if (optionsConfigurationItem == null) {
			throw new ActionServiceException("SpellcheckOptionsConfigurationItem is null");
		}
		if (!spellcheckItem.isConnected() && optionsConfigurationItem.isEnabled()) {
			try {
				getSpellcheckService().connect(optionsConfigurationItem, spellcheckItem, null,
						blProject.getTargetLanguage());
			} catch (SpellcheckServiceException e) {
				throw new ActionServiceException(e.getLocalizedMessage(), e, true);
			}
		}
		return connectedToDictionary;
	}

	/**
	 * Turns the ignored words sent by the UI into ignored hits with the same offset and length, in
	 * order; a null array gives an empty list.
	 */
	protected List<SpellcheckHit> convertGuiParams(IgnoredMisspell[] ignoredMisspells) {
		List<SpellcheckHit> spellcheckHits = new ArrayList<>();
		if (ignoredMisspells != null) {
			for (IgnoredMisspell ignoredMisspell : ignoredMisspells) {
				SpellcheckHit spellcheckHit = SpellcheckHit.CreateIgnoredHit(ignoredMisspell.getOffset(),
						ignoredMisspell.getLength());
				spellcheckHits.add(spellcheckHit);
			}
		}
		return spellcheckHits;
	}

	/**
	 * Serialises the segment target for the UI as one map per text holder, in the target's order;
	 * a segment without a target gives an empty list.
	 */
	protected List<Object> convertTargetToJson(XliffSegment segment) {
		List<Object> array = new ArrayList<>();
		final XliffTarget target = segment.getTarget();
		if (target != null) {
			for (TextHolder th : target.getTextHolderIterator()) {
				Map<String, Object> itemMap = new HashMap<>();
				if (th instanceof TypedPlaceable) {
					itemMap.put(PLACEABLE, "");
				} else {
					String text = th.getText();
					// Text is HTML-escaped before it reaches the UI; for example a < b becomes a
					// &lt; b.
					String escapedText = StringEscapeUtils.escapeHtml(text);
					itemMap.put(TEXT, escapedText);
				}
				array.add(itemMap);
			}
		}
		return array;
	}

	protected List<Object> convertToGuiParams(List<SpellcheckHit> spellcheckHits) {
		return convertToGuiParams(spellcheckHits, false);
	}

	/**
	 * Builds one map per hit with offset and length, plus the suggestions unless
	 * withoutSuggestions is set; the one-argument overload always includes them.
	 */
	protected List<Object> convertToGuiParams(List<SpellcheckHit> spellcheckHits, boolean withoutSuggestions) {
		List<Object> misspelledWords = new ArrayList<>();
		for (SpellcheckHit spellcheckHit : spellcheckHits) {
			Map<String, Object> misspelledWord = new HashMap<>();
			misspelledWord.put("offset", spellcheckHit.getOffset());
			misspelledWord.put("length", spellcheckHit.getLength());
			if (!withoutSuggestions) {
				misspelledWord.put("suggestions", spellcheckHit.getSuggestions());
			}
			misspelledWords.add(misspelledWord);
		}
		return misspelledWords;
	}

	protected synchronized IteratableSpellcheckService getIteratableSpellcheckService() {
		return _iteratableSpellcheckService;
	}

	protected synchronized SegmentPreparatorService getSegmentPreparatorService() {
		return _segmentPreparatorService;
	}

	protected synchronized SpellcheckService getSpellcheckService() {
		return _spellcheckService;
	}

	/**
	 * Stores where the next spellcheck pass starts and where the current hits were found, together
	 * with those hits; the current position is always in target scope.
	 */
	protected void prepareEODSpellcheckData(SpellcheckIteratableData spellcheckData,
			IndexCursorPosition resultingPosition, IndexCursorPosition currentIndexPosition,
			List<SpellcheckHit> misspells) {
		spellcheckData.setNewStartingPosition(resultingPosition.getIndexOrdinal(), resultingPosition.getPosition());
		DocumentCursorPosition currentPosition = new DocumentCursorPosition(currentIndexPosition.getIndexOrdinal(),
				SegmentScopeType.TARGET, currentIndexPosition.getPosition());
		spellcheckData.setCurrentPosition(currentPosition);
		spellcheckData.setSpellcheckHits(misspells);
	}

	protected void prepareTxlfEditor(final XliffDocumentHolder xliffHolder, Integer currentIndexOrdinal,
			final Integer position, final boolean alreadyUpdated) {
		prepareTxlfEditor(xliffHolder, currentIndexOrdinal, position, alreadyUpdated, false);
	}

	/**
	 * Opens a segment in the active single-file editor and republishes the editor state; with
	 * refreshEditor set, the editor is first marked for a full refresh.
	 */
	protected void prepareTxlfEditor(final XliffDocumentHolder xliffHolder, Integer currentIndexOrdinal,
			final Integer position, final boolean alreadyUpdated, boolean refreshEditor) {

		SingleXliffEditor singleXliffEditor = getWuiElementHolder()
				.getElement(XliffEditor.class).getActiveSubElement();
		int indexOrdinalForOpen = -1;
		// A null ordinal means the segment that is already active; a resolved value below zero
		// skips segment preparation, but the cursor and state steps still run.
		if (currentIndexOrdinal == null) {
			indexOrdinalForOpen = xliffHolder.getActiveSegmentInfo().getActiveIndexOrdinal();
		} else {
			indexOrdinalForOpen = currentIndexOrdinal;
		}
		if (refreshEditor) {
			singleXliffEditor.setRefreshNeeded();
		}
		if (indexOrdinalForOpen > -1) {
			wuiPrepareSegment(xliffHolder, indexOrdinalForOpen, alreadyUpdated);
		}

		// Both stored cursors become an empty selection at the given offset, keeping their scope
		// and mode, and a null cursor stays null. For example, position 7 gives a selection at 7
		// of length 0.
		if (position != null) {
			final ActiveSegmentData activeSegmentData = singleXliffEditor.getActiveSegmentData();
			final SelectionRange selectionRange = new SelectionRange(position, 0, "");
			final CursorPosition cursorPositionInSegment = activeSegmentData.getCursorPositionInSegment();
			if (cursorPositionInSegment != null) {
				final CursorPosition newCursorPositionInSegment = new CursorPosition(selectionRange,
						cursorPositionInSegment.getScope(), cursorPositionInSegment.getMode());
				activeSegmentData.setCursorPositionInSegment(newCursorPositionInSegment);
			}
			final CursorPosition cursorPositionInText = activeSegmentData.getCursorPositionInText();
			if (cursorPositionInText != null) {
				final CursorPosition newCursorPositionInText = new CursorPosition(selectionRange,
						cursorPositionInText.getScope(), cursorPositionInText.getMode());
				activeSegmentData.setCursorPositionInText(newCursorPositionInText);
			}
		}
		createStates(getWuiElementHolder().getElements(xliffHolder.getWuiElementGroup().getEditorElements()));
	}

	/**
	 * Offset 0 in the target of the segment with this index ordinal, that is, the start of its
	 * target.
	 */
	protected IndexCursorPosition providePosition(int indexOrdinal) {
		return new IndexCursorPosition(indexOrdinal, SegmentScopeType.TARGET, 0);
	}

	/**
	 * Resets the spellcheck panel for one segment: change buttons are disabled, the target content
	 * is reloaded, the mark and suggestions are cleared, and the panel's state is published.
	 */
	protected void removeMisspellsFromSpellcheckElement(final XliffDocumentHolder holder,
			final SpellcheckElement spellcheckElement, final int indexOrdinal) {
		spellcheckElement.setButtonStatusForChangeActions(false);

		IndexResult indexResult = holder.getIndexResults();
		// indexOrdinal selects an entry of the index result, which gives the segment's place in
		// the document, so it must lie within the segments array.
		final XliffSegment segment = holder.getDocument().getSegment(indexResult.segments[indexOrdinal]);
		final List<Object> targetContent = convertTargetToJson(segment);
		spellcheckElement.setTargetContent(targetContent);

		SpellcheckMark spellcheckMark = new SpellcheckMark();
		spellcheckMark.setLength(0);
		spellcheckMark.setOffset(0);
		spellcheckElement.setSpellcheckMark(spellcheckMark);
		spellcheckElement.setSuggestions(null);
		createState(spellcheckElement);
	}

}
