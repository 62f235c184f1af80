package org.brarimex.editor.project.desktop.creation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.foundation.locale.Locale;

public class LocaleWuiDataHandler {

  /**
   * Key under which each locale map carries the human-readable name; the creation dialog reads
   * entries by this key and VALUE.
   */
  public static final String DISPLAY = "display";
  public static final String VALUE = "value";

  /**
   * Returns the list of prepared locales for creation.
   * @param locales The locales to be prepared.
   * @return the list of prepared locales for creation.
   */
  public List<Map<String, String>> prepareLocaleList(List<Locale> locales) {
    // Sized to the input up front; one map per locale, in the same order as the given list.
    List<Map<String, String>> listLocales = new ArrayList<Map<String, String>>(
        locales.size());

    for (Locale locale : locales) {
      listLocales.add(provideLocaleData(locale));
    }
    return listLocales;
  }

  public Map<String,String> prepareSingleLocale(Locale locale) {
    return provideLocaleData(locale);
  }

  /**
   * Builds a fresh mutable map per call, so callers never share one instance between locales.
   */
  private Map<String, String> provideLocaleData(Locale locale) {
    Map<String, String> localeMap = new HashMap<>();
    localeMap.put(DISPLAY, locale.getDisplayName());
    localeMap.put(VALUE, locale.getCode());
    return localeMap;
  }
}
