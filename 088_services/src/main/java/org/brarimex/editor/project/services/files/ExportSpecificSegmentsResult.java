/*
 * Immutable result that pairs a file name with two segment counts, the total and the specific
 * subset. ExportNotesService's export methods return a list of these, and all three values are
 * fixed at construction.
 */
package org.brarimex.editor.project.services.files;

public class ExportSpecificSegmentsResult {
  private final String _fileName;
  private final int _numberOfSegments;
  private final int _numberOfSpecificSegments;

  public ExportSpecificSegmentsResult(String fileName, int numberOfSegments, int numberOfSpecificSegments) {
    _fileName = fileName;
    _numberOfSegments = numberOfSegments;
    _numberOfSpecificSegments = numberOfSpecificSegments;
  }

  public String getFileName() {
    return _fileName;
  }

  public int getNumberOfSegments() {
    return _numberOfSegments;
  }

  public int getNumberOfSpecificSegments() {
    return _numberOfSpecificSegments;
  }
}
