/*
 * Exports a multilingual project as an SDLT project package. Each valid XLIFF document of every
 * bilingual sub-project is opened and described by its dates, size, segment and word counts. It is
 * then saved as a translated file in a per-locale folder of the temporary export path. The
 * collected descriptions, the project locales and the current user name are handed to
 * SdltProjectWriter. The two services are set and cleared by the add/remove methods and read
 * through synchronized accessors, so both must be bound before exportSdlProject is called.
 */
package org.brarimex.editor.project.exportimport.service.impl;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.DateUtils;
import org.brarimex.editor.commons.utils.FileUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.filters.services.FiltersProjectConfigurationItem;
import org.brarimex.editor.project.exportimport.services.ExportSdlProjectConfiguration;
import org.brarimex.editor.project.exportimport.services.ExportSdltProjectService;
import org.brarimex.editor.project.exportimport.services.ExportSdltProjectServiceException;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.xliff.project.config.XliffDocumentDescriptor;
import org.brarimex.editor.xliff.project.config.XliffFilesProjectConfigurationItem;
import org.brarimex.editor.xliff.services.operator.XliffFileOpenerService;
import org.brarimex.editor.xliff.services.saver.BilingmentSaverConfiguration;
import org.brarimex.editor.xliff.services.saver.BilingmentSaverService;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.sdlt.packages.ExportSdltConfiguration;
import org.brarimex.sdlt.packages.SdltProjectException;
import org.brarimex.sdlt.packages.SdltProjectWriter;
import org.brarimex.sdlt.packages.items.FileAnalysis;
import org.brarimex.sdlt.packages.items.FileDescription;

public class ExportSdltProjectServiceImpl implements ExportSdltProjectService {

	/**
	 * Pattern for every date in a file description. 'T' and 'Z' are literal characters, so the
	 * time is printed in the JVM default time zone. SSSSSS pads the millisecond field to six
	 * digits, so 123 ms prints as 000123.
	 */
	private static final String TIMESTAMP_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z'";

	private BilingmentSaverService _bilingmentSaverService;
	private XliffFileOpenerService _xliffFileOpenerService;

	/**
	 * The translated files are saved to the temporary folder before the writer is invoked. Only
	 * IOException and SdltProjectException from the writer are wrapped in
	 * ExportSdltProjectServiceException. Anything thrown while the XLIFF files are exported
	 * propagates unchanged. The result is the writer's own return value.
	 */
	@Override
	public boolean exportSdlProject(ExportSdlProjectConfiguration config) throws ExportSdltProjectServiceException {

		boolean projectExported = false;

		List<FileDescription> filesDescription = exportXliffFiles(config);

		SdltProjectWriter sdlProjectWriter = new SdltProjectWriter();
		ExportSdltConfiguration sdltConfig = prepareSdltConfiguration(config, filesDescription);

		try {

			projectExported = sdlProjectWriter.write(sdltConfig);

		} catch (IOException | SdltProjectException e) {
			throw new ExportSdltProjectServiceException(e.getMessage(), e);
		}

		return projectExported;
	}

	/**
	 * Copies the paths from the export configuration and takes the source locale in its plain
	 * toString form. The user name comes from the current context, and the target locales are
	 * lowercased by provideTargetLocales.
	 */
	private ExportSdltConfiguration prepareSdltConfiguration(ExportSdlProjectConfiguration config,
			List<FileDescription> filesDescription) {

		MlProject mlProject = config.getMlProject();
		ExportSdltConfiguration sdltConfig = new ExportSdltConfiguration();

		sdltConfig.setExportSdlProjectLocationPath(config.getExportDestinationPath());
		sdltConfig.setTemporaryExportSdlProjectLocationPath(config.getTemporaryExportDestinationPath());
		sdltConfig.setOriginalSdlProjectFilePath(config.getOriginalSdlProjectFilePath());
		sdltConfig.setSourceLocale(mlProject.getSourceLocale().toString());
		sdltConfig.setUsername(ContextHolder.getContext().getUsername());
		sdltConfig.setFiles(filesDescription);

		List<String> targetLanguages = provideTargetLocales(mlProject.getTargetLocales());
		sdltConfig.setTargetLocales(targetLanguages);

		return sdltConfig;
	}

