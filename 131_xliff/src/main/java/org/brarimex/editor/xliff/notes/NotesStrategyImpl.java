/*
 * Sets up the notes feature from the loaded document. initialize copies the note count from the
 * holder's notes index into the notes table, and updateTableFilterConfiguration leaves the filters
 * unchanged.
 */
package org.brarimex.editor.xliff.notes;

import org.brarimex.editor.wui.elements.SingleEditorToolbar;
import org.brarimex.editor.wui.elements.SingleNotesTable;
import org.brarimex.editor.xliff.commons.filter.TableFilterConfiguration;
import org.brarimex.editor.xliff.services.XliffDocumentHolder;

public class NotesStrategyImpl implements NotesStrategy {

	@Override
	public void initialize( SingleNotesTable singleNotesTable, SingleEditorToolbar singleEditorToolbar,
	                        XliffDocumentHolder documentHolder ) {
		final int count = documentHolder.getNotesIndexResult().count;
		singleNotesTable.setNoteCount( count );
		// The table is flagged for refresh only after the new count has been set.
		singleNotesTable.setRefreshNeeded();

	}

	@Override
	public void updateTableFilterConfiguration( TableFilterConfiguration tableFilterConfiguration ) {
	}

}
