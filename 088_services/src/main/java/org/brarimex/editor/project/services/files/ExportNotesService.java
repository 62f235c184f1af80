package org.brarimex.editor.project.services.files;

import java.util.List;

import org.brarimex.editor.bilingment.model.Bilingment;

/**
 * Exports the notes held in bilingments to a file, returning one result entry per exported file
 * with its segment counts.
 */
public interface ExportNotesService {

  /**
   * Serialize notes contained in bilingments to HTML format.
   * 
   * @param bilingments Bilingments whose notes are exported
   * @param trgLocale Target locale
   * @return Some information about serialized notes
   */
  List<ExportSpecificSegmentsResult> exportNotesAsHTML(String dirName, String trgLocale, List<Bilingment> bilingments,
      String outputFile);

  /**
   * Word counterpart of the HTML export; it takes no target locale, unlike exportNotesAsHTML.
   */
  List<ExportSpecificSegmentsResult> exportNotesAsWord(String fileLocation, List<Bilingment> bilingments,
      String filename);
}
