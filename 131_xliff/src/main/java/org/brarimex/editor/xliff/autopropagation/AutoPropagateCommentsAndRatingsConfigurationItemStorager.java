/*
 * Loads and saves the project option for auto-propagating comments and ratings. The option is a
 * single boolean property, "commentsAndRatings", kept under the "autoPropagateCommentsAndRatings"
 * element below the project's configuration root. AbstractStorager drives the calls; this class
 * supplies the element name, a fresh item, the copy step and the load and store code.
 * Configuration store failures are rethrown wrapped in ProjectConfigurationItemStoragerException.
 */
package org.brarimex.editor.xliff.autopropagation;

import org.apache.commons.lang.StringUtils;
import org.brarimex.editor.configuration.services.ConfigurationStoreException;
import org.brarimex.editor.configuration.services.ConfigurationStoreService;
import org.brarimex.editor.configuration.services.ElementReference;
import org.brarimex.editor.project.services.ProjectConfigurationItemStoragerException;
import org.brarimex.editor.project.services.configuration.AbstractStorager;
import org.brarimex.editor.project.services.configuration.MlProjectOptionsType;
import org.brarimex.editor.xliff.services.autopropagation.AutoPropagateCommentsAndRatingsConfigurationItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AutoPropagateCommentsAndRatingsConfigurationItemStorager
        extends AbstractStorager<AutoPropagateCommentsAndRatingsConfigurationItem> {

    /**
     * The stored property key; load and store must use the same string or saved values are never
     * read back.
     */
    private static final String AP_COMMENTS_AND_RATINGS = "commentsAndRatings";
    private static final String COMMENTS_AND_RATINGS_ELEMENT = "autoPropagateCommentsAndRatings";

    private static final Logger LOG = LoggerFactory.getLogger(AutoPropagateCommentsAndRatingsConfigurationItem.class);

    @Override
    protected void copyItemData(AutoPropagateCommentsAndRatingsConfigurationItem source,
            AutoPropagateCommentsAndRatingsConfigurationItem target) {
        // The item holds only this one flag, so copying it copies the whole item.
        target.setCommentsAndRatings(source.isCommentsAndRatings());
    }

    @Override
    protected AutoPropagateCommentsAndRatingsConfigurationItem createFactoryItem(
            MlProjectOptionsType mlProjectOptionsType) {
        // The options type is ignored; every project type starts from a default-constructed item.
        return new AutoPropagateCommentsAndRatingsConfigurationItem();
    }

    @Override
    protected Logger getLog() {
        return LOG;
    }

    @Override
    protected String getStoragerRootElementName() {
        return COMMENTS_AND_RATINGS_ELEMENT;
    }

    @Override
    protected void loadProjectConfigurationItem(ConfigurationStoreService configurationStoreService, String rootPath,
            AutoPropagateCommentsAndRatingsConfigurationItem rootConfigurationItem) {
        // Reads the child element under the root, then its one property.
        ElementReference rootElement = getRootElement(configurationStoreService, rootPath);
        try {
            ElementReference apElement =
                    configurationStoreService.getElement(rootElement, COMMENTS_AND_RATINGS_ELEMENT);
            String propertyEnable = configurationStoreService.getProperty(apElement, AP_COMMENTS_AND_RATINGS);
            // A missing or empty property leaves the item's current value unchanged. Otherwise
            // Boolean.parseBoolean yields true only for "true", in any case, and false for
            // anything else.
            if (StringUtils.isNotEmpty(propertyEnable)) {
                rootConfigurationItem.setCommentsAndRatings(Boolean.parseBoolean(propertyEnable));
            }
        } catch (ConfigurationStoreException e) {
            throw new ProjectConfigurationItemStoragerException(e);
        }
    }

    @Override
    protected void storeProjectConfigurationItem(AutoPropagateCommentsAndRatingsConfigurationItem configurationItem,
            ConfigurationStoreService configurationStoreService, String rootPath)
            throws ProjectConfigurationItemStoragerException {
        ElementReference rootElement = getRootElement(configurationStoreService, rootPath);
        try {
            // Writes into the element returned for this storager's root name and stores the flag
            // as the text "true" or "false", which the load path parses back.
            ElementReference autoPropagateCommentsAndRatingsElement =
                    recreateStoragerRootElement(configurationStoreService, rootElement);

            configurationStoreService.addProperty(autoPropagateCommentsAndRatingsElement, AP_COMMENTS_AND_RATINGS,
                    Boolean.toString(configurationItem.isCommentsAndRatings()));

        } catch (ConfigurationStoreException e) {
            throw new ProjectConfigurationItemStoragerException(e);
        }

    }

}
