/*
 * Contract for bilingual export from TXLF files and import from review files. Each operation takes
 * its config object and a ProcessMonitor, and returns a result with per-file error messages. Two
 * helpers return the one ID found in a TXLF file and the set of IDs found in a review file.
 */
package org.brarimex.editor.bilingualexport.services;

import java.io.File;
import java.io.IOException;
import java.util.Set;

import org.brarimex.editor.commons.process.ProcessMonitor;

public interface BilingualExportImportService {

	BilingualExportResult bilingualExport(BilingualExportConfig bilingualExportConfig,
			ProcessMonitor processMonitor) throws IOException, BilingualExportImportException, IllegalArgumentException;

	BilingualImportResult bilingualImport(BilingualImportConfig bilingualImportConfig, ProcessMonitor processMonitor)
			throws IOException, BilingualExportImportException, IllegalArgumentException;

	String detectIdInTxlfFile(File txlfFile);

	Set<String> detectIdsInReviewFile(File reviewFile);
}
