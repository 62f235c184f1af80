/*
 * Builds the on-disk folder layout of projects: per-target-language subfolders such as tm, txlf,
 * glossary, report, blacklist and translated under the MlProject location, plus references,
 * archive and source paths. Methods taking a BlProject or MlProject first run checkProjectsFolder,
 * which rejects null projects and projects whose options forbid using the project location. They
 * then derive the path from the MlProject location and the target language code. The File-based
 * overloads and the plain path getters skip that check.
 */
package org.brarimex.editor.project.manager.services.util;

import java.io.File;

import org.brarimex.editor.commons.utils.FilePathUtils;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.configuration.MlSharedDataConfigurationItem;
import org.brarimex.foundation.locale.Locale;

public class ProjectCreatorDirUtils {
  public static final String ARCHIVE_FOLDER = "archive";

  public static final String BLACKLIST_FOLDER = "blacklist";

  public static final String GLOSSARY_FOLDER = "glossary";

  public static final String REF_FOLDER = "references";

  public static final String REPORT_FOLDER = "report";

  public static final String SOURCE_FOLDER = "source";

  public static final String TM_FOLDER = "tm";

  public static final String TRANSLATED_FOLDER = "translated";

  public static final String TXLF_FOLDER = "txlf";

  /**
   * Throws so the class can't be instantiated, even through reflection; every member is static.
   */
  private ProjectCreatorDirUtils() {
    throw new IllegalStateException("Utility class");
  }

  /**
   * Joins location and name with FilePathUtils.path; nothing is checked or created on disk.
   */
  public static String calculateProjectPath(String existingLocation, String projectName) {
    return FilePathUtils.path(existingLocation, projectName);
  }

  /**
   * True only when the location is non-null, the name is non-empty and <location>/<name> doesn't
   * exist yet; for example "/work" and "demo" give false once /work/demo exists.
   */
  public static boolean checkProjectLocation(String selectedLocation, String projectName) {
    boolean validProjectLocation = false;
    if ((selectedLocation != null) && !StringUtils.isEmpty(projectName)) {
      File projectDir = new File(selectedLocation, projectName);
      if (projectDir.exists()) {
        validProjectLocation = false;
      } else {
        validProjectLocation = true;
      }
    }
    return validProjectLocation;
  }

  public static String createBlacklistFolder(BlProject blProject) {
    checkProjectsFolder(blProject);
    File dir = getDirInternal(blProject, BLACKLIST_FOLDER);
    return dir.getAbsolutePath();
  }

  public static String createGlossaryFolder(BlProject blProject) {
    checkProjectsFolder(blProject);
    File dir = getDirInternal(blProject, GLOSSARY_FOLDER);
    return dir.getAbsolutePath();
  }

  /**
   * Creates <mlLocation>/<targetCode> with no folder name below it, calling mkdirs even when the
   * folder is already there.
   */
  public static String createLangFolder(BlProject blProject) {
    checkProjectsFolder(blProject);
    MlProject mlProject = blProject.getMlProject();
    String path = mlProject.getLocation();
    Locale tgtLoc = blProject.getTargetLanguage();
    File dir = new File(FilePathUtils.path(path, tgtLoc.getCode()));
    dir.mkdirs();
    return dir.getAbsolutePath();
  }

  /**
   * Returns null when either argument is null; unlike the BlProject overload it runs no
   * project-location check.
   */
  public static File createLangFolder(File projectDir, Locale targetLocale) {
    File langDir = null;
    if ((projectDir == null) || (targetLocale == null)) {
      return null;
    }
    langDir = new File(projectDir, targetLocale.getCode());
    langDir.mkdirs();
    return langDir;
  }

  /**
   * Creates <mlLocation>/references only when it isn't already a directory.
   */
  public static String createReferencesFolder(MlProject mlProject) {
    checkProjectsFolder(mlProject);
    File referencesDir = new File(mlProject.getLocation(), REF_FOLDER);
    if (!referencesDir.isDirectory()) {
      referencesDir.mkdirs();
    }
    return referencesDir.getAbsolutePath();
  }

  public static String createReportFolder(BlProject blProject) {
    checkProjectsFolder(blProject);
    File dir = getDirInternal(blProject, REPORT_FOLDER);
    return dir.getAbsolutePath();
  }

