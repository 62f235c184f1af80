/*
 * Tests a glossary connection given only by a URL and reports the result to the dialog that asked.
 * checkParameter requires a dialog id. longProcess checks that the URL is present, builds a
 * descriptor named TEST_NAME with no source or target locale, and opens it through the glossary
 * service under the progress monitor. An empty URL or any exception while opening gives
 * testSuccess false. In both cases the monitor is still finished and the dialog updated
 */
package org.brarimex.editor.quicktools.glossary.modify;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.actions.commons.AbstractWuiAction;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.glossary.descriptors.GlGlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.services.GlossaryService;
import org.brarimex.editor.glossary.services.GlossaryServiceException;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.foundation.locale.Locale;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QtTestModifiedGlossaryWfServerConnectionAction extends AbstractWuiAction {

    protected static final String DIALOG_ID = "dialogId";

    protected static final String GLOSSARY_URL_SHOULD_BE_SET = "Parameter glossaryUrl should be set!";

    protected static final Logger LOG = LoggerFactory.getLogger(QtTestModifiedGlossaryWfServerConnectionAction.class);

    protected static final String PARAM_DIALOG_ID_INVALID = "Parameter dialogId is null or empty.";

    protected static final String TEST_MODE = "testMode";

    protected static final String TEST_NAME = "testName";

    protected static final String TEST_SUCCESS = "testSuccess";

    /**
     * Read and written only through the synchronized accessors, so the service set by
     * addGlossaryService is seen by the thread running longProcess
     */
    private GlossaryService _glossaryService;

    @Override
    public Class<?> getParameterClass() {
        return QtTestModifiedGlossaryWfServerConnectionParameter.class;
    }

    /**
     * The URL is only checked for emptiness here. Whether it is well formed is decided when the
     * descriptor is opened, and a failure there also ends as a failed test
     */
    private boolean areFieldsValid(QtTestModifiedGlossaryWfServerConnectionParameter param) {

        boolean validFields = true;

        if (StringUtils.isEmpty(param.getGlossaryUrl())) {
            LOG.error(GLOSSARY_URL_SHOULD_BE_SET);
            validFields = false;
        }

        return validFields;
    }

    private void checkConnectionToGlossary(QtTestModifiedGlossaryWfServerConnectionParameter param,
            ProcessMonitor monitor) throws GlossaryServiceException {

        // No locales come from the parameter, so the descriptor is created with null source and
        // target locales
        Locale targetLocale = null;

        Locale sourceLocale = null;

        boolean readOnly = false;

        boolean selected = true;

        String url = param.getGlossaryUrl();

        GlGlossaryConnectionDescriptor descriptor = getGlossaryService().createGlGlossaryDescriptor(url, TEST_NAME,
                sourceLocale, targetLocale, readOnly, selected);
        // Passed to openDescriptor as its second argument, the same true value the other
        // connection tests pass
        boolean connectInd = true;

        getGlossaryService().openDescriptor(descriptor, connectInd, monitor);
    }

    private synchronized GlossaryService getGlossaryService() {
        return _glossaryService;
    }

    private synchronized void setGlossaryService(GlossaryService service) {
        _glossaryService = service;
    }

    /**
     * The arguments run success first and dialog id second, the reverse of the API-key action's
     * updateDialog. The map carries testMode true, testSuccess and dialogId
     */
    private void updateDialog(boolean testSuccess, String dialogId) {
        Map<String, Object> testResultMap = new HashMap<String, Object>();
        testResultMap.put(TEST_MODE, Boolean.TRUE);
        testResultMap.put(TEST_SUCCESS, testSuccess);
        testResultMap.put(DIALOG_ID, dialogId);

        WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
        dialog.updateDialog(dialogId, testResultMap);
        createState(dialog);
    }

    protected void addGlossaryService(GlossaryService service) {
        setGlossaryService(service);
    }

    @Override
    protected void checkParameter(Object parameter) throws ActionServiceException {
        QtTestModifiedGlossaryWfServerConnectionParameter param = (QtTestModifiedGlossaryWfServerConnectionParameter) parameter;

        if (StringUtils.isEmpty(param.getDialogId())) {
            throw new ActionServiceException(PARAM_DIALOG_ID_INVALID);
        }
    }

    @Override
    protected void longProcess(ProgressActionData progressActionData) throws ActionServiceException {

        QtTestModifiedGlossaryWfServerConnectionParameter param = (QtTestModifiedGlossaryWfServerConnectionParameter) progressActionData
                .getActionParam();

        ProcessMonitor monitor = createDefaultProcessMonitor(progressActionData);

        notifyStart(progressActionData);

        boolean testSuccess = false;
        boolean validFields = areFieldsValid(param);

        if (validFields) {

            // Any exception, checked or not, is logged and leaves testSuccess false, so the steps
            // below still run
            try {
                checkConnectionToGlossary(param, monitor);
                testSuccess = true;
            } catch (Exception e) {
                LOG.error(e.getMessage(), e);
            }
        }

        monitor.finished();
        updateDialog(testSuccess, param.getDialogId());

    }

    protected void removeGlossaryService(GlossaryService service) {
        // Clears the field only when the held service equals the one being removed, so a newer
        // service added in the meantime stays
        if (service.equals(getGlossaryService())) {
            setGlossaryService(null);
        }
    }
}
