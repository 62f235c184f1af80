/*
 * Connects a multilingual project to a remote glossary of type http, wfa or gl, entered in a
 * dialog, and can also connect a blacklist from the same http URL. checkParameter rejects bad
 * input before work starts. longProcess checks the glossary restrictions. proceedConnect then
 * builds a descriptor for the connection type. createGlossary opens it, checks its locales against
 * the project, stores it in the BL project picked by target locale and copies it into the
 * quick-tools glossary list. If that succeeded and a blacklist was requested, createBlacklist
 * repeats the same steps through the blacklist service. Each completed step closes the dialog and
 * queues grid and editor refreshes.
 */
package org.brarimex.editor.glossary.actions;

import java.util.Arrays;
import java.util.List;

import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.blacklist.descriptors.HttpBlacklistConnectionDescriptor;
import org.brarimex.editor.blacklist.services.BlacklistConnectionDescriptor;
import org.brarimex.editor.blacklist.services.BlacklistProjectConfigurationItem;
import org.brarimex.editor.blacklist.services.BlacklistService;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.ObjectHolder;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.glossary.descriptors.GlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.descriptors.RemoteGlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.services.GlossaryProjectConfigurationItem;
import org.brarimex.editor.glossary.services.GlossaryServiceException;
import org.brarimex.editor.glossary.services.WfaGlossaryUrlHelper;
import org.brarimex.editor.glossary.validation.GlossaryValidator;
import org.brarimex.editor.glossary.validation.GlossaryValidatorException;
import org.brarimex.editor.preferences.services.items.UserSelectionsConfigurationItem;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.ProjectLocalesChecker;
import org.brarimex.editor.quicktools.services.items.QtBlacklistConfigurationItem;
import org.brarimex.editor.quicktools.services.items.QtGlossaryConfigurationItem;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.ProjectGrid;
import org.brarimex.editor.wui.elements.QtBlacklistElement;
import org.brarimex.editor.wui.elements.QtGlossaryElement;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.foundation.locale.Locale;

public class ConnectToRemoteGlossaryAction extends AbstractGlossaryAction {

    /**
     * Constants ending in _VIEWABLE are localized through Messages and are passed with the true
     * flag where thrown; the others are fixed format strings.
     */
    protected static final String BAD_CONNECTION_TYPE = "Glossary type %s is not valid remote type";

    protected static final String BLACKLIST_ALREADY_ADDED_VIEWABLE = Messages.getString("ConnectToRemoteGlossaryAction.4"); //$NON-NLS-1$

    protected static final String BLACKLIST_NOT_SUPPORTED = "Creating blacklist not supported for %s";

    /**
     * Format string that String.format fills with the requested symbolic name.
     */
    protected static final String BLACKLIST_WITH_NAME_ALREADY_ADDED_VIEWABLE = Messages.getString("ConnectToRemoteGlossaryAction.5"); //$NON-NLS-1$

    protected static final String CONNECTION_SUCCESSFUL = "connectionSuccessful";

    protected static final String CONNECTION_TYPE_EMPTY = "Connection type is empty string";

    protected static final String EMPTY_NAME_VIEWABLE = Messages.getString("ConnectToRemoteGlossaryAction.0");

    protected static final String EMPTY_URL_PARAM_VIEWABLE = Messages.getString("ConnectToRemoteGlossaryAction.1");

    protected static final String GLOSSARY_API_KEY_SHOULD_BE_SET_VIEWABLE = Messages.getString("ConnectToRemoteGlossaryAction.7");

    protected static final String GLOSSARY_CONFIG_ITEM_NULL = "Glossary Configuration Item is null";

    protected static final String GLOSSARY_PROJ_CONFIG_ITEM_NULL = "GlossaryProjectConfigurationItem is null";

    protected static final String MLPROJECTID_EMPTY = "mlProjectId not specified";

    /**
     * Filled with the code of the glossary's source locale.
     */
    protected static final String SOURCE_LANGUAGES_DOESNT_MATCH_VIEWABLE = Messages.getString("ConnectToRemoteGlossaryAction.2"); //$NON-NLS-1$

