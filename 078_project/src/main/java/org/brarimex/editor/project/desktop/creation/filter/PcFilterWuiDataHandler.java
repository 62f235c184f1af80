/*
 * Turns a map of filter descriptors keyed by filter id into a list of small maps, one per filter.
 * Each map holds the filter's pretty name and id under the two constants below, and the list is
 * returned sorted by pretty name.
 */
package org.brarimex.editor.project.desktop.creation.filter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.project.desktop.creation.impl.FilterDescriptor;

public class PcFilterWuiDataHandler {

    protected static final String FILTER_CONFIGURATION_PRETTY_NAME = "filterConfigurationPrettyName"; //$NON-NLS-1$
    protected static final String FILTER_ID = "filterId"; //$NON-NLS-1$

    /**
     * The list is presized to the map size. The map's iteration order does not matter, because the
     * list is sorted before it is returned.
     */
    public List<Object> prepareFiltersData(Map<String, FilterDescriptor> filters) {
        List<Object> filterDataList = new ArrayList<Object>(filters.size());

        for (Map.Entry<String, FilterDescriptor> filter : filters.entrySet()) {
            Map<String, Object> filterData = new HashMap<String, Object>();

            String filterId = filter.getKey();
            FilterDescriptor filterDesc = filter.getValue();

            filterData.put(FILTER_CONFIGURATION_PRETTY_NAME, filterDesc.getFilterConfigurationPrettyName());
            filterData.put(FILTER_ID, filterId);

            filterDataList.add(filterData);
        }

        sortByPrettyName(filterDataList);
        return filterDataList;
    }

    private void sortByPrettyName(List<Object> filterDataList) {
        filterDataList.sort((element1, element2) -> {

            // String.compareTo orders by character code, so case matters: "Zip" sorts before
            // "archive". Each pretty name must be non-null, since toString is called on it.
            String prettyName1 = ((Map<String, Object>) element1).get(FILTER_CONFIGURATION_PRETTY_NAME).toString();
            String prettyName2 = ((Map<String, Object>) element2).get(FILTER_CONFIGURATION_PRETTY_NAME).toString();

            return prettyName1.compareTo(prettyName2);
        });
    }
}
