/*
 * Renders a plain string response from the model. A ready responseString wins; otherwise a
 * responseStatus is wrapped into a one-entry status object, and an empty string is returned when
 * neither key is present.
 */
package org.brarimex.editor.actions.commons;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.commons.utils.JSONUtils;
import org.brarimex.editor.webserver.services.ViewService;
import org.brarimex.editor.webserver.services.ViewServiceException;

public class SimpleView implements ViewService {

    @Override
    public String render(Map<?, ?> model) throws ViewServiceException {
        String response = "";
        if (model.containsKey("responseString")) {
            response = (String) model.get("responseString");
        } else if (model.containsKey("responseStatus")) {
            String status = (String) model.get("responseStatus");
            response = prepareStatusResponse(status);
        }
        return response;
    }

    /**
     * For status "ok", builds the map {status=ok} and serializes it through JSONUtils.putAll.
     */
    private String prepareStatusResponse(String status) {
        Map<String, Object> map = new HashMap<>();
        map.put("status", status);
        return JSONUtils.putAll(map);
    }
}
