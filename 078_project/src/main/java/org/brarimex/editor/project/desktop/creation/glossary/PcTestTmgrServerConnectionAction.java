/*
 * Tests whether a glossary server can be reached through an HTTP descriptor built from a URL and a
 * source and target locale code, and reports the outcome to a dialog. checkParameter requires a
 * dialog ID. longProcess validates the URL and both locales, creates the descriptor through the
 * bound GlossaryService, opens it, and passes the result to the dialog in a map. The service is
 * bound and cleared by addGlossaryService and removeGlossaryService, and it is accessed only
 * through synchronized accessors.
 */
package org.brarimex.editor.project.desktop.creation.glossary;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.actions.commons.AbstractWuiAction;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.glossary.descriptors.HttpGlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.services.GlossaryService;
import org.brarimex.editor.glossary.services.GlossaryServiceException;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.foundation.locale.Locale;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Action that tests the connection to a glossary server over HTTP.
 * 
 */
public class PcTestTmgrServerConnectionAction extends AbstractWuiAction {

    protected static final String DIALOG_ID_SHOULD_BE_SET = "dialogId should be set!";

    protected static final String GLOSSARY_URL_SHOULD_BE_SET = "url should be set!";

    /**
     * Both locale checks use this same message, so the log does not say whether the source code or
     * the target code was rejected.
     */
    protected static final String INVALID_LOCALE_CODE_LOG = "Invalid locale code ({}).";

    protected static final Logger LOG = LoggerFactory.getLogger(PcTestTmgrServerConnectionAction.class);

    private GlossaryService _glossaryService;

    @Override
    public Class<?> getParameterClass() {

        return PcTestTmgrServerConnectionParameter.class;
    }

    /**
     * Checks whether the given fields valid
     * 
     * @param param
     *            Needed data.
     * 
     * @return <code>True</code> if all valid,returns <code>false</code>
     *         otherwise.
     */
    private boolean areFieldsValid(final PcTestTmgrServerConnectionParameter param) {

        // The checks stop at the first failure, in this order: URL, then target locale, then
        // source locale. For example, with a valid URL and a target code that Locale.checkLocale
        // rejects, the source code is never checked and only one error is logged.
        boolean validFields = true;

        if (StringUtils.isEmpty(param.getUrl())) {
            LOG.error(GLOSSARY_URL_SHOULD_BE_SET);
            validFields = false;
        }

        final String glossaryTargetLocale = param.getGlossaryTargetLocale();
        if (validFields && !Locale.checkLocale(glossaryTargetLocale)) {
            LOG.error(INVALID_LOCALE_CODE_LOG, glossaryTargetLocale);
            validFields = false;
        }

        final String projectSourceLocale = param.getGlossarySourceLocale();
        if (validFields && !Locale.checkLocale(projectSourceLocale)) {
            LOG.error(INVALID_LOCALE_CODE_LOG, projectSourceLocale);
            validFields = false;
        }

        return validFields;
    }

    /**
     * Checks connection to glossary.
     * 
     * @param param
     *            Needed data that contains service url and the locales.
     * @param monitor
     *            The progress monitor.
     * @throws GlossaryServiceException
     *             if any error occurs.
     */
    private void checkConnectionToGlossary(final PcTestTmgrServerConnectionParameter param,
            final ProcessMonitor monitor) throws GlossaryServiceException {

        final String url = param.getUrl();
        // Both codes have already passed Locale.checkLocale in areFieldsValid before this method
        // runs.
        final Locale targetLocale = Locale.makeLocale(param.getGlossaryTargetLocale());
        final Locale sourceLocale = Locale.makeLocale(param.getGlossarySourceLocale());
        final boolean readOnly = false;
        final boolean selected = true;
        final boolean useObfuscatedUrl = false;

        final HttpGlossaryConnectionDescriptor descriptor = getGlossaryService().createHttpGlossaryDescriptor(url,
                "testName", sourceLocale, targetLocale, readOnly, selected, useObfuscatedUrl);

        // Opening the descriptor is the actual test: a normal return means success, and any
        // exception means failure.
        final boolean connectInd = true;
        getGlossaryService().openDescriptor(descriptor, connectInd, monitor);
    }

    /**
     * Synchronized together with setGlossaryService, so a service changed by add or remove is
     * visible to the thread that runs longProcess.
     */
    private synchronized GlossaryService getGlossaryService() {

        return _glossaryService;
    }

    private synchronized void setGlossaryService(final GlossaryService service) {

        _glossaryService = service;
    }

    /**
     * Updates the dialog for returning data to the controller.
     * 
     * @param testSuccess
     *            Shows whether connection to glossary service was successful
     *            or not.
     * @param dialogId
     *            The dialog id.
     */
    private void updateDialog(final boolean testSuccess, final String dialogId) {

        // The dialog gets testMode, which is always true here, the testSuccess flag, and the
        // dialog ID again inside the map; the same ID selects the dialog that is updated.
        final Map<String, Object> testResultMap = new HashMap<String, Object>();
        testResultMap.put("testMode", Boolean.TRUE);
        testResultMap.put("testSuccess", testSuccess);
        testResultMap.put("dialogId", dialogId);

        final WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);

        dialog.updateDialog(dialogId, testResultMap);

        createState(dialog);
    }

    protected void addGlossaryService(final GlossaryService service) {

        setGlossaryService(service);
    }

    @Override
    protected void checkParameter(final Object parameter) throws ActionServiceException {

        final PcTestTmgrServerConnectionParameter param = (PcTestTmgrServerConnectionParameter) parameter;

        // An empty dialog ID is rejected early, because updateDialog needs it to address the
        // dialog.
        if (StringUtils.isEmpty(param.getDialogId())) {
            throw new ActionServiceException(DIALOG_ID_SHOULD_BE_SET);
        }
    }

    @Override
    protected void longProcess(final ProgressActionData progressActionData) throws ActionServiceException {

        final PcTestTmgrServerConnectionParameter param = (PcTestTmgrServerConnectionParameter) progressActionData.getActionParam();

        final ProcessMonitor monitor = createDefaultProcessMonitor(progressActionData);

        notifyStart(progressActionData);

        // This stays false for invalid fields and for any exception during the connection attempt,
        // so the dialog always receives a boolean result.
        boolean testSuccess = false;
        boolean validFields = areFieldsValid(param);

        if (validFields) {
            try {
                checkConnectionToGlossary(param, monitor);

                testSuccess = true;
            } catch (Exception e) {
                // Exceptions are only logged, including one from a call on a service that is not
                // bound, so monitor.finished and the dialog update still run.
                LOG.error(e.getMessage(), e);
            }
        }

        monitor.finished();

        updateDialog(testSuccess, param.getDialogId());
    }

    /**
     * The field is cleared only when the removed service is the one currently bound, so a newer
     * binding survives the removal of an older one.
     */
    protected void removeGlossaryService(final GlossaryService service) {

        if (service.equals(getGlossaryService())) {
            setGlossaryService(null);
        }
    }
}
