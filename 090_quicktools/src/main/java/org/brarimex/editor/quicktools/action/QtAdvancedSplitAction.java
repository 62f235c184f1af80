/*
 * Runs the advanced split of XLIFF files picked in the advanced card's file grid, either queued in
 * the background or run at once, depending on a general preference. checkParameter validates the
 * raw parameter first. longProcess then resolves the selected ids to paths and builds a
 * SplitServiceConfiguration from the unit count, file option and location option. It hands that
 * configuration, with a process monitor, to the injected SplitXliffService. The returned
 * ReportStatistics decide the outcome: any ignored file yields an error report listing each failed
 * document, otherwise a success message with the file count, sent to a Notifier in background runs
 * and to a message dialog otherwise.
 */
package org.brarimex.editor.quicktools.action;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.actions.commons.AbstractWuiAction;
import org.brarimex.editor.actions.commons.ActionExecutorType;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.commons.exception.ProcessCancelledException;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.services.parser.EnumParserException;
import org.brarimex.editor.commons.utils.DateUtils;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.preferences.services.items.GeneralPreferencesConfigurationItem;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.quicktools.cards.AdvancedCard;
import org.brarimex.editor.quicktools.cards.QtCardsHolder;
import org.brarimex.editor.quicktools.grids.impl.FileGridExchangerImpl;
import org.brarimex.editor.quicktools.services.SplitXliffService;
import org.brarimex.editor.quicktools.services.items.QtAdvancedSplitFileOption;
import org.brarimex.editor.quicktools.services.items.QtAdvancedSplitLocationOption;
import org.brarimex.editor.quicktools.services.model.XmlFileInfo;
import org.brarimex.editor.quicktools.services.parsers.QtAdvancedSplitFileOptionEnumParser;
import org.brarimex.editor.quicktools.services.parsers.QtAdvancedSplitLocationOptionEnumParser;
import org.brarimex.editor.quicktools.xliff.tools.SplitServiceConfiguration;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.NotificationType;
import org.brarimex.editor.wui.elements.Notifier;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.editor.wui.services.JsDispatcherType;
import org.brarimex.foundation3.core.progress.UserAbortException;
import org.brarimex.tm3.xliff.tools.statistics.ErrorHolder;
import org.brarimex.tm3.xliff.tools.statistics.ReportStatistics;

public class QtAdvancedSplitAction extends AbstractWuiAction {

	/**
	 * Texts ending in VIEWABLE come from the localized Messages bundle and reach the user; the
	 * plain English constants further down are not localized.
	 */
	private static final String ERROR_OCCURRED_VIEWABLE = Messages.getString("QtAdvancedSplitAction.0"); //$NON-NLS-1$

	private static final String ERROR_SPLITTING_TITLE_VIEWABLE = Messages.getString("QtAdvancedSplitAction.6"); //$NON-NLS-1$

	private static final String FAILED_ON_FILE_VIEWABLE = Messages.getString("QtAdvancedSplitAction.7"); //$NON-NLS-1$

	/**
	 * Prefix of the subfolder named for the NEW_FOLDER location option, e.g. Split_Files followed
	 * by an underscore and the formatted current date and time.
	 */
	private static final String FOLDER_PREFIX = "Split_Files"; //$NON-NLS-1$

	private static final String INVALID_NUMBER_FOR_SPLITTING_VIEWABLE = Messages
	        .getString("QtAdvancedSplitAction.2"); //$NON-NLS-1$

	/**
	 * Used when an option string fails to parse; checkParameter passes these without the true flag
	 * that it gives the viewable messages.
	 */
	private static final String INVALID_SPLIT_FILE_OPTION = "Invalid Split File Option"; //$NON-NLS-1$

	private static final String INVALID_SPLIT_LOCATION_OPTION = "Invalid Split Location Option"; //$NON-NLS-1$

	private static final String INVALID_SPLIT_LOCATION_VIEWABLE = Messages
	        .getString("QtAdvancedSplitAction.5"); //$NON-NLS-1$