	/**
	 * Keeps the input order, and an empty list gives an empty list. Only the target locales are
	 * lowercased.
	 */
	private List<String> provideTargetLocales(List<Locale> targetLocales) {

		List<String> targetLanguages = new ArrayList<String>();

		for (Locale locale : targetLocales) {
			targetLanguages.add(locale.toString().toLowerCase());
		}

		return targetLanguages;
	}

	/**
	 * Yields one FileDescription per saved document, in the order of bilingual projects and then
	 * of their valid descriptors.
	 */
	private List<FileDescription> exportXliffFiles(ExportSdlProjectConfiguration configuration) {

		MlProject mlProject = configuration.getMlProject();
		ProcessMonitor monitor = configuration.getMonitor();
		String temporaryExportDestinationPath = configuration.getTemporaryExportDestinationPath();

		List<FileDescription> filesDescription = new ArrayList<FileDescription>();

		for (BlProject blProject : mlProject.getBlProjects()) {

			XliffFilesProjectConfigurationItem xliffItem = blProject
					.getProjectConfigurationItem(XliffFilesProjectConfigurationItem.class);

			Collection<XliffDocumentDescriptor> validXliffDescs = xliffItem.getValidXliffDescs();

			for (XliffDocumentDescriptor xliffDocumentDesc : validXliffDescs) {

				String absoluteXliffPath = xliffDocumentDesc.getAbsoluteXliffPath(blProject);
				Bilingment bilingment = getXliffFileOpenerService().openUninitializedDocument(absoluteXliffPath);
				String sourceFilePath = xliffDocumentDesc.getOriginalSourcePath();

				// The description is built before the save call, from the freshly opened document
				// and the XLIFF file on disk.
				filesDescription.add(prepareFileDescription(bilingment, xliffDocumentDesc, absoluteXliffPath));

				BilingmentSaverConfiguration config = prepareBilingmentSaverConfig(monitor,
						temporaryExportDestinationPath, blProject, bilingment, sourceFilePath);

				getBilingmentSaverService().saveTranslatedFile(config);
				bilingment.dispose(true);
			}
		}

		return filesDescription;
	}

	/**
	 * Removes the first match of the target locale string from the display name; replaceFirst
	 * treats that string as a regular expression. It then drops the directory and the extension.
	 * For a locale string L, 'manual_L.txlf' becomes 'manual_.txlf' and then 'manual_'.
	 */
	private String provideTxlfName(Bilingment bilingment) {

		String fileNameWithTxlfExtension = bilingment.getDisplayFilename().replaceFirst(
				bilingment.getTargetLocale().toString(), "");

		return FilenameUtils.getBaseName(fileNameWithTxlfExtension);
	}

	private FileDescription prepareFileDescription(Bilingment bilingment, XliffDocumentDescriptor xliffDocumentDesc,
			String absoluteXliffPath) {

		long lastModifiedDate = DateUtils.getLastModifiedTimestamp(absoluteXliffPath);
		String lastModifiedConverted = convertTimestampToDate(lastModifiedDate);

		String creationDateConverted = convertTimestampToDate(xliffDocumentDesc.getCreationDate());

		FileDescription fileDesc = new FileDescription();
		fileDesc.setFileName(provideTxlfName(bilingment));
		fileDesc.setCreationDate(creationDateConverted);
		// The XLIFF file's modification time is reused for the last modification, analysis and
		// word count timestamps.
		fileDesc.setLastModificationDate(lastModifiedConverted);
		fileDesc.setAnalysisFileTimeStamp(lastModifiedConverted);
		fileDesc.setWordCountTimeStamp(lastModifiedConverted);
		// Uses the locale code here, whereas the folder names and the txlf name use toString().
		fileDesc.setTargetLocale(bilingment.getTargetLocale().getCode());

		File xliffFile = new File(absoluteXliffPath);
		fileDesc.setSize((int) xliffFile.length());

		FileAnalysis fileAnalysis = new FileAnalysis();
		fileAnalysis.setTotalSegmentsCount(bilingment.getTotalSegmentCount());
		fileAnalysis.setTranslatedSegmentsCount(bilingment.getTranslatedSegmentCount());
		fileAnalysis.setWordsCount(bilingment.getWordCount());
		fileDesc.setFileAnalysis(fileAnalysis);

		return fileDesc;
	}

