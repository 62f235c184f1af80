/*
 * Declares how callers find, prepare, save and delete user data files and directories, extending
 * AppResourcesService. A location is picked by owner and subpath, by repository name, or by a
 * subpath in the application store. Failures surface as UserDataManagerException or IOException.
 */
package org.brarimex.editor.context.services;

import java.io.File;
import java.io.IOException;

public interface UserDataManager extends AppResourcesService
{

    /**
     * Dotted key names kept as constants so callers share one spelling; the interface itself reads
     * none of them.
     */
    public final static String SYSTEM_PROPERTY_USERS_TEMP = "org.brarimex.editor.users.temp";

    public final static String SYSTEM_PROPERTY_USERS_WORKDIR = "org.brarimex.editor.users.workdir";

    public final static String SYSTEM_PROPERTY_USERS_STORE = "org.brarimex.editor.users.store";

    public final static String SYSTEM_PROPERTY_STUB_GLP_TEMP = "org.brarimex.editor.stub.glp.temp";

    public static final String HUNSPELL_DICTIONARIES_LOCATION_SYS_PROP = "org.brarimex.editor.hunspell.dictionaries";

    public static final String SPELLCHECK_PERSONAL_FILES_LOCATION_SYS_PROP = "org.brarimex.editor.spellcheck.personalfiles";

    /**
     * Reports through both the boolean result and UserDataManagerException, so callers must handle
     * both.
     */
    boolean deleteAppStoreFile(String subpath) throws UserDataManagerException;

    boolean deleteProjectsDirectory(String owner, String subpath) throws UserDataManagerException;

    File getFailsafeGlpDir() throws IOException;

    File getProjectsDirectory(String owner, String subpath) throws UserDataManagerException, IOException;

    File getStatisticsCollectionDir() throws IOException;

    File getUserFeedbackDir() throws IOException;

    File getXliffDirectory(String repositoryName) throws UserDataManagerException, IOException;

    /**
     * Unlike getXliffDirectory, declares no IOException, so implementations must wrap I/O failures
     * in UserDataManagerException.
     */
    File getXliffFile(String repositoryName, String fileName) throws UserDataManagerException;

    /**
     * Prepares an application store file.
     * 
     * @param filePath
     *            path of the file to prepare
     * @param rootFile
     *            root file name
     * @return path to the prepared file
     * @throws UserDataManagerException
     * @throws IOException
     */
    String prepareAppStoreFile(String filePath, String rootFile) throws UserDataManagerException, IOException;

    void saveAppStoreFile(String subpath, String uploadedFile, boolean sleep) throws UserDataManagerException;
}
