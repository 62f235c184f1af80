/*
 * Holds the figures one editor status bar shows (source and target locale, instance name, and word
 * and segment counts for the whole document and for a filtered table) and turns them into a state
 * map. Every public value setter compares the new value with the stored one and calls
 * invalidateState only when it differs; setLocales is the exception and always invalidates.
 * createState reads all fields, derives percentage strings through TranslationStatisticsUtils, and
 * nests the whole-document and filtered statistics as string maps under their own keys. The
 * document-save reset is a one-shot flag: resetTimeOfDocumentSave raises it, createState emits it,
 * and postProcessReading lowers it again.
 */
package org.brarimex.editor.wui.elements.impl;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.commons.utils.LocaleUtils;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.project.services.statistics.TranslationStatisticsUtils;
import org.brarimex.editor.wui.commons.elements.WuiStateImpl;
import org.brarimex.editor.wui.commons.services.impl.SimpleCacheableElement;
import org.brarimex.editor.wui.elements.SingleStatusBar;
import org.brarimex.foundation.locale.Locale;

/**
 * Builds its state only through the createState override and reports every field change through
 * the inherited invalidateState, so any new field that affects the output needs a setter that
 * calls invalidateState.
 */
public class SingleStatusBarImpl extends SimpleCacheableElement implements SingleStatusBar {

    protected static final String VALUE = "value";

    /**
     * The VIEW_ constants below are the keys createState writes into the top-level state map or
     * into its nested statistics maps, so renaming a value changes the key in every built state.
     */
    protected static final String VIEW_FILTERED_REVIEWED_SIGNED_OFF_PERCENTAGE = "filteredReviewedSignedOffPercentage";

    protected static final String VIEW_FILTERED_REVIEWED_SIGNED_OFF_WORDS_DONE = "filteredReviewedSignedOffWordsDone";

    protected static final String VIEW_FILTERED_SEGMENTS_COUNT = "filteredSegmentsCount";

    protected static final String VIEW_FILTERED_TRABNSLATED_WORDS_DONE = "filteredTranslatedWordsDone";

    protected static final String VIEW_FILTERED_TRANSLATED_PERCENTAGE = "filteredTranslatedPercentage";

    protected static final String VIEW_FILTERED_TRANSLATION_STATISTICS = "filteredTranslationStatistics";

    protected static final String VIEW_INSTANCE_NAME = "instanceName";

    protected static final String VIEW_RESET_LAST_SAVED_TIME = "resetLastSavedTime";

    protected static final String VIEW_REVIEWED_WORDS = "reviewed";

    protected static final String VIEW_SIGNED_OFF_WORDS = "signedOff";

    protected static final String VIEW_SOURCE_LOCALE = "sourceLocale";

    protected static final String VIEW_TARGET_LOCALE = "targetLocale";

    protected static final String VIEW_TOTAL_SEGMENTS = "totalSegments";

    protected static final String VIEW_TRANSLATED_SEGMENTS = "translatedSegments";

    protected static final String VIEW_TRANSLATED_WORDS = "translated";

    protected static final String VIEW_TRANSLATION_STATISTICS = "translationStatistics";

    protected static final String VIEW_WORDS_LEFT = "wordsLeft";

    /**
     * The filtered counters feed only the nested filtered statistics map, which createState
     * attaches only while _tableFiltered is true.
     */
    private int _filteredReviewedWords;

    private int _filteredSegmentsCount;

    private int _filteredSignedOffWords;

    private int _filteredTranslatedWords;

    /**
     * Denominator for the filtered percentages; when it is zero, both filtered percentages and the
     * reviewed/signed-off words-done value become N/A.
     */
    private int _filteredWordsCount;

    /**
     * Passed together with _shortLanguageRepresentation to LocaleUtils.provideDisplayLanguage for
     * both the source and the target locale.
     */
    private boolean _fullLanguageRepresentation;

    /**
     * Set once by the constructor; no public setter changes it and createState does not read it.
     */
    private String _id;

    private String _instanceName;

    /**
     * One-shot flag: raised by resetTimeOfDocumentSave, emitted as TRUE by createState, lowered by
     * postProcessReading.
     */
    private boolean _resetTimeOfDocumentSave;

    private int _reviewedWords;

    private boolean _shortLanguageRepresentation;

    /**
     * Gates whether _wordsLeft appears in the statistics map at all.
     */
    private boolean _showWordsLeft;

    private int _signedOffWords;

    /**
     * Both locales change only together, through setLocales.
     */
    private Locale _sourceLocale;

    private boolean _tableFiltered;

    private Locale _targetLocale;

    private int _totalSegmentsCount;

