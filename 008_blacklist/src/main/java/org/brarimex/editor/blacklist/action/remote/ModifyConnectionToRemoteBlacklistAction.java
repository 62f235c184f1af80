/*
 * Saves edited settings for an existing remote (HTTP) blacklist connection of one target-locale
 * sub-project, then closes the edit dialog and refreshes the project grid. longProcess first asks
 * the restriction service whether remote blacklists may be used. If they may not, it shows the
 * reason in an error dialog and changes nothing. Otherwise proceedModify resolves the MlProject
 * and the BlProject for the requested locale and builds a new descriptor from the parameter and
 * the stored descriptor. It opens that descriptor through the blacklist service, and processModify
 * stores the result in the configuration item and writes the item back to the BlProject.
 */
package org.brarimex.editor.blacklist.action.remote;

import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.blacklist.action.AbstractAddOrModifyBlacklistAction;
import org.brarimex.editor.blacklist.descriptors.HttpBlacklistConnectionDescriptor;
import org.brarimex.editor.blacklist.services.BlacklistProjectConfigurationItem;
import org.brarimex.editor.blacklist.services.BlacklistServiceException;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.ObjectHolder;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.ProjectGrid;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.foundation.locale.Locale;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModifyConnectionToRemoteBlacklistAction
        extends AbstractAddOrModifyBlacklistAction {

    private static final Logger LOG = LoggerFactory.getLogger(ModifyConnectionToRemoteBlacklistAction.class);
    /**
     * Localized message raised by checkParameter when the parameter carries no target locale;
     * URL_IS_EMPTY_VIEWABLE below plays the same role for the URL.
     */
    protected static final String TARGET_LOCALE_IS_EMPTY_VIEWABLE = Messages
            .getString("ModifyConnectionToRemoteBlacklistAction.1"); //$NON-NLS-1$
    protected static final String TEST_MODE = "testMode"; //$NON-NLS-1$
    protected static final String TEST_SUCCESS = "testSuccess"; //$NON-NLS-1$
    protected static final String URL_IS_EMPTY_VIEWABLE = Messages
            .getString("ModifyConnectionToRemoteBlacklistAction.0"); //$NON-NLS-1$
    protected static final String URL_IS_NULL = "Url should be different from null"; //$NON-NLS-1$

    @Override
    public Class<?> getParameterClass() {
        return ModifyConnectionToRemoteBlacklistParameter.class;
    }

    private String prepareUrl(final ModifyConnectionToRemoteBlacklistParameter param,
            final HttpBlacklistConnectionDescriptor oldConnectionDescriptor, final boolean isObfuscatedConnection) {
        String url;
        if (isObfuscatedConnection) {
            url = oldConnectionDescriptor.getUrl();
        } else {
            url = param.getUrl();
        }

        if (StringUtils.isEmpty(url)) {
            throw new ActionServiceException(Messages.getString("ModifyConnectionToRemoteBlacklistAction.3"), true); //$NON-NLS-1$
        }
        return url;
    }

    private void proceedModify(final ProgressActionData data,
            final ModifyConnectionToRemoteBlacklistParameter param) {
        // The monitor is created and the start is announced before any lookup, so a failing check
        // below still happens after the progress has begun.
        final ProcessMonitor monitor = createDefaultProcessMonitor(data);
        notifyStart(data);
        try {
            ProjectManagerService projectManagerService = getProjectManagerService();

            // These checks throw ActionServiceException, which the catch below does not handle, so
            // such errors reach the caller unchanged.
            checkMlProject(param, projectManagerService);

            String mlProjectId = param.getMlProjectId();
            // The parameter's locale string only selects which BlProject is edited; the new
            // descriptor keeps the locale of the stored one.
            Locale targetLocale = Locale.makeLocale(param.getTargetLocale());

            MlProject mlProject = projectManagerService.getMlProject(mlProjectId);
            BlProject currentBlProject = mlProject.getBlProject(targetLocale);

            checkBlProject(currentBlProject);

            final BlacklistProjectConfigurationItem configurationItem = currentBlProject
                    .getProjectConfigurationItem(BlacklistProjectConfigurationItem.class);
            final String blacklistId = param.getBlacklistId();
            final HttpBlacklistConnectionDescriptor oldConnectionDescriptor = (HttpBlacklistConnectionDescriptor) configurationItem
                    .getBlacklistConnectionDescriptorById(blacklistId);
            // The flag comes from the stored descriptor, not from the parameter, so an edit can
            // never switch it on or off.
            final boolean isObfuscatedConnection = oldConnectionDescriptor.isUseObfuscatedUrl();

            final String url = prepareUrl(param, oldConnectionDescriptor, isObfuscatedConnection);
            // The name, read-only and selected values come from the parameter; the target locale
            // and the flag are carried over from the old descriptor.
            final HttpBlacklistConnectionDescriptor desc = new HttpBlacklistConnectionDescriptor(url, param
                    .getBlacklistName(), oldConnectionDescriptor.getTargetLocale(), param.isReadOnly(), param
                            .isSelected(), isObfuscatedConnection);
            // The service compares the new descriptor with the old one, and its answer tells
            // openDescriptor below whether to reconnect.
            final boolean tmReconnectNeeded = getBlacklistService()
                    .isBlacklistReconnectNeeded(desc, oldConnectionDescriptor);

            // The descriptor returned by openDescriptor, not desc, is what gets stored.
            final HttpBlacklistConnectionDescriptor newDescriptor = (HttpBlacklistConnectionDescriptor) getBlacklistService()
                    .openDescriptor(desc, tmReconnectNeeded, monitor);

            processModify(monitor, param, mlProject, currentBlProject, configurationItem, blacklistId, newDescriptor);

        } catch (BlacklistServiceException e) {
            LOG.error(e.getMessage(), e);
            throw new ActionServiceException(Messages.getString("ModifyConnectionToRemoteBlacklistAction.2"), true); //$NON-NLS-1$
        }
    }

    /**
     * The locale check runs before anything is written, then the configuration item is updated and
     * saved back to the BlProject. Only after that is the monitor finished, the dialog closed and
     * the grid refreshed, so the UI changes only follow a completed save.
     */
    private void processModify(final ProcessMonitor monitor,
            final ModifyConnectionToRemoteBlacklistParameter param,
            MlProject mlProject,
            BlProject currentBlProject,
            final BlacklistProjectConfigurationItem configurationItem,
            final String blacklistId,
            final HttpBlacklistConnectionDescriptor newDescriptor) {
        checkLocalesMatch(mlProject.getTargetLocales(), newDescriptor.getTargetLocale());
        getBlacklistService().updateBlacklist(configurationItem, blacklistId, newDescriptor);
        currentBlProject.updateProjectConfigurationItem(configurationItem);

        monitor.finished();
        removeModifyDialog(param);
        refreshProjectBlacklistPerspective();
    }

    /**
     * Flags the grid for a glossary refresh and then creates its state so the client receives the
     * change.
     */
    private void refreshProjectBlacklistPerspective() {
        final ProjectGrid projectGrid = getWuiElementHolder().getElement(ProjectGrid.class);
        projectGrid.setProjectGlossaryRefreshNeeded(true);
        createState(projectGrid);
    }

    private void removeModifyDialog(final ModifyConnectionToRemoteBlacklistParameter parameter) {
        final WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
        final String dialogId = parameter.getDialogId();
        atomicCloseDialog(dialog, dialogId);
    }

    /**
     * Checks run in a fixed order: URL, then target locale, then the checks shared through
     * checkAbstractParameter. The URL is required here even for connections whose stored URL
     * prepareUrl later uses instead.
     */
    @Override
    protected void checkParameter(final Object parameter) throws ActionServiceException {
        final ModifyConnectionToRemoteBlacklistParameter param = (ModifyConnectionToRemoteBlacklistParameter) parameter;
        if (StringUtils.isEmpty(param.getUrl())) {
            throw new ActionServiceException(URL_IS_EMPTY_VIEWABLE, true);
        }

        if (StringUtils.isEmpty(param.getTargetLocale())) {
            throw new ActionServiceException(TARGET_LOCALE_IS_EMPTY_VIEWABLE, true);
        }

        if (param.getUrl() == null) {
            throw new ActionServiceException(URL_IS_NULL);
        }

        checkAbstractParameter(param);
    }

    @Override
    protected void longProcess(final ProgressActionData data) throws ActionServiceException {
        final ModifyConnectionToRemoteBlacklistParameter param = (ModifyConnectionToRemoteBlacklistParameter) data
                .getActionParam();

        // The restriction service fills this holder with the reason text when it refuses the
        // action; longProcess shows that text in the error dialog.
        final ObjectHolder<String> restrictionErrorMessage = new ObjectHolder<>();
        final boolean actionAllowed = getBlacklistRestrictionsService()
                .canWorkWithRemoteBlacklist(restrictionErrorMessage);

        if (actionAllowed) {
            proceedModify(data, param);
        } else {
            displaySimpleMessage(data, WuiMessageDialogParam.DialogType.ERROR,
                    WuiMessageDialogParam.ERROR_TITLE_VIEWABLE, restrictionErrorMessage.getObject());
        }
    }

}
