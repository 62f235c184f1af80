// Stand-in for the maker's configuration library: CleanupAttributesPopulator.
package org.brarimex.configuration.attributes.populator;

import java.util.LinkedHashMap;
import java.util.Map;

import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.tm3.api.configuration.attributes.CleanupAttributes;

/**
 * Works out the attributes a TU is stored with: the fixed name/value pairs of the clean-up
 * attributes and the values of the named segment (TXLF user) attributes.
 */
public class CleanupAttributesPopulator {

    private final CleanupAttributes _cleanupAttributes;

    private final Map<String, String> _attributes = new LinkedHashMap<>();

    public CleanupAttributesPopulator(CleanupAttributes cleanupAttributes) {
        _cleanupAttributes = cleanupAttributes;
    }

    /**
     * Collects the attributes for the segment; an attribute whose value is empty is kept only when
     * keepEmptyValues. The datatype is stored as "x-datatype" when given.
     */
    public void populateAttributes(XliffSegment segment, boolean keepEmptyValues, String dataType) {
        _attributes.clear();
        if (_cleanupAttributes.getHardCodedQueryAttributes() != null) {
            _cleanupAttributes.getHardCodedQueryAttributes().forEach((k, v) -> put(k, v, keepEmptyValues));
        }
        Map<String, String> userAttributes = segment.getParagraph() == null ? null
                : segment.getParagraph().getUserAttributes();
        if (_cleanupAttributes.getTxlfQueryAttributes() != null && userAttributes != null) {
            for (String name : _cleanupAttributes.getTxlfQueryAttributes()) {
                put(name, userAttributes.get(name), keepEmptyValues);
            }
        }
        if (dataType != null && !dataType.isEmpty()) {
            _attributes.put("x-datatype", dataType);
        }
    }

    private void put(String name, String value, boolean keepEmptyValues) {
        if (value != null && (keepEmptyValues || !value.isEmpty())) {
            _attributes.put(name, value);
        }
    }

    public Map<String, String> getCleanupAttributes() {
        return _attributes;
    }
}
