/*
 * Runs the advanced swap on XLIFF files picked in the advanced card's file grid, either queued in
 * the background or run at once, depending on a general preference. checkParameter requires only a
 * non-null, non-empty list of file ids. longProcess resolves the ids to paths and passes them to
 * the injected SwapXliffService with the clear-target and remove-notes flags from the parameter.
 * If the returned ReportStatistics show any ignored file, each failed document is listed in an
 * error report; otherwise a success message gives the number of files, sent to a Notifier in
 * background runs and to a message dialog in foreground ones.
 */
package org.brarimex.editor.quicktools.action;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.actions.commons.AbstractWuiAction;
import org.brarimex.editor.actions.commons.ActionExecutorType;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.commons.exception.ProcessCancelledException;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.preferences.services.items.GeneralPreferencesConfigurationItem;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.quicktools.cards.AdvancedCard;
import org.brarimex.editor.quicktools.cards.QtCardsHolder;
import org.brarimex.editor.quicktools.grids.impl.FileGridExchangerImpl;
import org.brarimex.editor.quicktools.services.SwapXliffService;
import org.brarimex.editor.quicktools.services.model.XmlFileInfo;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.NotificationType;
import org.brarimex.editor.wui.elements.Notifier;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.editor.wui.services.JsDispatcherType;
import org.brarimex.foundation3.core.progress.UserAbortException;
import org.brarimex.tm3.xliff.tools.statistics.ErrorHolder;
import org.brarimex.tm3.xliff.tools.statistics.ReportStatistics;

public class QtAdvancedSwapAction extends AbstractWuiAction {

	/**
	 * Localized texts from the Messages bundle that reach the user; NULL_FILE_IDs below is plain
	 * text for a null id list.
	 */
	private static final String ERROR_OCCURRED_VIEWABLE = Messages.getString("QtAdvancedSwapAction.2"); //$NON-NLS-1$

	private static final String ERROR_SWAPPING_TITLE_VIEWABLE = Messages
	        .getString("QtAdvancedSwapAction.4"); //$NON-NLS-1$

	private static final String FAILED_ON_FILE_VIEWABLE = Messages
	        .getString("QtAdvancedSwapAction.0"); //$NON-NLS-1$

	private static final String SUCCESSFUL_SWAP_TITLE_VIEWABLE = Messages
	        .getString("QtAdvancedSwapAction.5"); //$NON-NLS-1$

	private static final String SUCCESSFULLY_FINISHED_SWAPPING_VIEWABLE = Messages
	        .getString("QtAdvancedSwapAction.1"); //$NON-NLS-1$

	protected static final String NULL_FILE_IDs = "fileIds parameter is null."; //$NON-NLS-1$

	protected static final String SELECT_AT_LEAST_ONE_TXLF_VIEWABLE = Messages
	        .getString("QtAdvancedSwapAction.3"); //$NON-NLS-1$

	/**
	 * Set and cleared through addSwapXliffService and removeSwapXliffService; longProcess uses
	 * whatever it holds when the swap starts.
	 */
	private SwapXliffService _swapXliffService;

	public Class<?> getParameterClass() {
		return (QtAdvancedSwapActionParameter.class);
	}

	private ProjectManagerService getProjectManager() {
		return ContextHolder.getContext().getProjectManager();
	}

	private SwapXliffService getSwapXliffService() {
		return (_swapXliffService);
	}

	/**
	 * Wraps the text in a single type text fragment and shows it as an editor alert; it is reached
	 * only from processReportStatistics during a background run.
	 */
	private void notifyErrorOccurred(String errorMessage) {
		List<Object> message = new ArrayList<Object>();
		Map<String, String> messageFragment = new HashMap<String, String>();
		messageFragment.put("type", "text"); //$NON-NLS-1$ //$NON-NLS-2$
		messageFragment.put("content", errorMessage); //$NON-NLS-1$
		message.add(messageFragment);

		Notifier notifier = getWuiElementHolder()
		        .getElement(Notifier.class);
		notifier.setNotificationType(NotificationType.EDITOR_ALERT);
		notifier.setTitle(ERROR_SWAPPING_TITLE_VIEWABLE);
		notifier.setMessage(message);
		createState(notifier);
	}

	/**
	 * Same message shape as the error notice, with the success type and title; used only for
	 * background runs.
	 */
	private void notifySuccessfulSwapping(String successMessage) {
		List<Object> message = new ArrayList<Object>();
		Map<String, String> messageFragment = new HashMap<String, String>();
		messageFragment.put("type", "text"); //$NON-NLS-1$ //$NON-NLS-2$
		messageFragment.put("content", successMessage); //$NON-NLS-1$
		message.add(messageFragment);

		Notifier notifier = getWuiElementHolder()
		        .getElement(Notifier.class);
		notifier.setNotificationType(NotificationType.SUCCESS_NOTIFICATION);
		notifier.setTitle(SUCCESSFUL_SWAP_TITLE_VIEWABLE);
		notifier.setMessage(message);
		createState(notifier);
	}

	/**
	 * Joins one FAILED_ON_FILE_VIEWABLE entry per error, filled with the document path and the
	 * error text, each followed by <br/>; no errors yields an empty string.
	 */
	private String packErrorMessage(List<ErrorHolder> errors) {
		StringBuilder builder = new StringBuilder();
		for (ErrorHolder errorHolder : errors) {
			builder.append(String.format(FAILED_ON_FILE_VIEWABLE,
			        errorHolder.getDocumentPath(),
			        errorHolder.getErrorMessage()));
			builder.append("<br/>"); //$NON-NLS-1$
		}
		return (builder.toString());
	}

