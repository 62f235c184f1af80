package org.brarimex.editor.xliff.services.operator;

import java.util.List;

import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.commons.process.ProcessMonitor;

/**
 * Opens xliff files as bilingments, either fully or uninitialized, and post-processes them
 * according to an opener configuration.
 */
public interface XliffFileOpenerService {

	Bilingment openBilingment(String fileName, ProcessMonitor monitor) throws XliffFileOpenerException;

	/**
	 * This method is in particular convenient to be used when you want to grab
	 * more than one xliff file and merge them in a single bilingment.
	 * 
	 * Notice that the first file in this list (at index zero) is used to be a
	 * reference for the final file to be merged; therefore this file exists and
	 * contains all segments. The rest of the files are used only to grab
	 * segments translations.
	 * 
	 * The segments of these remaining files are read in the same order of the
	 * file at index zero. If a segment does not have a translation, then it
	 * takes it from the next xliff file in the order of the list.
	 *
	 */
	Bilingment openMergedBilingment(List<String> filenames, ProcessMonitor monitor);

	/**
	 * @param filenames - the files to be merged to create a single document,
	 * 						   the filenames list is keeping the order of segments as it is given
	 */
	Bilingment openUninitializedDocument(List<String> filenames);

	/**
	 * Single-file form of the list overload; the document is returned without the opening steps
	 * that openBilingment performs with a monitor.
	 */
	Bilingment openUninitializedDocument(String filename);

	/**
	 * Runs the optional steps enabled in the configuration and collects their outputs in one
	 * result.
	 */
	XliffOpenerResult postProcessXliffDocument(XliffOpenerConfiguration configuration);
}
