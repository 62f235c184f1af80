/*
 * Creates a new local glossary for one target-language project from a dialog's form values, as a
 * long-running action. checkParameter first requires a name, path, target locale and dialog id.
 * longProcess then either asks the user to confirm a folder other than the application's
 * glossaries directory, or goes on. The confirmation goes through a pending item whose
 * AreYouSurePreprocessor marks that same parameter as proceeding. On the main path the action
 * remembers the folder, resolves the projects, and builds and checks a local descriptor. It then
 * registers the glossary in the project and the quick tools list, refreshes the UI and passes the
 * descriptor to the next sequenced event.
 */
package org.brarimex.editor.glossary.desktop.actions;

import java.io.IOException;
import java.util.Arrays;
import java.util.Map;

import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.actions.services.pending.DialogResponse;
import org.brarimex.editor.actions.services.pending.ParameterPreprocessor;
import org.brarimex.editor.actions.services.pending.ParameterPreprocessorResponse;
import org.brarimex.editor.actions.services.pending.PendingException;
import org.brarimex.editor.actions.services.pending.PendingItemHolder;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.ObjectHolder;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.context.services.AppResourcesService;
import org.brarimex.editor.glossary.actions.AbstractAddOrModifyGlossaryAction;
import org.brarimex.editor.glossary.descriptors.GlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.descriptors.LocalGlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.services.GlossaryProjectConfigurationItem;
import org.brarimex.editor.glossary.services.GlossaryServiceException;
import org.brarimex.editor.glossary.services.LocalGlossaryPathPreparator;
import org.brarimex.editor.glossary.validation.GlossaryValidator;
import org.brarimex.editor.glossary.validation.GlossaryValidatorException;
import org.brarimex.editor.preferences.services.items.ProjectPathsConfigurationItem;
import org.brarimex.editor.preferences.services.items.WarningsConfigurationItem;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.quicktools.services.items.QtGlossaryConfigurationItem;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.ExecutorCallType;
import org.brarimex.editor.wui.elements.ProjectGrid;
import org.brarimex.editor.wui.elements.QtGlossaryElement;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation.locale.LocaleException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CreateLocalGlossaryAction extends AbstractAddOrModifyGlossaryAction {
    
    // Handles the answer to the "change default glossary location" warning dialog.
    private static final class AreYouSurePreprocessor implements
    ParameterPreprocessor {
        
        /**
         * Always asks for the message dialog to be closed. A ticked check box turns this warning
         * off in the application warnings item and saves that item before the button is examined,
         * so the choice is kept whether the user pressed Yes or No, and even when the key is
         * unsupported. Key 0 (Yes, the first button in showWarning) sets proceed on the pending
         * parameter. Key 1 (No) sets skipFuther on the response. Any other key raises
         * PendingException.
         */
        @Override
        public ParameterPreprocessorResponse processParameter(final Object parameter,
                final DialogResponse dialogResponse) throws PendingException {
            final CreateLocalGlossaryActionParameter param =
                    (CreateLocalGlossaryActionParameter) parameter;
            final ParameterPreprocessorResponse preprocessorResponse =
                    new ParameterPreprocessorResponse();
            preprocessorResponse.setCloseMessageDialog(true);
            final ProjectManagerService projectManagerService =
                    ContextHolder.getContext().getProjectManager();
            
            final UpdatableConfigurationItemHolder currentApplicationItemHolder =
                    projectManagerService.getCurrentApplicationConfigurationItemHolder();
            final WarningsConfigurationItem warningsItem =
                    currentApplicationItemHolder
                            .getProjectConfigurationItem(WarningsConfigurationItem.class);
            if (dialogResponse.isCheckBoxChecked()) {
                warningsItem.setShowChangeDefaultLocationTmGlossaryBlocklistWarn(false);
                currentApplicationItemHolder.updateProjectConfigurationItem(warningsItem);
            }
            switch (dialogResponse.getPressedKey()) {
                case 0:
                    param.setProceed(true);
                    break;
                case 1:
                    preprocessorResponse.setSkipFuther(true);
                    break;
                default:
                    throw new PendingException(String.format(
                            "unsuported pressed key parameter: %s",
                            dialogResponse.getPressedKey()));
            }
            return preprocessorResponse;
        }
    }
    
    private static final Logger LOG =
            LoggerFactory.getLogger(CreateLocalGlossaryAction.class);
    
    /**
     * Unlike the other messages this is a fixed text not taken from Messages, and checkParameter
     * raises it without the flag the other checks pass.
     */
    protected static final String EMPTY_DIALOG_ID = "Empty dialog id"; //$NON-NLS-1$
    
    protected static final String GLOSSARY_DEFAULT_DIR_CHANGE_VIEWABLE =
            Messages.getString("CreateLocalGlossaryAction.3"); //$NON-NLS-1$
    
    protected static final String GLOSSARY_NAME_MUST_BE_SPECIFIED_VIEWABLE =
            Messages.getString("CreateLocalGlossaryAction.0"); //$NON-NLS-1$
    
    protected static final String GLOSSARY_PATH_SHOULD_BE_SPECIFIED_VIEWABLE =
            Messages.getString("CreateLocalGlossaryAction.1"); //$NON-NLS-1$
    
    protected static final String INVALID_LOCALE_CODE =
            "Invalid locale code."; //$NON-NLS-1$
    
    protected static final String TARGET_LOCALE_MUST_BE_SPECIFIED_VIEWABLE =
            Messages.getString("CreateLocalGlossaryAction.2"); //$NON-NLS-1$
    
    /**
     * Set and cleared only through addAppResourcesService and removeAppResourcesService, and read
     * only through the synchronized accessors; longProcess uses it to find the default glossaries
     * directory.
     */
    private AppResourcesService _appResourcesService;
    
    private final GlossaryValidator _glossaryValidator;
    
    /**
     * Uses a default GlossaryValidator.
     */
    public CreateLocalGlossaryAction() {
        this(null);
    }
    
    /**
     * A null validator falls back to a new GlossaryValidator, so _glossaryValidator is never null.
     */
    protected CreateLocalGlossaryAction(final GlossaryValidator glossaryValidator) {
        _glossaryValidator =
                glossaryValidator != null ? glossaryValidator
                        : new GlossaryValidator();
    }
    
    @Override
    public Class<?> getParameterClass() {
        return CreateLocalGlossaryActionParameter.class;
    }
    
    /**
     * Creates the glossary through the glossary service, adds the returned descriptor to the
     * project's glossary item, then saves that item on the project. The save runs only when both
     * service calls succeed. A GlossaryServiceException becomes an ActionServiceException that
     * keeps the cause. Returns the descriptor the service produced, not the one passed in.
     */
    private GlossaryConnectionDescriptor addGlossaryInProject(
            final BlProject currentBlProject,
            final GlossaryProjectConfigurationItem glossaryConfigurationItem,
            final LocalGlossaryConnectionDescriptor localDescriptor) {
        GlossaryConnectionDescriptor descriptor;
        try {
            descriptor = getGlossaryService().createLocalGlossary(localDescriptor);
            getGlossaryService().addGlossary(glossaryConfigurationItem, descriptor);
        } catch (final GlossaryServiceException e) {
            throw new ActionServiceException(e.getMessage(), e, true);
        }
        currentBlProject.updateProjectConfigurationItem(glossaryConfigurationItem);
        return descriptor;
    }
    
    /**
     * Registers the glossary in the application-wide quick tools glossary item, using the
     * descriptor that replicateDescriptor returns. Only when addGlossaryConnectionDescriptor
     * returns non-null does it copy the project descriptor's validity and push the new entry, as a
     * one-element list, to the quick tools element before publishing its state. On null nothing
     * else happens.
     */
    private void addGlossaryToQtGlossary(
            final GlossaryConnectionDescriptor descriptorFromProject) {
        final ProjectManagerService projectManagerService =
                ContextHolder.getContext().getProjectManager();
        final QtGlossaryConfigurationItem qtGlossaryItem =
                projectManagerService
                        .getCurrentApplicationConfigurationItemHolder()
                        .getProjectConfigurationItem(
                                QtGlossaryConfigurationItem.class);
        
        final GlossaryConnectionDescriptor qtGlossary =
                getGlossaryService().replicateDescriptor(descriptorFromProject);
        
        if (qtGlossaryItem.addGlossaryConnectionDescriptor(qtGlossary) != null) {
            qtGlossary.setValid(descriptorFromProject.isValid());
            final QtGlossaryElement qtGlossaryElement =
                    getWuiElementHolder().getElement(
                            QtGlossaryElement.class);
            qtGlossaryElement.setAddedGlossaries(Arrays.asList(new GlossaryConnectionDescriptor[] { qtGlossary }));
            createState(qtGlossaryElement);
        }
    }
    
    /**
     * Closes the create dialog identified by the parameter's dialog id, which checkParameter
     * requires to be non-empty.
     */
    private void closeCreateGlossaryDialog(
            final CreateLocalGlossaryActionParameter param) {
        final WuiDialog dialog =
                getWuiElementHolder().getElement(WuiDialog.class);
        atomicCloseDialog(dialog, param.getDialogId());
    }
    
    private synchronized AppResourcesService getAppResourcesService() {
        return _appResourcesService;
    }
    
    private GlossaryValidator getGlossaryValidator() {
        return _glossaryValidator;
    }
    
    /**
     * Builds the glossary's location from the chosen folder and the glossary name. On failure the
     * error is logged with its stack trace and rethrown as an ActionServiceException that carries
     * only the message.
     */
    private String prepareGlossaryPath(
            final CreateLocalGlossaryActionParameter param) {
        try {
            return new LocalGlossaryPathPreparator().checkAndPrepareNewLocalGlossaryPath(
                    param.getGlossaryPath(), param.getGlossaryName());
        } catch (final GlossaryServiceException e) {
            LOG.error(e.getMessage(), e);
            throw new ActionServiceException(e.getMessage(), true);
        }
    }
    
    /**
     * Parses the target locale code. A LocaleException becomes an ActionServiceException with the
     * fixed invalid-code text and the original cause.
     */
    private Locale provideTargetLocale(
            final CreateLocalGlossaryActionParameter param)
                    throws ActionServiceException {
        try {
            return Locale.makeLocale(param.getTargetLocale());
        } catch (final LocaleException e) {
            throw new ActionServiceException(INVALID_LOCALE_CODE, e);
        }
    }
    
    /**
     * The flag is set before createState so that the published grid state includes the request to
     * refresh the project glossary list.
     */
    private void refreshProjectGlossaryGrid() {
        final ProjectGrid projectGrid =
                getWuiElementHolder().getElement(ProjectGrid.class);
        projectGrid.setProjectGlossaryRefreshNeeded(true);
        createState(projectGrid);
    }
    
    private synchronized void setAppResourcesService(
            final AppResourcesService appResourcesService) {
        _appResourcesService = appResourcesService;
    }
    
    /**
     * Registers a pending item that pairs this command id, the parameter and a new
     * AreYouSurePreprocessor, then shows a warning dialog under the returned pending id. Button
     * order matters: Yes is index 0 and No is index 1, the only two keys the preprocessor accepts.
     */
    private void showWarning(final ProgressActionData progressActionData,
            final CreateLocalGlossaryActionParameter param) {
        final String pendingId =
                getPendingPoolService().addPendingItem(
                        new PendingItemHolder(getCommandId(), param,
                                new AreYouSurePreprocessor()));
        displayMessage(
                progressActionData,
                new WuiMessageDialogParam(pendingId, ExecutorCallType.ACTION,
                        WuiMessageDialogParam.DialogType.WARNING,
                        WuiMessageDialogParam.WARNING_TITLE_VIEWABLE,
                        GLOSSARY_DEFAULT_DIR_CHANGE_VIEWABLE, true, false,
                        new String[] {
                                WuiMessageDialogParam.YES_BUTTON_VIEWABLE,
                                WuiMessageDialogParam.NO_BUTTON_VIEWABLE }));
    }
    
    /**
     * Checks that the new glossary can be added to the project's glossary item, given its prepared
     * path, descriptive location and name. A local glossary has no API key, so null is passed.
     * Validator failures are rethrown as ActionServiceException with the cause.
     */
    private void validateGlossary(
            final CreateLocalGlossaryActionParameter param,
            final GlossaryProjectConfigurationItem glossaryConfigurationItem,
            final String glossaryPath,
            final LocalGlossaryConnectionDescriptor descriptor) {
        try {
            final String apiKey = null;
            
            getGlossaryValidator().checkAddingGlossary(glossaryConfigurationItem,
                    glossaryPath, apiKey, descriptor.getDescriptiveLocation(),
                    param.getGlossaryName());
        } catch (final GlossaryValidatorException e) {
            throw new ActionServiceException(e.getMessage(), e);
        }
    }
    
    /**
     * Rejects activation unless the map's command id is createLocalGlossary, then stores it for
     * getCommandId, which showWarning uses for the pending item.
     */
    @Override
    protected void activate(final Map<String, Object> map) {
        validateCommandId("createLocalGlossary", map); //$NON-NLS-1$
        
        saveCommandId(map);
    }
    
    protected void addAppResourcesService(final AppResourcesService service) {
        setAppResourcesService(service);
    }
    
    /**
     * Checks run in the order name, path, target locale, dialog id, and the first empty value
     * throws. The first three use localized messages with the true flag; the dialog id check uses
     * the fixed EMPTY_DIALOG_ID text. The target locale is only checked for presence here;
     * provideTargetLocale parses it later.
     */
    @Override
    protected void checkParameter(final Object parameter)
            throws ActionServiceException {
        final CreateLocalGlossaryActionParameter param =
                (CreateLocalGlossaryActionParameter) parameter;
        if (StringUtils.isEmpty(param.getGlossaryName())) {
            throw new ActionServiceException(
                    GLOSSARY_NAME_MUST_BE_SPECIFIED_VIEWABLE, true);
        }
        
        if (StringUtils.isEmpty(param.getGlossaryPath())) {
            throw new ActionServiceException(
                    GLOSSARY_PATH_SHOULD_BE_SPECIFIED_VIEWABLE, true);
        }
        
        if (StringUtils.isEmpty(param.getTargetLocale())) {
            throw new ActionServiceException(
                    TARGET_LOCALE_MUST_BE_SPECIFIED_VIEWABLE, true);
        }
        
        if (StringUtils.isEmpty(param.getDialogId())) {
            throw new ActionServiceException(EMPTY_DIALOG_ID);
        }
    }
    
    @Override
    protected void longProcess(final ProgressActionData data)
            throws ActionServiceException {
        final CreateLocalGlossaryActionParameter param =
                (CreateLocalGlossaryActionParameter) data.getActionParam();
        
        // Stays null if the glossaries directory cannot be resolved. The IOException is only
        // logged, and because equals(null) is false, any chosen path then counts as non-default.
        String defaultGlossaryLocationPath = null;
        try {
            defaultGlossaryLocationPath =
                    getAppResourcesService().getGlossariesDir().getAbsolutePath();
        } catch (final IOException e) {
            LOG.error(e.getMessage());
        }
        final ProjectManagerService projectManagerService =
                ContextHolder.getContext().getProjectManager();
        
        final UpdatableConfigurationItemHolder currentApplicationItemHolder =
                projectManagerService.getCurrentApplicationConfigurationItemHolder();
        final WarningsConfigurationItem warningsItem =
                currentApplicationItemHolder
                        .getProjectConfigurationItem(WarningsConfigurationItem.class);
        
        // The warning appears only when all three conditions hold: the user has not yet confirmed,
        // this warning is enabled, and the chosen path differs from the default directory. The
        // comparison is exact string equality, so a default of /data/glossaries and a choice of
        // /data/glossaries/ still differ. After a Yes, proceed is true and this same choice takes
        // the else branch.
        if (!param.isProceed()
                && warningsItem
                        .isShowChangeDefaultLocationTmGlossaryBlocklistWarn()
                && !param.getGlossaryPath().equals(defaultGlossaryLocationPath)) {
            showWarning(data, param);
        } else {
            // The chosen folder is stored as the application's glossary path before any project
            // check, so it stays saved even if a later step throws.
            final ProjectPathsConfigurationItem projectPathsConfigurationItem =
                    currentApplicationItemHolder
                            .getProjectConfigurationItem(
                                    ProjectPathsConfigurationItem.class);
            projectPathsConfigurationItem.setGlossaryPath(param.getGlossaryPath());
            currentApplicationItemHolder.updateProjectConfigurationItem(projectPathsConfigurationItem);
            checkMlProject(param);
            
            final MlProject mlProject =
                    provideProjectManager().getMlProject(param.getMlProjectId());
            final Locale targetLocale = provideTargetLocale(param);
            final BlProject currentBlProject = mlProject.getBlProject(targetLocale);
            checkBlProject(currentBlProject);
            
            // Progress reporting starts only after the projects are resolved, so the project and
            // locale failures above happen before notifyStart.
            final ProcessMonitor monitor = createDefaultProcessMonitor(data);
            notifyStart(data);
            
            GlossaryProjectConfigurationItem glossaryConfigurationItem =
                    currentBlProject
                            .getProjectConfigurationItem(GlossaryProjectConfigurationItem.class);
            
            final String glossaryPath = prepareGlossaryPath(param);
            
            // The source locale comes from the multilingual project. checkLocalesMatch then
            // compares the descriptor's locales with the project's source and target locales.
            final Locale sourceLocale = mlProject.getSourceLocale();
            final LocalGlossaryConnectionDescriptor localDescriptor =
                    getGlossaryService().createLocalGlossaryDescriptor(
                            glossaryPath,
                            param.getGlossaryName(),
                            sourceLocale,
                            targetLocale,
                            param.isReadOnly(),
                            param.isSelected());
            
            checkLocalesMatch(mlProject.getSourceLocale(),
                    mlProject.getTargetLocales(),
                    localDescriptor.getSourceLocale(),
                    localDescriptor.getTargetLocale());
            
            GlossaryConnectionDescriptor descriptorFromProject;
            
            final ObjectHolder<String> glossaryRestrictionErrorMessage =
                    new ObjectHolder<String>();
            
            // Short-circuits, so the restriction service is consulted only for a glossary that is
            // to be selected. When it refuses, its message is read from
            // glossaryRestrictionErrorMessage.
            final boolean displayTmRestrictionError =
                    localDescriptor.isSelected()
                            && !getGlossaryRestrictionsService().canSelectGlossary(
                                    localDescriptor,
                                    glossaryConfigurationItem,
                                    glossaryRestrictionErrorMessage);
            
            // On refusal the glossary is neither validated nor created. An error dialog is shown,
            // the create dialog stays open, the monitor is not marked finished, and the local
            // descriptor is what gets passed on.
            if (displayTmRestrictionError) {
                descriptorFromProject = localDescriptor;
                displaySimpleMessage(data, WuiMessageDialogParam.DialogType.ERROR,
                        WuiMessageDialogParam.ERROR_TITLE_VIEWABLE,
                        glossaryRestrictionErrorMessage.getObject());
            } else {
                // Order matters here. Validation comes before creation. The project item is saved
                // before the quick tools list receives the descriptor. The dialog closes and the
                // views refresh only after both steps succeed.
                validateGlossary(param, glossaryConfigurationItem, glossaryPath,
                        localDescriptor);
                descriptorFromProject =
                        addGlossaryInProject(currentBlProject,
                                glossaryConfigurationItem, localDescriptor);
                addGlossaryToQtGlossary(descriptorFromProject);
                
                monitor.finished();
                closeCreateGlossaryDialog(param);
                refreshProjectGlossaryGrid();
                refreshEditor();
            }
            
            // Set in both branches, so the next sequenced step receives either the created
            // descriptor or, after a refusal, the local one.
            data.getSequencerData().setEventParam(
                    new ImportIntoNewGlossaryEventParam(descriptorFromProject));
        }
    }
    
    /**
     * Clears the service only when the one being removed equals the current one, so removing a
     * different service leaves the field unchanged.
     */
    protected void removeAppResourcesService(
            final AppResourcesService service) {
        if (getAppResourcesService().equals(service)) {
            setAppResourcesService(null);
        }
    }
    
}