	private void processReportStatistics(ReportStatistics reportStatistics,
	        ProgressActionData progressActionData) {
		String packedErrorMessage =
		        packErrorMessage(reportStatistics.getErrors());
		if (isBackgroundExecution(progressActionData)) {
			notifyErrorOccurred(packedErrorMessage);
		}
		else {
			displaySimpleMessage(progressActionData, WuiMessageDialogParam.DialogType.ERROR,
			        WuiMessageDialogParam.ERROR_TITLE_VIEWABLE,
			        packedErrorMessage);
		}
	}

	/**
	 * Turns the selected grid ids into paths in the same order, dropping ids with an empty path;
	 * the list size is the count shown on success.
	 */
	private List<String> provideXliffFiles(
	        FileGridExchangerImpl<XmlFileInfo> xliffGrid, List<String> fileIds) {
		List<String> filePaths = new ArrayList<String>();
		for (String id : fileIds) {
			String path = xliffGrid.getFileInfo(id).getPath();
			if (StringUtils.isNotEmpty(path)) {
				filePaths.add(path);
			}
		}
		return (filePaths);
	}

	private void setSwapXliffService(SwapXliffService swapXliffService) {
		_swapXliffService = swapXliffService;
	}

	/**
	 * Read anew on every call, so the executor and dispatcher types below follow the current
	 * background preference.
	 */
	private boolean shouldRunActionInBackground() {
		GeneralPreferencesConfigurationItem genPrefItem =
		        getProjectManager()
		                .getCurrentApplicationConfigurationItemHolder()
		                .getProjectConfigurationItem(
		                        GeneralPreferencesConfigurationItem.class);
		return (genPrefItem.isActionsStartAsBackground());
	}

	/**
	 * Injection hook; it replaces any service held before.
	 */
	protected void addSwapXliffService(SwapXliffService service) {
		setSwapXliffService(service);
	}

	/**
	 * A null id list is rejected with a plain message and an empty one with the viewable
	 * select-at-least-one message; the two swap flags are plain booleans and need no check.
	 */
	protected void checkParameter(Object parameter)
	        throws ActionServiceException {
		QtAdvancedSwapActionParameter param =
		        (QtAdvancedSwapActionParameter) parameter;
		if (param.getFileIds() == null) {
			throw (new ActionServiceException(NULL_FILE_IDs));
		}
		else if (param.getFileIds().isEmpty()) {
			throw (new ActionServiceException(
			        SELECT_AT_LEAST_ONE_TXLF_VIEWABLE, true));
		}
	}

	/**
	 * QUEUED with the background preference on, IMMEDIATE otherwise; getDispatcherType pairs it
	 * with BACKGROUND or MAIN.
	 */
	@Override
	protected ActionExecutorType getActionExecutorType() {
		return (shouldRunActionInBackground() ? ActionExecutorType.QUEUED
		        : ActionExecutorType.IMMEDIATE);
	}

	@Override
	protected JsDispatcherType getDispatcherType() {
		return ((shouldRunActionInBackground()) ? JsDispatcherType.BACKGROUND
		        : JsDispatcherType.MAIN);
	}

	@Override
	protected boolean isContinueInBackgroundAvailable() {
		return (true);
	}

	/**
	 * Same flow as the split action: the monitor and start notice come first, then the swap, then
	 * a report chosen by ignored count and execution mode, with the monitor finished in every
	 * outcome.
	 */
	@Override
	protected void longProcess(ProgressActionData progressActionData)
	        throws ActionServiceException {
		QtAdvancedSwapActionParameter param =
		        (QtAdvancedSwapActionParameter) progressActionData
		                .getActionParam();
		ProcessMonitor monitor = createDefaultProcessMonitor(progressActionData);
		notifyStart(progressActionData);
		QtCardsHolder qtCardsHolder = QtCardsHolder.provideQtCardsHolder();
		AdvancedCard advancedCard =
		        qtCardsHolder.getQtCard(AdvancedCard.class);
		List<String> xliffFiles =
		        provideXliffFiles(advancedCard.getFileGrid(),
		                param.getFileIds());
		try {
			// Both flags pass straight from the parameter to the swap service.
			ReportStatistics reportStatistics =
			        getSwapXliffService().swap(xliffFiles, monitor,
			                param.isClearTarget(), param.isRemoveNotes());
			// Any ignored file means an error report instead of the success message.
			if (reportStatistics.getIgnoredCount() > 0) {
				processReportStatistics(reportStatistics, progressActionData);
			}
			else {
				String successMessage =
				        String.format(SUCCESSFULLY_FINISHED_SWAPPING_VIEWABLE,
				                xliffFiles.size());
				if (isBackgroundExecution(progressActionData)) {
					notifySuccessfulSwapping(successMessage);
				}
				else {
					displaySimpleMessage(progressActionData, WuiMessageDialogParam.DialogType.INFO,
					        WuiMessageDialogParam.INFO_TITLE_VIEWABLE,
					        successMessage);
				}
			}
		}
		catch (UserAbortException e) {
			// A user cancel is rethrown as a cancellation, not as an error; this catch must come
			// before the general one.
			throw (new ProcessCancelledException());
		}
		catch (Exception e) {
			// Other failures carry the localized prefix plus the cause's localized message, with
			// the cause kept.
			throw (new ActionServiceException(ERROR_OCCURRED_VIEWABLE
			        + e.getLocalizedMessage(), e, true));
		}
		finally {
			monitor.finished();
		}
	}

	/**
	 * Drops the held service only when the removed one equals it.
	 */
	protected void removeSwapXliffService(SwapXliffService service) {

		if (service.equals(getSwapXliffService())) {
			setSwapXliffService(null);
		}
	}
}
