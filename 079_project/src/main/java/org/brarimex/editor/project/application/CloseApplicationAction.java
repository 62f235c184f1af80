/*
 * Closes the application, with extra steps when background processes are still running.
 * longProcess looks up the active background processes and closes at once when there are none.
 * Otherwise it shows a force-quit/cancel dialog, unless the parameter says that check is already
 * done. When the parameter asks for a forced close, it cancels every process and closes once the
 * last one reports finished. Closing closes all windows when no project is open, or hands off to
 * CloseApplicationSequencer to close the project first, and then disconnects the remote support
 * tool.
 */
package org.brarimex.editor.project.application;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.brarimex.editor.actions.commons.AbstractWuiAction;
import org.brarimex.editor.actions.services.ProcessItem;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.actions.services.pending.DialogResponse;
import org.brarimex.editor.actions.services.pending.ParameterPreprocessor;
import org.brarimex.editor.actions.services.pending.ParameterPreprocessorResponse;
import org.brarimex.editor.actions.services.pending.PendingException;
import org.brarimex.editor.actions.services.pending.PendingItemHolder;
import org.brarimex.editor.browserwindow.services.WindowManager;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.webserver.services.RemoteSupportToolService;
import org.brarimex.editor.wui.elements.ExecutorCallType;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;

public class CloseApplicationAction extends AbstractWuiAction {

	/**
	 * Maps the dialog's pressed key to parameter flags: 0 is the force-quit button and 1 is
	 * cancel, matching the order of the buttons passed in showWarningDialog.
	 */
	protected static final class ForceClosePreprocessor implements ParameterPreprocessor {

		public ParameterPreprocessorResponse processParameter(Object parameter, DialogResponse dialogResponse)
				throws PendingException {

			CloseApplicationParameter param = (CloseApplicationParameter) parameter;
			ParameterPreprocessorResponse preprocessorResponse = new ParameterPreprocessorResponse();

			preprocessorResponse.setCloseMessageDialog(true);

			switch (dialogResponse.getPressedKey()) {
			case 0:
				preprocessorResponse.setSkipFuther(false);
				// With both flags set, longProcess skips the dialog and takes the forced-close
				// branch.
				param.setForceClose(true);
				param.setSkipForceCloseCheck(true);
				break;
			case 1:
				// Cancel asks to skip further processing and clears forceClose, so a run that
				// skips the check still does not force a close.
				preprocessorResponse.setSkipFuther(true);
				param.setForceClose(false);
				break;
			default:
				// Any other key is rejected before any flag on the parameter has changed.
				throw new PendingException(
						String.format("unsuported pressed key parameter: %s", dialogResponse.getPressedKey()));
			}

			return preprocessorResponse;
		}
	}

	protected static final String CLOSE_BACKGROUND_ACTIONS_MESSAGE_VIEWABLE = Messages
			.getString("CloseApplicationAction.0");
	protected static final String CLOSE_BACKGROUND_ACTIONS_TITLE_VIEWABLE = Messages
			.getString("CloseApplicationAction.1");
	protected static final String FORCE_QUIT_BUTTON_VIEWABLE = Messages.getString("CloseApplicationAction.2");

	private RemoteSupportToolService _remoteSupportToolService;

	private WindowManager _windowManager;

	public Class<?> getParameterClass() {
		return CloseApplicationParameter.class;
	}

	private void closeApplication(final ProgressActionData data, final CloseApplicationParameter param) {

		if (!param.isSkipApplicationQuitting()) {
			MlProject openedMlProject = getProjectManager().getOpenedMlProject();

			if (openedMlProject == null) {
				getWindowManager().closeAllWindows();
			} else {
				// The sequencer closes the project and later re-issues this command with the same
				// parameter, so windows are not closed on this path.
				prepareSequence(data, new CloseApplicationSequencer(getCommandId(), param, openedMlProject.getProjectId()));
			}
			getRemoteSupportToolService().disconnect();
		}
	}

