/*
 * Keeps FileHolders in an unsynchronized HashMap under freshly generated random UUID strings.
 * Adding a holder returns its new key, which is later used to look the holder up or remove it. A
 * lookup or removal with an unknown key returns null rather than throwing.
 */
package org.brarimex.editor.download;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.brarimex.editor.webserver.services.FileHolder;

public class FileReferencesHolder {
    // ========================================================================
    // Variables
    // ========================================================================

    private final Map<String, FileHolder> _fileMap = new HashMap<String, FileHolder>();

    // ========================================================================
    // Constructors
    // ========================================================================

    protected FileReferencesHolder() {

    }

    // ========================================================================
    // Methods
    // ========================================================================
    private String generateId() {
        // A random UUID in its 36-character text form, so ids cannot be guessed from earlier ones
        // and collisions are negligible.
        return UUID.randomUUID().toString();
    }

    // ========================================================================
    // Getters and Setters
    // ========================================================================

    private Map<String, FileHolder> getFileMap() {
        return _fileMap;
    }

    protected String addFileHolder(final FileHolder fileHolder) {
        String id = generateId();
        // put would silently overwrite on a repeated key; the random id makes that practically
        // impossible.
        getFileMap().put(id, fileHolder);
        return id;
    }

    protected FileHolder getFileHolderById(final String id) {
        return getFileMap().get(id);
    }

    protected FileHolder removeFileHolderById(final String id) {
        // Returns null for an unknown or already removed id; SafeFileReferencesKeeperServiceImpl
        // turns that null into an exception.
        return getFileMap().remove(id);
    }
}