	private static final String SELECT_AT_LEAST_ONE_TXLF_VIEWABLE = Messages
	        .getString("QtAdvancedSplitAction.3"); //$NON-NLS-1$

	private static final String SUCCESSFUL_SPLIT_TITLE_VIEWABLE = Messages
	        .getString("QtAdvancedSplitAction.4"); //$NON-NLS-1$

	private static final String SUCCESSFULLY_FINISHED_SPLITTING_VIEWABLE = Messages
	        .getString("QtAdvancedSplitAction.1"); //$NON-NLS-1$

	/**
	 * Used for a null file id list, which checkParameter treats apart from an empty one.
	 */
	protected static final String NULL_FILE_IDs = "fileIds parameter is null."; //$NON-NLS-1$

	/**
	 * Both parsers are created once per action and used by checkParameter and again by
	 * populateSplitOptions, so each option string is parsed twice per run.
	 */
	private final QtAdvancedSplitFileOptionEnumParser _splitFileOptionEnumParser =
	        new QtAdvancedSplitFileOptionEnumParser();

	private final QtAdvancedSplitLocationOptionEnumParser _splitLocationParser =
	        new QtAdvancedSplitLocationOptionEnumParser();

	/**
	 * Set by addSplitXliffService and cleared by removeSplitXliffService; longProcess calls split
	 * on whatever it holds at that moment.
	 */
	private SplitXliffService _splitXliffService;

	/**
	 * checkParameter and longProcess both cast their parameter to the class returned here.
	 */
	public Class<?> getParameterClass() {
		return (QtAdvancedSplitActionParameter.class);
	}

	/**
	 * Looked up from the global context on every call rather than cached, so each preference read
	 * goes through the current context.
	 */
	private ProjectManagerService getProjectManager() {
		return ContextHolder.getContext().getProjectManager();
	}

	private QtAdvancedSplitFileOptionEnumParser getSplitFileOptionEnumParser() {
		return (_splitFileOptionEnumParser);
	}

	private QtAdvancedSplitLocationOptionEnumParser getSplitLocationParser() {
		return (_splitLocationParser);
	}

	private SplitXliffService getSplitXliffService() {
		return (_splitXliffService);
	}

	/**
	 * Builds a one-fragment message, a map with type text and the given content, and shows it
	 * through the Notifier as an editor alert; it is reached only from processReportStatistics
	 * during a background run, where no dialog is shown.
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
		notifier.setTitle(ERROR_SPLITTING_TITLE_VIEWABLE);
		notifier.setMessage(message);
		createState(notifier);
	}

	/**
	 * Same message shape as notifyErrorOccurred, but with the success notification type and title;
	 * longProcess calls it only when the run is in the background.
	 */
	private void notifySuccessfulSplitting(String successMessage) {
		List<Object> message = new ArrayList<Object>();
		Map<String, String> messageFragment = new HashMap<String, String>();
		messageFragment.put("type", "text"); //$NON-NLS-1$ //$NON-NLS-2$
		messageFragment.put("content", successMessage); //$NON-NLS-1$
		message.add(messageFragment);

		Notifier notifier = getWuiElementHolder()
		        .getElement(Notifier.class);
		notifier.setNotificationType(NotificationType.SUCCESS_NOTIFICATION);
		notifier.setTitle(SUCCESSFUL_SPLIT_TITLE_VIEWABLE);
		notifier.setMessage(message);
		createState(notifier);
	}

