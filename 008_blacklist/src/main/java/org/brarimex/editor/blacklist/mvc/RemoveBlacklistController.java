/*
 * Removes one or more blacklists from the BlProjects of an ml project, after validation and an
 * optional confirmation. internalHandle checks the parameter, then shows a warning and stops if
 * any listed blacklist has data in the connector registry. Otherwise it either shows a Yes/No
 * warning or removes at once, depending on the application's remove-warning preference and the
 * parameter's force flag. The Yes/No warning is backed by a pending item that pairs the parameter
 * with ReallyWantToDeleteBlacklistPreprocessor; a Yes answer sets the force flag. Removal runs
 * once per path through BlacklistService, saves each configuration item, then flags the project
 * grid for refresh.
 */
package org.brarimex.editor.blacklist.mvc;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.brarimex.editor.actions.commons.AbstractWuiController;
import org.brarimex.editor.actions.services.pending.DialogResponse;
import org.brarimex.editor.actions.services.pending.ParameterPreprocessor;
import org.brarimex.editor.actions.services.pending.ParameterPreprocessorResponse;
import org.brarimex.editor.actions.services.pending.PendingException;
import org.brarimex.editor.actions.services.pending.PendingItemHolder;
import org.brarimex.editor.blacklist.holder.BlacklistConnectorRegistryServiceHolder;
import org.brarimex.editor.blacklist.services.BlacklistConnectionDescriptor;
import org.brarimex.editor.blacklist.services.BlacklistProjectConfigurationItem;
import org.brarimex.editor.blacklist.services.BlacklistService;
import org.brarimex.editor.blacklist.services.BlacklistServiceException;
import org.brarimex.editor.blacklistadmin.services.BlacklistConnectorRegistryService;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.preferences.services.items.WarningsConfigurationItem;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.elements.ExecutorCallType;
import org.brarimex.editor.wui.elements.ProjectGrid;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.foundation.locale.Locale;

public class RemoveBlacklistController extends AbstractWuiController {

    protected static final String BLACKLIST_PATH_LIST_IS_EMPTY =
            "blacklistPathList is empty";

    /**
     * Turns the answer to the confirmation dialog into a decision about the pending parameter.
     */
    protected static final class ReallyWantToDeleteBlacklistPreprocessor
            implements ParameterPreprocessor {

        @Override
        public ParameterPreprocessorResponse processParameter(Object parameter,
                DialogResponse dialogResponse) throws PendingException {

            ParameterPreprocessorResponse parameterPreprocessorResponse =
                    new ParameterPreprocessorResponse();
            parameterPreprocessorResponse.setCloseMessageDialog(true);

            RemoveBlacklistParameter param =
                    (RemoveBlacklistParameter) parameter;

            ProjectManagerService projectMangerSrevice =
                    ContextHolder.getContext().getProjectManager();

            UpdatableConfigurationItemHolder currentApplicationItemHolder =
                    projectMangerSrevice
                            .getCurrentApplicationConfigurationItemHolder();

            WarningsConfigurationItem warningsItem =
                    currentApplicationItemHolder
                            .getProjectConfigurationItem(
                                    WarningsConfigurationItem.class);

            // A checked box switches the remove warning off in the application configuration and
            // saves it. This runs before the key switch, so it takes effect even when the answer
            // is No.
            if (dialogResponse.isCheckBoxChecked()) {
                warningsItem.setShowRemoveBlacklistWarn(false);
                currentApplicationItemHolder
                        .updateProjectConfigurationItem(warningsItem);
            }

            // The key indexes follow the button array built in openAreYouSureRemoveDialog: 0 is
            // Yes and 1 is No. Any other index throws a PendingException.
            switch (dialogResponse.getPressedKey()) {
            case 0:
                // With the flag set, internalHandle takes the removal branch for this parameter
                // instead of prompting again.
                param.setForceDeleteBlacklist(true);
                break;

            case 1:
                // No sets the skip flag and leaves the force flag false.
                parameterPreprocessorResponse.setSkipFuther(true);
                break;

            default:
                throw new PendingException(
                        String.format("unsuported pressed key parameter: %s",
                                dialogResponse.getPressedKey()));
            }

            return parameterPreprocessorResponse;
        }
    }

    /**
     * The viewable texts are fetched by key from the message bundle once, when the class loads.
     */
    protected static final String MESSAGE_DELETE_BLACKLIST_VIEWABLE =
            Messages.getString("RemoveBlacklistController.1");

    protected static final String MESSAGE_DIALOG_BLACKLIST_OPENED_VIEWABLE =
            Messages.getString("RemoveBlacklistController.4");

    protected static final String ML_PROJECT_FOR_SPECIFIED_ML_PROJECT_ID_IS_NULL =
            "mlProject for specified mlProjectId (%s) is null";

    protected static final String TARGET_LOCALE_OR_BLACKLIST_ID_HAVEN_T_BEEN_SET =
            "Target locale or blacklistId haven't been set";

    protected static final String TITLE_REMOVE_BLACKLIST_VIEWABLE =
            Messages.getString("RemoveBlacklistController.2");

