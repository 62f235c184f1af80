/*
 * Two report location choices; the segment-changes settings default to NEXT_TO_ORIGINAL.
 */
package org.brarimex.editor.quicktools.services.items;

public enum QtReportLocationType {
	CUSTOM, NEXT_TO_ORIGINAL
}