    /**
     * Denominator for the whole-document percentages; zero makes the translated, reviewed and
     * signed-off figures N/A.
     */
    private int _totalWords;

    private int _translatedSegmentsCount;

    private int _translatedWords;

    /**
     * Stored as given and shown as is; it is never derived from _totalWords and _translatedWords.
     */
    private int _wordsLeft;

    /**
     * The id is fixed here; counters start at zero, flags at false, and the locales and instance
     * name at null until their setters run.
     */
    public SingleStatusBarImpl(String id) {
        setId(id);
    }

    /**
     * Because this returns null, createState builds its WuiStateImpl with a null element name.
     */
    public String getElementName() {
        return null;
    }

    public int getFilteredReviewedWords() {
        return getFilteredReviewedWordsInternal();
    }

    public int getFilteredSegmentsCount() {
        return getFilteredSegmentsCountInternal();
    }

    public int getFilteredSignedOffWords() {
        return getFilteredSignedOffWordsInternal();
    }

    public int getFilteredTranslatedWords() {
        return getFilteredTranslatedWordsInternal();
    }

    public int getFilteredWordsCount() {
        return getFilteredWordsCountInternal();
    }

    public String getId() {
        return _id;
    }

    public String getInstanceName() {
        return getInstanceNameInternal();
    }

    public int getTotalSegmentsCount() {
        return getTotalSegmentsCountInternal();
    }

    public int getTotalWords() {
        return getTotalWordsInternal();
    }

    public int getTranslatedSegmentsCount() {
        return getTranslatedSegmentsCountInternal();
    }

    public int getTranslatedWords() {
        return getTranslatedWordsInternal();
    }

    public boolean isResetTimeOfDocumentSave() {
        return isResetTimeOfDocumentSaveInternal();
    }

    public boolean isShowWordsLeft() {
        return isShowWordsLeftInternal();
    }

    public boolean isTableFiltered() {
        return isTableFilteredInternal();
    }

    /**
     * Raises the flag only if it is down, so repeated calls before postProcessReading invalidate
     * once; only postProcessReading lowers it again.
     */
    public void resetTimeOfDocumentSave() {
        if (!isResetTimeOfDocumentSaveInternal()) {
            setResetTimeOfDocumentSaveInternal(true);
            invalidateState();
        }
    }

    /**
     * This setter and the value setters after it share one pattern: write the field and call
     * invalidateState only when the value actually changes, so passing the current value does
     * nothing.
     */
    public void setFilteredReviewedWords(int filteredReviewedWords) {
        if (getFilteredReviewedWordsInternal() != filteredReviewedWords) {
            setFilteredReviewedWordsDoneInternal(filteredReviewedWords);
            invalidateState();
        }
    }

    public void setFilteredSegmentsCount(int filteredSegmentsCount) {
        if (getFilteredSegmentsCountInternal() != filteredSegmentsCount) {
            setFilteredSegmentsCountInternal(filteredSegmentsCount);
            invalidateState();
        }
    }

    public void setFilteredSignedOffWords(int filteredSignedOffWords) {
        if (getFilteredSignedOffWordsInternal() != filteredSignedOffWords) {
            setFilteredSignedOffWordsInternal(filteredSignedOffWords);
            invalidateState();
        }
    }

    public void setFilteredTranslatedWords(int filteredTranslatedWords) {
        if (getFilteredTranslatedWordsInternal() != filteredTranslatedWords) {
            setFilteredTranslatedWordsInternal(filteredTranslatedWords);
            invalidateState();
        }
    }

    public void setFilteredWordsCount(int filteredWordsCount) {
        if (getFilteredWordsCountInternal() != filteredWordsCount) {
            setFilteredWordsCountInternal(filteredWordsCount);
            invalidateState();
        }
    }

    public void setFullLanguageRepresentation(boolean fullLanguageRepresentation) {
        if (isFullLanguageRepresentation() != fullLanguageRepresentation) {
            _fullLanguageRepresentation = fullLanguageRepresentation;
            invalidateState();
        }
    }

    /**
     * The change check for the name sits in setInstanceNameInternal, which also makes the
     * invalidateState call.
     */
    public void setInstanceName(String instanceName) {
        setInstanceNameInternal(instanceName);
    }

    /**
     * Unlike the other setters there is no comparison: both locales are stored and invalidateState
     * runs even when neither locale changed.
     */
    public void setLocales(Locale source, Locale target) {
        setSourceLocale(source);
        setTargetLocale(target);
        invalidateState();
    }

