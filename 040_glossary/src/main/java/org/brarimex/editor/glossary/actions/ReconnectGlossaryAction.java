/*
 * Reconnects remote glossaries of the bilingual project for one target locale, in two passes that
 * share one parameter object. When the show-notification-first flag is set, longProcess clears it,
 * stores the parameters as a pending item, and posts an editor alert with a countdown fragment
 * that carries the pending id. Otherwise each listed glossary descriptor is reopened and written
 * back into the glossary configuration item and the project. Each outcome is sorted as
 * reconnected, retryable or error. Reconnected names raise a success notice and UI refresh,
 * retryable ids are stored again as a narrowed pending item with a new alert, and the remaining
 * errors go to one error dialog.
 */
package org.brarimex.editor.glossary.actions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.actions.services.pending.NullPreprocessor;
import org.brarimex.editor.actions.services.pending.PendingItemHolder;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.glossary.descriptors.HttpGlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.descriptors.RemoteGlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.services.GlossaryProjectConfigurationItem;
import org.brarimex.editor.glossary.services.GlossaryServiceException;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.ExecutorCallType;
import org.brarimex.editor.wui.elements.NotificationType;
import org.brarimex.editor.wui.elements.Notifier;
import org.brarimex.editor.wui.elements.ProjectGrid;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.tm3.api.TmIoException;
import org.brarimex.tm3.api.TmNetworkException;
import org.brarimex.tm3.api.TmParseException;
import org.brarimex.tm3.api.TmRemoteServerException;

public class ReconnectGlossaryAction extends AbstractGlossaryAction {

    /**
     * Title of the success notification built in notifyGlossaryReconnectSuccess.
     */
    protected static final String CONNECTED_GLOSSARIES = Messages
            .getString("ReconnectGlossaryAction.3"); //$NON-NLS-1$

    protected static final String CONNECTING_IN = Messages.getString("ReconnectGlossaryAction.0"); //$NON-NLS-1$
    /**
     * Sent as a string because the countdown fragment is a String-to-String map; it is passed on
     * as the countdownStart value and nothing here reads it as a number.
     */
    protected static final String COUNTDOWN_START_VALUE = "10"; //$NON-NLS-1$
    protected static final String DISCONNECTED_GLOSSARIES = Messages
            .getString("ReconnectGlossaryAction.5"); //$NON-NLS-1$
    protected static final String GLOSSARY = Messages.getString("ReconnectGlossaryAction.6"); //$NON-NLS-1$
    protected static final String GLOSSARY_IS_REMOVED = Messages
            .getString("ReconnectGlossaryAction.8"); //$NON-NLS-1$
    /**
     * Format pattern with one %s slot, filled with the id that checkMlProject tried to look up.
     */
    protected static final String ML_PROJECT_FOR_SPECIFIED_ML_PROJECT_ID_S_IS_NULL = "MlProject for specified mlProjectId (%s) is null"; //$NON-NLS-1$
    protected static final String ML_PROJECT_ID_IS_NULL = "MlProject id is null"; //$NON-NLS-1$
    protected static final String TARGET_LOCALE_IS_NULL = "Target locale is null"; //$NON-NLS-1$

    protected static final String THE_FOLLOWING_GLOSSARIES_ARE_DISCONNECTED = Messages
            .getString("ReconnectGlossaryAction.2"); //$NON-NLS-1$

    protected static final String THE_FOLLOWING_GLOSSARIES_ARE_SUCCESSFULY_RECONNECTED = Messages
            .getString("ReconnectGlossaryAction.1"); //$NON-NLS-1$

    protected static final String THE_FOLLOWING_GLOSSARY_ERROR_S_OCCURRED_WHILE_TRYING_TO_CONNECT = Messages
            .getString("ReconnectGlossaryAction.4"); //$NON-NLS-1$

    /**
     * Thrown by checkParameter when the id set is null or empty, so later loops always have at
     * least one id.
     */
    protected static final String THERE_IS_NO_GLOSSARY_IDS = "There is no glossaryIds"; //$NON-NLS-1$

    protected static final String UNKNOWN_GLOSSARY_ERROR = Messages
            .getString("ReconnectGlossaryAction.7"); //$NON-NLS-1$

    /**
     * checkParameter, showReconnectResult and longProcess cast the action parameter to this type.
     */
    @Override
    public Class<?> getParameterClass() {
        return ReconnectGlossaryActionParameters.class;
    }

    private ProjectManagerService getProjectManagerService() {
        return ContextHolder.getContext().getProjectManager();
    }

