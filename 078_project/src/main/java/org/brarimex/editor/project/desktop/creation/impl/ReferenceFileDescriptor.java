/*
 * Immutable holder of one reference file path; the constructor accepts any value, including null,
 * without checks.
 */
package org.brarimex.editor.project.desktop.creation.impl;

public class ReferenceFileDescriptor {

    public ReferenceFileDescriptor(String filePath) {

        _filePath = filePath;
    }

    public String getFilePath() {

        return _filePath;
    }

    private final String _filePath;
}