    public void setReviewedWords(int reviewedWords) {
        if (reviewedWords != getReviewedWordsInternal()) {
            setReviewedWordsInternal(reviewedWords);
            invalidateState();
        }
    }

    public void setShortLanguageRepresentation(boolean shortLanguageRepresentation) {
        if (isShortLanguageRepresentation() != shortLanguageRepresentation) {
            _shortLanguageRepresentation = shortLanguageRepresentation;
            invalidateState();
        }
    }

    public void setShowWordsLeft(boolean showWordsLeft) {
        // Compares through the public isShowWordsLeft, which reads the same field as
        // isShowWordsLeftInternal.
        if (showWordsLeft != isShowWordsLeft()) {
            setShowWordsLeftInternal(showWordsLeft);
            invalidateState();
        }
    }

    public void setSignedOffWords(int signedOff) {
        if (signedOff != getSignedOffWordsInternal()) {
            setSignedOffWordsInternal(signedOff);
            invalidateState();
        }
    }

    public void setTableFiltered(boolean tableFiltered) {
        if (isTableFilteredInternal() != tableFiltered) {
            setTableFilteredInternal(tableFiltered);
            invalidateState();
        }
    }

    public void setTotalSegmentsCount(int totalSegmentsCount) {
        if (totalSegmentsCount != getTotalSegmentsCountInternal()) {
            setTotalSegmentsCountInternal(totalSegmentsCount);
            invalidateState();
        }
    }

    public void setTotalWords(int totalWords) {
        if (totalWords != getTotalWordsInternal()) {
            setTotalWordsInternal(totalWords);
            invalidateState();
        }
    }

    public void setTranslatedSegmentsCount(int translatedSegmentsCount) {
        if (translatedSegmentsCount != getTranslatedSegmentsCountInternal()) {
            setTranslatedSegmentsCountInternal(translatedSegmentsCount);
            invalidateState();
        }
    }

    public void setTranslatedWords(int translatedWords) {
        if (translatedWords != getTranslatedWordsInternal()) {
            setTranslatedWordsInternal(translatedWords);
            invalidateState();
        }
    }

    public void setWordsLeft(int wordsLeft) {
        // Compares through the private getWordsLeft, since this value has no public getter.
        if (wordsLeft != getWordsLeft()) {
            setWordsLeftInternal(wordsLeft);
            invalidateState();
        }
    }

    private int getFilteredReviewedWordsInternal() {
        return _filteredReviewedWords;
    }

    private int getFilteredSegmentsCountInternal() {
        return _filteredSegmentsCount;
    }

    private int getFilteredSignedOffWordsInternal() {
        return _filteredSignedOffWords;
    }

    private int getFilteredTranslatedWordsInternal() {
        return _filteredTranslatedWords;
    }

    private int getFilteredWordsCountInternal() {
        return _filteredWordsCount;
    }

    private String getInstanceNameInternal() {
        return _instanceName;
    }

    private int getReviewedWordsInternal() {
        return _reviewedWords;
    }

    private int getSignedOffWordsInternal() {
        return _signedOffWords;
    }

    private Locale getSourceLocale() {
        return _sourceLocale;
    }

    private Locale getTargetLocale() {
        return _targetLocale;
    }

    private int getTotalSegmentsCountInternal() {
        return _totalSegmentsCount;
    }

    private int getTotalWordsInternal() {
        return _totalWords;
    }

    private int getTranslatedSegmentsCountInternal() {
        return _translatedSegmentsCount;
    }

    private int getTranslatedWordsInternal() {
        return _translatedWords;
    }

    private int getWordsLeft() {
        return _wordsLeft;
    }

    private boolean isFullLanguageRepresentation() {
        return _fullLanguageRepresentation;
    }

    private boolean isResetTimeOfDocumentSaveInternal() {
        return _resetTimeOfDocumentSave;
    }

    private boolean isShortLanguageRepresentation() {
        return _shortLanguageRepresentation;
    }

    private boolean isShowWordsLeftInternal() {
        return _showWordsLeft;
    }

    private boolean isTableFilteredInternal() {
        return _tableFiltered;
    }

    private void setFilteredReviewedWordsDoneInternal(int filteredReviewedWords) {
        _filteredReviewedWords = filteredReviewedWords;
    }

    private void setFilteredSegmentsCountInternal(int filteredSegmentsCount) {
        _filteredSegmentsCount = filteredSegmentsCount;
    }

    private void setFilteredSignedOffWordsInternal(int filteredSignedOffWords) {
        _filteredSignedOffWords = filteredSignedOffWords;
    }

    private void setFilteredTranslatedWordsInternal(int filteredTranslatedWords) {
        _filteredTranslatedWords = filteredTranslatedWords;
    }

