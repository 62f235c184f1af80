/*
 * Holds mutable state for five lookups: autosuggestion, glossary search with highlighting,
 * spellcheck, subsegment matching and translation-memory search. Each lookup has the same four
 * members: a Callable task that produces its result, a field for that result, a flag for whether
 * its results were requested, and a flag for whether it is done. The class only stores values, and
 * no setter checks or links them to the others. Callers must therefore keep flags, tasks and
 * results consistent, for example by setting a result before marking its lookup done.
 */
package org.brarimex.editor.xliff.segment;

import java.util.List;
import java.util.concurrent.Callable;

import org.brarimex.editor.autosuggest.services.AutosuggestionResult;
import org.brarimex.editor.glossary.services.GlossaryServiceResult;
import org.brarimex.editor.tm.services.TmServiceResult;
import org.brarimex.editor.xliff.standalone.AbstractDoAsYouTypeResult;
import org.brarimex.tm3.api.SubSegmentHit;
import org.brarimex.tm3.api.XliffTmSegment;

public class InternalSegmentPreparatorConfig {

	/**
	 * Set true once the autosuggestion lookup is marked finished; it starts false, like every flag
	 * here.
	 */
	private boolean _autoSuggestionDone;

	/**
	 * Stays null until setAutosuggestionResult is called, whatever the done flag says.
	 */
	private AutosuggestionResult _autosuggestionResult;

	/**
	 * Whether autosuggestion results were asked for; it is independent of the done flag, which has
	 * to be set separately.
	 */
	private boolean _autoSuggestionResultsRequested;

	/**
	 * A Callable returns its result and may throw a checked exception; storing it here does not
	 * run it.
	 */
	private Callable<AutosuggestionResult> _autoSuggestionTask;

	private boolean _glossaryResultsRequested;

	/**
	 * Carries the term hits and their highlighting as a GlossarySearchAndHighlightResult inside
	 * the glossary service result wrapper.
	 */
	private GlossaryServiceResult<GlossarySearchAndHighlightResult> _glossarySearchResult;

	private Callable<GlossaryServiceResult<GlossarySearchAndHighlightResult>> _glossaryTask;

	private boolean _glossDone;

	private boolean _spellcheckDone;

	/**
	 * Typed as the abstract do-as-you-type result, so any subtype of it can be stored.
	 */
	private AbstractDoAsYouTypeResult _spellcheckResult;

	private boolean _spellcheckResultsRequested;

	private Callable<AbstractDoAsYouTypeResult> _spellcheckTask;

	private boolean _subSegDone;

	/**
	 * Filled through setSubSegmentHits, whose name differs from this field and from its getter
	 * getSubSegmentResult.
	 */
	private TmServiceResult<List<SubSegmentHit>> _subSegmentResult;

	private Callable<TmServiceResult<List<SubSegmentHit>>> _subsegmentTask;

	private boolean _subSegResultsRequested;

	/**
	 * Kept separate from _tmResultsRequested, so a search can be marked finished without its
	 * results having been requested, and the reverse.
	 */
	private boolean _tmDone;

	private boolean _tmResultsRequested;

	/**
	 * Its type matches the value returned by _tmTask, so the task's output can be stored here as
	 * it is.
	 */
	private TmServiceResult<List<XliffTmSegment>> _tmSegmentsResult;

	private Callable<TmServiceResult<List<XliffTmSegment>>> _tmTask;

	public AutosuggestionResult getAutosuggestionResult() {
		return _autosuggestionResult;
	}

	public Callable<AutosuggestionResult> getAutoSuggestionTask() {
		return _autoSuggestionTask;
	}

	public GlossaryServiceResult<GlossarySearchAndHighlightResult> getGlossarySearchResult() {
		return _glossarySearchResult;
	}

	public Callable<GlossaryServiceResult<GlossarySearchAndHighlightResult>> getGlossaryTask() {
		return _glossaryTask;
	}

	public AbstractDoAsYouTypeResult getSpellcheckResult() {
		return _spellcheckResult;
	}

	public Callable<AbstractDoAsYouTypeResult> getSpellcheckTask() {
		return _spellcheckTask;
	}

	public TmServiceResult<List<SubSegmentHit>> getSubSegmentResult() {
		return _subSegmentResult;
	}

