/*
 * Project-level spellcheck options: the enabled and spell-as-you-type flags, an API key, the
 * selected provider, and a registry of providers keyed by id. Value setters raise the modified
 * flag only on a real change, while the registry methods never touch it. The registry is a
 * LinkedHashMap, so providers keep insertion order, and a provider with a repeated id replaces the
 * earlier one in its original slot.
 */
package org.brarimex.editor.spellcheck.services.item;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.brarimex.editor.commons.utils.FeatureSwitch;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.project.services.MlProjectConfigurationItem;
import org.brarimex.editor.spellcheck.services.SpellCheckProvider;

public class SpellcheckOptionsConfigurationItem implements MlProjectConfigurationItem {

    private String _bingApiKey;

    private SpellCheckProvider _currentSpellchecker;

    private boolean _enabled;

    private boolean _modified;

    private boolean _spellAsYouType;

    private final Map<String, SpellCheckProvider> _spellcheckProviders = new LinkedHashMap<>();

    /**
     * Enabled always starts true; spell-as-you-type takes the feature switch value once, at
     * construction.
     */
    public SpellcheckOptionsConfigurationItem() {
        _enabled = true;

        if (FeatureSwitch.SPELLCHECK_AS_YOU_TYPE_ENABLED_ON_ONLINE_APP) {
            _spellAsYouType = true;

        } else {
            _spellAsYouType = false;
        }
    }

    /**
     * Keyed by getId without a modified mark; a null provider fails on the getId call.
     */
    public void addSpellcheckProviders(SpellCheckProvider provider) {
        getSpellcheckProvidersInternal().put(provider.getId(), provider);
    }

    public void clearModified() {
        setModified(false);
    }

    public String getBingApiKey() {
        return _bingApiKey;
    }

    /**
     * With no provider selected, this returns the main "hunspell" id rather than null, so callers
     * get an id even before setCurrentSpellchecker runs.
     */
    public String getCurrentSpellcheckerId() {
        if (_currentSpellchecker == null) {
            return SpellCheckProvider.MAIN_SPELLCHECKER_ID;
        }

        return _currentSpellchecker.getId();
    }

    /**
     * Returns null for an id not in the registry.
     */
    public SpellCheckProvider getProvider(String id) {
        return getSpellcheckProvidersInternal().get(id);
    }

    public List<SpellCheckProvider> getSpellcheckProviders() {
        // Returns a new list, so changing it leaves the registry as it was.
        return new ArrayList<>(getSpellcheckProvidersInternal().values());
    }

    public boolean isEnabled() {
        return _enabled;
    }

    public boolean isModified() {
        return _modified;
    }

    public boolean isSpellAsYouType() {
        return _spellAsYouType;
    }

    public void setBingApiKey(String bingApiKey) {
        if (!StringUtils.isEquals(_bingApiKey, bingApiKey)) {
            _bingApiKey = bingApiKey;
            setModified(true);
        }
    }

    public void setCurrentSpellchecker(SpellCheckProvider currentSpellchecker) {
        // Objects.equals accepts null on either side, so clearing the selection to null marks the
        // item modified and makes the current id fall back to the main one.
        if (!Objects.equals(_currentSpellchecker, currentSpellchecker)) {
            _currentSpellchecker = currentSpellchecker;
            setModified(true);
        }
    }

    public void setEnabled(boolean enabled) {
        if (enabled != isEnabled()) {
            _enabled = enabled;
            setModified(true);
        }
    }

    public void setSpellAsYouType(boolean spellAsYouType) {
        if (spellAsYouType != isSpellAsYouType()) {
            _spellAsYouType = spellAsYouType;
            setModified(true);
        }
    }

    /**
     * Replaces the whole registry without checking the current spellchecker, which may then name a
     * provider that is no longer listed.
     */
    public void setSpellcheckProviders(List<SpellCheckProvider> providers) {
        getSpellcheckProvidersInternal().clear();

        for (SpellCheckProvider provider : providers) {
            getSpellcheckProvidersInternal().put(provider.getId(), provider);
        }
    }

    private Map<String, SpellCheckProvider> getSpellcheckProvidersInternal() {
        return _spellcheckProviders;
    }

    private void setModified(boolean modified) {
        _modified = modified;
    }

}
