/*
 * Connects an ML project to a remote glossary of type "http", "gl" or "wfa" and, for "http" only,
 * can also add the same URL as a blacklist. checkParameter rejects bad input. longProcess asks the
 * restriction service whether remote glossaries are allowed, then proceedConnect builds a
 * descriptor for the connection type and hands it to createGlossary. createGlossary opens the
 * descriptor, checks its locales against the project, adds it to the matching BL project, closes
 * the dialog and refreshes the views. createBlacklist repeats those steps for a blacklist, and it
 * runs only after the glossary was actually added. The blacklist service is held in a field that
 * is set and cleared through synchronized accessors.
 */
package org.brarimex.editor.glossary.desktop.actions;

import java.util.List;

import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.blacklist.descriptors.HttpBlacklistConnectionDescriptor;
import org.brarimex.editor.blacklist.services.BlacklistProjectConfigurationItem;
import org.brarimex.editor.blacklist.services.BlacklistService;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.ObjectHolder;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.glossary.actions.AbstractGlossaryAction;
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
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.ProjectGrid;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.foundation.locale.Locale;

public class ConnectToRemoteGlossaryAction extends AbstractGlossaryAction {

    /**
     * Plain format strings like this one go into exceptions thrown without the true flag, while
     * the _VIEWABLE texts are looked up in Messages by key.
     */
    protected static final String BAD_CONNECTION_TYPE = "Glossary type %s is not valid remote type";

    protected static final String BLACKLIST_ALREADY_ADDED_VIEWABLE = Messages
            .getString("ConnectToRemoteGlossaryAction.4");

    protected static final String BLACKLIST_NOT_SUPPORTED = "Creating blacklist not supported for %s";

    /**
     * Formatted with the requested symbolic name when a blacklist of that name already exists.
     */
    protected static final String BLACKLIST_WITH_NAME_ALREADY_ADDED_VIEWABLE = Messages
            .getString("ConnectToRemoteGlossaryAction.5");

    protected static final String CONNECTION_SUCCESSFUL = "connectionSuccessful";

    protected static final String CONNECTION_TYPE_EMPTY = "Connection type is empty string";

    protected static final String EMPTY_NAME_VIEWABLE = Messages.getString("ConnectToRemoteGlossaryAction.0");

    protected static final String EMPTY_URL_PARAM_VIEWABLE = Messages.getString("ConnectToRemoteGlossaryAction.1");

    protected static final String GLOSSARY_API_KEY_SHOULD_BE_SET_VIEWABLE = Messages
            .getString("ConnectToRemoteGlossaryAction.7");

    protected static final String GLOSSARY_CONFIG_ITEM_NULL = "Glossary Configuration Item is null";

    protected static final String GLOSSARY_PROJ_CONFIG_ITEM_NULL = "GlossaryProjectConfigurationItem is null";

    protected static final String MLPROJECTID_EMPTY = "mlProjectId not specified";

    /**
     * Formatted with the glossary's source locale code in checkSourceLocales; the target variant
     * below gets the target locale code in checkTargetLocales.
     */
    protected static final String SOURCE_LANGUAGES_DOESNT_MATCH_VIEWABLE = Messages
            .getString("ConnectToRemoteGlossaryAction.2");

    protected static final String TARGET_LANGUAGES_DOESNT_MATCH_VIEWABLE = Messages
            .getString("ConnectToRemoteGlossaryAction.3");

    protected static final String URL_NOT_SPECIFIED_VIEWABLE = Messages.getString("ConnectToRemoteGlossaryAction.6");

    /**
     * Accessed only through the synchronized getter and setter, so a service set or cleared on one
     * thread is seen by the action thread.
     */
    private BlacklistService _blacklistService;
    private final GlossaryValidator _glossaryValidator;

    /**
     * Delegates with a null validator, which the other constructor replaces with a default
     * GlossaryValidator.
     */
    public ConnectToRemoteGlossaryAction() {
        this(null);
    }

    /**
     * Any null argument becomes a new GlossaryValidator, so _glossaryValidator is never null;
     * checkParameter does not use this field and builds its own validator.
     */
    protected ConnectToRemoteGlossaryAction(GlossaryValidator glossaryValidator) {
        _glossaryValidator = glossaryValidator != null ? glossaryValidator : new GlossaryValidator();
    }

    @Override
    public Class<?> getParameterClass() {
        return ConnectToRemoteGlossaryActionParameter.class;
    }

