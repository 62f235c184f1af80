/*
 * Produces translation-analysis and cleanup reports from lists of DocumentStatistics, and saves or
 * restores those statistics as an rpt file kept in a configuration store. Analyze reports go to
 * AnalysisStatisticsWriter for CSV, HTML and REPORT_ONLY output, and to a Jasper template for
 * other types. Cleanup reports always take the Jasper path in createReport. The rpt writer walks
 * each statistics object into nested store elements, storing bean properties as two parallel key
 * and value lists, and the reader rebuilds the same beans from the same element names with
 * BeanUtils. Collaborating services are bound and unbound through the OSGi add and remove methods,
 * and the creator service must be bound before any rpt file is read or written.
 */
package org.brarimex.editor.project.report.impl;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.DefaultJasperReportsContext;
import net.sf.jasperreports.engine.JRPropertiesUtil;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.ConvertUtils;
import org.apache.commons.beanutils.Converter;
import org.apache.commons.configuration.BaseConfiguration;
import org.brarimex.configuration.fuzzybands.FuzzyBandDescriptorImpl;
import org.brarimex.configuration.fuzzybands.FuzzyBandsDescriptorImpl;
import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.bilingment.services.BilingmentOperator;
import org.brarimex.editor.branding.services.BrandingService;
import org.brarimex.editor.commons.utils.FilePathUtils;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.configuration.services.AppConfigurationStoreCreatorService;
import org.brarimex.editor.configuration.services.ConfigurationStoreException;
import org.brarimex.editor.configuration.services.ConfigurationStoreService;
import org.brarimex.editor.configuration.services.ElementReference;
import org.brarimex.editor.configuration.services.StorePathUtil;
import org.brarimex.editor.osgi.OSGiUtils;
import org.brarimex.editor.osgi.ResourceUtils;
import org.brarimex.editor.project.report.activator.Activator;
import org.brarimex.editor.project.report.services.ReportException;
import org.brarimex.editor.project.report.services.ReportService;
import org.brarimex.editor.project.report.services.commons.ReportContentType;
import org.brarimex.editor.project.report.services.commons.ReportFileType;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.xliff.model.XliffDocument;
import org.brarimex.tm3.api.ReportFormatEnum;
import org.brarimex.tm3.api.ReportTmTypeEnum;
import org.brarimex.tm3.api.ReportTypeEnum;
import org.brarimex.tm3.api.configuration.leverage.fuzzyBands.FuzzyBandDescriptor;
import org.brarimex.tm3.api.configuration.leverage.fuzzyBands.FuzzyBandsDescriptor;
import org.brarimex.tm3.cleaner.CleanupInfoBean;
import org.brarimex.tm3.leverager.LeverageInfoBean;
import org.brarimex.tm3.leverager.MatchBandBucket;
import org.brarimex.tm3.statistics.DocumentStatistics;
import org.brarimex.tm3.statistics.StatisticsImpl;
import org.brarimex.tm3.statistics.util.AnalysisStatisticsWriter;
import org.brarimex.tm3.statistics.util.ReportHelper;
import org.brarimex.tm3.transcheckext.segmentnotes.SegmentNotesReporter;
import org.brarimex.tm3.transcheckext.segmentnotes.SegmentNotesStatistics;
import org.osgi.framework.Bundle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps no per-call state besides the three bound services; each rpt read or write creates a store
 * under the fixed id RPT_STORE_ID and destroys it before returning normally.
 */
public class ReportServiceImpl implements ReportService {

	public static final String ANALYZER_CSV_JR_PATH = "resources/analyzerReportCsv.jrxml"; //$NON-NLS-1$

	public static final String ANALYZER_JR_PATH = "resources/analyzerReport.jrxml"; //$NON-NLS-1$

	public static final String CLEANUP_JR_PATH = "resources/cleanupReport.jrxml"; //$NON-NLS-1$

	private static final String COMPILER_CLASSPATH = "net.sf.jasperreports.compiler.classpath"; //$NON-NLS-1$

	/**
	 * Property names that prepareValueForWrite drops when their described value is a String: the
	 * class entry plus composite members such as leveragingInfo, cleanupInfo, tmUrl and the bucket
	 * lists, which are written as their own child elements or lists or not at all.
	 */
	private static final List<String> forbiddenKeyList = Collections
			.unmodifiableList(Arrays.asList("class", "leveragingInfo", "tmUrl", //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
					"cleanupInfo", "wordCountInfo", "segmentationInfo", //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
					"frequentsInfo", "configuration", "fuzzyBandsDescriptor", //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
					"fuzzyBands", "matchBandBuckets", "fuzzyRepMatchBandBuckets" //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$
			));

	private static final String IMAGES = "images"; //$NON-NLS-1$

	/**
	 * Name of the list holding bean property names; it is paired index by index with the VALUE
	 * list under the same element.
	 */
	private static final String KEY = "key"; //$NON-NLS-1$

	private static final Logger LOG = LoggerFactory.getLogger(ReportServiceImpl.class);

	private static final String REPORT_CREATION_TIME = "reportCreationTime"; //$NON-NLS-1$

	private static final String RESOURCE_DIR = "/"; //$NON-NLS-1$

	/**
	 * Fixed id under which every rpt read and write registers its temporary configuration store
	 * with the creator service.
	 */
	private static final String RPT_STORE_ID = "rptStore_ID"; //$NON-NLS-1$

	private static final String VALUE = "value"; //$NON-NLS-1$

	private static final String WORD_PERCENTAGES = "wordPercentages"; //$NON-NLS-1$

	/**
	 * Jasper parameter name carrying the includeInternalMatchesAsTmMatches flag.
	 */
	private static final String WRITE_FUZZY_REPS_AS_FUZZY_MATCHES = "writeFuzzyRepsAsFuzzyMatches"; //$NON-NLS-1$

