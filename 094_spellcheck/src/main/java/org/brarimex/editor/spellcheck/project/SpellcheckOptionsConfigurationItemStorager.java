/*
 * Persists the general spellcheck options under a "spellcheck" element: the chosen engine id, the
 * enabled and spell-as-you-type flags, and a Bing API key. The available providers come from an
 * attached SpellcheckProviderServicesHolder, sorted by priority, and the provider list is never
 * read from the store. Both load and the factory item resolve an engine id against that list,
 * falling back to its first entry, or to null when the list is empty. Load reads the two flags
 * only when a provider was resolved.
 */
package org.brarimex.editor.spellcheck.project;

import java.util.List;

import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.configuration.services.ConfigurationStoreException;
import org.brarimex.editor.configuration.services.ConfigurationStoreService;
import org.brarimex.editor.configuration.services.ElementReference;
import org.brarimex.editor.project.services.ProjectConfigurationItemStoragerException;
import org.brarimex.editor.project.services.configuration.AbstractStorager;
import org.brarimex.editor.project.services.configuration.MlProjectOptionsType;
import org.brarimex.editor.spellcheck.services.SpellCheckProvider;
import org.brarimex.editor.spellcheck.services.SpellcheckProviderServicesHolder;
import org.brarimex.editor.spellcheck.services.item.SpellcheckOptionsConfigurationItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SpellcheckOptionsConfigurationItemStorager
        extends AbstractStorager<SpellcheckOptionsConfigurationItem> {

    private static final String ENABLED = "enabled";

    private static final Logger LOG = LoggerFactory.getLogger(
            SpellcheckOptionsConfigurationItemStorager.class);

    private static final String SPELL_AS_YOU_TYPE = "spellAsYouType";

    private static final String SPELL_ENGINE_ID = "spellEngineId";

    private static final String SPELLCHECK = "spellcheck";

    private static final String BING_API_KEY = "bingApiKey";

    /**
     * Set by addSpellcheckProviderServicesHolder and cleared by
     * removeSpellcheckProviderServicesHolder; access goes through synchronized methods.
     */
    private SpellcheckProviderServicesHolder _spellCheckerServicesHolder;

    private List<SpellCheckProvider> getSpellCheckers() {
        return getSpellCheckerServicesHolder()
                .getServicesSortedByPriority();
    }

    private synchronized SpellcheckProviderServicesHolder getSpellCheckerServicesHolder() {
        return _spellCheckerServicesHolder;
    }

    /**
     * Resolves an id to a provider: an exact id match wins; otherwise the first entry of the
     * priority-sorted list is used. With providers [a, b], the id "a" gives a and an unknown id
     * gives a; with no providers it gives null.
     */
    private SpellCheckProvider getSpellCheckProvider(
            String spellEngineId) {
        for (SpellCheckProvider s : getSpellCheckers()) {
            if (s.getId().equals(spellEngineId)) {
                return s;
            }
        }

        // Each call asks the holder for a new list, so the emptiness check and the returned entry
        // come from separate calls.
        if (!getSpellCheckers().isEmpty()) {
            return getSpellCheckers().get(0);
        }

        return null;
    }

    private synchronized void setSpellCheckerServicesHolder(
            SpellcheckProviderServicesHolder spellCheckerServicesHolder) {
        _spellCheckerServicesHolder = spellCheckerServicesHolder;
    }

    protected void addSpellcheckProviderServicesHolder(
            SpellcheckProviderServicesHolder holder) {
        setSpellCheckerServicesHolder(holder);
    }

    @Override
    protected void copyItemData(
            SpellcheckOptionsConfigurationItem sourceItem,
            SpellcheckOptionsConfigurationItem targetItem) {
        // The current spellchecker is looked up by id among the source item's own providers.
        targetItem.setCurrentSpellchecker(
                sourceItem.getProvider(sourceItem.getCurrentSpellcheckerId()));
        targetItem.setEnabled(sourceItem.isEnabled());
        targetItem.setSpellAsYouType(sourceItem.isSpellAsYouType());
        targetItem.setSpellcheckProviders(sourceItem.getSpellcheckProviders());
        targetItem.setBingApiKey(sourceItem.getBingApiKey());
    }

    @Override
    protected SpellcheckOptionsConfigurationItem createFactoryItem(
            MlProjectOptionsType mlProjectOptionsType) {

        SpellcheckOptionsConfigurationItem item = new SpellcheckOptionsConfigurationItem();
        // A new item gets every provider, with "hunspell" as current when it is present and the
        // first provider otherwise.
        item.setSpellcheckProviders(getSpellCheckers());

        String spellEngineId = "hunspell";
        SpellCheckProvider current = getSpellCheckProvider(spellEngineId);

        item.setCurrentSpellchecker(current);

        return item;
    }

    protected Logger getLog() {
        return LOG;
    }

    protected String getStoragerRootElementName() {
        return SPELLCHECK;
    }

    @Override
    protected void loadProjectConfigurationItem(
            ConfigurationStoreService store, String rootPathInStore,
            SpellcheckOptionsConfigurationItem targetItem) {

        ElementReference rootElement = getRootElement(store, rootPathInStore);
        ElementReference spellcheckElement = store.getElement(rootElement,
                getStoragerRootElementName());

        // The provider list always comes from the holder, so the providers currently attached
        // decide what the item offers.
        targetItem.setSpellcheckProviders(getSpellCheckers());

        String spellEngineId = store.getProperty(spellcheckElement,
                SPELL_ENGINE_ID);
        // When the stored id is empty, "hunspell" is tried, and the resolution below still falls
        // back to the first provider.
        if (StringUtils.isEmpty(spellEngineId)) {
            spellEngineId = "hunspell";
        }

        SpellCheckProvider current = getSpellCheckProvider(spellEngineId);
        targetItem.setCurrentSpellchecker(current);

        // With no provider the flags are not read, and the target item keeps its earlier values
        // for them.
        if (current != null) {
            boolean spellCheckEnabled = store.getBooleanProperty(
                    spellcheckElement, ENABLED, false);
            targetItem.setEnabled(spellCheckEnabled);

            boolean spellAsYouType = store.getBooleanProperty(spellcheckElement,
                    SPELL_AS_YOU_TYPE, false);
            targetItem.setSpellAsYouType(spellAsYouType);
        }

        String bingApiKey = store.getProperty(spellcheckElement, BING_API_KEY);
        // An empty stored key leaves the target item's key as it was.
        if (StringUtils.isNotEmpty(bingApiKey)) {
            targetItem.setBingApiKey(bingApiKey);
        }
    }

    protected void removeSpellcheckProviderServicesHolder(
            SpellcheckProviderServicesHolder holder) {
        // This compares by identity, whereas the transformer's remove methods use equals.
        if (holder == getSpellCheckerServicesHolder()) {
            setSpellCheckerServicesHolder(null);
        }
    }

    @Override
    protected void storeProjectConfigurationItem(
            SpellcheckOptionsConfigurationItem item,
            ConfigurationStoreService store, String rootPathInStore)
            throws ProjectConfigurationItemStoragerException {

        ElementReference rootElement = getRootElement(store, rootPathInStore);
        try {
            ElementReference spellcheckElement = recreateStoragerRootElement(
                    store, rootElement);

            String currentId = item.getCurrentSpellcheckerId();
            // With no current spellchecker the id is left out, and load then falls back to
            // "hunspell".
            if (currentId != null) {
                store.addProperty(spellcheckElement, SPELL_ENGINE_ID,
                        currentId);
            }

            store.addProperty(spellcheckElement, ENABLED,
                    String.valueOf(item.isEnabled()));

            store.addProperty(spellcheckElement, SPELL_AS_YOU_TYPE,
                    String.valueOf(item.isSpellAsYouType()));

            // The key is always written; load ignores it when it reads back as empty.
            store.addProperty(spellcheckElement, BING_API_KEY,
                    item.getBingApiKey());

        } catch (ConfigurationStoreException e) {
            LOG.error(e.getMessage(), e);
            throw new ProjectConfigurationItemStoragerException(e);
        }
    }

}
