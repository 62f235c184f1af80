/*
 * For each segment the iteration hands over, commits it through the segment updater service with
 * the transcheck turned off, then records what the commit reported in the shared IterationResults.
 * Restriction messages, TM error text and disconnected TM ids are passed on. When the active
 * document's project has an enabled autopropagation item, the committed segment is also
 * autopropagated, and the propagated segments are added to the results. TM errors are turned into
 * an HTML fragment whose entries are separated by "<br/>".
 */
package org.brarimex.editor.xliff.actions.commit;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.brarimex.editor.commons.error.ErrorMessageHolder;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.project.services.ConfigurationItem;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.xliff.autopropagator.AutopropagatedSegmentsHolder;
import org.brarimex.editor.xliff.autopropagator.AutopropagatedSegmentsResult;
import org.brarimex.editor.xliff.autopropagator.XliffAutopropagator;
import org.brarimex.editor.xliff.commons.services.XliffRegistryService;
import org.brarimex.editor.xliff.iteration.AbstractSegmentsProcessor;
import org.brarimex.editor.xliff.iteration.IterationResults;
import org.brarimex.editor.xliff.iteration.SegmentProcessResult;
import org.brarimex.editor.xliff.iteration.SegmentProcessorException;
import org.brarimex.editor.xliff.services.DocumentSegmentHolder;
import org.brarimex.editor.xliff.services.DocumentUpdateParameter;
import org.brarimex.editor.xliff.services.UpdateResult;
import org.brarimex.editor.xliff.services.XliffDocumentHolder;
import org.brarimex.editor.xliff.services.autopropagation.AutoPropagateCommentsAndRatingsConfigurationItem;
import org.brarimex.editor.xliff.services.autopropagation.AutoPropagationConfigurationItem;
import org.brarimex.editor.xliff.services.segment.SegmentUpdaterException;
import org.brarimex.editor.xliff.services.segment.SegmentUpdaterService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommitAllProcessor extends AbstractSegmentsProcessor {

    private static final Logger LOG = LoggerFactory
            .getLogger(CommitAllProcessor.class);

    /**
     * Localized heading placed between the general part and the per-error messages in
     * prepareTmErrorMessage.
     */
    private static final String TM_ERROR_OCCURRED = Messages.getString("CommitAllProcessor.0"); //$NON-NLS-1$

    private final XliffAutopropagator _xliffAutopropagator;

    /**
     * The autopropagator is built once here and shares the updater service handed to the
     * superclass, so commits and propagated updates go through the same service.
     */
    public CommitAllProcessor(final SegmentUpdaterService segmentUpdaterService,
            final XliffRegistryService xliffRegistryService) {

        super(segmentUpdaterService);

        _xliffAutopropagator = new XliffAutopropagator(xliffRegistryService,
                segmentUpdaterService);
    }

    private XliffAutopropagator getXliffAutopropagator() {
        return _xliffAutopropagator;
    }

    /**
     * Appends the general translation message and then each TM error's causer signature, every
     * entry followed by "<br/>"; when the general message is empty nothing is appended, signatures
     * included.
     */
    private void prepareGeneralTmErrorMessage(
            final List<? extends ErrorMessageHolder> tmErrors,
            final String generalTranslationErrorMessage,
            final StringBuilder builder) {

        if (StringUtils.isNotEmpty(generalTranslationErrorMessage)) {
            builder.append(generalTranslationErrorMessage);
            builder.append("<br/>"); //$NON-NLS-1$
            for (final ErrorMessageHolder e : tmErrors) {
                builder.append(e.getCauserSignature());
                builder.append("<br/>"); //$NON-NLS-1$
            }
        }
    }

    /**
     * A failure of the updater is rethrown as a SegmentProcessorException, so the segment is not
     * autopropagated and the run reports the error.
     */
    private UpdateResult updateSegmentForCommit(
            final DocumentSegmentHolder segmentHolder,
            final XliffDocumentHolder xliffHolder) {

        UpdateResult updateResult = new UpdateResult();
        final DocumentUpdateParameter updateParameter = new DocumentUpdateParameter(
                segmentHolder,
                xliffHolder);

        // The request asks for a commit and disables the transcheck for this update.
        updateParameter.setCommitRequest(true);
        updateParameter.setTranscheckRequest(false);
        try {
            updateResult = getSegmentUpdaterService()
                    .updateDocumentSegment(updateParameter);

        } catch (final SegmentUpdaterException e) {
            LOG.error(e.getMessage(), e);
            throw new SegmentProcessorException(e);
        }

        return updateResult;
    }

    /**
     * Builds an HTML fragment from the update's TM errors and returns an empty string when the
     * error list is null or empty. Example: general message G and errors with signatures s1, s2
     * and messages m1, m2 give "G<br/>s1<br/>s2<br/>", then the heading and "<br/>", then
     * "m1<br/>m2<br/>".
     */
    protected String prepareTmErrorMessage(final UpdateResult updateResult) {

        final StringBuilder builder = new StringBuilder();
        final List<? extends ErrorMessageHolder> tmErrors = updateResult
                .getTmErrors();
        final String generalErrorMessage = updateResult
                .getGeneralTranslationErrorMessage();

        if (CollectionUtils.isNotEmpty(tmErrors)) {

            prepareGeneralTmErrorMessage(
                    tmErrors,
                    generalErrorMessage,
                    builder);

            builder.append(TM_ERROR_OCCURRED);
            builder.append("<br/>"); //$NON-NLS-1$
            for (final ErrorMessageHolder e : tmErrors) {
                builder.append(e.getErrorMessage());
                builder.append("<br/>"); //$NON-NLS-1$
            }
        }

        return builder.toString();
    }

    @Override
    protected SegmentProcessResult processSegment(
            final DocumentSegmentHolder segmentHolder,
            final Map<Class<? extends ConfigurationItem>, ConfigurationItem> items,
            final MlProject mlProject,
            final IterationResults iterationResults) {

        // The result is the same for every segment, whether or not the commit reported errors;
        // TM errors surface through iterationResults, a failed update as an exception.
        final SegmentProcessResult segmentProcessResult = new SegmentProcessResult(
                false, false, false, true);

        // The update runs against the document held by the superclass, and it runs before any
        // restriction message, TM error or autopropagation is recorded for this segment.
        final UpdateResult updatedSegmentForCommitResult = updateSegmentForCommit(
                segmentHolder,
                getXliffContainer());

        final String restrictionMessage = updatedSegmentForCommitResult
                .getRestrictionMessage();
        // Only non-empty restriction messages are passed on, so an empty one never reaches
        // iterationResults.
        if (StringUtils.isNotEmpty(restrictionMessage)) {
            iterationResults.setRestrictionMessage(restrictionMessage);
        }
        // When there are TM errors, the combined message and the result's disconnected TM ids are
        // both stored in iterationResults; without errors neither is touched.
        if (CollectionUtils.isNotEmpty(updatedSegmentForCommitResult
                .getTmErrors())) {

            final String iterationErrorMessage = prepareTmErrorMessage(
                    updatedSegmentForCommitResult);
            iterationResults.setErrorMessage(iterationErrorMessage);
            iterationResults.setTmIds(updatedSegmentForCommitResult
                    .getDiconnectedTmIds());
        }

        final XliffDocumentHolder activeXliffDocumentHolder = getXliffContainer();
        // The autopropagation item comes from the project of the active document, while the
        // comments-and-ratings flag below is read from the mlProject argument.
        final AutoPropagationConfigurationItem autoproagationConfiguration = activeXliffDocumentHolder
                .getBlProject().getMlProject()
                .getProjectConfigurationItem(
                        AutoPropagationConfigurationItem.class);
        // A missing item is treated like a disabled one: nothing is propagated and only a debug
        // line is logged.
        if (autoproagationConfiguration != null
                && autoproagationConfiguration.isEnabled()) {
            final boolean apCommentsAndRatings = autoPropagateSegmentsAndRatings(
                    mlProject);
             final AutopropagatedSegmentsResult autopropagatedSegmentsResult =
             getXliffAutopropagator()
                     .autopropagate(
                       segmentHolder,
                       activeXliffDocumentHolder,
                       autoproagationConfiguration,
                      null,
                       apCommentsAndRatings);
             final List<AutopropagatedSegmentsHolder> autopropagatedSegments =
             autopropagatedSegmentsResult
                     .getAutopropagatedSegmentsHolders();
             // Propagated segments are appended to the list held by iterationResults, so they
             // accumulate over all segments processed with the same results object.
             if(!autopropagatedSegments.isEmpty()) {
             iterationResults.getAutopropagatedSegments().addAll(
                       autopropagatedSegments);
             }
        } else if (LOG.isDebugEnabled()) {
            LOG.debug("Autopropagation not enabled");
        }

        return segmentProcessResult;
    }

    /**
     * Returns the isCommentsAndRatings flag of the project's item, or false when the project has
     * no such item.
     */
    private boolean autoPropagateSegmentsAndRatings(
            final MlProject mlProject) {
        boolean apCommentsAndRatings = false;
        final AutoPropagateCommentsAndRatingsConfigurationItem apCommentsAndRatingsItem = mlProject
                .getProjectConfigurationItem(
                        AutoPropagateCommentsAndRatingsConfigurationItem.class);
        if (apCommentsAndRatingsItem != null) {
            apCommentsAndRatings = apCommentsAndRatingsItem
                    .isCommentsAndRatings();
        }
        return apCommentsAndRatings;
    }
}
