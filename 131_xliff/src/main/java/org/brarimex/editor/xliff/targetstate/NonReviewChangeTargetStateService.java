/*
 * Moves the state of an XLIFF segment's target among NEW, NEEDS_TRANSLATION, TRANSLATED, FINAL,
 * TSRREVIEWED and SIGNED_OFF outside review work. Each public method uses prepareTarget, which
 * creates an empty target in state NEW when the segment has none, and checkSegment, which throws
 * for locked segments. markTargetState maps a phase to a requested state. toggleTargetState flips
 * a target between NEEDS_TRANSLATION and TRANSLATED. updateTargetState chooses a rule from
 * configuration flags and falls back to the modified-segment rule. Results carry either the new
 * state or a boolean flag, and subclasses supply the logger used for warnings.
 */
package org.brarimex.editor.xliff.targetstate;

import java.util.Arrays;
import java.util.List;

import org.brarimex.editor.xliff.commons.utils.TranslatableContentExtractor;
import org.brarimex.editor.xliff.services.targetstate.ChangeTargetStateConfiguration;
import org.brarimex.editor.xliff.services.targetstate.ChangeTargetStateResult;
import org.brarimex.editor.xliff.services.targetstate.ChangeTargetStateService;
import org.brarimex.editor.xliff.services.targetstate.ChangeTargetStateServiceException;
import org.brarimex.editor.xliff.services.targetstate.MarkTargetStatePhaseType;
import org.brarimex.foundation3.placeables.TranslatableContentBuilder;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.foundation3.xliff.model.XliffSegmentEditStatus;
import org.brarimex.foundation3.xliff.model.XliffTarget;
import org.brarimex.foundation3.xliff.model.XliffTargetStateEnum;
import org.brarimex.foundation3.xliff.model.XliffTargetStateQualifierEnum;
import org.slf4j.Logger;

