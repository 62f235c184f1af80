/*
 * Builds the history list of one segment as revision entries, each pairing a version's content
 * with the older content it is compared against. The segment's stored revisions are walked from
 * the last to the first, and only source versions and target (previous or state) versions are
 * kept. Each kept entry is compared with the same-kind revision that follows it in the revision
 * list. Finally the current source and current target are added in front and compared with the
 * first same-kind revision in that list. The history option filters entries by phase without
 * changing who is compared with whom.
 */
package org.brarimex.editor.transform.commons;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import org.brarimex.editor.transform.mutual.RevisionDataHolder;
import org.brarimex.editor.transform.mutual.SegmentHistoryRevisionTypeEnum;
import org.brarimex.editor.transform.mutual.SegmentsElementTransformer;
import org.brarimex.editor.transform.mutual.XliffHistorySegmentScoreCalculator;
import org.brarimex.editor.xliff.standalone.SegmentHistoryOption;
import org.brarimex.editor.xliff.standalone.SplitMergeSegmentStatus;
import org.brarimex.foundation3.xliff.model.AbstractXliffContent;
import org.brarimex.foundation3.xliff.model.XliffAltTransTypeEnum;
import org.brarimex.foundation3.xliff.model.XliffAltTranslation;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.foundation3.xliff.model.XliffSource;
import org.brarimex.foundation3.xliff.model.XliffTarget;
import org.brarimex.foundation3.xliff.splitmerge.SegmentSplitMergeType;

public class SegmentHistoryCreator {

	/**
	 * One stateless-looking calculator shared by all instances through a static field.
	 */
	private static final XliffHistorySegmentScoreCalculator _historyScoreCalculator = new XliffHistorySegmentScoreCalculator();

