/*
 * Contract for the notes feature strategy, an XliffFeatureStrategy with two calls: one sets up the
 * notes table and editor toolbar from a loaded document holder, and one adjusts the table filter
 * configuration.
 */
package org.brarimex.editor.xliff.notes;

import org.brarimex.editor.wui.elements.SingleEditorToolbar;
import org.brarimex.editor.wui.elements.SingleNotesTable;
import org.brarimex.editor.xliff.commons.filter.TableFilterConfiguration;
import org.brarimex.editor.xliff.services.XliffDocumentHolder;
import org.brarimex.editor.xliff.services.strategy.XliffFeatureStrategy;

public interface NotesStrategy extends XliffFeatureStrategy {

	public void initialize( SingleNotesTable singleNotesTable, SingleEditorToolbar singleEditorToolbar,
	                        XliffDocumentHolder documentHolder );

	public void updateTableFilterConfiguration( TableFilterConfiguration tableFilterConfiguration );

}
