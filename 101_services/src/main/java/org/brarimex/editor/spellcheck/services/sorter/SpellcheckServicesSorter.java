package org.brarimex.editor.spellcheck.services.sorter;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.brarimex.editor.spellcheck.services.SpellCheckProvider;

/**
 * Class for sorting spellcheck services
 */
public class SpellcheckServicesSorter {

    private SpellcheckServicesSorter() {
        // hide
    }

    /**
     * Returns the list of sorted services by priority
     *
     * @param services
     *            The set of services
     */
    public static List<SpellCheckProvider> sortServicesByPriority(Set<SpellCheckProvider> services) {
        // The list is a copy, so sorting never reorders the caller's set; an empty set yields an
        // empty list.
        List<SpellCheckProvider> sortedServices = new ArrayList<>(services);

        // Ascending priority, lowest value first; equal priorities keep the set's iteration order,
        // which the sort preserves.
        sortedServices.sort((s1, s2) -> s1.getPriority() - s2.getPriority());

        return sortedServices;
    }
}
