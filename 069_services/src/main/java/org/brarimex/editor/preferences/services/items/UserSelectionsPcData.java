/*
 * Holds the selected source locale and target locales with a modified flag. The flag is set only
 * when a setter stores a value that is non-null or non-empty and different from the current one.
 */
package org.brarimex.editor.preferences.services.items;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.brarimex.editor.project.services.ConfigurationItemDescriptor;
import org.brarimex.foundation.locale.Locale;

public class UserSelectionsPcData implements ConfigurationItemDescriptor {

    private boolean _modified;

    private Locale _sourceLocale;

    private final List<Locale> _targetLocales;

    public UserSelectionsPcData() {
        _sourceLocale = Locale.getDefault();

        _targetLocales = new ArrayList<Locale>();

        // The default target depends on the source language: if it equals the language of
        // Locale.ENGLISH, the target is Locale.GERMANY, otherwise Locale.US. Fields are assigned
        // directly, so a new object is not modified.
        Locale targetLocale = Locale.ENGLISH.getLanguage().equals(
                _sourceLocale.getLanguage()) ? Locale.GERMANY : Locale.US;

        _targetLocales.add(targetLocale);
    }

    public void clearModified() {
        setModified(false);
    }

    public Locale getSourceLocale() {
        return _sourceLocale;
    }

    public List<Locale> getTargetLocales() {
        // Returns a copy, so changes to the result must come back through setTargetLocales.
        return new ArrayList<Locale>(_targetLocales);
    }

    @Override
    public boolean isModified() {
        return _modified;
    }

    public void setSourceLocale(Locale sourceLocale) {
        // Null is ignored, so the source locale keeps its previous value.
        if ((sourceLocale != null) && !sourceLocale.equals(_sourceLocale)) {
            _sourceLocale = sourceLocale;

            setModified(true);
        }
    }

    public void setTargetLocales(List<Locale> targetLocales) {
        // Null or empty lists are ignored, so at least one target stays. List.equals is
        // order-sensitive, so a reordered list counts as a change. The elements are copied into
        // the own list rather than keeping the caller's list.
        if (CollectionUtils.isNotEmpty(targetLocales)
            && !targetLocales.equals(_targetLocales)) {

            _targetLocales.clear();

            _targetLocales.addAll(targetLocales);

            setModified(true);
        }
    }

    private void setModified(boolean modified) {
        _modified = modified;
    }
}
