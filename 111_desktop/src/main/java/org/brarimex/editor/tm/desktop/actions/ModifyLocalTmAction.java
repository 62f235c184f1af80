/*
 * Edits an existing local TM entry of a project using the dialog's input. checkParameter first
 * rejects a missing name, target locale or id. longProcess then uses the target locale to find the
 * matching BL project and rebuilds the TM's descriptor from the old descriptor's URL and locales
 * plus the new name and flags. It validates and opens that descriptor. It then either reports a
 * selection restriction, or saves the change, reconnects when needed, refreshes the project grid,
 * closes the dialog and refreshes the editor.
 */
package org.brarimex.editor.tm.desktop.actions;

import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.ObjectHolder;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.ProjectLocalesChecker;
import org.brarimex.editor.tm.actions.AbstractTmAction;
import org.brarimex.editor.tm.services.LocalTmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmOptionsConfigurationItem;
import org.brarimex.editor.tm.services.TmPriorityProvider;
import org.brarimex.editor.tm.services.TmProjectConfigurationItem;
import org.brarimex.editor.tm.services.TmServiceException;
import org.brarimex.editor.tm.validation.TmValidator;
import org.brarimex.editor.tm.validation.TmValidatorException;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.ProjectGrid;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.foundation.locale.Locale;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Action invoked to edit a local TM; applies the new settings and closes the
 * dialog
 */
public class ModifyLocalTmAction extends AbstractTmAction {

    /**
     * The two message keys marked VIEWABLE are raised with the true flag in checkParameter, while
     * the tmId message is raised without it.
     */
    private final static String BAD_TARGET_LOCALE_PARAMETER_VIEWABLE = Messages.getString("ModifyLocalTmAction.1"); //$NON-NLS-1$
    private final static String BAD_TM_ID_PARAMETER = "tmId must be specified"; //$NON-NLS-1$
    private final static String BAD_TM_NAME_PARAMETER_VIEWABLE = Messages.getString("ModifyLocalTmAction.0"); //$NON-NLS-1$

    private static final Logger LOG = LoggerFactory
            .getLogger(ModifyLocalTmAction.class);

    /**
     * Validator used for the symbolic name check; it is never null after construction.
     */
    private final TmValidator _tmValidator;

    public ModifyLocalTmAction() {
        this(null);
    }

    /**
     * A null argument yields a default TmValidator, so the public constructor behaves like passing
     * null, and subclasses can inject their own validator.
     */
    protected ModifyLocalTmAction(TmValidator tmValidator) {
        _tmValidator = tmValidator == null ? new TmValidator() : tmValidator;
    }

    @Override
    public Class<?> getParameterClass() {
        return ModifyLocalTmActionParameter.class;
    }

    /**
     * Closes the dialog whose id arrived with the parameter; it is reached only after the change
     * has been saved.
     */
    private void removeDialog(ModifyLocalTmActionParameter parameter) {
        WuiDialog dialog = getWuiElementHolder()
                .getElement(WuiDialog.class);

        String dialogId = parameter.getDialogId();

        atomicCloseDialog(dialog, dialogId);
    }

    /**
     * The checks run in the order name, target locale, tm id, so only the first value that
     * StringUtils.isEmpty reports as empty is reported.
     */
    @Override
    protected void checkParameter(Object parameter)
            throws ActionServiceException {

        ModifyLocalTmActionParameter param = (ModifyLocalTmActionParameter) parameter;

        if (StringUtils.isEmpty(param.getTmName())) {
            throw new ActionServiceException(BAD_TM_NAME_PARAMETER_VIEWABLE,
                    true);
        }

        if (StringUtils.isEmpty(param.getTargetLocale())) {
            throw new ActionServiceException(
                    BAD_TARGET_LOCALE_PARAMETER_VIEWABLE, true);
        }

        if (StringUtils.isEmpty(param.getTmId())) {
            throw new ActionServiceException(BAD_TM_ID_PARAMETER);
        }
    }

