/*
 * Tests an edited HTTP glossary connection that is already stored in the application
 * configuration, and reports the result to the dialog that asked. After checkParameter has
 * required a dialog id, longProcess checks the URL, both locales and the glossary id. It then
 * looks up the stored descriptor by that id in the current application's
 * QtGlossaryConfigurationItem and builds a new descriptor named TEST_NAME from the edited values
 * plus the stored descriptor's flag. Opening it is the test. Failed checks and any exception,
 * including lookup problems, give testSuccess false
 */
package org.brarimex.editor.quicktools.glossary.modify;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.actions.commons.AbstractWuiAction;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.glossary.descriptors.GlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.descriptors.HttpGlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.services.GlossaryService;
import org.brarimex.editor.glossary.services.GlossaryServiceException;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.quicktools.services.items.QtGlossaryConfigurationItem;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.foundation.locale.Locale;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QtTestModifiedTmgrServerConnectionAction extends AbstractWuiAction {

    protected static final String DIALOG_ID = "dialogId";

    protected static final String GLOSSARY_ID_MUST_BE_SPECIFIED = "Parameter glossaryId must be specified!";

    protected static final String GLOSSARY_URL_SHOULD_BE_SET = "Parameter url should be set!";

    protected static final String INVALID_SOURCE_LOCALE_CODE_LOG = "Invalid source locale code ({}).";

    protected static final String INVALID_TARGET_LOCALE_CODE_LOG = "Invalid target locale code ({}).";

    protected static final Logger LOG = LoggerFactory.getLogger(QtTestModifiedTmgrServerConnectionAction.class);

    protected static final String PARAM_DIALOG_ID_INVALID = "Parameter dialogId  is null or empty.";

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
        return QtTestModifiedTmgrServerConnectionParameter.class;
    }

    /**
     * Four checks run in order: URL, source locale, target locale, glossary id. Each is gated by
     * validFields, so only the first failure is logged. With a valid URL, a bad target locale and
     * no id, only the target locale message appears
     */
    private boolean areFieldsValid(QtTestModifiedTmgrServerConnectionParameter param) {

        boolean validFields = true;

        if (StringUtils.isEmpty(param.getGlossaryUrl())) {
            LOG.error(GLOSSARY_URL_SHOULD_BE_SET);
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

        // The id is needed to find the stored descriptor in longProcess. It is checked last, after
        // both locales
        if (validFields && StringUtils.isEmpty(param.getGlossaryId())) {
            LOG.error(GLOSSARY_ID_MUST_BE_SPECIFIED);
            validFields = false;

        }

        return validFields;
    }

    private void checkConnectionToGlossary(QtTestModifiedTmgrServerConnectionParameter param,
            GlossaryConnectionDescriptor oldGlossaryDescriptor, ProcessMonitor monitor)
                    throws GlossaryServiceException {

        Locale targetLocale = Locale.makeLocale(param.getGlossaryTargetLocale());

        Locale sourceLocale = Locale.makeLocale(param.getGlossarySourceLocale());

        boolean readOnly = false;

        boolean selected = true;

        // The stored descriptor must be an HttpGlossaryConnectionDescriptor. Any other type throws
        // ClassCastException here, which longProcess catches and reports as a failed test
        HttpGlossaryConnectionDescriptor oldHttpGlossaryDescriptor = (HttpGlossaryConnectionDescriptor) oldGlossaryDescriptor;

        // The flag is copied from the stored descriptor, not taken from the request, and is also
        // handed on to the new descriptor
        boolean useObfuscatedUrl = oldHttpGlossaryDescriptor.isUseObfuscatedUrl();

        // With an obfuscated URL the stored descriptor's URL is tested instead of the parameter's
        String url = useObfuscatedUrl ? oldHttpGlossaryDescriptor.getUrl() : param.getGlossaryUrl();

        // The edited locales are used whichever URL was chosen, so a test against the stored URL
        // still uses the new locale pair
        HttpGlossaryConnectionDescriptor descriptor = getGlossaryService().createHttpGlossaryDescriptor(url, TEST_NAME,
                sourceLocale, targetLocale, readOnly, selected, useObfuscatedUrl);

        boolean connectInd = true;

        getGlossaryService().openDescriptor(descriptor, connectInd, monitor);
    }

    private synchronized GlossaryService getGlossaryService() {
        return _glossaryService;
    }

    /**
     * Looked up from the context on every call, not held in a field like the glossary service
     */
    private ProjectManagerService getProjectManager() {
        return ContextHolder.getContext().getProjectManager();
    }

    private synchronized void setGlossaryService(GlossaryService service) {
        _glossaryService = service;
    }

    /**
     * The arguments run success first and dialog id second. The map carries testMode true,
     * testSuccess and dialogId before the dialog goes to createState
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
        // Throws on an empty dialog id, while every field problem only gives a failed test in
        // longProcess
        QtTestModifiedTmgrServerConnectionParameter param = (QtTestModifiedTmgrServerConnectionParameter) parameter;

        if (StringUtils.isEmpty(param.getDialogId())) {
            throw new ActionServiceException(PARAM_DIALOG_ID_INVALID);
        }
    }

    @Override
    protected void longProcess(ProgressActionData progressActionData) throws ActionServiceException {

        QtTestModifiedTmgrServerConnectionParameter param = (QtTestModifiedTmgrServerConnectionParameter) progressActionData
                .getActionParam();

        ProcessMonitor monitor = createDefaultProcessMonitor(progressActionData);

        notifyStart(progressActionData);

        boolean testSuccess = false;
        boolean validFields = areFieldsValid(param);

        if (validFields) {

            try {

                // The configuration lookup sits inside the try, so an exception from it is caught
                // with the connection errors and becomes a failed test instead of leaving
                // longProcess
                String glossaryId = param.getGlossaryId();

                UpdatableConfigurationItemHolder currentApplicationItemHolder = getProjectManager()
                        .getCurrentApplicationConfigurationItemHolder();

                QtGlossaryConfigurationItem qtGlossaryItem = currentApplicationItemHolder
                        .getProjectConfigurationItem(QtGlossaryConfigurationItem.class);

                // When its flag is set, the stored descriptor supplies the URL. areFieldsValid
                // still required a non-empty request URL even in that case
                GlossaryConnectionDescriptor oldGlossaryDescriptor = qtGlossaryItem
                        .getGlossaryConnectionDescriptorById(glossaryId);

                checkConnectionToGlossary(param, oldGlossaryDescriptor, monitor);
                testSuccess = true;
            } catch (Exception e) {
                LOG.error(e.getMessage(), e);
            }
        }

        // Runs on every path that reaches here, valid or not, before the dialog is told the result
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
