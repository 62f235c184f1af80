/*
 * Builds a segment changes report in three steps: it copies the caller's report settings onto a
 * reporter configuration, runs the reporter over the chosen files into the given report location,
 * and turns the returned statistics into a result object. The configuration helper is created once
 * per instance and supplies the base configuration each time a report is made. Failures that the
 * reporter records in the statistics are moved into the result's exception list instead of being
 * thrown.
 */
package org.brarimex.editor.xliff.desktop;

import java.io.IOException;

import org.brarimex.editor.commons.utils.DevelopmentFeatureSwitch;
import org.brarimex.editor.commons.utils.FeatureSwitch;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.xliff.services.DocumentSegmentChangesResult;
import org.brarimex.editor.xliff.services.SegmentChangesDescriptorDifferenceHighlightOptionUtils;
import org.brarimex.editor.xliff.services.SegmentChangesReportCreatorConfiguration;
import org.brarimex.editor.xliff.services.SegmentChangesReportCreatorService;
import org.brarimex.editor.xliff.services.SegmentChangesReportResult;
import org.brarimex.tm3.transcheck.segmentchanges.FileChangesStatistic;
import org.brarimex.tm3.transcheck.segmentchanges.SegmentChangesConfigurationHelper;
import org.brarimex.tm3.transcheck.segmentchanges.SegmentChangesReporter;
import org.brarimex.tm3.transcheck.segmentchanges.SegmentChangesReporterConfiguration;
import org.brarimex.tm3.transcheck.segmentchanges.SegmentChangesStatistics;

public class DesktopSegmentChangesReportCreatorImpl implements SegmentChangesReportCreatorService {

	/**
	 * Created in the constructor and reused for every report this instance builds.
	 */
	private final SegmentChangesConfigurationHelper _segmentChangesConfigurationHelper;

	public DesktopSegmentChangesReportCreatorImpl() {
		_segmentChangesConfigurationHelper = new SegmentChangesConfigurationHelper();
	}

	@Override
	public SegmentChangesReportResult createReport(final SegmentChangesReportCreatorConfiguration reportCreatorConfig)
			throws IllegalArgumentException, IOException {

		SegmentChangesReporterConfiguration wordfastConfig =

				getSegmentChangesConfigurationHelper().getWordfastConfig();

		// Each setter copies one option from the caller's configuration. Post-edit distance maps
		// to setShowEditDistance, and latest revision maps to setShowOnlyLastRevision.
		wordfastConfig.setPhases(reportCreatorConfig.getPhaseNames());
		wordfastConfig.setIncludeAllPhasesBefore(reportCreatorConfig.isIncludeAllPhasesBefore());
		wordfastConfig.setShowNotes(reportCreatorConfig.isShowNotes());
		wordfastConfig.setShowComments(reportCreatorConfig.isShowComments());
		wordfastConfig.setShowRatings(reportCreatorConfig.isShowRatings());
		wordfastConfig.setProcesses(reportCreatorConfig.getProcessNames());
		wordfastConfig.setShowEditDistance(reportCreatorConfig.isShowPostEditDistance());
		wordfastConfig.setShowDiffHighlight(reportCreatorConfig.isEnableDiffHighlight());
		// The caller's highlight option is converted to the reporter's own option type only when
		// the development switch is on; otherwise the option is set to null.
		if (DevelopmentFeatureSwitch.DIFF_HIGHLIGHT2) {
			wordfastConfig.setDiffHighlightOption(SegmentChangesDescriptorDifferenceHighlightOptionUtils
					.convertToTranscheckDiffHighlightOption(reportCreatorConfig.getDiffHighlightOption()));
		} else {
			wordfastConfig.setDiffHighlightOption(null);
		}
		wordfastConfig.setShowOnlyLastRevision(reportCreatorConfig.isShowLatestRevision());
		wordfastConfig.setShowAllSegments(reportCreatorConfig.isShowAllSegments());
		wordfastConfig.setHideMtScore(reportCreatorConfig.isHideMtScore());
		// Inclusion of hidden segments follows the global feature switch, not the caller's
		// configuration.
		wordfastConfig.setIncludeHiddenSegments(FeatureSwitch.USE_SEGMENTS_HIDDEN);
		wordfastConfig.setShowSegmentState(reportCreatorConfig.isShowSegmentState());
		wordfastConfig.setIncludeStateOnlyChanges(reportCreatorConfig.isIncludeStateOnlyChanges());

		SegmentChangesReporter reporter = new SegmentChangesReporter();
		// The files and the report location are passed straight through from the caller's
		// configuration.
		SegmentChangesStatistics statistics = reporter.createReport(wordfastConfig, reportCreatorConfig.getFiles(),
				reportCreatorConfig.getReportFileLocation());

		return convert(statistics);
	}

	/**
	 * The checks run in order of precedence: a stored exception wins over an error text, and
	 * per-file results are added only when neither is present. For example, statistics with both
	 * an exception and an error text yield just that exception and no document results. An empty
	 * error string counts as no error.
	 */
	private SegmentChangesReportResult convert(final SegmentChangesStatistics fileStatistics) {
		SegmentChangesReportResult reportResult = new SegmentChangesReportResult();
		if (fileStatistics.getException() != null) {
			reportResult.getExceptions().add(fileStatistics.getException());
		} else if (StringUtils.isNotEmpty(fileStatistics.getError())) {
			reportResult.getExceptions().add(new Exception(fileStatistics.getError()));
		} else {
			for (FileChangesStatistic fileChangesStatistic : fileStatistics.getFileChangesStatistic()) {
				// Each file's name, total segment count and target change count become one
				// document result.
				DocumentSegmentChangesResult documentResult = new DocumentSegmentChangesResult(
						fileChangesStatistic.getFileName(), fileChangesStatistic.getTotalSegments(),
						fileChangesStatistic.getTargetChanges());
				reportResult.addDocumentResults(documentResult);
			}
		}
		return reportResult;
	}

	private SegmentChangesConfigurationHelper getSegmentChangesConfigurationHelper() {
		return _segmentChangesConfigurationHelper;
	}
}
