/*
 * Extracts segments that repeat across bilingual documents into new .txlf files with an HTML
 * extraction report, and fills original files back in from translated unique files. extract
 * validates its configuration and hands off to processFiles. processFiles builds one
 * frequents-extractor component, sorts the document paths and runs the group analyzer inside a
 * ClassLoaderReplacer bound to SolrConfigurator's class loader. It then disposes the documents,
 * copies the batch counts into the result and builds the report. populate validates its own
 * configuration and runs PopulateFrequents under the same class loader. Both paths turn a
 * UserAbortException into ProcessCancelledException and wrap other failures in
 * AnalyzerServiceException with a localized prefix.
 */
package org.brarimex.editor.project.analyzer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.configuration.BaseConfiguration;
import org.apache.commons.configuration.Configuration;
import org.apache.commons.io.FilenameUtils;
import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.commons.exception.ProcessCancelledException;
import org.brarimex.editor.commons.process.DummyProcessMonitor;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.ClassLoaderReplacer;
import org.brarimex.editor.project.analyzer.services.AnalyzerServiceException;
import org.brarimex.editor.project.analyzer.services.ExtractPopulateUniquesService;
import org.brarimex.editor.project.analyzer.services.ExtractUniquesConfiguration;
import org.brarimex.editor.project.analyzer.services.ExtractUniquesResult;
import org.brarimex.editor.project.analyzer.services.PopulateUniquesConfiguration;
import org.brarimex.editor.solr.SolrConfigurator;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.core.progress.UserAbortException;
import org.brarimex.tm3.analyzer.AnalyzerComponent;
import org.brarimex.tm3.analyzer.AnalyzerConfiguration;
import org.brarimex.tm3.analyzer.DocumentGroupAnalyzer;
import org.brarimex.tm3.analyzer.DocumentIterator;
import org.brarimex.tm3.analyzer.InitializeException;
import org.brarimex.tm3.analyzer.XliffParagraphWriter;
import org.brarimex.tm3.analyzer.impl.MultiDocumentIterator;
import org.brarimex.tm3.api.TmException;
import org.brarimex.tm3.frequents.extractor.FrequentsExtractorAnalyzerComponent;
import org.brarimex.tm3.frequents.extractor.FrequentsInfoBean;
import org.brarimex.tm3.frequents.populator.PopulateFrequents;
import org.brarimex.tm3.frequents.report.ReportInfo;
import org.brarimex.tm3.frequents.report.UniqueFileInfo;
import org.brarimex.tm3.frequents.report.extraction.ExtractionConfigurationOptions;
import org.brarimex.tm3.frequents.report.extraction.ExtractionFileInfo;
import org.brarimex.tm3.frequents.report.extraction.FrequentsExtractionReportHtmlPage;
import org.brarimex.tm3.statistics.DocumentStatistics;
import org.brarimex.tm3.statistics.StatisticsImpl;
import org.brarimex.tm3.xliff.tools.writer.BoundedFrequentsXliffParagraphWriter;
import org.brarimex.tm3.xliff.tools.writer.FrequentsPerFileXliffParagraphWriter;

public class ExtractPopulateUniquesServiceImpl extends AnalyzerCommon implements ExtractPopulateUniquesService {

	private static final String DASH = "-";

	private static final String TXLF_EXT = ".txlf";

	private static final String FILES_SHOULD_BE_SPECIFIED = "Files should be specified";

	/**
	 * These three texts come from Messages by key; the two error texts are used as prefixes, with
	 * the cause's localized message appended directly after them.
	 */
	protected static final String AN_ERROR_OCCURRED_DURING_EXTRACT_VIEWABLE = Messages
			.getString("ExtractPopulateUniquesServiceImpl.0"); //$NON-NLS-1$
	protected static final String AN_ERROR_OCCURRED_DURING_POPULATE_VIEWABLE = Messages
			.getString("ExtractPopulateUniquesServiceImpl.2"); //$NON-NLS-1$
	protected static final String POPULATING_UNIQUE_SEGMENTS_VIEWABLE = Messages
			.getString("ExtractPopulateUniquesServiceImpl.3"); //$NON-NLS-1$