    /**
     * This field and _blacklistService are set and cleared only through synchronized accessors,
     * which the add/remove methods use.
     */
    private BlacklistConnectorRegistryServiceHolder _blacklistConnectorRegistryServiceHolder;

    private BlacklistService _blacklistService;

    @Override
    public Class<?> getParameterClass() {
        return RemoveBlacklistParameter.class;
    }

    /**
     * Rejects an empty ml project id, an empty path array, and any path whose target locale or
     * blacklist id is empty. An empty id reuses the "is null" message, formatted with the empty
     * value itself.
     */
    private void checkParams(Object parameter) {

        RemoveBlacklistParameter param =
                (RemoveBlacklistParameter) parameter;

        String mlProjectId = param.getMlProjectId();

        if (StringUtils.isEmpty(mlProjectId)) {
            throw new ControllerServiceException(String.format(
                    ML_PROJECT_FOR_SPECIFIED_ML_PROJECT_ID_IS_NULL,
                    mlProjectId));
        }

        int lenght = param.getBlacklistPathList().length;
        if (lenght == 0) {
            throw new ControllerServiceException(BLACKLIST_PATH_LIST_IS_EMPTY);
        }

        for (RemoveBlacklistParameter.BlacklistPath blackPath : param
                .getBlacklistPathList()) {

            if (StringUtils.isEmpty(blackPath.getTargetLocale())
                    || StringUtils.isEmpty(blackPath.getBlacklistId())) {
                throw new ControllerServiceException(
                        TARGET_LOCALE_OR_BLACKLIST_ID_HAVEN_T_BEEN_SET);
            }
        }
    }

    private synchronized BlacklistConnectorRegistryServiceHolder
            getBlacklistConnectorRegistryServiceHolder() {
        return _blacklistConnectorRegistryServiceHolder;
    }

    private synchronized BlacklistService getBlacklistService() {
        return _blacklistService;
    }

    /**
     * Returns true for the first path whose descriptor's connector id has data in the connector
     * registry, and does not look at later paths; with paths [A, B] where only B's connector has
     * data, A is checked and then B returns true. If no registry service is available, it returns
     * false without resolving the project.
     */
    private boolean isBlacklistOpen(
            ProjectManagerService projectManagerService,
            RemoveBlacklistParameter param) {

        boolean blacklistOpen = false;

        Optional<BlacklistConnectorRegistryService> optionalBlacklistConnectorService =
                getBlacklistConnectorRegistryServiceHolder()
                        .getOptionalService();

        if (optionalBlacklistConnectorService.isPresent()) {

            String mlProjectId = param.getMlProjectId();

            // Fails when the id names no ml project, so mlProject below is not null.
            checkMlProject(mlProjectId, projectManagerService);

            MlProject mlProject = projectManagerService.getMlProject(mlProjectId);

            for (RemoveBlacklistParameter.BlacklistPath blacklistPath : param
                    .getBlacklistPathList()) {

                Locale targetLocale =
                        Locale.makeLocale(blacklistPath.getTargetLocale());

                BlProject blProject = mlProject.getBlProject(targetLocale);

                BlacklistProjectConfigurationItem item = blProject
                        .getProjectConfigurationItem(
                                BlacklistProjectConfigurationItem.class);

                String blacklistId = blacklistPath.getBlacklistId();

                BlacklistConnectorRegistryService blacklistConnectorRegistryService =
                        optionalBlacklistConnectorService.get();

                // The descriptor is found by the request's blacklist id, but the registry is
                // queried with the descriptor's connector id.
                BlacklistConnectionDescriptor blacklistConnectionDescriptor =
                        item.getBlacklistConnectionDescriptorById(blacklistId);

                String blacklistConnectorId =
                        blacklistConnectionDescriptor.getBlacklistConnectorId();

                if (blacklistConnectorRegistryService
                        .getBlacklistData(blacklistConnectorId) != null) {

                    blacklistOpen = true;
                    break;
                }
            }
        }
        return blacklistOpen;
    }

    /**
     * Registers the parameter in the pending pool with the preprocessor and the command id from
     * getCommandId(). It then shows a warning whose button order, Yes then No, the preprocessor's
     * key switch relies on; the returned pending id is passed into the dialog parameters.
     */
    private void
            openAreYouSureRemoveDialog(RemoveBlacklistParameter param) {

        PendingItemHolder pendingItemHolder =
                new PendingItemHolder(getCommandId(), param,
                        new ReallyWantToDeleteBlacklistPreprocessor());

        String pendingId = getPendingPoolService()
                .addPendingItem(pendingItemHolder);

        displayMessage(new WuiMessageDialogParam(pendingId,
                ExecutorCallType.CONTROLLER,
                WuiMessageDialogParam.DialogType.WARNING,
                TITLE_REMOVE_BLACKLIST_VIEWABLE,
                MESSAGE_DELETE_BLACKLIST_VIEWABLE, true, false,
                new String[] { WuiMessageDialogParam.YES_BUTTON_VIEWABLE,
                        WuiMessageDialogParam.NO_BUTTON_VIEWABLE }));
    }