	/**
	 * Formats one entry per ErrorHolder from FAILED_ON_FILE_VIEWABLE, filled with the document
	 * path and then the error text, and ends each with an HTML line break. Two errors give two
	 * formatted entries, each followed by <br/>; an empty list gives an empty string.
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

	/**
	 * Writes the parsed file option into the configuration, then lets the location option choose
	 * one of three setups: a custom folder with no subfolder, a new timestamped subfolder with no
	 * custom folder, or neither. Every branch sets both fields, so the configuration never carries
	 * a custom location and a subfolder together. A parse failure propagates to longProcess, whose
	 * general catch wraps it.
	 */
	private void populateSplitOptions(QtAdvancedSplitActionParameter param,
	        SplitServiceConfiguration splitConfiguration)
	        throws EnumParserException {
		QtAdvancedSplitFileOption splitFileOption =
		        getSplitFileOptionEnumParser().parse(
		                param.getSplitFileOption());
		splitConfiguration.setSplitFileOption(splitFileOption);
		QtAdvancedSplitLocationOption splitLocationOption =
		        getSplitLocationParser().parse(param.getSplitLocationOption());
		if (splitLocationOption == QtAdvancedSplitLocationOption.CUSTOM_LOCATION) {
			splitConfiguration.setCustomLocation(param
			        .getCustomSplitLocation());
			splitConfiguration.setSubfolderName(null);
		}
		else if (splitLocationOption == QtAdvancedSplitLocationOption.NEW_FOLDER) {
			splitConfiguration.setCustomLocation(null);
			String subfolderName = prepareSplitSubfolderName();
			splitConfiguration.setSubfolderName(subfolderName);
		}
		else {
			splitConfiguration.setCustomLocation(null);
			splitConfiguration.setSubfolderName(null);
		}
	}

	/**
	 * Creates a fresh configuration holding the resolved paths and the unit count as maximum
	 * entries; the split options are added afterwards by populateSplitOptions inside longProcess's
	 * try, so their parse errors get reported.
	 */
	private SplitServiceConfiguration prepareConfiguration(
	        List<String> xliffFiles, QtAdvancedSplitActionParameter param) {
		SplitServiceConfiguration splitConfiguration =
		        new SplitServiceConfiguration();
		splitConfiguration.setFiles(xliffFiles);
		splitConfiguration.setMaxEntries(param.getNumberOfUnits());
		return (splitConfiguration);
	}

	/**
	 * Joins FOLDER_PREFIX, an underscore and the current time in the report filename date format,
	 * so the subfolder name carries the time of the run.
	 */
	private String prepareSplitSubfolderName() {
		return (FOLDER_PREFIX
		        + "_" + DateUtils.getReportFilenameDateTimeFormat().format(new Date())); //$NON-NLS-1$
	}

	/**
	 * Reports the failed documents of a run that ignored files, as a Notifier alert for background
	 * runs and as an error dialog otherwise.
	 */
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
	 * Maps each selected id to its path through the grid in the given order, skipping ids whose
	 * path is empty; the result can be shorter than fileIds, and its size is what the success
	 * message counts.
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

	private void setSplitXliffService(SplitXliffService splitXliffService) {
		_splitXliffService = splitXliffService;
	}

	/**
	 * Reads the general preference that decides whether actions start in the background; each
	 * caller reads it afresh, so the executor type and dispatcher type both follow the current
	 * setting.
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
	 * Injection hook for the split service; it replaces any service held before.
	 */
	protected void addSplitXliffService(SplitXliffService service) {
		setSplitXliffService(service);
	}

	/**
	 * Rejects a parameter in this order: null file ids, empty file ids, a unit count of zero, an
	 * unparsable file option, an unparsable location option, and for CUSTOM_LOCATION a missing
	 * path or one that is not an existing directory. The first failing check throws, so later
	 * checks are not reached.
	 */
	protected void checkParameter(Object parameter)
	        throws ActionServiceException {
		QtAdvancedSplitActionParameter param =
		        (QtAdvancedSplitActionParameter) parameter;
		if (param.getFileIds() == null) {
			throw (new ActionServiceException(NULL_FILE_IDs));
		}
		else if (param.getFileIds().isEmpty()) {
			throw (new ActionServiceException(
			        SELECT_AT_LEAST_ONE_TXLF_VIEWABLE, true));
		}
		if (param.getNumberOfUnits() == 0) {
			throw (new ActionServiceException(
			        INVALID_NUMBER_FOR_SPLITTING_VIEWABLE, true));
		}
		try {
			getSplitFileOptionEnumParser().parse(param.getSplitFileOption());
		}
		catch (EnumParserException e) {
			throw (new ActionServiceException(INVALID_SPLIT_FILE_OPTION, e));
		}
		QtAdvancedSplitLocationOption locationOption;
		try {
			locationOption =
			        getSplitLocationParser().parse(param.getSplitLocationOption());
		}
		catch (EnumParserException e) {
			throw (new ActionServiceException(INVALID_SPLIT_LOCATION_OPTION, e));
		}
		// Only the custom location is checked on disk; the new-folder location is just a name
		// built later by prepareSplitSubfolderName.
		if (locationOption == QtAdvancedSplitLocationOption.CUSTOM_LOCATION) {
			String customLocation = param.getCustomSplitLocation();
			if (StringUtils.isEmpty(customLocation)
			        || (!new File(customLocation).isDirectory())) {
				throw (new ActionServiceException(
				        INVALID_SPLIT_LOCATION_VIEWABLE, true));
			}
		}
	}