    /**
     * Filled with the code of the glossary's target locale.
     */
    protected static final String TARGET_LANGUAGES_DOESNT_MATCH_VIEWABLE = Messages.getString("ConnectToRemoteGlossaryAction.3"); //$NON-NLS-1$

    protected static final String URL_NOT_SPECIFIED_VIEWABLE = Messages.getString("ConnectToRemoteGlossaryAction.6"); //$NON-NLS-1$

    /**
     * Set and cleared at runtime through addBlacklistService and removeBlacklistService, and read
     * and written only through the synchronized accessors; it stays null until a service is bound.
     */
    private BlacklistService _blacklistService;

    /**
     * Used only by createGlossary; checkParameter builds its own default validator instead.
     */
    private final GlossaryValidator _glossaryValidator;

    public ConnectToRemoteGlossaryAction() {
        // Delegates with null, which the protected constructor replaces with a default
        // GlossaryValidator.
        this(null);
    }

    /**
     * Lets a caller supply its own validator; null falls back to a new default instance.
     */
    protected ConnectToRemoteGlossaryAction(GlossaryValidator glossaryValidator) {
        _glossaryValidator = glossaryValidator == null ? new GlossaryValidator() : glossaryValidator;
    }

    @Override
    public Class<?> getParameterClass() {
        return ConnectToRemoteGlossaryActionParameter.class;
    }

    /**
     * Copies the new blacklist into the application-level quick-tools blacklist item; nothing
     * happens when that item is absent.
     */
    private void addBlacklistToQtBlacklist(HttpBlacklistConnectionDescriptor descriptor) {
        QtBlacklistConfigurationItem qtBlacklistItem = ContextHolder.getContext().getProjectManager()
                .getCurrentApplicationConfigurationItemHolder().getProjectConfigurationItem(QtBlacklistConfigurationItem.class);

        if (qtBlacklistItem != null) {
            BlacklistConnectionDescriptor qtBlacklist = getBlacklistService().replicateDescriptor(descriptor);
            // The client element is updated and its state queued only when the add returns
            // non-null.
            if (qtBlacklistItem.addBlacklistConnectionDescriptor(qtBlacklist) != null) {
                QtBlacklistElement qtBlacklistElement = getWuiElementHolder().getElement(QtBlacklistElement.class);
                qtBlacklistElement.setAddedBlacklists(Arrays.asList(qtBlacklist));
                createState(qtBlacklistElement);
            }
        }
    }

    /**
     * Glossary counterpart of addBlacklistToQtBlacklist: replicates the descriptor into the
     * quick-tools glossary item and pushes it to the client element.
     */
    private void addGlossaryToQtGlossary(RemoteGlossaryConnectionDescriptor descriptor) {
        QtGlossaryConfigurationItem qtGlossaryItem = ContextHolder.getContext().getProjectManager()
                .getCurrentApplicationConfigurationItemHolder().getProjectConfigurationItem(QtGlossaryConfigurationItem.class);

        if (qtGlossaryItem != null) {
            GlossaryConnectionDescriptor qtGlossary = getGlossaryService().replicateDescriptor(descriptor);
            if (qtGlossaryItem.addGlossaryConnectionDescriptor(qtGlossary) != null) {
                // The replica's validity is taken from the opened descriptor, and only after the
                // item has accepted it.
                qtGlossary.setValid(descriptor.isValid());
                QtGlossaryElement qtGlossaryElement = getWuiElementHolder().getElement(QtGlossaryElement.class);
                qtGlossaryElement.setAddedGlossaries(Arrays.asList(qtGlossary));
                createState(qtGlossaryElement);
            }
        }
    }

    /**
     * Checks for an existing blacklist first by location, then by symbolic name. It shows at most
     * one error message, and the location message wins when both match. It returns true if either
     * matches and never throws, so the caller decides whether to skip adding.
     */
    private boolean checkAddingBlacklist(BlacklistProjectConfigurationItem item,
                                         String blacklistUrl,
                                         String descriptiveLocation,
                                         String symbolicName,
                                         ProgressActionData progressActionData) {
        boolean containsBlacklist = checkLocation(item, blacklistUrl, descriptiveLocation);
        boolean alreadyAddedDescriptor = checkSymbName(item, symbolicName, null);

        if (containsBlacklist) {
            displaySimpleMessage(progressActionData,
                                 WuiMessageDialogParam.DialogType.ERROR,
                                 WuiMessageDialogParam.ERROR_TITLE_VIEWABLE,
                                 BLACKLIST_ALREADY_ADDED_VIEWABLE);
        } else if (alreadyAddedDescriptor) {
            displaySimpleMessage(progressActionData,
                                 WuiMessageDialogParam.DialogType.ERROR,
                                 WuiMessageDialogParam.ERROR_TITLE_VIEWABLE,
                                 String.format(BLACKLIST_WITH_NAME_ALREADY_ADDED_VIEWABLE, symbolicName));
        }
        return containsBlacklist || alreadyAddedDescriptor;
    }