	public List<RevisionDataHolder> createAllRevisionData(XliffSegment segment, SegmentHistoryOption historyOption,
			SegmentsElementTransformer elementsTransformer) {
		List<XliffAltTranslation> revisions = segment.getAllSegmentRevision();
		XliffSource source = segment.getSource();
		XliffTarget target = segment.getTarget();

		// Starting past the last element lets hasPrevious/previous walk the list backwards.
		ListIterator<XliffAltTranslation> revisionsIterator = revisions.listIterator(revisions.size());
		List<RevisionDataHolder> revisionPairs = new ArrayList<RevisionDataHolder>();
		// Last source and target revisions met in the backward walk. These serve as the old side
		// for the next revision of the same kind and, after the loop, for the current content.
		XliffAltTranslation foregoingAltTransSource = null;
		XliffAltTranslation foregoingAltTransTarget = null;
		while (revisionsIterator.hasPrevious()) {
			XliffAltTranslation altTranslation = revisionsIterator.previous();
			// Other alt-trans types, such as review versions, match neither branch below: they add
			// no entry and do not become the comparison base.
			SegmentHistoryRevisionTypeEnum revisionType = getHistoryRevisionType(altTranslation);
			if (isSourceRevision(altTranslation)) {
				if (isPhaseAllowed(historyOption, altTranslation.getPhaseName())) {
					AbstractXliffContent oldContent = foregoingAltTransSource != null
							? foregoingAltTransSource.getSource() : null;
					// Inserting at index 0 while walking backwards keeps the list order. For
					// revisions [r0, r1, r2] the result is [h0, h1, h2], where h0 is compared with
					// r1 and h2 has no old content.
					revisionPairs.add(0,
							new RevisionDataHolder(XliffAltTransTypeEnum.PREVIOUS_SOURCE_VERSION,
									altTranslation.getSource(), oldContent, altTranslation.getReview(),
									altTranslation.getPhaseName(), altTranslation.getUserName(),
									altTranslation.getTimestamp(),
									elementsTransformer.provideSegmentEditStatus(altTranslation.getEditStatus(),
											altTranslation.getStateQualifier(), altTranslation.getScore().getValue(),
											historyOption.isHideMtScore()),
									elementsTransformer.provideAdditionalSegmentScore(altTranslation.getStateQualifier(),
											altTranslation.getScore()),
									getHistoryScoreCalculator().calculateSegmentScore(
											altTranslation.getScore().getValue(), altTranslation.getStateQualifier(),
											historyOption.isHideMtScore()),
									revisionType, altTranslation.getState()));
				}
				// Set even when the phase was filtered out, so a hidden revision still serves as
				// the old content of the kept revision before it.
				foregoingAltTransSource = altTranslation;
			} else if (isTargetRevision(altTranslation)) {
				if (isPhaseAllowed(historyOption, altTranslation.getPhaseName())) {
					AbstractXliffContent oldContent = foregoingAltTransTarget != null
							? foregoingAltTransTarget.getTarget() : null;
					// A state version keeps its own type, and every other target revision is
					// reported as a previous version.
					XliffAltTransTypeEnum altTransType = getTargetRevisionType(altTranslation);
					revisionPairs.add(0,
							new RevisionDataHolder(altTransType, altTranslation.getTarget(), oldContent,
									altTranslation.getReview(), altTranslation.getPhaseName(),
									altTranslation.getUserName(), altTranslation.getTimestamp(),
									elementsTransformer.provideSegmentEditStatus(altTranslation.getEditStatus(),
											altTranslation.getStateQualifier(), altTranslation.getScore().getValue(),
											historyOption.isHideMtScore()),
									elementsTransformer.provideAdditionalSegmentScore(altTranslation.getStateQualifier(),
											altTranslation.getScore()),
									getHistoryScoreCalculator().calculateSegmentScore(
											altTranslation.getScore().getValue(), altTranslation.getStateQualifier(),
											historyOption.isHideMtScore()),
									revisionType, altTranslation.getState()));
				}
				foregoingAltTransTarget = altTranslation;
			}
		}
		// The current source is added only if at least one source revision exists to compare it
		// with. This entry takes the review from that revision and the state from the current
		// target, and has no edit status or scores.
		if ((source != null) && (foregoingAltTransSource != null)) {
			if (isPhaseAllowed(historyOption, source.getPhaseName())) {
				SegmentHistoryRevisionTypeEnum revisionType = getFakeSourceRevisionType(source);
				revisionPairs.add(0, new RevisionDataHolder(XliffAltTransTypeEnum.PREVIOUS_SOURCE_VERSION, source,
						foregoingAltTransSource.getSource(), foregoingAltTransSource.getReview(), source.getPhaseName(),
						source.getUserName(), source.getTimestamp(), revisionType,
						(target == null) ? null : target.getState()));
			}
		}

		// Also inserted at index 0 and added after the source entry, so when both are present the
		// current target comes first in the list, then the current source.
		if ((target != null) && (foregoingAltTransTarget != null)) {
			if (isPhaseAllowed(historyOption, target.getPhaseName())) {
				SegmentHistoryRevisionTypeEnum revisionType = getFakeTargetRevisionType(target);
				revisionPairs
						.add(0,
								new RevisionDataHolder(XliffAltTransTypeEnum.PREVIOUS_VERSION, target,
										foregoingAltTransTarget.getTarget(), foregoingAltTransTarget.getReview(),
										target.getPhaseName(), target.getUserName(), target.getTimestamp(),
										elementsTransformer.provideSegmentEditStatus(segment.getEditStatus(),
												target.getStateQualifier(), target.getScore().getValue(),
												historyOption.isHideMtScore()),
										elementsTransformer.provideAdditionalSegmentScore(target.getStateQualifier(),
												target.getScore()),
										getHistoryScoreCalculator().calculateSegmentScore(target.getScore().getValue(),
												target.getStateQualifier(), historyOption.isHideMtScore()),
										revisionType, target.getState()));
			}
		}

		return revisionPairs;
	}

	/**
	 * A split/merge marker decides the type; otherwise the current source counts as an edited
	 * source.
	 */
	private SegmentHistoryRevisionTypeEnum getFakeSourceRevisionType(XliffSource source) {
		SegmentSplitMergeType splitMergeStatus = source.getSplitMergeType();
		return (splitMergeStatus != null) ? getRevisionTypeBySplitMergeStatus(splitMergeStatus.getType())
				: SegmentHistoryRevisionTypeEnum.EDITED_SOURCE;
	}

	private SegmentHistoryRevisionTypeEnum getFakeTargetRevisionType(XliffTarget target) {
		SegmentSplitMergeType splitMergeStatus = target.getSplitMergeType();
		return (splitMergeStatus != null) ? getRevisionTypeBySplitMergeStatus(splitMergeStatus.getType())
				: SegmentHistoryRevisionTypeEnum.EDITED_TARGET;
	}

