/*
 * Tests a glossary connection given by an API key and a source and target locale code, and reports
 * the result back to the dialog that asked for it. checkParameter rejects a request with no dialog
 * id. longProcess then checks the fields, builds a descriptor named TEST_NAME from a connection
 * string made from the key, and asks the glossary service to open it under the progress monitor.
 * Invalid fields and any exception while opening both end as testSuccess false, not as an error.
 * The glossary service lives in one field, which addGlossaryService sets and removeGlossaryService
 * clears
 */
package org.brarimex.editor.quicktools.glossary.modify;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.actions.commons.AbstractWuiAction;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.glossary.descriptors.WfaGlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.services.GlossaryService;
import org.brarimex.editor.glossary.services.GlossaryServiceException;
import org.brarimex.editor.glossary.services.WfaGlossaryUrlHelper;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.foundation.locale.Locale;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QtTestModifiedGlossaryAnywhereServerConnectionAction extends AbstractWuiAction {

    protected static final String DIALOG_ID = "dialogId";

    protected static final String GLOSSARY_API_KEY_SHOULD_BE_SET = "glossaryApiKey should be set!";

    protected static final String INVALID_SOURCE_LOCALE_CODE_LOG = "Invalid source locale code ({}).";

    protected static final String INVALID_TARGET_LOCALE_CODE_LOG = "Invalid target locale code ({}).";

    protected static final Logger LOG = LoggerFactory.getLogger(QtTestModifiedGlossaryAnywhereServerConnectionAction.class);

    protected static final String PARAM_DIALOG_ID_INVALID = "Parameter dialogId is null or empty.";

    protected static final String TEST_MODE = "testMode";

    protected static final String TEST_NAME = "testName";

    protected static final String TEST_SUCCESS = "testSuccess";

    /**
     * Read and written only through the synchronized accessors, so a service set by
     * addGlossaryService is seen by the thread running longProcess
     */
    private GlossaryService _glossaryService;

    @Override
    public Class<?> getParameterClass() {
        return QtTestModifiedGlossaryAnywhereServerConnectionParameter.class;
    }

    /**
     * Each check after the first runs only while validFields is still true, so only the first
     * problem is logged. With an empty key and a bad source locale, only
     * GLOSSARY_API_KEY_SHOULD_BE_SET is logged and neither locale is checked. It returns false
     * instead of throwing, so longProcess reports a failed test
     */
    private boolean areFieldsValid(QtTestModifiedGlossaryAnywhereServerConnectionParameter param) {

        boolean validFields = true;

        if (StringUtils.isEmpty(param.getGlossaryApiKey())) {
            LOG.error(GLOSSARY_API_KEY_SHOULD_BE_SET);
            validFields = false;
        }

        String glossarySourceLocale = param.getGlossarySourceLocale();

        if (validFields && !Locale.checkLocale(glossarySourceLocale)) {
            LOG.error(INVALID_SOURCE_LOCALE_CODE_LOG, glossarySourceLocale);
            validFields = false;
        }

        String glossaryTargetLocale = param.getGlossaryTargetLocale();

        if (validFields && !Locale.checkLocale(glossaryTargetLocale)) {
            LOG.error(INVALID_TARGET_LOCALE_CODE_LOG, glossaryTargetLocale);
            validFields = false;
        }
        return validFields;
    }

    private synchronized GlossaryService getGlossaryService() {
        return _glossaryService;
    }

    private void proceedTestConnection(QtTestModifiedGlossaryAnywhereServerConnectionParameter param,
            ProcessMonitor monitor) throws GlossaryServiceException {

        // Reached only after areFieldsValid has accepted both locale codes, so makeLocale only
        // gets codes that passed checkLocale
        Locale targetLocale = Locale.makeLocale(param.getGlossaryTargetLocale());

        Locale sourceLocale = Locale.makeLocale(param.getGlossarySourceLocale());

        boolean readOnly = false;

        boolean selected = true;

        // The API key becomes the connection string through WfaGlossaryUrlHelper. The descriptor
        // is not read-only and is marked selected
        String url = WfaGlossaryUrlHelper.createConnectionString(param.getGlossaryApiKey());

        WfaGlossaryConnectionDescriptor descriptor = getGlossaryService().createWfaGlossaryDescriptor(url, TEST_NAME,
                sourceLocale, targetLocale, readOnly, selected);

        // Opening the descriptor with true as the second argument is the actual test. A
        // GlossaryServiceException or any other exception from here goes up to longProcess, which
        // turns it into a failed result
        getGlossaryService().openDescriptor(descriptor, true, monitor);
    }

    private synchronized void setGlossaryService(GlossaryService service) {
        _glossaryService = service;
    }

    /**
     * Sends the dialog a map holding testMode (always true), testSuccess and the dialog id, then
     * hands the dialog to createState. longProcess calls this once per run, whatever the outcome
     */
    private void updateDialog(String dialogId, boolean testSuccess) {
        Map<String, Object> testResultMap = new HashMap<String, Object>();
        testResultMap.put(TEST_MODE, Boolean.TRUE);
        testResultMap.put(TEST_SUCCESS, testSuccess);
        testResultMap.put(DIALOG_ID, dialogId);

        WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
        dialog.updateDialog(dialogId, testResultMap);
        createState(dialog);
    }

    /**
     * Replaces any service held before
     */
    protected void addGlossaryService(GlossaryService service) {
        setGlossaryService(service);
    }

    @Override
    protected void checkParameter(Object parameter) throws ActionServiceException {
        QtTestModifiedGlossaryAnywhereServerConnectionParameter param = (QtTestModifiedGlossaryAnywhereServerConnectionParameter) parameter;

        if (StringUtils.isEmpty(param.getDialogId())) {
            throw new ActionServiceException(PARAM_DIALOG_ID_INVALID);
        }
    }

    @Override
    protected void longProcess(ProgressActionData progressActionData) throws ActionServiceException {

        QtTestModifiedGlossaryAnywhereServerConnectionParameter param = (QtTestModifiedGlossaryAnywhereServerConnectionParameter) progressActionData
                .getActionParam();

        ProcessMonitor monitor = createDefaultProcessMonitor(progressActionData);

        notifyStart(progressActionData);

        // Starts false and becomes true only when opening the descriptor returns without an
        // exception
        boolean success = false;
        boolean validFields = areFieldsValid(param);

        if (validFields) {

            try {
                proceedTestConnection(param, monitor);
                success = true;
            } catch (Exception e) {
                LOG.error(e.getMessage(), e);
            }
        }

        // The monitor is finished before the dialog update, on the success path and on the failure
        // path
        monitor.finished();

        updateDialog(param.getDialogId(), success);
    }

    protected void removeGlossaryService(GlossaryService service) {
        // Clears the field only if the service being removed equals the one held, so removing an
        // older instance after a newer one was added keeps the newer one. A null argument throws
        // NullPointerException at equals
        if (service.equals(getGlossaryService())) {
            setGlossaryService(null);
        }
    }
}
