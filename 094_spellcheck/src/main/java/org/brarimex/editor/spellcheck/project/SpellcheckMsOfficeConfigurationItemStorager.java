/*
 * Persists the two MS Office spellcheck flags of a project configuration item under a
 * "spellcheckMsOffice" child element of the store root found at the given path, and reads them
 * back. Loading takes each flag from its property and falls back to false when it is absent.
 * Storing obtains the element from recreateStoragerRootElement and writes both flags as the text
 * "true" or "false". Load and store use the same two property keys, so a stored item reads back
 * with the same values.
 */
package org.brarimex.editor.spellcheck.project;

import org.brarimex.editor.configuration.services.ConfigurationStoreException;
import org.brarimex.editor.configuration.services.ConfigurationStoreService;
import org.brarimex.editor.configuration.services.ElementReference;
import org.brarimex.editor.project.services.ProjectConfigurationItemStoragerException;
import org.brarimex.editor.project.services.configuration.AbstractStorager;
import org.brarimex.editor.project.services.configuration.MlProjectOptionsType;
import org.brarimex.editor.spellcheck.services.item.SpellcheckMsOfficeConfigurationItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SpellcheckMsOfficeConfigurationItemStorager
        extends AbstractStorager<SpellcheckMsOfficeConfigurationItem> {

    private static final Logger LOG = LoggerFactory.getLogger(
            SpellcheckMsOfficeConfigurationItemStorager.class);

    /**
     * Property keys inside the element; load and store must share them, or stored values would not
     * be found on load.
     */
    private static final String MS_OFFICE_SPELLCHECK_ENABLED = "msOfficeSpellcheckEnabled";
    private static final String SPELLCHECK_MS_OFFICE = "spellcheckMsOffice";
    private static final String MS_OFFICE_SPELL_AS_YOU_TYPE = "spellAsYouType";

    @Override
    protected void copyItemData(
            SpellcheckMsOfficeConfigurationItem sourceItem,
            SpellcheckMsOfficeConfigurationItem targetItem) {
        // Only these two flags are copied; any other state of the target item is left as it was.
        targetItem.setMsOfficeSpellcheckEnabled(
                sourceItem.isMsOfficeSpellcheckEnabled());
        targetItem.setMsOfficeSpellAsYouType(
                sourceItem.isMsOfficeSpellAsYouType());
    }

    @Override
    protected SpellcheckMsOfficeConfigurationItem createFactoryItem(
            MlProjectOptionsType mlProjectOptionsType) {
        // The options type is ignored, so every factory item starts with whatever flag values the
        // item's constructor gives it.
        return new SpellcheckMsOfficeConfigurationItem();
    }

    protected Logger getLog() {
        return LOG;
    }

    /**
     * Name of the child element that holds both properties; load and store both locate or create
     * it through this method.
     */
    protected String getStoragerRootElementName() {
        return SPELLCHECK_MS_OFFICE;
    }

    @Override
    protected void loadProjectConfigurationItem(
            ConfigurationStoreService store, String rootPathInStore,
            SpellcheckMsOfficeConfigurationItem targetItem) {

        ElementReference rootElement = getRootElement(store, rootPathInStore);
        ElementReference spellcheckElement = store.getElement(rootElement,
                getStoragerRootElementName());

        // A missing property yields false, so a project saved without MS Office settings loads
        // with the feature off.
        boolean msOfficeSpellcheck = store
                .getBooleanProperty(spellcheckElement,
                        MS_OFFICE_SPELLCHECK_ENABLED, false);
        targetItem.setMsOfficeSpellcheckEnabled(msOfficeSpellcheck);

        boolean spellAsYouType = store.getBooleanProperty(spellcheckElement,
                MS_OFFICE_SPELL_AS_YOU_TYPE, false);
        targetItem.setMsOfficeSpellAsYouType(spellAsYouType);
    }

    @Override
    protected void storeProjectConfigurationItem(
            SpellcheckMsOfficeConfigurationItem item,
            ConfigurationStoreService store, String rootPathInStore)
            throws ProjectConfigurationItemStoragerException {

        // The root lookup sits outside the try, so only store failures raised inside it are
        // wrapped below.
        ElementReference rootElement = getRootElement(store, rootPathInStore);
        try {
            ElementReference spellcheckElement = recreateStoragerRootElement(
                    store, rootElement);

            store.addProperty(spellcheckElement, MS_OFFICE_SPELLCHECK_ENABLED,
                    String.valueOf(item.isMsOfficeSpellcheckEnabled()));

            store.addProperty(spellcheckElement, MS_OFFICE_SPELL_AS_YOU_TYPE,
                    String.valueOf(item.isMsOfficeSpellAsYouType()));

        } catch (ConfigurationStoreException e) {
            // The failure is logged here and rethrown wrapped, with the original exception kept as
            // its cause.
            LOG.error(e.getMessage(), e);
            throw new ProjectConfigurationItemStoragerException(e);
        }
    }

}
