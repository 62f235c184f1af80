/*
 * Maps a language code string to a Locale. Codes that Locale.checkLocale accepts go through
 * Locale.makeLocale, and other codes fall back to a lookup table.
 */
package org.brarimex.editor.project.exportimport.services;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.foundation.locale.Locale;

public class SdlLocaleConverter {

  /**
   * The table starts empty and nothing in this class adds to it, so in practice only codes that
   * checkLocale accepts convert.
   */
  private final Map<String, Locale> _customConversionTable = new HashMap<String, Locale>();

  public Locale convertLocale(String sdlLanguageCode) {
    return convertLocaleInternally(sdlLanguageCode);
  }

  public boolean isConversionSupported(String sdlLanguageCode) {
    return Locale.checkLocale(sdlLanguageCode) ? true : getCustomConversionTable().containsKey(sdlLanguageCode);
  }

  /**
   * Returns null for a code that neither checkLocale nor the table accepts, the same case in which
   * isConversionSupported returns false.
   */
  private Locale convertLocaleInternally(String sdlLanguageCode) {
    Locale locale = null;
    if (Locale.checkLocale(sdlLanguageCode)) {
      locale = Locale.makeLocale(sdlLanguageCode);
    } else if (getCustomConversionTable().containsKey(sdlLanguageCode)) {
      locale = getCustomConversionTable().get(sdlLanguageCode);
    }

    return locale;
  }

  private Map<String, Locale> getCustomConversionTable() {
    return _customConversionTable;
  }
}
