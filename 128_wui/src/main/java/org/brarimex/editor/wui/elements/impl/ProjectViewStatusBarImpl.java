/*
 * Keeps the status bar's data in a per-element context and turns it into a state map for the view:
 * the instance name, the source and target locales, the word counts and two language-display
 * flags. Setters write into the context returned by provideRealContext, and getters read straight
 * from it. Every setter except setInstanceName calls invalidateState: the word-count setters on
 * each call, the others only when the value differs. createState reads the same context, formats
 * locales through LocaleUtils, and turns the counts into percentage strings, or into "N/A" when
 * the total is zero.
 */
package org.brarimex.editor.wui.elements.impl;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.commons.utils.LocaleUtils;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.project.services.statistics.TranslationStatisticsUtils;
import org.brarimex.editor.wui.commons.elements.CacheableElementContext;
import org.brarimex.editor.wui.commons.elements.ComplexCacheableElement;
import org.brarimex.editor.wui.commons.elements.WuiStateImpl;
import org.brarimex.editor.wui.elements.ProjectViewStatusBar;
import org.brarimex.foundation.locale.Locale;

public class ProjectViewStatusBarImpl extends ComplexCacheableElement implements ProjectViewStatusBar {

    /**
     * Name returned by getElementName and passed to WuiStateImpl, tagging each state built here.
     */
    private static final String ELEMENT_NAME = "projectViewStatusBar";
    /**
     * Keys for the formatted source locale and the comma-joined target locales; each key is left
     * out of the state when its locale data is missing.
     */
    private static final String VIEW_SOURCE_LOCALE = "sourceLocale";
    private static final String VIEW_TARGET_LOCALE = "targetLocale";

    /**
     * Key for the instance name, added to the state only when the name is not empty.
     */
    protected static final String VIEW_INSTANCE_NAME = "instanceName";

    /**
     * Keys inside the nested statistics map; each is mapped to a percentage string or to "N/A".
     */
    protected static final String VIEW_REVIEWED_WORDS = "reviewed";

    protected static final String VIEW_SIGNED_OFF_WORDS = "signedOff";

    protected static final String VIEW_TRANSLATED_WORDS = "translated";

    /**
     * Key for the nested statistics map, which unlike the locale and name entries is present in
     * every state.
     */
    protected static final String VIEW_TRANSLATION_STATISTICS = "translationStatistics";

    /**
     * Data holder created by createNewElementContext and fetched by class through
     * provideRealContext. Counts start at 0, flags at false, and the name, locale and list at null
     * until a setter runs.
     */
    private class ProjectViewStatusBarContext extends CacheableElementContext {

        private boolean _fullLanguageRepresentationIncluded;
        private String _instanceName;
        private int _reviewedWordsCount;
        private int _signedOffWordsCount;
        private Locale _sourceLocale;
        /**
         * Holds the list reference passed to setTargetLocales as is; createState skips it when it
         * is null or empty.
         */
        private List<Locale> _targetLocales;
        private int _translatedWordsCount;
        /**
         * Shared denominator for all three percentages; a zero value makes createState report
         * "N/A" for every one of them.
         */
        private int _totalWordsCount;
        private boolean _shortLanguageRepresentationIncluded;

        private String getInstanceName() {
            return _instanceName;
        }

        private int getReviewedWordsCount() {
            return _reviewedWordsCount;
        }

        private int getSignedOffWordsCount() {
            return _signedOffWordsCount;
        }

        private Locale getSourceLocale() {
            return _sourceLocale;
        }

        private List<Locale> getTargetLocales() {
            return _targetLocales;
        }

        private int getTotalWordsCount() {
            return _totalWordsCount;
        }

        private int getTranslatedWordsCount() {
            return _translatedWordsCount;
        }

        private boolean isFullLanguageRepresentationIncluded() {
            return _fullLanguageRepresentationIncluded;
        }

        private boolean isShortLanguageRepresentationIncluded() {
            return _shortLanguageRepresentationIncluded;
        }

        private void setFullLanguageRepresentationIncluded(boolean fullLanguageRepresentationIncluded) {
            _fullLanguageRepresentationIncluded = fullLanguageRepresentationIncluded;
        }

        private void setInstanceName(String instanceName) {
            _instanceName = instanceName;
        }

        private void setReviewedWordsCount(int reviewedWordsCount) {
            _reviewedWordsCount = reviewedWordsCount;
        }

        private void setShortLanguageRepresentationIncluded(boolean shortLanguageRepresentationIncluded) {
            _shortLanguageRepresentationIncluded = shortLanguageRepresentationIncluded;
        }

        private void setSignedOffWordsCount(int signedOffWordsCount) {
            _signedOffWordsCount = signedOffWordsCount;
        }

