/*
 * Saves and restores one switch of a reviewed-segment settings item under a "reviewedSegmentState"
 * element: whether segments left without a commit get marked as signed off. Items are created
 * directly with the constructor, and no factory service is involved. On load, a non-empty value is
 * parsed with Boolean.parseBoolean. An absent or empty value is skipped silently, so the item
 * keeps its existing setting and is not marked modified.
 */
package org.brarimex.editor.preferences.store;

import org.apache.commons.lang.StringUtils;
import org.brarimex.editor.configuration.services.ConfigurationStoreException;
import org.brarimex.editor.configuration.services.ConfigurationStoreService;
import org.brarimex.editor.configuration.services.ElementReference;
import org.brarimex.editor.preferences.services.items.ReviewedSegmentStateOptionsConfigurationItem;
import org.brarimex.editor.project.services.ProjectConfigurationItemStoragerException;
import org.brarimex.editor.project.services.configuration.AbstractStorager;
import org.brarimex.editor.project.services.configuration.MlProjectOptionsType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReviewedSegmentStateOptionsConfigurationItemStorager
                extends AbstractStorager<ReviewedSegmentStateOptionsConfigurationItem> {

    /**
     * Used only through getLog; this class logs nothing itself.
     */
    private static final Logger LOG = LoggerFactory.getLogger(ReviewedSegmentStateOptionsConfigurationItemStorager.class);

    private static final String REVIEWED_SEGMENT_STATE = "reviewedSegmentState";
    /**
     * Property name under the storager element, shared by the store and load paths.
     */
    private static final String MARK_NON_COMMITTED_SEGMENTS_AS_SIGNED_OFF = "markNonCommittedSegmentsAsSignedOff";

    @Override
    protected void copyItemData(ReviewedSegmentStateOptionsConfigurationItem sourceItem,
                                ReviewedSegmentStateOptionsConfigurationItem targetItem) {
        targetItem.setMarkAsSignedOffOnNextSegmentWithoutCommit(sourceItem.isMarkAsSignedOffOnNextSegmentWithoutCommit());
    }

    /**
     * Ignores the options type and needs no external service, so creation does not depend on
     * anything being attached first.
     */
    @Override
    protected ReviewedSegmentStateOptionsConfigurationItem createFactoryItem(MlProjectOptionsType mlProjectOptionsType) {
        return new ReviewedSegmentStateOptionsConfigurationItem();
    }

    protected Logger getLog() {
        return LOG;
    }

    protected String getStoragerRootElementName() {
        return REVIEWED_SEGMENT_STATE;
    }

    @Override
    protected void loadProjectConfigurationItem(ConfigurationStoreService storeService,
                                                String targetPathInStorage,
                                                ReviewedSegmentStateOptionsConfigurationItem targetItem) {
        ElementReference storeRootElement = getRootElement(storeService, targetPathInStorage);
        try {
            // Looks up REVIEWED_SEGMENT_STATE directly, which is also what
            // getStoragerRootElementName returns; the two must stay equal for saved data to be
            // found.
            ElementReference storagerRootElement = storeService.getElement(storeRootElement, REVIEWED_SEGMENT_STATE);
            String propertyValue = storeService.getProperty(storagerRootElement,
                                                            MARK_NON_COMMITTED_SEGMENTS_AS_SIGNED_OFF);
            // With no else branch, an empty or missing value leaves the flag as the item already
            // had it and logs nothing.
            if (StringUtils.isNotEmpty(propertyValue)) {
                // A stored "TRUE" gives true; "1" or "yes" gives false.
                targetItem.setMarkAsSignedOffOnNextSegmentWithoutCommit(Boolean.parseBoolean(propertyValue));
            }
        } catch (ConfigurationStoreException e) {
            throw new ProjectConfigurationItemStoragerException(e);
        }
    }

    @Override
    protected void storeProjectConfigurationItem(ReviewedSegmentStateOptionsConfigurationItem collectedDataItem,
                                                 ConfigurationStoreService storeService,
                                                 String targetPathInStorage) throws ProjectConfigurationItemStoragerException {
        ElementReference storeRootElement = getRootElement(storeService, targetPathInStorage);
        try {
            // The flag is written under the element returned here, as "true" or "false".
            ElementReference storagerRootElement = recreateStoragerRootElement(storeService, storeRootElement);
            storeService.addProperty(storagerRootElement,
                                     MARK_NON_COMMITTED_SEGMENTS_AS_SIGNED_OFF,
                                     Boolean.toString(collectedDataItem.isMarkAsSignedOffOnNextSegmentWithoutCommit()));
        } catch (ConfigurationStoreException e) {
            throw new ProjectConfigurationItemStoragerException(e);
        }
    }
}
