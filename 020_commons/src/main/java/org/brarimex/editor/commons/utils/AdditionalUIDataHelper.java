/*
 * Wraps extra UI data, converted through JSONUtils.putAll, between four-hash markers on each side
 * so it can be found inside a larger string.
 */
package org.brarimex.editor.commons.utils;

import java.util.Map;

public class AdditionalUIDataHelper {

    private static final String ADDITIONAL_DATA_STRING_FORMAT = "####%s####";

    
    public static String prepareAdditionalData(Map<String, Object> additionalData) {
        return String.format(
                ADDITIONAL_DATA_STRING_FORMAT,
                JSONUtils.putAll(additionalData));
    }

}