    /**
     * Returns true when the item already holds a blacklist with this URL or this symbolic name,
     * and shows one error dialog. The URL message wins when both match. descriptiveLocation is
     * passed as the id to exclude from the URL check, and the name check excludes none. isDesktop
     * is not read.
     */
    private boolean checkAddingBlacklist(BlacklistProjectConfigurationItem item, String blacklistUrl,
            String descriptiveLocation, String symbolicName, ProgressActionData progressActionData, boolean isDesktop) {
        boolean containsBlacklist = checkLocation(item, blacklistUrl, descriptiveLocation);
        boolean alreadyAddedDescriptor = checkSymbName(item, symbolicName, null);

        if (containsBlacklist) {
            displaySimpleMessage(progressActionData, WuiMessageDialogParam.DialogType.ERROR,
                    WuiMessageDialogParam.ERROR_TITLE_VIEWABLE, BLACKLIST_ALREADY_ADDED_VIEWABLE);
        } else if (alreadyAddedDescriptor) {
            displaySimpleMessage(progressActionData, WuiMessageDialogParam.DialogType.ERROR,
                    WuiMessageDialogParam.ERROR_TITLE_VIEWABLE,
                    String.format(BLACKLIST_WITH_NAME_ALREADY_ADDED_VIEWABLE, symbolicName));
        }

        return containsBlacklist || alreadyAddedDescriptor;
    }

    private boolean checkLocation(BlacklistProjectConfigurationItem item, String blacklistUrl,
            String blacklistIdToExclude) {
        return item.containsBlacklistWithUrl(blacklistUrl, blacklistIdToExclude);
    }

    private boolean checkSymbName(BlacklistProjectConfigurationItem item, String symbolicName, String blacklistId) {
        return item.containsBlacklistWithSimbolicName(symbolicName, blacklistId);
    }

    /**
     * Unlike the source check, a target mismatch throws and aborts the connection. The true flag
     * is the one used for user-facing messages, and the matching rule itself lives in
     * ProjectLocalesChecker.
     */
    private void checkTargetLocales(List<Locale> mlProjectTargetLocales, Locale targetLocale,
            ProjectLocalesChecker projectLocalesChecker) {
        if (!projectLocalesChecker.isLocaleContaintedInSupportedLocales(mlProjectTargetLocales, targetLocale)) {
            throw new ActionServiceException(String.format(TARGET_LANGUAGES_DOESNT_MATCH_VIEWABLE,
                    targetLocale.getCode()), true);
        }
    }

    /**
     * Builds an HTTP blacklist from the same URL, name and target locale as the glossary and opens
     * it. The project is then chosen by the locale the opened descriptor reports, not by the
     * requested one. No source locale check is made for blacklists.
     */
    private void createBlacklist(MlProject mlProject, String url, boolean useObfuscatedUrl, ProcessMonitor monitor,
            ConnectToRemoteGlossaryActionParameter param, ProgressActionData progressActionData,
            ProjectLocalesChecker projectLocalesChecker) {
        Locale target = Locale.makeLocale(param.getTargetLocale());

        String name = param.getGlossaryName();

        HttpBlacklistConnectionDescriptor remoteData = getBlacklistService()
                .createHttpBlacklistDescriptor(url, name, target, param.isReadOnly(), param.isSelected(),
                        useObfuscatedUrl);

        HttpBlacklistConnectionDescriptor newDescriptor = (HttpBlacklistConnectionDescriptor) getBlacklistService()
                .openDescriptor(remoteData, true, monitor);

        Locale glossaryTargetLocale = newDescriptor.getTargetLocale();

        checkTargetLocales(mlProject.getTargetLocales(), glossaryTargetLocale, projectLocalesChecker);

        // The BL project is looked up by the project locale that matches, which need not equal the
        // glossary's own locale.
        Locale suggestedProjectLocale = projectLocalesChecker.findMatchingLocaleInSupportedLocales(
                mlProject.getTargetLocales(), glossaryTargetLocale);

        BlProject currentBlProject = mlProject.getBlProject(suggestedProjectLocale);

        BlacklistProjectConfigurationItem item = currentBlProject
                .getProjectConfigurationItem(BlacklistProjectConfigurationItem.class);

        boolean containsBlacklist = checkAddingBlacklist(item, newDescriptor.getUrl(),
                newDescriptor.getDescriptiveLocation(), name, progressActionData, ContextHolder.getContext().isDesktop());

        // A duplicate is only reported, not thrown, so the monitor still finishes, the dialog
        // still closes and the views still refresh.
        if (!containsBlacklist) {
            getBlacklistService().addBlacklist(item, newDescriptor);

            // The item is written back after the add; without this the BL project would not see
            // the new blacklist.
            currentBlProject.updateProjectConfigurationItem(item);
        }

        monitor.finished();

        WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);

        atomicCloseDialog(dialog, param.getDialogId());

