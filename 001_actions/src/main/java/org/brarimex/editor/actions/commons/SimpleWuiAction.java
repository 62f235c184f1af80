/*
 * Generic action registered under the simpleWuiAction command id whose long process only flushes
 * the UI states already queued on it. It takes a SimpleWuiActionParameter and skips parameter
 * validation.
 */
package org.brarimex.editor.actions.commons;

import java.util.Map;

import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.webserver.services.ActionServiceException;

public class SimpleWuiAction extends AbstractWuiAction {

    public static final String SIMPLE_WUI_ACTION_COMMAND_ID = "simpleWuiAction";

    @Override
    public Class<?> getParameterClass() {
        return SimpleWuiActionParameter.class;
    }

    /**
     * Checks the configured properties against SIMPLE_WUI_ACTION_COMMAND_ID.
     */
    protected void activate(Map<String, Object> properties) {
        validateCommandId(SIMPLE_WUI_ACTION_COMMAND_ID, properties);
    }

    @Override
    protected void checkParameter(Object inputParameter) throws ActionServiceException {
        // no parameter validation needed
    }

    @Override
    protected void longProcess(ProgressActionData progressActionData) throws ActionServiceException {
        flush(progressActionData);
    }

}
