/*
 * Plain record of one context's start time, last activity, user name and active flag, which
 * default to zero, null or false until set.
 */
package org.brarimex.editor.context.manager;

public class UserContextInfo {

	private long _startTime;
	/**
	 * Public, so code may write it directly as well as through setLastActivity; both reach the
	 * same field.
	 */
	public long _lastActivity;
	private String _userName;
	private boolean _active;

	public long getLastActivity() {
		return _lastActivity;
	}

	public long getStartTime() {
		return _startTime;
	}

	public String getUserName() {
		return _userName;
	}

	public boolean isActive() {
		return _active;
	}

	public void setActive(boolean active) {
		_active = active;
	}

	public void setLastActivity(long lastActivity) {
		_lastActivity = lastActivity;
	}

	public void setStartTime(long creationTime) {
		_startTime = creationTime;
	}

	public void setUserName(String userName) {
		_userName = userName;
	}

}