    private boolean checkLocation(BlacklistProjectConfigurationItem item,
                                  String blacklistUrl,
                                  String blacklistIdToExclude) {
        return item.containsBlacklistWithUrl(blacklistUrl, blacklistIdToExclude);

    }

    private boolean checkSymbName(BlacklistProjectConfigurationItem item,
                                  String symbolicName,
                                  String blacklistId) {
        return item.containsBlacklistWithSimbolicName(symbolicName, blacklistId);
    }

    /**
     * Unlike the source check, a target mismatch throws and ends the whole action instead of only
     * showing a message.
     */
    private void checkTargetLocales(List<Locale> mlProjectTargetLocales,
                                    Locale targetLocale,
                                    ProjectLocalesChecker projectLocalesChecker) {
        if (!projectLocalesChecker.isLocaleContaintedInSupportedLocales(mlProjectTargetLocales, targetLocale)) {
            throw new ActionServiceException(String.format(TARGET_LANGUAGES_DOESNT_MATCH_VIEWABLE,
                                                           targetLocale.getCode()),
                                             true);
        }

    }

    /**
     * Builds an http blacklist descriptor from the user's URL, name and target locale, opens it
     * and checks its target locale. It adds the blacklist to the matching BL project unless
     * checkAddingBlacklist reports a duplicate. The quick-tools copy, monitor finish, dialog close
     * and refreshes run in both cases.
     */
    private void createBlacklist(MlProject mlProject,
                                 String url,
                                 boolean useObfuscatedUrl,
                                 ProcessMonitor monitor,
                                 ConnectToRemoteGlossaryActionParameter param,
                                 ProgressActionData progressActionData,
                                 ProjectLocalesChecker projectLocalesChecker) {
        Locale target = Locale.makeLocale(param.getTargetLocale());
        String name = param.getGlossaryName();

        HttpBlacklistConnectionDescriptor remoteData = getBlacklistService().createHttpBlacklistDescriptor(url,
                                                                                                          name,
                                                                                                          target,
                                                                                                          param.isReadOnly(),
                                                                                                          param.isSelected(),
                                                                                                          useObfuscatedUrl);

        // The descriptor returned by openDescriptor, not the one just built, supplies the target
        // locale, URL and location used below.
        HttpBlacklistConnectionDescriptor newDescriptor = (HttpBlacklistConnectionDescriptor) (getBlacklistService().openDescriptor(remoteData,
                                                                                                                                    true,
                                                                                                                                    monitor));
        Locale glossaryTargetLocale = newDescriptor.getTargetLocale();
        checkTargetLocales(mlProject.getTargetLocales(), glossaryTargetLocale, projectLocalesChecker);

        // The project target locale that the checker pairs with the blacklist's locale selects the
        // BL project. For example, with targets [de, fr] and a match on fr, the fr BL project
        // receives the item.
        Locale suggestedProjectLocale = projectLocalesChecker.findMatchingLocaleInSupportedLocales(mlProject.getTargetLocales(),
                                                                                                   glossaryTargetLocale);
        BlProject currentBlProject = mlProject.getBlProject(suggestedProjectLocale);

        BlacklistProjectConfigurationItem item = currentBlProject.getProjectConfigurationItem(BlacklistProjectConfigurationItem.class);

        boolean containsBlacklist = checkAddingBlacklist(item,
                                                         newDescriptor.getUrl(),
                                                         newDescriptor.getDescriptiveLocation(),
                                                         name,
                                                         progressActionData);

        if (!containsBlacklist) {
            getBlacklistService().addBlacklist(item, newDescriptor);
            // The changed configuration item is written back to the BL project only when something
            // was added.
            currentBlProject.updateProjectConfigurationItem(item);
        }

        addBlacklistToQtBlacklist(newDescriptor);

        // The monitor is finished before the dialog is closed and the views are refreshed.
        monitor.finished();
        WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
        atomicCloseDialog(dialog, param.getDialogId());
        refreshProjectBlacklistPerspective();
        refreshEditor();
    }

