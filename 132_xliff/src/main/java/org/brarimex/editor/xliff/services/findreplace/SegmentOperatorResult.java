/*
 * Outcome of one SegmentOperator call: whether the operation completed, whether the segment
 * changed, and whether its paragraph changed. The setters let a caller adjust these flags
 * afterwards.
 */
package org.brarimex.editor.xliff.services.findreplace;

public class SegmentOperatorResult {

	private boolean _operationCompleted;

	private boolean _paragraphModified;

	private boolean _segmentModified;

	/**
	 * The argument order is completed, segment, paragraph. This differs from the field order, so
	 * arguments must be positioned with care: new SegmentOperatorResult(true, false, true) means
	 * completed with only the paragraph modified.
	 */
	public SegmentOperatorResult(boolean operationCompleted, boolean segmentModified, boolean paragraphModified) {
		_operationCompleted = operationCompleted;
		_segmentModified = segmentModified;
		_paragraphModified = paragraphModified;
	}

	public boolean isOperationCompleted() {
		return _operationCompleted;
	}

	public boolean isParagraphModified() {
		return _paragraphModified;
	}

	public boolean isSegmentModified() {
		return _segmentModified;
	}

	public void setOperationCompleted(boolean operationCompleted) {
		_operationCompleted = operationCompleted;
	}

	public void setParagraphModified(boolean paragraphModified) {
		_paragraphModified = paragraphModified;
	}

	public void setSegmentModified(boolean segmentModified) {
		_segmentModified = segmentModified;
	}

}
