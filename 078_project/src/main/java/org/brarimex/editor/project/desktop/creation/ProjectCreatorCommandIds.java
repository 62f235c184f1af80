/*
 * Holds the project creator's command id strings as constants in a class that cannot be
 * instantiated.
 */
package org.brarimex.editor.project.desktop.creation;

public class ProjectCreatorCommandIds {

    public static final String PC_CREATE_LOCAL_BLACKLIST = "pcCreateLocalBlacklist"; //$NON-NLS-1$

    public static final String PC_CREATE_LOCAL_GLOSSARY = "pcCreateLocalGlossary"; //$NON-NLS-1$

    public static final String PC_CREATE_LOCAL_TM = "pcCreateLocalTm"; //$NON-NLS-1$

    public static final String PC_IMPORT_BLACKLIST = "pcImportBlacklist"; //$NON-NLS-1$

    public static final String PC_IMPORT_GLOSSARY = "pcImportGlossary"; //$NON-NLS-1$

    public static final String PC_IMPORT_TM = "pcImportTm"; //$NON-NLS-1$

    public static final String PC_LOAD_CREATE_LOCAL_BLACKLIST = "pcLoadCreateLocalBlacklist"; //$NON-NLS-1$

    public static final String PC_LOAD_CREATE_LOCAL_GLOSSARY = "pcLoadCreateLocalGlossary"; //$NON-NLS-1$

    public static final String PC_LOAD_CREATE_LOCAL_TM = "pcLoadCreateLocalTm"; //$NON-NLS-1$

    /**
     * The command id that PcReuseProjectController.activate validates its activation map against.
     */
    public static final String PC_REUSE_PROJECT = "pcReuseProject"; //$NON-NLS-1$

    /**
     * Private so the class only serves as a holder of constants.
     */
    private ProjectCreatorCommandIds() { //NOSONAR
        // prevent instantiation of this class
    }

}
