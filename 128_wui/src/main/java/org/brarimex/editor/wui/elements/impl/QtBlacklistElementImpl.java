/*
 * Keeps pending blacklist changes for one web UI element and turns them into a state map named
 * qtBlacklistElement. Callers store added and updated descriptors, removed blacklist strings and a
 * clear-all flag through the setters, and every setter writes to the QtBlacklistsContext that
 * provideContext resolves. createState reads the same context and publishes only the parts that
 * have been set. postProcessReading then blanks the context again, so each state carries only the
 * changes set since the last reset.
 */
package org.brarimex.editor.wui.elements.impl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.blacklist.services.BlacklistConnectionDescriptor;
import org.brarimex.editor.wui.commons.elements.CacheableElementContext;
import org.brarimex.editor.wui.commons.elements.ComplexCacheableElement;
import org.brarimex.editor.wui.commons.elements.WuiStateImpl;
import org.brarimex.editor.wui.data.handlers.QtBlacklistWuiDataHandler;
import org.brarimex.editor.wui.elements.QtBlacklistElement;
import org.brarimex.editor.wui.services.WuiState;

public class QtBlacklistElementImpl extends ComplexCacheableElement implements QtBlacklistElement {

    /**
     * Keys of the state map built by createState; whatever reads that map sees exactly these
     * strings.
     */
    private static final String BLACKLISTS_TO_ADD = "blacklistsToAdd";

    private static final String BLACKLISTS_TO_REMOVE = "blacklistsToRemove";

    private static final String BLACKLISTS_TO_UPDATE = "blacklistsToUpdate";

    private static final String CLEAR_ALL = "clearAll";

    private static final String ELEMENT_NAME = "qtBlacklistElement";

    /**
     * Per-context holder for the deltas. A null list means no change of that kind, which
     * createState treats differently from an empty list.
     */
    private static class QtBlacklistsContext extends CacheableElementContext {

        private List<BlacklistConnectionDescriptor> _addedBlacklists;

        private List<String> _removedBlacklists;

        private List<BlacklistConnectionDescriptor> _updatedBlacklists;

        /**
         * Starts false like any boolean field, and postProcessReading puts it back to false.
         */
        private boolean _clearAllNeeded;

        private List<BlacklistConnectionDescriptor> getAddedBlacklists() {
            return _addedBlacklists;
        }

        private List<String> getRemovedBlacklists() {
            return _removedBlacklists;
        }

        private List<BlacklistConnectionDescriptor> getUpdatedBlacklists() {
            return _updatedBlacklists;
        }

        private boolean isClearAllNeeded() {
            return _clearAllNeeded;
        }

        private void setAddedBlacklists(List<BlacklistConnectionDescriptor> blacklists) {
            this._addedBlacklists = blacklists;
        }

        private void setClearAllNeeded(boolean clearAllNeeded) {
            this._clearAllNeeded = clearAllNeeded;
        }

        private void setRemovedBlacklists(List<String> removedBlacklists) {
            this._removedBlacklists = removedBlacklists;
        }

        private void setUpdatedBlacklists(List<BlacklistConnectionDescriptor> updatedBlacklists) {
            this._updatedBlacklists = updatedBlacklists;
        }
    }

    /**
     * Created once per element instance; createState uses it to convert descriptor lists before
     * they enter the map.
     */
    private final QtBlacklistWuiDataHandler _blacklistWuiDataHandler = new QtBlacklistWuiDataHandler();

    @Override
    public List<BlacklistConnectionDescriptor> getAddedBlacklists() {
        return provideRealContext().getAddedBlacklists();
    }

    @Override
    public String getElementName() {
        return ELEMENT_NAME;
    }

    @Override
    public List<String> getRemovedBlacklists() {
        return provideRealContext().getRemovedBlacklists();
    }

    @Override
    public List<BlacklistConnectionDescriptor> getUpdatedBlacklists() {
        return provideRealContext().getUpdatedBlacklists();
    }

    @Override
    public boolean isClearAllNeeded() {
        return provideRealContext().isClearAllNeeded();
    }

    @Override
    public void setAddedBlacklists(List<BlacklistConnectionDescriptor> blacklists) {
        provideRealContext().setAddedBlacklists(blacklists);
    }

    @Override
    public void setClearAllNeeded(boolean clearAllNeeded) {
        provideRealContext().setClearAllNeeded(clearAllNeeded);
    }

    @Override
    public void setRemovedBlacklists(List<String> blacklists) {
        provideRealContext().setRemovedBlacklists(blacklists);
    }

    @Override
    public void setUpdatedBlacklists(List<BlacklistConnectionDescriptor> blacklists) {
        provideRealContext().setUpdatedBlacklists(blacklists);
    }

    private QtBlacklistWuiDataHandler getBlacklistWuiDataHandler() {
        return _blacklistWuiDataHandler;
    }

    /**
     * Every public getter and setter goes through this, so they all act on the context object
     * resolved for QtBlacklistsContext rather than on fields of the element itself.
     */
    private QtBlacklistsContext provideRealContext() {
        return provideContext(QtBlacklistsContext.class);
    }

    /**
     * Creates a context of the same class that provideRealContext asks provideContext for.
     */
    @Override
    protected CacheableElementContext createNewElementContext() {
        return new QtBlacklistsContext();
    }

    @Override
    protected WuiState createState() {
        Map<String, Object> stateMap = new HashMap<>();

        // Added blacklists
        List<BlacklistConnectionDescriptor> blacklistsToAdd = getAddedBlacklists();
        // A null list is left out of the map, but an empty list is still published, so no add list
        // and an empty add list give different states. For example, with only two removed names
        // set, the map holds just blacklistsToRemove with those two strings.
        if (blacklistsToAdd != null) {
            stateMap.put(BLACKLISTS_TO_ADD, getBlacklistWuiDataHandler().prepareBlacklists(blacklistsToAdd));
        }

        // Removed blacklists
        List<String> blacklistsToRemove = getRemovedBlacklists();
        if (blacklistsToRemove != null) {
            // Removed entries are plain strings and go in unchanged, without passing through the
            // data handler.
            stateMap.put(BLACKLISTS_TO_REMOVE, blacklistsToRemove);
        }

        // Updated blacklists
        List<BlacklistConnectionDescriptor> blacklistsToUpdate = getUpdatedBlacklists();
        if (blacklistsToUpdate != null) {
            stateMap.put(BLACKLISTS_TO_UPDATE, getBlacklistWuiDataHandler().prepareBlacklists(blacklistsToUpdate));
        }

        // The flag is written only when true, so the map never holds clearAll false; the key's
        // absence stands for no clear.
        if (isClearAllNeeded()) {
            stateMap.put(CLEAR_ALL, isClearAllNeeded());
        }

        return new WuiStateImpl(getElementName(), stateMap);
    }

    @Override
    protected boolean postProcessReading() {
        // Resets every delta to the value createState skips, so a later createState yields an
        // empty map until the setters are called again.
        setAddedBlacklists(null);
        setRemovedBlacklists(null);
        setUpdatedBlacklists(null);
        setClearAllNeeded(false);

        return true;
    }
}
