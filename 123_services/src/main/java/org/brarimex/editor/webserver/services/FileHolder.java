package org.brarimex.editor.webserver.services;

import java.io.File;

/**
 * A file to send to the client, with whether it (and then its emptied parent directory) is
 * deleted once sent.
 */
public class FileHolder {

    private final boolean _deleteFileAfterUse;

    /**
     * Only matters together with _deleteFileAfterUse; the two-argument constructor leaves it
     * false.
     */
    private final boolean _deleteParentIfEmpty;

    private final File _file;

    private String _suggestedName;

    /**
     * This constructor always keeps the parent directory, even when it becomes empty.
     */
    public FileHolder(File file, boolean deleteFileAfterUse) {
        this(file, deleteFileAfterUse, false);
    }

    public FileHolder(File file, boolean deleteFileAfterUse, boolean deleteParentIfEmpty) {
        _file = file;
        _deleteFileAfterUse = deleteFileAfterUse;
        _deleteParentIfEmpty = deleteParentIfEmpty;
    }

    public File getFile() {
        return _file;
    }

    /**
     * The name offered to the client; null means the file's own name.
     */
    public String getSuggestedName() {
        return _suggestedName;
    }

    public boolean isDeleteFileAfterUse() {
        return _deleteFileAfterUse;
    }

    public boolean isDeleteParentIfEmpty() {
        return _deleteParentIfEmpty;
    }

    public void setSuggestedName(String suggestedName) {
        _suggestedName = suggestedName;
    }
}
