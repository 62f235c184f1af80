/*
 * Converts a map of projects into plain maps and lists for the client, stored as a list under the
 * "projects" key. Each valid project gets its languages, dates, options flag and translation
 * percentages. Each invalid project gets its validation error plus empty-string or "N/A"
 * placeholders under the same keys. Percentages come from a TranslationStatisticsService held in a
 * field that is set and cleared through synchronized accessors by addTranslationStatisticsService
 * and removeTranslationStatisticsService.
 */
package org.brarimex.editor.project.home;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.commons.utils.LocaleUtils;
import org.brarimex.editor.commons.utils.TimestampUtils;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.HomeProjectsUIDataService;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.configuration.MlSharedDataConfigurationItem;
import org.brarimex.editor.project.services.statistics.TranslationStatistics;
import org.brarimex.editor.project.services.statistics.TranslationStatisticsService;
import org.brarimex.editor.project.services.statistics.TranslationStatisticsUtils;
import org.brarimex.foundation.locale.Locale;

/**
 * Implementation of <code>HomeProjectsUIDataService</code> interface
 * for preparing projects data to be displayed on client side.
 */
public class HomeProjectsUIDataServiceImpl implements HomeProjectsUIDataService {

    private static final String CREATION_DATE = "creationDate"; //$NON-NLS-1$
    private static final String LANGUAGE_NAMES = "languageNames"; //$NON-NLS-1$
    private static final String LAST_SAVED_DATE = "lastSavedDate"; //$NON-NLS-1$
    private static final String LOCALES = "locales"; //$NON-NLS-1$
    private static final String PROJECTS = "projects"; //$NON-NLS-1$

    protected static final String TRANSLATION_STATISTICS = "translationStatistics"; //$NON-NLS-1$
    protected static final String TRANSLATED_WORDS = "translated"; //$NON-NLS-1$
    protected static final String REVIEWED_WORDS = "reviewed"; //$NON-NLS-1$
    protected static final String SIGNED_OFF_WORDS = "signedOff"; //$NON-NLS-1$

    protected static final String IS_OPENED = "isOpened"; //$NON-NLS-1$
    protected static final String LOCATION = "location"; //$NON-NLS-1$
    protected static final String PROJECT_NAME = "projectName"; //$NON-NLS-1$
    protected static final String PROJECT_OPTIONS_ALLOWED = "projectOptionsAllowed"; //$NON-NLS-1$
    protected static final String RECORD_ID = "recordId"; //$NON-NLS-1$
    protected static final String SOURCE = "source"; //$NON-NLS-1$
    protected static final String SOURCE_LANGUAGE = "sourceLanguage"; //$NON-NLS-1$
    protected static final String TARGETS = "targets"; //$NON-NLS-1$
    protected static final String TRANSLATION_LANGUAGES = "translationLanguages"; //$NON-NLS-1$
    protected static final String VALID = "valid"; //$NON-NLS-1$
    protected static final String VALIDATION_ERROR = "validationError"; //$NON-NLS-1$

    private TranslationStatisticsService _translationStatisticsService;

    /**
     * A null projectMap yields {"projects": []}. The record order follows projectMap.values().
     * openedProjectId may be null, in which case no valid project is marked as opened. Valid
     * projects must have a non-null id, because equals is called on it.
     */
    public Map<String, Object> prepareDataForUI(Map<String, MlProject> projectMap, String openedProjectId) {

        List<Object> list = new ArrayList<Object>();
        Map<String, Object> map = new HashMap<String, Object>();

        if (projectMap != null) {
            for (MlProject mlProject : projectMap.values()) {
                Map<String, Object> mlMap = new HashMap<String, Object>();

                String projectId = mlProject.getProjectId();
                mlMap.put(RECORD_ID, projectId);
                mlMap.put(PROJECT_NAME, mlProject.getProjectName());
                mlMap.put(LOCATION, mlProject.getLocation());
                mlMap.put(VALID, mlProject.isValid());

                if (mlProject.isValid()) {
                    boolean isOpened = projectId.equals(openedProjectId);
                    mlMap.put(IS_OPENED, isOpened);

                    Locale sourceLocale = mlProject.getSourceLocale();
                    String sourceLanguage = LocaleUtils.getDisplayName(sourceLocale);
                    mlMap.put(SOURCE_LANGUAGE, sourceLanguage);
                    mlMap.put(SOURCE, sourceLocale.toString());

                    // Targets and translation languages come from two separate calls, each sorted
                    // on its own strings. For example, locale codes sorted as [de, fr] can have
                    // display names sorted in a different order, so position i in TARGETS need not
                    // match position i in TRANSLATION_LANGUAGES.
                    mlMap.put(TARGETS, getTranslationLanguages(mlProject, LOCALES));
                    mlMap.put(TRANSLATION_LANGUAGES, getTranslationLanguages(mlProject, LANGUAGE_NAMES));

                    MlSharedDataConfigurationItem mlItem = mlProject
                            .getProjectConfigurationItem(MlSharedDataConfigurationItem.class);

                    // The project must have a MlSharedDataConfigurationItem; its creation date and
                    // options are read without a null check.
                    mlMap.put(CREATION_DATE, mlItem.getMlCreationDate());
                    mlMap.put(PROJECT_OPTIONS_ALLOWED, mlItem.getMlProjectOptions().isUseProjectLocationAllowed());

                    long lastSavedDate = mlItem.getLastSavedDate();

                    // the last saved date is shown only if it was set and is later than the creation date
                    mlMap.put(LAST_SAVED_DATE,
                            lastSavedDate != -1L
                                    && TimestampUtils.isAfterWithIgnoredMs(lastSavedDate, mlItem.getMlCreationDate()) ?
                                            Long.valueOf(lastSavedDate) : ""); //$NON-NLS-1$

                    Map<String, String> translationWordsMap = provideUITranslationData(mlProject);
                    mlMap.put(TRANSLATION_STATISTICS, translationWordsMap);
                } else {
                    mlMap.put(VALIDATION_ERROR, mlProject.getValidationError());
                    mlMap.put(IS_OPENED, Boolean.FALSE);
                    mlMap.put(SOURCE_LANGUAGE, ""); //$NON-NLS-1$
                    mlMap.put(SOURCE, ""); //$NON-NLS-1$
                    mlMap.put(TARGETS, ""); //$NON-NLS-1$
                    mlMap.put(TRANSLATION_LANGUAGES, Arrays.asList("")); //$NON-NLS-1$
                    mlMap.put(CREATION_DATE, ""); //$NON-NLS-1$
                    mlMap.put(LAST_SAVED_DATE, ""); //$NON-NLS-1$

                    Map<String, String> translationWordsMap = new HashMap<String, String>();
                    translationWordsMap.put(TRANSLATED_WORDS, "N/A"); //$NON-NLS-1$
                    translationWordsMap.put(REVIEWED_WORDS, "N/A"); //$NON-NLS-1$
                    translationWordsMap.put(SIGNED_OFF_WORDS, "N/A"); //$NON-NLS-1$
                    mlMap.put(TRANSLATION_STATISTICS, translationWordsMap);
                    // The project options flag is true for invalid projects, while valid ones take
                    // it from their configuration.
                    mlMap.put(PROJECT_OPTIONS_ALLOWED, true);
                }

                list.add(mlMap);
            }
        }

        map.put(PROJECTS, list);

        return map;
    }