	private BilingmentOperator _bilingmentOperator;

	private BrandingService _branding;

	private AppConfigurationStoreCreatorService _creator;

	@Override
	public void createAnalyzeReport(List<DocumentStatistics> documentsStatistics, String outputPath,
			ReportFileType reportFileType, boolean includeInternalMatchesAsTmMatches, boolean wordPercentages) {

		// CSV, HTML and REPORT_ONLY go through AnalysisStatisticsWriter; any other type, including
		// null, goes to the Jasper path, which rejects null.
		boolean useApForReport = useApForReport(reportFileType);

		if (useApForReport) {
			createAnalyzeReportUsingAP(documentsStatistics, outputPath, reportFileType, includeInternalMatchesAsTmMatches,
					wordPercentages);
		} else {
			createAnalyzeReportUsingJasper(documentsStatistics, outputPath, reportFileType,
					includeInternalMatchesAsTmMatches, wordPercentages);
		}

	}

	/**
	 * Cleanup reports always use the Jasper template, whatever the file type.
	 */
	@Override
	public void createCleanupReport(List<DocumentStatistics> documentsStatistics, String outputPath,
			ReportFileType reportFileType, String reportCreationTime) {

		// Branding images are passed to the template under IMAGES, and the caller's creation time
		// string is passed unchanged.
		List<File> imageFiles = getBranding().getReportImages();

		Map<String, Object> parametersMap = new HashMap<String, Object>();
		parametersMap.put(IMAGES, imageFiles);
		parametersMap.put(REPORT_CREATION_TIME, reportCreationTime);

		createReport(ReportContentType.CLEANUP, documentsStatistics, outputPath, reportFileType, parametersMap);
	}

	public SegmentNotesStatistics createExportSegmentNotesReport(List<Bilingment> documents, String outputFile) {

		// Each Bilingment is unwrapped to its XliffDocument through the bound BilingmentOperator,
		// in input order, before SegmentNotesReporter writes outputFile and returns its
		// statistics.
		final List<XliffDocument> xliffs = new ArrayList<XliffDocument>();

		// unwrap bilingment
		documents.forEach(document -> xliffs.add(getXliffDocument(document)));
		return new SegmentNotesReporter().createReport(xliffs, outputFile);
	}

	/**
	 * Refuses a null file or one that already exists, so an earlier report is never overwritten.
	 * It then writes one documentStatistics element per input entry under a single report root.
	 */
	public void createRptFile(File file, List<DocumentStatistics> documentsStatistics) throws ReportException {

		if (file == null) {
			throw new ReportException("Storing report file is null"); //$NON-NLS-1$
		}
		if (file.exists()) {
			throw new ReportException(String.format("Report file = %s exists", file.getPath())); //$NON-NLS-1$
		}
		if (documentsStatistics == null) {
			throw new ReportException("documentsStatistics is null"); //$NON-NLS-1$
		}

		// The absolute path is passed as both path arguments of createAppConfigurationStore;
		// readRptFile opens its store the same way.
		final String filePath = file.getAbsolutePath();
		// create configuration store
		final ConfigurationStoreService store = getCreator().createAppConfigurationStore(RPT_STORE_ID, filePath,
				filePath);
		
		// add root element
		final ElementReference rootReportElement = store.addProperty(null, "report", null);
		
		// The store is saved in the finally block, so whatever was written before a failure is
		// still flushed. The store is destroyed only after the loop and the save finish without an
		// exception.
		try {
			//write report content info file
			for (DocumentStatistics documentStatistics : documentsStatistics) {
				writeDocumentStatistics(documentStatistics, store, rootReportElement);
			}
		} finally {
			store.save(true);
		}
		// remove store
		getCreator().destroyAppConfigurationStore(RPT_STORE_ID);

	}

	/**
	 * Returns null until addAppConfigurationStoreCreatorService or setCreator binds a service.
	 */
	public AppConfigurationStoreCreatorService getCreator() {
		return _creator;
	}

	/**
	 * Rebuilds DocumentStatistics from an rpt file written by createRptFile, reading either
	 * leveraging data or cleanup data depending on reportContentType. A missing file or a missing
	 * report root raises ReportException; a failure inside one document is logged and that
	 * document is left out.
	 */
	@Override
	public List<DocumentStatistics> readRptFile(File file, ReportContentType reportContentType) throws ReportException {

		if (file == null) {
			throw new ReportException("Reading report file is null"); //$NON-NLS-1$
		}
		if (!file.exists()) {
			throw new ReportException(String.format("Report file = %s doesn't exists", file.getPath())); //$NON-NLS-1$
		}

		final String filePath = file.getAbsolutePath();
		final ConfigurationStoreService store = getCreator().createAppConfigurationStore(RPT_STORE_ID, filePath,
				filePath);
		
		//get report element
		final ElementReference rootReportElement = store.getElement(null, "report");
		if (rootReportElement == null) {
			throw new ReportException(String.format("Report file = %s doesn't have report content", file.getPath())); //$NON-NLS-1$
		}
		
		// store locale converter and add custom locale converter
		final Converter oldLocaleConverter = ConvertUtils.lookup(Locale.class);
		
		// BeanUtils converters are registered process-wide, so the previous Locale converter is
		// saved first and put back in the finally block. While the custom converter is active,
		// stored locale strings become Locale objects, and a string that Locale.checkLocale
		// rejects converts to null instead of stopping population.
		ConvertUtils.register(new Converter() {
			@Override
			@SuppressWarnings({ "rawtypes", "unchecked" })
			public Object convert(Class targetType, Object value) {
				Locale locale = null;
				
				String localeValName = (String) value;
				
				if (Locale.checkLocale(localeValName)) {
					locale = Locale.makeLocale(localeValName);
				}
				return locale;
			}
		}, Locale.class);
		
		// Restoration and store destruction run in finally, so a read failure neither leaves the
		// custom converter registered nor keeps RPT_STORE_ID alive.
		try {
			return readDocumentsStatistics(store, rootReportElement, reportContentType);
		} finally {
			//remove custom locale converter and add old one
			ConvertUtils.deregister(Locale.class);
			ConvertUtils.register(oldLocaleConverter, Locale.class);
			//remove store
			getCreator().destroyAppConfigurationStore(RPT_STORE_ID);
		}
	}

