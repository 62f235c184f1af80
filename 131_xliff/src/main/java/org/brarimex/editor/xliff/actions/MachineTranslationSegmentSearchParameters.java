/*
 * Request data for the single-segment machine-translation lookup: the target document id, the
 * segment's index ordinal, and the command and segment ids.
 */
package org.brarimex.editor.xliff.actions;

import org.brarimex.editor.xliff.commons.actions.AbstractXliffActionParameter;

public class MachineTranslationSegmentSearchParameters extends AbstractXliffActionParameter {

	private String _commandId;
	private String _docId;
	/**
	 * Boxed, so an absent value stays null; the action's checkParameter rejects a null here, as it
	 * does a null doc id.
	 */
	private Integer _indexOrdinal;
	private String _segmentId;

	public String getCommandId() {
		return _commandId;
	}

	public String getDocId() {
		return _docId;
	}

	public Integer getIndexOrdinal() {
		return _indexOrdinal;
	}

	public String getSegmentId() {
		return _segmentId;
	}

	public void setCommandId(String commandId) {
		_commandId = commandId;
	}

	public void setDocId(String docId) {
		_docId = docId;
	}

	public void setIndexOrdinal(Integer indexOrdinal) {
		_indexOrdinal = indexOrdinal;
	}

	public void setSegmentId(String segmentId) {
		_segmentId = segmentId;
	}

}