        private void setSourceLocale(Locale sourceLocale) {
            _sourceLocale = sourceLocale;
        }

        private void setTargetLocales(List<Locale> targetLocales) {
            _targetLocales = targetLocales;
        }

        private void setTotalWordsCount(int totalWordsCount) {
            _totalWordsCount = totalWordsCount;
        }

        private void setTranslatedWordsCount(int translatedWordsCount) {
            _translatedWordsCount = translatedWordsCount;
        }
    }

    @Override
    public String getElementName() {
        return ELEMENT_NAME;
    }

    @Override
    public String getInstanceName() {
        return provideRealContext().getInstanceName();
    }

    @Override
    public String getReviewedPercentage() {
        // Passes the reviewed count as the numerator over the total to the shared helper. A zero
        // total is passed on unchanged here, so callers that need a safe value must check it
        // first, as createState does.
        int totalWords       = provideRealContext().getTotalWordsCount();
        int reviewedWords    = provideRealContext().getReviewedWordsCount();
        int reviewedPercents = getTranslatedPercentage(totalWords, reviewedWords);

        return String.valueOf(reviewedPercents);
    }

    @Override
    public String getSignedOffPercentage() {
        int totalWords        = provideRealContext().getTotalWordsCount();
        int signedOffWords    = provideRealContext().getSignedOffWordsCount();
        int signedOffPercents = getTranslatedPercentage(totalWords, signedOffWords);

        return String.valueOf(signedOffPercents);
    }

    @Override
    public Locale getSource() {
        return provideRealContext().getSourceLocale();
    }

    @Override
    public List<Locale> getTargets() {
        return provideRealContext().getTargetLocales();
    }

    @Override
    public String getTranslatedPercentage() {
        int totalWords           = provideRealContext().getTotalWordsCount();
        int translatedWords      = provideRealContext().getTranslatedWordsCount();
        int translatedPercentage = getTranslatedPercentage(totalWords, translatedWords);

        return String.valueOf(translatedPercentage);
    }

    @Override
    public boolean isFullLanguageRepresentationIncluded() {
        return provideRealContext().isFullLanguageRepresentationIncluded();
    }

    @Override
    public boolean isShortLanguageRepresentation() {
        return provideRealContext().isShortLanguageRepresentationIncluded();
    }

    @Override
    public void setFullLanguageRepresentationIncluded(boolean fullLanguageRepresentation) {
        // Compares with the stored flag so that setting the same value again leaves the state
        // valid.
        if (provideRealContext().isFullLanguageRepresentationIncluded() != fullLanguageRepresentation) {
            provideRealContext().setFullLanguageRepresentationIncluded(fullLanguageRepresentation);
            invalidateState();
        }
    }

    @Override
    public void setInstanceName(String instanceName) {
        provideRealContext().setInstanceName(instanceName);
    }

    /**
     * The word-count setters call invalidateState on every call, so a changed count shows up the
     * next time the state is rebuilt.
     */
    @Override
    public void setReviewedWordsCount(int reviewedWordsCount) {
        provideRealContext().setReviewedWordsCount(reviewedWordsCount);
        invalidateState();
    }

    @Override
    public void setShortLanguageRepresentationIncluded(boolean shortLanguageRepresentationIncluded) {
        if (provideRealContext().isShortLanguageRepresentationIncluded() != shortLanguageRepresentationIncluded) {
            provideRealContext().setShortLanguageRepresentationIncluded(shortLanguageRepresentationIncluded);
            invalidateState();
        }
    }

    @Override
    public void setSignedOffWordsCount(int signedOffWordsCount) {
        provideRealContext().setSignedOffWordsCount(signedOffWordsCount);
        invalidateState();
    }

    @Override
    public void setSourceLocale(Locale sourceLocale) {
        // A null stored locale always counts as a change, even when the new value is null too.
        // Otherwise the stored locale's equals decides, with the new value, possibly null, as its
        // argument.
        if ((provideRealContext().getSourceLocale() == null) || ! provideRealContext().getSourceLocale().equals(
                sourceLocale)) {
            provideRealContext().setSourceLocale(sourceLocale);
            invalidateState();
        }
    }

    @Override
    public void setTargetLocales(List<Locale> targetLocales) {
        // List equality compares elements in order, so the same locales in a different order still
        // count as a change. The new list is stored by reference.
        if ((provideRealContext().getTargetLocales() == null) || ! provideRealContext().getTargetLocales().equals(
                targetLocales)) {
            provideRealContext().setTargetLocales(targetLocales);
            invalidateState();
        }
    }

    @Override
    public void setTotalWordsCount(int totalWordsCount) {
        provideRealContext().setTotalWordsCount(totalWordsCount);
        invalidateState();
    }

