/*
 * Declares two conversions of transcheck settings: one turns an options item into a list for the
 * user interface, and the other turns a JSON element into per-test configurations.
 */
package org.brarimex.editor.transcheck.services;

import com.google.gson.JsonElement;

import java.util.List;

import org.brarimex.editor.transcheck.services.config.SingleTranscheckTestConfiguration;
import org.brarimex.editor.transcheck.services.item.TranscheckOptionsConfigurationItem;

public interface TranscheckConverterService {

    List<Object> convertTranscheckOptionsForUI(TranscheckOptionsConfigurationItem transcheckOptions);

    /**
     * A JSON element that cannot be converted is reported with TranscheckConverterServiceException
     * instead of a partial list.
     */
    List<SingleTranscheckTestConfiguration> extractJsonToList(JsonElement transcheckTestsConfiguration)
            throws TranscheckConverterServiceException;
}
