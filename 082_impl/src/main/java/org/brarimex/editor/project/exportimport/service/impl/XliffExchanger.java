/*
 * Converts between a project's XLIFF configuration and an exchangeable item that carries XLIFF
 * files through an archive. For export, createExchangeableItem turns the selected descriptors into
 * XliffFileDescription entries, each wrapping a StorableFile and, when a mapper is given, a source
 * file id. For import, populateConfigurationItem checks its arguments and resolves a target
 * directory that must already exist. It then either records extraction targets only for XLIFF
 * names the project already has, or builds fresh descriptors that replace any with the same
 * resolved path. Both public static methods delegate to one shared helper that keeps no state; the
 * caller's extraction map is filled as a side effect.
 */
package org.brarimex.editor.project.exportimport.service.impl;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FilenameUtils;
import org.brarimex.editor.commons.utils.ReplaceForbiddenCharsUtils;
import org.brarimex.editor.commons.utils.SetUtils;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.project.exportimport.services.ProjectExchanger;
import org.brarimex.editor.project.exportimport.services.ProjectExchangerException;
import org.brarimex.editor.project.manager.services.util.ProjectCreatorDirUtils;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.xliff.project.config.XliffDocumentDescriptor;
import org.brarimex.editor.xliff.project.config.XliffFilesProjectConfigurationItem;
import org.brarimex.foundation3.exchangeproject.items.StorableFile;
import org.brarimex.foundation3.exchangeproject.items.XliffFileDescription;
import org.brarimex.foundation3.exchangeproject.items.XliffFilesExchangeableItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XliffExchanger extends ProjectExchanger {
	private static class XliffExchangerHelper {
		private void checkParam(XliffFilesExchangeableItem exchangeableItem,
				XliffFilesProjectConfigurationItem xliffProjectItem, Map<String, File> extractionMap,
				SourceFileMapper sourceFileMapper, boolean onlyUpdateExisting) throws ProjectExchangerException {
			if (xliffProjectItem == null || exchangeableItem == null || extractionMap == null
					|| (sourceFileMapper == null && !onlyUpdateExisting)) {
				throw new ProjectExchangerException("Null parameter(s)", false);
			}
		}

		/**
		 * Nothing is created on disk. The path is only wrapped in a File, and a missing directory
		 * aborts the whole import before any entry is added to the extraction map.
		 */
		private File createDefaultDir(String defaultPath) throws ProjectExchangerException {
			File defaultDir = new File(defaultPath);
			if (!defaultDir.exists()) {
				throw new ProjectExchangerException("Default dir does not exist", false);
			}
			return defaultDir;
		}

		private XliffFileDescription createXliffFileDescription(BlProject blProject, String archiveBasePath,
				SourceFileMapper mapper, XliffDocumentDescriptor documentDescriptor, Map<File, File> replacementFiles) {
			File xliffFile = new File(documentDescriptor.getAbsoluteXliffPath(blProject));
			if (replacementFiles != null) {
				File replacement = replacementFiles.get(xliffFile.getAbsoluteFile());
				if (replacement != null) {
					xliffFile = replacement;
				}
			}
			StorableFile storable = new StorableFile(xliffFile, xliffFile.getParentFile(), archiveBasePath);
			XliffFileDescription xliffFileDescription = null;
			String sourceFileLocation = documentDescriptor.getOriginalSourcePath();
			xliffFileDescription = new XliffFileDescription(storable);
			// Without a mapper, no source id is set at all. A mapper that returns no id only
			// triggers a warning, so the description is still exported.
			if (mapper != null) {
				String id = mapper.getSourceFileId(sourceFileLocation);
				xliffFileDescription.setSourceFileId(id);
				if (id == null) {
					LOG.warn("No id found for the source file \"{}\"", sourceFileLocation);
				}
			}
			return xliffFileDescription;
		}

		private XliffDocumentDescriptor createXliffFileDescriptor(Map<String, File> extractionMap,
				SourceFileMapper sourceFileMapper, File defaultDir, XliffFileDescription xliffFileDescription,
				boolean keepAbsolutePath) {
			String sourceFileId = xliffFileDescription.getSourceFileId();
			String sourceFilePath = sourceFileMapper.getSourceFilePath(sourceFileId);
			if (StringUtils.isEmpty(sourceFilePath)) {
				LOG.debug("No sourceFilePath found for sourceFileId: {}", sourceFileId);
			}
			StorableFile storableFile = xliffFileDescription.getXliffFile();
			String archivePath = storableFile.getArchivePath();
			String fileName = ReplaceForbiddenCharsUtils.replaceForbiddenChars(FilenameUtils.getName(archivePath));
			File extractedFile = new File(defaultDir, fileName);
			extractionMap.put(archivePath, extractedFile);
			// The absolute path is stored only when the caller chose an explicit directory.
			// Otherwise the descriptor holds just the file name, relative to the project's default
			// XLIFF location.
			String absoluteXliffPath = keepAbsolutePath ? extractedFile.getAbsolutePath() : null;
			// The file counts as standalone when no source path is known or the source's name
			// equals the XLIFF name. For example, source "/src/a.html" with file name "a.html.xlf"
			// is not standalone, so the working source path stays "/src/a.html".
			boolean standalone = sourceFilePath == null || new File(sourceFilePath).getName().equals(fileName);
			String workingSourcePath = standalone ? null : sourceFilePath;
			return new XliffDocumentDescriptor(sourceFileId, sourceFilePath, workingSourcePath, absoluteXliffPath,
					fileName);
		}

		private Set<String> extractXliffNames(XliffFilesExchangeableItem exchangeableItem)
				throws ProjectExchangerException {
			List<XliffFileDescription> exchangeableXliffFileList = exchangeableItem.getXliffFileList();
			if (exchangeableXliffFileList == null) {
				throw new ProjectExchangerException("Null List<XliffFileDescription>", false);
			}
			Set<String> exchangedProjectXliffFiles = new HashSet<String>(exchangeableXliffFileList.size());
			for (XliffFileDescription xliffFileDescription : exchangeableXliffFileList) {
				StorableFile xliffStorableFile = xliffFileDescription.getXliffFile();
				if (xliffStorableFile == null) {
					throw new ProjectExchangerException("Null StorableFile", false);
				}
				// Only the last path segment is kept, so archive entries in different folders with
				// the same name collapse to one entry in the set.
				exchangedProjectXliffFiles.add(FilenameUtils.getName(xliffStorableFile.getArchivePath()));
			}
			return exchangedProjectXliffFiles;
		}

		private Set<String> extracXliffNames(XliffFilesProjectConfigurationItem xliffItem)
				throws ProjectExchangerException {
			Collection<XliffDocumentDescriptor> descs = xliffItem.getValidXliffDescs();
			Set<String> currentProjectXliffFiles = new HashSet<String>(descs.size());
			for (XliffDocumentDescriptor desc : descs) {
				currentProjectXliffFiles.add(desc.getXliffName());
			}
			return currentProjectXliffFiles;
		}

		/**
		 * Keys are resolved absolute XLIFF paths; if two descriptors resolve to the same path, the
		 * later one overwrites the earlier.
		 */
		private Map<String, XliffDocumentDescriptor> prepareXliffDescriptorMap(BlProject blProject,
				XliffFilesProjectConfigurationItem xliffProjectItem) {
			Map<String, XliffDocumentDescriptor> map = new HashMap<>();
			Collection<XliffDocumentDescriptor> descriptions = xliffProjectItem.getValidXliffDescs();
			for (XliffDocumentDescriptor desc : descriptions) {
				String absXliffPath = desc.getAbsoluteXliffPath(blProject);
				map.put(absXliffPath, desc);
			}
			return map;
		}

		private void updateAllXliff(BlProject blProject, XliffFilesExchangeableItem exchangeableItem,
				XliffFilesProjectConfigurationItem xliffProjectItem, Map<String, File> extractionMap,
				SourceFileMapper sourceFileMapper, File defaultDir, boolean keepAbsolutePath) {
			// The index is built once from the descriptors present before the import, so it never
			// sees descriptors added inside the loop.
			Map<String, XliffDocumentDescriptor> descriptorsMap = prepareXliffDescriptorMap(blProject, xliffProjectItem);
			for (XliffFileDescription xliffFileDescription : exchangeableItem.getXliffFileList()) {
				XliffDocumentDescriptor descriptor = createXliffFileDescriptor(extractionMap, sourceFileMapper,
						defaultDir, xliffFileDescription, keepAbsolutePath);
				// An existing descriptor for the same file is removed before the new one is added,
				// so re-importing a file replaces its configuration entry instead of duplicating
				// it.
				XliffDocumentDescriptor previousDescriptor = descriptorsMap
						.get(descriptor.getAbsoluteXliffPath(blProject));
				if (previousDescriptor != null) {
					xliffProjectItem.removeXliffDocumentDescriptor(previousDescriptor);
				}
				xliffProjectItem.addXliffDocumentDescriptor(descriptor);
			}
		}

		private void updateExisting(Set<String> existing, XliffFilesExchangeableItem exchangeableItem, File defaultDir,
				Map<String, File> extractionMap) {
			for (XliffFileDescription xliffFileDescription : exchangeableItem.getXliffFileList()) {
				StorableFile storableFile = xliffFileDescription.getXliffFile();
				String archivePath = storableFile.getArchivePath();
				String fileName = FilenameUtils.getName(archivePath);
				if (existing.contains(fileName)) {
					File extractedFile = new File(defaultDir, fileName);
					extractionMap.put(archivePath, extractedFile);
					LOG.info("Updated xliff file: {}", extractedFile.getPath());
				}
			}
		}

		protected XliffFilesExchangeableItem createExchangeableItem(BlProject blProject,
				XliffFilesProjectConfigurationItem xliffItem, List<String> xliffIdsToExport, String archiveBasePath,
				SourceFileMapper mapper, Map<File, File> replacementFiles) {
			XliffFilesExchangeableItem exchangeableItem = new XliffFilesExchangeableItem();
			// The empty item above is discarded here; callers receive null, not an empty item.
			if (xliffItem == null) {
				LOG.error("Null projectItem");
				return null;
			}
			Collection<XliffDocumentDescriptor> descs;
			// A null id list exports every valid descriptor. Otherwise the ids are resolved in
			// their given order and unknown ids are skipped, so an empty or fully unknown list
			// yields an item with an empty file list.
			if (xliffIdsToExport == null) {
				descs = xliffItem.getValidXliffDescs();
			} else {
				descs = new ArrayList<>();
				for (String xliffIdToExport : xliffIdsToExport) {
					XliffDocumentDescriptor desc = xliffItem.getXliffDescriptorById(xliffIdToExport);
					if (desc != null) {
						descs.add(desc);
					}
				}
			}
			List<XliffFileDescription> xliffList = new ArrayList<XliffFileDescription>();
			for (XliffDocumentDescriptor desc : descs) {
				XliffFileDescription xliffFileDescription = createXliffFileDescription(blProject, archiveBasePath,
						mapper, desc, replacementFiles);
				xliffList.add(xliffFileDescription);
			}
			exchangeableItem.setXliffFileList(xliffList);
			return exchangeableItem;
		}

		protected void populateConfigurationItem(BlProject blProject, XliffFilesExchangeableItem exchangeableItem,
				XliffFilesProjectConfigurationItem xliffProjectItem, Map<String, File> extractionMap,
				SourceFileMapper sourceFileMapper, boolean onlyUpdateExisting, File xliffDir)
				throws ProjectExchangerException {
			checkParam(exchangeableItem, xliffProjectItem, extractionMap, sourceFileMapper, onlyUpdateExisting);
			String defaultPath;
			boolean keepAbsolutePath;
			// An explicit directory switches the new descriptors to absolute paths. Without one,
			// the project's default XLIFF directory is used and only file names are stored.
			if (xliffDir != null) {
				defaultPath = xliffDir.getAbsolutePath();
				keepAbsolutePath = true;
			} else {
				defaultPath = ProjectCreatorDirUtils.getDefaultXliffPath(blProject);
				keepAbsolutePath = false;
			}
			File defaultDir = createDefaultDir(defaultPath);
			if (onlyUpdateExisting) {
				Set<String> currentProjectXliffFiles = extracXliffNames(xliffProjectItem);
				Set<String> exchangedXliffFiles = extractXliffNames(exchangeableItem);
				// Only names present on both sides are updated. For example, a project with
				// {a.xlf, b.xlf} and an archive with {b.xlf, c.xlf} gives {b.xlf}, so only b.xlf
				// is extracted.
				Set<String> existing = SetUtils.findIntersection(currentProjectXliffFiles, exchangedXliffFiles);
				// An empty intersection is not an error; it is logged, and updateExisting then
				// adds nothing to the map.
				if (existing.isEmpty()) {
					LOG.debug("There are no compatible files to update.");
				}
				updateExisting(existing, exchangeableItem, defaultDir, extractionMap);
			} else {
				updateAllXliff(blProject, exchangeableItem, xliffProjectItem, extractionMap, sourceFileMapper,
						defaultDir, keepAbsolutePath);
			}
		}
	}

	/**
	 * A single shared instance is enough because the helper keeps no fields between calls.
	 */
	private static XliffExchangerHelper helper = new XliffExchangerHelper();

	/**
	 * The nested helper logs through this logger too, so all messages appear under XliffExchanger.
	 */
	private static final Logger LOG = LoggerFactory.getLogger(XliffExchanger.class);

	public static XliffFilesExchangeableItem createExchangeableItem(BlProject blProject,
			XliffFilesProjectConfigurationItem projectItem, List<String> xliffIdsToExport, String archiveBasePath,
			SourceFileMapper mapper, Map<File, File> replacementFiles) {
		return helper.createExchangeableItem(blProject, projectItem, xliffIdsToExport, archiveBasePath, mapper,
				replacementFiles);
	}

	public static void populateConfigurationItem(BlProject blProject, XliffFilesExchangeableItem xliffExchangeableItem,
			XliffFilesProjectConfigurationItem xliffConfigurationItem, Map<String, File> extractionMap,
			SourceFileMapper sourceFileMapper, boolean onlyUpdateExisting, File xliffDir)
			throws ProjectExchangerException {
		helper.populateConfigurationItem(blProject, xliffExchangeableItem, xliffConfigurationItem,
				extractionMap, sourceFileMapper, onlyUpdateExisting, xliffDir);
	}
}
