// Stand-in for the maker's foundation library (XLIFF split/merge): a split or merge that cannot be done.
package org.brarimex.foundation3.xliff.splitmerge;

public class SplitMergeException extends Exception {

	private static final long serialVersionUID = 1L;

	public SplitMergeException(String message) {
		super(message);
	}
}