	public void setBranding(BrandingService branding) {
		_branding = branding;
	}

	public void setCreator(AppConfigurationStoreCreatorService creator) {
		_creator = creator;
	}

	private void createAnalyzeReportUsingAP(List<DocumentStatistics> documentsStatistics, String outputPath,
			ReportFileType reportFileType, boolean includeInternalMatchesAsTmMatches, boolean wordPercentages) {

		// Only the three types that useApForReport routes here get a format; HTML and REPORT_ONLY
		// both produce WFP_HTML output.
		ReportFormatEnum reportFormat = null;
		if (reportFileType == ReportFileType.REPORT_ONLY || reportFileType == ReportFileType.HTML) {
			reportFormat = ReportFormatEnum.WFP_HTML;
		} else if (reportFileType == ReportFileType.CSV) {
			reportFormat = ReportFormatEnum.WFP_CSV;
		}

		AnalysisStatisticsWriter analysisStatisticsWriter = new AnalysisStatisticsWriter();
		analysisStatisticsWriter.setWriteFuzzyRepsAsFuzzyMatches(includeInternalMatchesAsTmMatches);
		analysisStatisticsWriter.setWriteWordPercentages(wordPercentages);

		try {
			PrintWriter writer = new PrintWriter(new FileWriter(outputPath));

			// The first list entry is treated as the batch summary: its leveraging info is
			// appended into a fresh StatisticsImpl's batch statistics. An empty list makes get(0)
			// throw IndexOutOfBoundsException, which the catch turns into a ReportException.
			LeverageInfoBean leveragingInfo = documentsStatistics.get(0).getLeveragingInfo();

			StatisticsImpl statisticsImpl = new StatisticsImpl(new BaseConfiguration(), 0);
			LeverageInfoBean newleverageInfo = statisticsImpl.getBatchStatistics().getLeveragingInfo();

			newleverageInfo.append(leveragingInfo);
			// The fuzzy-repetition flag is carried over with its own setter call after append.
			newleverageInfo.setHasFuzzyRepetitions(leveragingInfo.hasFuzzyRepetitions());

			// The StatisticsImpl's document list is cleared and then filled with entries 1 onward
			// only. Example: for [batch, docA, docB] the report lists docA and docB, with batch
			// supplying the batch-level leveraging info.
			statisticsImpl.getDocumentsStatistics().clear();
			statisticsImpl.getDocumentsStatistics().addAll(documentsStatistics.subList(1, documentsStatistics.size()));

			// Create combined report
			analysisStatisticsWriter.writeReport(statisticsImpl, writer, reportFormat, ReportTypeEnum.FULL,
					ReportTmTypeEnum.PRIMARY_AND_SECONDARY, null);
			writer.close();
		} catch (IOException | IndexOutOfBoundsException e) {
			LOG.error(e.getMessage(), e);

			throw new ReportException(Messages.getString("ReportServiceImpl.1"), true); //$NON-NLS-1$
		}

	}

	private void createAnalyzeReportUsingJasper(List<DocumentStatistics> documentsStatistics, String outputPath,
			ReportFileType reportFileType, boolean includeInternalMatchesAsTmMatches, boolean wordPercentages) {

		// The two flags travel to the template as parameters; unlike the cleanup path, no creation
		// time is passed.
		List<File> imageFiles = getBranding().getReportImages();

		Map<String, Object> parametersMap = new HashMap<String, Object>();
		parametersMap.put(IMAGES, imageFiles);
		parametersMap.put(WORD_PERCENTAGES, wordPercentages);
		parametersMap.put(WRITE_FUZZY_REPS_AS_FUZZY_MATCHES, includeInternalMatchesAsTmMatches);

		createReport(ReportContentType.ANALYZE, documentsStatistics, outputPath, reportFileType, parametersMap);

	}

