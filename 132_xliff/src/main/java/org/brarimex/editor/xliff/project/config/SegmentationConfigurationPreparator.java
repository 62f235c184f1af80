/*
 * Turns a SegmentationConfigurationItem into an Apache Commons Configuration for one locale. It
 * first picks a strategy-specific base: either SRX rules, or trados rules with their ESM list. It
 * then adds the locale's abbreviations and followers and a few fixed segmenter keys.
 */
package org.brarimex.editor.xliff.project.config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.configuration.BaseConfiguration;
import org.apache.commons.configuration.Configuration;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.abbreviations.AbbreviationFactory;
import org.brarimex.foundation3.abbreviations.Followers;
import org.brarimex.tm3.segmenter.SegmenterFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SegmentationConfigurationPreparator {

	/**
	 * Keywords written into the ESM list for the item's whitespace flags; SPACE is a literal space
	 * character rather than a word.
	 */
	protected static final String CARRIAGE_RETURN = "cr";
	protected static final String LINE_FEED = "nl";
	protected static final String NBSP = "&nbsp;";
	protected static final String SPACE = " ";
	protected static final String TAB = "tab";

	private static final Logger LOG = LoggerFactory.getLogger(SegmentationConfigurationPreparator.class);

	public Configuration createSegmenterConfiguration(SegmentationConfigurationItem configItem, Locale locale) {
		final Configuration configuration = createTypeSpecificConfiguration(configItem);
		final List<String> abbreviations = getAbbreviations(configItem.getAbbreviationsMap(), locale);
		// getAbbreviations returns null for a locale that has no entry, and that null is the value
		// set here.
		configuration.setProperty("abbreviations", abbreviations);
		configuration.setProperty("followers", getFollowers(locale));
		configuration.setProperty("segmenter.default.brsegmenter", configItem.isSegmentationOnBreak());
		// The simplifier and the whitespace normalisation setting are fixed and do not depend on
		// the item.
		configuration.setProperty("segmenter.default.simplifier", "fontformat");
		configuration.setProperty("segmenter.normalizewhitespace", Boolean.FALSE);

		return configuration;
	}

	/**
	 * Whitespace flags map to the keywords cr, nl, &nbsp;, space and tab, followed by the explicit
	 * characters.
	 */
	private List<String> createESMList(SegmentationConfigurationItem configItem) {
		final List<String> result = new ArrayList<String>();

		if (configItem.isCarriageReturnEsm()) {
			result.add(CARRIAGE_RETURN);
		}
		if (configItem.isLineFeedEsm()) {
			result.add(LINE_FEED);
		}
		if (configItem.isNbspEsm()) {
			result.add(NBSP);
		}
		if (configItem.isSpaceEsm()) {
			result.add(SPACE);
		}
		if (configItem.isTabEsm()) {
			result.add(TAB);
		}
		// Explicit characters follow the keywords in their stored order, and duplicates are not
		// removed. For example, with only tab enabled and characters [".", "!"], the list is [tab,
		// ., !].
		result.addAll(configItem.getEsmCharacters());

		return result;
	}

	private Configuration createTypeSpecificConfiguration(SegmentationConfigurationItem configItem) {
		final SegmentationType segmentationType = configItem.getSegmentationType();
		final String srxFilePath = configItem.getSrxFilePath();
		final boolean srxPathEmpty = StringUtils.isEmpty(srxFilePath);
		final Configuration configuration;

		// SRX with a path gives SRX rules. APPLICATION, or any type with an empty path, gives
		// trados rules, so SRX without a path falls back to trados. The last branch is reached
		// only for a null type with a non-empty path, since the enum has just these two values.
		if ((SegmentationType.SRX == segmentationType) && !srxPathEmpty) {
			configuration = prepareSrxSpecificConfiguration(srxFilePath);
		} else if ((SegmentationType.APPLICATION == segmentationType) || srxPathEmpty) {
			configuration = prepareWordfastSpecificConfiguration(configItem);
		} else {
			configuration = new BaseConfiguration();
			LOG.error("Invalid segmentation type");
		}

		return configuration;
	}

	private List<String> getAbbreviations(Map<Locale, List<String>> abbreviationsMap, Locale locale) {
		// A null map gives an empty list, while a locale missing from the map gives null from
		// Map.get.
		return abbreviationsMap == null ? Collections.<String> emptyList() : abbreviationsMap.get(locale);
	}

	private List<String> getFollowers(Locale locale) {
		// A new SegmenterFactory is built on every call; Arrays.asList returns a fixed-size list
		// backed by the followers array.
		final AbbreviationFactory abbreviationFactory = new SegmenterFactory().getAbbreviationFactory();
		final Followers followers = abbreviationFactory.getFollowers(locale, null);
		return Arrays.asList(followers.getFollowers());
	}

	private Configuration prepareSrxSpecificConfiguration(String srxFilePath) {
		final Configuration configuration = new BaseConfiguration();

		configuration.setProperty("segmenter.default.strategy", "srx");
		configuration.setProperty("breakiterator.strategy.sentence.srx.rules", srxFilePath);

		return configuration;
	}

	private Configuration prepareWordfastSpecificConfiguration(SegmentationConfigurationItem configItem) {
		final Configuration configuration = new BaseConfiguration();

		// The rule flags and the ESM list reach the configuration only in this branch; the SRX
		// branch ignores them.
		configuration.setProperty("segmenter.default.strategy", "trados");
		configuration.setProperty("segmenter.strategy.trados.rule1enabled", configItem.isRule1Enabled());
		configuration.setProperty("segmenter.strategy.trados.rule2enabled", configItem.isRule2Enabled());
		configuration.setProperty("segmenter.strategy.trados.rule3enabled", configItem.isRule3Enabled());
		configuration.setProperty("breakiterator.strategy.sentence.trados.esps", createESMList(configItem));

		return configuration;
	}
}
