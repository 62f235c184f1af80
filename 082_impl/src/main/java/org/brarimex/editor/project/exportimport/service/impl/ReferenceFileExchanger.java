/*
 * Carries a project's reference files through export and import. Export gives each listed local
 * file a distinct path under the archive's reference folder. Import makes sure the project's
 * references folder exists and lists what it already holds. For each archived file, it picks a
 * name that clashes neither with those files nor with names chosen earlier in the same batch, and
 * records in the caller's extraction map where each archive entry should land. Remote entries
 * bypass the folder and go to the restrictive-resources service.
 */
package org.brarimex.editor.project.exportimport.service.impl;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.io.FilenameUtils;
import org.brarimex.editor.commons.string.FileNameString;
import org.brarimex.editor.commons.utils.FilePathUtils;
import org.brarimex.editor.commons.utils.ReplaceForbiddenCharsUtils;
import org.brarimex.editor.name.UniqueNameGenerator;
import org.brarimex.editor.name.creator.SimpleNameCreator;
import org.brarimex.editor.name.matcher.SimpleNameMatcher;
import org.brarimex.editor.project.exportimport.services.ProjectExchanger;
import org.brarimex.editor.project.exportimport.services.ProjectExchangerException;
import org.brarimex.editor.project.manager.services.util.ProjectCreatorDirUtils;
import org.brarimex.editor.project.services.AbstractResourceFile;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.RestrictiveResourcesService;
import org.brarimex.editor.project.services.configuration.AbstractProjectReferenceFile;
import org.brarimex.editor.project.services.configuration.FileType;
import org.brarimex.editor.project.services.configuration.ProjectReferenceFile;
import org.brarimex.editor.project.services.configuration.ReferenceFilesProjectConfigurationItem;
import org.brarimex.editor.project.services.model.ReferenceFileInfo;
import org.brarimex.foundation3.exchangeproject.items.LocationType;
import org.brarimex.foundation3.exchangeproject.items.ReferenceFileDescription;
import org.brarimex.foundation3.exchangeproject.items.ReferenceFilesExchangeableItem;
import org.brarimex.foundation3.exchangeproject.items.StorableFile;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReferenceFileExchanger extends ProjectExchanger {

    /**
     * Holds no fields, so the single static instance in the outer class serves every call.
     */
    private static class ReferenceFileExchangerHelper {

        /**
         * Guards the import path: if any of the three arguments is null, the import aborts with
         * ProjectExchangerException before the folder is touched or anything is added to the item.
         */
        private void checkParam(ReferenceFilesExchangeableItem referenceFilesExchangeableItem,
                ReferenceFilesProjectConfigurationItem referenceFilesProjectConfigurationItem,
                Map<String, File> extractionMap) throws ProjectExchangerException {
            if (referenceFilesExchangeableItem == null || referenceFilesProjectConfigurationItem == null
                    || extractionMap == null) {
                throw new ProjectExchangerException("Null parameter(s)", false); //$NON-NLS-1$
            }
        }

        /**
         * Reduces the archive path to its last name component, replaces forbidden characters, then
         * asks the generator for a name that is unique against existingNames under the default
         * folder. The result is looked up with the very key placed in the one-element set. Only
         * the final name component of the generated value is returned, so a generated path
         * containing folders still yields a bare file name. For example, archive path
         * <elem>/1/a.txt gives the candidate a.txt.
         */
        private String generatUniqueFileName(UniqueNameGenerator uniqueNameGenerator, File defaultDirectory,
                List<FileNameString> existingNames, String archivePath) {
            String fileName = ReplaceForbiddenCharsUtils.replaceForbiddenChars(FilenameUtils.getName(archivePath));
            FileNameString fileNameString = new FileNameString(fileName);

            Collection<FileNameString> referenceFiles = new HashSet<>();
            referenceFiles.add(fileNameString);
            String newBasePath = defaultDirectory.getPath();
            SimpleNameMatcher matcher = new SimpleNameMatcher();
            SimpleNameCreator creator = new SimpleNameCreator();
            Map<FileNameString, FileNameString> fileNameCollection = uniqueNameGenerator.generateNames(existingNames,
                    referenceFiles, newBasePath, matcher, creator);

            fileNameString = fileNameCollection.get(referenceFiles.iterator().next());

            File file = new File(fileNameString.toString());
            return file.getName();
        }

        /**
         * Chooses the local name and records archivePath mapped to its destination file in
         * extractionMap, so the caller knows where to extract that entry. It then returns a FILE
         * reference entry pointing at the absolute destination path. The file itself is not
         * written here.
         */
        private AbstractProjectReferenceFile prepareLocalRefFile(Map<String, File> extractionMap,
                UniqueNameGenerator uniqueNameGenerator, File defaultDirectory, List<FileNameString> existingNames,
                StorableFile storable) {
            String archivePath = storable.getArchivePath();
            String fileName = generatUniqueFileName(uniqueNameGenerator, defaultDirectory, existingNames, archivePath);
            File extractedFile = new File(defaultDirectory, fileName);
            extractionMap.put(archivePath, extractedFile);

            ProjectReferenceFile refFile = new ProjectReferenceFile();
            refFile.setName(fileName);
            refFile.setPath(extractedFile.getAbsolutePath());
            refFile.setType(FileType.FILE);
            return refFile;
        }

        /**
         * Remote entries carry only a name; an entry the user cannot access yields null instead of
         * a ReferenceFileInfo.
         */
        private AbstractResourceFile prepareRemoteRefFile(ReferenceFileDescription desc) {
            boolean accessible = desc.isAccessibleByUser();
            String name = desc.getFileName();
            return accessible ? new ReferenceFileInfo(name, accessible) : null;
        }

        /**
         * Obtains the project's references folder path from ProjectCreatorDirUtils and fails with
         * ProjectExchangerException if that folder does not exist afterwards.
         */
        private File provideDefaultDirectory(MlProject mlProject) throws ProjectExchangerException {
            String defaultPath = ProjectCreatorDirUtils.createReferencesFolder(mlProject);
            File defaultDirectory = new File(defaultPath);

            if (!defaultDirectory.exists()) {
                throw new ProjectExchangerException("Non existing default directory"); //$NON-NLS-1$
            }
            return defaultDirectory;
        }

        /**
         * Treats a missing list as empty, so the import loop simply does nothing.
         */
        private List<ReferenceFileDescription> provideExchangeableFileList(
                ReferenceFilesExchangeableItem referenceFilesExchangeableItem) {
            List<ReferenceFileDescription> referenceFileList = referenceFilesExchangeableItem.getFileList();
            if (referenceFileList == null) {
                referenceFileList = new ArrayList<>(0);
            }
            return referenceFileList;
        }

        /**
         * Export direction: turns each valid flat file path into a LOCAL, user-accessible archive
         * entry. A null item or a null list raises ProjectExchangerException; an empty list gives
         * an item with an empty file list.
         */
        protected ReferenceFilesExchangeableItem createExchangeableItem(
                ReferenceFilesProjectConfigurationItem referenceFilesConfigurationItem)
                throws ProjectExchangerException {
            if (referenceFilesConfigurationItem == null) {
                throw new ProjectExchangerException("Null parameter(s)"); //$NON-NLS-1$
            }

            // Every entry goes to the archive under the reference element folder by its bare name;
            // a repeated name is placed in a numbered subfolder so archive paths stay distinct.
            List<String> referenceFileList = referenceFilesConfigurationItem.getValidFlatFileList();

            if (referenceFileList == null) {
                throw new ProjectExchangerException("Null referenceFileList"); //$NON-NLS-1$
            }

            ReferenceFilesExchangeableItem exchangeableItem = new ReferenceFilesExchangeableItem();
            List<ReferenceFileDescription> storableFileList = new ArrayList<>(referenceFileList.size());
            Set<String> usedPaths = new HashSet<>();
            for (String filePah : referenceFileList) {
                File file = new File(filePah);
                String path = FilePathUtils.path(
                        new String[] { ReferenceFileExchanger.ARCHIVE_PATH_ELEM_REFERENCE, file.getName() });
                // usedPaths.add returns false for a path already taken, so the counter climbs
                // until a free path is found. For example, three files all named a.txt get
                // <elem>/a.txt, <elem>/1/a.txt and <elem>/2/a.txt, where <elem> is
                // ARCHIVE_PATH_ELEM_REFERENCE. usedPaths exists only for the current call, so
                // uniqueness holds only within one export.
                for (int i = 1; !usedPaths.add(path); i++) {
                    path = FilePathUtils.path(new String[] { ReferenceFileExchanger.ARCHIVE_PATH_ELEM_REFERENCE,
                            String.valueOf(i), file.getName() });
                }
                StorableFile storableFile = new StorableFile(file, path);
                storableFileList.add(new ReferenceFileDescription(LocationType.LOCAL, true, storableFile));
            }
            exchangeableItem.setFileList(storableFileList);

            return exchangeableItem;
        }

        /**
         * Import direction. Order matters: the references folder must exist before its current
         * contents are listed as existingNames, and those names must be known before any new name
         * is generated. Each description goes one of three ways: a stored file becomes a local
         * reference, a REMOTE entry without a stored file goes to the restrictive-resources
         * service, and anything else is logged and skipped.
         */
        protected void populateConfigurationItem(MlProject mlProject,
                ReferenceFilesExchangeableItem referenceFilesExchangeableItem,
                ReferenceFilesProjectConfigurationItem referenceFilesProjectItem, Map<String, File> extractionMap,
                UniqueNameGenerator uniqueNameGenerator, RestrictiveResourcesService restrictiveService)
                throws ProjectExchangerException {
            checkParam(referenceFilesExchangeableItem, referenceFilesProjectItem, extractionMap);
            List<ReferenceFileDescription> referenceExchangeableFileList = provideExchangeableFileList(
                    referenceFilesExchangeableItem);
            File defaultDirectory = provideDefaultDirectory(mlProject);
            List<FileNameString> existingNames = ReferenceFileExchanger
                    .provideExistingReferenceFileList(defaultDirectory.getPath());
            for (ReferenceFileDescription desc : referenceExchangeableFileList) {
                StorableFile storable = desc.getStorable();
                // A stored file is treated as local whatever location the description states.
                if (storable != null) {
                    AbstractProjectReferenceFile localRefFile = prepareLocalRefFile(extractionMap, uniqueNameGenerator,
                            defaultDirectory, existingNames, storable);
                    referenceFilesProjectItem.addReferenceFile(localRefFile);
                    // Adds each chosen name so later entries in the same batch avoid it; this adds
                    // the bare name, matching the directory listing.
                    existingNames.add(new FileNameString(localRefFile.getName()));
                } else {
                    if (Objects.equals(desc.getLocation(), LocationType.REMOTE)) {
                        AbstractResourceFile remoteRefFile = prepareRemoteRefFile(desc);
                        restrictiveService.addResource(remoteRefFile);
                    } else {
                        LOG.error("Invalid reference file: {}", desc.getFileName()); //$NON-NLS-1$
                    }
                }
            }
        }
    }

    /**
     * Both values are read from the Messages bundle when the class loads.
     * ARCHIVE_PATH_ELEM_REFERENCE is the first path element of every exported archive path.
     */
    public static final String ARCHIVE_PATH_ELEM_REFERENCE = Messages.getString("ReferenceFileExchanger.1"); //$NON-NLS-1$
    public static final String CUSTOM_ITEM_NAME_REFERENCE_FILES = Messages.getString("ReferenceFileExchanger.0"); //$NON-NLS-1$

    private static final ReferenceFileExchangerHelper HELPER = new ReferenceFileExchangerHelper();

    private static final Logger LOG = LoggerFactory.getLogger(ReferenceFileExchanger.class);

    public static ReferenceFilesExchangeableItem createExchangeableItem(
            ReferenceFilesProjectConfigurationItem referenceFilesConfigurationItem)
            throws ProjectExchangerException {
        return HELPER.createExchangeableItem(referenceFilesConfigurationItem);
    }

    public static void populateConfigurationItem(MlProject mlProject,
            ReferenceFilesExchangeableItem referenceFilesExchangeableItem,
            ReferenceFilesProjectConfigurationItem referenceFilesProjectConfigurationItem,
            Map<String, File> extractionMap, UniqueNameGenerator uniqueNameGenerator,
            RestrictiveResourcesService restrictiveResourcesService) throws ProjectExchangerException {
        HELPER.populateConfigurationItem(mlProject, referenceFilesExchangeableItem,
                referenceFilesProjectConfigurationItem, extractionMap, uniqueNameGenerator,
                restrictiveResourcesService);
    }

    /**
     * Lists the names in the given folder as FileNameString values. This gives a mutable list that
     * the import loop then extends with each newly chosen name.
     */
    private static List<FileNameString> provideExistingReferenceFileList(String baseResourceFilesPath) {
        List<FileNameString> existingFileList = new ArrayList<>();
        File dir = new File(baseResourceFilesPath);
        for (String fileName : dir.list()) {
            existingFileList.add(new FileNameString(fileName));
        }
        return existingFileList;
    }

}
