/*
 * Builds candidate file paths that keep the original extension, placing the repetition number or
 * backup suffix between the base name and the extension and joining the result onto the base path.
 * For "report.pdf" under "/d", repetition 3 gives "/d/report3.pdf" and repetition 0 gives
 * "/d/report.pdf".
 */
package org.brarimex.editor.name.creator;

import org.apache.commons.io.FilenameUtils;
import org.brarimex.editor.commons.string.FileNameString;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.name.NameCreator;

public class SimpleNameCreator implements NameCreator {

    @Override
    public FileNameString backupCreate(FileNameString originalName, String basePath, String suffix) {

        // Empty input yields null here instead of an exception.
        if (StringUtils.isEmpty(originalName) || StringUtils.isEmpty(basePath)) {
            return null;
        }
        // getBaseName and getExtension both drop any directory part, so only the last segment of
        // originalName shapes the result.
        String baseName = FilenameUtils.getBaseName(originalName.toString());
        String extension = FilenameUtils.getExtension(originalName.toString());

        return createInternal(basePath, baseName, suffix, extension);
    }

    @Override
    public FileNameString create(FileNameString originalName, String basePath, int repetitions) {

        // Empty input returns null, just as in backupCreate.
        if (StringUtils.isEmpty(originalName) || StringUtils.isEmpty(basePath)) {
            return null;
        }

        String baseName = FilenameUtils.getBaseName(originalName.toString());
        String extension = FilenameUtils.getExtension(originalName.toString());

        String index = null;

        if (repetitions > 0) {
            index = Integer.toString(repetitions);
        } else {
            index = "";
        }

        return createInternal(basePath, baseName, index, extension);
    }

    private FileNameString createInternal(String basePath, String baseName, String suffix, String extension) {

        // The separator is only appended when there is an extension, so a name without one gets
        // no dot: "readme" stays "readme".
        String dotExtension = extension.isEmpty() ? "" : FilenameUtils.EXTENSION_SEPARATOR_STR + extension;
        return new FileNameString(FilenameUtils.concat(basePath, baseName + suffix + dotExtension));
    }
}
