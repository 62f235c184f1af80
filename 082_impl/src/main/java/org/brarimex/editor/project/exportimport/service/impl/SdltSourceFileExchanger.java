/*
 * Turns the SDLXLIFF entries of a package into project source files. Each entry's target language
 * code is converted to a Locale. Entries that convert are given a destination in the source
 * folder, prefixed with the locale code when the package holds more than one distinct target
 * locale; the rest are logged and dropped. The result bundles the archive-path-to-file map that
 * the caller uses for extraction with a mapper from each locale to its file paths.
 */
package org.brarimex.editor.project.exportimport.service.impl;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FilenameUtils;
import org.brarimex.editor.project.exportimport.services.ProjectExchanger;
import org.brarimex.editor.project.exportimport.services.SdlLocaleConverter;
import org.brarimex.editor.project.services.configuration.AbstractProjectSourceFile;
import org.brarimex.editor.project.services.configuration.FileType;
import org.brarimex.editor.project.services.configuration.ProjectSourceFile;
import org.brarimex.editor.project.services.configuration.SourceFilesProjectConfigurationItem;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.exchangeproject.ExchangeProjectException;
import org.brarimex.sdlt.packages.items.SdlXliffDescription;
import org.brarimex.sdlt.packages.items.SdlXliffExchangeableItem;
import org.brarimex.sdlt.packages.items.StorableFile;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SdltSourceFileExchanger extends ProjectExchanger {

    private static final Logger LOG = LoggerFactory.getLogger(SdltSourceFileExchanger.class);

    /**
     * The message text is read from the Messages bundle by key.
     */
    private static final String SOURCE_DIRECTORY_CREATION_ERROR = Messages.getString("SdltSourceFileExchanger.0");

    /**
     * Checks the project item, reads the description list and makes sure the source folder exists
     * before mapping. A folder that cannot be created therefore stops the import before the item
     * is changed.
     */
    public SdltSourceFileExchangerResult populateConfigurationItem(SdlXliffExchangeableItem sdlXliffExchangeableItem,
                                                                   SourceFilesProjectConfigurationItem sourceProjectItem,
                                                                   String sourceDirPath) {
        checkParam(sourceProjectItem);

        List<SdlXliffDescription> sdlXliffDescriptionList = sdlXliffExchangeableItem.getSdlXliffList();

        File sourceDir = provideSourceDir(sourceDirPath);

        return provideSdltSourceFileExchagerResult(sourceProjectItem, sdlXliffDescriptionList, sourceDir);
    }

    /**
     * Only the project item is checked here; a null item raises IllegalArgumentException.
     */
    private void checkParam(SourceFilesProjectConfigurationItem sourceProjectItem) {
        if (sourceProjectItem == null) {
            throw new IllegalArgumentException("Null parameter(s)");
        }
    }

    /**
     * Every entry is marked supported and of type FILE, and points at the absolute destination
     * path.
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
     * Files are added to the item in one batch after the loop, so descriptions skipped for an
     * unsupported locale simply leave no entry.
     */
    private SdltSourceFileExchangerResult provideSdltSourceFileExchagerResult(SourceFilesProjectConfigurationItem sourceProjectItem,
                                                                              List<SdlXliffDescription> sdltXliffDescriptionList,
                                                                              File sourceDir) {
        List<AbstractProjectSourceFile> projectSourceFileList = new ArrayList<>(sdltXliffDescriptionList.size());
        Map<String, File> extractionMap = new HashMap<>();

        SdltSourceFileMapper mapper = new SdltSourceFileMapper();

        SdlLocaleConverter localesConverter = new SdlLocaleConverter();

        List<Locale> targetLocales = provideTargetLocales(sdltXliffDescriptionList, localesConverter);
        // Only locales that converted are counted, and only as distinct values. For example, three
        // files, two for one locale and one unsupported, give one locale and no prefixing; files
        // for two locales give prefixing for all of them.
        boolean isMlProject = targetLocales.size() > 1;

        for (SdlXliffDescription sdlXliffDescription : sdltXliffDescriptionList) {
            Locale targetLocale = localesConverter.convertLocale(sdlXliffDescription.getTargetLanguageCode());

            if (targetLocale != null) {
                AbstractProjectSourceFile projectSourceFileStorable = null;

                StorableFile storable = sdlXliffDescription.getSdlXliffFile();

                String archivePath = storable.getArchivePath();
                String fileName = FilenameUtils.getName(archivePath);

                // several target locales: prefix file names with the locale code to keep them apart
                if (isMlProject) {
                    fileName = provideTargetBasedFilename(fileName, targetLocale);
                }

                File extractedFile = new File(sourceDir, fileName);

                // The map tells the caller which archive entry to extract into which file, while
                // the mapper groups the same destination path under its target locale.
                extractionMap.put(archivePath, extractedFile);

                mapper.addPathToLocale(targetLocale, extractedFile.getAbsolutePath());

                projectSourceFileStorable = createProjectSourceFile(fileName, extractedFile);

                projectSourceFileList.add(projectSourceFileStorable);
            } else {
                LOG.error(String.format("Unsuported target locale %s", sdlXliffDescription.getTargetLanguageCode()));
            }
        }

        sourceProjectItem.addSourceFiles(projectSourceFileList);

        return new SdltSourceFileExchangerResult(mapper, extractionMap);
    }

    /**
     * Creates the folder and any missing parents when it is absent. A failed creation raises
     * ExchangeProjectException with the bundled message, while an existing folder is returned
     * untouched.
     */
    private File provideSourceDir(String sourceDirPath) throws ExchangeProjectException {
        File sourceDir = new File(sourceDirPath);
        if (!sourceDir.exists()) {
            boolean sucessfullyCreated = sourceDir.mkdirs();
            if (!sucessfullyCreated) {
                throw new ExchangeProjectException(SOURCE_DIRECTORY_CREATION_ERROR);
            }
        }
        return sourceDir;
    }

    /**
     * Prepends the locale code with no separator: a code xx and the name doc.sdlxliff give
     * xxdoc.sdlxliff.
     */
    private String provideTargetBasedFilename(String fileName, Locale targetLocale) {
        return targetLocale.getCode().concat(fileName);
    }

    /**
     * Converts every description's language code and keeps the distinct non-null results. The list
     * order follows the HashSet and carries no meaning; only its size is used by the caller above.
     */
    private List<Locale> provideTargetLocales(List<SdlXliffDescription> descriptors, SdlLocaleConverter localesConverter) {
        Set<Locale> localesSet = new HashSet<>();
        descriptors.forEach(desc -> {
            Locale targetLocale = localesConverter.convertLocale(desc.getTargetLanguageCode());
            if (targetLocale != null) {
                localesSet.add(targetLocale);
            }
        });
        List<Locale> localesList = new ArrayList<>();
        localesList.addAll(localesSet);
        return localesList;
    }
}
