/*
 * Holds a source and a target locale, both fixed at construction, as one value. Equality and the
 * hash code both come from the two locales, so the pair works as a key in maps and sets.
 */
package org.brarimex.editor.commons.utils;

import java.util.Objects;

import org.brarimex.foundation.locale.Locale;

/**
 * A language direction: source and target locale. Equal pairs are equal map keys.
 */
public class LocalePair {

    private final Locale _sourceLocale;

    private final Locale _targetLocale;

    public LocalePair(Locale sourceLocale, Locale targetLocale) {
        _sourceLocale = sourceLocale;
        _targetLocale = targetLocale;
    }

    public Locale getSourceLocale() {
        return _sourceLocale;
    }

    public Locale getTargetLocale() {
        return _targetLocale;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LocalePair)) {
            return false;
        }
        LocalePair other = (LocalePair) obj;
        // Objects.equals allows either locale to be null. Pairs match only when both sides match,
        // so en > de differs from de > en.
        return Objects.equals(_sourceLocale, other._sourceLocale) && Objects.equals(_targetLocale, other._targetLocale);
    }

    @Override
    public int hashCode() {
        return Objects.hash(_sourceLocale, _targetLocale);
    }

    @Override
    public String toString() {
        // A null locale prints as null.
        return _sourceLocale + " > " + _targetLocale;
    }
}
