/*
 * Kinds of segment-history revision, each carrying a display string read from Messages;
 * SegmentHistoryTransformCommons stores it as revisionType.
 */
package org.brarimex.editor.transform.mutual;

public enum SegmentHistoryRevisionTypeEnum {
	
	EDITED_SOURCE(Messages.getString("SegmentHistoryRevisionTypeEnum.0")),
	EDITED_TARGET(Messages.getString("SegmentHistoryRevisionTypeEnum.1")),
	MERGE(Messages.getString("SegmentHistoryRevisionTypeEnum.2")),
	MERGE_PARAGRAPH(Messages.getString("SegmentHistoryRevisionTypeEnum.3")),
	/**
	 * Message keys do not follow declaration order: REVIEW reads key 5 and SPLIT reads key 4.
	 */
	REVIEW(Messages.getString("SegmentHistoryRevisionTypeEnum.5")),
	SPLIT(Messages.getString("SegmentHistoryRevisionTypeEnum.4")),
	STATE(Messages.getString("SegmentHistoryRevisionTypeEnum.6"));
	
	private final String _value;
	
	SegmentHistoryRevisionTypeEnum(String value) {
		_value = value;
	}
	
	public String getValue() {
		return _value;
	}
}
