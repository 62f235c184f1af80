/*
 * Runs autopropagation after a segment update by handing the updated segment to
 * XliffAutopropagator. performAutopropagation returns with only a debug log when the controller,
 * its segment updater service or its registry is missing, or when the project's autopropagation
 * item is absent or disabled. Otherwise it propagates when the target is non-empty and the segment
 * was modified, or when comments-and-ratings propagation is on, and only if the controller allows
 * content changes for that segment. Results go back into the shared
 * UpdateSegmentControllerContext: TM and general errors through the controller, plus the
 * propagated segment holders and the review-updated flag.
 */
package org.brarimex.editor.xliff.mvc.updatesegment;

import java.util.ArrayList;

import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.xliff.autopropagator.AutopropagatedSegmentsHolder;
import org.brarimex.editor.xliff.autopropagator.AutopropagatedSegmentsResult;
import org.brarimex.editor.xliff.autopropagator.XliffAutopropagator;
import org.brarimex.editor.xliff.commons.services.XliffDocumentHolderExtended;
import org.brarimex.editor.xliff.services.DocumentSegmentHolder;
import org.brarimex.editor.xliff.services.autopropagation.AutoPropagateCommentsAndRatingsConfigurationItem;
import org.brarimex.editor.xliff.services.autopropagation.AutoPropagationConfigurationItem;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.foundation3.xliff.model.XliffTarget;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpdateSegmentAutopropagator {

	private static final Logger LOG = LoggerFactory.getLogger(UpdateSegmentAutopropagator.class);

	private UpdateSegmentController _updateSegmentController;

	/**
	 * A null controller is accepted here; performAutopropagation then returns without doing
	 * anything.
	 */
	protected UpdateSegmentAutopropagator(UpdateSegmentController updateSegmentController) {

		setUpdateSegmentController(updateSegmentController);
	}

	/**
	 * Check if autopropagate comments and ratings value in project is true
	 */
	private boolean autoPropagateSegmentsAndRatings(MlProject mlProject) {

		// A project without this configuration item is treated as having comments-and-ratings
		// propagation off.
		boolean apCommentsAndRatings = false;
		AutoPropagateCommentsAndRatingsConfigurationItem apCommentsAndRatingsItem = //
				mlProject
						.getProjectConfigurationItem(AutoPropagateCommentsAndRatingsConfigurationItem.class);

		if (apCommentsAndRatingsItem != null) {

			apCommentsAndRatings = apCommentsAndRatingsItem.isCommentsAndRatings();
		}

		return apCommentsAndRatings;
	}

	private UpdateSegmentController getUpdateSegmentController() {
		return _updateSegmentController;
	}

	private void setUpdateSegmentController(UpdateSegmentController updateSegmentController) {
		_updateSegmentController = updateSegmentController;
	}

	/**
	 * Autopropagate when the target is not empty and the segment was modified,
	 * or when comments and ratings autopropagation is enabled.
	 */
	private boolean shouldAutopropagate(XliffSegment segment, boolean apCommentsAndRatings, boolean segmentModified) {

		boolean autopropagate = false;

		XliffTarget target = segment.getTarget();

		// Example: a non-empty modified target propagates; an empty or null target propagates only
		// when comments-and-ratings is on; an unmodified segment with comments-and-ratings on
		// still propagates.
		if (target != null && !target.isEmpty() && segmentModified) {

			autopropagate = true;
		} else if (apCommentsAndRatings) {

			autopropagate = true;
		}

		return autopropagate;
	}

	protected void performAutopropagation(UpdateSegmentControllerContext uscContext) {

		if (getUpdateSegmentController() == null) {

			if (LOG.isDebugEnabled()) {

				LOG.debug("UpdateSegmentController is null");
			}

			return;
		}

		if (getUpdateSegmentController().getSegmentUpdaterService() == null) {

			if (LOG.isDebugEnabled()) {

				LOG.debug("null segmentUpdaterService");
			}

			return;
		}

		if (getUpdateSegmentController().getXliffRegistry() == null) {

			if (LOG.isDebugEnabled()) {

				LOG.debug("null xliffRegistryService");
			}

			return;
		}

		MlProject mlProject = uscContext.getBlProject().getMlProject();

		AutoPropagationConfigurationItem autoproagationConfiguration = mlProject
				.getProjectConfigurationItem(AutoPropagationConfigurationItem.class);

		XliffSegment segment;

		if (autoproagationConfiguration == null || !autoproagationConfiguration.isEnabled()) {

			if (LOG.isDebugEnabled()) {

				LOG.debug("Autopropagation not enabled");
			}

			return;
		}

		segment = uscContext.getSegmentHolder().getSegment();
		boolean segmentModified = uscContext.getUpdateResult().isSegmentModified();
		boolean apCommentsAndRatings = autoPropagateSegmentsAndRatings(mlProject);

		if (shouldAutopropagate(segment, apCommentsAndRatings, segmentModified)) {

			// The forbidden-content check runs only after shouldAutopropagate passes; if changes
			// are forbidden, the context is left untouched.
			if (!getUpdateSegmentController().isContentChangingForbiden(segment)) {

				XliffDocumentHolderExtended activeXliffDocumentHolder = uscContext.getXliffDocumentHolder();

				DocumentSegmentHolder segmentHolder = uscContext.getSegmentHolder();

				// A fresh list replaces any earlier one, so after this call the context holds only
				// this run's propagated segments.
				uscContext.setAutopropagatedSegments(new ArrayList<AutopropagatedSegmentsHolder>());

				XliffAutopropagator xliffAutopropagator = new XliffAutopropagator(
						getUpdateSegmentController().getXliffRegistry(),
						getUpdateSegmentController().getSegmentUpdaterService());

				// The current document's visible segment ranges from the request are passed along,
				// together with the comments-and-ratings flag computed above.
				AutopropagatedSegmentsResult autopropagatedSegmentsResult = xliffAutopropagator.autopropagate(
						segmentHolder,
						activeXliffDocumentHolder,
						autoproagationConfiguration,
						uscContext.getParameter().getCurrentDocVisibleSegmentRanges(),
						apCommentsAndRatings);

				// TM errors, disconnected TM ids and the general translation error are stored
				// through the controller before the segment holders are added to the context.
				getUpdateSegmentController().storeTmErrors(
						uscContext,
						autopropagatedSegmentsResult.getTmErrors(),
						autopropagatedSegmentsResult.getDiconnectedTmIds());

				getUpdateSegmentController().storeGeneralTranslationErrorMessage(
						uscContext,
						autopropagatedSegmentsResult.getGeneralTranslationErrorMessage());

				uscContext.getAutopropagatedSegments()
						.addAll(autopropagatedSegmentsResult.getAutopropagatedSegmentsHolders());

				// Copies the autopropagator's review-updated result into the context for the
				// controller to use after this call.
				uscContext.setReviewUpdated(autopropagatedSegmentsResult.isReviewUpdated());
			}

		} else {

			LOG.debug("Null target, segment not modified or autopropagation is not enabled for C&R");
		}
	}

}
