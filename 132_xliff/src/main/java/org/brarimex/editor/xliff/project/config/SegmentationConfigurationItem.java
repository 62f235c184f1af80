/*
 * Holds segmentation settings whose defaults are read from the segmenter library when the object
 * is built. Those defaults are the rule flags from the library's system configuration,
 * abbreviation lists per locale, and the non-whitespace ESM characters of its sentence break
 * iterator. Every setter compares the new value with the current one and sets the modified flag
 * only on a real change; clearModified resets the flag. SegmentationConfigurationPreparator reads
 * these values back to build a segmenter Configuration.
 */
package org.brarimex.editor.xliff.project.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.configuration.BaseConfiguration;
import org.apache.commons.configuration.Configuration;
import org.apache.commons.lang.StringUtils;
import org.brarimex.editor.commons.utils.LocaleUtils;
import org.brarimex.editor.project.services.MlProjectConfigurationItem;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.abbreviations.AbbreviationFactory;
import org.brarimex.foundation3.abbreviations.Abbreviations;
import org.brarimex.tm3.breakiterator.TradosSentenceBreakIterator;
import org.brarimex.tm3.segmenter.SegmenterFactory;

public class SegmentationConfigurationItem implements MlProjectConfigurationItem {

	public static final String ABBREVIATION_DELIMITER = ",";
	public static final String ESM_DELIMITER = "";

	/**
	 * Only locales with non-empty abbreviations get an entry. The map is never null after
	 * construction, because setAbbreviationsMap clears it instead of storing null.
	 */
	private Map<Locale, List<String>> _abbreviationsMap;
	/**
	 * One-character strings; whitespace marks are kept separately in the boolean flags below.
	 */
	private List<String> _esmCharacters;
	private boolean _carriageReturnEsm;
	private boolean _lineFeedEsm;
	private boolean _modified;
	private boolean _nbspEsm;
	private boolean _rule1Enabled;
	private boolean _rule2Enabled;
	private boolean _rule3Enabled;
	private boolean _segmentationOnBreak;
	private SegmentationType _segmentationType;
	private boolean _spaceEsm;
	private String _srxFilePath;
	private boolean _tabEsm;

	public SegmentationConfigurationItem() {
		final CustomSegmenterFactory segmenterFactory = customSegmenterFactory();

		final Configuration configuration = segmenterFactory.getSystemConfiguration();
		_abbreviationsMap = createAbbreviations(segmenterFactory);
		_esmCharacters = provideFactoryEsmCharacters(segmenterFactory);
		_rule1Enabled = configuration.getBoolean("segmenter.strategy.trados.rule1enabled");
		_rule2Enabled = configuration.getBoolean("segmenter.strategy.trados.rule2enabled");
		_rule3Enabled = configuration.getBoolean("segmenter.strategy.trados.rule3enabled");

		// Whitespace marks, break segmentation and the modified flag start false, the type starts
		// as APPLICATION, and the SRX path stays null until it is set.
		_carriageReturnEsm = false;
		_lineFeedEsm = false;
		_modified = false;
		_nbspEsm = false;
		_segmentationOnBreak = false;
		_segmentationType = SegmentationType.APPLICATION;
		_spaceEsm = false;
		_tabEsm = false;
	}

	public void clearModified() {
		setModified(false);
	}

	public Map<Locale, List<String>> getAbbreviationsMap() {
		return _abbreviationsMap;
	}

	public List<String> getEsmCharacters() {
		return _esmCharacters;
	}

	public SegmentationType getSegmentationType() {
		return _segmentationType;
	}

	public String getSrxFilePath() {
		return _srxFilePath;
	}

	public boolean isCarriageReturnEsm() {
		return _carriageReturnEsm;
	}

	public boolean isLineFeedEsm() {
		return _lineFeedEsm;
	}

	public boolean isModified() {
		return _modified;
	}

