/*
 * Carries the options for post-processing one opened Bilingment, the argument that
 * postProcessXliffDocument takes. The document is bound once at construction and autopropagation
 * starts enabled. The other flags start false, and the object-valued options stay null until their
 * setters run. Diff updating and its history option are set together through one validating
 * setter, so the two cannot disagree.
 */
package org.brarimex.editor.xliff.services.operator;

import java.util.List;

import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.xliff.standalone.SegmentHistoryOption;
import org.brarimex.tm3.api.configuration.segmenter.WordCountConfiguration;
import org.brarimex.tm3.api.configuration.tokenization.TokenizationConfiguration;

public class XliffOpenerConfiguration {

	private boolean _autopropagation;

	private boolean _checkForOppUrl;

	private boolean _checkForStaticContextUrl;

	private Bilingment _document;

	private ProcessMonitor _monitor;

	private SegmentHistoryOption _segmentHistoryOption;

	private boolean _updateSegmentDiff;

	private boolean _updateSegmentVerifiable;

	private boolean _useIndex;

	private WordCountConfiguration _wordCountConfiguration;

	private TokenizationConfiguration _tokenizationConfiguration;

	/**
	 * The caller's list reference is stored as given, so later changes to that list show through
	 * here.
	 */
	private List<String> _countableTokens;

	/**
	 * setDocument is private, so this constructor is the only place the document is set; a null
	 * document is not rejected.
	 */
	public XliffOpenerConfiguration(Bilingment document) {
		setDocument(document);
		setAutopropagation(true);
	}

	public List<String> getCountableTokens() {
		return _countableTokens;
	}

	public Bilingment getDocument() {
		return _document;
	}

	public ProcessMonitor getMonitor() {
		return _monitor;
	}

	/**
	 * Null unless setUpdateSegmentDiff was called with a non-null option.
	 */
	public SegmentHistoryOption getSegmentHistoryOption() {
		return _segmentHistoryOption;
	}

	public TokenizationConfiguration getTokenizationConfiguration() {
		return _tokenizationConfiguration;
	}

	public WordCountConfiguration getWordCountConfiguration() {
		return _wordCountConfiguration;
	}

	public boolean isAutopropagation() {
		return _autopropagation;
	}

	public boolean isCheckForOppUrl() {
		return _checkForOppUrl;
	}

	public boolean isCheckForStaticContextUrl() {
		return _checkForStaticContextUrl;
	}

	public boolean isUpdateSegmentDiff() {
		return _updateSegmentDiff;
	}

	public boolean isUpdateSegmentVerifiable() {
		return _updateSegmentVerifiable;
	}

	public boolean isUseIndex() {
		return _useIndex;
	}

	public void setAutopropagation(boolean autopropagation) {
		_autopropagation = autopropagation;
	}

	public void setCheckForOppUrl(boolean checkForOppUrl) {
		_checkForOppUrl = checkForOppUrl;
	}

	public void setCheckForStaticContextUrl(boolean checkForStaticContextUrl) {
		_checkForStaticContextUrl = checkForStaticContextUrl;
	}

	public void setCountableTokens(List<String> countableTokens) {
		_countableTokens = countableTokens;
	}

	private void setDocument(Bilingment document) {
		_document = document;
	}

	public void setMonitor(ProcessMonitor monitor) {
		_monitor = monitor;
	}

	public void setTokenizationConfiguration(TokenizationConfiguration tokenizationConfiguration) {
		_tokenizationConfiguration = tokenizationConfiguration;
	}

	/**
	 * Validates before assigning, so a rejected call leaves both fields unchanged. Example: (true,
	 * null) throws IllegalArgumentException; (false, null) is accepted, turning diffs off and
	 * clearing the history option; (true, option) stores both.
	 */
	public void setUpdateSegmentDiff(boolean updateSegmentDiff, SegmentHistoryOption segmentHistoryOption) {
		if (updateSegmentDiff && segmentHistoryOption == null) {
			throw new IllegalArgumentException("segmentHistoryOption cannot be null if updateSegmentDiff is true");
		}

		_updateSegmentDiff = updateSegmentDiff;
		_segmentHistoryOption = segmentHistoryOption;
	}

	public void setUpdateSegmentVerifiable(boolean updateSegmentVerifiable) {
		_updateSegmentVerifiable = updateSegmentVerifiable;
	}

	public void setUseIndex(boolean useIndex) {
		_useIndex = useIndex;
	}

	public void setWordCountConfiguration(WordCountConfiguration wordCountConfiguration) {
		_wordCountConfiguration = wordCountConfiguration;
	}
}
