/*
 * Tests whether a glossary server can be reached from a URL alone and reports the outcome to a
 * dialog. checkParameter requires a dialog ID. longProcess checks that the URL is not empty,
 * creates a descriptor with createGlGlossaryDescriptor and no locales, opens it, and sends a
 * result map to the dialog. The service field is bound by addGlossaryService, cleared by
 * removeGlossaryService, and accessed only through synchronized accessors.
 */
package org.brarimex.editor.project.desktop.creation.glossary;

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

/**
 * Action that tests the connection to a glossary server through a GL glossary
 * descriptor.
 * 
 */
public class PcTestGlossaryWfServerConnectionAction extends AbstractWuiAction {

    protected static final String DIALOG_ID_SHOULD_BE_SET = "dialogId should be set!";

    protected static final String GLOSSARY_URL_SHOULD_BE_SET = "url should be set!";

    protected static final String INVALID_LOCALE_CODE = "Invalid locale code (%s).";

    protected static final Logger LOG =
            LoggerFactory.getLogger(PcTestGlossaryWfServerConnectionAction.class);

    private GlossaryService _glossaryService;

    @Override
    public Class<?> getParameterClass() {

        return PcTestGlossaryWfServerConnectionParameter.class;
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
    private boolean areFieldsValid(final PcTestGlossaryWfServerConnectionParameter param) {

        // Only the URL is validated here, because this test collects no locales and so has nothing
        // else to check.
        boolean validFields = true;

        if (StringUtils.isEmpty(param.getUrl())) {
            LOG.error(GLOSSARY_URL_SHOULD_BE_SET);
            validFields = false;
        }

        return validFields;
    }

    /**
     * Checks connection to glossary.
     * 
     * @param param
     *            Needed data that contains service url.
     * @param monitor
     *            The progress monitor.
     * @throws GlossaryServiceException
     *             if any error occurs.
     */
    private void checkConnectionToGlossary(final PcTestGlossaryWfServerConnectionParameter param,
            final ProcessMonitor monitor) throws GlossaryServiceException {

        final String url = param.getUrl();
        // Both locales are passed as null, so the descriptor is built from the URL alone.
        final Locale targetLocale = null;
        final Locale sourceLocale = null;
        final boolean readOnly = false;
        final boolean selected = true;

        final GlGlossaryConnectionDescriptor descriptor = getGlossaryService().createGlGlossaryDescriptor(url,
                "testName", sourceLocale, targetLocale, readOnly, selected);

        // This flag is passed as the second argument to openDescriptor, and success is judged only
        // by whether that call returns without throwing.
        final boolean connectInd = true;
        getGlossaryService().openDescriptor(descriptor, connectInd, monitor);
    }

    /**
     * Synchronized together with setGlossaryService, so a binding changed by add or remove is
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

        // The map repeats the dialog ID next to testMode, which is always true here, and
        // testSuccess; the same ID selects the dialog that gets updated.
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

        final PcTestGlossaryWfServerConnectionParameter param = (PcTestGlossaryWfServerConnectionParameter) parameter;

        // Fails early on an empty dialog ID, because updateDialog needs that ID to find the dialog
        // it updates.
        if (StringUtils.isEmpty(param.getDialogId())) {
            throw new ActionServiceException(DIALOG_ID_SHOULD_BE_SET);
        }
    }

    @Override
    protected void longProcess(final ProgressActionData progressActionData) throws ActionServiceException {

        final PcTestGlossaryWfServerConnectionParameter param = (PcTestGlossaryWfServerConnectionParameter) progressActionData.getActionParam();

        final ProcessMonitor monitor = createDefaultProcessMonitor(progressActionData);

        notifyStart(progressActionData);

        // This remains false unless the descriptor opens without an exception, and an empty URL
        // skips the connection attempt entirely.
        boolean testSuccess = false;
        boolean validFields = areFieldsValid(param);

        if (validFields) {
            try {
                checkConnectionToGlossary(param, monitor);

                testSuccess = true;
            } catch (Exception e) {
                // Any exception, including one caused by a service that is not bound, is logged
                // and turned into a failed result, so monitor.finished and the dialog update still
                // happen.
                LOG.error(e.getMessage(), e);
            }
        }

        monitor.finished();

        updateDialog(testSuccess, param.getDialogId());
    }

    /**
     * Clears only a matching binding, so unbinding an old service cannot drop the service that
     * replaced it.
     */
    protected void removeGlossaryService(final GlossaryService service) {

        if (service.equals(getGlossaryService())) {
            setGlossaryService(null);
        }
    }
}
