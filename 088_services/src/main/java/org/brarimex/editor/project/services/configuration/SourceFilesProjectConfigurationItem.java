/*
 * Keeps a project's source files in an insertion-ordered map keyed by ids from a
 * UniqueIdGenerator. New files get a generated id, while the path-based merge reuses the id of a
 * stored file with the same path, so the new object replaces it. Every write goes through
 * addSourceInternal, which sets the modified flag only when the stored object changes. isModified
 * also reports true while any stored file is modified, and clearModified resets both levels.
 */
package org.brarimex.editor.project.services.configuration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.commons.string.FileNameString;
import org.brarimex.editor.commons.unique.UniqueIdGenerator;
import org.brarimex.editor.project.services.MlProjectConfigurationItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Project configuration for Source Files
 */
public class SourceFilesProjectConfigurationItem implements MlProjectConfigurationItem {

    private static final Logger LOG = LoggerFactory.getLogger(SourceFilesProjectConfigurationItem.class);

    private final Map<String, AbstractProjectSourceFile> _fileMap;

    private boolean _modified;

    private UniqueIdGenerator _uniqueIdGenerator = new UniqueIdGenerator();

    public SourceFilesProjectConfigurationItem() {
        _fileMap = new LinkedHashMap<String, AbstractProjectSourceFile>();
    }

    public void addSourceFile(AbstractProjectSourceFile projectSourceFile) {
        if (projectSourceFile != null) {
            // Any id already on the file is replaced by the generated one before it is stored.
            final String id = _uniqueIdGenerator.getNextId();
            projectSourceFile.setId(id);
            addSourceInternal(id, projectSourceFile);
        } else {
            LOG.error("Null ProjectSourceFile");
        }
    }

    public void addSourceFiles(Collection<? extends AbstractProjectSourceFile> files) {
        if (files != null) {
            for (AbstractProjectSourceFile psf : files) {
                addSourceFile(psf);
            }
        }
    }