    /**
     * Sets the glossary refresh flag on the project grid and then records the grid state with
     * createState.
     */
    private void refreshProjectBlacklistPerspective() {

        ProjectGrid projectGrid =
                getWuiElementHolder().getElement(ProjectGrid.class);

        projectGrid.setProjectGlossaryRefreshNeeded(true);

        createState(projectGrid);
    }

    /**
     * Each path is mapped to its BlProject by target locale. The blacklist is removed from that
     * project's configuration item, and the item is written back with
     * updateProjectConfigurationItem.
     */
    private void
            removeBlacklist(ProjectManagerService projectManager,
                            RemoveBlacklistParameter param) {

        String mlProjectId = param.getMlProjectId();

        checkMlProject(mlProjectId, projectManager);

        MlProject mlProject = ContextHolder
                .getContext().getProjectManager().getMlProject(mlProjectId);

        for (RemoveBlacklistParameter.BlacklistPath blackPath : param
                .getBlacklistPathList()) {

            Locale targetLocale = Locale.makeLocale(blackPath.getTargetLocale());

            BlProject blProject = mlProject.getBlProject(targetLocale);

            BlacklistProjectConfigurationItem item = blProject
                    .getProjectConfigurationItem(
                            BlacklistProjectConfigurationItem.class);

            // A BlacklistServiceException is rethrown as ControllerServiceException; paths handled
            // before the failing one stay removed and saved.
            try {
                getBlacklistService().removeBlacklist(item,
                        blackPath.getBlacklistId());
            } catch (BlacklistServiceException e) {
                throw new ControllerServiceException(e);
            }

            blProject.updateProjectConfigurationItem(item);
        }
    }

    private synchronized void
            setBlacklistConnectorRegistryServiceHolder(BlacklistConnectorRegistryServiceHolder blacklistConnectorRegistryServiceHolder) {
        _blacklistConnectorRegistryServiceHolder =
                blacklistConnectorRegistryServiceHolder;
    }

    private synchronized void
            setBlacklistService(BlacklistService blacklistService) {
        _blacklistService = blacklistService;
    }

    /**
     * Saves the command id from the activation map; openAreYouSureRemoveDialog reads it back
     * through getCommandId() when it registers the pending item.
     */
    protected void activate(Map<String, Object> map) {
        saveCommandId(map);
    }

    protected void addBlacklistConnectorRegistryServiceHolder(BlacklistConnectorRegistryServiceHolder service) {
        setBlacklistConnectorRegistryServiceHolder(service);
    }

    protected void addBlacklistService(BlacklistService service) {
        setBlacklistService(service);
    }

    /**
     * Unlike the checks in checkParams, this passes false as the second argument to
     * ControllerServiceException.
     */
    protected void checkMlProject(String mlProjectId,
            ProjectManagerService projectManagerService) {
        MlProject mlProject = projectManagerService.getMlProject(mlProjectId);

        if (mlProject == null) {
            throw new ControllerServiceException(String.format(
                    ML_PROJECT_FOR_SPECIFIED_ML_PROJECT_ID_IS_NULL,
                    mlProjectId), false);
        }
    }

    @Override
    protected ModelAndView internalHandle(Object parameter) {

        checkParams(parameter);

        RemoveBlacklistParameter param =
                (RemoveBlacklistParameter) parameter;

        ProjectManagerService projectManager =
                ContextHolder.getContext().getProjectManager();

        // One open blacklist blocks the whole request: only a warning is shown and no path is
        // removed.
        if (isBlacklistOpen(projectManager, param)) {
            displaySimpleMessage(WuiMessageDialogParam.DialogType.WARNING,
                    WuiMessageDialogParam.WARNING_TITLE_VIEWABLE,
                    MESSAGE_DIALOG_BLACKLIST_OPENED_VIEWABLE);
        } else {
            WarningsConfigurationItem warningsItem = projectManager
                    .getCurrentApplicationConfigurationItemHolder()
                    .getProjectConfigurationItem(
                            WarningsConfigurationItem.class);

            // The prompt appears only while the preference is on and the request is not forced.
            // Preference on with force false opens the dialog; preference off, or force true,
            // removes at once.
            if (warningsItem.isShowRemoveBlacklistWarn()
                    && !param.isForceDeleteBlacklist()) {

                openAreYouSureRemoveDialog(param);
            } else {
                removeBlacklist(projectManager, param);
                refreshProjectBlacklistPerspective();
            }
        }

        return new ModelAndView(new HashMap<>(0), "simpleWuiView");
    }

    /**
     * Clears the holder only when the departing one equals the one held; removeBlacklistService
     * follows the same rule.
     */
    protected void removeBlacklistConnectorRegistryServiceHolder(BlacklistConnectorRegistryServiceHolder service) {
        if (getBlacklistConnectorRegistryServiceHolder().equals(service)) {
            setBlacklistConnectorRegistryServiceHolder(null);
        }
    }

    protected void removeBlacklistService(BlacklistService service) {
        if (getBlacklistService().equals(service)) {
            setBlacklistService(null);
        }
    }
}