    /**
     * The type argument selects locale codes (LOCALES) or display names (LANGUAGE_NAMES) for each
     * BL project's target language. A null BL list gives an empty list, which is still sorted and
     * returned.
     */
    private List<String> getTranslationLanguages(MlProject ml, String type) {

        List<String> returnedList = new ArrayList<String>();

        if (ml.getBlProjects() != null) {
            List<BlProject> bls = ml.getBlProjects();

            for (BlProject bl : bls) {
                Locale targetLocale = bl.getTargetLanguage();
                String target = null;
                if (type.equals(LOCALES)) {
                    target = targetLocale.getCode();
                } else if (type.equals(LANGUAGE_NAMES)) {
                    target = LocaleUtils.getDisplayName(targetLocale);
                }
                returnedList.add(target);
            }
        }

        // Uses the natural String order, so codes [fr, de] come back as [de, fr].
        Collections.sort(returnedList);

        return returnedList;
    }

    /**
     * @return the translationStatisticsService
     */
    private synchronized TranslationStatisticsService getTranslationStatisticsService() {

        // Synchronized together with the setter so a service swapped by add or remove is visible
        // to threads building UI data.
        return _translationStatisticsService;
    }

    /**
     * Each percentage starts as "N/A" and is replaced by its rounded value, as a string, only when
     * the calculated statistics report themselves valid. A statistics service must have been added
     * before this runs, because the getter's result is dereferenced directly.
     */
    private Map<String, String> provideUITranslationData(MlProject mlProject) {

        String signedOffPercentage = "N/A"; //$NON-NLS-1$
        String reviewedPercentage = "N/A"; //$NON-NLS-1$
        String translatedPercentage = "N/A"; //$NON-NLS-1$

        TranslationStatistics calculatedStatistics = getTranslationStatisticsService()
                .calculateTranslationStatistcs(mlProject);
        if (calculatedStatistics.isValid()) {

            TranslationStatisticsUtils.TranslationWordsStatistics translationWordsStatistics = TranslationStatisticsUtils
                    .calculateRoundedPercentagePerWords(calculatedStatistics);

            translatedPercentage = String.valueOf(translationWordsStatistics.getTranslatedPercentage());
            reviewedPercentage = String.valueOf(translationWordsStatistics.getReviewedPercentage());
            signedOffPercentage = String.valueOf(translationWordsStatistics.getSignedOffPercentage());
        }

        Map<String, String> translationWordsMap = new HashMap<String, String>();
        translationWordsMap.put(TRANSLATED_WORDS, translatedPercentage);
        translationWordsMap.put(REVIEWED_WORDS, reviewedPercentage);
        translationWordsMap.put(SIGNED_OFF_WORDS, signedOffPercentage);

        return translationWordsMap;
    }

    /**
     * @param translationStatisticsService
     *            the translationStatisticsService to set
     */
    private synchronized void setTranslationStatisticsService(TranslationStatisticsService translationStatisticsService) {

        _translationStatisticsService = translationStatisticsService;
    }

    /**
     * Replaces any service previously held.
     */
    protected void addTranslationStatisticsService(TranslationStatisticsService service) {

        setTranslationStatisticsService(service);
    }

    protected void removeTranslationStatisticsService(TranslationStatisticsService service) {

        // Clears the field only when the removed service is the one currently held. Removing an
        // older service after a newer one was added therefore keeps the newer one. The argument
        // must be non-null.
        if (service.equals(getTranslationStatisticsService())) {
            setTranslationStatisticsService(null);
        }
    }
}
