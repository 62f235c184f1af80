/*
 * Segmentation choice read by the preparator: APPLICATION leads to a trados-strategy
 * configuration, SRX to a rule-file one.
 */
package org.brarimex.editor.xliff.project.config;

public enum SegmentationType {
	APPLICATION, SRX
}