	@Override
	public ExtractUniquesResult extract(ExtractUniquesConfiguration serviceConfig) {
		// The check must run before the monitor is read below, because it installs a
		// DummyProcessMonitor when the configuration carries none.
		checkExtractUniquesConfiguration(serviceConfig);

		List<Bilingment> bilingments = serviceConfig.getBilingments();
		ProcessMonitor monitor = serviceConfig.getMonitor();

		ExtractUniquesResult result = processFiles(serviceConfig, bilingments, monitor);

		// An abort flagged on the monitor while the analysis still completed normally is reported
		// as a cancellation, and the result built by processFiles is discarded.
		if (monitor.isAborted()) {
			throw new ProcessCancelledException();
		}
		monitor.finished();

		return result;
	}

	@Override
	public String populate(PopulateUniquesConfiguration config) {
		// Rejects empty file lists and missing locales, and replaces a null monitor before it is
		// read below.
		checkPopulateUniquesConfiguration(config);

		Locale source = config.getSource();
		Locale target = config.getTarget();
		String reportFile = config.getReportFileLocation();
		String populateDirName = config.getPopulateDirName();
		ProcessMonitor monitor = config.getMonitor();

		List<String> originalFilesList = config.getOriginalFilesList();
		List<String> uniqueFilesList = config.getUniqueFilesList();
		boolean reportOnlyNonPopulatedSegments = config.isReportNonPopulatedSegments();

		try {
			// PopulateFrequents is created outside the class-loader body, so a failure in its
			// constructor is caught by the outer handlers rather than the inner ones.
			@SuppressWarnings("unchecked")
			PopulateFrequents populator = new PopulateFrequents(source, target, uniqueFilesList, originalFilesList,
					populateDirName);
			// The body runs through ClassLoaderReplacer with the class loader that loaded
			// SolrConfigurator; extraction in processFiles uses the same arrangement.
			new ClassLoaderReplacer<Void>(SolrConfigurator.class.getClassLoader()) {
				@Override
				public Void internallCall() {
					monitor.started(POPULATING_UNIQUE_SEGMENTS_VIEWABLE);
					try {
						populator.setConfiguration(new BaseConfiguration());
						populator.process(reportFile, reportOnlyNonPopulatedSegments, false);
					} catch (UserAbortException e) {
						throw e;
					} catch (Exception e) {
						throw new AnalyzerServiceException(
								AN_ERROR_OCCURRED_DURING_POPULATE_VIEWABLE + e.getLocalizedMessage(), e, true);
					}
					return null;
				}
			}.call();
		} catch (UserAbortException e) {
			throw new ProcessCancelledException();
		} catch (Exception e) {
			throw new AnalyzerServiceException(
					AN_ERROR_OCCURRED_DURING_POPULATE_VIEWABLE + e.getLocalizedMessage(), e, true);
		}

		// As in extract, an abort seen after a normal finish still ends in
		// ProcessCancelledException, and the report path is not returned.
		if (monitor.isAborted()) {
			throw new ProcessCancelledException();
		}
		monitor.finished();

		return reportFile;
	}

	/**
	 * CollectionUtils.isEmpty is true for both null and empty lists, so either one is rejected. A
	 * missing monitor is filled in on the caller's own configuration object.
	 */
	private void checkExtractUniquesConfiguration(ExtractUniquesConfiguration config) {
		List<Bilingment> bilingments = config.getBilingments();
		if (CollectionUtils.isEmpty(bilingments)) {
			throw new AnalyzerServiceException(FILES_SHOULD_BE_SPECIFIED);
		}
		if (config.getMonitor() == null) {
			config.setMonitor(new DummyProcessMonitor());
		}
	}

	/**
	 * Both file lists must be non-empty and both locales set; a missing monitor is replaced in
	 * place, as for extraction.
	 */
	private void checkPopulateUniquesConfiguration(PopulateUniquesConfiguration config) {
		List<String> originalFiles = config.getOriginalFilesList();
		if (CollectionUtils.isEmpty(originalFiles)) {
			throw new AnalyzerServiceException(FILES_SHOULD_BE_SPECIFIED);
		}
		List<String> uniqueFiles = config.getUniqueFilesList();
		if (CollectionUtils.isEmpty(uniqueFiles)) {
			throw new AnalyzerServiceException(FILES_SHOULD_BE_SPECIFIED);
		}
		if (config.getSource() == null || config.getTarget() == null) {
			throw new AnalyzerServiceException("Source and target locales should be specified"); //$NON-NLS-1$
		}
		if (config.getMonitor() == null) {
			config.setMonitor(new DummyProcessMonitor());
		}
	}

