/*
 * Settings for a leverage run, held as plain fields whose getters and setters are protected. Only
 * classes in this package or subclasses can read or change them. Two fields have defaults: reading
 * CRCs is on, and its exception list starts as an empty ArrayList. Every other flag starts false,
 * both scores start at 0, and the remaining lists, strings and the repository provider start null.
 * Setters store references without copying.
 */
package org.brarimex.editor.project.analyzer.services;

import java.util.ArrayList;
import java.util.List;

import org.brarimex.foundation3.xliff.model.XliffTargetStateQualifierEnum;
import org.brarimex.tm3.commonlayer.TmRepositoriesProvider;

public class LeverageConfiguration {

	private boolean _calculateInternalFuzzies;

	/**
	 * A plain int with no range check; together with _leverageMinScore it reads 0 on a fresh
	 * object.
	 */
	private int _fuzzyRepetitionMinScore;

	private boolean _ignoreLocked;

	/**
	 * Null until set, unlike the CRC exception list, so readers must cope with a missing list
	 * here.
	 */
	private List<XliffTargetStateQualifierEnum> _ignoreStateQualifiers;

	private boolean _ignoreTranslated;

	private boolean _ignoreTranslatedExacts;

	private int _leverageMinScore;

	private boolean _pretranslate;

	private TmRepositoriesProvider _primaryMtRepositoryProvider;

	private boolean _propagateUnleveraged;

	private boolean _propagateUnleveragedTags;

	/**
	 * Starts true, unlike every other flag in this class, so a fresh object reads CRCs unless
	 * setReadCRCs(false) is called.
	 */
	private boolean _readCRCs = true;

	/**
	 * Non-null by default, so callers can add to the list returned by getReadCRCsExceptions
	 * without setting one first; setReadCRCsExceptions replaces it and may even set it to null.
	 */
	private List<String> _readCRCsExceptions = new ArrayList<>();

	/**
	 * Kept apart from _tms; the class neither merges nor deduplicates the two lists.
	 */
	private List<String> _secondaryTms;

	private String _sourceReadLocaleAcceptance;

	private String _targetReadLocaleAcceptance;

	private List<String> _tms;

	protected int getFuzzyRepetitionMinScore() {
		return _fuzzyRepetitionMinScore;
	}

	protected List<XliffTargetStateQualifierEnum> getIgnoreStateQualifiers() {
		return _ignoreStateQualifiers;
	}

	protected int getLeverageMinScore() {
		return _leverageMinScore;
	}

	protected TmRepositoriesProvider getPrimaryMtRepositoryProvider() {
		return _primaryMtRepositoryProvider;
	}

	protected List<String> getReadCRCsExceptions() {
		return _readCRCsExceptions;
	}

	protected List<String> getSecondaryTms() {
		return _secondaryTms;
	}

	protected String getSourceReadLocaleAcceptance() {
		return _sourceReadLocaleAcceptance;
	}

	protected String getTargetReadLocaleAcceptance() {
		return _targetReadLocaleAcceptance;
	}

	protected List<String> getTms() {
		return _tms;
	}

	protected boolean isCalculateInternalFuzzies() {
		return _calculateInternalFuzzies;
	}

	protected boolean isIgnoreLocked() {
		return _ignoreLocked;
	}

	protected boolean isIgnoreTranslated() {
		return _ignoreTranslated;
	}

	protected boolean isIgnoreTranslatedExacts() {
		return _ignoreTranslatedExacts;
	}

	protected boolean isPretranslate() {
		return _pretranslate;
	}

	protected boolean isPropagateUnleveraged() {
		return _propagateUnleveraged;
	}

	protected boolean isPropagateUnleveragedTags() {
		return _propagateUnleveragedTags;
	}

	protected boolean isReadCRCs() {
		return _readCRCs;
	}

	protected void setCalculateInternalFuzzies(boolean calculateInternalFuzzies) {
		_calculateInternalFuzzies = calculateInternalFuzzies;
	}

	protected void setFuzzyRepetitionMinScore(int fuzzyRepetitionMinScore) {
		_fuzzyRepetitionMinScore = fuzzyRepetitionMinScore;
	}

	protected void setIgnoreLocked(boolean ignoreLocked) {
		_ignoreLocked = ignoreLocked;
	}

	protected void setIgnoreStateQualifiers(List<XliffTargetStateQualifierEnum> ignoreStateQualifiers) {
		_ignoreStateQualifiers = ignoreStateQualifiers;
	}

	protected void setIgnoreTranslated(boolean ignoreTranslated) {
		_ignoreTranslated = ignoreTranslated;
	}

	protected void setIgnoreTranslatedExacts(boolean ignoreTranslatedExacts) {
		_ignoreTranslatedExacts = ignoreTranslatedExacts;
	}

	protected void setLeverageMinScore(int leverageMinScore) {
		_leverageMinScore = leverageMinScore;
	}

	protected void setPretranslate(boolean pretranslate) {
		_pretranslate = pretranslate;
	}

	protected void setPrimaryMtRepositoryProvider(TmRepositoriesProvider primaryMtRepositoryProvider) {
		_primaryMtRepositoryProvider = primaryMtRepositoryProvider;
	}

	protected void setPropagateUnleveraged(boolean propagateUnleveraged) {
		_propagateUnleveraged = propagateUnleveraged;
	}

	protected void setPropagateUnleveragedTags(boolean propagateUnleveragedTags) {
		_propagateUnleveragedTags = propagateUnleveragedTags;
	}

	protected void setReadCRCs(boolean readCRCs) {
		_readCRCs = readCRCs;
	}

	protected void setReadCRCsExceptions(List<String> readCRCsExceptions) {
		_readCRCsExceptions = readCRCsExceptions;
	}

	protected void setSecondaryTms(List<String> secondaryTms) {
		_secondaryTms = secondaryTms;
	}

	protected void setSourceReadLocaleAcceptance(String sourceReadLocaleAcceptance) {
		_sourceReadLocaleAcceptance = sourceReadLocaleAcceptance;
	}

	protected void setTargetReadLocaleAcceptance(String targetReadLocaleAcceptance) {
		_targetReadLocaleAcceptance = targetReadLocaleAcceptance;
	}

	protected void setTms(List<String> tms) {
		_tms = tms;
	}

}
