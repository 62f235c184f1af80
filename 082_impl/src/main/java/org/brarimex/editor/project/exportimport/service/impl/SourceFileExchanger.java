/*
 * Converts a project's source files between the project configuration and an exchangeable item, in
 * both directions. For export, createExchangeableItem numbers each valid project source file from
 * 0 and describes it as a local file stored under a "source" archive path. For import,
 * populateConfigurationItem checks its arguments, makes sure the target directory exists, then
 * walks each description. Stored files get a target file inside that directory, are recorded in
 * the caller's extraction map and in a new SourceFileMapper, and become project source files;
 * remote descriptions are registered with the restrictive resources service instead.
 */
package org.brarimex.editor.project.exportimport.service.impl;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.io.FilenameUtils;
import org.brarimex.editor.commons.utils.ReplaceForbiddenCharsUtils;
import org.brarimex.editor.project.exportimport.services.ProjectExchanger;
import org.brarimex.editor.project.exportimport.services.ProjectExchangerException;
import org.brarimex.editor.project.services.AbstractResourceFile;
import org.brarimex.editor.project.services.RestrictiveResourcesService;
import org.brarimex.editor.project.services.configuration.AbstractProjectSourceFile;
import org.brarimex.editor.project.services.configuration.FileType;
import org.brarimex.editor.project.services.configuration.ProjectSourceFile;
import org.brarimex.editor.project.services.configuration.SourceFilesProjectConfigurationItem;
import org.brarimex.editor.project.services.model.SourceFileInfo;
import org.brarimex.foundation3.exchangeproject.items.LocationType;
import org.brarimex.foundation3.exchangeproject.items.SourceFileDescription;
import org.brarimex.foundation3.exchangeproject.items.SourceFilesExchangeableItem;
import org.brarimex.foundation3.exchangeproject.items.StorableFile;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SourceFileExchanger extends ProjectExchanger {

    private static class SourceFileExchangerHelper {

        /**
         * A null configuration item or extraction map is rejected up front because both are
         * written to later, while a null exchangeable item is allowed and treated as an empty
         * list.
         */
        private void checkParam(SourceFilesProjectConfigurationItem sourceProjectItem,
                Map<String, File> extractionMap) throws ProjectExchangerException {
            if (sourceProjectItem == null || extractionMap == null) {
                throw new ProjectExchangerException("Null parameter(s)");
            }
        }

        /**
         * Every file built here is marked supported and of file type and points at the absolute
         * target path; its name is whatever the caller passes in.
         */
        private ProjectSourceFile createProjectSourceFile(String fileName, File extractedFile) {
            ProjectSourceFile projectSourceFile = new ProjectSourceFile();
            projectSourceFile.setName(fileName);
            projectSourceFile.setPath(extractedFile.getAbsolutePath());
            projectSourceFile.setSupported(true);
            projectSourceFile.setType(FileType.FILE);
            return projectSourceFile;
        }

        /**
         * Local files are keyed by absolute target path, so two descriptions resolving to the same
         * target leave only the later one. Remote files go to the service, not into the returned
         * map. Other descriptions, and local ones rejected by prepareLocalSourceFile, are only
         * logged.
         */
        private Map<String, AbstractProjectSourceFile> createProjectSourceFiles(Map<String, File> extractionMap,
                SourceFileMapper mapper, List<SourceFileDescription> sourceExchangeableFileList, File sourceDir,
                RestrictiveResourcesService restrictiveResourcesService) throws ProjectExchangerException {
            Map<String, AbstractProjectSourceFile> projectSourceFiles = new HashMap<>();

            for (SourceFileDescription desc : sourceExchangeableFileList) {
                if (desc.getStorable() != null) {
                    AbstractProjectSourceFile projectSourceFileStorable = prepareLocalSourceFile(extractionMap, mapper,
                            sourceDir, desc);
                    if (projectSourceFileStorable != null) {
                        projectSourceFiles.put(projectSourceFileStorable.getPath(), projectSourceFileStorable);
                    } else {
                        LOG.error("Invalid source file: {}", desc.getFileName());
                    }
                } else if (Objects.equals(desc.getLocation(), LocationType.REMOTE)) {
                    AbstractResourceFile fileInfo = prepareRemoteSourceFile(desc);
                    restrictiveResourcesService.addResource(fileInfo);
                } else {
                    LOG.error("Invalid source file: {}", desc.getFileName());
                }
            }
            return projectSourceFiles;
        }

        /**
         * A null item yields an empty list, but an item whose own list is null is an error.
         */
        private List<SourceFileDescription> getSourceExchangeableFileList(
                SourceFilesExchangeableItem sourceExchangeableItem) throws ProjectExchangerException {
            List<SourceFileDescription> sourceExchangeableFileList = sourceExchangeableItem != null
                    ? sourceExchangeableItem.getFileList()
                    : new ArrayList<SourceFileDescription>();
            if (sourceExchangeableFileList == null) {
                throw new ProjectExchangerException("Null List<SourceFileDescription>");
            }
            return sourceExchangeableFileList;
        }

        /**
         * Traced: "source/dir/a.txt" has three elements, so the subpath is "dir/a.txt"; it has a
         * parent and takes the first branch. "source/a.txt" and a lone "a.txt" have no parent and
         * take the flat branch.
         */
        private AbstractProjectSourceFile prepareLocalSourceFile(Map<String, File> extractionMap, SourceFileMapper
                mapper, File sourceDir, SourceFileDescription desc) {
            StorableFile storable = desc.getStorable();
            Path archivePath = new File(storable.getArchivePath()).toPath();
            // skip 'source/' directory; a single element, e.g. "source\b.txt" written with a
            // separator foreign to this platform, is taken as a bare file name below
            Path subFilePath = archivePath.getNameCount() < 2 ? archivePath
                    : archivePath.subpath(1, archivePath.getNameCount());
            ProjectSourceFile result;
            if (subFilePath.getParent() != null) {
                // Only the relative part under the source directory is sanitized; the project file
                // name set below keeps the unsanitized subpath.
                Path correctedPath = ReplaceForbiddenCharsUtils.replaceForbiddenCharsFromPath(subFilePath);
                File extractedFile = new File(sourceDir, correctedPath.toString());
                // A path that normalizes to the source directory itself or outside it, for example
                // through ".." elements, yields null: nothing is recorded for it and the caller
                // logs it.
                if (!isInsideDir(sourceDir, extractedFile)) {
                    return null;
                }
                // Creates the intermediate directories of the target; the file itself is not
                // created here.
                extractedFile.getParentFile().mkdirs();

                // The extraction map is keyed by the archive path exactly as stored, while the
                // mapper is keyed by the absolute target path; both refer to the same target file.
                extractionMap.put(storable.getArchivePath(), extractedFile);
                mapper.add(extractedFile.getAbsolutePath(), desc.getSourceFileId());

                result = createProjectSourceFile(subFilePath.toString(), extractedFile);
            } else {
                // has no 'parent' dir; subFilePath is a simple file name without dirs
                String filename = ReplaceForbiddenCharsUtils.replaceForbiddenChars(FilenameUtils
                        .getName(archivePath.toString()));
                File extractedFile = new File(sourceDir, filename);
                if (!isInsideDir(sourceDir, extractedFile)) {
                    return null;
                }
                // No directories are made here because the file sits directly in sourceDir, which
                // providSourceDir has already created.
                extractionMap.put(storable.getArchivePath(), extractedFile);
                mapper.add(extractedFile.getAbsolutePath(), desc.getSourceFileId());

                result = createProjectSourceFile(filename, extractedFile);
            }
            return result;
        }

        /**
         * Compares normalized absolute paths, so "x/../../y" is judged by where it really points.
         * Path.startsWith matches whole elements, so "/src2/f" is not inside "/src". The directory
         * itself is excluded, so an empty or "." name cannot target it.
         */
        private boolean isInsideDir(File dir, File file) {
            Path base = dir.toPath().toAbsolutePath().normalize();
            Path target = file.toPath().toAbsolutePath().normalize();
            return target.startsWith(base) && !target.equals(base);
        }

        /**
         * Remote files carry only id, name and the user-access flag. A name with extension exactly
         * "pdf" is renamed to the docx extension, e.g. "report.pdf" becomes "report.docx", while
         * "report.PDF" is kept because the check is case-sensitive.
         */
        private AbstractResourceFile prepareRemoteSourceFile(SourceFileDescription desc) {
            String sourceId = desc.getSourceFileId();
            String name = desc.getFileName();
            String extension = FilenameUtils.getExtension(name);
            if (PDF.equals(extension)) {
                name = FilenameUtils.getBaseName(name) + "." + DOCX;
            }
            boolean accessibleByUser = desc.isAccessibleByUser();
            return new SourceFileInfo(sourceId, name, accessibleByUser);
        }

        /**
         * Creates the directory and any missing parents when the path does not exist yet, then
         * returns it.
         */
        private File providSourceDir(String sourceDirPath) throws ProjectExchangerException {
            File sourceDir = new File(sourceDirPath);
            if (!sourceDir.exists()) {
                sourceDir.mkdirs();
            }
            return sourceDir;
        }

        /**
         * A null configuration item yields an item whose file list is never set; only a warning is
         * logged.
         */
        protected SourceFilesExchangeableItem createExchangeableItem(
                SourceFilesProjectConfigurationItem sourceConfigurationItem) {

            SourceFilesExchangeableItem exchangeableItem = new SourceFilesExchangeableItem();
            if (sourceConfigurationItem == null) {
                LOG.warn("Null sourceConfigurationItem");
                return exchangeableItem;
            }

            List<SourceFileDescription> sourceFileDescriptionList = new ArrayList<>();
            // Ids are the position among valid source files as strings, "0", "1" and so on, so
            // they are unique within one export.
            int sourceFileIdCnt = 0;
            for (AbstractProjectSourceFile projectSourceFile : sourceConfigurationItem.getValidProjectSourceFiles()) {
                File file = new File(projectSourceFile.getPath());

                // The archive path is "source", the platform separator, then the file name. Import
                // drops that first element again, so a file named "dir/a.txt" comes back as
                // "dir/a.txt" under the target directory.
                StorableFile storable = new StorableFile(file, "source" + File.separator + projectSourceFile
                        .getName());

                String sourceFileId = Integer.toString(sourceFileIdCnt++);
                SourceFileDescription sourceFileDescription = new SourceFileDescription(sourceFileId,
                        LocationType.LOCAL, true, storable);

                sourceFileDescriptionList.add(sourceFileDescription);
            }

            exchangeableItem.setFileList(sourceFileDescriptionList);
            return exchangeableItem;
        }

        /**
         * Returns a fresh mapper from absolute target paths to source file ids for the local files
         * and fills the caller's extraction map as a side effect. The collected files reach the
         * configuration item in one call, only after every description has been processed.
         */
        protected SourceFileMapper populateConfigurationItem(SourceFilesExchangeableItem sourceExchangeableItem,
                SourceFilesProjectConfigurationItem sourceProjectItem, String sourceDirPath,
                Map<String, File> extractionMap, RestrictiveResourcesService restrictiveResourcesService)
                throws ProjectExchangerException {
            checkParam(sourceProjectItem, extractionMap);
            SourceFileMapper mapper = new SourceFileMapper();
            List<SourceFileDescription> sourceExchangeableFileList = getSourceExchangeableFileList(
                    sourceExchangeableItem);
            File sourceDir = providSourceDir(sourceDirPath);

            Map<String, AbstractProjectSourceFile> projectSourceFiles =
                    createProjectSourceFiles(extractionMap, mapper, sourceExchangeableFileList, sourceDir,
                            restrictiveResourcesService);
            sourceProjectItem.addSourceFilesWithoutDuplicatedPaths(projectSourceFiles);
            return mapper;
        }
    }

    /**
     * One helper serves every static call; it holds no fields, so nothing carries over between
     * calls.
     */
    private static SourceFileExchangerHelper helper = new SourceFileExchangerHelper();

    /**
     * Matched exactly against remote file extensions, so only lower-case "pdf" triggers the
     * rename.
     */
    private static final String PDF = "pdf";

    private static final String DOCX = "docx";

    private static final Logger LOG = LoggerFactory.getLogger(SourceFileExchanger.class);

    public static SourceFilesExchangeableItem createExchangeableItem(
            SourceFilesProjectConfigurationItem sourceConfigurationItem) throws ProjectExchangerException {
        return helper.createExchangeableItem(sourceConfigurationItem);
    }

    /**
     * sourceDir is a path string; the directory is created if missing before any target files are
     * placed in it.
     */
    public static SourceFileMapper populateConfigurationItem(SourceFilesExchangeableItem sourceExchangeableItem,
            SourceFilesProjectConfigurationItem sourceProjectConfigurationItem, String sourceDir,
            Map<String, File> extractionMap, RestrictiveResourcesService restrictiveResourcesService)
            throws ProjectExchangerException {
        return helper.populateConfigurationItem(sourceExchangeableItem, sourceProjectConfigurationItem,
                sourceDir, extractionMap, restrictiveResourcesService);
    }
}
