package org.brarimex.editor.index.services;

/**
 * Provides access to an implementation of the IndexManager service.
 * 
 */
public interface IndexManagerServiceProvider {
    /**
     * Returns Index Manager service
     * 
     * @return Index Manager service
     */
    IndexManager getIndexManager();
}