	/**
	 * Shared Jasper path for both content types. It looks up the jrxml template, checks the output
	 * path and file type, points the Jasper compiler classpath at the OSGi system path and runs
	 * ReportHelper.createReport. Any RuntimeException from these steps is logged and rethrown as a
	 * ReportException with a localized message.
	 */
	private void createReport(ReportContentType reportContentType, List<DocumentStatistics> documentsStatistics,
			String outputPath, ReportFileType reportFileType, Map<String, Object> parametersMap) {

		ClassLoader oldLoader = null;
		try {
			File statisticsReportFile = getReportJR(reportContentType);

			if (StringUtils.isEmpty(outputPath)) {
				String message = "Bad report output path"; //$NON-NLS-1$
				throw new ReportException(message);
			}

			File outputFile = new File(outputPath);

			if (reportFileType == null) {
				throw new ReportException("null report file type"); //$NON-NLS-1$
			}

			// Joining the OSGi system path with * gives the compiler a wildcard classpath entry.
			// The property lives in the shared default context, so it also applies to later
			// reports.
			String classpath = FilePathUtils.path(OSGiUtils.getSyspath(), "*"); //$NON-NLS-1$
			DefaultJasperReportsContext jasperContext = DefaultJasperReportsContext.getInstance();

			// Reset compiler classpath property
			JRPropertiesUtil jrPropertiesUtil = JRPropertiesUtil.getInstance(jasperContext);
			jrPropertiesUtil.setProperty(COMPILER_CLASSPATH, classpath);

			// Template compilation and filling run with ReportHelper's class loader as the context
			// loader; the old loader is remembered first so finally can restore it on the calling
			// thread.
			oldLoader = Thread.currentThread().getContextClassLoader();
			Thread.currentThread().setContextClassLoader(ReportHelper.class.getClassLoader());

			ReportHelper.createReport(statisticsReportFile, parametersMap, documentsStatistics,
					reportFileType.getFoundationReportType(), outputFile, outputFile.getParent());

		} catch (RuntimeException e) {
			LOG.error(e.getMessage(), e);
			throw new ReportException(Messages.getString("ReportServiceImpl.0"), true); //$NON-NLS-1$
		} finally {
			// oldLoader is still null when a failure happened before the swap, so the thread's
			// loader is restored only when it was actually replaced.
			if (oldLoader != null) {
				Thread.currentThread().setContextClassLoader(oldLoader);
			}

			// Logs the compiler classpath in effect after the run, to help diagnose template
			// compilation problems.
			DefaultJasperReportsContext jasperContext = DefaultJasperReportsContext.getInstance();
			if (LOG.isDebugEnabled()) {
				LOG.debug("Classpath:{}", JRPropertiesUtil //$NON-NLS-1$
						.getInstance(jasperContext).getProperty(COMPILER_CLASSPATH));
			}
		}
	}

	/**
	 * Takes the first file the bundle resolves for ANALYZER_JR_PATH; a null or empty result raises
	 * ReportException.
	 */
	private File getAnalyzeReportJR() {
		final Bundle bundle = Activator.getContext().getBundle();
		final List<File> reportFiles = ResourceUtils.getInstance().getFiles(bundle, RESOURCE_DIR, ANALYZER_JR_PATH);

		if (reportFiles != null && !reportFiles.isEmpty()) {
			return reportFiles.get(0);
		} else {
			String message = "Report jrxml file not found"; //$NON-NLS-1$
			throw new ReportException(message);
		}
	}

	/** Getters - setters * */

	private synchronized BilingmentOperator getBilingmentOperator() {
		return _bilingmentOperator;
	}

	private BrandingService getBranding() {
		return _branding;
	}

	/**
	 * Same lookup for CLEANUP_JR_PATH, raising ReportException with the extra false argument when
	 * nothing is found.
	 */
	private File getCleanupReportJR() {

		List<File> reportFiles = ResourceUtils.getInstance().getFiles(Activator.getContext().getBundle(), RESOURCE_DIR,
				CLEANUP_JR_PATH);

		if (reportFiles != null && !reportFiles.isEmpty()) {
			return reportFiles.get(0);
		} else {
			throw new ReportException("Report jrxml file not found", false); //$NON-NLS-1$
		}
	}

	/**
	 * Reads one scalar property; an empty string becomes null, and a store error is logged and
	 * also yields null.
	 */
	private String getFieldValue(ConfigurationStoreService store, ElementReference reportElement, String fieldName) {
		String fieldValue = null;
		try {
			fieldValue = prepareValueForRead(store.getProperty(reportElement, fieldName));
		} catch (ConfigurationStoreException e) {
			reportReadingError(e);
		}
		return fieldValue;
	}

	/**
	 * Parses one stored integer and returns 0 when anything fails. Example: an empty stored count
	 * becomes null in prepareValueForRead, Integer.parseInt(null) throws NumberFormatException,
	 * the error is logged and 0 is returned.
	 */
	private int getIntegerPropertyValue(ConfigurationStoreService store, ElementReference reportElement,
			String fieldName) {
		int fieldValue = 0;
		try {
			String propertyValue = prepareValueForRead(store.getProperty(reportElement, fieldName));
			fieldValue = Integer.parseInt(propertyValue);
		} catch (ConfigurationStoreException | NumberFormatException e) {
			reportReadingError(e);
		}
		return fieldValue;
	}

	/**
	 * Returns the stored list, or the empty list created up front when the store throws.
	 */
	private List<String> getListValue(ConfigurationStoreService store, ElementReference reportElement,
			String fieldName) {
		List<String> listValue = new ArrayList<String>();
		try {
			listValue = store.getList(reportElement, fieldName);
		} catch (ConfigurationStoreException e) {
			reportReadingError(e);
		}
		return listValue;
	}

	/**
	 * Only ANALYZE and CLEANUP map to a template; any other value, including null, leaves the file
	 * null and raises ReportException.
	 */
	private File getReportJR(ReportContentType contentType) {
		File statisticsReportFile = null;
		if (contentType == ReportContentType.ANALYZE) {
			statisticsReportFile = getAnalyzeReportJR();
		}
		if (contentType == ReportContentType.CLEANUP) {
			statisticsReportFile = getCleanupReportJR();
		}
		if (statisticsReportFile == null) {
			String message = "Report jrxml file not found for provided type"; //$NON-NLS-1$
			throw new ReportException(message);
		}
		return statisticsReportFile;
	}

	/**
	 * Goes through the synchronized getter, so a concurrent rebind of the operator is seen.
	 */
	private XliffDocument getXliffDocument(Bilingment bilingment) {
		return getBilingmentOperator().unwrapDocument(bilingment, XliffDocument.class);
	}

