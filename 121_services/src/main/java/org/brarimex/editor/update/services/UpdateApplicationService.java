package org.brarimex.editor.update.services;

import java.util.Map;

import org.brarimex.editor.commons.process.ProcessStatusNotifier;

public interface UpdateApplicationService {

    /**
     * Requests the available application updates
     * 
     * @param statusNotifier
     *            - {@link ProcessStatusNotifier} instance
     * 
     * @return - available delivery units
     */
    Map<String, DeliveryUnit> requestAppUpdates(ProcessStatusNotifier statusNotifier);

}
