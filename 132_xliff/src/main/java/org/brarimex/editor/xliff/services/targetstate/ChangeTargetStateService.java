package org.brarimex.editor.xliff.services.targetstate;

import java.util.List;

import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.foundation3.xliff.model.XliffTargetStateEnum;

public interface ChangeTargetStateService {

	/**
	 * Returns the state name of the finished phase.
	 * 
	 * @return phase finished state name
	 */
	String getFinishedPhaseStateName();

	/**
	 * Returns the states of the finished phase.
	 * 
	 * @return phase finished states
	 */
	List<XliffTargetStateEnum> getFinishedPhaseStates();

	/**
	 * Sets the segment to the state of the given phase, FINISHED or INITIAL.
	 */
	ChangeTargetStateResult markTargetState(XliffSegment segment, MarkTargetStatePhaseType phaseType)
			throws ChangeTargetStateServiceException;

	/**
	 * Switches the segment to another state; the result says whether the change was refused.
	 */
	ChangeTargetStateResult toggleTargetState(XliffSegment segment) throws ChangeTargetStateServiceException;

	/**
	 * Applies the flags in the configuration to its segment.
	 */
	ChangeTargetStateResult updateTargetState(ChangeTargetStateConfiguration configuration)
			throws ChangeTargetStateServiceException;

}
