package org.brarimex.editor.draganddrop;

/**
 * Class with the constant for the field of the class that will accept the parameters
 */
public class ParameterClassFields {

    protected static final String ADD_DIRECTORY = "addDirectory";
    protected static final String FILE_NAMES = "fileNames";
    protected static final String FILE_PATHS = "filePaths";
    protected static final String INIT_DIALOG_DATA = "initDialogData";
    protected static final String ML_PROJECT_ID = "mlProjectId";
    protected static final String OPEN_FILES = "openFiles";
    protected static final String PACKAGE_FILE_PATH = "packageFilePath";
    protected static final String SELECT_DIR = "selectDir";

    /**
     * Only holds constants; the constructor throws even when reached by reflection.
     */
    private ParameterClassFields() {
        throw new IllegalStateException("Utility class");
    }

}