	/**
	 * Beans metadata has to be the same for simple fields of bean (String, int)
	 */
	private void populateSimpleFieldsFromStore(ConfigurationStoreService store, ElementReference elementReference,
			Object targetObject) {

		// Inverse of writeSimpleValuesToStore: the KEY and VALUE lists are zipped by position into
		// a map, and BeanUtils.populate sets each named property, converting the string with the
		// registered converters. Lists of different length raise ReportException, and a repeated
		// key keeps its last value. Example: keys [a, b] with values [1, x] set property a from 1
		// and property b from x.
		List<String> keyList = getListValue(store, elementReference, KEY);
		List<String> valueList = getListValue(store, elementReference, VALUE);

		Map<String, String> propertiesMap = new HashMap<String, String>();

		Iterator<String> keyIterator = keyList.iterator();
		Iterator<String> valueIterator = valueList.iterator();
		while (keyIterator.hasNext() && valueIterator.hasNext()) {
			String key = keyIterator.next();
			String value = valueIterator.next();
			propertiesMap.put(key, value);
		}

		if (keyIterator.hasNext() || valueIterator.hasNext()) {
			throw new ReportException("error during read");
		}

		// Reflection and conversion failures are logged and reported as a generic read error.
		try {
			BeanUtils.populate(targetObject, propertiesMap);
		} catch (IllegalAccessException | InvocationTargetException | IllegalArgumentException e) {
			LOG.error(e.getMessage(), e);
			throw new ReportException("error during read");
		}
	}

	/**
	 * Null and empty strings both come back as null, so absent values are treated alike on read.
	 */
	private String prepareValueForRead(String fieldValue) {
		return StringUtils.isEmpty(fieldValue) ? null : fieldValue;
	}

	/**
	 * Only String and Integer values are stored. A null, any other type, and a String under a
	 * forbiddenKeyList name return null and are left out by the caller. Example: key class with a
	 * String value gives null, key name with value x gives x, and an Integer 5 gives 5 as text.
	 */
	private String prepareValueForWrite(String key, Object value) {
		String storeValue = null;

		if (value != null) {
			if (value instanceof String) {
				String stringValue = (String) value;
				if (!forbiddenKeyList.contains(key)) {
					storeValue = stringValue;
				}

			} else if (value instanceof Integer) {
				storeValue = Integer.toString(((Integer) value).intValue());
			}
		}
		return storeValue;
	}

	/**
	 * Rebuilds cleanup info from the cleanupInfo child element: simple fields first, then the
	 * eight counts written by writeCleanUpInfo. Four counts are replayed with one add call per
	 * unit; the others go through add methods that take the whole count. Example: cleanedCount 3
	 * gives three addCleanedCount calls. A count that cannot be read comes back as 0 and adds
	 * nothing.
	 */
	private CleanupInfoBean readCleanUpInfo(ConfigurationStoreService store, ElementReference reportElement) {

		ElementReference cleanUpInfoElement = store.getElement(reportElement, "cleanupInfo");

		CleanupInfoBean cleanUpInfoBean = new CleanupInfoBean();

		// populate non-collection data
		populateSimpleFieldsFromStore(store, cleanUpInfoElement, cleanUpInfoBean);

		int cleanedCount = getIntegerPropertyValue(store, cleanUpInfoElement, "cleanedCount");
		int emptyTargetCount = getIntegerPropertyValue(store, cleanUpInfoElement, "emptyTargetCount");
		int errorCount = getIntegerPropertyValue(store, cleanUpInfoElement, "errorCount");
		int ignoredCount = getIntegerPropertyValue(store, cleanUpInfoElement, "ignoredCount");
		int notUpdatedCount = getIntegerPropertyValue(store, cleanUpInfoElement, "notUpdatedCount");
		int segmentCount = getIntegerPropertyValue(store, cleanUpInfoElement, "segmentCount");
		int updatedCount = getIntegerPropertyValue(store, cleanUpInfoElement, "updatedCount");
		int targetTooLongCount = getIntegerPropertyValue(store, cleanUpInfoElement, "targetTooLongCount");

		for (int i = 0; i < cleanedCount; i++) {
			cleanUpInfoBean.addCleanedCount();
		}
		for (int i = 0; i < emptyTargetCount; i++) {
			cleanUpInfoBean.addEmptyTarget();
		}
		for (int i = 0; i < ignoredCount; i++) {
			cleanUpInfoBean.addIgnored();
		}
		for (int i = 0; i < targetTooLongCount; i++) {
			cleanUpInfoBean.addTargetTooLongError();
		}

		cleanUpInfoBean.addNotUpdated(notUpdatedCount);
		cleanUpInfoBean.addSegmentCount(segmentCount);
		cleanUpInfoBean.addUpdateSuccess(updatedCount);
		cleanUpInfoBean.addUpdateErrors(errorCount);

		return cleanUpInfoBean;
	}

	/**
	 * Counts the documentStatistics children and fetches each one by a 1-based array path from
	 * StorePathUtil. A failure in one document is logged and that entry is skipped, so the result
	 * can be shorter than the count. A content type other than ANALYZE or CLEANUP adds nothing.
	 */
	private List<DocumentStatistics> readDocumentsStatistics(ConfigurationStoreService store,
			ElementReference rootReportElement, ReportContentType reportContentType) {
		int documentsStatisticsInXml = store.countElements(rootReportElement, "documentStatistics");
		List<DocumentStatistics> documentsStatistics = new ArrayList<DocumentStatistics>(documentsStatisticsInXml);

		// read all report content
		for (int i = 1; i <= documentsStatisticsInXml; i++) {
			try {
				ElementReference reportElement = store.getElement(rootReportElement,
						StorePathUtil.arrayElement("documentStatistics", i)); //$NON-NLS-1$
				if (reportContentType == ReportContentType.ANALYZE) {
					documentsStatistics.add(readDocumentStatisticsForAnalyze(store, reportElement));
				}

				if (reportContentType == ReportContentType.CLEANUP) {
					documentsStatistics.add(readDocumentStatisticsForCleanup(store, reportElement));
				}
			} catch (Exception e) {
				LOG.error(e.getMessage(), e);
			}
		}

		return documentsStatistics;
	}

