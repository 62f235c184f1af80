/*
 * Tests whether a Glossary Anywhere server can be reached, using a URL, an API key and a source
 * and target locale code, and reports the outcome to a dialog. checkParameter rejects a request
 * that has no dialog ID. longProcess then validates the fields, builds a connection descriptor
 * through the bound GlossaryService, opens it, and sends a result map to the dialog. The service
 * is bound by addGlossaryService and cleared by removeGlossaryService, and the field is read and
 * written only through synchronized accessors.
 */
package org.brarimex.editor.project.desktop.creation.glossary;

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

/**
 * Action that tests the connection to a Glossary Anywhere server.
 *
 */
public class PcTestGlossaryAnywhereServerConnectionAction extends AbstractWuiAction {

    protected static final String DIALOG_ID_SHOULD_BE_SET = "Parameter dialogId should be set!";

    protected static final String GLOSSARY_API_KEY_SHOULD_BE_SET = "apiKey should be set";

    protected static final String GLOSSARY_URL_SHOULD_BE_SET = "glossary url ahould be set!";

    protected static final String INVALID_SOURCE_LOCALE_CODE_LOG = "Invalid source locale code ({}).";

    protected static final String INVALID_TARGET_LOCALE_CODE_LOG = "Invalid target locale code ({}).";

    protected static final Logger LOG =
            LoggerFactory.getLogger(PcTestGlossaryAnywhereServerConnectionAction.class);

    /**
     * This is null until addGlossaryService runs, and again after a matching
     * removeGlossaryService; while it is null, the connection check fails.
     */
    private GlossaryService _glossaryService;

    @Override
    public Class<?> getParameterClass() {

        return PcTestGlossaryAnywhereServerConnectionParameter.class;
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
    private boolean areFieldsValid(final PcTestGlossaryAnywhereServerConnectionParameter param) {

        // The URL and API key are both checked even when the first one fails, so both errors can
        // be logged. The locale checks run only if every earlier check passed, with the source
        // locale first. For example, an empty URL with the key "k" logs only the URL error and
        // returns false without looking at the locales.
        boolean validFields = true;

        if (StringUtils.isEmpty(param.getUrl())) {
            LOG.error(GLOSSARY_URL_SHOULD_BE_SET);
            validFields = false;
        }
        if (StringUtils.isEmpty(param.getApiKey())) {
            LOG.error(GLOSSARY_API_KEY_SHOULD_BE_SET);
            validFields = false;
        }

        final String projectSourceLocale = param.getGlossarySourceLocale();
        if (validFields && !Locale.checkLocale(projectSourceLocale)) {
            LOG.error(INVALID_SOURCE_LOCALE_CODE_LOG, projectSourceLocale);
            validFields = false;
        }

        final String glossaryTargetLocale = param.getGlossaryTargetLocale();
        if (validFields && !Locale.checkLocale(glossaryTargetLocale)) {
            LOG.error(INVALID_TARGET_LOCALE_CODE_LOG, glossaryTargetLocale);
            validFields = false;
        }

        return validFields;
    }

    /**
     * Checks connection to glossary.
     *
     * @param param
     *            Needed data that contains service url, the API key and the locales.
     * @param monitor
     *            The progress monitor.
     * @throws GlossaryServiceException
     *             if any error occurs.
     */
    private void checkConnectionToGlossary(final PcTestGlossaryAnywhereServerConnectionParameter param,
            final ProcessMonitor monitor) throws GlossaryServiceException {

        // Both codes have already passed Locale.checkLocale in areFieldsValid, which longProcess
        // calls before this method.
        final Locale sourceLocale = Locale.makeLocale(param.getGlossarySourceLocale());
        final Locale targetLocale = Locale.makeLocale(param.getGlossaryTargetLocale());
        final boolean readOnly = false;
        final boolean selected = true;

        // The helper merges the server URL and the API key into one connection string, and the
        // descriptor is created from that string under a fixed name.
        final String url = WfaGlossaryUrlHelper.createConnectionString(param.getUrl(), param.getApiKey());

        final WfaGlossaryConnectionDescriptor descriptor = getGlossaryService().createWfaGlossaryDescriptor(url,
                "testName", sourceLocale, targetLocale, readOnly, selected);

        // The test result depends only on whether this call throws: a normal return counts as a
        // successful connection.
        getGlossaryService().openDescriptor(descriptor, true, monitor);
    }

    /**
     * Synchronized together with setGlossaryService, so a service changed by add or remove is seen
     * by the thread that runs longProcess.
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
     * @param dialogId
     *            The dialog id.
     * @param testSuccess
     *            Shows whether connection to glossary service was successful
     *            or not.
     */
    private void updateDialog(final String dialogId, final boolean testSuccess) {

        // The dialog receives testMode, which is always true here, the testSuccess flag, and the
        // dialog ID again inside the map; the same ID also selects which dialog is updated.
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

        final PcTestGlossaryAnywhereServerConnectionParameter param =
                (PcTestGlossaryAnywhereServerConnectionParameter) parameter;

        // An empty dialog ID is rejected up front, because longProcess can report its result only
        // by addressing the dialog with this ID.
        if (StringUtils.isEmpty(param.getDialogId())) {
            throw new ActionServiceException(DIALOG_ID_SHOULD_BE_SET);
        }
    }

    @Override
    protected void longProcess(final ProgressActionData progressActionData) throws ActionServiceException {

        final PcTestGlossaryAnywhereServerConnectionParameter param =
                (PcTestGlossaryAnywhereServerConnectionParameter) progressActionData.getActionParam();

        final ProcessMonitor monitor = createDefaultProcessMonitor(progressActionData);

        notifyStart(progressActionData);

        // This stays false if the fields are invalid or if any exception occurs, including a call
        // on a service that is not bound, so every failure reaches the dialog as a failed test.
        boolean testSuccess = false;
        boolean validFields = areFieldsValid(param);

        if (validFields) {
            try {

                checkConnectionToGlossary(param, monitor);

                testSuccess = true;
            } catch (Exception e) {
                // Every exception is caught and only logged, so monitor.finished and updateDialog
                // still run after a failed connection.
                LOG.error(e.getMessage(), e);
            }
        }

        monitor.finished();

        updateDialog(param.getDialogId(), testSuccess);
    }

    /**
     * The field is cleared only when the service being removed is the one currently bound, so
     * removing an older service leaves a newer binding in place.
     */
    protected void removeGlossaryService(final GlossaryService service) {

        if (service.equals(getGlossaryService())) {
            setGlossaryService(null);
        }
    }
}