        refreshProjectBlacklistPerspective();
        refreshEditor();
    }

    /**
     * Returns true if the glossary was added. It returns false if the source locale mismatched;
     * then an error dialog is shown, nothing is added and the dialog stays open. A target mismatch
     * or a validator rejection throws instead. Any GlossaryServiceException from opening or adding
     * is rethrown as an ActionServiceException that carries its localized message.
     */
    private boolean createGlossary(MlProject mlProject, String name, String dialogId, ProcessMonitor monitor,
            RemoteGlossaryConnectionDescriptor remoteData, boolean isDesktop, ProgressActionData data,
            ProjectLocalesChecker projectLocalesChecker) {
        try {
            RemoteGlossaryConnectionDescriptor newDescriptor = (RemoteGlossaryConnectionDescriptor) getGlossaryService()
                    .openDescriptor(remoteData, true, monitor);

            boolean sourceLocaleMismatch = checkSourceLocales(mlProject.getSourceLocale(),
                    newDescriptor.getSourceLocale(), isDesktop, data, projectLocalesChecker);

            if (!sourceLocaleMismatch) {
                Locale glossaryTargetLocale = newDescriptor.getTargetLocale();

                checkTargetLocales(mlProject.getTargetLocales(), glossaryTargetLocale, projectLocalesChecker);

                Locale suggestedProjectLocale = projectLocalesChecker.findMatchingLocaleInSupportedLocales(
                        mlProject.getTargetLocales(), glossaryTargetLocale);

                BlProject currentBlProject = mlProject.getBlProject(suggestedProjectLocale);

                GlossaryProjectConfigurationItem item = currentBlProject
                        .getProjectConfigurationItem(GlossaryProjectConfigurationItem.class);

                // A rejection from the validator becomes a user-facing ActionServiceException
                // before anything is added to the item.
                try {
                    _glossaryValidator.checkAddingGlossary(item, newDescriptor.getUrl(),
                            newDescriptor.getDescriptiveLocation(), name);
                } catch (GlossaryValidatorException e) {
                    throw new ActionServiceException(e.getLocalizedMessage(), e, true);
                }

                // Order matters: add to the item, write the item back, then finish the monitor,
                // close the dialog and refresh, so the refreshed views already contain the
                // glossary.
                getGlossaryService().addGlossary(item, newDescriptor);

                currentBlProject.updateProjectConfigurationItem(item);

                monitor.finished();

                WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);

                atomicCloseDialog(dialog, dialogId);

                refreshProjectGlossaryPerspective();
                refreshEditor();
            }
            return !sourceLocaleMismatch;
        } catch (GlossaryServiceException e) {
            throw new ActionServiceException(e.getLocalizedMessage(), e, true);
        }
    }

    private synchronized BlacklistService getBlacklistService() {
        return _blacklistService;
    }

    /**
     * checkMlProject runs before the monitor is created and the start is announced.
     */
    private void proceedConnect(ProgressActionData data, ConnectToRemoteGlossaryActionParameter param,
            ProjectLocalesChecker projectLocalesChecker) {

        checkMlProject(param);

        ProcessMonitor monitor = createDefaultProcessMonitor(data);

        notifyStart(data);

        String mlProjectId = param.getMlProjectId();

        MlProject mlProject = provideProjectManager().getMlProject(mlProjectId);

        String url = param.getUrl();

        org.brarimex.foundation.locale.Locale source = Locale.makeLocale(param.getSourceLocale());
        org.brarimex.foundation.locale.Locale target = Locale.makeLocale(param.getTargetLocale());

        boolean readOnly = param.isReadOnly();
        boolean selected = param.isSelected();

        // Fixed at false and passed to both the HTTP glossary descriptor and the later blacklist
        // descriptor.
        boolean useObfuscatedUrl = false;

        String name = param.getGlossaryName();

        String dialogId = param.getDialogId();

        boolean createBlacklist = param.isCreateBlacklist();

        // The checkbox choice is saved before connecting, so it is kept even if the connection
        // later fails.
        storeCreateBlacklistOption(createBlacklist, mlProject);

        String connectionType = param.getConnectionType();

        // For "wfa" the user's URL is replaced by a connection string built from the API key, and
        // that string is also what createBlacklist would receive. An unknown type throws
        // GlossaryServiceException here, outside createGlossary's try, so it is not turned into an
        // ActionServiceException.
        Object o;
        if ("http".equals(connectionType)) {
            o = getGlossaryService().createHttpGlossaryDescriptor(url, name, source, target, readOnly, selected,
                    useObfuscatedUrl);
        } else if ("gl".equals(connectionType)) {
            o = getGlossaryService().createGlGlossaryDescriptor(url, name, source, target, readOnly, selected);
        } else if ("wfa".equals(connectionType)) {
            url = WfaGlossaryUrlHelper.createConnectionString(param.getApiKey());

            o = getGlossaryService().createWfaGlossaryDescriptor(url, name, source, target, readOnly, selected);
        } else {
            throw new GlossaryServiceException(String.format("%s is unknown remote glossary type", connectionType));
        }

        boolean glossaryAdded = createGlossary(mlProject, name, dialogId, monitor,
                (RemoteGlossaryConnectionDescriptor) o, ContextHolder.getContext().isDesktop(), data,
                projectLocalesChecker);

        // Only "http" can get here with the flag set, because checkParameter rejects it for "gl"
        // and "wfa". A glossary rejected for its source locale gets no blacklist either.
        if (createBlacklist && glossaryAdded) {
            createBlacklist(mlProject, url, useObfuscatedUrl, monitor, param, data, projectLocalesChecker);
        }
    }

    /**
     * Sets the grid's glossary-refresh flag, the same one the glossary variant sets, and pushes
     * the grid state through createState.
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

    private synchronized void setBlacklistService(BlacklistService blacklistService) {
        _blacklistService = blacklistService;
    }

    /**
     * Saved on the ML project's UserSelectionsConfigurationItem and written back so the dialog can
     * offer the same choice next time.
     */
    private void storeCreateBlacklistOption(boolean createBlacklist, MlProject mlProject) {
        UserSelectionsConfigurationItem userSelectionsItem = mlProject
                .getProjectConfigurationItem(UserSelectionsConfigurationItem.class);

        userSelectionsItem.setCreateBlacklistFromGlossaryDialog(createBlacklist);

        mlProject.updateProjectConfigurationItem(userSelectionsItem);
    }

    /**
     * Registration hook; the service replaces any previous one.
     */
    protected void addBlacklistService(BlacklistService blacklistService) {
        setBlacklistService(blacklistService);
    }

    /**
     * Checks run in order: the type is non-empty, the validator accepts it as remote, the name is
     * non-empty, no blacklist is requested for "gl" or "wfa", and "wfa" needs an API key while the
     * other types need a URL. For example, "wfa" with createBlacklist set fails with
     * BLACKLIST_NOT_SUPPORTED even when the API key is empty, because that check comes first.
     */
    @Override
    protected void checkParameter(Object parameter) {
        ConnectToRemoteGlossaryActionParameter param = (ConnectToRemoteGlossaryActionParameter) parameter;

        String connectionType = param.getConnectionType();

        if (StringUtils.isEmpty(connectionType)) {
            throw new ActionServiceException(CONNECTION_TYPE_EMPTY);
        }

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
     * Returns true on a mismatch, which is the reverse of the usual sense. It shows an error
     * dialog instead of throwing, which lets createGlossary stop quietly. isDesktop is not read.
     */
    protected boolean checkSourceLocales(Locale mlProjectSourceLocale, Locale sourceLocale, boolean isDesktop,
            ProgressActionData data, ProjectLocalesChecker projectLocalesChecker) {

        boolean sourceLocaleMismatch = false;

        if (!projectLocalesChecker.singlePairLocalesMatchCheck(mlProjectSourceLocale, sourceLocale)) {
            sourceLocaleMismatch = true;

            displaySimpleMessage(data, WuiMessageDialogParam.DialogType.ERROR,
                    WuiMessageDialogParam.ERROR_TITLE_VIEWABLE,
                    String.format(SOURCE_LANGUAGES_DOESNT_MATCH_VIEWABLE, sourceLocale.getCode()));
        }

        return sourceLocaleMismatch;
    }

    /**
     * The restriction service fills restrictionErrorMessage when it refuses, and that text is
     * shown as the error. One ProjectLocalesChecker is created per run and shared by every locale
     * check below.
     */
    @Override
    protected void longProcess(ProgressActionData data) {
        ConnectToRemoteGlossaryActionParameter param = (ConnectToRemoteGlossaryActionParameter) data.getActionParam();

        ObjectHolder<String> restrictionErrorMessage = new ObjectHolder<String>();

        ProjectLocalesChecker projectLocalesChecker = new ProjectLocalesChecker();

        boolean actionAllowed = getGlossaryRestrictionsService().canWorkWithRemoteGlossary(restrictionErrorMessage);

        if (actionAllowed) {
            proceedConnect(data, param, projectLocalesChecker);
        } else {
            displaySimpleMessage(data, WuiMessageDialogParam.DialogType.ERROR,
                    WuiMessageDialogParam.ERROR_TITLE_VIEWABLE, restrictionErrorMessage.getObject());
        }
    }

    /**
     * Clears the field only if the given service is the current one, so removing an older service
     * does not drop a newer one.
     */
    protected void removeBlacklistService(BlacklistService blacklistService) {
        if (blacklistService.equals(getBlacklistService())) {
            setBlacklistService(null);
        }
    }
}
