package org.brarimex.editor.xliff.services.targetstate;

/**
 * Phase that markTargetState is asked to mark a segment for.
 */
public enum MarkTargetStatePhaseType {

	FINISHED, INITIAL

}
