/*
 * Pairs a project's source locale with its target locales. The list is stored as passed, not
 * copied, so later changes by the caller show through getTargetLocales.
 */
package org.brarimex.editor.project.services.configuration;

import java.util.List;

import org.brarimex.foundation.locale.Locale;

public class ProjectLocalesData {

    private final Locale _sourceLocale;

    private final List<Locale> _targetLocales;

    public ProjectLocalesData(Locale sourceLocale, List<Locale> targetLocales) {
        _sourceLocale = sourceLocale;
        _targetLocales = targetLocales;
    }

    public Locale getSourceLocale() {
        return _sourceLocale;
    }

    public List<Locale> getTargetLocales() {
        return _targetLocales;
    }
}
