// Stand-in for the maker's foundation library: per-language abbreviations and followers for
// sentence segmentation, read from abbreviations.properties beside this class.
package org.brarimex.foundation3.abbreviations;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.brarimex.foundation.locale.Locale;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AbbreviationFactory {

	private static final Logger LOG = LoggerFactory.getLogger(AbbreviationFactory.class);

	private static final String RESOURCE = "abbreviations.properties";

	private final Properties _lists = new Properties();

	public AbbreviationFactory() {
		try (InputStream in = AbbreviationFactory.class.getResourceAsStream(RESOURCE)) {
			if (in == null) {
				LOG.warn("{} not found; no abbreviations are known.", RESOURCE);
			} else {
				try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
					_lists.load(reader);
				}
			}
		} catch (IOException e) {
			LOG.error("Cannot read " + RESOURCE, e);
		}
	}

	/**
	 * The user's own list when one is given, else the factory's list for the locale's language
	 * (an array holding one empty string when it has none).
	 */
	public Abbreviations getAbbreviations(Locale locale, String[] userAbbreviations) {
		return new Abbreviations(userAbbreviations != null ? userAbbreviations : lookUp(locale, "abbreviations"));
	}

	/** As getAbbreviations, for the followers. */
	public Followers getFollowers(Locale locale, String[] userFollowers) {
		return new Followers(userFollowers != null ? userFollowers : lookUp(locale, "followers"));
	}

	/** Language-specific entry first ("de.followers"), then the entry for all languages ("followers"). */
	private String[] lookUp(Locale locale, String kind) {
		String value = null;
		if (locale != null) {
			value = _lists.getProperty(locale.getLanguage() + "." + kind);
		}
		if (value == null) {
			value = _lists.getProperty(kind, "");
		}
		return value.trim().split("\\s+");
	}
}