    /**
     * Opens the glossary descriptor and compares its source locale with the project's. On a
     * mismatch it shows a message and returns false without adding anything, and the dialog stays
     * open. Otherwise it checks the target locale, which throws on a mismatch, and validates
     * duplicates. It then adds and persists the glossary, mirrors it into quick-tools, closes the
     * dialog and returns true. Validator and glossary-service exceptions are rethrown as
     * ActionServiceException.
     */
    private boolean createGlossary(MlProject mlProject,
                                   String name,
                                   String dialogId,
                                   ProcessMonitor monitor,
                                   RemoteGlossaryConnectionDescriptor remoteData,
                                   ProgressActionData data,
                                   ProjectLocalesChecker projectLocalesChecker) {
        try {
            RemoteGlossaryConnectionDescriptor newDescriptor = (RemoteGlossaryConnectionDescriptor) (getGlossaryService().openDescriptor(remoteData,
                                                                                                                                         true,
                                                                                                                                         monitor));

            boolean sourceLocaleMismatch = checkSourceLocales(mlProject.getSourceLocale(),
                                                              newDescriptor.getSourceLocale(),
                                                              data,
                                                              projectLocalesChecker);

            if (!sourceLocaleMismatch) {
                Locale glossaryTargetLocale = newDescriptor.getTargetLocale();
                checkTargetLocales(mlProject.getTargetLocales(), glossaryTargetLocale, projectLocalesChecker);

                Locale suggestedProjectLocale = projectLocalesChecker.findMatchingLocaleInSupportedLocales(mlProject.getTargetLocales(),
                                                                                                           glossaryTargetLocale);
                BlProject currentBlProject = mlProject.getBlProject(suggestedProjectLocale);

                // The glossary is stored in the BL project of the matched target locale, not in
                // the multilingual project itself.
                GlossaryProjectConfigurationItem item = currentBlProject.getProjectConfigurationItem(GlossaryProjectConfigurationItem.class);
                try {
                    _glossaryValidator.checkAddingGlossary(item,
                                                           newDescriptor.getUrl(),
                                                           newDescriptor.getDescriptiveLocation(),
                                                           name);
                } catch (GlossaryValidatorException e) {
                    // The validator's localized message is passed through as the action error.
                    throw new ActionServiceException(e.getLocalizedMessage(), e, true);
                }

                getGlossaryService().addGlossary(item, newDescriptor);
                currentBlProject.updateProjectConfigurationItem(item);

                addGlossaryToQtGlossary(newDescriptor);

                monitor.finished();
                WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
                atomicCloseDialog(dialog, dialogId);

                refreshProjectGlossaryPerspective();
                refreshEditor();
            }
            // true means the glossary was added; proceedConnect uses it to decide whether to
            // create the blacklist.
            return !sourceLocaleMismatch;
        } catch (GlossaryServiceException e) {
            throw new ActionServiceException(e.getLocalizedMessage(), e, true);
        }
    }

    private synchronized BlacklistService getBlacklistService() {
        return _blacklistService;
    }

