/*
 * Sets up the notes UI so that no note can be acted on. initialize gives the notes table a count
 * of -1 and fixes the state of the four note buttons on the editor toolbar: add, edit and delete
 * stay visible but disabled, and export is hidden. updateTableFilterConfiguration removes the
 * notes filter from the table filters.
 */
package org.brarimex.editor.xliff.notes;

import org.brarimex.editor.wui.elements.ActionButtonEditorEnum;
import org.brarimex.editor.wui.elements.ActionButtonStates;
import org.brarimex.editor.wui.elements.SingleEditorToolbar;
import org.brarimex.editor.wui.elements.SingleNotesTable;
import org.brarimex.editor.xliff.commons.filter.TableFilterConfiguration;
import org.brarimex.editor.xliff.services.XliffDocumentHolder;

public class HiddenNotesStrategyImpl implements NotesStrategy {

	@Override
	public void initialize( SingleNotesTable singleNotesTable, SingleEditorToolbar singleEditorToolbar,
	                        XliffDocumentHolder documentHolder ) {
		// A fixed count of -1 is passed instead of a real count, and documentHolder is never read.
		singleNotesTable.setNoteCount( -1 );
		// Add, edit and delete are left visible (HIDDEN_FALSE) but disabled, and an active segment
		// does not enable them.
		singleEditorToolbar.setEditorToolbarButton( ActionButtonEditorEnum.ADD_NOTE,
		        new ActionButtonStates.ButtonDescriptor[] { ActionButtonStates.HIDDEN_FALSE,
		                ActionButtonStates.ENABLED_FALSE,
		                ActionButtonStates.ENABLE_WHEN_ACTIVE_SEGMENT_FALSE } );

		singleEditorToolbar.setEditorToolbarButton( ActionButtonEditorEnum.EDIT_NOTE,
		        new ActionButtonStates.ButtonDescriptor[] { ActionButtonStates.HIDDEN_FALSE,
		                ActionButtonStates.ENABLED_FALSE,
		                ActionButtonStates.ENABLE_WHEN_ACTIVE_SEGMENT_FALSE } );

		singleEditorToolbar.setEditorToolbarButton( ActionButtonEditorEnum.DELETE_NOTE,
		        new ActionButtonStates.ButtonDescriptor[] { ActionButtonStates.HIDDEN_FALSE,
		                ActionButtonStates.ENABLED_FALSE,
		                ActionButtonStates.ENABLE_WHEN_ACTIVE_SEGMENT_FALSE } );

		// Export is the one button that is hidden outright as well as disabled.
		singleEditorToolbar.setEditorToolbarButton( ActionButtonEditorEnum.EXPORT_NOTE,
		        new ActionButtonStates.ButtonDescriptor[] { ActionButtonStates.HIDDEN_TRUE,
		                ActionButtonStates.ENABLED_FALSE,
		                ActionButtonStates.ENABLE_WHEN_ACTIVE_SEGMENT_FALSE } );

	}

	@Override
	public void updateTableFilterConfiguration( TableFilterConfiguration tableFilterConfiguration ) {
		// Drops the filter holder keyed "notes", so the table filter configuration offers no notes
		// filter.
		tableFilterConfiguration.removeFilterHolder( "notes" );

	}

}
