package org.brarimex.editor.project.services.configuration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.brarimex.editor.commons.unique.UniqueIdGenerator;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.project.services.MlProjectConfigurationItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Project configuration for Reference Files
 */
public class ReferenceFilesProjectConfigurationItem implements MlProjectConfigurationItem {

    /**
     * Reference files are kept by generated id in insertion order, so every list built from the
     * map follows the order in which files were added.
     */
    private static final Logger LOG = LoggerFactory.getLogger(ReferenceFilesProjectConfigurationItem.class);

    private String _backgroundInstructions;

    private String _instructions;

    private boolean _modified;

    private final Map<String, AbstractProjectReferenceFile> _referenceFiles;

    private UniqueIdGenerator _uniqueIdGenerator = new UniqueIdGenerator();

    public ReferenceFilesProjectConfigurationItem() {
        _referenceFiles = new LinkedHashMap<String, AbstractProjectReferenceFile>();
    }

    /**
     * Each added file gets a fresh id from the generator, overwriting any id it already had, so
     * adding the same object twice stores it under two keys.
     */
    public void addReferenceFile(AbstractProjectReferenceFile referenceFile) {
        if (referenceFile != null) {
            final String id = _uniqueIdGenerator.getNextId();
            referenceFile.setId(id);
            AbstractProjectReferenceFile previous = getReferenceFiles().put(referenceFile.getId(), referenceFile);
            // The id is new, so the previous value is normally null and any non-null file marks
            // the item modified.
            if (!referenceFile.equals(previous)) {
                setModified(true);
            }
        } else {
            // A null file is only logged; the map and the modified flag stay unchanged.
            LOG.error("Null ProjectReferenceFile");
        }
    }

    @Override
    public void clearModified() {
        setModified(false);
    }

    /**
     * Gets all (invalid and valid) reference file ids
     * 
     * @return list of reference file ids
     */
    public List<String> getAllFileIds() {
        // The copy lets callers change the list without touching the map.
        return new ArrayList<>(getReferenceFiles().keySet());
    }

    /**
     * @return background instructions
     */
    public String getBackgroundInstructions() {
        return _backgroundInstructions;
    }

    /**
     * Gets (invalid and valid) all files of provided type
     * 
     * @param type - given file type
     * @return list of reference files by type
     */
    public List<AbstractProjectReferenceFile> getFilesForSpecificType(ProjectFileType type) {
        List<AbstractProjectReferenceFile> files = new ArrayList<AbstractProjectReferenceFile>();
        final Collection<AbstractProjectReferenceFile> projectRefFiles = getReferenceFiles().values();
        for (AbstractProjectReferenceFile projectReferenceFile : projectRefFiles) {
            if (projectReferenceFile.getReferenceFileType() == type) {
                files.add(projectReferenceFile);
            }
        }
        return files;
    }

    /**
     * Gets all (invalid and valid) list of reference file paths
     * 
     * @return flat list of reference files paths
     */
    public List<String> getFlatFileList() {
        return getFileListInternally(false);
    }

    /**
     * @return instructions
     */
    public String getInstructions() {
        return _instructions;
    }

    /**
     * Takes the generated id, not the path; returns null for an unknown id.
     */
    public AbstractProjectReferenceFile getRefFile(String id) {
        return getReferenceFiles().get(id);
    }

    /**
     * Get all valid files of provided type
     * 
     * @param type - given file type
     * @return list of valid reference files by type
     */
    public List<AbstractProjectReferenceFile> getValidFilesForSpecificType(ProjectFileType type) {
        ArrayList<AbstractProjectReferenceFile> files = new ArrayList<AbstractProjectReferenceFile>();
        Collection<AbstractProjectReferenceFile> referenceFiles = getReferenceFiles().values();
        for (AbstractProjectReferenceFile abstractProjectReferenceFile : referenceFiles) {
            if (abstractProjectReferenceFile.getReferenceFileType() == type
                    && !abstractProjectReferenceFile.isReferenceFileInvalid()) {
                files.add(abstractProjectReferenceFile);
            }
        }
        return files;
    }

    /**
     * Gets all valid list of reference file paths
     * 
     * @return flat list of valid reference files paths
     */
    public List<String> getValidFlatFileList() {
        return getFileListInternally(true);
    }