	/**
	 * Analyze documents get their simple fields and the nested leveraging info; cleanup data in
	 * the same element is not read.
	 */
	private DocumentStatistics readDocumentStatisticsForAnalyze(ConfigurationStoreService store,
			ElementReference reportElement) {
		DocumentStatistics documentStatistics = new DocumentStatistics(new BaseConfiguration());

		populateSimpleFieldsFromStore(store, reportElement, documentStatistics);

		LeverageInfoBean leveragingInfo = readLeveragingInfo(store, reportElement);
		documentStatistics.setLeveragingInfo(leveragingInfo);

		return documentStatistics;
	}

	/**
	 * Cleanup counterpart: simple fields plus cleanup info, without reading the leveraging info.
	 */
	private DocumentStatistics readDocumentStatisticsForCleanup(ConfigurationStoreService store,
			ElementReference reportElement) {
		DocumentStatistics documentStatistics = new DocumentStatistics(new BaseConfiguration());

		populateSimpleFieldsFromStore(store, reportElement, documentStatistics);

		CleanupInfoBean cleanupInfoBean = readCleanUpInfo(store, reportElement);
		documentStatistics.setCleanupInfo(cleanupInfoBean);

		return documentStatistics;
	}

	/**
	 * Reads back the descriptors written by writeFuzzyBandsDesriptor, so the element names,
	 * spelling included, must match the writer. Each band starts as FuzzyBandDescriptorImpl(null,
	 * 0, 0), and its fields are then filled from the stored key and value lists.
	 */
	private FuzzyBandsDescriptor readFuzzyBandDesriptor(ConfigurationStoreService store,
			ElementReference leveragingInfoElement) {
		ElementReference fuzzyBandsDesriptorsElement = store.getElement(leveragingInfoElement,
				"fuzzyBandsDesriptors"); //$NON-NLS-1$
		List<FuzzyBandDescriptor> fuzzyBandDescriptorList = new ArrayList<FuzzyBandDescriptor>();
		int fuzzyBandsDesriptorsSize = store.countElements(fuzzyBandsDesriptorsElement, "fuzzyBandDesriptors"); //$NON-NLS-1$
		for (int i = 1; i <= fuzzyBandsDesriptorsSize; i++) {
			ElementReference fuzzyBandDesriptorsElement = store.getElement(fuzzyBandsDesriptorsElement,
					StorePathUtil.arrayElement("fuzzyBandDesriptors", i));
			FuzzyBandDescriptorImpl fuzzyBandDescriptor = new FuzzyBandDescriptorImpl(null, 0, 0);
			populateSimpleFieldsFromStore(store, fuzzyBandDesriptorsElement, fuzzyBandDescriptor);
			fuzzyBandDescriptorList.add(fuzzyBandDescriptor);
		}
		return new FuzzyBandsDescriptorImpl(fuzzyBandDescriptorList);
	}

	/**
	 * Builds the fuzzy band descriptor first because the LeverageInfoBean constructor takes it. It
	 * then fills the simple fields, the TM URL list and the flag; a missing flag parses as false,
	 * since Boolean.parseBoolean(null) is false.
	 */
	private LeverageInfoBean readLeveragingInfo(ConfigurationStoreService store, ElementReference reportElement) {
		// read leveragingInfo
		ElementReference leveragingInfoElement = store.getElement(reportElement, "leveragingInfo"); //$NON-NLS-1$
		FuzzyBandsDescriptor fuzzyBandsDescriptor = readFuzzyBandDesriptor(store, leveragingInfoElement);
		LeverageInfoBean leverageInfo = new LeverageInfoBean(fuzzyBandsDescriptor);

		populateSimpleFieldsFromStore(store, leveragingInfoElement, leverageInfo);

		List<String> tmUrl = getListValue(store, leveragingInfoElement, "tmUrl"); //$NON-NLS-1$

		boolean hasFuzzyRepetitions = Boolean
				.parseBoolean(getFieldValue(store, leveragingInfoElement, "hasFuzzyRepetitions")); //$NON-NLS-1$

		// read matchBandBuckets0
		List<MatchBandBucket> matchBandBuckets0 = readMatchBandBuckets(store, leveragingInfoElement,
				"matchBandBuckets0"); //$NON-NLS-1$

		// read matchBandBuckets1
		List<MatchBandBucket> matchBandBuckets1 = readMatchBandBuckets(store, leveragingInfoElement,
				"matchBandBuckets1"); //$NON-NLS-1$

		// read fuzzyRepMatchBandBuckets0
		List<MatchBandBucket> fuzzyRepMatchBandBuckets0 = readMatchBandBuckets(store, leveragingInfoElement,
				"fuzzyRepMatchBandBuckets0"); //$NON-NLS-1$

		// read fuzzyRepMatchBandBuckets1
		List<MatchBandBucket> fuzzyRepMatchBandBuckets1 = readMatchBandBuckets(store, leveragingInfoElement,
				"fuzzyRepMatchBandBuckets1"); //$NON-NLS-1$

		leverageInfo.setTmUrl(tmUrl.toArray(new String[tmUrl.size()]));
		leverageInfo.setHasFuzzyRepetitions(hasFuzzyRepetitions);

		// The lists returned by the getters are cleared and refilled with the stored buckets, for
		// indices 0 and 1 of both bucket kinds.
		leverageInfo.getMatchBandBuckets(0).clear();
		leverageInfo.getMatchBandBuckets(0).addAll(matchBandBuckets0);

		leverageInfo.getMatchBandBuckets(1).clear();
		leverageInfo.getMatchBandBuckets(1).addAll(matchBandBuckets1);

		leverageInfo.getFuzzyRepMatchBandBuckets(0).clear();
		leverageInfo.getFuzzyRepMatchBandBuckets(0).addAll(fuzzyRepMatchBandBuckets0);

		leverageInfo.getFuzzyRepMatchBandBuckets(1).clear();
		leverageInfo.getFuzzyRepMatchBandBuckets(1).addAll(fuzzyRepMatchBandBuckets1);

		leverageInfo.getMatchBandBuckets(0).get(0);

		return leverageInfo;
	}