	public Callable<TmServiceResult<List<SubSegmentHit>>> getSubsegmentTask() {
		return _subsegmentTask;
	}

	public TmServiceResult<List<XliffTmSegment>> getTmSegmentsResult() {
		return _tmSegmentsResult;
	}

	public Callable<TmServiceResult<List<XliffTmSegment>>> getTmTask() {
		return _tmTask;
	}

	public boolean isAutoSuggestionDone() {
		return _autoSuggestionDone;
	}

	public boolean isAutoSuggestionResultsRequested() {
		return _autoSuggestionResultsRequested;
	}

	public boolean isGlossaryResultsRequested() {
		return _glossaryResultsRequested;
	}

	public boolean isGlossDone() {
		return _glossDone;
	}

	public boolean isSpellcheckDone() {
		return _spellcheckDone;
	}

	public boolean isSpellcheckResultsRequested() {
		return _spellcheckResultsRequested;
	}

	public boolean isSubSegDone() {
		return _subSegDone;
	}

	public boolean isSubSegResultsRequested() {
		return _subSegResultsRequested;
	}

	public boolean isTmDone() {
		return _tmDone;
	}

	public boolean isTmResultsRequested() {
		return _tmResultsRequested;
	}

	public void setAutoSuggestionDone(boolean autoSuggestionDone) {
		_autoSuggestionDone = autoSuggestionDone;
	}

	public void setAutosuggestionResult(AutosuggestionResult autosuggestionResult) {
		_autosuggestionResult = autosuggestionResult;
	}

	public void setAutoSuggestionResultsRequested(boolean autoSuggestionResultsRequested) {
		_autoSuggestionResultsRequested = autoSuggestionResultsRequested;
	}

	public void setAutoSuggestionTask(Callable<AutosuggestionResult> autoSuggestionTask) {
		_autoSuggestionTask = autoSuggestionTask;
	}

	public void setGlossaryResultsRequested(boolean glossaryResultsRequested) {
		_glossaryResultsRequested = glossaryResultsRequested;
	}

	public void setGlossarySearchResult(GlossaryServiceResult<GlossarySearchAndHighlightResult> glossarySearchResult) {
		_glossarySearchResult = glossarySearchResult;
	}

	public void setGlossaryTask(Callable<GlossaryServiceResult<GlossarySearchAndHighlightResult>> glossaryTask) {
		_glossaryTask = glossaryTask;
	}

	public void setGlossDone(boolean glossDone) {
		_glossDone = glossDone;
	}

	public void setSpellcheckDone(boolean spellcheckDone) {
		_spellcheckDone = spellcheckDone;
	}

	public void setSpellcheckResult(AbstractDoAsYouTypeResult spellcheckResult) {
		_spellcheckResult = spellcheckResult;
	}

	public void setSpellcheckResultsRequested(boolean spellcheckResultsRequested) {
		_spellcheckResultsRequested = spellcheckResultsRequested;
	}

	public void setSpellcheckTask(Callable<AbstractDoAsYouTypeResult> spellcheckTask) {
		_spellcheckTask = spellcheckTask;
	}

	public void setSubSegDone(boolean subSegDone) {
		_subSegDone = subSegDone;
	}

	/**
	 * Stores into _subSegmentResult; no setter named setSubSegmentResult exists to pair with the
	 * getter.
	 */
	public void setSubSegmentHits(TmServiceResult<List<SubSegmentHit>> subSegmentHits) {
		_subSegmentResult = subSegmentHits;
	}

	public void setSubsegmentTask(Callable<TmServiceResult<List<SubSegmentHit>>> subsegmentTask) {
		_subsegmentTask = subsegmentTask;
	}

	public void setSubSegResultsRequested(boolean subSegResultsRequested) {
		_subSegResultsRequested = subSegResultsRequested;
	}

	public void setTmDone(boolean tmDone) {
		_tmDone = tmDone;
	}

	public void setTmResultsRequested(boolean tmResultsRequested) {
		_tmResultsRequested = tmResultsRequested;
	}

	public void setTmSegmentsResult(TmServiceResult<List<XliffTmSegment>> tmSegments) {
		_tmSegmentsResult = tmSegments;
	}

	public void setTmTask(Callable<TmServiceResult<List<XliffTmSegment>>> tmTask) {
		_tmTask = tmTask;
	}
}
