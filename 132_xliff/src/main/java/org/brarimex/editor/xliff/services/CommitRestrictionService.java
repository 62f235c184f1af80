package org.brarimex.editor.xliff.services;

/**
 * Decides whether to warn when committing without a translation memory.
 */
public interface CommitRestrictionService {

	/**
	 * Returns true if warning should be shown.
	 */
	boolean shouldDisplayNoTmWarning();
}