	/**
	 * Reads the buckets under the given container name in stored order, 1-based; each bucket is
	 * filled only from its simple fields.
	 */
	private List<MatchBandBucket> readMatchBandBuckets(ConfigurationStoreService store,
			ElementReference leveragingInfoElement, String path) {
		List<MatchBandBucket> matchBandBucketList = new ArrayList<MatchBandBucket>();

		ElementReference matchBandBucketsElement = store.getElement(leveragingInfoElement, path);

		int matchBandBucketSize = store.countElements(matchBandBucketsElement, "matchBandBucket"); //$NON-NLS-1$

		for (int i = 1; i <= matchBandBucketSize; i++) {

			ElementReference matchBandBucketElement = store.getElement(matchBandBucketsElement,
					StorePathUtil.arrayElement("matchBandBucket", i)); //$NON-NLS-1$

			MatchBandBucket matchBandBucket = new MatchBandBucket();

			populateSimpleFieldsFromStore(store, matchBandBucketElement, matchBandBucket);

			matchBandBucketList.add(matchBandBucket);
		}
		return matchBandBucketList;
	}

	/**
	 * Logs a fixed notice plus the exception, after which the caller continues with its fallback
	 * value.
	 */
	private void reportReadingError(Exception e) {
		LOG.error("Some report data could not be read from report xml"); //$NON-NLS-1$
		LOG.error(e.getMessage(), e);
	}

	private synchronized void setBilingmentOperator(BilingmentOperator bilingmentOperator) {
		_bilingmentOperator = bilingmentOperator;
	}

	/**
	 * Chooses AnalysisStatisticsWriter output for these three types; this check and the format
	 * choice in createAnalyzeReportUsingAP must list the same types, or the writer gets a null
	 * format.
	 */
	private boolean useApForReport(ReportFileType reportFileType) {

		return reportFileType == ReportFileType.CSV || reportFileType == ReportFileType.HTML
				|| reportFileType == ReportFileType.REPORT_ONLY;
	}

	/** Save data at rpt file methods * */

	private void writeCleanUpInfo(ConfigurationStoreService store, CleanupInfoBean cleanupInfo,
			ElementReference documentStatistcsElement) {
		// Each count is written as its own property beside the simple key and value lists, under
		// the names readCleanUpInfo reads back.
		ElementReference cleanupInfoElement = store.addProperty(documentStatistcsElement, "cleanupInfo", null);

		// write simple fields
		writeSimpleValuesToStore(store, cleanupInfo, cleanupInfoElement);

		// write undescribable fields
		store.addProperty(cleanupInfoElement, "cleanedCount", Integer.toString(cleanupInfo.getCleanedCount()));
		store.addProperty(cleanupInfoElement, "emptyTargetCount", Integer.toString(cleanupInfo.getEmptyTargetCount()));
		store.addProperty(cleanupInfoElement, "errorCount", Integer.toString(cleanupInfo.getErrorCount()));
		store.addProperty(cleanupInfoElement, "ignoredCount", Integer.toString(cleanupInfo.getIgnoredCount()));
		store.addProperty(cleanupInfoElement, "notUpdatedCount", Integer.toString(cleanupInfo.getNotUpdatedCount()));
		store.addProperty(cleanupInfoElement, "segmentCount", Integer.toString(cleanupInfo.getSegmentCount()));
		store.addProperty(cleanupInfoElement, "updatedCount", Integer.toString(cleanupInfo.getUpdatedCount()));
		store.addProperty(cleanupInfoElement, "targetTooLongCount",
				Integer.toString(cleanupInfo.getTargetTooLongCount()));
	}

	/**
	 * Writes both the cleanup and the leveraging parts for every document, whatever the report
	 * kind; readDocumentsStatistics later picks one part by content type. Both getters must return
	 * non-null objects here.
	 */
	private void writeDocumentStatistics(DocumentStatistics documentStatistics, ConfigurationStoreService store,
			ElementReference rootReportElement) {

		// add documentStatistcsElement instance in rpt file
		final ElementReference documentStatistcsElement = store.addProperty(rootReportElement, "documentStatistics",
				null);

		// write simple fields
		writeSimpleValuesToStore(store, documentStatistics, documentStatistcsElement);

		// write cleanup info
		final CleanupInfoBean cleanupInfo = documentStatistics.getCleanupInfo();
		writeCleanUpInfo(store, cleanupInfo, documentStatistcsElement);

		// write leveragingInfo
		final LeverageInfoBean leveragingInfo = documentStatistics.getLeveragingInfo();
		writeLeveragingInfo(leveragingInfo, store, documentStatistcsElement);
	}

	/**
	 * Writes one fuzzyBandDesriptors child per band, in list order, each holding only that band's
	 * simple key and value lists.
	 */
	private void writeFuzzyBandsDesriptor(List<FuzzyBandDescriptor> fuzzyBandsDesriptor,
			ConfigurationStoreService store, ElementReference leveragingInfoElement) {
		ElementReference fuzzyBandsDesriptorsElement = store.addProperty(leveragingInfoElement,
				"fuzzyBandsDesriptors", null);
		for (FuzzyBandDescriptor fuzzyBandDescriptor : fuzzyBandsDesriptor) {
			ElementReference fuzzyBandDesriptorsElement = store.addProperty(fuzzyBandsDesriptorsElement,
					"fuzzyBandDesriptors", null);
			writeSimpleValuesToStore(store, fuzzyBandDescriptor, fuzzyBandDesriptorsElement);
		}
	}