    @Override
    public void setTranslatedWordsCount(int translatedWordsCount) {
        provideRealContext().setTranslatedWordsCount(translatedWordsCount);
        invalidateState();
    }

    /**
     * The display text depends on both representation flags, which is why their setters invalidate
     * the state when either flag changes.
     */
    private String constructSourceLocaleRepresentation(Locale sourceLocale) {
        return LocaleUtils.provideDisplayLanguage(
                sourceLocale,
                provideRealContext().isFullLanguageRepresentationIncluded(),
                provideRealContext().isShortLanguageRepresentationIncluded());
    }

    /**
     * Joins each target's display text with a comma and a space between entries and none after the
     * last. For example, three locales whose display texts are A, B and C give "A, B, C". An empty
     * list yields an empty string.
     */
    private String constructTargetLocalesRepresentation(List<Locale> targetLocales) {
        StringBuilder targetLocalesBuilder = new StringBuilder();

        for (Iterator<Locale> iterator = targetLocales.iterator(); iterator.hasNext();) {
            targetLocalesBuilder.append(LocaleUtils.provideDisplayLanguage(
                    iterator.next(),
                    provideRealContext().isFullLanguageRepresentationIncluded(),
                    provideRealContext().isShortLanguageRepresentationIncluded()));
            // Adds the separator only when another locale follows, so the result never ends with a
            // comma.
            if (iterator.hasNext()) {
                targetLocalesBuilder.append(",");
                targetLocalesBuilder.append(" ");
            }
        }

        return targetLocalesBuilder.toString();
    }

    /**
     * Shared by the translated, reviewed and signed-off getters despite its name; the percentage
     * and its rounding come from TranslationStatisticsUtils.
     */
    private int getTranslatedPercentage(int totalWords, int translatedWords) {
        return TranslationStatisticsUtils.calculateRoundedPercentagePerWords(totalWords, translatedWords);
    }

    /**
     * Every getter and setter goes through this lookup, so all element data lives in the context
     * rather than in fields of the element itself.
     */
    private ProjectViewStatusBarContext provideRealContext() {
        return provideContext(ProjectViewStatusBarImpl.ProjectViewStatusBarContext.class);
    }

    /**
     * Supplies the context instance that provideRealContext later looks up by class.
     */
    @Override
    protected CacheableElementContext createNewElementContext() {
        return new ProjectViewStatusBarContext();
    }

    @Override
    protected WuiStateImpl createState() {
        Map<String, Object> stateMap                   = new HashMap<String, Object>();
        ProjectViewStatusBarContext realContext        = provideRealContext();
        Locale sourceLocale                            = realContext.getSourceLocale();

        // Adds the source locale only when it is set; otherwise the key is left out rather than
        // stored as null.
        if (sourceLocale != null) {
            String sourceLocaleString = constructSourceLocaleRepresentation(sourceLocale);

            stateMap.put(VIEW_SOURCE_LOCALE, sourceLocaleString);
        }

        List<Locale> targetLocales = realContext.getTargetLocales();

        // Null and empty lists both leave the target key out, so the view is never given an empty
        // string for it.
        if ((targetLocales != null) && ! targetLocales.isEmpty()) {
            String targetLocaleRepresentations = constructTargetLocalesRepresentation(targetLocales);

            stateMap.put(VIEW_TARGET_LOCALE, targetLocaleRepresentations);
        }

        String instanceName = realContext.getInstanceName();

        if (StringUtils.isNotEmpty(instanceName)) {
            stateMap.put(VIEW_INSTANCE_NAME, instanceName);
        }

        String translated;
        String reviewed;
        String signedOff;

        // Only an exact zero total switches all three values to "N/A". Any other total, negative
        // ones included, goes to the percentage calculation.
        if (realContext.getTotalWordsCount() != 0) {
            translated = getTranslatedPercentage();
            reviewed   = getReviewedPercentage();
            signedOff  = getSignedOffPercentage();
        } else {
            translated = reviewed = signedOff = "N/A";
        }

        // The nested map always holds all three keys, so whoever reads the state can look them up
        // without checking.
        Map<String, String> translationWordsMap = new HashMap<String, String>();

        translationWordsMap.put(VIEW_TRANSLATED_WORDS, translated);
        translationWordsMap.put(VIEW_REVIEWED_WORDS, reviewed);
        translationWordsMap.put(VIEW_SIGNED_OFF_WORDS, signedOff);
        stateMap.put(VIEW_TRANSLATION_STATISTICS, translationWordsMap);

        return new WuiStateImpl(
                getElementName(),
                stateMap);
    }

    /**
     * Returns true without touching the context, so counts, locales and flags stay in place for
     * later state builds.
     */
    @Override
    protected boolean postProcessReading() {
        return true;
    }
}
