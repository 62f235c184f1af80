/*
 * Lists the segmentation choices the preferences UI exchanges as strings, and turns those strings
 * back into constants through a lookup table filled once from values().
 */
package org.brarimex.editor.xliff.desktop.project;

import java.util.HashMap;
import java.util.Map;

public enum SegmentationUIType {

	APPLICATION("APPLICATION"), SRX("SRX");

	/**
	 * Lookup is exact and case-sensitive, so "SRX" is found but "srx" is not.
	 */
	private static final Map<String, SegmentationUIType> map = new HashMap<>();
	static {
		for (SegmentationUIType segmentationType : SegmentationUIType.values()) {
			map.put(segmentationType.getValue(), segmentationType);
		}
	}

	public static boolean isValid(String segmentationTypeString) {
		return map.containsKey(segmentationTypeString);
	}

	/**
	 * Throws IllegalArgumentException for any unknown string, including null, instead of returning
	 * null.
	 */
	public static SegmentationUIType parse(String segmentationTypeString) {
		SegmentationUIType segmentationType = map.get(segmentationTypeString);
		if (segmentationType == null) {
			throw new IllegalArgumentException("segmentationUIType is null for value: " + segmentationTypeString);
		}
		return segmentationType;
	}

	private final String _value;

	SegmentationUIType(String value) {
		_value = value;
	}

	public String getValue() {
		return _value;
	}

}
