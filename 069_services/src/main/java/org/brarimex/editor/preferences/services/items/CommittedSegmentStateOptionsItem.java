/*
 * Holds two flags, _markCommitedSegmentsAsTranslated (default true) and
 * _markEmptySegmentsAsTranslated (default false). Each setter writes its field and raises the
 * modified flag only when the value actually changes. The flag then stays set until clearModified
 * or a direct setModified call.
 */
package org.brarimex.editor.preferences.services.items;

import org.brarimex.editor.project.services.ApplicationConfigurationItem;

public class CommittedSegmentStateOptionsItem implements ApplicationConfigurationItem {
	
	/**
	 * Public constants that can be read without an instance; the constructor takes its initial
	 * values from them.
	 */
	public static final boolean DEFAULT_MARK_COMMITED_SEGMENTS_AS_TRANSLATED = true;
	public static final boolean DEFAULT_MARK_EMPTY_SEGMENTS_AS_TRANSLATED = false;
	
	private boolean _markCommitedSegmentsAsTranslated;
	private boolean _markEmptySegmentsAsTranslated;
	private boolean _modified;

	public CommittedSegmentStateOptionsItem() {
		_markCommitedSegmentsAsTranslated = DEFAULT_MARK_COMMITED_SEGMENTS_AS_TRANSLATED;
		_markEmptySegmentsAsTranslated = DEFAULT_MARK_EMPTY_SEGMENTS_AS_TRANSLATED;
	}

	@Override
	public void clearModified() {
		setModified(false);
	}

	public boolean isMarkCommitedSegmentsAsTranslated() {
		return _markCommitedSegmentsAsTranslated;
	}

	public boolean isMarkEmptySegmentsAsTranslated() {
		return _markEmptySegmentsAsTranslated;
	}

	@Override
	public boolean isModified() {
		return _modified;
	}

	public void setMarkCommitedSegmentsAsTranslated(boolean markCommitedSegmentsAsTranslated) {
		if (_markCommitedSegmentsAsTranslated != markCommitedSegmentsAsTranslated) {
			_markCommitedSegmentsAsTranslated = markCommitedSegmentsAsTranslated;
			setModified(true);
		}
	}

	public void setMarkEmptySegmentsAsTranslated(boolean markEmptySegmentsAsTranslated) {
		if (_markEmptySegmentsAsTranslated != markEmptySegmentsAsTranslated) {
			_markEmptySegmentsAsTranslated = markEmptySegmentsAsTranslated;
			setModified(true);
		}
	}

	/**
	 * Public and unchecked, unlike the two flag setters, so callers can raise or clear the flag
	 * directly.
	 */
	public void setModified(boolean modified) {
		_modified = modified;
	}
}
