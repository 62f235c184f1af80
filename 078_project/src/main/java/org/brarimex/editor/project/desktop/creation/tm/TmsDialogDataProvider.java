/*
 * For each TM the dialog already holds, fetches its descriptor from the registry by id. It then
 * checks the TM's source locale against the project source and its target locale against any
 * project target. It files a TmDialogData under the matched project locale pair, keeping pairs in
 * first-seen order. A TM whose source or target finds no match is filed under its own locale pair
 * with the valid flag false. The registry's descriptor is also changed in place with the dialog's
 * read-only and priority choices, so it must be the one the dialog keeps using.
 */
package org.brarimex.editor.project.desktop.creation.tm;

import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.brarimex.editor.project.desktop.creation.model.TmDialogData;
import org.brarimex.editor.project.desktop.creation.ui.model.PcTmDataParameter;
import org.brarimex.editor.project.desktop.services.creation.PcRegistryServiceProvider;
import org.brarimex.editor.project.services.ProjectLocalesChecker;
import org.brarimex.editor.tm.services.TmConnectionDescriptor;
import org.brarimex.foundation.locale.Locale;

/**
 * Groups the TMs already in the project creation dialog by the locale pair they are shown under,
 * checked against the (new) project locales.
 */
public class TmsDialogDataProvider {

    public Map<SimpleEntry<Locale, Locale>, List<TmDialogData>> prepareLocaleValidatedTmsDialogData(
            PcRegistryServiceProvider pcRegistryServiceProvider, Locale projectSourceLocale,
            List<Locale> projectTargetLocales, List<PcTmDataParameter> tmsDataParameter) {
        Map<SimpleEntry<Locale, Locale>, List<TmDialogData>> tmsPerProjectLocales = new LinkedHashMap<>();

        // A null or empty parameter list returns an empty map without calling the registry.
        if (CollectionUtils.isNotEmpty(tmsDataParameter)) {
            ProjectLocalesChecker projectLocalesChecker = new ProjectLocalesChecker();

            for (PcTmDataParameter tm : tmsDataParameter) {
                String tmId = tm.getTmId();

                TmConnectionDescriptor descriptor = pcRegistryServiceProvider.providePcRegistryService()
                        .getTmDescriptor(tmId);

                Locale tmSourceLocale = descriptor.getSourceLocale();
                Locale tmTargetLocale = descriptor.getTargetLocale();

                boolean isSourceLocaleMatching = projectLocalesChecker
                        .singlePairLocalesMatchCheck(projectSourceLocale, tmSourceLocale);

                // When they match, the key uses the project's locales, not the TM's, so TMs that
                // match the same project pair share one list.
                Locale appropriateSourceLocale = isSourceLocaleMatching ? projectSourceLocale : null;
                Locale appropriateTargetLocale = projectLocalesChecker
                        .findMatchingLocaleInSupportedLocales(projectTargetLocales, tmTargetLocale);

                // Both locales must match. A source match alone is not enough.
                boolean supportedTmLocales = appropriateSourceLocale != null && appropriateTargetLocale != null;

                // For example, with project en-US to de-DE, a TM whose target the checker matches
                // to no project target, say en-US to ja-JP, is keyed (en-US, ja-JP) and marked
                // invalid.
                if (!supportedTmLocales) {
                    // An unsupported TM is grouped under its own locale pair and marked invalid.
                    appropriateSourceLocale = tmSourceLocale;
                    appropriateTargetLocale = tmTargetLocale;
                }

                // The dialog's current choices are kept on the registry's descriptor.
                descriptor.setReadOnly(tm.isReadOnly());
                // Only text parsing to PRIMARY, ignoring case, sets primary. Null, empty or
                // unknown priority text makes the TM secondary.
                descriptor.setPrimary(TmPriority.parse(tm.getPriority()) == TmPriority.PRIMARY);

                SimpleEntry<Locale, Locale> localePairDirection = new SimpleEntry<>(appropriateSourceLocale,
                        appropriateTargetLocale);
                // Pairs are grouped by SimpleEntry equality, which uses equals on both locales.
                // The LinkedHashMap keeps the pairs in the order they were first met.
                tmsPerProjectLocales.computeIfAbsent(localePairDirection, k -> new ArrayList<>())
                        .add(new TmDialogData(tmId, descriptor, supportedTmLocales));
            }
        }

        return tmsPerProjectLocales;
    }
}
