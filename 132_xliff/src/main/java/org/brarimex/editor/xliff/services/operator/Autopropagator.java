package org.brarimex.editor.xliff.services.operator;

import org.brarimex.foundation3.xliff.model.XliffSource;

/**
 * Tracks duplicate source segments within a document so translations can be propagated between
 * them.
 */
public interface Autopropagator {

	/**
	 * Get all matches from start to finish.
	 * 
	 * @param document
	 *            the document to query for matches.
	 * @param start
	 *            the total quantity of processed segments, in other words this
	 *            is the starting offset for searching duplicate strings. Zero
	 *            values a full scan.
	 * @return the array containing for each segments the quantity of
	 *         duplicates.
	 */
	public int[] getMatches(XliffSource document, int start);

	/**
	 * Flag if the given segment is a duplicate or not.
	 * 
	 * @param segment
	 *            the segment to test against.
	 * @return true if given segment is duplicate in this autopropagator;
	 *         otherwise, false.
	 */
	public boolean isDuplicate(XliffSource segment);

	/**
	 * Flag if the given segment is the first duplicate or not.
	 * 
	 * @param segment
	 *            the given segment
	 * @return true if this is the first duplicate found in this autopropagator
	 *         set; otherwise, false.
	 */
	public boolean isFirstDuplicate(XliffSource segment);

	/**
	 * Merge this segment with another one.
	 * 
	 * @param segment
	 *            the previous segment
	 * @param from
	 *            the record to merge
	 * @param to
	 *            result of merging process
	 * @param offset
	 *            the starting offset for searching duplicates strings. Zero
	 *            values a full scan
	 */
	public boolean merge(XliffSource segment, XliffSource from, XliffSource to, int offset);

	/**
	 * Split this segment in two parts.
	 * 
	 * @param segment
	 *            the segment to be splitted.
	 * @param splitIndex
	 *            the splitting point.
	 * @param from
	 *            the record to split
	 * @param to
	 *            result of splitting process
	 */
	public boolean split(XliffSource segment, int splitIndex, XliffSource from, XliffSource to);

	/**
	 * Updates source segment in accord to the contents of the current
	 * translation values from the source string; this is a way to prepare it
	 * for the propagation process
	 * 
	 * @param source
	 *            the source string.
	 * @param offset
	 *            the starting point of the updating process. Zero values full
	 *            update
	 * @return true if this operation was successful ended.
	 */
	public boolean update(XliffSource updateFrom, XliffSource source, int offset);
}
