/*
 * Describes one deletion step for a configuration area: a path relative to the area root, a
 * regular expression a file name must fully match, the match count that allows deletion, and
 * whether deletion is forced. The static block builds the fixed, ordered list that
 * ConfigAreaCleaner walks front to back. Within each group the files inside a .manager folder come
 * before the entry that deletes that folder, and the top-level folders are deleted last. A plain
 * delete only removes empty folders.
 */
package org.brarimex.editor.context.desktop.configarea.cleaner;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CleanerOperation {

    private static final String MANAGER_CONFIG = ".manager";
    /**
     * The leading backslash escapes the dot, so as a file-name pattern this matches only the
     * literal .manager name; MANAGER_CONFIG stays unescaped because it is used in paths.
     */
    private static final String MANAGER_FOLDER_NAME = "\\" + MANAGER_CONFIG;

    /**
     * Escaped the same way, so only a file named exactly .fileTableLock matches.
     */
    private static final String FILE_TABLE_LOCK = "\\.fileTableLock";

    /**
     * Order matters: a folder's entry must follow the entries that empty it, or its plain delete
     * fails.
     */
    protected static final List<CleanerOperation> CLEANER_OPERATION_SEQUENCE;

    private final String _filenamePattern;
    /**
     * Not final because forceDeletion sets it after construction while the static list is built.
     */
    private boolean _forceDelete;
    /**
     * Matches are deleted only if their count equals this value exactly; Integer.MAX_VALUE means
     * any count. For example, with 2 and three matching .fileTable files, none are deleted.
     */
    private final int _numberOfFiles;
    private final String _relativeParentPath;

    static {
        List<CleanerOperation> operations = new ArrayList<CleanerOperation>();

        String runtimeFolderName = "org.eclipse.core.runtime";
        // Used as a relative parent path, so it is joined with the platform separator rather than
        // escaped.
        String runtimeManagerFolderName = runtimeFolderName + File.separator + MANAGER_CONFIG;

        String osgiFolderName = "org.eclipse.osgi";
        String osgiManagerFolderName = osgiFolderName + File.separator + MANAGER_CONFIG;

        String equinoxAppFolderName = "org.eclipse.equinox.app";
        String equinoxAppManagerFolderName = equinoxAppFolderName + File.separator + MANAGER_CONFIG;

        // delete org.eclipse.core.runtime
        operations.add(new CleanerOperation(runtimeManagerFolderName, "\\.fileTable\\.[\\d]+", 2));
        // Integer.MAX_VALUE deletes every matching file, however many there are.
        operations.add(new CleanerOperation(runtimeManagerFolderName, ".tmp[\\d]+.instance", Integer.MAX_VALUE));
        operations.add(new CleanerOperation(runtimeManagerFolderName, FILE_TABLE_LOCK));
        // Runs after the steps that empty the .manager folder, so the non-forced delete can
        // succeed.
        operations.add(new CleanerOperation(runtimeFolderName, MANAGER_FOLDER_NAME));
        operations.add(new CleanerOperation(runtimeFolderName, "\\.contributions\\.[\\d]+"));
        operations.add(new CleanerOperation(runtimeFolderName, "\\.contributors\\.[\\d]+"));
        operations.add(new CleanerOperation(runtimeFolderName, "\\.extraData\\.[\\d]+"));
        operations.add(new CleanerOperation(runtimeFolderName, "\\.mainData\\.[\\d]+"));
        operations.add(new CleanerOperation(runtimeFolderName, "\\.namespaces\\.[\\d]+"));
        operations.add(new CleanerOperation(runtimeFolderName, "\\.orphans\\.[\\d]+"));
        operations.add(new CleanerOperation(runtimeFolderName, "\\.table\\.[\\d]+"));

        // delete org.eclipse.osgi
        operations.add(new CleanerOperation(osgiManagerFolderName, "\\.fileTable\\.[\\d]+", 2));
        operations.add(new CleanerOperation(osgiManagerFolderName, FILE_TABLE_LOCK));
        operations.add(new CleanerOperation(osgiFolderName, MANAGER_FOLDER_NAME));
        operations.add(new CleanerOperation(osgiFolderName, "framework\\.info\\.[\\d]+"));

        // Numbered entries in the org.eclipse.osgi folder are removed with forced deletion
        operations.add(new CleanerOperation(osgiFolderName, "[\\d]+", Integer.MAX_VALUE).forceDeletion());

        // delete org.eclipse.equinox.app
        operations.add(new CleanerOperation(equinoxAppManagerFolderName, FILE_TABLE_LOCK));
        operations.add(new CleanerOperation(equinoxAppFolderName, MANAGER_FOLDER_NAME));

        // delete configuration\
        operations.add(new CleanerOperation(File.separator, runtimeFolderName));
        // With the separator as the relative path, the parent resolves to the area root itself, so
        // these steps delete the top-level folders emptied above and every numbered .log file.
        operations.add(new CleanerOperation(File.separator, osgiFolderName));
        operations.add(new CleanerOperation(File.separator, equinoxAppFolderName));
        operations.add(new CleanerOperation(File.separator, "[\\d]+\\.log", Integer.MAX_VALUE));

        // Wrapped as unmodifiable because the one static list is shared by every cleaner.
        CLEANER_OPERATION_SEQUENCE = Collections.unmodifiableList(operations);
    }

    /**
     * Count 1: deletion happens only when exactly one file matches.
     */
    protected CleanerOperation(String relativeParentPath, String filenamePattern) {
        this(relativeParentPath, filenamePattern, 1);
    }

    protected CleanerOperation(String relativeParentPath, String filenamePattern, int numberOfFiles) {
        _relativeParentPath = relativeParentPath;
        _filenamePattern = filenamePattern;
        _numberOfFiles = numberOfFiles;
    }

    private void setForceDelete(boolean forceDelete) {
        _forceDelete = forceDelete;
    }

    /**
     * Returns this so the flag can be chained inside the list construction.
     */
    protected CleanerOperation forceDeletion() {
        setForceDelete(true);
        return this;
    }

    protected String getFilenamePattern() {
        return _filenamePattern;
    }

    protected int getNumberOfFiles() {
        return _numberOfFiles;
    }

    protected String getRelativeParentPath() {
        return _relativeParentPath;
    }

    protected boolean isForceDelete() {
        return _forceDelete;
    }
}
