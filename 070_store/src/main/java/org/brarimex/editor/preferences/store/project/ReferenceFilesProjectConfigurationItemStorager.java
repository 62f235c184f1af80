/*
 * Saves and restores a ReferenceFilesProjectConfigurationItem, which holds a list of reference
 * file paths plus two instruction texts, under one element below the project configuration root in
 * a ConfigurationStoreService. The storer writes the paths as a repeated reference_file list and
 * the two texts as properties. The loader reads the same keys back and turns each path into a
 * ProjectReferenceFile. copyItemData duplicates the files and texts between in-memory items, and
 * createFactoryItem starts from an empty item.
 */
package org.brarimex.editor.preferences.store.project;

import java.util.List;

import org.brarimex.editor.configuration.services.ConfigurationStoreException;
import org.brarimex.editor.configuration.services.ConfigurationStoreService;
import org.brarimex.editor.configuration.services.ElementReference;
import org.brarimex.editor.project.services.ProjectConfigurationItemStoragerException;
import org.brarimex.editor.project.services.configuration.AbstractProjectReferenceFile;
import org.brarimex.editor.project.services.configuration.AbstractStorager;
import org.brarimex.editor.project.services.configuration.MlProjectOptionsType;
import org.brarimex.editor.project.services.configuration.ProjectFileType;
import org.brarimex.editor.project.services.configuration.ProjectReferenceFile;
import org.brarimex.editor.project.services.configuration.ReferenceFilesProjectConfigurationItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReferenceFilesProjectConfigurationItemStorager
        extends AbstractStorager<ReferenceFilesProjectConfigurationItem> {

    // ---------------------- Constants

    private static final String BACKGROUND_INSTRUCTIONS = "backgroundInstructions";
    private static final String INSTRUCTIONS = "instructions";

    private static final Logger LOG = LoggerFactory
            .getLogger(ReferenceFilesProjectConfigurationItemStorager.class);

    /**
     * Element name of this storager's root; each path is stored as a child named by
     * REFERENCE_SINGLE_FILE.
     */
    private static final String REFERENCE_FILES = "reference_files";

    private static final String REFERENCE_SINGLE_FILE = "reference_file";

    // ---------------------- Override methods

    @Override
    protected void copyItemData(ReferenceFilesProjectConfigurationItem sourceItem,
            ReferenceFilesProjectConfigurationItem targetItem) {
        // Only entries of ProjectFileType.FILE are carried over to the target, each passed through
        // copy() before it is added; references of other types are left out.
        List<AbstractProjectReferenceFile> files = sourceItem
                .getFilesForSpecificType(ProjectFileType.FILE);
        for (AbstractProjectReferenceFile projectReferenceFile : files) {
            targetItem.addReferenceFile(projectReferenceFile.copy());
        }
        targetItem.setInstructions(sourceItem.getInstructions());
        targetItem.setBackgroundInstructions(sourceItem.getBackgroundInstructions());
    }

    @Override
    protected ReferenceFilesProjectConfigurationItem createFactoryItem(MlProjectOptionsType mlProjectOptionsType) {
        return new ReferenceFilesProjectConfigurationItem();
    }

    protected Logger getLog() {
        return LOG;
    }

    protected String getStoragerRootElementName() {
        return REFERENCE_FILES;
    }

    @Override
    protected void loadProjectConfigurationItem(
            ConfigurationStoreService store, String storeConfigurationPath,
            ReferenceFilesProjectConfigurationItem targetItem) {
        ElementReference projectConfigurationElement = getRootElement(store,
                storeConfigurationPath);
        ElementReference referenceFilesElement = store.getElement(
                projectConfigurationElement, getStoragerRootElementName());
        // When the reference_files element is absent the item is left untouched, so a project
        // saved without this section keeps whatever the item already holds.
        if (referenceFilesElement != null) {
            List<String> files = store.getList(referenceFilesElement,
                    REFERENCE_SINGLE_FILE);
            for (String file : files) {
                // Null entries in the stored list are skipped instead of becoming reference files.
                if (file != null) {
                    targetItem.addReferenceFile(new ProjectReferenceFile(file));
                }
            }
            String instructions = store.getProperty(referenceFilesElement,
                    INSTRUCTIONS);
            // A missing instruction text is normalised to the empty string, so the item never
            // receives null from the load; the background instructions below follow the same rule.
            instructions = instructions == null ? ""
                    : instructions;
            targetItem.setInstructions(instructions);
            String backgroundInstructions = store.getProperty(referenceFilesElement,
                    BACKGROUND_INSTRUCTIONS);
            backgroundInstructions = backgroundInstructions == null
                    ? ""
                    : backgroundInstructions;
            targetItem.setBackgroundInstructions(backgroundInstructions);
        }
    }

    @Override
    protected void storeProjectConfigurationItem(
            ReferenceFilesProjectConfigurationItem projectConfigurationItem,
            ConfigurationStoreService store, String storeConfigurationPath)
            throws ProjectConfigurationItemStoragerException {
        ElementReference projectConfigurationElementReference = getRootElement(
                store, storeConfigurationPath);
        try {
            ElementReference referenceFilesElementReference = recreateStoragerRootElement(
                    store, projectConfigurationElementReference);
            // getFlatFileList supplies the strings written as repeated reference_file entries,
            // which the loader reads back with getList under the same key.
            store.addList(referenceFilesElementReference,
                    REFERENCE_SINGLE_FILE,
                    projectConfigurationItem.getFlatFileList(), true);
            String instructions = projectConfigurationItem.getInstructions();
            // A null text is written as the empty string, matching the loader's normalisation so
            // that null and empty read back the same.
            store.addProperty(referenceFilesElementReference, INSTRUCTIONS,
                    instructions == null ? ""
                            : instructions);
            String backgroundInstructions = projectConfigurationItem
                    .getBackgroundInstructions();
            store.addProperty(referenceFilesElementReference,
                    BACKGROUND_INSTRUCTIONS,
                    backgroundInstructions == null ? ""
                            : backgroundInstructions);
        } catch (ConfigurationStoreException e) {
            // Store failures are rethrown as ProjectConfigurationItemStoragerException, the
            // exception this method declares.
            throw new ProjectConfigurationItemStoragerException(e);
        }
    }

}
