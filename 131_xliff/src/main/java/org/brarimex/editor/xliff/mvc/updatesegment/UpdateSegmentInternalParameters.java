/*
 * Holds per-update control flags and the set of warnings to ignore, shared through the parameters
 * object that creates it. All flags start false and the ignore set starts empty. It also keeps a
 * reference to a controller context, and that context reaches back to the parameters and so to
 * this object, which makes a cycle of references.
 */
package org.brarimex.editor.xliff.mvc.updatesegment;

import java.util.HashSet;
import java.util.Set;

public class UpdateSegmentInternalParameters {

	private boolean _alwaysDeleteBadTags;

	private boolean _deleteBadTags;

	private boolean _eofContinue;

	private boolean _eofDoNotWarnAgain;

	private boolean _ignoreTranscheck;

	private boolean _manuallyFixing;

	private boolean _noTmDoNotWarnAgain;

	private boolean _skipFurtherProcess;

	private boolean _transcheckDoNotWarnAgain;

	/**
	 * Null until setUscContext is called; this is the link from the internal parameters back to a
	 * context.
	 */
	private UpdateSegmentControllerContext _uscContext;

	/**
	 * Starts as an empty HashSet, so getWarningsToIgnore is non-null unless a setter passes null;
	 * the getter returns the live set, so adding to it changes this object.
	 */
	private Set<UpdateSegmentWarningsEnum> _warningsToIgnore = new HashSet<>();

	public UpdateSegmentControllerContext getUscContext() {
		return _uscContext;
	}

	public Set<UpdateSegmentWarningsEnum> getWarningsToIgnore() {
		return _warningsToIgnore;
	}

	public boolean isAlwaysDeleteBadTags() {
		return _alwaysDeleteBadTags;
	}

	public boolean isDeleteBadTags() {
		return _deleteBadTags;
	}

	public boolean isEofContinue() {
		return _eofContinue;
	}

	public boolean isEofDoNotWarnAgain() {
		return _eofDoNotWarnAgain;
	}

	public boolean isIgnoreTranscheck() {
		return _ignoreTranscheck;
	}

	public boolean isManuallyFixing() {
		return _manuallyFixing;
	}

	public boolean isNoTmDoNotWarnAgain() {
		return _noTmDoNotWarnAgain;
	}

	public boolean isSkipFurtherProcess() {
		return _skipFurtherProcess;
	}

	public boolean isTranscheckDoNotWarnAgain() {
		return _transcheckDoNotWarnAgain;
	}

	public void setAlwaysDeleteBadTags(boolean alwaysDeleteBadTags) {
		_alwaysDeleteBadTags = alwaysDeleteBadTags;
	}

	public void setDeleteBadTags(boolean deleteBadTags) {
		_deleteBadTags = deleteBadTags;
	}

	public void setEofContinue(boolean eofContinue) {
		_eofContinue = eofContinue;
	}

	public void setEofDoNotWarnAgain(boolean eofDoNotWarnAgain) {
		_eofDoNotWarnAgain = eofDoNotWarnAgain;
	}

	public void setIgnoreTranscheck(boolean ignoreTranscheck) {
		_ignoreTranscheck = ignoreTranscheck;
	}

	public void setManuallyFixing(boolean manuallyFixing) {
		_manuallyFixing = manuallyFixing;
	}

	public void setNoTmDoNotWarnAgain(boolean noTmDoNotWarnAgain) {
		_noTmDoNotWarnAgain = noTmDoNotWarnAgain;
	}

	public void setSkipFurtherProcess(boolean skipFurtherProcess) {
		_skipFurtherProcess = skipFurtherProcess;
	}

	public void setTranscheckDoNotWarnAgain(boolean transcheckDoNotWarnAgain) {
		_transcheckDoNotWarnAgain = transcheckDoNotWarnAgain;
	}

	public void setUscContext(UpdateSegmentControllerContext uscContext) {
		_uscContext = uscContext;
	}

	/**
	 * Replaces the whole set rather than merging, so any warnings added earlier are dropped.
	 */
	public void setWarningsToIgnore(Set<UpdateSegmentWarningsEnum> warningsToIgnore) {
		_warningsToIgnore = warningsToIgnore;
	}

}