    /**
     * The incoming map is looked up by path, so its keys must be file paths. Example: stored {"a"
     * -> X at p1}, incoming {p1 -> Y, p2 -> Z}; Y takes id "a" and replaces X in place, while Z
     * goes through addSourceFiles and gets a new id.
     */
    public void addSourceFilesWithoutDuplicatedPaths(Map<String, AbstractProjectSourceFile> files) {
        Map<String, AbstractProjectSourceFile> sourceFilesToOverride = new HashMap<>();
        List<AbstractProjectSourceFile> sourceFilesToAdd = new ArrayList<>(files.values());
        // Replacements are collected first and written after the loop, so the map is not changed
        // while its entry iterator is open.
        Iterator<Map.Entry<String, AbstractProjectSourceFile>> it = getFileMap().entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, AbstractProjectSourceFile> sourceFile = it.next();
            String path = sourceFile.getValue().getPath();
            AbstractProjectSourceFile newSourceFile = files.get(path);
            if (newSourceFile != null) {
                sourceFilesToOverride.put(sourceFile.getKey(), newSourceFile);
                // Dropping the matched file from the add list keeps it from also being added under
                // a new id.
                sourceFilesToAdd.remove(newSourceFile);
            }
        }
        for (Map.Entry<String, AbstractProjectSourceFile> sourceFile : sourceFilesToOverride.entrySet()) {
            sourceFile.getValue().setId(sourceFile.getKey());
            // Putting under an existing key keeps that entry's position in the LinkedHashMap.
            addSourceInternal(sourceFile.getKey(), sourceFile.getValue());
        }
        addSourceFiles(sourceFilesToAdd);
    }

    @Override
    public void clearModified() {
        setModified(false);
        clearAllSourceFilesModified();
    }

    /**
     * Gets all valid and invalid all project source files
     * 
     * @return list of valid and invalid project source files.
     */
    public List<AbstractProjectSourceFile> getAllProjectSourceFiles() {
        return new ArrayList<AbstractProjectSourceFile>(getFileMap().values());
    }

    /**
     * Gets list of only valid (not invalid) flat source paths
     * 
     * @return flat list of paths
     */
    public List<FileNameString> getPlainFileList() {
        List<FileNameString> result = new ArrayList<FileNameString>();
        // Only FILE entries that are not invalid are returned, each path wrapped in a
        // FileNameString.
        List<AbstractProjectSourceFile> sourceFiles = getSpecificProjectSourceFiles(ProjectFileType.FILE);
        for (AbstractProjectSourceFile sourceFile : sourceFiles) {
            if (!sourceFile.isSourceFileInvalid()) {
                result.add(new FileNameString(sourceFile.getPath()));
            }
        }
        return result;
    }

    public AbstractProjectSourceFile getSourceFile(String id) {
        return getFileMap().get(id);
    }

    /**
     * Gets list of either invalid and valid files of provided type
     * 
     * @return list of source files
     */
    public List<AbstractProjectSourceFile> getSpecificProjectSourceFiles(ProjectFileType type) {
        List<AbstractProjectSourceFile> result = new ArrayList<AbstractProjectSourceFile>();
        for (AbstractProjectSourceFile storable : getFileMap().values()) {
            if (storable.getSourceFileType() == type) {
                result.add(storable);
            }
        }
        return result;
    }

    /**
     * Gets list of only valid project source files (no invalid files are
     * returned).
     * 
     * @return list of valid project source files.
     */
    public List<AbstractProjectSourceFile> getValidProjectSourceFiles() {
        ArrayList<AbstractProjectSourceFile> goodFiles = new ArrayList<AbstractProjectSourceFile>();
        for (AbstractProjectSourceFile sourceFile : getFileMap().values()) {
            if (!sourceFile.isSourceFileInvalid()) {
                goodFiles.add(sourceFile);
            }
        }
        return goodFiles;
    }

    @Override
    public boolean isModified() {
        // True if the item's own flag is set or any stored file reports itself modified.
        return _modified || isAnySourceFileModified();
    }

    public void removeAllSourceFiles() {
        // The flag is set even when the map was already empty.
        getFileMap().clear();
        setModified(true);
    }

    public void removeSourceFile(final String sourceFilePath) {
        // Only FILE entries are searched, and the loop runs over a copied list, so removing from
        // the map inside it is allowed. The first matching path is removed and any later
        // duplicates stay.
        for (AbstractProjectSourceFile psf : getSpecificProjectSourceFiles(ProjectFileType.FILE)) {
            if (psf.getPath().equals(sourceFilePath)) {
                setModified(true);
                getFileMap().remove(psf.getId());
                break;
            }
        }
    }

    public void updateSourceFile(AbstractProjectSourceFile projectSourceFile) {
        if (projectSourceFile != null) {
            // The file is stored under its own current id, replacing the entry with that id or
            // adding one if none exists.
            addSourceInternal(projectSourceFile.getId(), projectSourceFile);
        } else {
            LOG.error("Null ProjectSourceFile");
        }
    }

    private void addSourceInternal(String id, AbstractProjectSourceFile projectSourceFile) {
        AbstractProjectSourceFile previous = getFileMap().put(id, projectSourceFile);
        // put returns null for a new key and equals(null) is false, so adding always marks the
        // item modified; replacing with an equal object does not.
        if (!projectSourceFile.equals(previous)) {
            setModified(true);
        }
    }

    private void clearAllSourceFilesModified() {
        getFileMap().values().forEach(file -> file.clearModified());
    }

    private Map<String, AbstractProjectSourceFile> getFileMap() {
        return _fileMap;
    }

    private boolean isAnySourceFileModified() {
        // findFirst stops at the first modified file, so the scan ends as soon as one is found.
        AbstractProjectSourceFile sourceFile = getFileMap().values().stream().filter(file -> file.isModified())
                .findFirst().orElse(null);
        return sourceFile != null;
    }

    private void setModified(boolean modified) {
        this._modified = modified;
    }
}
