/*
 * Mutable input for the multi-TM reconnect action. Between runs, the action clears the
 * notification flag and narrows the TM ids to those still to be retried.
 */
package org.brarimex.editor.tm.actions;

import java.util.Set;

import org.brarimex.foundation.locale.Locale;

public class ReconnectTmActionParameters extends
		AbstractTmActionParameter {
	/**
	 * When true, a run only shows the countdown alert and does not try to reconnect.
	 */
	private boolean _showNotificationFirst;
	private Locale _targetLocale;
	private Set<String> _tmIds;

	public Locale getTargetLocale() {
		return _targetLocale;
	}

	public Set<String> getTmIds() {
		return _tmIds;
	}

	public boolean isShowNotificationFirst() {
		return _showNotificationFirst;
	}

	public void setShowNotificationFirst(boolean showNotificationFirst) {
		_showNotificationFirst = showNotificationFirst;
	}

	public void setTargetLocale(Locale targetLocale) {
		_targetLocale = targetLocale;
	}

	public void setTmIds(Set<String> tmIds) {
		_tmIds = tmIds;
	}
}
