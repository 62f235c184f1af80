/*
 * Mutable holder for the problems found in a transcheck configuration: a list of error kinds that
 * callers append to, and a separately set list of locales.
 */
package org.brarimex.editor.transcheck.services;

import java.util.ArrayList;
import java.util.List;

import org.brarimex.foundation.locale.Locale;

public class TranscheckConfigurationErrors {

    /**
     * Created empty and final, so the getter never returns null and each add goes into this one
     * list; duplicates are kept.
     */
    private final List<TranscheckConfigurationErrorType> _missingTranscheckTestData = new ArrayList<>();

    /**
     * Stays null until setMissingSpellcheckDictionaries is called, and the setter keeps the
     * caller's list reference as is.
     */
    private List<Locale> _missingSpellcheckDictionaries;

    public void addMissingTranscheckTestData(final TranscheckConfigurationErrorType missingTestData) {
        // Adds through the getter, so the entry lands in the same live list that callers read.
        getMissingTranscheckTestData().add(missingTestData);
    }

    public List<Locale> getMissingSpellcheckDictionaries() {
        return _missingSpellcheckDictionaries;
    }

    public List<TranscheckConfigurationErrorType> getMissingTranscheckTestData() {
        return _missingTranscheckTestData;
    }

    public void setMissingSpellcheckDictionaries(final List<Locale> missingSpellcheckDictionaries) {
        _missingSpellcheckDictionaries = missingSpellcheckDictionaries;
    }
}
