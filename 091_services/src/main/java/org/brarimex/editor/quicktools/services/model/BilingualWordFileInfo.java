/*
 * Extends the source file info with a set of review IDs. The set passed in is stored and returned
 * as the same reference.
 */
package org.brarimex.editor.quicktools.services.model;

import java.util.Set;

public class BilingualWordFileInfo extends SourceFileInfo {
	private final Set<String> _reviewIds;

	public BilingualWordFileInfo(FileGridEntry fileGridEntry, String size, String displayFileType,
			Set<String> reviewIds) {
		super(fileGridEntry, size, displayFileType);
		_reviewIds = reviewIds;
	}

	public Set<String> getReviewIds() {
		return _reviewIds;
	}
}
