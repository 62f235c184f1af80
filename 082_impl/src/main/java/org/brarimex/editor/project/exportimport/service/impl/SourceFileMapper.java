/*
 * Keeps a two-way lookup between source file paths and source file ids, filled with add and
 * emptied with clear; unknown keys give null from either getter.
 */
package org.brarimex.editor.project.exportimport.service.impl;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class SourceFileMapper {

    private Map<String, String> _fileToIdMap;

    private Map<String, String> _idToFileMap;

    public SourceFileMapper() {
        setFileToIdMap(new HashMap<String, String>());
        setIdToFileMap(new HashMap<String, String>());
    }

    /**
     * Writes both directions, but a reused key overwrites only its own side. After add("p","1")
     * and add("p","2"), "p" maps to "2" while both "1" and "2" map to "p", so the two maps can
     * differ in size.
     */
    public void add(String sourceFilePath, String sourceFileId) {
        getFileToIdMap().put(sourceFilePath, sourceFileId);
        getIdToFileMap().put(sourceFileId, sourceFilePath);
    }

    public void clear() {
        getFileToIdMap().clear();
        getIdToFileMap().clear();
    }

    public String getSourceFileId(String sourceFilePath) {
        return getFileToIdMap().get(sourceFilePath);
    }

    /**
     * Returns the live key view of the id side, so later add and clear calls show in it; the paths
     * view below behaves the same way.
     */
    public Set<String> getSourceFileIds() {
        return getIdToFileMap().keySet();
    }

    public String getSourceFilePath(String sourceFileId) {
        return getIdToFileMap().get(sourceFileId);
    }

    public Set<String> getSourceFilePaths() {
        return getFileToIdMap().keySet();
    }

    private Map<String, String> getFileToIdMap() {
        return _fileToIdMap;
    }

    private Map<String, String> getIdToFileMap() {
        return _idToFileMap;
    }

    private void setFileToIdMap(Map<String, String> fileToIdMap) {
        _fileToIdMap = fileToIdMap;
    }

    private void setIdToFileMap(Map<String, String> idToFileMap) {
        _idToFileMap = idToFileMap;
    }
}
