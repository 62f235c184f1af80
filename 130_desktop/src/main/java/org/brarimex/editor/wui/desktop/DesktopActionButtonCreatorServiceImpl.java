/*
 * Sets up the single-file editor toolbar for the desktop build. For each editor action it sets
 * whether the button is hidden, whether it starts enabled and whether its state follows the active
 * segment. The project toolbar is left as it is.
 */
package org.brarimex.editor.wui.desktop;

import static org.brarimex.editor.wui.elements.ActionButtonStates.ENABLED_FALSE;
import static org.brarimex.editor.wui.elements.ActionButtonStates.ENABLED_TRUE;
import static org.brarimex.editor.wui.elements.ActionButtonStates.ENABLE_WHEN_ACTIVE_SEGMENT_FALSE;
import static org.brarimex.editor.wui.elements.ActionButtonStates.ENABLE_WHEN_ACTIVE_SEGMENT_TRUE;
import static org.brarimex.editor.wui.elements.ActionButtonStates.HIDDEN_FALSE;
import static org.brarimex.editor.wui.elements.ActionButtonStates.HIDDEN_TRUE;

import org.brarimex.editor.wui.elements.ActionButtonEditorEnum;
import org.brarimex.editor.wui.elements.ProjectToolbar;
import org.brarimex.editor.wui.elements.SingleEditorToolbar;
import org.brarimex.editor.wui.services.ActionButtonCreatorService;

public class DesktopActionButtonCreatorServiceImpl implements ActionButtonCreatorService {

	/**
	 * Buttons fall into four groups. Segment-bound actions start disabled and are flagged to
	 * follow the active segment. Split and merge get only a hidden state. Query actions are hidden
	 * and disabled. The remaining actions are visible, enabled and independent of the segment.
	 */
	@Override
	public void prepareEditorButtons(SingleEditorToolbar singleEditorToolbar) {
		// Editing or reverting the source starts disabled and carries
		// ENABLE_WHEN_ACTIVE_SEGMENT_TRUE, so it is flagged to be enabled only once a segment is
		// active.
		singleEditorToolbar.setEditorToolbarButton(ActionButtonEditorEnum.EDIT_SOURCE, HIDDEN_FALSE, ENABLED_FALSE, ENABLE_WHEN_ACTIVE_SEGMENT_TRUE);
		singleEditorToolbar.setEditorToolbarButton(ActionButtonEditorEnum.REVERT_SOURCE, HIDDEN_FALSE, ENABLED_FALSE, ENABLE_WHEN_ACTIVE_SEGMENT_TRUE);
		// Only the hidden state is passed for split and merge, so their enabled and segment flags
		// come from the two-argument overload of setEditorToolbarButton.
		singleEditorToolbar.setEditorToolbarButton(ActionButtonEditorEnum.SPLIT, HIDDEN_FALSE);
		singleEditorToolbar.setEditorToolbarButton(ActionButtonEditorEnum.MERGE, HIDDEN_FALSE);
		// The three query actions are both hidden and disabled, and pass no active-segment flag.
		singleEditorToolbar.setEditorToolbarButton(ActionButtonEditorEnum.CREATE_QUERIES, HIDDEN_TRUE, ENABLED_FALSE);
		singleEditorToolbar.setEditorToolbarButton(ActionButtonEditorEnum.SYNC_QUERIES, HIDDEN_TRUE, ENABLED_FALSE);
		singleEditorToolbar.setEditorToolbarButton(ActionButtonEditorEnum.QUERIES_MANAGER, HIDDEN_TRUE, ENABLED_FALSE);
		// The three copy-source variants are configured like EDIT_SOURCE: visible, initially
		// disabled and tied to the active segment.
		singleEditorToolbar.setEditorToolbarButton(ActionButtonEditorEnum.COPY_SOURCE_TEXT_PLAC_TERM_REPL, HIDDEN_FALSE, ENABLED_FALSE, ENABLE_WHEN_ACTIVE_SEGMENT_TRUE);
		singleEditorToolbar.setEditorToolbarButton(ActionButtonEditorEnum.COPY_SOURCE_TEXT_PLAC_TERM_INCL, HIDDEN_FALSE, ENABLED_FALSE, ENABLE_WHEN_ACTIVE_SEGMENT_TRUE);
		singleEditorToolbar.setEditorToolbarButton(ActionButtonEditorEnum.COPY_SOURCE_TEXT_TERM_INCL, HIDDEN_FALSE, ENABLED_FALSE, ENABLE_WHEN_ACTIVE_SEGMENT_TRUE);
		// From here on each action starts enabled and carries ENABLE_WHEN_ACTIVE_SEGMENT_FALSE, so
		// its state is not tied to segment selection.
		singleEditorToolbar.setEditorToolbarButton(ActionButtonEditorEnum.BILINGUAL_TABLE, HIDDEN_FALSE, ENABLED_TRUE, ENABLE_WHEN_ACTIVE_SEGMENT_FALSE);
		singleEditorToolbar.setEditorToolbarButton(ActionButtonEditorEnum.PREVIEW_FILE, HIDDEN_FALSE, ENABLED_TRUE, ENABLE_WHEN_ACTIVE_SEGMENT_FALSE);
		singleEditorToolbar.setEditorToolbarButton(ActionButtonEditorEnum.SAVE_AS, HIDDEN_FALSE, ENABLED_TRUE, ENABLE_WHEN_ACTIVE_SEGMENT_FALSE);
		singleEditorToolbar.setEditorToolbarButton(ActionButtonEditorEnum.SAVE_FILE_AS_TRANSLATED, HIDDEN_FALSE, ENABLED_TRUE, ENABLE_WHEN_ACTIVE_SEGMENT_FALSE);
		singleEditorToolbar.setEditorToolbarButton(ActionButtonEditorEnum.ANALYZE, HIDDEN_FALSE, ENABLED_TRUE, ENABLE_WHEN_ACTIVE_SEGMENT_FALSE);
		singleEditorToolbar.setEditorToolbarButton(ActionButtonEditorEnum.COMMIT_ALL, HIDDEN_FALSE, ENABLED_TRUE, ENABLE_WHEN_ACTIVE_SEGMENT_FALSE);
		singleEditorToolbar.setEditorToolbarButton(ActionButtonEditorEnum.MARK_ALL_TRANSLATED, HIDDEN_FALSE, ENABLED_TRUE, ENABLE_WHEN_ACTIVE_SEGMENT_FALSE);
		singleEditorToolbar.setEditorToolbarButton(ActionButtonEditorEnum.TRANSCHECK_ALL, HIDDEN_FALSE, ENABLED_TRUE, ENABLE_WHEN_ACTIVE_SEGMENT_FALSE);
		singleEditorToolbar.setEditorToolbarButton(ActionButtonEditorEnum.TRANSLATE_ALL, HIDDEN_FALSE, ENABLED_TRUE, ENABLE_WHEN_ACTIVE_SEGMENT_FALSE);
	}
	
	/**
	 * The desktop service makes no changes to the project toolbar.
	 */
	@Override
	public void prepareProjectButtons(ProjectToolbar projectEditorToolbar) {
		
	}

}