    @Override
    protected void longProcess(ProgressActionData data)
            throws ActionServiceException {

        try {

            ModifyLocalTmActionParameter param = (ModifyLocalTmActionParameter) data
                    .getActionParam();

            // The parameter's target locale only selects the BL project; the saved descriptor
            // keeps the old descriptor's locales.
            Locale tmTargetLocale = Locale.makeLocale(param.getTargetLocale());

            ProcessMonitor monitor = createDefaultProcessMonitor(data);
            notifyStart(data);

            ProjectManagerService projectManagerService = getProjectManagerService();

            checkMlProject(param, projectManagerService);

            String mlProjectId = param.getMlProjectId();
            MlProject mlProject = projectManagerService.getMlProject(
                    mlProjectId);

            // Maps the requested locale onto one of the ML project's target locales, whose BL
            // project holds the TM list being edited.
            Locale suggestedProjectLocale = new ProjectLocalesChecker()
                    .findMatchingLocaleInSupportedLocales(
                            mlProject.getTargetLocales(), tmTargetLocale);

            BlProject currentBlProject = mlProject
                    .getBlProject(suggestedProjectLocale);

            checkBlProject(currentBlProject);
            TmProjectConfigurationItem tmConfigurationItem = currentBlProject
                    .getProjectConfigurationItem(
                            TmProjectConfigurationItem.class);

            // Options item from the ML project, passed on to the open, restriction check, update
            // and reconnect calls.
            TmOptionsConfigurationItem tmOptionsItem = mlProject
            		.getProjectConfigurationItem(
            				TmOptionsConfigurationItem.class);
            
            if (tmConfigurationItem == null) {
                throw new ActionServiceException(
                        "TmConfiguration item is null"); //$NON-NLS-1$
            }

            String tmId = param.getTmId();
            LocalTmConnectionDescriptor oldDescriptor = (LocalTmConnectionDescriptor) tmConfigurationItem
                    .getTmConnectionDescriptorById(tmId);

            // URL, source locale and target locale carry over unchanged from the existing
            // descriptor, and the parameter's source locale is not read. Only the name, read-only,
            // selected and priority values can change.
            String url = oldDescriptor.getUrl();
            
            String symbolicTmName = param.getTmName();
            Locale sourceLocale = oldDescriptor.getSourceLocale();
            Locale targetLocale = oldDescriptor.getTargetLocale();

            boolean readOnly = param.isReadOnly();
            boolean selected = param.isSelected();
            // The dialog's priority string is converted into the descriptor's primary flag.
            boolean primary = TmPriorityProvider.convertToBooleanValue(param
                    .getPriority());

            LocalTmConnectionDescriptor localDescriptor = getTmService()
                    .createLocalTmDescriptor(url, symbolicTmName, sourceLocale,
                            targetLocale, readOnly, selected, primary);

            // New and old descriptors are compared before anything is stored, so the result
            // reflects only what this edit changes. When it is true, the descriptor is opened with
            // reconnect and all TMs are reconnected after the update.
            final boolean tmReconnectNeeded = getTmService()
                    .isTmReconnectNeeded(localDescriptor, oldDescriptor);

            // The id is passed with the name so the validator can judge the name against the TM
            // being edited. A failure becomes an ActionServiceException that carries the
            // validator's message and the true flag.
            try {
                _tmValidator.checkTmSymbName(tmConfigurationItem,
                        symbolicTmName, tmId);
            } catch (TmValidatorException e) {
                throw new ActionServiceException(e.getMessage(), e, true);
            }

            LocalTmConnectionDescriptor descriptor = (LocalTmConnectionDescriptor) getTmService()
                    .openDescriptor(localDescriptor, tmReconnectNeeded,
                            monitor, tmOptionsItem);

            // Receives the restriction service's message when selecting the TM is refused.
            final ObjectHolder<String> tmRestrictionErrorMessage = new ObjectHolder<>();
            // Restrictions are checked only for a TM that stays selected, so a deselected TM is
            // always saved. Example: with selected=true and canSelectTm returning false, the error
            // is shown, nothing is updated and the dialog stays open.
            final boolean displayTmRestrictionError = localDescriptor
                    .isSelected()
                    && !getTmRestrictionsService()
                            .canSelectTm(localDescriptor, tmConfigurationItem,
                                    getTmService().getLocalTmSizeCalculator(),
                                    tmRestrictionErrorMessage, monitor, tmOptionsItem);
            if (displayTmRestrictionError) {
                displaySimpleMessage(data,
                        WuiMessageDialogParam.DialogType.ERROR,
                        WuiMessageDialogParam.ERROR_TITLE_VIEWABLE,
                        tmRestrictionErrorMessage.getObject());
            } else {
                // The update, the optional reconnect and storing on the BL project happen in this
                // order, so the stored configuration item already carries the new descriptor.
                getTmService().updateTm(tmConfigurationItem, tmId, descriptor, tmOptionsItem);

                if (tmReconnectNeeded) {
                    getTmService().connectToTms(tmConfigurationItem, null, tmOptionsItem);
                }

                currentBlProject.updateProjectConfigurationItem(
                        tmConfigurationItem);
                monitor.finished();
                // The grid is flagged for a TM refresh and its state is sent before the dialog is
                // closed and the editor refreshed.
                ProjectGrid projectGrid = getWuiElementHolder()
                        .getElement(ProjectGrid.class);
                projectGrid.setProjectTmRefreshNeeded(true);
                createState(projectGrid);
                removeDialog(param);
                refreshEditor();
            }
        } catch (TmServiceException ex) {
            LOG.error(ex.getMessage(), ex);
            throw new ActionServiceException(ex.getMessage(), true);
        }
    }
}
