/*
 * Immutable pair of a map of selected delivery units keyed by string and one separate entry for
 * the application unit. Both references are stored as given.
 */
package org.brarimex.editor.update.services;

import java.util.Map;

public class SelectedDuData {

    private final Map.Entry<String, DeliveryUnit> _applicationDu;
    private final Map<String, DeliveryUnit> _selectedDUs;

    public SelectedDuData(Map<String, DeliveryUnit> selectedDUs, Map.Entry<String, DeliveryUnit> applicationDu) {
        _selectedDUs = selectedDUs;
        _applicationDu = applicationDu;
    }

    public Map.Entry<String, DeliveryUnit> getApplicationDu() {
        return _applicationDu;
    }

    public Map<String, DeliveryUnit> getSelectedDUs() {
        return _selectedDUs;
    }

}