	/**
	 * QUEUED when the background preference is on, IMMEDIATE otherwise; getDispatcherType makes
	 * the matching BACKGROUND or MAIN choice from the same preference.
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

	/**
	 * Continuing in the background is offered, so longProcess picks Notifier or dialog from
	 * isBackgroundExecution at reporting time rather than from the executor type chosen at start.
	 */
	@Override
	protected boolean isContinueInBackgroundAvailable() {
		return (true);
	}

	/**
	 * Creates the monitor and notifies the start before any work, then finishes the monitor in the
	 * finally block, so progress ends on success, failure and cancel alike.
	 */
	@Override
	protected void longProcess(ProgressActionData progressActionData)
	        throws ActionServiceException {
		QtAdvancedSplitActionParameter param =
		        (QtAdvancedSplitActionParameter) progressActionData
		                .getActionParam();
		ProcessMonitor monitor = createDefaultProcessMonitor(progressActionData);
		notifyStart(progressActionData);
		// The paths come from the advanced card's file grid, looked up by the ids carried in the
		// parameter.
		QtCardsHolder qtCardsHolder = QtCardsHolder.provideQtCardsHolder();
		AdvancedCard advancedCard =
		        qtCardsHolder.getQtCard(AdvancedCard.class);
		List<String> xliffFiles =
		        provideXliffFiles(advancedCard.getFileGrid(),
		                param.getFileIds());
		SplitServiceConfiguration splitConfiguration =
		        prepareConfiguration(xliffFiles, param);
		try {
			// Options are parsed inside the try, so an invalid string at this point becomes a
			// reported ActionServiceException.
			populateSplitOptions(param, splitConfiguration);
			ReportStatistics reportStatistics =
			        getSplitXliffService().split(splitConfiguration, monitor);
			// Any ignored file turns the whole run into an error report. The success message
			// appears only when none was ignored, and it counts resolved paths: three selected
			// files with non-empty paths give 3.
			if (reportStatistics.getIgnoredCount() > 0) {
				processReportStatistics(reportStatistics, progressActionData);
			}
			else {
				String successMessage =
				        String.format(SUCCESSFULLY_FINISHED_SPLITTING_VIEWABLE,
				                xliffFiles.size());
				if (isBackgroundExecution(progressActionData)) {
					notifySuccessfulSplitting(successMessage);
				}
				else {
					displaySimpleMessage(progressActionData, WuiMessageDialogParam.DialogType.INFO,
					        WuiMessageDialogParam.INFO_TITLE_VIEWABLE,
					        successMessage);
				}
			}
		}
		catch (UserAbortException e) {
			// A user abort becomes a cancellation, not an error; this handler must stay ahead of
			// the general Exception catch to keep that.
			throw (new ProcessCancelledException());
		}
		catch (Exception e) {
			// Any other failure is rethrown with the localized prefix followed by the cause's
			// localized message, keeping the cause attached.
			throw (new ActionServiceException(ERROR_OCCURRED_VIEWABLE
			        + e.getLocalizedMessage(), e, true));
		}
		finally {
			monitor.finished();
		}
	}

	/**
	 * Clears the held service only when the one being removed equals it, so removing some other
	 * instance leaves the current service in place.
	 */
	protected void removeSplitXliffService(SplitXliffService service) {

		if (service.equals(getSplitXliffService())) {
			setSplitXliffService(null);
		}
	}
}
