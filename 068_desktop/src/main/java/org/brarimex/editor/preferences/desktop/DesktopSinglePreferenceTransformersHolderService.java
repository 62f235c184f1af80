/*
 * Keeps the SinglePreferenceTransformer services registered through the OSGi holder base class and
 * indexes each one by the preference key it reports. addService and removeService update the base
 * class registry first and then this class's key map. Lookups go from a preference key to its
 * transformer and then to the ServiceData the base class keeps for that transformer instance,
 * which also carries the ordinalNumber property.
 */
package org.brarimex.editor.preferences.desktop;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.brarimex.editor.osgi.AbstractServicesHolderService;
import org.brarimex.editor.osgi.ServiceData;
import org.brarimex.editor.preferences.services.SinglePreferenceTransformer;
import org.brarimex.editor.preferences.services.SinglePreferenceTransformersHolderService;

public class DesktopSinglePreferenceTransformersHolderService extends AbstractServicesHolderService<SinglePreferenceTransformer>
                                                              implements SinglePreferenceTransformersHolderService {

    /**
     * Preference key to transformer; a second transformer registered with the same key replaces
     * the first entry.
     */
    private Map<String, SinglePreferenceTransformer> _transformers;

    public DesktopSinglePreferenceTransformersHolderService() {
        _transformers = new HashMap<>();
    }

    @Override
    @SuppressWarnings("unchecked")
    public ServiceData<SinglePreferenceTransformer> getPreferenceTransformerData(String preferenceKey) {
        // Two-step lookup: key to transformer here, then transformer instance to its registration
        // data in the base class.
        SinglePreferenceTransformer transformer = getTransformersDataInternal().get(preferenceKey);
        return getServicesData().get(transformer);
    }

    /**
     * Reads the ordinalNumber service property; only a Double counts, so an Integer 2 or the
     * string "2" gives 0, as does a missing property.
     */
    @Override
    public double getPreferenceTransformerOrdinalNumber(ServiceData<SinglePreferenceTransformer> serviceData) {
        Map<Object, Object> properties = serviceData.getServiceProperties();
        double ordinalNumber = 0;
        Object value = properties.get("ordinalNumber");
        if (value instanceof Double) {
            ordinalNumber = ((Double) value).doubleValue();
        }
        return ordinalNumber;
    }

    @Override
    public Map<String, SinglePreferenceTransformer> getTransformers() {
        // Returns a copy, so changes the caller makes do not reach the registry.
        return new HashMap<String, SinglePreferenceTransformer>(getTransformersDataInternal());
    }

    @Override
    public List<String> getTransformersPropertiesKeys() {
        // Copies the HashMap key set into a new list, so its order is not defined.
        return new ArrayList<String>(getTransformersPropertiesKeysInternal());
    }

    private Map<String, SinglePreferenceTransformer> getTransformersDataInternal() {
        return _transformers;
    }

    private Set<String> getTransformersPropertiesKeysInternal() {
        return getTransformersDataInternal().keySet();
    }

    @Override
    protected synchronized void addService(SinglePreferenceTransformer service,
                                           Map<Object, Object> serviceProperties) {
        // The base class records the service and its properties before the key map is updated.
        super.addService(service, serviceProperties);
        getTransformersDataInternal().put(service.getPreferenceKey(), service);
    }

    @Override
    protected synchronized void removeService(SinglePreferenceTransformer service) {
        super.removeService(service);
        // Removes the entry by the key the service reports at removal time.
        getTransformersDataInternal().remove(service.getPreferenceKey());
    }
}
