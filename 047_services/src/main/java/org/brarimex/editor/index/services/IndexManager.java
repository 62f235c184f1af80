package org.brarimex.editor.index.services;

import java.io.File;

/**
 * Creates index resource for job
 * 
 */
public interface IndexManager {
    /**
     * Closes the given index.
     * 
     * @param index Index to close
     * @throws PlainIndexException
     */
    void close(PlainIndex index)
            throws PlainIndexException;

    /**
     * Creates index or initializes existing.
     * 
     * @param dir To store index data
     * @param name Index name
     * @param targetLocale Target locale
     * @param ramBufferSizeMB Buffer size in MB
     * @throws PlainIndexException
     */
    PlainIndex create(File dir, String name, String targetLocale, int ramBufferSizeMB)
            throws PlainIndexException;
}