    /**
     * Runs the connect for an allowed request. It checks the project, starts the monitor and
     * builds a descriptor for the connection type. It then calls createGlossary, and
     * createBlacklist only when the glossary was added.
     */
    private void proceedConnect(ProgressActionData data,
                                ConnectToRemoteGlossaryActionParameter param,
                                ProjectLocalesChecker projectLocalesChecker) {
        checkMlProject(param);

        // The monitor is created and start is signalled before any descriptor work, so progress is
        // shown while remote descriptors are opened.
        ProcessMonitor monitor = createDefaultProcessMonitor(data);
        notifyStart(data);

        String mlProjectId = param.getMlProjectId();
        MlProject mlProject = provideProjectManager().getMlProject(mlProjectId);

        String url = param.getUrl();
        Locale source = null;
        Locale target = null;
        boolean readOnly = param.isReadOnly();
        boolean selected = param.isSelected();
        // Always false here, for both the http glossary and the blacklist built from it.
        boolean useObfuscatedUrl = false;
        String name = param.getGlossaryName();
        String dialogId = param.getDialogId();
        boolean createBlacklist = param.isCreateBlacklist();

        // Stored before the connection is tried, so the user's choice persists even when
        // connecting fails later.
        storeCreateBlacklistOption(createBlacklist, mlProject);

        GlossaryConnectionDescriptor descriptor;
        String connectionType = param.getConnectionType();
        if ("http".equals(connectionType)) {
            source = Locale.makeLocale(param.getSourceLocale());
            target = Locale.makeLocale(param.getTargetLocale());
            descriptor = getGlossaryService().createHttpGlossaryDescriptor(url,
                                                                           name,
                                                                           source,
                                                                           target,
                                                                           readOnly,
                                                                           selected,
                                                                           useObfuscatedUrl);
        } else if ("wfa".equals(connectionType)) {
            source = Locale.makeLocale(param.getSourceLocale());
            target = Locale.makeLocale(param.getTargetLocale());
            // The URL and API key are combined into one connection string. checkParameter rejects
            // blacklists for wfa, so this combined string never reaches createBlacklist.
            url = WfaGlossaryUrlHelper.createConnectionString(param.getUrl(), param.getApiKey());
            descriptor = getGlossaryService().createWfaGlossaryDescriptor(url,
                                                                          name,
                                                                          source,
                                                                          target,
                                                                          readOnly,
                                                                          selected);
        } else {

            if ("gl".equals(connectionType)) {

                // Source and target are still null for gl; the later locale checks use the locales
                // of the opened descriptor.
                descriptor = getGlossaryService().createGlGlossaryDescriptor(url,
                                                                             name,
                                                                             source,
                                                                             target,
                                                                             readOnly,
                                                                             selected);

            } else {
                // Only reachable if isRemote accepts a type other than http, wfa and gl. This
                // exception is raised outside createGlossary's try and so is not converted to
                // ActionServiceException.
                throw new GlossaryServiceException(String.format("%s is unknown remote glossary type", connectionType));
            }
        }

        boolean glossaryAdded = createGlossary(mlProject,
                                               name,
                                               dialogId,
                                               monitor,
                                               (RemoteGlossaryConnectionDescriptor) descriptor,
                                               data,
                                               projectLocalesChecker);

        // createGlossary may have returned early on a source mismatch. The blacklist step is
        // skipped in that case, leaving the dialog open.
        if (createBlacklist && glossaryAdded) {
            // Only http can reach here with createBlacklist set, so url is still the user's
            // unmodified http URL.
            createBlacklist(mlProject, url, useObfuscatedUrl, monitor, param, data, projectLocalesChecker);
        }
    }

    /**
     * Sets the grid's glossary-refresh flag and queues its state for the client.
     */
    private void refreshProjectBlacklistPerspective() {
        ProjectGrid projectGrid = getWuiElementHolder().getElement(ProjectGrid.class);
        projectGrid.setProjectGlossaryRefreshNeeded(true);
        createState(projectGrid);
    }

    private void refreshProjectGlossaryPerspective() {
        ProjectGrid projectGrid = getWuiElementHolder().getElement(ProjectGrid.class);
        projectGrid.setProjectGlossaryRefreshNeeded(true);
        createState(projectGrid);
    }

    /**
     * Synchronized together with getBlacklistService so that binding and unbinding are seen across
     * threads.
     */
    private synchronized void setBlacklistService(BlacklistService blacklistService) {
        _blacklistService = blacklistService;
    }

    /**
     * Saves the dialog's blacklist checkbox in the multilingual project's user-selections item and
     * writes the item back.
     */
    private void storeCreateBlacklistOption(boolean createBlacklist, MlProject mlProject) {
        UserSelectionsConfigurationItem userSelectionsItem = mlProject.getProjectConfigurationItem(UserSelectionsConfigurationItem.class);
        userSelectionsItem.setCreateBlacklistFromGlossaryDialog(createBlacklist);
        mlProject.updateProjectConfigurationItem(userSelectionsItem);
    }

