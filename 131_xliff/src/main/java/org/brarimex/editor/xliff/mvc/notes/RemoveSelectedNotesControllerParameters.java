/*
 * Request parameters for note removal: an array of notes, each giving a note index and its
 * segment's index ordinal.
 */
package org.brarimex.editor.xliff.mvc.notes;

import org.brarimex.editor.xliff.commons.mvc.AbstactXliffSegmentControllerParameters;

public class RemoveSelectedNotesControllerParameters extends AbstactXliffSegmentControllerParameters {

	private Note[] _notes;

	public Note[] getNotes() {
		return _notes;
	}

	public void setNotes(Note[] notes) {
		this._notes = notes;
	}

}
