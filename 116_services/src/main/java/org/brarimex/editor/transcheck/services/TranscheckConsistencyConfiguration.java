/*
 * Holds the switches for consistency checks in a plain mutable bean: two flags choose whether
 * source and target consistency are checked, and five more set options for how those checks
 * compare text. Each field has one getter and one setter with no validation, so any combination of
 * flags can be set.
 */
package org.brarimex.editor.transcheck.services;

public class TranscheckConsistencyConfiguration {

	/**
	 * Both the source and target consistency checks start off, so a new instance runs neither
	 * until a setter enables it.
	 */
	private boolean _checkSourceConsistency = false;
	private boolean _checkTargetConsistency = false;
	/**
	 * Starts as false, unlike the four options below it.
	 */
	private boolean _doConsistencyCheckCaseSensitive = false;
	/**
	 * These four options start as true, so a new instance has each of them on until its setter
	 * turns it off.
	 */
	private boolean _doConsistencyCheckIgnoreNumbers = true;
	private boolean _doConsistencyCheckIgnoreTags = true;
	private boolean _doConsistencyCheckIgnoreWhitespace = true;
	private boolean _doConsistencyCheckSkipEmptyTargets = true;

	public boolean isCheckSourceConsistency() {
		return _checkSourceConsistency;
	}

	public boolean isCheckTargetConsistency() {
		return _checkTargetConsistency;
	}

	public boolean isDoConsistencyCheckCaseSensitive() {
		return _doConsistencyCheckCaseSensitive;
	}

	public boolean isDoConsistencyCheckIgnoreNumbers() {
		return _doConsistencyCheckIgnoreNumbers;
	}

	public boolean isDoConsistencyCheckIgnoreTags() {
		return _doConsistencyCheckIgnoreTags;
	}

	public boolean isDoConsistencyCheckIgnoreWhitespace() {
		return _doConsistencyCheckIgnoreWhitespace;
	}

	public boolean isDoConsistencyCheckSkipEmptyTargets() {
		return _doConsistencyCheckSkipEmptyTargets;
	}

	/**
	 * Setters only store the value; nothing here ties the two check flags to the comparison
	 * options.
	 */
	public void setCheckSourceConsistency(boolean checkSourceConsistency) {
		_checkSourceConsistency = checkSourceConsistency;
	}

	public void setCheckTargetConsistency(boolean checkTargetConsistency) {
		_checkTargetConsistency = checkTargetConsistency;
	}

	public void setDoConsistencyCheckCaseSensitive(boolean doConsistencyCheckCaseSensitive) {
		_doConsistencyCheckCaseSensitive = doConsistencyCheckCaseSensitive;
	}

	public void setDoConsistencyCheckIgnoreNumbers(boolean doConsistencyCheckIgnoreNumbers) {
		_doConsistencyCheckIgnoreNumbers = doConsistencyCheckIgnoreNumbers;
	}

	public void setDoConsistencyCheckIgnoreTags(boolean doConsistencyCheckIgnoreTags) {
		_doConsistencyCheckIgnoreTags = doConsistencyCheckIgnoreTags;
	}

	public void setDoConsistencyCheckIgnoreWhitespace(boolean doConsistencyCheckIgnoreWhitespace) {
		_doConsistencyCheckIgnoreWhitespace = doConsistencyCheckIgnoreWhitespace;
	}

	public void setDoConsistencyCheckSkipEmptyTargets(boolean doConsistencyCheckSkipEmptyTargets) {
		_doConsistencyCheckSkipEmptyTargets = doConsistencyCheckSkipEmptyTargets;
	}

}
