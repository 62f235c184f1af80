/*
 * Keeps the hide-search-opened-files flag in one mutable field, set by the constructor and
 * changeable afterwards through the accessors.
 */
package org.brarimex.editor.xliff.services.strategy;

public class FindReplaceStrategyImpl implements FindReplaceStrategy {

	private boolean _hideSearchOpenedFiles;

	public FindReplaceStrategyImpl(boolean hideSearchOpenedFiles) {
		setHideSearchOpenedFiles(hideSearchOpenedFiles);
	}

	@Override
	public boolean isHideSearchOpenedFiles() {
		return _hideSearchOpenedFiles;
	}

	@Override
	public final void setHideSearchOpenedFiles(boolean hideSearchOpenedFiles) {
		_hideSearchOpenedFiles = hideSearchOpenedFiles;
	}

}
