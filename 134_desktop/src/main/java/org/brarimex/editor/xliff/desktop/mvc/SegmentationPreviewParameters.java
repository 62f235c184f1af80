/*
 * Holds the form values for a segmentation preview. SegmentationPreviewController validates the
 * text, type, SRX path and language, then copies all values into a SegmentationConfigurationItem.
 * Each boolean maps one-to-one onto the item setter of the same meaning.
 */
package org.brarimex.editor.xliff.desktop.mvc;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;

public class SegmentationPreviewParameters
		extends AbstractWuiControllerParameter {

	/**
	 * Comma-separated abbreviations, all stored under the preview language.
	 */
	private String _abbreviations;

	private boolean _carriageReturnEsm;

	/**
	 * Split with an empty separator into the item's ESM characters.
	 */
	private String _esmCharacters;

	/**
	 * Language code; it must be non-empty and accepted by Locale.makeLocale.
	 */
	private String _language;

	private boolean _lineFeedEsm;

	private boolean _nbspEsm;

	private boolean _rule_1_enabled;

	private boolean _rule_2_enabled;

	private boolean _rule_3_enabled;

	private boolean _segmentationOnBreak;

	/**
	 * Must be non-empty and accepted by SegmentationUIType.parse.
	 */
	private String _segmentationType;

	private boolean _spaceEsm;

	/**
	 * Required only when the type parses to SRX.
	 */
	private String _srxFilePath;

	private boolean _tabEsm;

	/**
	 * Sample text to segment; an empty value is rejected.
	 */
	private String _text;

	public String getAbbreviations() {
		return _abbreviations;
	}

	public String getEsmCharacters() {
		return _esmCharacters;
	}

	public String getLanguage() {
		return _language;
	}

	public String getSegmentationType() {
		return _segmentationType;
	}

	public String getSrxFilePath() {
		return _srxFilePath;
	}

	public String getText() {
		return _text;
	}

	public boolean isCarriageReturnEsm() {
		return _carriageReturnEsm;
	}

	public boolean isLineFeedEsm() {
		return _lineFeedEsm;
	}

	public boolean isNbspEsm() {
		return _nbspEsm;
	}

	public boolean isRule_1_enabled() {
		return _rule_1_enabled;
	}

	public boolean isRule_2_enabled() {
		return _rule_2_enabled;
	}

	public boolean isRule_3_enabled() {
		return _rule_3_enabled;
	}

	public boolean isSegmentationOnBreak() {
		return _segmentationOnBreak;
	}

	public boolean isSpaceEsm() {
		return _spaceEsm;
	}

	public boolean isTabEsm() {
		return _tabEsm;
	}

	public void setAbbreviations(String abbreviations) {
		_abbreviations = abbreviations;
	}

	public void setCarriageReturnEsm(boolean carriageReturnEsm) {
		_carriageReturnEsm = carriageReturnEsm;
	}

	public void setEsmCharacters(String esmCharacters) {
		_esmCharacters = esmCharacters;
	}

	public void setLanguage(String language) {
		_language = language;
	}

	public void setLineFeedEsm(boolean lineFeedEsm) {
		_lineFeedEsm = lineFeedEsm;
	}

	public void setNbspEsm(boolean nbspEsm) {
		_nbspEsm = nbspEsm;
	}

	public void setRule_1_enabled(boolean rule_1_enabled) {
		_rule_1_enabled = rule_1_enabled;
	}

	public void setRule_2_enabled(boolean rule_2_enabled) {
		_rule_2_enabled = rule_2_enabled;
	}

	public void setRule_3_enabled(boolean rule_3_enabled) {
		_rule_3_enabled = rule_3_enabled;
	}

	public void setSegmentationOnBreak(boolean segmentationOnBreak) {
		_segmentationOnBreak = segmentationOnBreak;
	}

	public void setSegmentationType(String segmentationType) {
		_segmentationType = segmentationType;
	}

	public void setSpaceEsm(boolean spaceEsm) {
		_spaceEsm = spaceEsm;
	}

	public void setSrxFilePath(String srxFilePath) {
		_srxFilePath = srxFilePath;
	}

	public void setTabEsm(boolean tabEsm) {
		_tabEsm = tabEsm;
	}

	public void setText(String text) {
		_text = text;
	}

}
