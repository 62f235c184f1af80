/*
 * Builds and serves per-id editor toolbars, each preloaded with a fixed set of action button
 * descriptions. The inherited multi-element base calls createSubElementInternal with an id; that
 * method creates a SingleEditorToolbarImpl and registers plain buttons, split menus and the menu
 * entries under them. Each button's starting enabled state and its enable-when-active-segment flag
 * are set here, and some buttons are registered hidden. After the defaults are in place, an
 * optional ActionButtonCreatorService, held in a field that add/remove calls set and clear under
 * synchronization, gets the finished toolbar to adjust before it is returned.
 */
package org.brarimex.editor.wui.elements.impl;

import org.brarimex.editor.commons.utils.FeatureSwitch;
import org.brarimex.editor.wui.commons.services.impl.AbstractWuiMultiElement;
import org.brarimex.editor.wui.elements.ActionButtonEditorDescription;
import org.brarimex.editor.wui.elements.ActionButtonEditorEnum;
import org.brarimex.editor.wui.elements.ActionButtonSplitDescription;
import org.brarimex.editor.wui.elements.ActionButtonStates;
import org.brarimex.editor.wui.elements.EditorToolbar;
import org.brarimex.editor.wui.elements.SingleEditorToolbar;
import org.brarimex.editor.wui.services.ActionButtonCreatorService;

/**
 * Registered under the name "editorToolbar"; every sub-element is a SingleEditorToolbar, and each
 * one starts from the same default button set.
 */
public class EditorToolbarImpl extends AbstractWuiMultiElement<SingleEditorToolbar> implements EditorToolbar {
	
	/**
	 * Returned by getElementName, so renaming it changes the name the element is known by.
	 */
	private static final String ELEMENT_NAME = "editorToolbar";
	
	/**
	 * Optional hook that may be null; it is read and written only through the synchronized
	 * accessors so a thread building a toolbar sees the latest value set by add/remove.
	 */
	private ActionButtonCreatorService _actionButtonCreatorService;
	
	@Override
	public String getElementName() {
		return ELEMENT_NAME;
	}
	
	/**
	 * Synchronized on this instance, pairing with the setter so a read never interleaves with a
	 * write.
	 */
	private synchronized ActionButtonCreatorService getActionButtonCreatorService() {
		return _actionButtonCreatorService;
	}
	
	/**
	 * Plain synchronized store; callers decide whether the value replaces or clears the current
	 * service.
	 */
	private synchronized void setActionButtonCreatorService(
			ActionButtonCreatorService actionButtonCreatorService) {
		_actionButtonCreatorService = actionButtonCreatorService;
	}
	
	/**
	 * Replaces any service already held: the last call wins, and earlier services are dropped
	 * without notice.
	 */
	protected void addActionButtonCreatorService(
			ActionButtonCreatorService actionButtonCreatorService) {
		setActionButtonCreatorService(actionButtonCreatorService);
	}
	
