/*
 * Reconnects a chosen set of remote TMs of one bilingual project, in two runs that share one
 * parameter object. When the parameters ask for a notification first, the action clears that flag
 * and stores the parameters as a pending item. It then shows an editor alert with a countdown
 * fragment that carries the pending id. On a run without the flag, it tries to open each TM's
 * descriptor. Reconnected TMs are saved into the project configuration and reported as a success.
 * TMs worth retrying are queued again under a narrower id set, and all other failures are listed
 * in an error dialog.
 */
package org.brarimex.editor.tm.actions;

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
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.tm.services.HttpTmConnectionDescriptor;
import org.brarimex.editor.tm.services.RemoteTmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmOptionsConfigurationItem;
import org.brarimex.editor.tm.services.TmProjectConfigurationItem;
import org.brarimex.editor.tm.services.TmServiceException;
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

public class ReconnectTmAction extends
		AbstractTmAction {
	/**
	 * Constants without an initializer are read from the message bundle in the static block below.
	 * The ones with literal values are the fixed exception texts used by checkParameter.
	 */
	protected static final String CONNECTING_IN;
	/**
	 * Kept as a string because every notification fragment is a map of string to string.
	 */
	protected static final String COUNTDOWN_START_VALUE = "10";
	protected static final String ML_PROJECT_ID_IS_NULL = "MlProject id is null";
	protected static final String TARGET_LOCALE_IS_NULL = "Target locale is null";
	protected static final String THE_FOLLOWING_TM_ERROR_S_OCCURRED_WHILE_TRYING_TO_CONNECT;
	protected static final String THE_FOLLOWING_TM_S_ARE_DISCONNECTED;
	protected static final String THE_FOLLOWING_TM_S_ARE_SUCCESSFULLY_CONNECTED;
	protected static final String THERE_IS_NO_TMS = "There is no Tms for reconnect action";
	protected static final String TM;
	protected static final String TM_DISCONNECTED_ERROR;
	protected static final String TM_SUCCESSFULY_RECONNECTED;
	protected static final String UNKNOWN_TM_ERROR;
	protected static final String TM_IS_REMOVED;

	static {
		CONNECTING_IN = Messages.getString("ReconnectTmAction.0");
		THE_FOLLOWING_TM_S_ARE_DISCONNECTED = Messages.getString("ReconnectTmAction.1");
		THE_FOLLOWING_TM_ERROR_S_OCCURRED_WHILE_TRYING_TO_CONNECT = Messages.getString("ReconnectTmAction.2");
		THE_FOLLOWING_TM_S_ARE_SUCCESSFULLY_CONNECTED = Messages.getString("ReconnectTmAction.3");
		TM_DISCONNECTED_ERROR = Messages.getString("ReconnectTmAction.4");
		TM_SUCCESSFULY_RECONNECTED = Messages.getString("ReconnectTmAction.5");
		TM = Messages.getString("ReconnectTmAction.6");
		UNKNOWN_TM_ERROR = Messages.getString("ReconnectTmAction.7");
		TM_IS_REMOVED = Messages.getString("ReconnectTmAction.8");
	}

	@Override
	public Class<?> getParameterClass() {
		return ReconnectTmActionParameters.class;
	}

	/**
	 * Builds a two-fragment message: a text fragment naming the disconnected TMs, then a countdown
	 * fragment. The countdown fragment carries pendingId, which ties it to the pending item just
	 * queued by showErrorNotification.
	 */
	private void notifyErrorOccurred(final Set<String> disconnectedTms, final String pendingId) {
		final String errorMessage = prepareErrorMessage(disconnectedTms);
		final List<Object> message = new ArrayList<>();

		final Map<String, String> messageFragment = new HashMap<>();
		messageFragment.put("type", "text");
		messageFragment.put("content", errorMessage);
		message.add(messageFragment);

		final Map<String, String> reconnectFragment = new HashMap<>();
		reconnectFragment.put("type", "countdown");
		reconnectFragment.put("countdownStart", COUNTDOWN_START_VALUE);
		reconnectFragment.put("pendingId", pendingId);
		reconnectFragment.put("requestType", ExecutorCallType.ACTION.name());
		message.add(reconnectFragment);

		final Notifier notifier = getWuiElementHolder().getElement(Notifier.class);

		// The notifier comes from the shared element holder. Setting type, title and message and
		// then creating its state must not interleave with another writer, or the pushed state
		// could mix two notifications.
		synchronized (notifier) {
			notifier.setNotificationType(NotificationType.EDITOR_ALERT);
			notifier.setTitle(TM_DISCONNECTED_ERROR);
			notifier.setMessage(message);

			createState(notifier);
		}
	}

	/**
	 * Same shape as notifyErrorOccurred, but with a success type and only a text fragment, so
	 * there is no countdown.
	 */
	private void notifyTmReconnectSuccess(final Set<String> connectedTms) {
		final List<Object> message = new ArrayList<>();

		final Map<String, String> messageFragment = new HashMap<>();
		messageFragment.put("type", "text");
		messageFragment.put("content", prepareSuccessMessage(connectedTms));
		message.add(messageFragment);

		final Notifier notifier = getWuiElementHolder().getElement(Notifier.class);

		synchronized (notifier) {
			notifier.setNotificationType(NotificationType.SUCCESS_NOTIFICATION);
			notifier.setTitle(TM_SUCCESSFULY_RECONNECTED);
			notifier.setMessage(message);

			createState(notifier);
		}
	}

	/**
	 * Writes one line per entry: the error text, then the TM label and the map key in parentheses.
	 * For example, ("Main", "Connection refused") becomes "Connection refused (" + TM +
	 * "Main)<br/>". Entries come from a HashMap, so their order is not fixed.
	 */
	private String prepareDialogMessage(final Map<String, String> errorsMap) {
		 StringBuilder builder = new StringBuilder();
		 builder.append(THE_FOLLOWING_TM_ERROR_S_OCCURRED_WHILE_TRYING_TO_CONNECT);
		 builder.append("<br/>");
		 errorsMap.entrySet().forEach(entry-> {
			 builder.append(entry.getValue());
			 builder.append(" ");
			 builder.append("(");
			 builder.append(TM);
			 builder.append(entry.getKey());
			 builder.append(")");
			 builder.append("<br/>");});
		return builder.toString();
	}

	private String prepareErrorMessage(final Set<String> disconnectedTms) {
		// The set is added through its toString, so the names appear as, for example, "[Main,
		// Backup]".
		return THE_FOLLOWING_TM_S_ARE_DISCONNECTED + "<br/>" + disconnectedTms + "<br/>" + CONNECTING_IN;
	}

	private String prepareSuccessMessage(final Set<String> connectedTms) {
		return THE_FOLLOWING_TM_S_ARE_SUCCESSFULLY_CONNECTED + "<br/>" + connectedTms;
	}

	/**
	 * Sorts each requested id into one of four outcomes. Missing descriptor: an error under the
	 * id. Opened descriptor: saved and counted as connected. Null result: queued for retry.
	 * TmServiceException: classified by processException. The options item is read once from the
	 * ML project and passed to every open and update.
	 */
	private void proceedToReconnect(ProgressActionData data, BlProject blProject,
			TmProjectConfigurationItem tmItem, ProcessMonitor monitor) {
		final ReconnectTmActionParameters param = (ReconnectTmActionParameters) data.getActionParam();
		final Map<String, String> reconnectCandidates = new HashMap<>();
		final Map<String, String> errorsMap = new HashMap<>();
		final Set<String> connectedTmNames = new HashSet<>();
		final TmOptionsConfigurationItem tmOptionsItem = blProject.getMlProject()
				.getProjectConfigurationItem(TmOptionsConfigurationItem.class);
		for (final String tmId : param.getTmIds()) {
			// Every id in the parameters must name a remote descriptor; any other descriptor type
			// fails this cast.
			final RemoteTmConnectionDescriptor diconnectedDesc = (RemoteTmConnectionDescriptor) tmItem
					.getTmConnectionDescriptorById(tmId);
			if (Objects.isNull(diconnectedDesc)) {
				// An id no longer present in the configuration is reported under the id itself,
				// because no symbolic name is available.
				errorsMap.put(tmId, TM_IS_REMOVED);
				continue;
			}
			try {
				final RemoteTmConnectionDescriptor newDesc = (RemoteTmConnectionDescriptor) getTmService()
						.openDescriptor(diconnectedDesc, true, monitor, tmOptionsItem);
				if (newDesc != null) {
					// The configuration is updated and saved inside the loop, so it is written
					// once per reconnected TM.
					getTmService().updateTm(tmItem, tmId, newDesc, tmOptionsItem);
					blProject.updateProjectConfigurationItem(tmItem);
					connectedTmNames.add(newDesc.getSymbolicName());
				} else {
					// A null result is not an error; the TM is retried on the next run under its
					// id.
					reconnectCandidates.put(tmId, diconnectedDesc.getSymbolicName());
				}
			} catch (final TmServiceException e) {
				processException(reconnectCandidates, errorsMap, diconnectedDesc, e);
			}
		}
		showReconnectResult(data, reconnectCandidates, connectedTmNames, errorsMap);
	}

	/**
	 * Retry candidates are keyed by TM id so they can become the next run's tmIds. Errors are
	 * keyed by symbolic name, so the dialog shows names here but ids for removed TMs.
	 */
	private void processException(final Map<String, String> reconnectCandidates, final Map<String, String> errorsMap,
			final RemoteTmConnectionDescriptor diconnectedDesc, final TmServiceException e) {
		if (shouldReconnectTm(e.getCause(), diconnectedDesc)) {
			reconnectCandidates.put(diconnectedDesc.getTmId(), diconnectedDesc.getSymbolicName());
		} else {
			final String exceptionMessage = provideMessageFromException(e);
			errorsMap.put(diconnectedDesc.getSymbolicName(), exceptionMessage);
		}
	}

	private String provideMessageFromException(final TmServiceException exception) {
		final Throwable t = exception.getCause();
		// A null cause gives the generic unknown-error text. Otherwise the cause's own message is
		// used, even if that message is null.
		return Objects.isNull(t) ? UNKNOWN_TM_ERROR : t.getMessage();
	}

	/**
	 * Ids with no descriptor are skipped, so the alert can list fewer names than ids. Two TMs with
	 * the same symbolic name collapse into one entry.
	 */
	private Set<String> provideTmNames(final TmProjectConfigurationItem tmItem, final Set<String> tmIds) {
		final Set<String> disconnectedTmNames = new HashSet<>();
		tmIds.forEach(tmId-> {
			final RemoteTmConnectionDescriptor desc = (RemoteTmConnectionDescriptor) tmItem
					.getTmConnectionDescriptorById(tmId);
			if (desc != null) {
				disconnectedTmNames.add(desc.getSymbolicName());
			}
		});
		return disconnectedTmNames;
	}

	/**
	 * Decides whether a failure cause is worth a retry. A TmIoException is retried only for
	 * descriptors that are not HTTP descriptors. Network, remote-server and parse exceptions are
	 * retried for any descriptor. Any other cause, including null, becomes a dialog error. For
	 * example, an HTTP descriptor failing with a plain TmIoException matches no branch and is
	 * reported.
	 */
	private boolean shouldReconnectTm(final Throwable t, final RemoteTmConnectionDescriptor desc) {
		boolean reconnect = false;
		if ((!(desc instanceof HttpTmConnectionDescriptor)) && t instanceof TmIoException) {
			reconnect = true;
		} else if (t instanceof TmNetworkException || t instanceof TmRemoteServerException
				|| t instanceof TmParseException) {
			reconnect = true;
		}
		return reconnect;
	}

	private void showErrorNotification(final Set<String> tmIds, final ReconnectTmActionParameters param) {
		// Queues the parameter object as it is at this moment, so later changes to the flag or the
		// ids must happen before this call. The pool returns the id that the countdown fragment
		// carries.
		final PendingItemHolder pendingItemHolder = new PendingItemHolder(getCommandId(), param,
				new NullPreprocessor());
		final String pendingId = getPendingPoolService().addPendingItem(pendingItemHolder);
		notifyErrorOccurred(tmIds, pendingId);
	}

	/**
	 * Success, retry and error outcomes are independent, so a single run can show all three. The
	 * success notification comes first, then the retry alert, then the error dialog.
	 */
	private void showReconnectResult(final ProgressActionData data, final Map<String, String> reconnectCandidates,
			final Set<String> connectedTmNames, final Map<String, String> errorsMap) {
		final ReconnectTmActionParameters param = (ReconnectTmActionParameters) data.getActionParam();

		if (CollectionUtils.isNotEmpty(connectedTmNames)) {
			wuiProcessing();
			notifyTmReconnectSuccess(connectedTmNames);
		}
		if (MapUtils.isNotEmpty(reconnectCandidates)) {
			// Narrows the shared parameters to the retry candidates before they are queued. For
			// example, ids {a, b, c} where a connects, b returns null and c is removed give a next
			// run with {b} and a dialog entry for c.
			param.setTmIds(reconnectCandidates.keySet());
			showErrorNotification(new HashSet<>(reconnectCandidates.values()), param);
		}
		if (MapUtils.isNotEmpty(errorsMap)) {
			final String errorMessage = prepareDialogMessage(errorsMap);
			displaySimpleMessage(data, WuiMessageDialogParam.DialogType.ERROR,
					WuiMessageDialogParam.ERROR_TITLE_VIEWABLE, errorMessage);
		}
	}

	/**
	 * Runs only when at least one TM reconnected. It marks the project grid for a TM refresh,
	 * pushes the grid state and refreshes the editor.
	 */
	private void wuiProcessing() {
		final ProjectGrid projectGrid = getWuiElementHolder().getElement(ProjectGrid.class);
		projectGrid.setProjectTmRefreshNeeded(true);
		createState(projectGrid);
		refreshEditor();
	}

	@Override
	protected void activate(final Map<String, Object> map) {
		// The command id is checked against this action's name before it is saved.
		// showErrorNotification later reuses it to queue pending items.
		validateCommandId("reconnectTmAction", map);

		saveCommandId(map);
	}

	/**
	 * Rejects a null project id, a null locale, and a null or empty id set before any work starts.
	 */
	protected void checkParameter(Object parameter) throws ActionServiceException {
		ReconnectTmActionParameters param = (ReconnectTmActionParameters) parameter;
		if (Objects.isNull(param.getMlProjectId())) {
			throw new ActionServiceException(ML_PROJECT_ID_IS_NULL);
		}
		if (Objects.isNull(param.getTargetLocale())) {
			throw new ActionServiceException(TARGET_LOCALE_IS_NULL);
		}
		if (CollectionUtils.isEmpty(param.getTmIds())) {
			throw new ActionServiceException(THERE_IS_NO_TMS);
		}
	}

	@Override
	protected void longProcess(ProgressActionData data) throws ActionServiceException {
		final ReconnectTmActionParameters param = (ReconnectTmActionParameters) data.getActionParam();

		final ProjectManagerService projectManagerService = getProjectManagerService();
		// The ML project is checked before it is fetched, and the BL project is checked right
		// after it is resolved for the target locale.
		checkMlProject(param, projectManagerService);
		final Locale targetLocale = param.getTargetLocale();
		final String mlProjectId = param.getMlProjectId();

		final MlProject mlProject = projectManagerService.getMlProject(mlProjectId);
		final BlProject blProject = mlProject.getBlProject(targetLocale);
		checkBlProject(blProject);
		TmProjectConfigurationItem tmItem =
			blProject.getProjectConfigurationItem(TmProjectConfigurationItem.class);
		final ProcessMonitor monitor = createDefaultProcessMonitor(data);
		// The flag is cleared before the parameters are queued. The queued run therefore takes the
		// reconnect branch instead of showing the alert again.
		if (param.isShowNotificationFirst()) {
			param.setShowNotificationFirst(false);
			final Set<String> disconnectedTmNames = provideTmNames(tmItem, param.getTmIds());
			showErrorNotification(disconnectedTmNames, param);
		} else {
			proceedToReconnect(data, blProject, tmItem, monitor);
		}
	}
}