    /**
     * Binding hook that stores the given service as the current blacklist service.
     */
    protected void addBlacklistService(BlacklistService blacklistService) {
        setBlacklistService(blacklistService);
    }

    @Override
    protected void checkParameter(Object parameter) {
        ConnectToRemoteGlossaryActionParameter param = (ConnectToRemoteGlossaryActionParameter) parameter;
        String connectionType = param.getConnectionType();

        if (StringUtils.isEmpty(connectionType)) {
            throw new ActionServiceException(CONNECTION_TYPE_EMPTY);
        }

        // A fresh default validator is used here, so an injected validator does not affect this
        // check.
        GlossaryValidator glossaryValidator = new GlossaryValidator();

        if (!glossaryValidator.isRemote(connectionType)) {
            throw new ActionServiceException(String.format(BAD_CONNECTION_TYPE, connectionType));
        }

        if (StringUtils.isEmpty(param.getGlossaryName())) {
            throw new ActionServiceException(EMPTY_NAME_VIEWABLE, true);
        }

        if (param.isCreateBlacklist()) {
            if ("gl".equals(connectionType) || "wfa".equals(connectionType)) {
                throw new ActionServiceException(String.format(BLACKLIST_NOT_SUPPORTED, connectionType));
            }
        }

        // wfa needs an API key but no URL check happens here; every other type needs a non-empty
        // URL.
        if ("wfa".equals(connectionType)) {
            if (StringUtils.isEmpty(param.getApiKey())) {
                throw new ActionServiceException(GLOSSARY_API_KEY_SHOULD_BE_SET_VIEWABLE, true);
            }
        } else {
            if (StringUtils.isEmpty(param.getUrl())) {
                throw new ActionServiceException(EMPTY_URL_PARAM_VIEWABLE, true);
            }
        }
    }

    /**
     * Returns true on a mismatch, the reverse of a match test. It shows an error dialog with the
     * glossary's source locale code instead of throwing, so the caller can stop quietly.
     */
    protected boolean checkSourceLocales(Locale mlProjectSourceLocale,
                                         Locale sourceLocale,
                                         ProgressActionData data,
                                         ProjectLocalesChecker projectLocalesChecker) {
        boolean sourceLocaleMismatch = false;
        if (!projectLocalesChecker.singlePairLocalesMatchCheck(mlProjectSourceLocale, sourceLocale)) {
            sourceLocaleMismatch = true;
            displaySimpleMessage(data,
                                 WuiMessageDialogParam.DialogType.ERROR,
                                 WuiMessageDialogParam.ERROR_TITLE_VIEWABLE,
                                 String.format(SOURCE_LANGUAGES_DOESNT_MATCH_VIEWABLE, sourceLocale.getCode()));
        }
        return sourceLocaleMismatch;
    }

    @Override
    protected void longProcess(ProgressActionData data) {
        ConnectToRemoteGlossaryActionParameter param = (ConnectToRemoteGlossaryActionParameter) data.getActionParam();
        // Filled by canWorkWithRemoteGlossary with the message that is shown when access is
        // refused.
        ObjectHolder<String> restrictionErrorMessage = new ObjectHolder<String>();
        // One checker per run, shared by the glossary and blacklist steps.
        ProjectLocalesChecker projectLocalesChecker = new ProjectLocalesChecker();
        boolean actionAllowed = getGlossaryRestrictionsService().canWorkWithRemoteGlossary(restrictionErrorMessage);

        if (actionAllowed) {
            proceedConnect(data, param, projectLocalesChecker);
        } else {
            displaySimpleMessage(data,
                                 WuiMessageDialogParam.DialogType.ERROR,
                                 WuiMessageDialogParam.ERROR_TITLE_VIEWABLE,
                                 restrictionErrorMessage.getObject());
        }
    }

    /**
     * Unbinding hook; the field is cleared only when the given service equals the bound one, so a
     * service bound in the meantime is kept.
     */
    protected void removeBlacklistService(BlacklistService blacklistService) {
        if (blacklistService.equals(getBlacklistService())) {
            setBlacklistService(null);
        }
    }
}