    /**
     * Builds a two-fragment message: a text fragment listing the names, then a countdown fragment
     * carrying the pending id and the ACTION call type. Both fragments are kept in one list so
     * they are shown as one alert.
     */
    private void notifyErrorOccurred(Set<String> disconnectedGlossaries, String pendingId) {
        String errorMessage = prepareErrorMessage(disconnectedGlossaries);
        List<Object> message = new ArrayList<Object>();

        Map<String, String> messageFragment = new HashMap<String, String>();
        messageFragment.put("type", "text"); //$NON-NLS-1$ //$NON-NLS-2$
        messageFragment.put("content", errorMessage); //$NON-NLS-1$
        message.add(messageFragment);

        Map<String, String> reconnectFragment = new HashMap<String, String>();
        reconnectFragment.put("type", "countdown"); //$NON-NLS-1$ //$NON-NLS-2$
        reconnectFragment.put("countdownStart", COUNTDOWN_START_VALUE); //$NON-NLS-1$
        reconnectFragment.put("pendingId", pendingId); //$NON-NLS-1$
        reconnectFragment.put("requestType", ExecutorCallType.ACTION.name()); //$NON-NLS-1$
        message.add(reconnectFragment);

        Notifier notifier = getWuiElementHolder().getElement(Notifier.class);
        // The Notifier comes from the shared element holder, so its setters and createState run
        // under its lock. Another block that locks the same notifier cannot mix its title or
        // message into this alert.
        synchronized(notifier) {
            notifier.setNotificationType(NotificationType.EDITOR_ALERT);
            notifier.setTitle(DISCONNECTED_GLOSSARIES);
            notifier.setMessage(message);
            createState(notifier);
        }
    }

    private void notifyGlossaryReconnectSuccess(Set<String> connectedGlossaries) {
        List<Object> message = new ArrayList<Object>();
        Map<String, String> messageFragment = new HashMap<String, String>();
        messageFragment.put("type", "text"); //$NON-NLS-1$ //$NON-NLS-2$
        messageFragment.put("content", prepareSuccessMessage(connectedGlossaries)); //$NON-NLS-1$
        message.add(messageFragment);

        Notifier notifier = getWuiElementHolder().getElement(Notifier.class);
        synchronized(notifier) {
            notifier.setNotificationType(NotificationType.SUCCESS_NOTIFICATION);
            notifier.setTitle(CONNECTED_GLOSSARIES);
            notifier.setMessage(message);
            createState(notifier);
        }
    }

    /**
     * Example: the map {"Terms": "Timeout"} gives the header, "<br/>", then "Timeout (" + GLOSSARY
     * + "Terms)<br/>". GLOSSARY is appended directly before the key with no separator. Entry order
     * follows HashMap iteration, so it is unspecified.
     */
    private String prepareDialogMessage(Map<String, String> errorsMap) {
        StringBuilder builder = new StringBuilder();
        builder.append(THE_FOLLOWING_GLOSSARY_ERROR_S_OCCURRED_WHILE_TRYING_TO_CONNECT);
        builder.append("<br/>"); //$NON-NLS-1$
        errorsMap.entrySet().forEach(entry -> {
            builder.append(entry.getValue());
            builder.append(" "); //$NON-NLS-1$
            builder.append("(");//$NON-NLS-1$
            builder.append(GLOSSARY);
            builder.append(entry.getKey());
            builder.append(")");//$NON-NLS-1$
            builder.append("<br/>"); //$NON-NLS-1$
        });
        return builder.toString();
    }

    /**
     * The names are rendered through Set.toString, for example "[A, B]", in HashSet order.
     */
    private String prepareErrorMessage(Set<String> disconnectedGlossaries) {
        return THE_FOLLOWING_GLOSSARIES_ARE_DISCONNECTED + "<br/>" + disconnectedGlossaries + "<br/>" + CONNECTING_IN; //$NON-NLS-1$
    }

    private String prepareSuccessMessage(Set<String> connectedGlossaries) {
        return THE_FOLLOWING_GLOSSARIES_ARE_SUCCESSFULY_RECONNECTED + "<br/>" + connectedGlossaries; //$NON-NLS-1$
    }

