/*
 * Converts one-to-one between the stored SegmentationType and the UI's SegmentationUIType by
 * matching constant names; constants without a match are rejected with IllegalArgumentException.
 */
package org.brarimex.editor.xliff.desktop.project;

import org.brarimex.editor.xliff.project.config.SegmentationType;

public class SegmentationUITypeUtils {
	/**
	 * Throwing here means the class cannot be instantiated at all, not even through reflection.
	 */
	private SegmentationUITypeUtils() {
		throw new IllegalStateException("Utility class");
	}

	/**
	 * A null argument throws NullPointerException from the switch before any branch is reached.
	 */
	public static SegmentationUIType convertToPrefSegmentationType(SegmentationType segmentationType) {
		SegmentationUIType segmentationUIType;
		switch (segmentationType) {
			case APPLICATION:
				segmentationUIType = SegmentationUIType.APPLICATION;
				break;
			case SRX:
				segmentationUIType = SegmentationUIType.SRX;
				break;
			default:
				throw new IllegalArgumentException(
						"Can't convert configItem SegmentationType type \"" + segmentationType + "\" to UI type.");
		}
		return segmentationUIType;
	}

	/**
	 * Inverse of convertToPrefSegmentationType: APPLICATION maps to APPLICATION and SRX to SRX,
	 * and a null argument likewise throws NullPointerException.
	 */
	public static SegmentationType convertToStoreSegmentationType(SegmentationUIType segmentationUIType) {
		SegmentationType segmentationType;
		switch (segmentationUIType) {
			case APPLICATION:
				segmentationType = SegmentationType.APPLICATION;
				break;
			case SRX:
				segmentationType = SegmentationType.SRX;
				break;
			default:
				throw new IllegalArgumentException("Can't convert UI SegmentationType type \"" + segmentationUIType
						+ "\" to configItem SegmentationType type.");
		}
		return segmentationType;
	}
}
