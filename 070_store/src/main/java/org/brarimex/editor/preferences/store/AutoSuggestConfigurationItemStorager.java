/*
 * Persists six auto-complete flags of the auto-suggest item under the element named autosuggest.
 * Storing writes each flag as the text of String.valueOf below the element returned by
 * recreateStoragerRootElement. Loading reads each flag back with the item's current value as the
 * fallback, so a property that is not found keeps what the item already holds. The factory item is
 * a default-constructed AutoSuggestConfigurationItem, and copyItemData transfers all six flags.
 */
package org.brarimex.editor.preferences.store;

import org.brarimex.editor.configuration.services.ConfigurationStoreException;
import org.brarimex.editor.configuration.services.ConfigurationStoreService;
import org.brarimex.editor.configuration.services.ElementReference;
import org.brarimex.editor.preferences.services.items.AutoSuggestConfigurationItem;
import org.brarimex.editor.project.services.ProjectConfigurationItemStoragerException;
import org.brarimex.editor.project.services.configuration.AbstractStorager;
import org.brarimex.editor.project.services.configuration.MlProjectOptionsType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AutoSuggestConfigurationItemStorager
                                                 extends
                                                 AbstractStorager<AutoSuggestConfigurationItem> {

    /**
     * Property names inside the autosuggest element; load and store use the same names, which lets
     * a value make the round trip.
     */
    private static final String AUTO_COMPLETE = "autoComplete";

    private static final String AUTO_COMPLETE_GLOSS = "autoCompleteGloss";

    private static final String AUTO_COMPLETE_MT = "autoCompleteMt";

    private static final String AUTO_COMPLETE_SOURCE = "autoCompleteSource";

    private static final String AUTO_COMPLETE_TM = "autoCompleteTm";

    private static final String AUTO_COMPLETE_TM_SUBSEGMENT = "autoCompleteTmSubSegment";

    private static final String AUTOSUGGEST = "autosuggest";

    private static final Logger LOG = LoggerFactory.getLogger(AutoSuggestConfigurationItemStorager.class);

    /**
     * Copies all six flags one to one; a flag not listed here is not carried over to the target.
     */
    @Override
    protected void copyItemData(final AutoSuggestConfigurationItem sourceItem,
                                final AutoSuggestConfigurationItem targetItem) {

        targetItem.setAutoComplete(sourceItem.isAutoComplete());
        targetItem.setAutoCompleteGloss(sourceItem.isAutoCompleteGloss());
        targetItem.setAutoCompleteSource(sourceItem.isAutoCompleteSource());
        targetItem.setAutoCompleteTm(sourceItem.isAutoCompleteTm());
        targetItem.setAutoCompleteTmSubSegment(sourceItem.isAutoCompleteTmSubSegment());
        targetItem.setAutoCompleteMt(sourceItem.isAutoCompleteMt());

    }

    @Override
    protected AutoSuggestConfigurationItem createFactoryItem(final MlProjectOptionsType mlProjectOptionsType) {
        return new AutoSuggestConfigurationItem();
    }

    @Override
    protected Logger getLog() {
        return LOG;
    }

    @Override
    protected String getStoragerRootElementName() {
        return AUTOSUGGEST;
    }

    @Override
    protected void loadProjectConfigurationItem(final ConfigurationStoreService store,
                                                final String rootPathInStore,
                                                final AutoSuggestConfigurationItem targetItem) {
        final ElementReference rootElement = getRootElement(store, rootPathInStore);
        // The autosuggest element is looked up by the same name that getStoragerRootElementName
        // gives for storing.
        final ElementReference autoSuggestElement = store.getElement(rootElement, getStoragerRootElementName());

        // Each getBooleanProperty call falls back to the target's current flag. For example, with
        // no autoCompleteMt stored and the target's flag true, mt stays true.
        boolean autoComplete = store.getBooleanProperty(autoSuggestElement, AUTO_COMPLETE, targetItem.isAutoComplete());
        boolean gloss =
            store.getBooleanProperty(autoSuggestElement, AUTO_COMPLETE_GLOSS, targetItem.isAutoCompleteGloss());
        boolean tm = store.getBooleanProperty(autoSuggestElement, AUTO_COMPLETE_TM, targetItem.isAutoCompleteTm());
        boolean source =
            store.getBooleanProperty(autoSuggestElement, AUTO_COMPLETE_SOURCE, targetItem.isAutoCompleteSource());
        boolean tmSubSegment =
            store.getBooleanProperty(autoSuggestElement, AUTO_COMPLETE_TM_SUBSEGMENT,
                                     targetItem.isAutoCompleteTmSubSegment());
        boolean mt = store.getBooleanProperty(autoSuggestElement, AUTO_COMPLETE_MT, targetItem.isAutoCompleteMt());

        // All six values were read before any setter runs, so every fallback is the value the item
        // had on entry, whatever order the setters use.
        targetItem.setAutoComplete(autoComplete);
        targetItem.setAutoCompleteGloss(gloss);
        targetItem.setAutoCompleteSource(source);
        targetItem.setAutoCompleteTm(tm);
        targetItem.setAutoCompleteTmSubSegment(tmSubSegment);
        targetItem.setAutoCompleteMt(mt);
    }

    @Override
    protected void storeProjectConfigurationItem(final AutoSuggestConfigurationItem item,
                                                 final ConfigurationStoreService store, final String rootPathInStore)
        throws ProjectConfigurationItemStoragerException {

        final ElementReference rootElement = getRootElement(store, rootPathInStore);

        try {
            // One property per flag is added to the element returned by
            // recreateStoragerRootElement.
            final ElementReference autosuggestElement = recreateStoragerRootElement(store, rootElement);

            boolean autoComplete = item.isAutoComplete();
            // String.valueOf gives "true" or "false", the form that loading reads back through
            // getBooleanProperty.
            store.addProperty(autosuggestElement, AUTO_COMPLETE, String.valueOf(autoComplete));

            boolean autoCompleteGloss = item.isAutoCompleteGloss();
            store.addProperty(autosuggestElement, AUTO_COMPLETE_GLOSS, String.valueOf(autoCompleteGloss));

            boolean autoCompleteTm = item.isAutoCompleteTm();
            store.addProperty(autosuggestElement, AUTO_COMPLETE_TM, String.valueOf(autoCompleteTm));

            boolean autoCompleteTmSubSegment = item.isAutoCompleteTmSubSegment();
            store.addProperty(autosuggestElement, AUTO_COMPLETE_TM_SUBSEGMENT,
                              String.valueOf(autoCompleteTmSubSegment));

            boolean autoCompleteSource = item.isAutoCompleteSource();
            store.addProperty(autosuggestElement, AUTO_COMPLETE_SOURCE, String.valueOf(autoCompleteSource));

            boolean autoCompleteMt = item.isAutoCompleteMt();
            store.addProperty(autosuggestElement, AUTO_COMPLETE_MT, String.valueOf(autoCompleteMt));
        } catch (ConfigurationStoreException e) {
            // Store failures are logged, then rethrown wrapped in
            // ProjectConfigurationItemStoragerException.
            LOG.error(e.getMessage(), e);
            throw new ProjectConfigurationItemStoragerException(e);
        }
    }
}