	public boolean isNbspEsm() {
		return _nbspEsm;
	}

	public boolean isRule1Enabled() {
		return _rule1Enabled;
	}

	public boolean isRule2Enabled() {
		return _rule2Enabled;
	}

	public boolean isRule3Enabled() {
		return _rule3Enabled;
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

	public void setAbbreviationsMap(Map<Locale, List<String>> abbreviationsMap) {
		// Map.equals compares contents, so an equal map leaves both the current reference and the
		// modified flag untouched. equals(null) is false, so a null argument always enters this
		// branch.
		if (!getAbbreviationsMap().equals(abbreviationsMap)) {
			if (abbreviationsMap == null) {
				// A null argument empties the current map in place and counts as a change only if
				// something was removed.
				if (!getAbbreviationsMap().isEmpty()) {
					getAbbreviationsMap().clear();
					setModified(true);
				}
			} else {
				// The given map is stored by reference, so later edits made through it do not set
				// the modified flag.
				_abbreviationsMap = abbreviationsMap;
				setModified(true);
			}
		}
	}

	public void setCarriageReturnEsm(boolean carriageReturnEsm) {
		if (isCarriageReturnEsm() != carriageReturnEsm) {
			_carriageReturnEsm = carriageReturnEsm;
			setModified(true);
		}
	}

	public void setEsmCharacters(List<String> esmCharacters) {

		// Objects.equals handles null on either side. A null argument is stored as a new empty
		// list, so getEsmCharacters never returns null to the preparator.
		if (!Objects.equals(getEsmCharacters(), esmCharacters)) {
			if (esmCharacters == null) {
				esmCharacters = new ArrayList<>();
			}

			_esmCharacters = esmCharacters;
			setModified(true);
		}
	}

	public void setLineFeedEsm(boolean lineFeedEsm) {
		if (isLineFeedEsm() != lineFeedEsm) {
			_lineFeedEsm = lineFeedEsm;
			setModified(true);
		}
	}

	public final void setModified(boolean modified) {
		_modified = modified;
	}

	public void setNbspEsm(boolean nbspEsm) {
		if (isNbspEsm() != nbspEsm) {
			_nbspEsm = nbspEsm;
			setModified(true);
		}
	}

	public void setRule1Enabled(boolean rule1Enabled) {
		if (isRule1Enabled() != rule1Enabled) {
			_rule1Enabled = rule1Enabled;
			setModified(true);
		}
	}

	public void setRule2Enabled(boolean rule2Enabled) {
		if (isRule2Enabled() != rule2Enabled) {
			_rule2Enabled = rule2Enabled;
			setModified(true);
		}
	}

	public void setRule3Enabled(boolean rule3Enabled) {
		if (isRule3Enabled() != rule3Enabled) {
			_rule3Enabled = rule3Enabled;
			setModified(true);
		}
	}

	public void setSegmentationOnBreak(boolean segmentationOnBreak) {
		if (segmentationOnBreak != isSegmentationOnBreak()) {
			_segmentationOnBreak = segmentationOnBreak;
			setModified(true);
		}
	}

	public void setSegmentationType(SegmentationType segmentationType) {
		if (segmentationType != _segmentationType) {
			_segmentationType = segmentationType;
			setModified(true);
		}
	}

	public void setSpaceEsm(boolean spaceEsm) {
		if (isSpaceEsm() != spaceEsm) {
			_spaceEsm = spaceEsm;
			setModified(true);
		}
	}

	public void setSrxFilePath(String srxFilePath) {
		// Null or empty paths are ignored, so once a path is set it cannot be cleared through this
		// setter; an identical path does not count as a change.
		if (!StringUtils.isEmpty(srxFilePath) && !srxFilePath.equals(getSrxFilePath())) {
			_srxFilePath = srxFilePath;
			setModified(true);
		}
	}

	public void setTabEsm(boolean tabEsm) {
		if (isTabEsm() != tabEsm) {
			_tabEsm = tabEsm;
			setModified(true);
		}
	}

	/**
	 * Copies the entries in order and drops null and empty ones; the remaining strings are not
	 * trimmed.
	 */
	private List<String> convertAndTrimToList(String[] abbreviationsList) {
		final List<String> list = new ArrayList<String>();

		for (final String element : abbreviationsList) {
			if (StringUtils.isNotEmpty(element)) {
				list.add(element);
			}
		}

		return list;
	}

	/**
	 * Keeps only the locales from LocaleUtils whose abbreviations are not empty. The result is a
	 * HashMap, so the sorted order of the locale list is not kept.
	 */
	private Map<Locale, List<String>> createAbbreviations(SegmenterFactory segmenterFactory) {
		final AbbreviationFactory abbreviationFactory = segmenterFactory.getAbbreviationFactory();

		final Map<Locale, List<String>> map = new HashMap<>();

		for (final Locale locale : LocaleUtils.getAvailableLanguagesSortedByName()) {
			final Abbreviations abbreviations = abbreviationFactory.getAbbreviations(locale, null);
			if (!isAbbreviationsEmpty(abbreviations)) {
				map.put(locale, convertAndTrimToList(abbreviations.getAbbreviations()));
			}
		}

		return map;
	}

	/**
	 * Switches the thread context class loader to the loader of SegmenterFactory while the factory
	 * is constructed. The finally block restores the previous loader even if construction throws.
	 */
	private CustomSegmenterFactory customSegmenterFactory() {
		ClassLoader oldCl = null;
		try {
			oldCl = Thread.currentThread().getContextClassLoader();
			Thread.currentThread().setContextClassLoader(SegmenterFactory.class.getClassLoader());

			return new CustomSegmenterFactory();
		} finally {
			if (oldCl != null) {
				Thread.currentThread().setContextClassLoader(oldCl);
			}
		}
	}

	/**
	 * A null array, or one whose single entry is null or empty, counts as empty; two or more
	 * entries count as non-empty without being inspected.
	 */
	private boolean isAbbreviationsEmpty(Abbreviations abbreviations) {
		boolean empty = true;

		final String[] languageAbb = abbreviations.getAbbreviations();

		if (languageAbb != null) {
			if (languageAbb.length != 1) {
				empty = false;
			} else {
				empty = StringUtils.isEmpty(languageAbb[0]);
			}
		}
		return empty;
	}

	/**
	 * Builds a sentence break iterator for the default locale with an empty user configuration and
	 * casts it to TradosSentenceBreakIterator, so any other iterator type would fail with a
	 * ClassCastException.
	 */
	private List<String> provideFactoryEsmCharacters(SegmenterFactory segmenterFactory) {

		final Configuration userConfig = new BaseConfiguration();
		final TradosSentenceBreakIterator tradosSentenceBreakIterator = (TradosSentenceBreakIterator) segmenterFactory
				.getMyBreakIteratorFactory().getSentenceBreakIterator(null, Locale.getDefault(), userConfig);

		final List<String> factoryEsmCharacters = new ArrayList<>();

		for (final char esmCharacter : tradosSentenceBreakIterator.getEsps()) {
			// Whitespace characters are dropped here because whitespace marks are held in the
			// boolean flags, which the preparator turns into keywords.
			if (!Character.isWhitespace(esmCharacter)) {
				final String esmCharacterString = Character.toString(esmCharacter);
				factoryEsmCharacters.add(esmCharacterString);
			}
		}

		return factoryEsmCharacters;
	}

	/**
	 * getSystemConfiguration is protected in SegmenterFactory. Overriding it here just to call
	 * super makes it callable from this package, which the constructor relies on.
	 */
	private class CustomSegmenterFactory extends SegmenterFactory {

		@Override
		protected Configuration getSystemConfiguration() {
			return super.getSystemConfiguration();
		};
	}

}
