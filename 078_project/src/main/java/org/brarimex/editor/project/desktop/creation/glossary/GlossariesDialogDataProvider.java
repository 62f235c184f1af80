/*
 * Groups the glossaries chosen for a project by locale pair for the creation dialog. Each
 * glossary's descriptor is fetched from the registry, and its locales are checked against the
 * project's source and target locales. The glossary is filed under the project's pair when both
 * sides match, or under its own pair otherwise, with a flag telling which. A null or empty input
 * list gives an empty map.
 */
package org.brarimex.editor.project.desktop.creation.glossary;

import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.brarimex.editor.glossary.descriptors.GlossaryConnectionDescriptor;
import org.brarimex.editor.project.desktop.creation.model.GlossaryDialogData;
import org.brarimex.editor.project.desktop.creation.ui.model.PcGlossaryDataParameter;
import org.brarimex.editor.project.desktop.services.creation.PcRegistryServiceProvider;
import org.brarimex.editor.project.services.ProjectLocalesChecker;
import org.brarimex.foundation.locale.Locale;

public class GlossariesDialogDataProvider {
    public Map<SimpleEntry<Locale, Locale>, List<GlossaryDialogData>> prepareLocaleValidatedGlossariesDialogData(
            PcRegistryServiceProvider pcRegistryServiceProvider, Locale projectSourceLocale,
            List<Locale> projectTargetLocales, List<PcGlossaryDataParameter> glossariesDataParameter) {
        // LinkedHashMap keeps locale pairs in the order they are first met, and glossaries within
        // a pair keep the input order.
        Map<SimpleEntry<Locale, Locale>, List<GlossaryDialogData>> glossariesPerProjectLocales = new LinkedHashMap<>();

        if (CollectionUtils.isNotEmpty(glossariesDataParameter)) {
            ProjectLocalesChecker projectLocalesChecker = new ProjectLocalesChecker();

            for (PcGlossaryDataParameter glossary : glossariesDataParameter) {
                String glossaryId = glossary.getGlossaryId();

                GlossaryConnectionDescriptor descriptor = pcRegistryServiceProvider.providePcRegistryService()
                        .getGlossaryDescriptor(glossaryId);

                Locale glossarySourceLocale = descriptor.getSourceLocale();
                Locale glossaryTargetLocale = descriptor.getTargetLocale();

                // Check for matching only of the source locales
                boolean isSourceLocaleMatching = projectLocalesChecker
                        .singlePairLocalesMatchCheck(projectSourceLocale, glossarySourceLocale);

                // A source match alone is not enough; a matching target must also be found among
                // the project targets. For example, with a project going from en-US to [de-DE,
                // fr-FR], a glossary from en-US to ja-JP matches on source. If no project target
                // matches ja-JP, both locales fall back to the glossary's own pair and the flag is
                // false.
                Locale appropriateSourceLocale = isSourceLocaleMatching ? projectSourceLocale : null;
                Locale appropriateTargetLocale = projectLocalesChecker
                        .findMatchingLocaleInSupportedLocales(projectTargetLocales, glossaryTargetLocale);

                boolean supportedGlossaryLocales = appropriateSourceLocale != null && appropriateTargetLocale != null;

                if (!supportedGlossaryLocales) {
                    appropriateSourceLocale = glossarySourceLocale;
                    appropriateTargetLocale = glossaryTargetLocale;
                }

                // The read-only choice from the parameter is written onto the fetched descriptor
                // itself, which is then stored in the dialog data.
                descriptor.setReadOnly(glossary.isReadOnly());

                addGlossaryPerTargetLocale(glossariesPerProjectLocales, descriptor, glossaryId,
                        appropriateSourceLocale, appropriateTargetLocale, supportedGlossaryLocales);
            }
        }

        return glossariesPerProjectLocales;
    }

    private void addGlossaryPerTargetLocale(
            Map<SimpleEntry<Locale, Locale>, List<GlossaryDialogData>> glossariesPerProjectLocales,
            GlossaryConnectionDescriptor descriptor, String glossaryId, Locale projectSourceLocale,
            Locale projectTargetLocale, boolean validLocale) {
        SimpleEntry<Locale, Locale> localePairDirection = new SimpleEntry<>(projectSourceLocale, projectTargetLocale);

        // Keys are SimpleEntry pairs, equal when both locales are equal, so glossaries with the
        // same pair share one list.
        glossariesPerProjectLocales.computeIfAbsent(localePairDirection, k -> new ArrayList<>());

        GlossaryDialogData glossaryData = new GlossaryDialogData(glossaryId, descriptor, validLocale);

        glossariesPerProjectLocales.get(localePairDirection).add(glossaryData);

    }
}
