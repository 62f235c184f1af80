/*
 * Validates and applies changes to an existing project-level local blacklist: its name, read-only
 * flag and selected flag. checkParameter rejects requests that lack a blacklist id, a dialog id or
 * a valid target locale. longProcess then finds the BL project for that locale in the ML project
 * and rebuilds the descriptor from the old one. It reopens the descriptor and, unless a selection
 * restriction forbids it, stores it in the project's blacklist configuration. On success it closes
 * the modify dialog and flags the project grid for refresh; a restriction failure only shows an
 * error.
 */
package org.brarimex.editor.blacklist.action;

import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.blacklist.descriptors.LocalBlacklistConnectionDescriptor;
import org.brarimex.editor.blacklist.services.BlacklistProjectConfigurationItem;
import org.brarimex.editor.blacklist.services.BlacklistServiceException;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.ObjectHolder;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.ProjectLocalesChecker;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.ProjectGrid;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.foundation.locale.Locale;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Action class which modifies a project-level local blacklist.
 */
public class ModifyLocalBlacklistAction
        extends
        AbstractAddOrModifyBlacklistAction {

    private static final Logger LOG = LoggerFactory
            .getLogger(ModifyLocalBlacklistAction.class);

    /**
     * Plain message texts; only the target-locale message below is localized through Messages.
     */
    protected static final String BAD_DIALOG_ID_PARAMETER = "bad dialogId parameter";
    protected static final String BLACKLIST_ID_MUST_BE_SPECIFIED = "BlacklistId must be specified.";
    protected static final String INVALID_TARGET_LOCALE_CODE = "Invalid targetLocale code (%s).";
    protected static final String TARGET_LOCALE_MUST_BE_SPECIFIED_VIEWABLE = Messages
            .getString("ModifyLocalBlacklistAction.0"); //$NON-NLS-1$

    @Override
    public Class<?> getParameterClass() {
        return ModifyLocalBlacklistActionParameter.class;
    }

    /**
     * After successful modifying, marks the project blacklists view for
     * refresh.
     */
    private void refreshProjectBlacklistPerspective() {
        // Only sets the grid's refresh flag and records its state; the reload itself is not done
        // here.
        ProjectGrid projectGrid = getWuiElementHolder()
                .getElement(ProjectGrid.class);
        projectGrid.setProjectGlossaryRefreshNeeded(true);
        createState(projectGrid);
    }

    /**
     * Removes "Modify local blacklist" window.
     * 
     * @param dialogId
     *            id of the dialog to close.
     */
    private void removeModifyDialog(String dialogId) {
        WuiDialog dialog = getWuiElementHolder().getElement(
                WuiDialog.class);
        atomicCloseDialog(dialog, dialogId);
    }

    /**
     * The checks run after the parent class's shared checks, and the first missing field decides
     * the message; the locale format is checked only for a non-empty code.
     */
    @Override
    protected void checkParameter(Object parameter)
            throws ActionServiceException {

        ModifyLocalBlacklistActionParameter param = (ModifyLocalBlacklistActionParameter) parameter;
        super.checkAbstractParameter(param);

        if (StringUtils.isEmpty(param.getBlacklistId())) {
            throw new ActionServiceException(BLACKLIST_ID_MUST_BE_SPECIFIED,
                    false);
        }

        if (StringUtils.isEmpty(param.getDialogId())) {
            throw new ActionServiceException(BAD_DIALOG_ID_PARAMETER);
        }

        if (StringUtils.isEmpty(param.getTargetLocale())) {
            throw new ActionServiceException(
                    TARGET_LOCALE_MUST_BE_SPECIFIED_VIEWABLE, true);
        }

        String targetLocale = param.getTargetLocale();
        if (!Locale.checkLocale(targetLocale)) {
            throw new ActionServiceException(String.format(
                    INVALID_TARGET_LOCALE_CODE, targetLocale));
        }
    }

    @Override
    protected void longProcess(ProgressActionData data)
            throws ActionServiceException {

        try {
            ModifyLocalBlacklistActionParameter param = (ModifyLocalBlacklistActionParameter) data
                    .getActionParam();
            // The requested locale only selects the BL project; the new descriptor keeps the old
            // descriptor's own locale.
            Locale tmTargetLocale = Locale.makeLocale(param.getTargetLocale());

            ProcessMonitor monitor = createDefaultProcessMonitor(data);
            notifyStart(data);

            ProjectManagerService projectManagerService = getProjectManagerService();

            checkMlProject(param, projectManagerService);

            String mlProjectId = param.getMlProjectId();

            MlProject mlProject = projectManagerService
                    .getMlProject(mlProjectId);

            // Maps the requested locale onto one of the ML project's target locales, so the BL
            // project is looked up by a locale the project supports.
            Locale suggestedProjectLocale = new ProjectLocalesChecker()
                    .findMatchingLocaleInSupportedLocales(
                            mlProject.getTargetLocales(), tmTargetLocale);

            BlProject currentBlProject = mlProject
                    .getBlProject(suggestedProjectLocale);

            checkBlProject(currentBlProject);

            BlacklistProjectConfigurationItem item = currentBlProject
                    .getProjectConfigurationItem(BlacklistProjectConfigurationItem.class);

            String blacklistId = param.getBlacklistId();

            String newBlacklistName = param.getBlacklistName();
            boolean newReadOnly = param.isReadOnly();
            boolean newSelected = param.isSelected();

            // The id must name a descriptor already in the project configuration; the cast assumes
            // that descriptor is a local one.
            LocalBlacklistConnectionDescriptor oldDescriptor = (LocalBlacklistConnectionDescriptor) item
                    .getBlacklistConnectionDescriptorById(blacklistId);

            if (oldDescriptor == null) {
                String errorMessage = String.format(
                        "Invalid blacklist id: %s. Non existing descriptor for that id.", //$NON-NLS-1$
                        blacklistId);
                throw new ActionServiceException(errorMessage);
            }

            // URL and target locale are carried over unchanged; only name, read-only and selected
            // come from the request.
            String url = oldDescriptor.getUrl();
            Locale targetLocale = oldDescriptor.getTargetLocale();

            LocalBlacklistConnectionDescriptor localDescriptor = getBlacklistService()
                    .createLocalBlacklistDescriptor(url, newBlacklistName,
                            targetLocale, newReadOnly, newSelected);

            // Compares the new descriptor with the old one to decide whether openDescriptor must
            // reconnect.
            boolean reconnectNeeded = getBlacklistService()
                    .isBlacklistReconnectNeeded(localDescriptor, oldDescriptor);

            // Runs before the descriptor is opened, with the id being modified passed along with
            // the new name.
            checkBlacklistSymbName(item, newBlacklistName, blacklistId);

            LocalBlacklistConnectionDescriptor newDescriptor = (LocalBlacklistConnectionDescriptor) getBlacklistService()
                    .openDescriptor(localDescriptor, reconnectNeeded, monitor);

            ObjectHolder<String> restrictionErrorMessage = new ObjectHolder<>();
            // Restrictions are consulted only when the blacklist is to be selected; an unselected
            // blacklist always takes the update branch.
            boolean displayTmRestrictionError = localDescriptor.isSelected()
                    && !getBlacklistRestrictionsService().canSelectBlacklist(
                            newDescriptor, item, restrictionErrorMessage);

            // On a restriction failure the configuration is not updated, the monitor is not
            // finished and the dialog stays open.
            if (displayTmRestrictionError) {
                displaySimpleMessage(data, WuiMessageDialogParam.DialogType.ERROR,
                        WuiMessageDialogParam.ERROR_TITLE_VIEWABLE,
                        restrictionErrorMessage.getObject());
            } else {

                // Replaces the descriptor under the same id in the configuration item; the item is
                // then saved back to the BL project.
                getBlacklistService().updateBlacklist(item, blacklistId,
                        newDescriptor);

                // store the updated configuration item in the project
                currentBlProject.updateProjectConfigurationItem(item);

                monitor.finished();
                removeModifyDialog(param.getDialogId());
                flush(data);

                refreshProjectBlacklistPerspective();
            }
        } catch (BlacklistServiceException e) {
            LOG.error(e.getMessage(), e);
            throw new ActionServiceException(e.getMessage(), true);
        }
    }
}