	/**
	 * A split/merge marker takes precedence over the alt-trans type. An alt-trans type not named
	 * here yields null.
	 */
	private SegmentHistoryRevisionTypeEnum getHistoryRevisionType(XliffAltTranslation xliffAltTrans) {
		SegmentHistoryRevisionTypeEnum revisionType = null;
		SegmentSplitMergeType splitMergeType = xliffAltTrans.getSplitMergeType();
		if (splitMergeType != null) {
			revisionType = getRevisionTypeBySplitMergeStatus(splitMergeType.getType());
		} else if (xliffAltTrans.getAltTransType().equals(XliffAltTransTypeEnum.PREVIOUS_VERSION.getType())) {
			revisionType = SegmentHistoryRevisionTypeEnum.EDITED_TARGET;
		} else if (xliffAltTrans.getAltTransType().equals(XliffAltTransTypeEnum.PREVIOUS_SOURCE_VERSION.getType())) {
			revisionType = SegmentHistoryRevisionTypeEnum.EDITED_SOURCE;
		} else if (xliffAltTrans.getAltTransType().equals(XliffAltTransTypeEnum.PREVIOUS_REVIEW_VERSION.getType())) {
			revisionType = SegmentHistoryRevisionTypeEnum.REVIEW;
		} else if (xliffAltTrans.getAltTransType().equals(XliffAltTransTypeEnum.PREVIOUS_STATE_VERSION.getType())) {
			revisionType = SegmentHistoryRevisionTypeEnum.STATE;
		}
		return revisionType;
	}

	private XliffHistorySegmentScoreCalculator getHistoryScoreCalculator() {
		return _historyScoreCalculator;
	}

	/**
	 * Only MERGE, MERGE_PARAGRAPH and SPLIT map to a revision type, and every other status gives
	 * null.
	 */
	private SegmentHistoryRevisionTypeEnum getRevisionTypeBySplitMergeStatus(String segInfoAttribute) {
		SplitMergeSegmentStatus splitMergeStatus = SplitMergeSegmentStatus.getSplitMergeStatus(segInfoAttribute);
		SegmentHistoryRevisionTypeEnum splitMergeRevisionType;
		switch (splitMergeStatus) {
		case MERGE:
			splitMergeRevisionType = SegmentHistoryRevisionTypeEnum.MERGE;
			break;
		case MERGE_PARAGRAPH:
			splitMergeRevisionType = SegmentHistoryRevisionTypeEnum.MERGE_PARAGRAPH;
			break;
		case SPLIT:
			splitMergeRevisionType = SegmentHistoryRevisionTypeEnum.SPLIT;
			break;
		default:
			splitMergeRevisionType = null;
			break;
		}
		return splitMergeRevisionType;
	}

	private XliffAltTransTypeEnum getTargetRevisionType(XliffAltTranslation altTranslation) {
		XliffAltTransTypeEnum result = XliffAltTransTypeEnum.PREVIOUS_VERSION;
		if (XliffAltTransTypeEnum.PREVIOUS_STATE_VERSION.getType().equals(altTranslation.getAltTransType())) {
			result = XliffAltTransTypeEnum.PREVIOUS_STATE_VERSION;
		}
		return result;
	}

	private boolean isPhaseAllowed(SegmentHistoryOption historyOption, String consideringDifferencePhase) {
		return historyOption.isPhaseAllowed(consideringDifferencePhase);
	}

	private boolean isSourceRevision(XliffAltTranslation altTranslation) {
		return XliffAltTransTypeEnum.PREVIOUS_SOURCE_VERSION.getType().equals(altTranslation.getAltTransType());
	}

	/**
	 * The same two types that getTargetRevisionType distinguishes.
	 */
	private boolean isTargetRevision(XliffAltTranslation altTranslation) {
		return (XliffAltTransTypeEnum.PREVIOUS_VERSION.getType().equals(altTranslation.getAltTransType())
				|| XliffAltTransTypeEnum.PREVIOUS_STATE_VERSION.getType().equals(altTranslation.getAltTransType()));
	}
}
