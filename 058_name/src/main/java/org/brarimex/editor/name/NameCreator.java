package org.brarimex.editor.name;

import org.brarimex.editor.commons.string.FileNameString;

/**
 * Strategy that builds a candidate name for a slot under basePath; UniqueNameGenerator calls
 * create repeatedly with growing repetition until the result is unused.
 */
public interface NameCreator {

    /**
     * Create a new name based on original name and suffix. This method is used when {@link UniqueNameGenerator}
     * failed to generate a unique name.
     * 
     * @param originalName original name
     * @param basePath base path
     * @param suffix suffix
     * @return name
     */
    FileNameString backupCreate(FileNameString originalName, String basePath, String suffix);

    /**
     * Create a new name based on original name and repetition.
     * 
     * @param originalName original name
     * @param basePath base path
     * @param repetition repetition number which if more than 0 will be added to new string
     * @return name
     */
    FileNameString create(FileNameString originalName, String basePath, int repetition);
}
