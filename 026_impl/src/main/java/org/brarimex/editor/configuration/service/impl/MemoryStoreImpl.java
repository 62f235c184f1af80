package org.brarimex.editor.configuration.service.impl;

/**
 * Non-persisting store with no id. The save calls have no effect and data lives only in memory.
 */
public class MemoryStoreImpl extends SimpleXmlStore {

    @Override
    public String getConfigurationStoreId() {
        return null;
    }

    @Override
    public boolean isPersisting() {
        return false;
    }

    @Override
    public void save() {
        // in-memory store, nothing to persist
    }

    @Override
    public void save(boolean forceSave) {
        // in-memory store, nothing to persist
    }
}