    @Override
    public boolean isModified() {
        return _modified;
    }

    /**
     * Removes all reference files and folders
     */
    public void removeAllReferenceFiles() {
        // Like the other mutators here, this sets the modified flag only when something changes.
        if (!getReferenceFiles().isEmpty()) {
            setModified(true);
        }
        getReferenceFiles().clear();
    }

    /**
     * Attempts to remove list of provided paths one by one
     * 
     * @param referencePaths - given list of paths to remove
     */
    public void removeReferenceFiles(String[] referencePaths) {
        // A null array is ignored; paths with no matching FILE entry are skipped silently.
        if (referencePaths != null) {
            for (String referencePath : referencePaths) {
                removeReferenceFile(referencePath);
            }
        }
    }

    /**
     * @param backgroundInstructions background instructions
     */
    public void setBackgroundInstructions(String backgroundInstructions) {
        // Null or empty text never replaces the stored value, so these instructions cannot be
        // cleared through this setter.
        if (StringUtils.isNotEmpty(backgroundInstructions) && !backgroundInstructions.equals(_backgroundInstructions)) {
            _backgroundInstructions = backgroundInstructions;
            setModified(true);
        }
    }

    /**
     * @param instructions instructions
     */
    public void setInstructions(String instructions) {
        // Same rule as the background instructions: empty input is ignored and only a real change
        // sets the modified flag.
        if (StringUtils.isNotEmpty(instructions) && !instructions.equals(_instructions)) {
            _instructions = instructions;
            setModified(true);
        }
    }

    public void setModified(boolean modified) {
        this._modified = modified;
    }

    /**
     * Directories are left out of the result, but their FILE-level children are kept, because
     * loadAllFiles flattens each file's children into the list.
     */
    private List<String> getFileListInternally(boolean skipInvalidFiles) {
        List<String> fileList = new ArrayList<String>();

        if (MapUtils.isNotEmpty(getReferenceFiles())) {

            List<ProjectReferenceFile> allFiles = loadAllFiles();

            for (ProjectReferenceFile projectReferenceFile : allFiles) {
                // When invalid files are included, every file passes; otherwise files flagged
                // invalid are dropped.
                if (shouldSkipFile(skipInvalidFiles, projectReferenceFile.isReferenceFileInvalid())) {
                    continue;
                }

                if (projectReferenceFile.getType() != FileType.DIR) {
                    fileList.add(projectReferenceFile.getPath());
                }
            }
        }

        return fileList;
    }

    private Map<String, AbstractProjectReferenceFile> getReferenceFiles() {
        return _referenceFiles;
    }

    /**
     * Returns all reference files of type FILE together with their children.
     * 
     * @return list of reference files
     */
    private List<ProjectReferenceFile> loadAllFiles() {

        // Only FILE entries are expanded, and each one is cast to ProjectReferenceFile; an entry
        // of another subclass would throw ClassCastException here.
        List<ProjectReferenceFile> refFilesAll = new ArrayList<ProjectReferenceFile>();

        if (MapUtils.isNotEmpty(getReferenceFiles())) {

            List<AbstractProjectReferenceFile> files = getFilesForSpecificType(ProjectFileType.FILE);
            for (AbstractProjectReferenceFile file : files) {

                ProjectReferenceFile projectReferenceFile = (ProjectReferenceFile) file;

                refFilesAll.add(projectReferenceFile);
                if (projectReferenceFile != null && projectReferenceFile.getChildren() != null
                        && projectReferenceFile.getChildren().length > 0) {
                    refFilesAll.addAll(Arrays.asList(projectReferenceFile.getChildren()));
                }
            }
        }

        return refFilesAll;
    }

    /**
     * Matches on path but removes by id, and only the first match goes; a second entry with the
     * same path stays. referencePath may be null, in which case nothing matches.
     */
    private void removeReferenceFile(final String referencePath) {
        List<AbstractProjectReferenceFile> files = getFilesForSpecificType(ProjectFileType.FILE);
        for (AbstractProjectReferenceFile psf : files) {
            if (psf.getPath().equals(referencePath)) {
                setModified(true);
                getReferenceFiles().remove(psf.getId());
                break;
            }
        }
    }

    private boolean shouldSkipFile(boolean skipInvalid, boolean fileInvalid) {
        return skipInvalid && fileInvalid;
    }

}