	/**
	 * Each call builds a brand-new toolbar for the given id, so later changes to the defaults
	 * below only affect toolbars created afterwards. Plain buttons go in with addActionButton;
	 * split menus go in with addMenuActionButton and a null parent, and their entries name the
	 * menu's enum value as parent. Every description takes the button's enum, its starting enabled
	 * state, and whether it is enabled when a segment is active. The creator service, if any, runs
	 * last so it works on the complete default set.
	 */
	@Override
	protected SingleEditorToolbar createSubElementInternal(String id) {
		// The id passed in is handed straight to the toolbar; this method neither checks nor
		// transforms it.
		SingleEditorToolbarImpl singleEditorToolbar = new SingleEditorToolbarImpl(
				id);
		
		// Undo and redo start disabled and use ENABLE_WHEN_ACTIVE_SEGMENT_FALSE, so their enabled
		// state is not tied to a segment being active.
		ActionButtonEditorDescription undoButtonDescription = new ActionButtonEditorDescription(
				ActionButtonEditorEnum.UNDO, ActionButtonStates.ENABLED_FALSE,
				ActionButtonStates.ENABLE_WHEN_ACTIVE_SEGMENT_FALSE);
		singleEditorToolbar.addActionButton(undoButtonDescription);
		// The same description shape as undo, registered next; no setHidden call is made for
		// either.
		ActionButtonEditorDescription redoButtonDescription = new ActionButtonEditorDescription(
				ActionButtonEditorEnum.REDO, ActionButtonStates.ENABLED_FALSE,
				ActionButtonStates.ENABLE_WHEN_ACTIVE_SEGMENT_FALSE);
		singleEditorToolbar.addActionButton(redoButtonDescription);
		// Split and merge also start disabled but use ENABLE_WHEN_ACTIVE_SEGMENT_TRUE, linking
		// them to the active segment, and both are registered hidden.
		ActionButtonEditorDescription splitButtonDescription = new ActionButtonEditorDescription(
				ActionButtonEditorEnum.SPLIT,
				ActionButtonStates.ENABLED_FALSE,
				ActionButtonStates.ENABLE_WHEN_ACTIVE_SEGMENT_TRUE);
		
		// Hiding is set before the description is added, so the toolbar receives it already
		// hidden.
		splitButtonDescription.setHidden(true);
		singleEditorToolbar.addActionButton(splitButtonDescription);
		ActionButtonEditorDescription mergeButtonDescription = new ActionButtonEditorDescription(
				ActionButtonEditorEnum.MERGE,
				ActionButtonStates.ENABLED_FALSE,
				ActionButtonStates.ENABLE_WHEN_ACTIVE_SEGMENT_TRUE);
		mergeButtonDescription.setHidden(true);
		singleEditorToolbar.addActionButton(mergeButtonDescription);

		// The three query buttons call setHidden(false) explicitly; create-queries starts disabled
		// and follows the active segment, while sync and manager start enabled and do not.
		ActionButtonEditorDescription createQueriesButtonDescription = new ActionButtonEditorDescription(
				ActionButtonEditorEnum.CREATE_QUERIES,
				ActionButtonStates.ENABLED_FALSE,
				ActionButtonStates.ENABLE_WHEN_ACTIVE_SEGMENT_TRUE);
		createQueriesButtonDescription.setHidden(false);
		singleEditorToolbar.addActionButton(createQueriesButtonDescription);

		ActionButtonEditorDescription syncQueriesButtonDescription = new ActionButtonEditorDescription(
				ActionButtonEditorEnum.SYNC_QUERIES,
				ActionButtonStates.ENABLED_TRUE,
				ActionButtonStates.ENABLE_WHEN_ACTIVE_SEGMENT_FALSE);
		syncQueriesButtonDescription.setHidden(false);
		singleEditorToolbar.addActionButton(syncQueriesButtonDescription);

		ActionButtonEditorDescription queriesManagerButtonDescription = new ActionButtonEditorDescription(
				ActionButtonEditorEnum.QUERIES_MANAGER,
				ActionButtonStates.ENABLED_TRUE,
				ActionButtonStates.ENABLE_WHEN_ACTIVE_SEGMENT_FALSE);
		queriesManagerButtonDescription.setHidden(false);
		singleEditorToolbar.addActionButton(queriesManagerButtonDescription);

		// Starts enabled and independent of the active segment; no setHidden call is made.
		ActionButtonEditorDescription terminologyHighlightButtonDescription = new ActionButtonEditorDescription(
				ActionButtonEditorEnum.TERMINOLOGY_HIGHLIGHT_ALL, ActionButtonStates.ENABLED_TRUE,
				ActionButtonStates.ENABLE_WHEN_ACTIVE_SEGMENT_FALSE);
		singleEditorToolbar.addActionButton(terminologyHighlightButtonDescription);

		// First of seven split menus. A split description carries only its enum value; its entries
		// are added afterwards under that same value.
		ActionButtonSplitDescription previewButton = new ActionButtonSplitDescription(
				ActionButtonEditorEnum.PREVIEW_MENU);
		// A null parent registers the split as a top-level menu rather than an entry of another
		// menu.
		singleEditorToolbar.addMenuActionButton(previewButton, null);
		
		// Nine preview entries follow under PREVIEW_MENU, from OPEN_LIVE_HTML_PREVIEW to
		// PREVIEW_FILE; all nine start disabled, do not follow the active segment, and are
		// registered hidden.
		ActionButtonEditorDescription liveHtmlPreview = new ActionButtonEditorDescription(
				ActionButtonEditorEnum.OPEN_LIVE_HTML_PREVIEW,
				ActionButtonStates.ENABLED_FALSE,
				ActionButtonStates.ENABLE_WHEN_ACTIVE_SEGMENT_FALSE);
		liveHtmlPreview.setHidden(true);
		// The parent argument is the enum value of the split registered above.
		singleEditorToolbar.addMenuActionButton(liveHtmlPreview,
				ActionButtonEditorEnum.PREVIEW_MENU);
		
		ActionButtonEditorDescription previewInDesignInPdf = new ActionButtonEditorDescription(
				ActionButtonEditorEnum.OPEN_LIVE_PDF_PREVIEW,
				ActionButtonStates.ENABLED_FALSE,
				ActionButtonStates.ENABLE_WHEN_ACTIVE_SEGMENT_FALSE);
		previewInDesignInPdf.setHidden(true);
		singleEditorToolbar.addMenuActionButton(previewInDesignInPdf,
				ActionButtonEditorEnum.PREVIEW_MENU);
		
		ActionButtonEditorDescription openOppWithTransButtonDescription = new ActionButtonEditorDescription(
				ActionButtonEditorEnum.OPP_OPEN_WITH_TRANS,
				ActionButtonStates.ENABLED_FALSE,
				ActionButtonStates.ENABLE_WHEN_ACTIVE_SEGMENT_FALSE);
		openOppWithTransButtonDescription.setHidden(true);
		singleEditorToolbar.addMenuActionButton(openOppWithTransButtonDescription,
				ActionButtonEditorEnum.PREVIEW_MENU);
		
		ActionButtonEditorDescription openOppWithoutTransButtonDescription = new ActionButtonEditorDescription(
				ActionButtonEditorEnum.OPP_OPEN_WITHOUT_TRANS,
				ActionButtonStates.ENABLED_FALSE,
				ActionButtonStates.ENABLE_WHEN_ACTIVE_SEGMENT_FALSE);
		openOppWithoutTransButtonDescription.setHidden(true);
		singleEditorToolbar.addMenuActionButton(openOppWithoutTransButtonDescription,
				ActionButtonEditorEnum.PREVIEW_MENU);
		
		ActionButtonEditorDescription staticPreview = new ActionButtonEditorDescription(
				ActionButtonEditorEnum.OPEN_STATIC_CONTEXT_PREVIEW,
				ActionButtonStates.ENABLED_FALSE,
				ActionButtonStates.ENABLE_WHEN_ACTIVE_SEGMENT_FALSE);
		staticPreview.setHidden(true);
		singleEditorToolbar.addMenuActionButton(staticPreview,
				ActionButtonEditorEnum.PREVIEW_MENU);
		
		ActionButtonEditorDescription previewOfficeInPdf = new ActionButtonEditorDescription(
				ActionButtonEditorEnum.PREVIEW_OFFICE_FILE_IN_PDF,
				ActionButtonStates.ENABLED_FALSE,
				ActionButtonStates.ENABLE_WHEN_ACTIVE_SEGMENT_FALSE);
		previewOfficeInPdf.setHidden(true);
		singleEditorToolbar.addMenuActionButton(previewOfficeInPdf,
				ActionButtonEditorEnum.PREVIEW_MENU);
		
		ActionButtonEditorDescription sdlPreview = new ActionButtonEditorDescription(
				ActionButtonEditorEnum.SDL_KC_PREVIEW,
				ActionButtonStates.ENABLED_FALSE,
				ActionButtonStates.ENABLE_WHEN_ACTIVE_SEGMENT_FALSE);
		sdlPreview.setHidden(true);
		singleEditorToolbar.addMenuActionButton(sdlPreview,
				ActionButtonEditorEnum.PREVIEW_MENU);
		
		ActionButtonEditorDescription htmlPreview = new ActionButtonEditorDescription(
				ActionButtonEditorEnum.HTML_PREVIEW,
				ActionButtonStates.ENABLED_FALSE,
				ActionButtonStates.ENABLE_WHEN_ACTIVE_SEGMENT_FALSE);
		htmlPreview.setHidden(true);
		singleEditorToolbar.addMenuActionButton(htmlPreview,
				ActionButtonEditorEnum.PREVIEW_MENU);
		
		ActionButtonEditorDescription previewTranslatedFile = new ActionButtonEditorDescription(
				ActionButtonEditorEnum.PREVIEW_FILE,
				ActionButtonStates.ENABLED_FALSE,
				ActionButtonStates.ENABLE_WHEN_ACTIVE_SEGMENT_FALSE);
		previewTranslatedFile.setHidden(true);
		singleEditorToolbar.addMenuActionButton(previewTranslatedFile,
				ActionButtonEditorEnum.PREVIEW_MENU);
		
		// Despite sitting after the preview entries, SYNC_PREVIEW goes in through addActionButton,
		// so it is a plain button, not a PREVIEW_MENU entry; it is set visible but starts
		// disabled.
		ActionButtonEditorDescription syncWordHtmlPreview = new ActionButtonEditorDescription(
				ActionButtonEditorEnum.SYNC_PREVIEW,
				ActionButtonStates.ENABLED_FALSE,
				ActionButtonStates.ENABLE_WHEN_ACTIVE_SEGMENT_FALSE);
		syncWordHtmlPreview.setHidden(false);
		singleEditorToolbar.addActionButton(syncWordHtmlPreview);
		
		// Starts enabled and independent of the active segment, matching its whole-document scope.
		ActionButtonEditorDescription copyAllSources = new ActionButtonEditorDescription(
		        ActionButtonEditorEnum.COPY_ALL_SOURCES,
		        ActionButtonStates.ENABLED_TRUE,
		        ActionButtonStates.ENABLE_WHEN_ACTIVE_SEGMENT_FALSE);
		singleEditorToolbar.addActionButton(copyAllSources);
		
		// Second split menu; six copy-source entries are registered under COPY_SOURCE_MENU below
		// it.
		ActionButtonSplitDescription copySourceSplitDescription = new ActionButtonSplitDescription(
		        ActionButtonEditorEnum.COPY_SOURCE_MENU);
		singleEditorToolbar.addMenuActionButton(copySourceSplitDescription, null);
		
		// All six copy-source entries start disabled and use ENABLE_WHEN_ACTIVE_SEGMENT_TRUE.
		// Three of them (PLAC_TERM_REPL, PLAC_TERM_INCL and TERM_INCL) call setHidden(true);
		// COPY_SOURCE_TEXT_PLAC, COPY_SOURCE_TEXT and COPY_SOURCE_TEXT_TERM_REPL make no setHidden
		// call.
		ActionButtonEditorDescription copySourceTextPlacButtonDescription = new ActionButtonEditorDescription(
		        ActionButtonEditorEnum.COPY_SOURCE_TEXT_PLAC,
		        ActionButtonStates.ENABLED_FALSE,
		        ActionButtonStates.ENABLE_WHEN_ACTIVE_SEGMENT_TRUE);
		singleEditorToolbar.addMenuActionButton(copySourceTextPlacButtonDescription,
		        ActionButtonEditorEnum.COPY_SOURCE_MENU);
		
		ActionButtonEditorDescription copySourceTextButtonDescription = new ActionButtonEditorDescription(
		        ActionButtonEditorEnum.COPY_SOURCE_TEXT,
		        ActionButtonStates.ENABLED_FALSE,
		        ActionButtonStates.ENABLE_WHEN_ACTIVE_SEGMENT_TRUE);
		singleEditorToolbar.addMenuActionButton(copySourceTextButtonDescription,
		        ActionButtonEditorEnum.COPY_SOURCE_MENU);
		
		ActionButtonEditorDescription copySourceTextPlacTermReplButtonDescription = new ActionButtonEditorDescription(
		        ActionButtonEditorEnum.COPY_SOURCE_TEXT_PLAC_TERM_REPL,
		        ActionButtonStates.ENABLED_FALSE,
		        ActionButtonStates.ENABLE_WHEN_ACTIVE_SEGMENT_TRUE);
		// Marked hidden before registration, unlike its neighbour COPY_SOURCE_TEXT_TERM_REPL.
		copySourceTextPlacTermReplButtonDescription.setHidden(true);
		singleEditorToolbar.addMenuActionButton(copySourceTextPlacTermReplButtonDescription,
		        ActionButtonEditorEnum.COPY_SOURCE_MENU);
		
		ActionButtonEditorDescription copySourceTextTermReplButtonDescription = new ActionButtonEditorDescription(
		        ActionButtonEditorEnum.COPY_SOURCE_TEXT_TERM_REPL,
		        ActionButtonStates.ENABLED_FALSE,
		        ActionButtonStates.ENABLE_WHEN_ACTIVE_SEGMENT_TRUE);
		singleEditorToolbar.addMenuActionButton(copySourceTextTermReplButtonDescription,
		        ActionButtonEditorEnum.COPY_SOURCE_MENU);
		
		ActionButtonEditorDescription copySourceTextPlacTermInclButtonDescription = new ActionButtonEditorDescription(
		        ActionButtonEditorEnum.COPY_SOURCE_TEXT_PLAC_TERM_INCL,
		        ActionButtonStates.ENABLED_FALSE,
		        ActionButtonStates.ENABLE_WHEN_ACTIVE_SEGMENT_TRUE);
		copySourceTextPlacTermInclButtonDescription.setHidden(true);
		singleEditorToolbar.addMenuActionButton(copySourceTextPlacTermInclButtonDescription,
		        ActionButtonEditorEnum.COPY_SOURCE_MENU);
		
		ActionButtonEditorDescription copySourceTextTermInclButtonDescription = new ActionButtonEditorDescription(
		        ActionButtonEditorEnum.COPY_SOURCE_TEXT_TERM_INCL,
		        ActionButtonStates.ENABLED_FALSE,
		        ActionButtonStates.ENABLE_WHEN_ACTIVE_SEGMENT_TRUE);
		copySourceTextTermInclButtonDescription.setHidden(true);
		singleEditorToolbar.addMenuActionButton(copySourceTextTermInclButtonDescription,
		        ActionButtonEditorEnum.COPY_SOURCE_MENU);
		
		// The copy-all-tags, clear-all-tags, lock and clear-target menus share one shape: a
		// segment entry starting disabled with ENABLE_WHEN_ACTIVE_SEGMENT_TRUE, and a
		// document-wide entry starting enabled with ENABLE_WHEN_ACTIVE_SEGMENT_FALSE.
		ActionButtonSplitDescription copyAllTagsSplitDescription = new ActionButtonSplitDescription(
		        ActionButtonEditorEnum.COPY_ALL_TAGS_MENU);
		singleEditorToolbar.addMenuActionButton(copyAllTagsSplitDescription, null);
		
		// Segment-scoped entry: disabled at start and linked to the active segment.
		ActionButtonEditorDescription copyAllTagsSegmentButtonDescription = new ActionButtonEditorDescription(
		        ActionButtonEditorEnum.COPY_ALL_TAGS_SEGMENT,
		        ActionButtonStates.ENABLED_FALSE,
		        ActionButtonStates.ENABLE_WHEN_ACTIVE_SEGMENT_TRUE);
		singleEditorToolbar.addMenuActionButton(copyAllTagsSegmentButtonDescription,
		        ActionButtonEditorEnum.COPY_ALL_TAGS_MENU);
		
		// Document-scoped entry: enabled from the start and not linked to the active segment.
		ActionButtonEditorDescription copyAllTagsDocumentButtonDescription = new ActionButtonEditorDescription(
		        ActionButtonEditorEnum.COPY_ALL_TAGS_DOCUMENT,
		        ActionButtonStates.ENABLED_TRUE,
		        ActionButtonStates.ENABLE_WHEN_ACTIVE_SEGMENT_FALSE);
		singleEditorToolbar.addMenuActionButton(copyAllTagsDocumentButtonDescription,
		        ActionButtonEditorEnum.COPY_ALL_TAGS_MENU);
		
		// Same segment/document pair as the copy-all-tags menu, registered under
		// CLEAR_ALL_TAGS_MENU.
		ActionButtonSplitDescription clearAllTagsSplitDescription = new ActionButtonSplitDescription(
		        ActionButtonEditorEnum.CLEAR_ALL_TAGS_MENU);
		singleEditorToolbar.addMenuActionButton(clearAllTagsSplitDescription, null);
		
		ActionButtonEditorDescription clearAllTagsSegmentButtonDescription = new ActionButtonEditorDescription(
		        ActionButtonEditorEnum.CLEAR_ALL_TAGS_SEGMENT,
		        ActionButtonStates.ENABLED_FALSE,
		        ActionButtonStates.ENABLE_WHEN_ACTIVE_SEGMENT_TRUE);
		singleEditorToolbar.addMenuActionButton(clearAllTagsSegmentButtonDescription,
		        ActionButtonEditorEnum.CLEAR_ALL_TAGS_MENU);
		
		ActionButtonEditorDescription clearAllTagsDocumentButtonDescription = new ActionButtonEditorDescription(
		        ActionButtonEditorEnum.CLEAR_ALL_TAGS_DOCUMENT,
		        ActionButtonStates.ENABLED_TRUE,
		        ActionButtonStates.ENABLE_WHEN_ACTIVE_SEGMENT_FALSE);
		singleEditorToolbar.addMenuActionButton(clearAllTagsDocumentButtonDescription,
		        ActionButtonEditorEnum.CLEAR_ALL_TAGS_MENU);
		
		// Unlike the tag menus, both entries of this menu (unconfirm all and confirm all) start
		// enabled and do not follow the active segment.
		ActionButtonSplitDescription unconfirmConfirmAllSplitDescription = new ActionButtonSplitDescription(
				ActionButtonEditorEnum.UNCONFIRM_CONFIRM_ALL_MENU);
		singleEditorToolbar.addMenuActionButton(unconfirmConfirmAllSplitDescription, null);
		ActionButtonEditorDescription unconfirmAllButtonDescription = new ActionButtonEditorDescription(
				ActionButtonEditorEnum.UNCONFIRM_CONFIRM_ALL_UNCONFIRM,
				ActionButtonStates.ENABLED_TRUE,
				ActionButtonStates.ENABLE_WHEN_ACTIVE_SEGMENT_FALSE);
		singleEditorToolbar.addMenuActionButton(unconfirmAllButtonDescription,
				ActionButtonEditorEnum.UNCONFIRM_CONFIRM_ALL_MENU);
		
		ActionButtonEditorDescription confirmAllButtonButtonDescription = new ActionButtonEditorDescription(
				ActionButtonEditorEnum.UNCONFIRM_CONFIRM_ALL_CONFIRM,
				ActionButtonStates.ENABLED_TRUE,
				ActionButtonStates.ENABLE_WHEN_ACTIVE_SEGMENT_FALSE);
		singleEditorToolbar.addMenuActionButton(confirmAllButtonButtonDescription,
				ActionButtonEditorEnum.UNCONFIRM_CONFIRM_ALL_MENU);
		
		// A visible plain button that starts disabled and follows the active segment.
		ActionButtonEditorDescription machineTranslationButtonDescription = new ActionButtonEditorDescription(
				ActionButtonEditorEnum.MACHINE_TRANSLATION,
				ActionButtonStates.ENABLED_FALSE,
				ActionButtonStates.ENABLE_WHEN_ACTIVE_SEGMENT_TRUE);
		singleEditorToolbar.addActionButton(machineTranslationButtonDescription);

		// Download buttons, instructions and the three *_PD buttons are registered hidden; the
		// download and instruction buttons start disabled, the *_PD ones start enabled.
		ActionButtonEditorDescription downloadRefButtonDescription = new ActionButtonEditorDescription(
				ActionButtonEditorEnum.DOWNLOAD_REFERENCE_FILES,
				ActionButtonStates.ENABLED_FALSE,
				ActionButtonStates.ENABLE_WHEN_ACTIVE_SEGMENT_FALSE);
		downloadRefButtonDescription.setHidden(true);
		singleEditorToolbar.addActionButton(downloadRefButtonDescription);

		ActionButtonEditorDescription downloadSourceButtonDescription = new ActionButtonEditorDescription(
				ActionButtonEditorEnum.DOWNLOAD_SOURCE_FILES,
				ActionButtonStates.ENABLED_FALSE,
				ActionButtonStates.ENABLE_WHEN_ACTIVE_SEGMENT_FALSE);
		downloadSourceButtonDescription.setHidden(true);
		singleEditorToolbar.addActionButton(downloadSourceButtonDescription);

		ActionButtonEditorDescription showInstructionsButtonDescription = new ActionButtonEditorDescription(
				ActionButtonEditorEnum.SHOW_INSTRUCTIONS,
				ActionButtonStates.ENABLED_FALSE,
				ActionButtonStates.ENABLE_WHEN_ACTIVE_SEGMENT_FALSE);
		showInstructionsButtonDescription.setHidden(true);
		singleEditorToolbar.addActionButton(showInstructionsButtonDescription);

		// SAVE_ALL_TO_PD, COMPLETE_ALL_TO_PD and CLOSE_ALL_PD all start enabled, ignore the active
		// segment and are hidden.
		ActionButtonEditorDescription saveAllToPdButtonDescription = new ActionButtonEditorDescription(
				ActionButtonEditorEnum.SAVE_ALL_TO_PD,
				ActionButtonStates.ENABLED_TRUE,
				ActionButtonStates.ENABLE_WHEN_ACTIVE_SEGMENT_FALSE);
		saveAllToPdButtonDescription.setHidden(true);
		singleEditorToolbar.addActionButton(saveAllToPdButtonDescription);

		ActionButtonEditorDescription completeAllToPdButtonDescription = new ActionButtonEditorDescription(
				ActionButtonEditorEnum.COMPLETE_ALL_TO_PD,
				ActionButtonStates.ENABLED_TRUE,
				ActionButtonStates.ENABLE_WHEN_ACTIVE_SEGMENT_FALSE);
		completeAllToPdButtonDescription.setHidden(true);
		singleEditorToolbar.addActionButton(completeAllToPdButtonDescription);

		ActionButtonEditorDescription closeAllToPdButtonDescription = new ActionButtonEditorDescription(
				ActionButtonEditorEnum.CLOSE_ALL_PD,
				ActionButtonStates.ENABLED_TRUE,
				ActionButtonStates.ENABLE_WHEN_ACTIVE_SEGMENT_FALSE);
		closeAllToPdButtonDescription.setHidden(true);
		singleEditorToolbar.addActionButton(closeAllToPdButtonDescription);

		// The variable name differs from the enum it carries: this registers BILINGUAL_TABLE,
		// hidden and disabled.
		ActionButtonEditorDescription previewFileInWord = new ActionButtonEditorDescription(
				ActionButtonEditorEnum.BILINGUAL_TABLE,
				ActionButtonStates.ENABLED_FALSE,
				ActionButtonStates.ENABLE_WHEN_ACTIVE_SEGMENT_FALSE);
		previewFileInWord.setHidden(true);
		singleEditorToolbar.addActionButton(previewFileInWord);

		// One variable is reused for the four note buttons; each new description is created and
		// registered before the variable is reassigned, so four separate descriptions reach the
		// toolbar. Only ADD_NOTE uses ENABLE_WHEN_ACTIVE_SEGMENT_TRUE; edit, delete and export use
		// FALSE.
		ActionButtonEditorDescription noteButtonDescription = new ActionButtonEditorDescription(
				ActionButtonEditorEnum.ADD_NOTE,
				ActionButtonStates.ENABLED_FALSE,
				ActionButtonStates.ENABLE_WHEN_ACTIVE_SEGMENT_TRUE);
		singleEditorToolbar.addActionButton(noteButtonDescription);
		// From here the variable refers to a new EDIT_NOTE description; the ADD_NOTE one stays
		// registered.
		noteButtonDescription = new ActionButtonEditorDescription(
				ActionButtonEditorEnum.EDIT_NOTE,
				ActionButtonStates.ENABLED_FALSE,
				ActionButtonStates.ENABLE_WHEN_ACTIVE_SEGMENT_FALSE);
		singleEditorToolbar.addActionButton(noteButtonDescription);
		noteButtonDescription = new ActionButtonEditorDescription(
				ActionButtonEditorEnum.DELETE_NOTE,
				ActionButtonStates.ENABLED_FALSE,
				ActionButtonStates.ENABLE_WHEN_ACTIVE_SEGMENT_FALSE);
		singleEditorToolbar.addActionButton(noteButtonDescription);
		noteButtonDescription = new ActionButtonEditorDescription(
				ActionButtonEditorEnum.EXPORT_NOTE,
				ActionButtonStates.ENABLED_FALSE,
				ActionButtonStates.ENABLE_WHEN_ACTIVE_SEGMENT_FALSE);
		singleEditorToolbar.addActionButton(noteButtonDescription);
		// EDIT_SOURCE and REVERT_SOURCE share a variable the same way, both hidden, disabled and
		// linked to the active segment.
		ActionButtonEditorDescription segmentSourceButtonDescription = new ActionButtonEditorDescription(
				ActionButtonEditorEnum.EDIT_SOURCE,
				ActionButtonStates.ENABLED_FALSE,
				ActionButtonStates.ENABLE_WHEN_ACTIVE_SEGMENT_TRUE);
		segmentSourceButtonDescription.setHidden(true);
		singleEditorToolbar.addActionButton(segmentSourceButtonDescription);
		segmentSourceButtonDescription = new ActionButtonEditorDescription(
				ActionButtonEditorEnum.REVERT_SOURCE,
				ActionButtonStates.ENABLED_FALSE,
				ActionButtonStates.ENABLE_WHEN_ACTIVE_SEGMENT_TRUE);
		segmentSourceButtonDescription.setHidden(true);
		singleEditorToolbar.addActionButton(segmentSourceButtonDescription);
		
		// Lock menu: LOCK_SEGMENT for the active segment and LOCK_ALL_SEGMENTS enabled from the
		// start.
		ActionButtonSplitDescription lockDescription = new ActionButtonSplitDescription(
				ActionButtonEditorEnum.LOCK_SEGMENT_MENU);
		singleEditorToolbar.addMenuActionButton(lockDescription, null);
		ActionButtonEditorDescription lockSegmentButtonDescription = new ActionButtonEditorDescription(
				ActionButtonEditorEnum.LOCK_SEGMENT,
				ActionButtonStates.ENABLED_FALSE,
				ActionButtonStates.ENABLE_WHEN_ACTIVE_SEGMENT_TRUE);
		singleEditorToolbar.addMenuActionButton(lockSegmentButtonDescription, ActionButtonEditorEnum.LOCK_SEGMENT_MENU);
		ActionButtonEditorDescription lockAllSegmentsButtonDescription = new ActionButtonEditorDescription(
				ActionButtonEditorEnum.LOCK_ALL_SEGMENTS,
				ActionButtonStates.ENABLED_TRUE,
				ActionButtonStates.ENABLE_WHEN_ACTIVE_SEGMENT_FALSE);
		singleEditorToolbar.addMenuActionButton(lockAllSegmentsButtonDescription,
				ActionButtonEditorEnum.LOCK_SEGMENT_MENU);

		// Visible plain button, enabled at start and not linked to the active segment.
		ActionButtonEditorDescription addTermButtonDescription = new ActionButtonEditorDescription(
				ActionButtonEditorEnum.ADD_TERM,
				ActionButtonStates.ENABLED_TRUE,
				ActionButtonStates.ENABLE_WHEN_ACTIVE_SEGMENT_FALSE);
		singleEditorToolbar.addActionButton(addTermButtonDescription);
		
		// Starts disabled and follows the active segment, like the other single-segment actions.
		ActionButtonEditorDescription verifySegmentButtonDescription = new ActionButtonEditorDescription(
				ActionButtonEditorEnum.VERIFY_SEGMENT,
				ActionButtonStates.ENABLED_FALSE,
				ActionButtonStates.ENABLE_WHEN_ACTIVE_SEGMENT_TRUE);
		singleEditorToolbar.addActionButton(verifySegmentButtonDescription);
		
		// Last split menu; CLEAR_TARGET is segment-scoped and CLEAR_ALL_TARGETS is enabled from
		// the start.
		ActionButtonSplitDescription clearTargetDescription = new ActionButtonSplitDescription(
				ActionButtonEditorEnum.CLEAR_TARGET_MENU);
		singleEditorToolbar.addMenuActionButton(clearTargetDescription, null);
		ActionButtonEditorDescription clearTargetButtonDescription = new ActionButtonEditorDescription(
				ActionButtonEditorEnum.CLEAR_TARGET,
				ActionButtonStates.ENABLED_FALSE,
				ActionButtonStates.ENABLE_WHEN_ACTIVE_SEGMENT_TRUE);
		singleEditorToolbar.addMenuActionButton(clearTargetButtonDescription, ActionButtonEditorEnum.CLEAR_TARGET_MENU);
		ActionButtonEditorDescription clearAllTargetsButtonDescription = new ActionButtonEditorDescription(
				ActionButtonEditorEnum.CLEAR_ALL_TARGETS,
				ActionButtonStates.ENABLED_TRUE,
				ActionButtonStates.ENABLE_WHEN_ACTIVE_SEGMENT_FALSE);
		singleEditorToolbar.addMenuActionButton(clearAllTargetsButtonDescription,
				ActionButtonEditorEnum.CLEAR_TARGET_MENU);

		// SAVE_AS, SAVE_FILE_AS_TRANSLATED and ANALYZE start enabled but are registered hidden.
		ActionButtonEditorDescription saveAsButtonDescription = new ActionButtonEditorDescription(
				ActionButtonEditorEnum.SAVE_AS,
				ActionButtonStates.ENABLED_TRUE,
				ActionButtonStates.ENABLE_WHEN_ACTIVE_SEGMENT_FALSE);
		saveAsButtonDescription.setHidden(true);
		singleEditorToolbar.addActionButton(saveAsButtonDescription);
		
		ActionButtonEditorDescription saveAsTranslatedButtonDescription = new ActionButtonEditorDescription(
				ActionButtonEditorEnum.SAVE_FILE_AS_TRANSLATED,
				ActionButtonStates.ENABLED_TRUE,
				ActionButtonStates.ENABLE_WHEN_ACTIVE_SEGMENT_FALSE);
		saveAsTranslatedButtonDescription.setHidden(true);
		singleEditorToolbar.addActionButton(saveAsTranslatedButtonDescription);
		
		ActionButtonEditorDescription analyzeButtonDescription = new ActionButtonEditorDescription(
				ActionButtonEditorEnum.ANALYZE,
				ActionButtonStates.ENABLED_TRUE,
				ActionButtonStates.ENABLE_WHEN_ACTIVE_SEGMENT_FALSE);
		analyzeButtonDescription.setHidden(true);
		singleEditorToolbar.addActionButton(analyzeButtonDescription);

		// The whole-file actions that follow are visible and mostly start enabled;
		// MARK_ALL_SIGNEDOFF is the exception and starts disabled.
		ActionButtonEditorDescription commitAll = new ActionButtonEditorDescription(
				ActionButtonEditorEnum.COMMIT_ALL, ActionButtonStates.ENABLED_TRUE,
				ActionButtonStates.ENABLE_WHEN_ACTIVE_SEGMENT_FALSE);
		singleEditorToolbar.addActionButton(commitAll);
		
		ActionButtonEditorDescription markAllTranslated = new ActionButtonEditorDescription(
				ActionButtonEditorEnum.MARK_ALL_TRANSLATED,
				ActionButtonStates.ENABLED_TRUE,
				ActionButtonStates.ENABLE_WHEN_ACTIVE_SEGMENT_FALSE);
		singleEditorToolbar.addActionButton(markAllTranslated);
		
		// Starts disabled even though, like its neighbours, it is not linked to the active
		// segment.
		ActionButtonEditorDescription markAllSignedOff = new ActionButtonEditorDescription(
				ActionButtonEditorEnum.MARK_ALL_SIGNEDOFF,
				ActionButtonStates.ENABLED_FALSE,
				ActionButtonStates.ENABLE_WHEN_ACTIVE_SEGMENT_FALSE);
		singleEditorToolbar.addActionButton(markAllSignedOff);
		
		ActionButtonEditorDescription transcheckAllButtonDescription = new ActionButtonEditorDescription(
				ActionButtonEditorEnum.TRANSCHECK_ALL,
				ActionButtonStates.ENABLED_TRUE,
				ActionButtonStates.ENABLE_WHEN_ACTIVE_SEGMENT_FALSE);
		singleEditorToolbar.addActionButton(transcheckAllButtonDescription);
		
		
		// Per-segment counterpart of TRANSCHECK_ALL: disabled at start and linked to the active
		// segment.
		ActionButtonEditorDescription transcheckSegmentDescription = new ActionButtonEditorDescription(
				ActionButtonEditorEnum.TRANSCHECK_SEGMENT,
				ActionButtonStates.ENABLED_FALSE,
				ActionButtonStates.ENABLE_WHEN_ACTIVE_SEGMENT_TRUE);
		singleEditorToolbar.addActionButton(transcheckSegmentDescription);
		
		// Visible, enabled and independent of the active segment.
		ActionButtonEditorDescription translateAll = new ActionButtonEditorDescription(
				ActionButtonEditorEnum.TRANSLATE_ALL,
				ActionButtonStates.ENABLED_TRUE,
				ActionButtonStates.ENABLE_WHEN_ACTIVE_SEGMENT_FALSE);
		singleEditorToolbar.addActionButton(translateAll);
		
		// GO_TO_SEGMENT and LAST_EDITED_SEGMENT start enabled but are hidden.
		ActionButtonEditorDescription goToSegment = new ActionButtonEditorDescription(
		        ActionButtonEditorEnum.GO_TO_SEGMENT,
		        ActionButtonStates.ENABLED_TRUE,
		        ActionButtonStates.ENABLE_WHEN_ACTIVE_SEGMENT_FALSE);
		goToSegment.setHidden(true);
		singleEditorToolbar.addActionButton(goToSegment);
		
		ActionButtonEditorDescription lastEditedSegment = new ActionButtonEditorDescription(
		        ActionButtonEditorEnum.LAST_EDITED_SEGMENT,
		        ActionButtonStates.ENABLED_TRUE,
		        ActionButtonStates.ENABLE_WHEN_ACTIVE_SEGMENT_FALSE);
		lastEditedSegment.setHidden(true);
		singleEditorToolbar.addActionButton(lastEditedSegment);
		
		// Last unconditional button; visible, enabled and not linked to the active segment.
		ActionButtonEditorDescription editorRecalculateDescription = new ActionButtonEditorDescription(
				ActionButtonEditorEnum.EDITOR_RECALCULATE,
				ActionButtonStates.ENABLED_TRUE,
				ActionButtonStates.ENABLE_WHEN_ACTIVE_SEGMENT_FALSE);
		singleEditorToolbar.addActionButton(editorRecalculateDescription);
		
		// The static flag is read on every call, so toolbars built while it is false lack both
		// spellcheck buttons entirely rather than holding them hidden. When it is true, both are
		// added enabled and hidden.
		if (FeatureSwitch.SPELLCHECK_ACTIONS_ENABLED_ON_ONLINE_APP) {
			ActionButtonEditorDescription spellcheckFileButtonDescription = new ActionButtonEditorDescription(
					ActionButtonEditorEnum.SPELLCHECK_FILE,
					ActionButtonStates.ENABLED_TRUE,
					ActionButtonStates.ENABLE_WHEN_ACTIVE_SEGMENT_FALSE);
			spellcheckFileButtonDescription.setHidden(true);
			singleEditorToolbar.addActionButton(spellcheckFileButtonDescription);
		
			ActionButtonEditorDescription markSpellingErrorsButtonDescription = new ActionButtonEditorDescription(
					ActionButtonEditorEnum.MARK_SPELLING_ERRORS,
					ActionButtonStates.ENABLED_TRUE,
					ActionButtonStates.ENABLE_WHEN_ACTIVE_SEGMENT_FALSE);
			markSpellingErrorsButtonDescription.setHidden(true);
			singleEditorToolbar.addActionButton(markSpellingErrorsButtonDescription);
		}

		// Runs after every default is registered, so the service sees the complete toolbar and can
		// change it; with no service set, the defaults are returned unchanged. The getter is
		// called again for the invocation rather than the value being kept in a local.
		if (getActionButtonCreatorService() != null) {
			getActionButtonCreatorService().prepareEditorButtons(
					singleEditorToolbar);
		}
		
		// The caller gets the same instance the service prepared.
		return singleEditorToolbar;
	}
	
	/**
	 * Clears the hook only when the given service equals the one held; a remove for any other
	 * service, or for null, leaves the current service in place. For example, after add(A) then
	 * add(B), remove(A) keeps B.
	 */
	protected void removeActionButtonCreatorService(
			ActionButtonCreatorService actionButtonCreatorService) {
		// The null check comes first so equals is never called on a missing service.
		if ((getActionButtonCreatorService() != null)
				&& getActionButtonCreatorService().equals(
						actionButtonCreatorService)) {
			// After this, toolbars built later get only the default buttons until another service
			// is added.
			setActionButtonCreatorService(null);
		}
	}
}