    /**
     * Processes the ids one at a time. A descriptor missing from the configuration item is
     * recorded as removed, keyed by its id. A found descriptor is reopened, and the result is
     * written into the configuration item and then into the BL project inside the loop, so earlier
     * glossaries stay updated if a later one fails. Only GlossaryServiceException is caught. Any
     * other exception leaves the loop early and skips showReconnectResult.
     */
    private void proceedToReconnect(ProgressActionData data, ReconnectGlossaryActionParameters param,
            BlProject blProject, GlossaryProjectConfigurationItem glossaryItem, ProcessMonitor monitor) {
        Set<String> reconnectCandidates = new HashSet<String>();
        Set<String> disconnectedGlossNames = new HashSet<String>();
        Set<String> connectedGlossNames = new HashSet<String>();
        Map<String, String> errorsMap = new HashMap<String, String>();
        param.getGlossaryIds().forEach(glossaryId -> {
            RemoteGlossaryConnectionDescriptor disconnectedDesc = (RemoteGlossaryConnectionDescriptor) glossaryItem.getGlossaryConnectionDescriptorById(glossaryId);
            if (disconnectedDesc != null) {
                try {
                    RemoteGlossaryConnectionDescriptor newDesc = (RemoteGlossaryConnectionDescriptor) getGlossaryService().openDescriptor(
                            disconnectedDesc, true, monitor);

                    // The returned descriptor is stored even when it is null; only the name
                    // bookkeeping below depends on it being non-null.
                    getGlossaryService().updateGlossary(glossaryItem, glossaryId, newDesc);
                    blProject.updateProjectConfigurationItem(glossaryItem);

                    if (newDesc != null) {
                        connectedGlossNames.add(newDesc.getSymbolicName());
                    }
                } catch (GlossaryServiceException e) {
                    processException(reconnectCandidates, disconnectedGlossNames, errorsMap, disconnectedDesc, e);
                }
            } else {
                errorsMap.put(glossaryId, GLOSSARY_IS_REMOVED);
            }
        });
        showReconnectResult(data, reconnectCandidates, disconnectedGlossNames, connectedGlossNames, errorsMap);
    }

    /**
     * Sorts a failed reopen. A retryable cause puts the id into the candidates that the retry will
     * use, and the name into the alert list. Any other cause records its message keyed by symbolic
     * name, so two glossaries with the same name keep only the last message.
     */
    private void processException(Set<String> reconnectCandidates, Set<String> disconnectedGlossNames,
            Map<String, String> errorsMap, RemoteGlossaryConnectionDescriptor disconnectedDesc,
            GlossaryServiceException e) {
        if (shouldReconnectGlossary(e.getCause(), disconnectedDesc)) {
            reconnectCandidates.add(disconnectedDesc.getGlossaryId());
            disconnectedGlossNames.add(disconnectedDesc.getSymbolicName());
        } else {
            String exceptionMessage = provideMessageFromException(e);
            errorsMap.put(disconnectedDesc.getSymbolicName(), exceptionMessage);
        }
    }

    /**
     * Ids with no descriptor in the configuration item are skipped without notice, so the first
     * alert can list fewer names than there are ids.
     */
    private Set<String> provideGlossaryNames(GlossaryProjectConfigurationItem glossaryItem, Set<String> glossaryIds) {
        Set<String> disconnectedGlossaryNames = new HashSet<String>();
        glossaryIds.forEach(glossaryId -> {
            RemoteGlossaryConnectionDescriptor desc = (RemoteGlossaryConnectionDescriptor) glossaryItem.getGlossaryConnectionDescriptorById(glossaryId);
            if (desc != null) {
                disconnectedGlossaryNames.add(desc.getSymbolicName());
            }
        });
        return disconnectedGlossaryNames;
    }

    /**
     * A null cause gives the generic text. A cause whose message is null yields null, which
     * StringBuilder later prints as "null".
     */
    private String provideMessageFromException(GlossaryServiceException exception) {
        Throwable t = exception.getCause();
        return Objects.isNull(t) ? UNKNOWN_GLOSSARY_ERROR : t.getMessage();
    }

    /**
     * Sets the refresh flag on the ProjectGrid element and records its state through createState.
     */
    private void refreshProjectGlossaryPerspective() {
        ProjectGrid projectGrid = getWuiElementHolder().getElement(ProjectGrid.class);
        projectGrid.setProjectGlossaryRefreshNeeded(true);
        createState(projectGrid);
    }

    /**
     * TmIoException counts as retryable only for descriptors that are not HTTP descriptors.
     * Network, remote server and parse exceptions count for every type. Example: an HTTP
     * descriptor failing with TmIoException returns false and goes to the error dialog.
     */
    private boolean shouldReconnectGlossary(Throwable t, RemoteGlossaryConnectionDescriptor desc) {
        boolean reconnect = false;

        if (!(desc instanceof HttpGlossaryConnectionDescriptor) && t instanceof TmIoException) {
            reconnect = true;
        } else if (t instanceof TmNetworkException || t instanceof TmRemoteServerException
                || t instanceof TmParseException) {
            reconnect = true;
        }

        return reconnect;
    }

    /**
     * Registers the command id and the current parameters as a pending item. The returned id is
     * embedded in the countdown fragment so the alert refers to these stored parameters.
     */
    private void showErrorNotification(Set<String> disconnectedGlossNames, ReconnectGlossaryActionParameters param) {
        PendingItemHolder pendingItemHolder = new PendingItemHolder(getCommandId(), param, new NullPreprocessor());
        String pendingId = getPendingPoolService().addPendingItem(pendingItemHolder);

        notifyErrorOccurred(disconnectedGlossNames, pendingId);
    }

