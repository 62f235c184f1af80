/*
 * Processes one segment in a translate-until pass. It searches the TM for the segment and records
 * any search error in the iteration results. For an unlocked segment with an empty target, it
 * fills the target from the matches through updateSegment or, when there are no matches, copies
 * the source if the options or a numeric source call for it. The subclass hooks isFinalEnd and
 * isProcessDone then decide whether the pass stops. breakEnd and start-from-beginning are always
 * returned false here.
 */
package org.brarimex.editor.xliff.actions.translate;

import java.util.List;
import java.util.Map;

import org.brarimex.editor.project.services.ConfigurationItem;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.tm.services.TmOptionsConfigurationItem;
import org.brarimex.editor.tm.services.TmProjectConfigurationItem;
import org.brarimex.editor.tm.services.TmSegmentConfiguration;
import org.brarimex.editor.tm.services.TmService;
import org.brarimex.editor.tm.services.TmServiceResult;
import org.brarimex.editor.xliff.commons.services.XliffDocumentHolderExtended;
import org.brarimex.editor.xliff.copysource.CopySourceTypeUtils;
import org.brarimex.editor.xliff.iteration.IterationResults;
import org.brarimex.editor.xliff.iteration.SegmentProcessResult;
import org.brarimex.editor.xliff.services.CopySourceServiceType;
import org.brarimex.editor.xliff.services.DocumentSegmentHolder;
import org.brarimex.editor.xliff.services.segment.SegmentUpdaterService;
import org.brarimex.editor.xliff.utils.SegmentUtils;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.foundation3.xliff.model.XliffTarget;
import org.brarimex.tm3.api.XliffTmSegment;
import org.brarimex.tm3.leveragesupport.LeverageSupport;

public abstract class AbstractTmTranslateUntilProcessor extends
		AbstractTmTranslateProcessor {

	protected AbstractTmTranslateUntilProcessor(
			SegmentUpdaterService segmentUpdaterService, TmService tmService) {
		super(segmentUpdaterService, tmService);

	}

	/**
	 * Only the lock flag forbids changes here; a locked segment is searched but never written, and
	 * finalEnd stays false for it.
	 */
	private boolean isContentChangingForbiden(XliffSegment segment) {
		return segment.isLocked();
	}

	protected abstract boolean isFinalEnd(List<XliffTmSegment> tmSegments,
			boolean emptyTarget, boolean segmentChanged, boolean copySource);

	protected abstract boolean isProcessDone(List<XliffTmSegment> tmSegments,
			boolean emptyTarget, boolean segmentChanged);

	@Override
	protected SegmentProcessResult processSegment(
			DocumentSegmentHolder segmentHolder,
			Map<Class<? extends ConfigurationItem>, ConfigurationItem> items,
			MlProject mlProject, IterationResults iterationResults) {
		boolean finalEnd = false;
		boolean breakEnd = false;
		boolean startFromBeginging = false;

		boolean segmentChanged = false;

		TmProjectConfigurationItem tmItem = (TmProjectConfigurationItem) items
				.get(TmProjectConfigurationItem.class);

		XliffDocumentHolderExtended xliffContainer = (XliffDocumentHolderExtended) getXliffContainer();

		XliffSegment xliffSegment = segmentHolder.getSegment();
		String filename = segmentHolder.getFilename();

		TmSegmentConfiguration tmSegmentConfiguration = new TmSegmentConfiguration();
		tmSegmentConfiguration.setDocument(xliffContainer.getDocument());
		tmSegmentConfiguration.setSegment(xliffSegment);
		// The document ordinal is found through the container's id map, keyed by the segment's
		// UUID.
		tmSegmentConfiguration.setDocOrdinal(xliffContainer
				.getSegmentIdMap().get(SegmentUtils.getSegmentUUID(xliffSegment)));
		tmSegmentConfiguration.setFileName(filename);

		TmServiceResult<List<XliffTmSegment>> tmSearchResult = getTmService()
				.search(tmSegmentConfiguration, tmItem, mlProject);
		// A failed search does not stop the segment: its message and TM ids are stored, a later
		// failing segment overwrites them, and any returned results are still used.
		if (tmSearchResult.isErrorOccurred()) {
			String errorMessage = prepareTmErrorMessage(tmSearchResult);
			iterationResults.setErrorMessage(errorMessage);
			iterationResults.setTmIds(tmSearchResult.getTmIds());
		}

		List<XliffTmSegment> tmSegments = tmSearchResult.getResult();

		XliffTarget target = xliffSegment.getTarget();
		boolean emptyTarget = false;
		boolean copySource = false;
		// The target counts as empty when the target, its content, or the text in that content is
		// missing.
		if (target == null || target.getXliffContent() == null
				|| target.getXliffContent().isEmpty()) {
			emptyTarget = true;
		}

		if (!isContentChangingForbiden(xliffSegment)) {
			if (emptyTarget) {
				// Without matches, the source is copied if copy-source-on-no-match is on or the
				// source text is a number. For example, "42" with the option off is still copied,
				// and segmentChanged and copySource both become true.
				if (tmSegments == null || tmSegments.isEmpty()) {
					segmentChanged = false;
					TmOptionsConfigurationItem tmOptions = (TmOptionsConfigurationItem) items
							.get(TmOptionsConfigurationItem.class);
					LeverageSupport leverageSupport = xliffContainer
							.getLeverageSupport();
					String text = xliffSegment.getSource().getTextWithWhite();
					boolean sourceContentIsNumber = leverageSupport
							.isNumber(text);
					if (tmOptions.getLeverageOptions().isCopySourceOnNoMatch()
							|| sourceContentIsNumber) {
						CopySourceServiceType copySourceOption = CopySourceTypeUtils.convertToServiceCopySource(tmOptions
								.getLeverageOptions().getCopySourceOption());
						segmentChanged = copySource(segmentHolder,
								getXliffContainer(), copySourceOption);
						copySource = true;
					}
				} else {
					segmentChanged = updateSegment(segmentHolder, tmSegments,
							getXliffContainer());
				}
			}
			// A target that already has text is left untouched, so segmentChanged stays false, but
			// isFinalEnd is still consulted.
			finalEnd = isFinalEnd(tmSegments, emptyTarget, segmentChanged,
					copySource);
		}

		// Called for every segment, locked ones included, since it lies outside the lock check.
		boolean processDone = isProcessDone(tmSegments, emptyTarget,
				segmentChanged);

		return new SegmentProcessResult(finalEnd, breakEnd, startFromBeginging,
				segmentChanged, processDone);
	}
}