	private void forceCloseApplication(final ProgressActionData data, final CloseApplicationParameter param,
			final List<ProcessItem> processes) {

		// Starts at the process count and is decremented by each finish notification, so
		// closeApplication runs exactly once. With 3 processes, only the third finish sees 0, even
		// if the notifications arrive on different threads.
		AtomicInteger counter = new AtomicInteger(processes.size());

		for (ProcessItem processItem : processes) {
			// Cancel is sent before the listener is registered; a process that finishes in between
			// still calls it, since the handler runs a listener registered after its event at once.
			processItem.getProcessStatusNotifier().getCancelHandler().sendEvent();
			processItem.getProcessStatusNotifier().getFinishedHandler().registerListener(() -> {

				int count = counter.decrementAndGet();

				if (count == 0) {
					closeApplication(data, param);
				}
			});
		}
	}

	private synchronized RemoteSupportToolService getRemoteSupportToolService() {
		return _remoteSupportToolService;
	}

	private ProjectManagerService getProjectManager() {
		return ContextHolder.getContext().getProjectManager();
	}

	private synchronized WindowManager getWindowManager() {
		return _windowManager;
	}

	private synchronized void setRemoteSupportToolService(RemoteSupportToolService remoteSupportToolService) {
		_remoteSupportToolService = remoteSupportToolService;
	}

	private synchronized void setWindowManager(WindowManager windowManager) {
		_windowManager = windowManager;
	}

	private void showWarningDialog(final ProgressActionData progressActionData,
			final CloseApplicationParameter param) {
		// Parks the parameter in the pending pool with a ForceClosePreprocessor, so the button
		// pressed in the dialog below is routed back to this command by the returned pending id.
		PendingItemHolder pendingItemHolder = new PendingItemHolder("closeApplication", param, //$NON-NLS-1$
				new ForceClosePreprocessor());
		String pendingId = getPendingPoolService().addPendingItem(pendingItemHolder);

		displayMessage(progressActionData,
				new WuiMessageDialogParam(pendingId, ExecutorCallType.ACTION,
						WuiMessageDialogParam.DialogType.INFO,
						CLOSE_BACKGROUND_ACTIONS_TITLE_VIEWABLE,
						CLOSE_BACKGROUND_ACTIONS_MESSAGE_VIEWABLE, new String[] {
								FORCE_QUIT_BUTTON_VIEWABLE,
								WuiMessageDialogParam.CANCEL_BUTTON_VIEWABLE }));
	}

	protected void activate(Map<String, Object> map) {
		validateCommandId("closeApplication", map); //$NON-NLS-1$
		saveCommandId(map);
	}

	protected void addRemoteSupportToolService(RemoteSupportToolService remoteSupportToolService) {
		setRemoteSupportToolService(remoteSupportToolService);
	}

	protected void addWindowManager(final WindowManager service) {
		setWindowManager(service);
	}

	@Override
	protected void checkParameter(final Object parameter) throws ActionServiceException {
	}

	@Override
	protected void longProcess(final ProgressActionData progressActionData) throws ActionServiceException {

		CloseApplicationParameter param = (CloseApplicationParameter) progressActionData.getActionParam();

		List<ProcessItem> processes = getProcessReg().getActiveBackgroundProcesses();

		if (!processes.isEmpty()) {

			// The check flag is tested first, so forceClose only matters once the check is
			// skipped. If the check is skipped but forceClose is false, nothing happens while
			// processes run.
			if (!param.isSkipForceCloseCheck()) {
				showWarningDialog(progressActionData, param);
			} else if (param.isForceClose()) {
				forceCloseApplication(progressActionData, param, processes);
			}
		} else {

			closeApplication(progressActionData, param);
		}
	}

	protected void removeRemoteSupportToolService(RemoteSupportToolService remoteSupportToolService) {
		// Clears the field only when the service being removed is the one held, so removing an old
		// instance after a new one was added keeps the new one. A null argument throws here.
		if (remoteSupportToolService.equals(getRemoteSupportToolService())) {
			setRemoteSupportToolService(null);
		}
	}

	protected void removeWindowManager(final WindowManager service) {
		if (service.equals(getWindowManager())) {
			setWindowManager(null);
		}
	}
}
