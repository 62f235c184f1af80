/*
 * Groups source file paths by locale, keeping each locale's paths in the order they were added.
 */
package org.brarimex.editor.project.exportimport.service.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.brarimex.foundation.locale.Locale;

public class SdltSourceFileMapper {

    private final Map<Locale, List<String>> _localeToFilePath = new HashMap<>();

    /**
     * The first path for a locale creates its list and later ones append, so a repeated path is
     * stored twice rather than skipped.
     */
    public void addPathToLocale(Locale locale, String filePath) {
        if (_localeToFilePath.containsKey(locale)) {
            _localeToFilePath.get(locale).add(filePath);
        } else {
            List<String> filePaths = new ArrayList<>();
            filePaths.add(filePath);
            _localeToFilePath.put(locale, filePaths);
        }
    }

    /**
     * Returns the live key view, so locales added afterwards show up in it.
     */
    public Set<Locale> getLocales() {
        return getLocaleToFilePath().keySet();
    }

    /**
     * Gives null for a locale that never had a path added, otherwise the stored list itself, which
     * callers can change.
     */
    public List<String> getSourceFilePaths(Locale locale) {
        return getLocaleToFilePath().get(locale);
    }

    private Map<Locale, List<String>> getLocaleToFilePath() {
        return _localeToFilePath;
    }

}