	/**
	 * A new formatter is made on each call, so no SimpleDateFormat instance is shared; that class
	 * is not thread-safe.
	 */
	private String convertTimestampToDate(long timestamp) {

		Date date = new Date(timestamp);
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(TIMESTAMP_FORMAT);

		return simpleDateFormat.format(date);
	}

	private synchronized BilingmentSaverService getBilingmentSaverService() {
		return _bilingmentSaverService;
	}

	private synchronized XliffFileOpenerService getXliffFileOpenerService() {
		return _xliffFileOpenerService;
	}

	/**
	 * Target path is <temporary path>/<target locale>/<source file name with the first locale
	 * match removed>. For example, temporary path '/tmp/exp', locale L and source
	 * '/src/guide_L.docx' give '/tmp/exp/L/guide_.docx'. The filter configuration comes from the
	 * owning multilingual project.
	 */
	private BilingmentSaverConfiguration prepareBilingmentSaverConfig(ProcessMonitor monitor,
			String temporaryExportDestinationPath, BlProject blProject, Bilingment bilingment, String sourceFilePath) {

		BilingmentSaverConfiguration config = new BilingmentSaverConfiguration();

		FiltersProjectConfigurationItem filterItem = blProject.getMlProject()
				.getProjectConfigurationItem(FiltersProjectConfigurationItem.class);
		config.setFilterItem(filterItem);
		config.setMonitor(monitor);
		config.setBilingment(bilingment);
		config.setCreateUniqueTargetFile(false);

		config.setSourceFile(new File(sourceFilePath));

		String targetLocale = bilingment.getTargetLocale().toString();

		StringBuilder targetFilePath = new StringBuilder();
		targetFilePath.append(temporaryExportDestinationPath);
		targetFilePath.append(File.separator);
		targetFilePath.append(targetLocale);
		targetFilePath.append(File.separator);

		// The locale folder is ensured while the builder holds only the folder path, before the
		// file name is appended.
		FileUtils.checkAndCreateDir(targetFilePath.toString());

		String fileName = FilenameUtils.getName(sourceFilePath);
		targetFilePath.append(fileName.replaceFirst(targetLocale, ""));

		config.setTargetFile(new File(targetFilePath.toString()));

		return config;
	}

	private synchronized void setBilingmentSaverService(BilingmentSaverService bilingmentSaverService) {
		_bilingmentSaverService = bilingmentSaverService;
	}

	private synchronized void setXliffFileOpenerService(XliffFileOpenerService xliffFileOpenerService) {
		_xliffFileOpenerService = xliffFileOpenerService;
	}

	protected void addBilingmentSaverService(BilingmentSaverService service) {
		setBilingmentSaverService(service);
	}

	protected void addXliffFileOpenerService(XliffFileOpenerService service) {
		setXliffFileOpenerService(service);
	}

	/**
	 * Clears the field only when the removed service is the one currently held. Removing an old
	 * instance after a newer one was added therefore keeps the newer one. The argument must be
	 * non-null, because equals is called on it.
	 */
	protected void removeBilingmentSaverService(BilingmentSaverService service) {
		if (service.equals(getBilingmentSaverService())) {
			setBilingmentSaverService(null);
		}
	}

	protected void removeXliffFileOpenerService(XliffFileOpenerService service) {
		if (service.equals(getXliffFileOpenerService())) {
			setXliffFileOpenerService(null);
		}
	}

}