	private AnalyzerConfiguration createAnalyzerConfig(Configuration configuration, String[] componentIds) {
		AnalyzerConfiguration analyzerConfig = new AnalyzerConfiguration();
		analyzerConfig.setConfiguration(configuration);
		analyzerConfig.setComponents(componentIds);
		return analyzerConfig;
	}

	/**
	 * Copies the threshold and the three exclusion flags into a plain configuration under
	 * frequents.extractor keys. The same object is also given to StatisticsImpl in processFiles.
	 */
	private Configuration createBaseConfiguration(ExtractUniquesConfiguration serviceConfig) {
		Configuration config = new BaseConfiguration();

		config.setProperty("frequents.extractor.threshold", serviceConfig.getRepetitionsThreshold());
		config.setProperty("frequents.extractor.ignorecontextmatch",
				serviceConfig.isExcludeContextTmMatches());
		config.setProperty("frequents.extractor.ignoreexactmatch",
				serviceConfig.isExcludeExactTmMatches());
		config.setProperty("frequents.extractor.ignorelockedsegment",
				serviceConfig.isExcludeLockedSegments());
		return config;
	}

	/**
	 * Fills the caller's list with a single FrequentsExtractorAnalyzerComponent and returns its
	 * matching id, so the list and the array stay in step. The total paragraph count is the sum
	 * over all documents, e.g. documents with 120 and 80 paragraphs give 200.
	 */
	private String[] createComponents(List<AnalyzerComponent> components, List<Bilingment> bilingments) {
		int paragraphCount = 0;
		for (Bilingment bilingment : bilingments) {
			paragraphCount += bilingment.getParagraphCount();
		}
		AnalyzerComponent frequents = new FrequentsExtractorAnalyzerComponent();
		frequents.setTotalParagraphCount(paragraphCount);
		components.add(frequents);
		return new String[] { "frequentsextractor" };
	}

	private void disposeDocuments(List<Bilingment> bilingments) {
		bilingments.forEach(Bilingment::dispose);
	}

	/**
	 * Picks the same layout that provideXliffParagraphWriter chose for writing, so the report
	 * describes the files the writer produced.
	 */
	private List<UniqueFileInfo> extractUniqueFilesInfo(ExtractUniquesConfiguration serviceConfig,
			StatisticsImpl statistics) {
		List<UniqueFileInfo> uniqueFilesInfo;
		if (serviceConfig.isOneUniquesFilePerTxlf()) {
			uniqueFilesInfo = getUniqueFilesPerTxlf(serviceConfig, statistics);
		} else {
			uniqueFilesInfo = getUniqueFilesPerSegmentNumber(serviceConfig, statistics);
		}
		return uniqueFilesInfo;
	}

