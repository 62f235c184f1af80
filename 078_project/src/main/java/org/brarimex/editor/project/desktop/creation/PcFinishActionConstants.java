/*
 * Holds shared constants for the project-creation finish action: result and data keys, fixed
 * English texts for parameters that are missing, user-facing messages loaded through
 * Messages.getString, and a logger. The members are protected, so the same package and subclasses
 * can read them, and the private constructor prevents creating instances.
 */
package org.brarimex.editor.project.desktop.creation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PcFinishActionConstants {

  /**
   * The BAD_FILE_ keys name the error-message and file-path entries recorded for a file that
   * failed.
   */
  protected static final String BAD_FILE_ERROR_MESSAGE = "errorMessage";
  protected static final String BAD_FILE_PATH = "filePath";
  protected static final String BLACKLIST_DATA = "blacklist";
  protected static final String BLACKLISTS_MISSING = "blacklists should be specified";
  /**
   * The _VIEWABLE texts are looked up once, when the class is initialized, and then stay fixed in
   * static final fields; a later change to the message source does not update them.
   */
  protected static final String CANNOT_CREATE_MULTY_LANGUAGE_PROJECT_MESSAGE_VIEWABLE = Messages
      .getString("PcFinishActionConstants.12");
  protected static final String CANNOT_WORK_WITH_REMOTE_BLACKLIST_VIEWABLE = Messages
      .getString("PcFinishActionConstants.4");
  protected static final String CANNOT_WORK_WITH_REMOTE_GLOSSARY_VIEWABLE = Messages
      .getString("PcFinishActionConstants.5");
  protected static final String CANNOT_WORK_WITH_REMOTE_TM_VIEWABLE = Messages.getString("PcFinishActionConstants.6");
  protected static final String CREATED_XLIFF_FILES_COUNT = "createdXliffFilesCount";
  protected static final String ERROR_DURING_PROJECT_CREATION_VIEWABLE = Messages
      .getString("PcFinishActionConstants.2");
  protected static final String FAILED_XLIFF_FILES = "failedXliffFiles";
  protected static final String FAILED_XLIFF_FILES_COUNT = "failedXliffFilesCount";
  protected static final String GLOSSARIES_MISSING = "glossaries should be specified";
  protected static final String LOCAL_TM_SIZE_LIMIT_VIEWABLE = Messages.getString("PcFinishActionConstants.7");
  /**
   * One logger, named after this class, is shared by every user of these constants.
   */
  protected static final Logger LOG = LoggerFactory.getLogger(PcFinishActionConstants.class);
  protected static final String OPEN_PROJECT = "openProjectEnabled";
  protected static final String PLEASE_ACTIVATE_APPLICATION_VIEWABLE = Messages.getString("PcFinishActionConstants.8");
  protected static final String PRIMARY_PRIORITY = "primary";
  protected static final String PROJECT_ID = "mlProjectId";
  /**
   * Its value is "title", unlike PcDialogDataBuilder.PROJECT_NAME, whose value is "projectName",
   * so the two constants cannot be swapped for each other.
   */
  protected static final String PROJECT_NAME = "title";
  /**
   * The _MISSING texts name the same keys that PcDialogDataBuilder uses, such as projectName and
   * projectPath, so renaming a key there should also update the matching text here.
   */
  protected static final String PROJECT_NAME_MISSING = "projectName should be specified";
  protected static final String PROJECT_PATH_MISSING = "projectPath should be specified";
  protected static final String PROJECT_SOURCE_LOCALE_MISSING = "projectSourceLocale should be specified";
  protected static final String PROJECT_TARGET_LOCALES_MISSING = "projectTargetLocales should be specified";
  protected static final String REFERENCE_DATA = "reference";
  protected static final String REFERENCE_FILES_MISSING = "referenceFiles should be specified";
  protected static final String SELECTED_BLACKLISTS_LIMIT_VIEWABLE = Messages.getString("PcFinishActionConstants.9");
  protected static final String SELECTED_GLOSSARIES_LIMIT_VIEWABLE = Messages.getString("PcFinishActionConstants.10");
  protected static final String SELECTED_TMS_LIMIT_VIEWABLE = Messages.getString("PcFinishActionConstants.11");
  protected static final String SOURCE_FILES_MISSING = "sourceFiles should be specified";
  protected static final String TERMINOLOGY_DATA = "terminology";
  protected static final String TM_DATA = "tm";
  protected static final String TMS_MISSING = "tms should be specified";
  protected static final String XLIFF_DATA = "xliff";

  private PcFinishActionConstants() {
    super();
  }
}
