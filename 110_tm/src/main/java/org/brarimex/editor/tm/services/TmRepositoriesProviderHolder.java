/*
 * Mutable holder for the TM repositories provider, a map from engine name to
 * TranslationEngineInfo, and a flag that marks all connected TMs as secondary. Setters store the
 * given references as they are, and getters return them.
 */
package org.brarimex.editor.tm.services;

import java.util.Map;

import org.brarimex.tm3.commonlayer.TmRepositoriesProvider;

public class TmRepositoriesProviderHolder {

    private static final boolean ALL_CONNECTED_TMS_SECONDARY_DEFAULT = false;

    /**
     * Starts false until setAllConnectedTmsAreSecondary changes it.
     */
    private boolean _allConnectedTmsAreSecondary = ALL_CONNECTED_TMS_SECONDARY_DEFAULT;

    /**
     * Null until setNameToEngineMap is called. The setter keeps the caller's map, so later changes
     * to that map show through here.
     */
    private Map<String, TranslationEngineInfo> _nameToEngineMap;

    private TmRepositoriesProvider _provider;

    public boolean areAllConnectedTmsSecondary() {
        return _allConnectedTmsAreSecondary;
    }

    public Map<String, TranslationEngineInfo> getNameToEngineMap() {
        return _nameToEngineMap;
    }

    public TmRepositoriesProvider getProvider() {
        return _provider;
    }

    public void setAllConnectedTmsAreSecondary(boolean allConnectedTmsAreSecondary) {
        _allConnectedTmsAreSecondary = allConnectedTmsAreSecondary;
    }

    public void setNameToEngineMap(Map<String, TranslationEngineInfo> establishedConnection) {
        _nameToEngineMap = establishedConnection;
    }

    public void setProvider(TmRepositoriesProvider provider) {
        _provider = provider;
    }
}