	/**
	 * Builds one file entry per document plus the configuration options and the expected output
	 * files, then renders the HTML page at the report base name.
	 */
	private void generateReport(ExtractUniquesConfiguration serviceConfig, AnalyzerConfiguration analyzerConfig,
			StatisticsImpl statistics) {
		// Keeps only the text after the last separator: "/out/proj/uniques" becomes "uniques".
		// With no separator, lastIndexOf gives -1 and the whole name is kept.
		int index = serviceConfig.getBaseName().lastIndexOf(File.separatorChar);
		String baseName = serviceConfig.getBaseName().substring(index + 1);
		ReportInfo reportInfo = new ReportInfo();

		for (DocumentStatistics documentStatistics : statistics.getDocumentsStatistics()) {
			ExtractionFileInfo info = new ExtractionFileInfo();
			info.setFileName(documentStatistics.getDocumentName());
			info.setExtractedSegments(documentStatistics.getFrequentsInfo().getRepetitionCount());
			// Not-extracted is segments minus repetitions, e.g. 50 segments with 12 repetitions
			// gives 38.
			info.setNotExtractedSegments(documentStatistics.getFrequentsInfo().getSegmentCount()
					- documentStatistics.getFrequentsInfo().getRepetitionCount());
			reportInfo.addFileInfo(info);
		}

		ExtractionConfigurationOptions extractionConfigurationOptions = new ExtractionConfigurationOptions();
		extractionConfigurationOptions.setOutputFileBasename(baseName);
		extractionConfigurationOptions.setOneOutputPerInput(serviceConfig.isOneUniquesFilePerTxlf());
		extractionConfigurationOptions.setMaxSegmentsPerOutput(String.valueOf(serviceConfig.getSegmentsNumber()));
		extractionConfigurationOptions.setSortAlphabetically(true);
		reportInfo.setConfigurationOptions(extractionConfigurationOptions);

		List<UniqueFileInfo> uniqueFilesInfo = extractUniqueFilesInfo(serviceConfig, statistics);

		reportInfo.setUniqueFilesInfo(uniqueFilesInfo);

		try {
			FrequentsExtractionReportHtmlPage extractionReportHtmlPage = new FrequentsExtractionReportHtmlPage();
			extractionReportHtmlPage.setConfigFilename(extractionConfigurationOptions.getConfigFile());
			extractionReportHtmlPage.setReportInfo(reportInfo);
			extractionReportHtmlPage.setConfig(analyzerConfig);
			extractionReportHtmlPage.setPathToReportFile(serviceConfig.getReportBaseName());
			extractionReportHtmlPage.build();
		} catch (TmException | IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Splits the total repetition count into files of segmentsNumber each, plus one smaller file
	 * for the remainder. For example, a total of 250 with 100 per file gives base-1.txlf and
	 * base-2.txlf with 100 each and base-3.txlf with 50. A total of 0 gives an empty list, and a
	 * segmentsNumber of 0 throws ArithmeticException.
	 */
	private List<UniqueFileInfo> getUniqueFilesPerSegmentNumber(ExtractUniquesConfiguration serviceConfig,
			StatisticsImpl statistics) {
		int segmentRepetitionSum = 0;

		for (DocumentStatistics documentStatistic : statistics.getDocumentsStatistics()) {
			segmentRepetitionSum += documentStatistic.getFrequentsInfo().getRepetitionCount();
		}

		int fileCount = segmentRepetitionSum / serviceConfig.getSegmentsNumber();

		List<UniqueFileInfo> uniqueFilesInfo = new ArrayList<UniqueFileInfo>();

		for (int i = 1; i <= fileCount; i++) {
			UniqueFileInfo info = new UniqueFileInfo();
			// Unlike the report's base name, this uses the full configured base name, including
			// any directory part.
			info.setFileName(serviceConfig.getBaseName() + DASH + i + TXLF_EXT);
			info.setSegmentNumber(serviceConfig.getSegmentsNumber());
			uniqueFilesInfo.add(info);
		}

		int segmentRepetitionRest = segmentRepetitionSum % serviceConfig.getSegmentsNumber();

		if (segmentRepetitionRest > 0) {
			UniqueFileInfo info = new UniqueFileInfo();
			info.setFileName(serviceConfig.getBaseName() + DASH + (fileCount + 1) + TXLF_EXT);
			info.setSegmentNumber(segmentRepetitionRest);
			uniqueFilesInfo.add(info);
		}

		return uniqueFilesInfo;
	}

	/**
	 * One entry per document that has at least one repetition; documents with none get no entry.
	 * The name is the base name, a dash and the document's file name without its path.
	 */
	private List<UniqueFileInfo> getUniqueFilesPerTxlf(ExtractUniquesConfiguration serviceConfig,
			StatisticsImpl statistics) {
		List<UniqueFileInfo> uniqueFilesInfo = new ArrayList<UniqueFileInfo>();

		for (DocumentStatistics documentStatistic : statistics.getDocumentsStatistics()) {
			if (documentStatistic.getFrequentsInfo().getRepetitionCount() > 0) {
				UniqueFileInfo info = new UniqueFileInfo();

				info.setFileName(serviceConfig.getBaseName() + DASH
						+ FilenameUtils.getName(documentStatistic.getDocumentName()));
				info.setSegmentNumber(documentStatistic.getFrequentsInfo().getRepetitionCount());
				uniqueFilesInfo.add(info);
			}
		}

		return uniqueFilesInfo;
	}

	private ExtractUniquesResult processFiles(ExtractUniquesConfiguration serviceConfig, List<Bilingment> bilingments,
			ProcessMonitor monitor) {
		ExtractUniquesResult result = new ExtractUniquesResult();

		List<String> filePaths = provideXliffFiles(bilingments);
		Locale sourceLocale = serviceConfig.getSourceLocale();
		Locale targetLocale = serviceConfig.getTargetLocale();

		// createComponents fills this list, and it must run before createAnalyzer so the analyzer
		// receives the component.
		List<AnalyzerComponent> components = new ArrayList<AnalyzerComponent>();
		String[] componentIds = createComponents(components, bilingments);
		DocumentGroupAnalyzer groupAnalyzer = createAnalyzer(components);
		Configuration configuration = createBaseConfiguration(serviceConfig);
		AnalyzerConfiguration analyzerConfig = createAnalyzerConfig(configuration, componentIds);
		analyzerConfig.setSourceLocale(sourceLocale);
		analyzerConfig.setTargetLocale(targetLocale);

		// The same configuration map used by the analyzer is handed to the statistics collector.
		StatisticsImpl statistics = new StatisticsImpl(configuration, Integer.MAX_VALUE);
		AdaptedAnalyzerNotificationCallback notificationCallback = new AdaptedAnalyzerNotificationCallback(monitor);
		// Sorting fixes the order in which documents are analyzed, independent of the order of the
		// bilingments.
		Collections.sort(filePaths); // NOSONAR
		DocumentIterator documentIterator = new MultiDocumentIterator(filePaths);
		// The writer choice depends on the same one-file-per-txlf flag that later selects the
		// report layout.
		XliffParagraphWriter writer = provideXliffParagraphWriter(serviceConfig);

		try {
			new ClassLoaderReplacer<Void>(SolrConfigurator.class.getClassLoader()) {
				@Override
				public Void internallCall() {
					try {
						groupAnalyzer.analyze(analyzerConfig, documentIterator, provideReaderFinder(), writer,
								notificationCallback, statistics);
					} catch (InitializeException e) {
						throw new AnalyzerServiceException(
								AN_ERROR_OCCURRED_DURING_EXTRACT_VIEWABLE + e.getLocalizedMessage(), e, true);
					}
					return null;
				}
			}.call();
		} catch (UserAbortException e) {
			throw new ProcessCancelledException();
		} catch (Exception e) {
			throw new AnalyzerServiceException(
					AN_ERROR_OCCURRED_DURING_EXTRACT_VIEWABLE + e.getLocalizedMessage(), e, true);
		} finally {
			disposeDocuments(bilingments);
			monitor.finished();
		}

		// Counts are read only on the success path, since every catch branch above throws.
		FrequentsInfoBean infoBean = statistics.getBatchStatistics().getFrequentsInfo();
		// Errors gathered by the callback during analysis are returned in the result rather than
		// thrown.
		result.addErrors(notificationCallback.getErrors());
		result.setIgnoredCount(infoBean.getIgnoredCount());
		result.setRepetitionCount(infoBean.getRepetitionCount());
		result.setSegmentCount(infoBean.getSegmentCount());

		// The report is built from the same statistics after the result is filled in; a failure
		// here propagates and the filled result is lost.
		generateReport(serviceConfig, analyzerConfig, statistics);

		return result;
	}

	/**
	 * Paths keep the order of the bilingments; processFiles sorts them afterwards.
	 */
	private List<String> provideXliffFiles(List<Bilingment> bilingments) {
		List<String> files = new ArrayList<String>();
		bilingments.forEach(bilingment -> files.add(bilingment.getAbsoluteFilePath()));
		return files;
	}

	/**
	 * With one file per txlf, the writer produces one unique file per input; otherwise it caps
	 * each output file at segmentsNumber segments.
	 */
	private XliffParagraphWriter provideXliffParagraphWriter(ExtractUniquesConfiguration serviceConfig) {
		int segmentNumber = serviceConfig.getSegmentsNumber();
		return (serviceConfig.isOneUniquesFilePerTxlf())
				? new FrequentsPerFileXliffParagraphWriter(serviceConfig.getBaseName())
				: new BoundedFrequentsXliffParagraphWriter(serviceConfig.getBaseName(), segmentNumber);
	}
}