    private void setFilteredWordsCountInternal(int filteredWordsCount) {
        _filteredWordsCount = filteredWordsCount;
    }

    private void setId(String id) {
        _id = id;
    }

    private void setInstanceNameInternal(String instanceName) {
        // A null current name always counts as a change, so setting null over null still
        // invalidates; a non-null name replaced by null also invalidates, because equals(null) is
        // false.
        if ((getInstanceNameInternal() == null) || (!getInstanceNameInternal().equals(instanceName))) {
            _instanceName = instanceName;
            invalidateState();
        }
    }

    private void setResetTimeOfDocumentSaveInternal(boolean reset) {
        _resetTimeOfDocumentSave = reset;
    }

    private void setReviewedWordsInternal(int reviewedWords) {
        _reviewedWords = reviewedWords;
    }

    private void setShowWordsLeftInternal(boolean showWordsLeft) {
        _showWordsLeft = showWordsLeft;
    }

    private void setSignedOffWordsInternal(int signedOffWords) {
        _signedOffWords = signedOffWords;
    }

    private void setSourceLocale(Locale sourceLocale) {
        _sourceLocale = sourceLocale;
    }

    private void setTableFilteredInternal(boolean tableFiltered) {
        _tableFiltered = tableFiltered;
    }

    private void setTargetLocale(Locale targetLocale) {
        _targetLocale = targetLocale;
    }

    private void setTotalSegmentsCountInternal(int totalSegmentsCount) {
        _totalSegmentsCount = totalSegmentsCount;
    }

    private void setTotalWordsInternal(int totalWords) {
        _totalWords = totalWords;
    }

    private void setTranslatedSegmentsCountInternal(int translatedSegmentsCount) {
        _translatedSegmentsCount = translatedSegmentsCount;
    }

    private void setTranslatedWordsInternal(int translatedWords) {
        _translatedWords = translatedWords;
    }

    private void setWordsLeftInternal(int wordsLeft) {
        _wordsLeft = wordsLeft;
    }

