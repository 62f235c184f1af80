/*
 * Works out which source and target locales a project should be offered once files with known
 * locale pairs are added. suggestProjectLocaleChanges is the entry point. When the source locale
 * is fixed, it adds the targets of the matching pairs. Otherwise preparePreSuggestedLocales picks
 * a source from the pairs, and that source's targets either merge into the current targets or
 * replace them. Merged and derived target lists are deduplicated and sorted by display name in
 * LocaleUtils.DEFAULT_LOCALE.
 */
package org.brarimex.editor.project.desktop.creation.source.files;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.brarimex.editor.commons.utils.LocalePair;
import org.brarimex.editor.commons.utils.LocaleUtils;
import org.brarimex.editor.commons.utils.ObjectHolder;
import org.brarimex.editor.project.services.configuration.ProjectLocalesData;
import org.brarimex.foundation.locale.Locale;

/**
 * Class responsible for providing suggested source and target locales for a
 * project, based on the locale pairs of the imported source files.
 */
public class ProjectLocalesProvider {

    /**
     * Returns the target locale of every pair whose source equals the given locale and whose target is set, keeping
     * duplicates and input order; the given locale must not be null.
     */
    private List<Locale> getMatchedTargetLocales(Collection<LocalePair> localePairs, Locale sourceLocale) {
        List<Locale> matchedTargetLocales = new ArrayList<>();

        for (LocalePair localePair : localePairs) {
            if (sourceLocale.equals(localePair.getSourceLocale()) && localePair.getTargetLocale() != null) {
                matchedTargetLocales.add(localePair.getTargetLocale());
            }
        }

        return matchedTargetLocales;
    }

    /**
     * Unites both lists through a HashSet, so duplicates under Locale.equals collapse and input
     * order is lost, then sorts the new list by display name; for example, [de] and [fr, de] give
     * de and fr once each, in display-name order.
     */
    private List<Locale> mergeLocaleLists(List<Locale> firstLocaleList, List<Locale> secondLocaleList) {
        Set<Locale> suggestedProjectTargetLocalesSet = new HashSet<>();
        suggestedProjectTargetLocalesSet.addAll(firstLocaleList);
        suggestedProjectTargetLocalesSet.addAll(secondLocaleList);

        List<Locale> mergedLocaleList = new ArrayList<>(suggestedProjectTargetLocalesSet);

        Collections.sort(mergedLocaleList,
                (l1, l2) -> l1.getDisplayName(LocaleUtils.DEFAULT_LOCALE).compareTo(l2.getDisplayName(
                LocaleUtils.DEFAULT_LOCALE)));
        return mergedLocaleList;
    }

    /**
     * Takes the source of the first pair that has both locales set as the suggested source, then
     * collects the targets of every complete pair with that same source; pairs missing either
     * locale are skipped. If there is no complete pair, the source holder gets null and the target
     * holder gets an empty list. Both results go out through the holders.
     */
    private void preparePreSuggestedLocales(Collection<LocalePair> localePairs,
                                            ObjectHolder<Locale> sourceLocaleHolder,
                                            ObjectHolder<List<Locale>> targetLocalesHolder) {

        Locale suggestedSourceLocale = null;
        Set<Locale> suggestedTargetLocales = new HashSet<>();

        for (LocalePair localePair : localePairs) {
            Locale sourceLocale = localePair.getSourceLocale();
            Locale targetLocale = localePair.getTargetLocale();

            if (sourceLocale != null && targetLocale != null) {
                if (suggestedSourceLocale == null) {
                    suggestedSourceLocale = sourceLocale;
                }

                if (sourceLocale.equals(suggestedSourceLocale)) {
                    suggestedTargetLocales.add(targetLocale);
                }
            }
        }

        List<Locale> targetLocales = new ArrayList<>(suggestedTargetLocales);

        Collections.sort(targetLocales,
                (l1, l2) -> l1.getDisplayName(LocaleUtils.DEFAULT_LOCALE).compareTo(l2.getDisplayName(
                LocaleUtils.DEFAULT_LOCALE)));

        sourceLocaleHolder.setObject(suggestedSourceLocale);
        targetLocalesHolder.setObject(targetLocales);
    }

    /**
     * Whenever nothing is merged or replaced, this returns the current target list object itself,
     * not a copy.
     */
    protected ProjectLocalesData suggestProjectLocaleChanges(Locale currentProjectSourceLocale,
                                                             List<Locale> currentProjectTargetLocales,
                                                             boolean sourceLocaleUnchangable,
                                                             Collection<LocalePair> requiredProjectLocalePairs) {
        Locale suggestedProjectSourceLocale;
        List<Locale> suggestedProjectTargetLocales;

        // With a fixed source, current en with [de] and pairs en-fr and es-it give en with de and
        // fr; pairs whose source differs from the current one are ignored.
        if (sourceLocaleUnchangable) {
            suggestedProjectSourceLocale = currentProjectSourceLocale;

            List<Locale> matchedTargetLocales = getMatchedTargetLocales(requiredProjectLocalePairs,
                                                                        currentProjectSourceLocale);

            if (!matchedTargetLocales.isEmpty()) {
                suggestedProjectTargetLocales = mergeLocaleLists(currentProjectTargetLocales,
                                                                 matchedTargetLocales);
            } else {
                suggestedProjectTargetLocales = currentProjectTargetLocales;
            }
        } else {
            ObjectHolder<Locale> sourceLocaleHolder = new ObjectHolder<>();
            ObjectHolder<List<Locale>> targetLocalesHolder = new ObjectHolder<>();

            preparePreSuggestedLocales(requiredProjectLocalePairs, sourceLocaleHolder, targetLocalesHolder);

            // If there is no complete pair, the current source is kept, so
            // currentProjectSourceLocale must then be non-null for the equals call below.
            suggestedProjectSourceLocale = sourceLocaleHolder.isNotNull()
                                           ? sourceLocaleHolder.getObject() : currentProjectSourceLocale;

            // When the suggested source matches the current one, the new targets are added to the
            // current ones. When it differs, for example a first complete pair es-it while the
            // current source is en, the current targets are dropped and [it] is suggested instead.
            if (suggestedProjectSourceLocale.equals(currentProjectSourceLocale)) {
                if (targetLocalesHolder.isNotNull() && !targetLocalesHolder.getObject().isEmpty()) {
                    suggestedProjectTargetLocales = mergeLocaleLists(currentProjectTargetLocales,
                                                                     targetLocalesHolder.getObject());
                } else {
                    suggestedProjectTargetLocales = currentProjectTargetLocales;
                }
            } else {
                suggestedProjectTargetLocales = targetLocalesHolder.isNotNull() && !targetLocalesHolder.getObject()
                                                .isEmpty()
                                                ? targetLocalesHolder.getObject() : currentProjectTargetLocales;
            }
        }

        return new ProjectLocalesData(suggestedProjectSourceLocale, suggestedProjectTargetLocales);
    }
}
