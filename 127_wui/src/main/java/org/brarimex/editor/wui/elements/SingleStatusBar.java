/*
 * Declares what one status bar instance holds: integer word and segment counters, a parallel set
 * of counters prefixed Filtered next to a table-filtered flag, language display flags, source and
 * target locales and an instance name. StatusBar is a WuiMultiElement of this type, so each
 * instance is one child of it.
 */
package org.brarimex.editor.wui.elements;

import org.brarimex.editor.wui.services.WuiSubElement;
import org.brarimex.foundation.locale.Locale;

public interface SingleStatusBar extends WuiSubElement {

    int getFilteredReviewedWords();

    int getFilteredSegmentsCount();

    int getFilteredSignedOffWords();

    int getFilteredTranslatedWords();

    int getFilteredWordsCount();

    String getInstanceName();

    int getTotalSegmentsCount();

    int getTotalWords();

    int getTranslatedSegmentsCount();

    int getTranslatedWords();

    /**
     * Paired with resetTimeOfDocumentSave below, which takes no value, so callers request the
     * reset instead of setting the flag directly.
     */
    boolean isResetTimeOfDocumentSave();

    boolean isShowWordsLeft();

    boolean isTableFiltered();

    void resetTimeOfDocumentSave();

    void setFilteredReviewedWords(int filteredReviewedWords);

    void setFilteredSegmentsCount(int filteredSegmentsCount);

    void setFilteredSignedOffWords(int filteredSignedOffWords);

    void setFilteredTranslatedWords(int filteredTranslatedWords);

    void setFilteredWordsCount(int filteredWordsCount);

    void setFullLanguageRepresentation(boolean fullLanguageRepresentation);

    void setInstanceName(String instanceName);

    void setLocales(Locale sourceLocale, Locale targetLocale);

    void setReviewedWords(int reviewedWords);

    void setShortLanguageRepresentation(boolean shortLanguageRepresentation);

    void setShowWordsLeft(boolean showWordsLeft);

    void setSignedOffWords(int signedOffWords);

    void setTableFiltered(boolean tableFiltered);

    void setTotalSegmentsCount(int totalSegmentsCount);

    void setTotalWords(int totalWords);

    void setTranslatedSegmentsCount(int translatedSegmentsCount);

    void setTranslatedWords(int translatedWords);

    void setWordsLeft(int wordsLeft);
}
