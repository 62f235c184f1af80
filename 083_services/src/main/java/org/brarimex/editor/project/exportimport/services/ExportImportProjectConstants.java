/*
 * Shared string constants used as path element names within a project archive.
 */
package org.brarimex.editor.project.exportimport.services;

public class ExportImportProjectConstants {

  public static final String ARCHIVE_PATH_ELEM_BLACKLIST = "blacklist";

  public static final String ARCHIVE_PATH_ELEM_GLOSSARY = "terminology";

  public static final String ARCHIVE_PATH_ELEM_SOURCE = "source";

  public static final String ARCHIVE_PATH_ELEM_TM = "tm";

  public static final String ARCHIVE_PATH_ELEM_XLIFF = "txlf";

  private ExportImportProjectConstants() {
    // The private constructor throws even when reached through reflection, so the class can only
    // serve as a holder of its static constants.
    throw new IllegalStateException("Utility class");
  }
}
