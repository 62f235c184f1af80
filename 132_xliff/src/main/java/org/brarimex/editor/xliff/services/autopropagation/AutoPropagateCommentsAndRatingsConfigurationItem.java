/*
 * Holds one switch for auto-propagating comments and ratings, plus a dirty flag that each real
 * change of the switch raises and clearModified lowers.
 */
package org.brarimex.editor.xliff.services.autopropagation;

import org.brarimex.editor.project.services.ApplicationConfigurationItem;

public class AutoPropagateCommentsAndRatingsConfigurationItem implements ApplicationConfigurationItem {

	private boolean _commentsAndRatings;

	private boolean _modified;

	public AutoPropagateCommentsAndRatingsConfigurationItem() {
		// The field starts false, so setting true counts as a change and raises the flag. The next
		// line lowers it so that a new item starts clean.
		setCommentsAndRatings(true);
		setModified(false);
	}

	@Override
	public void clearModified() {
		setModified(false);
	}

	public boolean isCommentsAndRatings() {
		return _commentsAndRatings;
	}

	@Override
	public boolean isModified() {
		return _modified;
	}

	public void setCommentsAndRatings(boolean commentsAndRatings) {
		if (commentsAndRatings != _commentsAndRatings) {
			_commentsAndRatings = commentsAndRatings;
			setModified(true);
		}
	}
	
	private void setModified(boolean modified) {
		_modified = modified;
	}
}
