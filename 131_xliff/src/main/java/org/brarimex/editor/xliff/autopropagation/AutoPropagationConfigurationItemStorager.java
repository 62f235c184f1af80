/*
 * Loads and saves the project's auto-propagation settings as ten boolean properties under one
 * "autoPropagation" element. Two properties switch auto-propagation on, for the file and across
 * all files. The other eight choose which kinds of segment or match it applies to. Loading reads
 * each property with the item's current value as its default. Storing writes all ten back as
 * "true" or "false" text. copyItemData, load and store each cover the same ten flags, so a new
 * flag has to be added to all three.
 */
package org.brarimex.editor.xliff.autopropagation;

import org.brarimex.editor.configuration.services.ConfigurationStoreException;
import org.brarimex.editor.configuration.services.ConfigurationStoreService;
import org.brarimex.editor.configuration.services.ElementReference;
import org.brarimex.editor.project.services.ProjectConfigurationItemStoragerException;
import org.brarimex.editor.project.services.configuration.AbstractStorager;
import org.brarimex.editor.project.services.configuration.MlProjectOptionsType;
import org.brarimex.editor.xliff.services.autopropagation.AutoPropagationConfigurationItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AutoPropagationConfigurationItemStorager extends AbstractStorager<AutoPropagationConfigurationItem> {

    /**
     * Each constant is the exact key stored in the configuration; renaming one changes the key,
     * and values saved under the old key stop loading.
     */
    private static final String AP_ACROSS_ALL_FILES_ENABLED = "autoPropagationEnabledAcrossAllFiles";
    private static final String AP_ENABLED = "enabled";
    private static final String AUTO_PROPAGATION = "autoPropagation";
    private static final String AUTOPROPAGATED_MATCHES = "autopropagatedMatches";
    private static final String COMMITED_SEGMENTS = "commitedSegements";
    private static final String CONTEXT_MATCHES = "contextMatches";
    private static final String EDITED_SEGMENTS = "editedSegments";
    private static final String FUZZY_MATCHES = "fuzzyMatches";
    private static final String HUNDRED_PERCENT_MATCHES = "hundredPercentMatches";
    private static final String NO_MATCHES = "noMatches";
    private static final Logger LOG = LoggerFactory.getLogger(AutoPropagationConfigurationItemStorager.class);
    private static final String MACHINE_TRANSLATED_SEGEMENTS = "machineTranslatedSegments";

    @Override
    protected void copyItemData(AutoPropagationConfigurationItem from, AutoPropagationConfigurationItem to) {
        to.setEnabled(from.isEnabled());
        to.setEnabledAcrossAllFiles(from.isEnabledAcrossAllFiles());
        to.setAutopropagatedMatches(from.isAutopropagatedMatches());
        to.setCommitedSegments(from.isCommitedSegments());
        to.setEditedSegments(from.isEditedSegments());
        to.setFuzzyMatches(from.isFuzzyMatches());
        to.setHundredPercentMatches(from.isHundredPercentMatches());
        to.setContextMatches(from.isContextMatches());
        to.setMachineTranslatedSegments(from.isMachineTranslatedSegments());
        to.setNoMatches(from.isNoMatches());

    }

    @Override
    protected AutoPropagationConfigurationItem createFactoryItem(MlProjectOptionsType mlProjectOptionsType) {
        return new AutoPropagationConfigurationItem();
    }

    @Override
    protected Logger getLog() {
        return LOG;
    }

    @Override
    protected String getStoragerRootElementName() {
        return AUTO_PROPAGATION;
    }

    @Override
    protected void loadProjectConfigurationItem(ConfigurationStoreService configurationStoreService, String rootPath,
            AutoPropagationConfigurationItem rootConfigurationItem) {
        // Property lookups go to the "autoPropagation" child of the project root.
        ElementReference rootElement = getRootElement(configurationStoreService, rootPath);
        try {
            ElementReference apElement =
                    configurationStoreService.getElement(rootElement, getStoragerRootElementName());

            // load auto-propagation enabled property
            boolean enabled = configurationStoreService.getBooleanProperty(apElement, AP_ENABLED,
                    rootConfigurationItem.isEnabled());
            rootConfigurationItem.setEnabled(enabled);

            // load auto-propagation enabled across all files property
            boolean isEnabled = configurationStoreService.getBooleanProperty(apElement, AP_ACROSS_ALL_FILES_ENABLED,
                    rootConfigurationItem.isEnabledAcrossAllFiles());
            rootConfigurationItem.setEnabledAcrossAllFiles(isEnabled);

            // load auto-propagation conditions
            boolean hundredPercentMatches = configurationStoreService.getBooleanProperty(apElement,
                    HUNDRED_PERCENT_MATCHES, rootConfigurationItem.isHundredPercentMatches());
            rootConfigurationItem.setHundredPercentMatches(hundredPercentMatches);
            boolean contextMatches = configurationStoreService.getBooleanProperty(apElement, CONTEXT_MATCHES,
                    rootConfigurationItem.isContextMatches());
            rootConfigurationItem.setContextMatches(contextMatches);
            boolean fuzzyMatches = configurationStoreService.getBooleanProperty(apElement, FUZZY_MATCHES,
                    rootConfigurationItem.isFuzzyMatches());
            rootConfigurationItem.setFuzzyMatches(fuzzyMatches);
            boolean autopropagatedMatches = configurationStoreService.getBooleanProperty(apElement,
                    AUTOPROPAGATED_MATCHES, rootConfigurationItem.isAutopropagatedMatches());
            rootConfigurationItem.setAutopropagatedMatches(autopropagatedMatches);
            boolean editedSegments = configurationStoreService.getBooleanProperty(apElement, EDITED_SEGMENTS,
                    rootConfigurationItem.isEditedSegments());
            rootConfigurationItem.setEditedSegments(editedSegments);
            boolean machineTranslatedSegments = configurationStoreService.getBooleanProperty(apElement,
                    MACHINE_TRANSLATED_SEGEMENTS, rootConfigurationItem.isMachineTranslatedSegments());
            rootConfigurationItem.setMachineTranslatedSegments(machineTranslatedSegments);
            boolean commitedSegments = configurationStoreService.getBooleanProperty(apElement, COMMITED_SEGMENTS,
                    rootConfigurationItem.isCommitedSegments());
            rootConfigurationItem.setCommitedSegments(commitedSegments);
            boolean noMatches = configurationStoreService.getBooleanProperty(apElement, NO_MATCHES,
                    rootConfigurationItem.isNoMatches());
            rootConfigurationItem.setNoMatches(noMatches);

        } catch (ConfigurationStoreException e) {
            // Load errors are rethrown as ConfigurationStoreException with a message attached, not
            // as the storager exception the store path uses.
            throw new ConfigurationStoreException("Error while loading tm configuration item", e);
        }

    }

    @Override
    protected void storeProjectConfigurationItem(AutoPropagationConfigurationItem configurationItem,
            ConfigurationStoreService configurationStoreService, String rootPath)
            throws ProjectConfigurationItemStoragerException {
        ElementReference rootElement = getRootElement(configurationStoreService, rootPath);
        try {

            // All ten properties are written into this one element, so the element returned here
            // must be the one the load path finds by the same root name.
            ElementReference apElement = recreateStoragerRootElement(configurationStoreService, rootElement);

            // store conditions
            configurationStoreService.addProperty(apElement, HUNDRED_PERCENT_MATCHES,
                    String.valueOf(configurationItem.isHundredPercentMatches()));
            configurationStoreService.addProperty(apElement, CONTEXT_MATCHES,
                    String.valueOf(configurationItem.isContextMatches()));
            configurationStoreService.addProperty(apElement, FUZZY_MATCHES,
                    String.valueOf(configurationItem.isFuzzyMatches()));
            configurationStoreService.addProperty(apElement, AUTOPROPAGATED_MATCHES,
                    String.valueOf(configurationItem.isAutopropagatedMatches()));
            configurationStoreService.addProperty(apElement, EDITED_SEGMENTS,
                    String.valueOf(configurationItem.isEditedSegments()));
            configurationStoreService.addProperty(apElement, MACHINE_TRANSLATED_SEGEMENTS,
                    String.valueOf(configurationItem.isMachineTranslatedSegments()));
            configurationStoreService.addProperty(apElement, COMMITED_SEGMENTS,
                    String.valueOf(configurationItem.isCommitedSegments()));
            configurationStoreService.addProperty(apElement, NO_MATCHES,
                    String.valueOf(configurationItem.isNoMatches()));

            // store enabled flag
            boolean enabled = configurationItem.isEnabled();
            configurationStoreService.addProperty(apElement, AP_ENABLED, String.valueOf(enabled));

            // store enabled across all files flag
            boolean isEnabled = configurationItem.isEnabledAcrossAllFiles();
            configurationStoreService.addProperty(apElement, AP_ACROSS_ALL_FILES_ENABLED, String.valueOf(isEnabled));

        } catch (ConfigurationStoreException e) {
            // The failure is logged here before being wrapped, so the cause is recorded even if a
            // caller discards the wrapper.
            LOG.error(e.getMessage(), e);
            throw new ProjectConfigurationItemStoragerException(e);
        }

    }

}