    /**
     * Rebuilds the whole state from the fields on every call. Nested statistics values are
     * strings, while the segment totals go in as boxed Integers.
     */
    @Override
    protected WuiStateImpl createState() {
        Map<String, Object> stateMap = new HashMap<>();

        // Both locales are rendered with the same pair of full/short flags.
        stateMap.put(VIEW_SOURCE_LOCALE, LocaleUtils
            .provideDisplayLanguage(getSourceLocale(), isFullLanguageRepresentation(), isShortLanguageRepresentation()));
        stateMap.put(VIEW_TARGET_LOCALE, LocaleUtils
            .provideDisplayLanguage(getTargetLocale(), isFullLanguageRepresentation(), isShortLanguageRepresentation()));

        // When the name is null or empty the key is left out entirely rather than written with an
        // empty value.
        if (StringUtils.isNotEmpty(getInstanceNameInternal())) {
            stateMap.put(VIEW_INSTANCE_NAME, getInstanceNameInternal());
        }

        // calculate translation statistics

        int totalWords = getTotalWordsInternal();

        String translatedPercentage;
        String reviewedPercentage;
        String signedOffPercentage;

        // Percentages are computed only against a non-zero total; for example, totalWords 0 with
        // translatedWords 5 still shows N/A for all three figures.
        if (totalWords != 0) {
            // Each figure is computed separately against totalWords, so nothing in this method
            // makes the three percentages add up or stay in any order.
            int translated =
                TranslationStatisticsUtils.calculateRoundedPercentagePerWords(totalWords,
                                                                              getTranslatedWordsInternal());
            int reviewed =
                TranslationStatisticsUtils.calculateRoundedPercentagePerWords(totalWords, getReviewedWordsInternal());
            int signedOff =
                TranslationStatisticsUtils.calculateRoundedPercentagePerWords(totalWords, getSignedOffWordsInternal());

            translatedPercentage = String.valueOf(translated);
            reviewedPercentage = String.valueOf(reviewed);
            signedOffPercentage = String.valueOf(signedOff);
        } else {
            translatedPercentage = "N/A";
            reviewedPercentage = "N/A";
            signedOffPercentage = "N/A";
        }

        Map<String, String> translationWordsMap = new HashMap<>();
        translationWordsMap.put(VIEW_TRANSLATED_WORDS, translatedPercentage);
        translationWordsMap.put(VIEW_REVIEWED_WORDS, reviewedPercentage);
        translationWordsMap.put(VIEW_SIGNED_OFF_WORDS, signedOffPercentage);
        // The words-left entry is absent unless showWordsLeft is true; when it is present it is
        // the stored _wordsLeft turned into a string.
        if (isShowWordsLeft()) {
            translationWordsMap.put(VIEW_WORDS_LEFT, String.valueOf(getWordsLeft()));
        }

        stateMap.put(VIEW_TRANSLATION_STATISTICS, translationWordsMap);

        // Segment counts are put in as Integer values, not strings, and have no N/A fallback, so a
        // count of 0 shows as 0.
        stateMap.put(VIEW_TOTAL_SEGMENTS, getTotalSegmentsCountInternal());

        // translated segments
        stateMap.put(VIEW_TRANSLATED_SEGMENTS, getTranslatedSegmentsCountInternal());

        // reset document last save time
        if (isResetTimeOfDocumentSaveInternal()) {
            // Only TRUE is ever put here; when the flag is down the key is absent rather than set
            // to FALSE.
            stateMap.put(VIEW_RESET_LAST_SAVED_TIME, Boolean.TRUE);
        }

        // calculate filtered table translation statistics

        int filteredWords = getFilteredWordsCountInternal();

        String filteredTranslatedPercentage;
        String filteredReviewedSignedOffPercentage;
        // The words-done and segment-count strings are formatted before the zero check, so with
        // filteredWords 0 they still show raw numbers such as "0" while the percentages read N/A.
        String filteredTranslatedWordsDone = String.valueOf(getFilteredTranslatedWordsInternal());
        String filteredSegmentsCount = String.valueOf(getFilteredSegmentsCountInternal());
        String filteredReviewedSignedOffWordsDone;

        if (filteredWords != 0) {
            int filteredTranslatedPercentageNum =
                TranslationStatisticsUtils.calculateRoundedPercentagePerWords(filteredWords,
                                                                              getFilteredTranslatedWordsInternal());
            // Subtracting the signed-off count and adding it back leaves the reviewed count:
            // reviewed 30 and signed off 10 give 20 + 10 = 30, so both the combined percentage and
            // the words-done value follow _filteredReviewedWords.
            int reviewedOnlyWordCount = getFilteredReviewedWordsInternal() - getFilteredSignedOffWordsInternal();
            int filteredReviewedSignedOffPercentageNum =
                TranslationStatisticsUtils.calculateRoundedPercentagePerWords(filteredWords, reviewedOnlyWordCount +
                                                                                             getFilteredSignedOffWordsInternal());
            filteredTranslatedPercentage = String.valueOf(filteredTranslatedPercentageNum);
            filteredReviewedSignedOffPercentage = String.valueOf(filteredReviewedSignedOffPercentageNum);

            filteredReviewedSignedOffWordsDone =
                String.valueOf(reviewedOnlyWordCount + getFilteredSignedOffWordsInternal());
        } else {
            filteredTranslatedPercentage = "N/A";
            filteredReviewedSignedOffPercentage = "N/A";
            filteredReviewedSignedOffWordsDone = "N/A";
        }

        // The filtered map is built on every call but attached only while the table is filtered,
        // so an unfiltered bar's state has no filtered statistics key.
        Map<String, String> filteredTranslationStatisticsMap = new HashMap<>();
        filteredTranslationStatisticsMap.put(VIEW_FILTERED_SEGMENTS_COUNT, filteredSegmentsCount);
        filteredTranslationStatisticsMap.put(VIEW_FILTERED_TRANSLATED_PERCENTAGE, filteredTranslatedPercentage);
        filteredTranslationStatisticsMap.put(VIEW_FILTERED_REVIEWED_SIGNED_OFF_PERCENTAGE,
                                             filteredReviewedSignedOffPercentage);
        filteredTranslationStatisticsMap.put(VIEW_FILTERED_TRABNSLATED_WORDS_DONE, filteredTranslatedWordsDone);
        filteredTranslationStatisticsMap.put(VIEW_FILTERED_REVIEWED_SIGNED_OFF_WORDS_DONE,
                                             filteredReviewedSignedOffWordsDone);

        if (isTableFiltered()) {
            stateMap.put(VIEW_FILTERED_TRANSLATION_STATISTICS, filteredTranslationStatisticsMap);
        }

        return new WuiStateImpl(getElementName(), stateMap);
    }

    /**
     * Lowers the one-shot reset flag so that states built afterwards omit the reset key, and
     * returns true only when the flag was raised. It does not call invalidateState itself.
     */
    protected boolean postProcessReading() {
        boolean changed = false;

        // reset on reading
        if (isResetTimeOfDocumentSaveInternal()) {
            setResetTimeOfDocumentSaveInternal(false);
            changed = true;
        }

        return changed;
    }
}
