/*
 * Collects the string keys that name fields in data passed between parts of the editor. Each key's
 * value is the camelCase text shown, and changing one breaks any reader that still uses the old
 * text.
 */
package org.brarimex.editor.commons.utils;

public class FieldNames {

    public static final String DISCONNECTED_GLOSS_IDS = "glossaryIds"; //$NON-NLS-1$

    public static final String DOC_ID = "docId"; //$NON-NLS-1$

    public static final String DOCUMENT_ORDINAL = "documentOrdinal"; //$NON-NLS-1$

    public static final String FILE_PATHS = "filePaths"; //$NON-NLS-1$

    public static final String FILES = "files"; //$NON-NLS-1$

    public static final String ML_PROJECT_ID = "mlProjectId"; //$NON-NLS-1$

    public static final String OPEN_FILES = "openFiles"; //$NON-NLS-1$

    public static final String PERSPECTIVE_ID = "perspectiveId"; //$NON-NLS-1$

    public static final String PROJECT_TAB = "projectTab"; //$NON-NLS-1$

    public static final String REPORT_PATHS = "reportPaths"; //$NON-NLS-1$

    public static final String SHOW_NOTIFICATION_FIRST = "showNotificationFirst"; //$NON-NLS-1$

    public static final String SKIP_ADDING_BL_PROJECTS = "skipAddingBlProjects"; //$NON-NLS-1$

    public static final String TARGET_LOCALE = "targetLocale"; //$NON-NLS-1$

    public static final String TM_IDS = "tmIds"; //$NON-NLS-1$

    /**
     * Private so the class cannot be instantiated from outside, since it holds only constants.
     */
    private FieldNames() {
    }
}
