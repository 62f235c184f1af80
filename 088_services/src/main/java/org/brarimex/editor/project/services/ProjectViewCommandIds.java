/*
 * String identifiers for project-view commands, collected as constants so senders and handlers
 * share one spelling. Each value is a free string that need not match its constant's name.
 */
package org.brarimex.editor.project.services;

public class ProjectViewCommandIds
{
    public static final String RECONNECT_GLOSSARY_ACTION = "reconnectGlossaryAction";

    public static final String RECONNECT_TM_ACTION = "reconnectTmAction";

    public static final String LOAD_TRANSCHECK_REPORT = "loadTranscheckReport";

    /**
     * The value is "refreshProjectView" rather than a spelling of the constant name, so any code
     * that compares raw strings must use that value.
     */
    public static final String DISPLAY_PROJECT_VIEW = "refreshProjectView";

    public static final String ADD_SOURCE_FILES = "addSourceFiles";

    public static final String ADD_BILINGUAL_PROJECT = "addBilingualProject";

    /**
     * Value is the short form "pcLoadDialog", not derived from the constant name.
     */
    public static final String PROJECT_CREATION_LOAD_DIALOG = "pcLoadDialog";

    public static final String LOAD_IMPORT_PROJECT_DIALOG = "projImportProjectLoadDialog";

    public static final String LOAD_IMPORT_SDLT_PROJECT_DIALOG = "projImportSdltProjectLoadDialog";

    public static final String PROJECT_CHOOSER = "projectChooser";

    public static final String CLOSE_PROJECT = "closeProject";

    public static final String START_LOADING_PROJECT_DATA = "startLoadingProjectData";

    public static final String TRANSCHECK_PROJECT = "transcheckProject";

    public static final String TRANSCHECK_PROJECT_PREPROCESS = "transcheckProjectPreprocess";

    public static final String EXPORT_SEGMENT_CHANGES = "exportSegmentChanges";

    public static final String QUICK_OPEN_TXLF = "quickOpenTxlf";

    public static final String PROJ_MODIFY_PROJECT = "projModifyProject";

    public static final String PROJ_EXPORT_PROJECT = "projExportProject";

    public static final String CREATE_QUICK_PROJECT = "createQuickProject";

    public static final String HOME_OPEN_PROJECT = "homeOpenProject";

    /**
     * The private constructor leaves the class usable only through its static constants.
     */
    private ProjectViewCommandIds()
    {
        // do not instantiate me!
    }
}
