/*
 * Persists three flags of MarkSegmentStateTmOptionsItem: whether context matches, exact matches
 * and autopropagated segments are marked as translated. Storing writes them as "true" or "false"
 * text properties on the element returned by recreateStoragerRootElement. Loading reads the
 * current element name first and falls back to the older leveragedSegmentStateOptions name, so
 * projects saved under the old name still load. copyItemData moves the same three flags between
 * items.
 */
package org.brarimex.editor.tm.store;

import org.brarimex.editor.configuration.services.ConfigurationStoreException;
import org.brarimex.editor.configuration.services.ConfigurationStoreService;
import org.brarimex.editor.configuration.services.ElementReference;
import org.brarimex.editor.project.services.ProjectConfigurationItemStoragerException;
import org.brarimex.editor.project.services.configuration.AbstractStorager;
import org.brarimex.editor.project.services.configuration.MlProjectOptionsType;
import org.brarimex.editor.tm.services.project.config.MarkSegmentStateTmOptionsItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MarkSegmentStateTmOptionsItemStorager
        extends
        AbstractStorager<MarkSegmentStateTmOptionsItem> {

    private static final Logger LOG = LoggerFactory
            .getLogger(MarkSegmentStateTmOptionsItemStorager.class);

    /**
     * Element name of the older layout, read only as a fallback when loading.
     */
    protected static final String LEVERAGED_SEGMENT_STATE_OPTIONS =
            "leveragedSegmentStateOptions";
    protected static final String MARK_AUTOPROPAGATED_AS_TRANSLATED =
            "markAutopropagatedAsTranslated";
    protected static final String MARK_CONTEXT_MATCHES_AS_TRANSLATED =
            "markContextMatchesAsTranslated";
    protected static final String MARK_EXACT_MATCHES_AS_TRANSLATED =
            "markExactMatchesAsTranslated";
    protected static final String MARK_SEGMENT_STATE_TM_OPTIONS =
            "markSegmentStateTmOptions";

    /**
     * Copies the three flags; a flag added to the item needs a line here and in both load and
     * store.
     */
    @Override
    protected void copyItemData(MarkSegmentStateTmOptionsItem sourceItem,
            MarkSegmentStateTmOptionsItem targetItem) {

        targetItem.setMarkContextMatchesAsTranslated(
                sourceItem.isMarkContextMatchesAsTranslated());
        targetItem.setMarkExactMatchesAsTranslated(
                sourceItem.isMarkExactMatchesAsTranslated());
        targetItem.setMarkAutopropagatedSegmentsAsTranslated(
                sourceItem.isMarkAutopropagatedSegmentsAsTranslated());
    }

    @Override
    protected MarkSegmentStateTmOptionsItem createFactoryItem(
            MlProjectOptionsType mlProjectOptionsType) {
        return new MarkSegmentStateTmOptionsItem();
    }

    protected Logger getLog() {
        return LOG;
    }

    /**
     * Returns the element name of the older layout, the same name that loading falls back to.
     */
    protected String getOldStoragerRootElementName() {
        return LEVERAGED_SEGMENT_STATE_OPTIONS;
    }

    protected String getStoragerRootElementName() {
        return MARK_SEGMENT_STATE_TM_OPTIONS;
    }

    @Override
    protected void loadProjectConfigurationItem(ConfigurationStoreService store,
            String rootPathInStore, MarkSegmentStateTmOptionsItem targetItem) {
        ElementReference rootElement = getRootElement(store, rootPathInStore);

        try {
            // The current name is tried first, so when both elements exist the newer one wins.
            ElementReference element = store.getElement(rootElement,
                    MARK_SEGMENT_STATE_TM_OPTIONS);

            if (element == null) {
                LOG.info("Loading from old storager, name "
                        + LEVERAGED_SEGMENT_STATE_OPTIONS);

                element = store.getElement(rootElement,
                        LEVERAGED_SEGMENT_STATE_OPTIONS);
            }

            // Each flag is read with true passed as the last argument of getBooleanProperty,
            // unlike the auto-corrector storager, which parses its flags with
            // Boolean.parseBoolean.
            boolean booleanValue = store.getBooleanProperty(element,
                    MARK_CONTEXT_MATCHES_AS_TRANSLATED, true);
            targetItem.setMarkContextMatchesAsTranslated(booleanValue);

            booleanValue = store.getBooleanProperty(element,
                    MARK_EXACT_MATCHES_AS_TRANSLATED, true);
            targetItem.setMarkExactMatchesAsTranslated(booleanValue);

            booleanValue = store.getBooleanProperty(element,
                    MARK_AUTOPROPAGATED_AS_TRANSLATED, true);
            targetItem.setMarkAutopropagatedSegmentsAsTranslated(booleanValue);

        } catch (ConfigurationStoreException e) {
            // Store failures surface as ProjectConfigurationItemStoragerException wrapping the
            // original exception.
            throw new ProjectConfigurationItemStoragerException(e);
        }
    }

    @Override
    protected void storeProjectConfigurationItem(
            MarkSegmentStateTmOptionsItem item,
            ConfigurationStoreService store, String rootPathInStore)
            throws ProjectConfigurationItemStoragerException {
        ElementReference rootElement = getRootElement(store, rootPathInStore);

        try {
            ElementReference element = recreateStoragerRootElement(store,
                    rootElement);

            // Boolean.toString writes "true" or "false". For example, an item marking only exact
            // matches stores markExactMatchesAsTranslated as "true" and the other two as "false".
            store.addProperty(element, MARK_CONTEXT_MATCHES_AS_TRANSLATED,
                    Boolean.toString(item.isMarkContextMatchesAsTranslated()));
            store.addProperty(element, MARK_EXACT_MATCHES_AS_TRANSLATED,
                    Boolean.toString(item.isMarkExactMatchesAsTranslated()));
            store.addProperty(element, MARK_AUTOPROPAGATED_AS_TRANSLATED, Boolean
                    .toString(item.isMarkAutopropagatedSegmentsAsTranslated()));

        } catch (ConfigurationStoreException e) {
            throw new ProjectConfigurationItemStoragerException(e);
        }
    }
}