	/**
	 * Mirrors readLeveragingInfo: simple fields, then TM URLs when present, the fuzzy flag as true
	 * or false text, the band descriptors and four bucket containers named by kind and index.
	 */
	private void writeLeveragingInfo(LeverageInfoBean leveragingInfo, ConfigurationStoreService store,
			ElementReference documentStatistcsElement) {
		// leveragingInfo
		ElementReference leveragingInfoElement = store.addProperty(documentStatistcsElement, "leveragingInfo", null);

		// write simple fields
		writeSimpleValuesToStore(store, leveragingInfo, leveragingInfoElement);

		String[] tmUrl = leveragingInfo.getTmUrl();

		// A null URL array writes no tmUrl list at all.
		if (tmUrl != null) {
			store.addList(leveragingInfoElement, "tmUrl", Arrays.asList(tmUrl), false); //$NON-NLS-1$
		}
		boolean hasFuzzyRepetitions = leveragingInfo.hasFuzzyRepetitions();

		store.addProperty(leveragingInfoElement, "hasFuzzyRepetitions", Boolean.toString(hasFuzzyRepetitions)); //$NON-NLS-1$

		// write FuzzyBandsDesriptor
		FuzzyBandsDescriptor fuzzyBandsDescriptor = leveragingInfo.getFuzzyBandsDescriptor();
		List<FuzzyBandDescriptor> fuzzyBandsDesriptor = fuzzyBandsDescriptor.getFuzzyBands();

		List<MatchBandBucket> matchBandBuckets0 = leveragingInfo.getMatchBandBuckets(0);
		List<MatchBandBucket> matchBandBuckets1 = leveragingInfo.getMatchBandBuckets(1);
		List<MatchBandBucket> fuzzyRepMatchBandBuckets0 = leveragingInfo.getFuzzyRepMatchBandBuckets(0);
		List<MatchBandBucket> fuzzyRepMatchBandBuckets1 = leveragingInfo.getFuzzyRepMatchBandBuckets(1);

		writeFuzzyBandsDesriptor(fuzzyBandsDesriptor, store, leveragingInfoElement);

		writeMatchBandBucketList(matchBandBuckets0, store, leveragingInfoElement, "matchBandBuckets0");
		writeMatchBandBucketList(matchBandBuckets1, store, leveragingInfoElement, "matchBandBuckets1");
		writeMatchBandBucketList(fuzzyRepMatchBandBuckets0, store, leveragingInfoElement, "fuzzyRepMatchBandBuckets0");
		writeMatchBandBucketList(fuzzyRepMatchBandBuckets1, store, leveragingInfoElement, "fuzzyRepMatchBandBuckets1");

	}

	/**
	 * An empty bucket list still writes its container element, so the reader counts zero buckets
	 * under an existing element.
	 */
	private void writeMatchBandBucketList(List<MatchBandBucket> matchBandBucketList,
			ConfigurationStoreService store, ElementReference leveragingInfoElement, String elementName) {
		final ElementReference matchBandBucketsElement = store.addProperty(leveragingInfoElement,
				elementName, null);
		for (MatchBandBucket matchBandBucket : matchBandBucketList) {
			final ElementReference matchBandBucketElement = store.addProperty(matchBandBucketsElement,
					"matchBandBucket", null);
			writeSimpleValuesToStore(store, matchBandBucket, matchBandBucketElement);
		}
	}
	
	/**
	 * Beans metadata has to be the same for simple fields of bean (String, int)
	 */
	private void writeSimpleValuesToStore(ConfigurationStoreService store, Object objectToStore,
			ElementReference elementReference) {

		// A key and its value are appended together only when the value survives
		// prepareValueForWrite, so both lists stay the same length and index-aligned, as
		// populateSimpleFieldsFromStore requires. A reflection failure is logged, and the element
		// then gets no lists.
		try {
			Map<String, ? extends Object> describedProperties = BeanUtils.describe(objectToStore);

			List<String> keys = new ArrayList<String>();
			List<String> values = new ArrayList<String>();

			for (Map.Entry<String, ? extends Object> describedProperty : describedProperties.entrySet()) {
				String key = describedProperty.getKey();
				String storeValue = prepareValueForWrite(key, describedProperty.getValue());
				if (storeValue != null) {
					keys.add(key);
					values.add(storeValue);
				}
			}

			store.addList(elementReference, KEY, keys, false);
			store.addList(elementReference, VALUE, values, false);

		} catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
			LOG.error(e.getMessage(), e);
		}

	}

	/** OsgiDependency **/

	protected void addAppConfigurationStoreCreatorService(AppConfigurationStoreCreatorService service) {
		setCreator(service);
	}

	/**
	 * Goes through the synchronized setter, matching the synchronized getter used when unwrapping
	 * documents.
	 */
	protected void addBilingmentOperator(BilingmentOperator service) {
		setBilingmentOperator(service);
	}

	protected void addBrandingService(BrandingService service) {
		setBranding(service);
	}

	/**
	 * Unbinding clears the field only when the departing service equals the bound one. Removing an
	 * older instance after a newer one was bound therefore leaves the newer binding in place; the
	 * other two remove methods follow the same rule.
	 */
	protected void removeAppConfigurationStoreCreatorService(AppConfigurationStoreCreatorService service) {
		if (service.equals(getCreator())) {
			setCreator(null);
		}
	}

	protected void removeBilingmentOperator(BilingmentOperator service) {
		if (service.equals(getBilingmentOperator())) {
			setBilingmentOperator(null);
		}
	}

	protected void removeBrandingService(BrandingService service) {
		if (service.equals(getBranding())) {
			setBranding(null);
		}
	}
}
