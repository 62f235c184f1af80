/*
 * Turns locales into display data: each locale becomes a two-key map, "display" holding its name
 * in US terms and "value" holding its toString. Lists of these maps can be built from a collection
 * or from varargs. The available locales are sorted by their US display name once, then cached as
 * an unmodifiable list in a volatile field that every later call shares. The null-tolerant getters
 * return null for a null locale, and provideDisplayLanguage builds a label from the name and the
 * upper-cased code.
 */
package org.brarimex.editor.commons.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.foundation.locale.Locale;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocaleUtils {
	public static final Locale DEFAULT_LOCALE = Locale.US;

	/**
	 * Written once under synchObject; volatile, so a thread that reads it outside the lock sees
	 * the fully built list.
	 */
	private static volatile List<Locale> _supportedLocales;

	private static final String DISPLAY = "display";

	private static final Logger LOG = LoggerFactory.getLogger(LocaleUtils.class);

	private static final Object synchObject = new Object();

	private static final String VALUE = "value";

	public static Map<String, Object> createLocaleInfo(Locale locale) {
		Map<String, Object> languageMap = new HashMap<>();

		languageMap.put(DISPLAY, locale.getDisplayName(DEFAULT_LOCALE));
		languageMap.put(VALUE, locale.toString());

		return languageMap;
	}

	public static List<Object> createLocaleList(Collection<Locale> locales) {
		List<Object> result = new ArrayList<>();

		locales.forEach(locale -> result.add(createLocaleInfo(locale)));

		return result;
	}

	public static List<Object> createLocaleList(Locale... locales) {
		List<Object> result = new ArrayList<>();

		for (Locale locale : locales) {
			result.add(createLocaleInfo(locale));
		}

		return result;
	}

	public static List<Locale> getAvailableLanguagesSortedByName() {
		// Double-checked locking: the second null test inside the lock stops two threads that both
		// saw null from building the list twice.
		if (_supportedLocales == null) {
			synchronized (synchObject) {
				if (_supportedLocales == null) {
					Locale[] arrayLocale = Locale.getAvailableLocales();

					List<Locale> listLocale = Arrays.asList(arrayLocale);

					try {
						Collections.sort(listLocale,
								(Locale l1, Locale l2) -> l1.getDisplayName(DEFAULT_LOCALE)
										.compareTo(l2.getDisplayName(DEFAULT_LOCALE)));

						_supportedLocales = Collections.unmodifiableList(listLocale);
					} catch (Exception e) {
						// The field stays null after a failure, so the next call tries again once
						// this wrapped exception has propagated.
						LOG.error(e.getMessage(), e);

						throw new RuntimeException(e);
					}
				}
			}
		}

		return _supportedLocales;
	}

	public static String getCodeSafely(Locale locale) {
		String code = null;

		if (locale != null) {
			code = locale.getCode();
		}

		return code;
	}

	public static String getDisplayName(Locale locale) {
		String displayName = null;

		if (locale != null) {
			displayName = locale.getDisplayName(DEFAULT_LOCALE);
		}

		return displayName;
	}

	/**
	 * The flags pick the parts: both true gives name, space and upper-cased code; only full gives
	 * the name; only short gives the code; neither gives an empty string. The locale is
	 * dereferenced only when a flag is set.
	 */
	public static String provideDisplayLanguage(Locale locale, boolean fullLanguageRepresentation,
			boolean shortLanguageRepresentation) {
		String language = StringUtils.EMPTY_STRING;

		if (fullLanguageRepresentation) {
			language = language.concat(locale.getDisplayName(DEFAULT_LOCALE));

			if (shortLanguageRepresentation) {
				language = language.concat(StringUtils.SPACE);
			}
		}

		if (shortLanguageRepresentation) {
			language = language.concat(locale.getCode().toUpperCase());
		}

		return language;
	}

	private LocaleUtils() {}
}
