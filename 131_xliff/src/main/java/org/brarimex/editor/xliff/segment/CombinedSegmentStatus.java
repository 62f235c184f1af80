/*
 * Holds a segment's edit status and its target state qualifier together in one mutable pair; both
 * fields stay null unless the constructor or a caller sets them.
 */
package org.brarimex.editor.xliff.segment;

import org.brarimex.foundation3.xliff.model.XliffSegmentEditStatus;
import org.brarimex.foundation3.xliff.model.XliffTargetStateQualifierEnum;

public class CombinedSegmentStatus {
	public XliffSegmentEditStatus editStatus = null;
	public XliffTargetStateQualifierEnum stateQualifier = null;

	public CombinedSegmentStatus(XliffSegmentEditStatus editStatus, XliffTargetStateQualifierEnum stateQualifier) {
		this.editStatus = editStatus;
		this.stateQualifier = stateQualifier;
	}
}