public abstract class NonReviewChangeTargetStateService
        implements ChangeTargetStateService
{

    /**
     * Built with Arrays.asList and returned directly by getFinishedPhaseStates, so every caller
     * shares this fixed-size list; add or remove on it throws UnsupportedOperationException.
     */
    private static final List<XliffTargetStateEnum> FINISHED_PHASE_STATES = Arrays.asList(XliffTargetStateEnum.TRANSLATED,
            XliffTargetStateEnum.FINAL);

    /**
     * Has two slf4j placeholders: the state found and the state it is replaced with.
     */
    protected static final String CHANGE_UNHANDLED_TARGET_STATE_WARN_LOG = "Target had a state {}. Changed to {}.";

    protected static final String SEGMENT_IS_LOCKED_EXCEPTION_MESSAGE = "Segment \"%s\" is locked. Cannot change the segment state.";

    protected static final String UNHANDLED_TARGET_STATE_WARN_LOG = "Target has a state {}. This state is unhandled.";

    protected static final String UNSUPPORTED_PHASE_TYPE = "Unsupported phaseType %s";

    /**
     * One extractor per service instance, used only when prepareTarget must create a missing
     * target.
     */
    private final TranslatableContentExtractor _translatableContentExtractor = new TranslatableContentExtractor();

    protected NonReviewChangeTargetStateService()
    {
    }

    @Override
    public String getFinishedPhaseStateName()
    {
        return Messages.getString("NonReviewChangeTargetStateService.0");
    }

    @Override
    public List<XliffTargetStateEnum> getFinishedPhaseStates()
    {
        return FINISHED_PHASE_STATES;
    }

    @Override
    public ChangeTargetStateResult markTargetState(XliffSegment segment,
            MarkTargetStatePhaseType phaseType) throws ChangeTargetStateServiceException
    {
        // The lock check runs before prepareTarget, so a locked segment is not given a new target
        // before the exception is thrown.
        checkSegment(segment);

        XliffTarget target = prepareTarget(segment);

        XliffTargetStateEnum currentTargetState = target.getState();
        XliffTargetStateEnum requestedTargetState = prepateTargetStateForPhase(phaseType);

        ChangeTargetStateResult result;
        switch (currentTargetState)
        {
            // The requested state is only ever TRANSLATED or NEEDS_TRANSLATION, never NEW, so a
            // NEW target always moves to the requested state after the warning.
            case NEW:
                getLog().warn(CHANGE_UNHANDLED_TARGET_STATE_WARN_LOG, currentTargetState.getState(),
                        requestedTargetState.getState());
                result = updateTargetStateForPhase(target, currentTargetState, requestedTargetState);
                break;
            case NEEDS_TRANSLATION:
            case TRANSLATED:
            case FINAL:
                // A target already in TRANSLATED or FINAL is not changed by a FINISHED request.
                // For example, FINAL with FINISHED (requested TRANSLATED) returns false and stays
                // FINAL instead of dropping to TRANSLATED. TRANSLATED with INITIAL moves to
                // NEEDS_TRANSLATION.
                result = FINISHED_PHASE_STATES.contains(currentTargetState)
                        && FINISHED_PHASE_STATES.contains(requestedTargetState)
                                ? new ChangeTargetStateResult(false)
                                : updateTargetStateForPhase(target, currentTargetState, requestedTargetState);
                break;
            // Review states are left unchanged here, and the result flag is true.
            case TSRREVIEWED:
            case SIGNED_OFF:
                result = new ChangeTargetStateResult(true);
                break;
            // Any other state is logged and left unchanged, with a result flag of true.
            default:
                getLog().warn(UNHANDLED_TARGET_STATE_WARN_LOG, target.getState());
                result = new ChangeTargetStateResult(true);
                break;
        }

        return result;
    }

    @Override
    public ChangeTargetStateResult toggleTargetState(XliffSegment segment)
            throws ChangeTargetStateServiceException
    {
        checkSegment(segment);

        XliffTarget target = prepareTarget(segment);
        XliffTargetStateEnum currentTargetState = target.getState();
        ChangeTargetStateResult result;
        switch (currentTargetState)
        {
            // NEW is handled like NEEDS_TRANSLATION, but a warning is logged first.
            case NEW:
                getLog().warn(CHANGE_UNHANDLED_TARGET_STATE_WARN_LOG, currentTargetState.getState(),
                        XliffTargetStateEnum.TRANSLATED.getState());
                target.updateState(XliffTargetStateEnum.TRANSLATED);
                result = new ChangeTargetStateResult(XliffTargetStateEnum.TRANSLATED);
                break;
            case NEEDS_TRANSLATION:
                target.updateState(XliffTargetStateEnum.TRANSLATED);
                result = new ChangeTargetStateResult(XliffTargetStateEnum.TRANSLATED);
                break;
            // FINAL also drops to NEEDS_TRANSLATION, so toggling twice from FINAL ends at
            // TRANSLATED, not FINAL.
            case TRANSLATED:
            case FINAL:
                target.updateState(XliffTargetStateEnum.NEEDS_TRANSLATION);
                result = new ChangeTargetStateResult(XliffTargetStateEnum.NEEDS_TRANSLATION);
                break;
            case TSRREVIEWED:
            case SIGNED_OFF:
                result = new ChangeTargetStateResult(true);
                break;
            // Unknown states are treated like NEW and set to TRANSLATED.
            default:
                getLog().warn(CHANGE_UNHANDLED_TARGET_STATE_WARN_LOG, target.getState().getState(),
                        XliffTargetStateEnum.TRANSLATED.getState());
                target.updateState(XliffTargetStateEnum.TRANSLATED);
                result = new ChangeTargetStateResult(XliffTargetStateEnum.TRANSLATED);
                break;
        }

        return result;
    }

    @Override
    public ChangeTargetStateResult updateTargetState(ChangeTargetStateConfiguration config)
            throws ChangeTargetStateServiceException
    {
        XliffSegment segment = config.getSegment();
        // Unlike the other public methods, this one prepares the target before the lock check, so
        // a locked segment without a target gets an empty NEW target before the exception.
        XliffTarget target = prepareTarget(segment);
        checkSegment(segment);

        ChangeTargetStateResult result = null;
        // The flags are tried in priority order: committed, then the match flags, then
        // auto-propagated; only the first branch whose condition holds runs.
        if (config.isUpdateCommitedSegmentsAsTranslated())
        {
            result = changeTargetStateForCommitedSegment(segment);
        }
        else if (config.isUpdateContextMatchesAsTranslated() || config.isUpdateExactMatchesAsTranslated())
        {
            // This branch is entered on the match flags alone. So when either match flag is set,
            // an AUTO_PROPAGATED segment never reaches the later auto-propagated branch, and a
            // non-leveraged segment or a non-matching qualifier leaves result null.
            if (segment.getEditStatus() == XliffSegmentEditStatus.LEVERAGED)
            {
                XliffTargetStateQualifierEnum stateQualifier = target.getStateQualifier();
                if (config.isUpdateContextMatchesAsTranslated()
                        && stateQualifier == XliffTargetStateQualifierEnum.IN_CONTEXT_MATCH)
                {
                    result = changeTargetStateForTranslatedSegment(target);
                }
                else if (config.isUpdateExactMatchesAsTranslated()
                        && (stateQualifier == XliffTargetStateQualifierEnum.GOLDEN_MATCH
                                || stateQualifier == XliffTargetStateQualifierEnum.EXACT_MATCH))
                {
                    result = changeTargetStateForTranslatedSegment(target);
                }
            }
        }
        else if (config.isUpdateAutopropagatedSegmentsAsTranslated()
                && segment.getEditStatus() == XliffSegmentEditStatus.AUTO_PROPAGATED)
        {
            result = changeTargetStateForTranslatedSegment(target);
        }

        // The modified rule runs only when no earlier branch produced a result.
        // changeTargetStateForTranslatedSegment never returns null, so a committed segment already
        // in TRANSLATED yields a false result and this rule is skipped.
        if (result == null && config.isUpdateSegmentAsModified())
        {
            result = changeTargetStateForModifiedSegment(segment);
        }

        // When no rule applied, the result is a false flag and the target is left as it is.
        if (result == null)
        {
            result = new ChangeTargetStateResult(false);
        }

        return result;
    }

    /**
     * The target comes from the segment; updateTargetState has already run prepareTarget, so it is
     * not null on that path.
     */
    private ChangeTargetStateResult changeTargetStateForCommitedSegment(XliffSegment segment)
    {
        XliffTarget target = segment.getTarget();
        return changeTargetStateForTranslatedSegment(target);
    }

    /**
     * An edit sends finished states back to NEEDS_TRANSLATION and SIGNED_OFF down to TSRREVIEWED,
     * while NEEDS_TRANSLATION and TSRREVIEWED stay as they are. A segment with no target returns a
     * false result.
     */
    private ChangeTargetStateResult changeTargetStateForModifiedSegment(XliffSegment segment)
    {
        ChangeTargetStateResult result = new ChangeTargetStateResult(false);
        XliffTarget target = segment.getTarget();
        if (target != null)
        {
            XliffTargetStateEnum currentTargetState = target.getState();
            switch (currentTargetState)
            {
                case NEW:
                    getLog().warn(CHANGE_UNHANDLED_TARGET_STATE_WARN_LOG, currentTargetState.getState(),
                            XliffTargetStateEnum.NEEDS_TRANSLATION.getState());
                    target.updateState(XliffTargetStateEnum.NEEDS_TRANSLATION);
                    result = new ChangeTargetStateResult(XliffTargetStateEnum.NEEDS_TRANSLATION);
                    break;
                case NEEDS_TRANSLATION:
                    result = new ChangeTargetStateResult(false);
                    break;
                case TRANSLATED:
                case FINAL:
                    target.updateState(XliffTargetStateEnum.NEEDS_TRANSLATION);
                    result = new ChangeTargetStateResult(XliffTargetStateEnum.NEEDS_TRANSLATION);
                    break;
                case TSRREVIEWED:
                    result = new ChangeTargetStateResult(false);
                    break;
                // A signed-off target that is modified drops one level, to TSRREVIEWED, rather
                // than back to NEEDS_TRANSLATION.
                case SIGNED_OFF:
                    target.updateState(XliffTargetStateEnum.TSRREVIEWED);
                    result = new ChangeTargetStateResult(XliffTargetStateEnum.TSRREVIEWED);
                    break;
                default:
                    getLog().warn(CHANGE_UNHANDLED_TARGET_STATE_WARN_LOG, currentTargetState.getState(),
                            XliffTargetStateEnum.NEEDS_TRANSLATION.getState());
                    target.updateState(XliffTargetStateEnum.NEEDS_TRANSLATION);
                    result = new ChangeTargetStateResult(XliffTargetStateEnum.NEEDS_TRANSLATION);
                    break;
            }
        }
        return result;
    }

    /**
     * Promotes NEW and NEEDS_TRANSLATION to TRANSLATED, leaves TRANSLATED, FINAL and TSRREVIEWED
     * unchanged with a false result, and lowers SIGNED_OFF to TSRREVIEWED. Any other state is
     * logged and set to TRANSLATED.
     */
    private ChangeTargetStateResult changeTargetStateForTranslatedSegment(XliffTarget target)
    {
        XliffTargetStateEnum currentTargetState = target.getState();
        ChangeTargetStateResult result;
        switch (currentTargetState)
        {
            case NEW:
                getLog().warn(CHANGE_UNHANDLED_TARGET_STATE_WARN_LOG, currentTargetState.getState(),
                        XliffTargetStateEnum.TRANSLATED.getState());
                target.updateState(XliffTargetStateEnum.TRANSLATED);
                result = new ChangeTargetStateResult(XliffTargetStateEnum.TRANSLATED);
                break;
            case NEEDS_TRANSLATION:
                target.updateState(XliffTargetStateEnum.TRANSLATED);
                result = new ChangeTargetStateResult(XliffTargetStateEnum.TRANSLATED);
                break;
            case TRANSLATED:
            case FINAL:
            case TSRREVIEWED:
                result = new ChangeTargetStateResult(false);
                break;
            case SIGNED_OFF:
                target.updateState(XliffTargetStateEnum.TSRREVIEWED);
                result = new ChangeTargetStateResult(XliffTargetStateEnum.TSRREVIEWED);
                break;
            default:
                getLog().warn(CHANGE_UNHANDLED_TARGET_STATE_WARN_LOG, currentTargetState.getState(),
                        XliffTargetStateEnum.TRANSLATED.getState());
                target.updateState(XliffTargetStateEnum.TRANSLATED);
                result = new ChangeTargetStateResult(XliffTargetStateEnum.TRANSLATED);
                break;
        }
        return result;
    }

    /**
     * No throws clause is declared here, so ChangeTargetStateServiceException must be an unchecked
     * exception for this to compile.
     */
    private void checkSegment(XliffSegment segment)
    {
        if (segment.isLocked())
        {
            throw new ChangeTargetStateServiceException(
                    String.format(SEGMENT_IS_LOCKED_EXCEPTION_MESSAGE, segment.getId()));
        }
    }

    private TranslatableContentExtractor getTranslatableContentExtractor()
    {
        return _translatableContentExtractor;
    }

    private XliffTarget prepareTarget(XliffSegment segment)
    {
        XliffTarget target = segment.getTarget();
        if (target == null)
        {
            // The target is null at this point, so the extractor is called with null, and its
            // result becomes the content of the segment's new target.
            TranslatableContentBuilder.TranslatableContent targetContent = getTranslatableContentExtractor()
                    .createTranslatableContentSafely(target);

            // Update segment with empty target - in case the xliff file does not have target tag.
            segment.updateTarget(targetContent);
            target = segment.getTarget();
            // Forcing NEW makes each caller's switch take its NEW branch, which logs the change
            // and then moves the target to the state that caller decides.
            target.updateState(XliffTargetStateEnum.NEW);
        }

        return target;
    }

    /**
     * FINISHED maps to TRANSLATED and INITIAL maps to NEEDS_TRANSLATION; any other phase throws
     * with the phase named in the message.
     */
    private XliffTargetStateEnum prepateTargetStateForPhase(final MarkTargetStatePhaseType phaseType)
    {
        XliffTargetStateEnum targetStateForPhase;
        switch (phaseType)
        {
            case FINISHED:
                targetStateForPhase = XliffTargetStateEnum.TRANSLATED;
                break;
            case INITIAL:
                targetStateForPhase = XliffTargetStateEnum.NEEDS_TRANSLATION;
                break;
            default:
                throw new ChangeTargetStateServiceException(String.format(UNSUPPORTED_PHASE_TYPE, phaseType));
        }

        return targetStateForPhase;
    }

    /**
     * Writes the state only when it differs. For example, NEEDS_TRANSLATION requested as
     * NEEDS_TRANSLATION returns a false result and does not touch the target.
     */
    private ChangeTargetStateResult updateTargetStateForPhase(XliffTarget target,
            XliffTargetStateEnum currentTargetState, XliffTargetStateEnum requestedTargetState)
    {
        ChangeTargetStateResult result;
        if (currentTargetState != requestedTargetState)
        {
            target.updateState(requestedTargetState);

            result = new ChangeTargetStateResult(requestedTargetState);
        }
        else
        {
            result = new ChangeTargetStateResult(false);
        }

        return result;
    }

    /**
     * Each subclass supplies the logger that all the warnings in this class go through.
     */
    protected abstract Logger getLog();
}
