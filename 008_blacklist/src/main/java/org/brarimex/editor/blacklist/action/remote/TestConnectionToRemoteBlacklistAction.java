/*
 * Checks whether a remote blacklist can be opened with the settings entered in a dialog and
 * reports the outcome back into that dialog; nothing is stored. longProcess validates the URL and
 * locale only by logging, then resolves the project and builds a temporary HTTP descriptor. It
 * asks the blacklist service to open the descriptor. Invalid fields or any exception leave the
 * result false. In each case the monitor is finished and the dialog receives the result, so the
 * dialog always gets an answer.
 */
package org.brarimex.editor.blacklist.action.remote;

import java.util.HashMap;

import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.blacklist.action.AbstractBlacklistAction;
import org.brarimex.editor.blacklist.descriptors.HttpBlacklistConnectionDescriptor;
import org.brarimex.editor.blacklist.services.BlacklistConnectionDescriptor;
import org.brarimex.editor.blacklist.services.BlacklistProjectConfigurationItem;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.ProjectLocalesChecker;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.foundation.locale.Locale;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TestConnectionToRemoteBlacklistAction
        extends AbstractBlacklistAction {

    private static final Logger LOG = LoggerFactory.getLogger(TestConnectionToRemoteBlacklistAction.class);
    /**
     * TEST_MODE and TEST_SUCCESS are keys of the map sent to the dialog; TEST_NAME is the name
     * given to the temporary descriptor.
     */
    private static final String TEST_MODE = "testMode"; //$NON-NLS-1$
    private static final String TEST_NAME = "testName"; //$NON-NLS-1$
    private static final String TEST_SUCCESS = "testSuccess"; //$NON-NLS-1$

    protected static final String DIALOG_IS_EMPTY = "dialogId parameter is null or empty"; //$NON-NLS-1$
    protected static final String TARGET_LOCALE_IS_EMPTY = "Target language code must be specified."; //$NON-NLS-1$
    protected static final String URL_IS_EMPTY = "URL should be specified."; //$NON-NLS-1$

    @Override
    public Class<?> getParameterClass() {
        return TestConnectionToRemoteBlacklistParameter.class;
    }

    /**
     * Fields are checked by logging, not by throwing, so bad input still yields a failed result in
     * the dialog. The URL is checked first and the locale check is skipped once it fails, so with
     * both empty only URL_IS_EMPTY is logged.
     */
    private boolean areFieldsValid(final TestConnectionToRemoteBlacklistParameter param) {
        boolean fieldsValid = true;
        if (StringUtils.isEmpty(param.getUrl())) {
            LOG.error(URL_IS_EMPTY);
            fieldsValid = false;
        }
        if (fieldsValid && StringUtils.isEmpty(param.getTargetLocale())) {
            LOG.error(TARGET_LOCALE_IS_EMPTY);
            fieldsValid = false;
        }
        return fieldsValid;
    }

    /**
     * A missing configuration item raises an error, which longProcess catches and reports as a
     * failed test.
     */
    private BlacklistProjectConfigurationItem getBlacklistProjectConfigurationItem(final BlProject currentBlProject) {

        final BlacklistProjectConfigurationItem blacklistConfigurationItem = currentBlProject
                .getProjectConfigurationItem(BlacklistProjectConfigurationItem.class);
        if (blacklistConfigurationItem == null) {
            throw new ActionServiceException("Blacklist Configuration item is null"); //$NON-NLS-1$
        }

        return blacklistConfigurationItem;
    }

    /**
     * The requested locale is first matched against the project's target locales with
     * ProjectLocalesChecker, and that match selects the BlProject. A plain lookup by the requested
     * locale is not used.
     */
    private BlProject getBlProject(final Locale targetLocale,
            final MlProject mlProject) {
        Locale suggestedProjectLocale = new ProjectLocalesChecker()
                .findMatchingLocaleInSupportedLocales(mlProject.getTargetLocales(), targetLocale);
        BlProject currentBlProject = mlProject.getBlProject(suggestedProjectLocale);

        checkBlProject(currentBlProject);
        return currentBlProject;
    }

    /**
     * Unlike the modify action, no empty check is made here; an empty stored URL makes the later
     * open fail instead.
     */
    private String prepareUrl(final TestConnectionToRemoteBlacklistParameter param,
            final BlacklistConnectionDescriptor oldConnectionDescriptor,
            final boolean isObfuscatedUrl) {
        String url;
        if (isObfuscatedUrl) {
            url = oldConnectionDescriptor.getUrl();
        } else {
            url = param.getUrl();
        }
        return url;
    }

    /**
     * TEST_MODE is always sent as true and TEST_SUCCESS carries the result; createState then
     * pushes the updated dialog to the client.
     */
    private void updateDialog(final String dialogId,
            final boolean success) {
        final WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
        final HashMap<String, Object> updateData = new HashMap<>();
        updateData.put(TEST_SUCCESS, success);
        updateData.put(TEST_MODE, Boolean.TRUE);

        dialog.updateDialog(dialogId, updateData);
        createState(dialog);
    }

    /**
     * Only the dialog id is required up front, because without it the result cannot be reported;
     * the other fields are checked in longProcess.
     */
    @Override
    protected void checkParameter(final Object parameter) throws ActionServiceException {
        final TestConnectionToRemoteBlacklistParameter param = (TestConnectionToRemoteBlacklistParameter) parameter;

        if (StringUtils.isEmpty(param.getDialogId())) {
            throw new ActionServiceException(DIALOG_IS_EMPTY);
        }
    }

    @Override
    protected void longProcess(final ProgressActionData data) throws ActionServiceException {
        final TestConnectionToRemoteBlacklistParameter param = (TestConnectionToRemoteBlacklistParameter) data
                .getActionParam();
        // Set to true only if openDescriptor returns without throwing.
        boolean success = false;
        final ProcessMonitor monitor = createDefaultProcessMonitor(data);
        notifyStart(data);
        boolean fieldsValid = areFieldsValid(param);
        if (fieldsValid) {
            try {
                ProjectManagerService projectManagerService = ContextHolder.getContext().getProjectManager();
                checkMlProject(param, projectManagerService);
                MlProject mlProject = projectManagerService.getMlProject(param.getMlProjectId());
                final Locale targetLocale = Locale.makeLocale(param.getTargetLocale());
                BlProject currentBlProject = getBlProject(targetLocale, mlProject);
                final BlacklistProjectConfigurationItem blacklistConfigurationItem = getBlacklistProjectConfigurationItem(
                        currentBlProject);

                // These defaults apply when the blacklist id finds no stored descriptor or one of
                // another type: the entered URL is used and the flag stays false.
                boolean isObfuscatedUrl = false;
                String url = param.getUrl();
                final BlacklistConnectionDescriptor oldConnectionDescriptor = blacklistConfigurationItem
                        .getBlacklistConnectionDescriptorById(param.getBlacklistId());

                if (oldConnectionDescriptor instanceof HttpBlacklistConnectionDescriptor) {
                    final HttpBlacklistConnectionDescriptor httpBlacklistConnectionDescriptor = (HttpBlacklistConnectionDescriptor) oldConnectionDescriptor;
                    isObfuscatedUrl = httpBlacklistConnectionDescriptor.isUseObfuscatedUrl();
                    url = prepareUrl(param, oldConnectionDescriptor, isObfuscatedUrl);
                }
                // The temporary descriptor is always writable and selected, whatever the stored
                // connection has.
                final boolean readOnly = false;
                final boolean selected = true;
                final HttpBlacklistConnectionDescriptor remoteData = getBlacklistService()
                        .createHttpBlacklistDescriptor(url, TEST_NAME, targetLocale, readOnly, selected,
                                isObfuscatedUrl);
                // Reconnect is forced to true so the test always opens a connection. The returned
                // descriptor is dropped and the configuration item is not changed.
                getBlacklistService().openDescriptor(remoteData, true, monitor);

                success = true;
            } catch (Exception e) {
                LOG.error(e.getMessage(), e);
            }
        }
        // Reached in every case, so the progress always ends and the dialog always shows a result.
        monitor.finished();
        updateDialog(param.getDialogId(), success);
    }

}
