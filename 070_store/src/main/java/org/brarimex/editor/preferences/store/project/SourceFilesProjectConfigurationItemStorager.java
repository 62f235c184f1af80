/*
 * Saves and restores the source file list of a SourceFilesProjectConfigurationItem in a
 * configuration store. On store, each file returned for ProjectFileType.FILE becomes a sourceFile
 * child of the storager's root element, with name, path, fileType, supported, errorMessage and
 * typeDescription properties. On load, the sourceFile children are read back by 1-based index and
 * rebuilt as ProjectSourceFile objects. An entry that fails validation is logged and skipped, so
 * one bad entry does not stop the rest. copyItemData adds a copy of each file to the target, and
 * createFactoryItem returns an empty item.
 */
package org.brarimex.editor.preferences.store.project;

import java.util.List;

import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.configuration.services.ConfigurationStoreException;
import org.brarimex.editor.configuration.services.ConfigurationStoreService;
import org.brarimex.editor.configuration.services.ElementReference;
import org.brarimex.editor.configuration.services.StorePathUtil;
import org.brarimex.editor.project.services.ProjectConfigurationItemStoragerException;
import org.brarimex.editor.project.services.configuration.AbstractProjectSourceFile;
import org.brarimex.editor.project.services.configuration.AbstractStorager;
import org.brarimex.editor.project.services.configuration.FileType;
import org.brarimex.editor.project.services.configuration.MlProjectOptionsType;
import org.brarimex.editor.project.services.configuration.ProjectFileType;
import org.brarimex.editor.project.services.configuration.ProjectSourceFile;
import org.brarimex.editor.project.services.configuration.SourceFilesProjectConfigurationItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SourceFilesProjectConfigurationItemStorager
    extends AbstractStorager<SourceFilesProjectConfigurationItem> {

    /**
     * The property keys below are written by storeProjectSourceFile and read by
     * creteProjectSourceFile, so both sides must use the same names.
     */
    private static final String ERROR_MESSAGE = "errorMessage";

    private static final String FILE_TYPE = "fileType";

    private static final Logger LOG = LoggerFactory.getLogger(SourceFilesProjectConfigurationItemStorager.class);

    private static final String NAME = "name";

    private static final String PATH = "path";

    private static final String SOURCE_FILE = "sourceFile";

    private static final String SOURCE_FILES = "sourceFiles";

    private static final String SUPPORTED = "supported";

    private static final String TYPE_DESCRIPTION = "typeDescription";

    /**
     * Fallback description used on load when typeDescription is missing or empty.
     */
    private static final String UNKNOWN_TYPE = "Unknown type";

    /**
     * Rebuilds one ProjectSourceFile from a stored sourceFile element. A missing or empty name or
     * path, or a fileType that is missing or does not name a FileType constant, throws
     * ProjectConfigurationItemStoragerException, and the load loop catches it. supported defaults
     * to false, and errorMessage may stay null.
     */
    private AbstractProjectSourceFile creteProjectSourceFile(final ConfigurationStoreService store,
                                                             final ElementReference singleFileElement) {
        String name = store.getProperty(singleFileElement, NAME);

        if (StringUtils.isEmpty(name)) {
            throw new ProjectConfigurationItemStoragerException("Empty name");
        }

        String filePath = store.getProperty(singleFileElement, PATH);
        if (StringUtils.isEmpty(filePath)) {
            throw new ProjectConfigurationItemStoragerException("Empty path");
        }

        boolean supported = store.getBooleanProperty(singleFileElement, SUPPORTED, false);
        String fileTypeValue = store.getProperty(singleFileElement, FILE_TYPE);
        // Only null is rejected here. An empty string reaches valueOf and fails there, because no
        // constant has an empty name.
        if (fileTypeValue == null) {
            throw new ProjectConfigurationItemStoragerException("No fileType definied");
        }

        FileType fileType;
        try {
            // valueOf needs the exact, case-sensitive constant name. For example, a stored "FILE"
            // is accepted but "file" is rejected.
            fileType = FileType.valueOf(fileTypeValue);
        }
        catch (IllegalArgumentException e) {
            throw new ProjectConfigurationItemStoragerException("Unknown fileType detected:"
                                                                + fileTypeValue, e);
        }

        String typeDescription = store.getProperty(singleFileElement, TYPE_DESCRIPTION);
        // A missing or "" description becomes "Unknown type".
        if (StringUtils.isEmpty(typeDescription)) {
            typeDescription = UNKNOWN_TYPE;
        }
        String errorMessage = store.getProperty(singleFileElement, ERROR_MESSAGE);

        ProjectSourceFile sourceFile = new ProjectSourceFile();
        sourceFile.setName(name);
        sourceFile.setPath(filePath);
        sourceFile.setSupported(supported);
        sourceFile.setType(fileType);
        sourceFile.setErrorMessage(errorMessage);
        sourceFile.setPrettyType(typeDescription);

        return sourceFile;
    }

    /**
     * Writes one source file as a new sourceFile child. The argument must be a ProjectSourceFile,
     * or the cast throws ClassCastException.
     */
    private void storeProjectSourceFile(final AbstractProjectSourceFile psf,
                                        final ConfigurationStoreService store,
                                        final ElementReference sourceFilesElement) {
        // The reference returned for the new child is the parent of every property written below.
        ElementReference singleFileElement = store.addProperty(sourceFilesElement, SOURCE_FILE, null);

        ProjectSourceFile projectSourceFile = (ProjectSourceFile) psf;
        store.addProperty(singleFileElement, NAME, projectSourceFile.getName());
        store.addProperty(singleFileElement, PATH, projectSourceFile.getPath());
        // A null type is written as FILE, so the entry still carries the fileType that load
        // requires.
        FileType fileType = projectSourceFile.getType() == null ? FileType.FILE : projectSourceFile.getType();
        store.addProperty(singleFileElement, FILE_TYPE, fileType.toString());
        // Written as "true" or "false", the text that getBooleanProperty reads back on load.
        store.addProperty(singleFileElement, SUPPORTED, Boolean.toString(projectSourceFile.isSupported()));
        store.addProperty(singleFileElement, ERROR_MESSAGE, projectSourceFile.getErrorMessage());
        store.addProperty(singleFileElement, TYPE_DESCRIPTION, projectSourceFile.getPrettyType());
    }

    @Override
    protected void copyItemData(final SourceFilesProjectConfigurationItem sourceItem,
                                final SourceFilesProjectConfigurationItem targetItem) {
        // Files are added in source order, each as its own copy() through addSourceFile.
        for (AbstractProjectSourceFile file : sourceItem.getAllProjectSourceFiles()) {
            targetItem.addSourceFile(file.copy());
        }
    }

    @Override
    protected SourceFilesProjectConfigurationItem createFactoryItem(final MlProjectOptionsType mlProjectOptionsType) {
        return new SourceFilesProjectConfigurationItem();
    }

    protected Logger getLog() {
        return LOG;
    }

    protected String getStoragerRootElementName() {
        return SOURCE_FILES;
    }

    @Override
    protected void loadProjectConfigurationItem(final ConfigurationStoreService store,
                                                final String rootPathInStore,
                                                final SourceFilesProjectConfigurationItem targetItem) {
        ElementReference rootElement = getRootElement(store, rootPathInStore);

        ElementReference sourceFilesElement = store.getElement(rootElement, getStoragerRootElementName());
        // Without a sourceFiles element, nothing is added and targetItem is left unchanged.
        if (sourceFilesElement != null) {

            // The count of sourceFile children bounds the loop. For example, a count of 3 reads
            // indices 1, 2 and 3.
            int count = store.countElements(sourceFilesElement, SOURCE_FILE);
            // store array indices are 1-based
            for (int i = 1; i <= count; i++) {
                try {
                    ElementReference singleFileElement =
                        store.getElement(sourceFilesElement, StorePathUtil.arrayElement(SOURCE_FILE, i));
                    AbstractProjectSourceFile psf = creteProjectSourceFile(store, singleFileElement);
                    targetItem.addSourceFile(psf);
                }
                catch (ProjectConfigurationItemStoragerException e) {
                    // The bad entry is logged and skipped. For example, three entries where one
                    // has an empty name load as two files.
                    LOG.error(e.getMessage(), e);
                }
            }

        }
    }

    @Override
    protected void storeProjectConfigurationItem(final SourceFilesProjectConfigurationItem item,
                                                 final ConfigurationStoreService store,
                                                 final String rootPathInStore)
        throws ProjectConfigurationItemStoragerException {
        ElementReference rootElement = getRootElement(store, rootPathInStore);
        try {

            ElementReference sourceFilesElement = recreateStoragerRootElement(store, rootElement);

            // Only files returned for ProjectFileType.FILE are written; nothing else from the item
            // reaches the store.
            List<AbstractProjectSourceFile> sourceFiles = item.getSpecificProjectSourceFiles(ProjectFileType.FILE);

            // A null or empty list writes no sourceFile children, but the root element has already
            // been obtained above.
            if (sourceFiles != null && !sourceFiles.isEmpty()) {
                for (AbstractProjectSourceFile sourceFile : sourceFiles) {
                    storeProjectSourceFile(sourceFile, store, sourceFilesElement);
                }
            }

        }
        catch (ConfigurationStoreException e) {
            // Store failures are rethrown as ProjectConfigurationItemStoragerException with the
            // original as the cause.
            throw new ProjectConfigurationItemStoragerException(e);
        }
    }
}