  public static String createTmFolder(BlProject blProject) {
    checkProjectsFolder(blProject);
    File dir = getDirInternal(blProject, TM_FOLDER);
    return dir.getAbsolutePath();
  }

  /**
   * Creates <blProjectDir>/tm directly without any project-location check; a null argument gives
   * null back.
   */
  public static File createTmFolder(File blProjectDir) {
    File tmFolder = null;
    if (blProjectDir == null) {
      return null;
    }
    tmFolder = new File(blProjectDir, TM_FOLDER);
    tmFolder.mkdirs();
    return tmFolder;
  }

  public static String createTranslatedFolder(BlProject blProject) {
    checkProjectsFolder(blProject);
    File dir = getDirInternal(blProject, TRANSLATED_FOLDER);
    return dir.getAbsolutePath();
  }

  public static String createTxlfFolder(BlProject blProject) {
    checkProjectsFolder(blProject);
    File dir = getDirInternal(blProject, TXLF_FOLDER);
    return dir.getAbsolutePath();
  }

  /**
   * Same directory as createGlossaryFolder, created if missing, but returned as a File.
   */
  public static File getDefaultGlossaryDir(BlProject blProject) {
    checkProjectsFolder(blProject);
    return getDirInternal(blProject, GLOSSARY_FOLDER);
  }

  /**
   * Path only; the folder is neither checked nor created.
   */
  public static String getDefaultReferencesPath(String projectPath) {
    return FilePathUtils.path(projectPath, REF_FOLDER);
  }

  /**
   * getAbsolutePath resolves a relative projectPath against the working directory; the folder
   * isn't created.
   */
  public static String getDefaultSourcePath(String projectPath) {
    File defaultSourceFolder = new File(projectPath, SOURCE_FOLDER);
    return defaultSourceFolder.getAbsolutePath();
  }

  /**
   * Gives <mlLocation>/<targetCode>/txlf, the folder createTxlfFolder makes, but creates nothing
   * itself.
   */
  public static String getDefaultXliffPath(BlProject blProject) {
    checkProjectsFolder(blProject);
    String location = blProject.getMlProject().getLocation();
    return FilePathUtils.path(location, blProject.getTargetLanguage().getCode(), TXLF_FOLDER);
  }

  /**
   * Creates <mlProjectLocation>/archive if missing; it runs no project-location check, so it works
   * from a bare path.
   */
  public static File provideArchiveFolder(String mlProjectLocation) {
    File archiveDirectory = new File(mlProjectLocation, ARCHIVE_FOLDER);
    if (!archiveDirectory.exists()) {
      archiveDirectory.mkdirs();
    }
    return archiveDirectory;
  }

  /**
   * Checks the BlProject and then its MlProject, so a BlProject with no MlProject also raises
   * IllegalArgumentException.
   */
  private static final void checkProjectsFolder(BlProject blProject) {
    if (blProject == null) {
      throw new IllegalArgumentException("No BlProject specified!");
    }
    checkProjectsFolder(blProject.getMlProject());
  }

  /**
   * When the MlSharedDataConfigurationItem options disallow the project location, each guarded
   * method fails here with IllegalStateException before touching the disk.
   */
  private static final void checkProjectsFolder(MlProject mlProject) {
    if (mlProject == null) {
      throw new IllegalArgumentException("No MlProject specified!");
    }
    MlSharedDataConfigurationItem mlSharedData =
      mlProject.getProjectConfigurationItem(MlSharedDataConfigurationItem.class);
    if (!mlSharedData.getMlProjectOptions().isUseProjectLocationAllowed()) {
      throw new IllegalStateException("Can't use project's folder!");
    }
  }

  /**
   * For example, location /p/demo, target code de and TM_FOLDER give /p/demo/de/tm, and mkdirs
   * also creates the missing de parent.
   */
  private static File getDirInternal(BlProject blProject, String folderName) {
    String path = blProject.getMlProject().getLocation();
    Locale tgtLoc = blProject.getTargetLanguage();
    File dir = new File(FilePathUtils.path(path, tgtLoc.getCode(), folderName));
    if (!dir.exists()) {
      dir.mkdirs();
    }
    return dir;
  }

}
