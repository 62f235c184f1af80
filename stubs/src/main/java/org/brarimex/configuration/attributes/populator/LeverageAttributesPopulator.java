// Stand-in for the maker's configuration library: LeverageAttributesPopulator.
package org.brarimex.configuration.attributes.populator;

import java.util.LinkedHashMap;
import java.util.Map;

import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.tm3.api.SystemAttributeEnum;
import org.brarimex.tm3.api.configuration.attributes.LeverageAttributes;

/**
 * Works out the attributes of a TM query: those sent to match TUs (fixed pairs, named segment
 * attributes, the file name, and the names that must be empty), those the penalizer compares, and
 * those that rank matches by client.
 */
public class LeverageAttributesPopulator {

    private final LeverageAttributes _leverageAttributes;

    private final Map<String, String> _queryAttributes = new LinkedHashMap<>();

    private final Map<String, String> _penalizationAttributes = new LinkedHashMap<>();

    private final Map<String, String> _clientPrioritizationAttributes = new LinkedHashMap<>();

    public LeverageAttributesPopulator(LeverageAttributes leverageAttributes) {
        _leverageAttributes = leverageAttributes;
    }

    public void populateAttributes(XliffSegment segment, String dataType) {
        _queryAttributes.clear();
        _penalizationAttributes.clear();
        _clientPrioritizationAttributes.clear();
        if (_leverageAttributes.getHardCodedQueryAttributes() != null) {
            _queryAttributes.putAll(_leverageAttributes.getHardCodedQueryAttributes());
        }
        Map<String, String> userAttributes = segment.getParagraph() == null ? null
                : segment.getParagraph().getUserAttributes();
        if (_leverageAttributes.getTxlfQueryAttributes() != null && userAttributes != null) {
            for (String name : _leverageAttributes.getTxlfQueryAttributes()) {
                if (userAttributes.get(name) != null) {
                    _queryAttributes.put(name, userAttributes.get(name));
                }
            }
        }
        if (_leverageAttributes.getEmptyQueryAttributes() != null) {
            for (String name : _leverageAttributes.getEmptyQueryAttributes()) {
                _queryAttributes.putIfAbsent(name, "");
            }
        }
        if (_leverageAttributes.getFilename() != null) {
            _queryAttributes.put(SystemAttributeEnum.FILENAME.attribute(), _leverageAttributes.getFilename());
        }
        if (dataType != null && !dataType.isEmpty()) {
            _queryAttributes.put("x-datatype", dataType);
        }
        _penalizationAttributes.putAll(_queryAttributes);
        if (userAttributes != null) {
            userAttributes.forEach(_penalizationAttributes::putIfAbsent);
            if (_leverageAttributes.getClientPrioritizationAttributes() != null) {
                for (String name : _leverageAttributes.getClientPrioritizationAttributes()) {
                    if (userAttributes.get(name) != null) {
                        _clientPrioritizationAttributes.put(name, userAttributes.get(name));
                    }
                }
            }
        }
    }

    public Map<String, String> getQueryAttributes() {
        return _queryAttributes;
    }

    public Map<String, String> getPenalizationAttributes() {
        return _penalizationAttributes;
    }

    public Map<String, String> getClientPrioritizationAttributes() {
        return _clientPrioritizationAttributes;
    }
}