    /**
     * The three checks are independent, so one run can show a success notice, a retry alert and an
     * error dialog together.
     */
    private void showReconnectResult(ProgressActionData data, Set<String> reconnectCandidates,
            Set<String> disconnectedGlossNames, Set<String> connectedGlossNames, Map<String, String> errorsMap) {
        ReconnectGlossaryActionParameters param = (ReconnectGlossaryActionParameters) data.getActionParam();

        if (CollectionUtils.isNotEmpty(connectedGlossNames)) {
            wuiProcessing();
            notifyGlossaryReconnectSuccess(connectedGlossNames);
        }
        if (CollectionUtils.isNotEmpty(disconnectedGlossNames)) {
            // Narrows the ids to the retryable ones before the parameters are stored again.
            // Removed glossaries and those with non-retryable errors are left out of the retry.
            param.setGlossaryIds(reconnectCandidates);
            showErrorNotification(disconnectedGlossNames, param);
        }
        if (MapUtils.isNotEmpty(errorsMap)) {
            String errorMessage = prepareDialogMessage(errorsMap);
            displaySimpleMessage(data, WuiMessageDialogParam.DialogType.ERROR,
                    WuiMessageDialogParam.ERROR_TITLE_VIEWABLE, errorMessage);
        }
    }

    private void wuiProcessing() {
        refreshProjectGlossaryPerspective();
        // in order to update glossary grid on editor
        refreshEditor();
    }

    @Override
    protected void activate(Map<String, Object> map) {
        // The command name is validated against the activation map before the command id is saved.
        validateCommandId("reconnectGlossaryAction", map); //$NON-NLS-1$
        saveCommandId(map);
    }

    /**
     * An empty id is replaced by the opened project's id and written back into the parameters, so
     * longProcess reads the same id. If no project is open, the lookup runs with the original
     * empty value and normally fails with the formatted exception.
     */
    protected void checkMlProject(ReconnectGlossaryActionParameters param, ProjectManagerService projectManagerService) {
        String mlProjectId = param.getMlProjectId();
        if (StringUtils.isEmpty(mlProjectId)) {
            MlProject opened = projectManagerService.getOpenedMlProject();
            if (opened != null) {
                mlProjectId = opened.getProjectId();
                param.setMlProjectId(mlProjectId);
            }
        }
        MlProject mlProject = projectManagerService.getMlProject(mlProjectId);
        if (mlProject == null) {
            throw new ActionServiceException(String.format(ML_PROJECT_FOR_SPECIFIED_ML_PROJECT_ID_S_IS_NULL,
                    mlProjectId));
        }
    }

    /**
     * Requires a project id, a target locale and a non-empty glossary id set; each missing value
     * raises its own exception in that order.
     */
    @Override
    protected void checkParameter(Object parameter) throws ActionServiceException {
        ReconnectGlossaryActionParameters param = (ReconnectGlossaryActionParameters) parameter;

        if (Objects.isNull(param.getMlProjectId())) {
            throw new ActionServiceException(ML_PROJECT_ID_IS_NULL);
        }

        if (Objects.isNull(param.getTargetLocale())) {
            throw new ActionServiceException(TARGET_LOCALE_IS_NULL);
        }

        if (CollectionUtils.isEmpty(param.getGlossaryIds())) {
            throw new ActionServiceException(THERE_IS_NO_GLOSSARY_IDS);
        }
    }

    /**
     * checkMlProject runs first because it may fill in the project id that is read below. The
     * project is then fetched again by that id to reach the BL project for the target locale.
     */
    @Override
    protected void longProcess(ProgressActionData data) throws ActionServiceException {
        ReconnectGlossaryActionParameters param = (ReconnectGlossaryActionParameters) data.getActionParam();
        ProjectManagerService projectManagerService = getProjectManagerService();
        checkMlProject(param, projectManagerService);

        Locale targetLocale = param.getTargetLocale();
        String mlProjectId = param.getMlProjectId();
        MlProject mlProject = projectManagerService.getMlProject(mlProjectId);
        BlProject blProject = mlProject.getBlProject(targetLocale);

        checkBlProject(blProject);

        GlossaryProjectConfigurationItem glossaryItem = blProject.getProjectConfigurationItem(GlossaryProjectConfigurationItem.class);
        // The monitor is created on both branches but only the reconnect branch passes it on.
        ProcessMonitor monitor = createDefaultProcessMonitor(data);
        if (param.isShowNotificationFirst()) {
            // The flag is cleared before the parameters are stored as a pending item, so a later
            // run of those same parameters takes the reconnect branch instead of alerting again.
            param.setShowNotificationFirst(false);

            Set<String> disconnectedGlossaryNames = provideGlossaryNames(glossaryItem, param.getGlossaryIds());
            showErrorNotification(disconnectedGlossaryNames, param);
        } else {
            proceedToReconnect(data, param, blProject, glossaryItem, monitor);
        }
    }
}
