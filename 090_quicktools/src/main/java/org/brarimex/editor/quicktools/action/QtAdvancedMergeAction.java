/*
 * Runs an advanced merge of several files selected on the quick-tools advanced card.
 * checkParameter rejects bad requests before anything runs. longProcess then maps the selected
 * grid ids to file paths and builds a MergeServiceConfiguration through prepareConfiguration and
 * populateMergeOptions. It hands that configuration, with a progress monitor, to the injected
 * MergeXliffService. The returned ReportStatistics choose between a warning listing the ignored
 * documents and a success message, shown as a notifier in background execution or as a dialog
 * otherwise; a general preference decides whether the action is queued on the background
 * dispatcher or run immediately on the main one.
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
import org.brarimex.editor.quicktools.services.MergeXliffService;
import org.brarimex.editor.quicktools.services.items.QtAdvancedMergeFileOption;
import org.brarimex.editor.quicktools.services.items.QtAdvancedMergeLocationOption;
import org.brarimex.editor.quicktools.services.model.XmlFileInfo;
import org.brarimex.editor.quicktools.services.parsers.QtAdvancedMergeFileOptionEnumParser;
import org.brarimex.editor.quicktools.services.parsers.QtAdvancedMergeLocationOptionEnumParser;
import org.brarimex.editor.quicktools.xliff.tools.MergeServiceConfiguration;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.NotificationType;
import org.brarimex.editor.wui.elements.Notifier;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.editor.wui.services.JsDispatcherType;
import org.brarimex.foundation3.core.progress.UserAbortException;
import org.brarimex.tm3.xliff.tools.statistics.ErrorHolder;
import org.brarimex.tm3.xliff.tools.statistics.ReportStatistics;

public class QtAdvancedMergeAction extends AbstractWuiAction {

    /**
     * Constants ending in VIEWABLE are looked up by key through Messages; this one is a
     * String.format pattern that receives the count of merged paths.
     */
    private static final String SUCCESSFULLY_FINISHED_MERGING_VIEWABLE = Messages
            .getString("QtAdvancedMergeAction.1");

    private static final String SUCCESSFULLY_MERGED_TITLE_VIEWABLE = Messages
            .getString("QtAdvancedMergeAction.3");

    private static final String SELECT_TWO_OR_MORE_TXLF_VIEWABLE = Messages
            .getString("QtAdvancedMergeAction.2");

    /**
     * Fixed English text, unlike the VIEWABLE ones, and thrown in checkParameter without the extra
     * true argument those receive.
     */
    protected static final String NULL_FILE_IDs = "fileIds parameter is null.";

    private static final String INVALID_MERGE_LOCATION_VIEWABLE = Messages
            .getString("QtAdvancedMergeAction.6");

    private static final String INVALID_ORIGINAL_TXLF_LOCATION_VIEWABLE = Messages
            .getString("QtAdvancedMergeAction.7");

    private static final String ERROR_OCCURRED_VIEWABLE = Messages
            .getString("QtAdvancedMergeAction.0");

    private static final String SOME_PARTS_ARE_MISSING_VIEWABLE = Messages
            .getString("QtAdvancedMergeAction.4");

    private static final String WARNING_MERGE_TITLE_VIEWABLE = Messages
            .getString("QtAdvancedMergeAction.5");

    /**
     * Start of the dated subfolder name built by prepareMergeSubfolderName for the NEW_FOLDER
     * location option.
     */
    private static final String FOLDER_PREFIX = "Merged_Files";

    private static final String INVALID_MERGE_FILE_OPTION = "Invalid Merge File Option";
    private static final String INVALID_MERGE_LOCATION_OPTION = "Invalid Merge Location Option";

    /**
     * Each parser is used twice per run: in checkParameter to reject unparseable option strings,
     * and again in populateMergeOptions to act on the parsed value.
     */
    private final QtAdvancedMergeFileOptionEnumParser _mergeFileOptionEnumParser = new QtAdvancedMergeFileOptionEnumParser();

    private final QtAdvancedMergeLocationOptionEnumParser _mergeLocationParser = new QtAdvancedMergeLocationOptionEnumParser();
    /**
     * Set through addMergeXliffService and cleared through removeMergeXliffService; longProcess
     * calls it without a null check, so a service must be bound before a merge runs.
     */
    private MergeXliffService _mergeXliffService;

    @Override
    public Class<?> getParameterClass() {
        return QtAdvancedMergeActionParameter.class;
    }

    private QtAdvancedMergeFileOptionEnumParser getMergeFileOptionEnumParser() {
        return _mergeFileOptionEnumParser;
    }

    private QtAdvancedMergeLocationOptionEnumParser getMergeLocationParser() {
        return _mergeLocationParser;
    }

    private MergeXliffService getMergeXliffService() {
        return _mergeXliffService;
    }

    /**
     * Looked up from the global context on every call rather than kept in a field.
     */
    private ProjectManagerService getProjectManager() {
        return ContextHolder.getContext().getProjectManager();
    }

    /**
     * Wraps the text in a single fragment map with type text, sets it on the shared Notifier
     * element with the success type and title, and publishes it through createState.
     */
    private void notifySuccessfulMerging(String successMessage) {
        List<Object> message = new ArrayList<>();
        Map<String, String> messageFragment = new HashMap<>();
        messageFragment.put("type", "text");
        messageFragment.put("content", successMessage);
        message.add(messageFragment);

        Notifier notifier = getWuiElementHolder()
                .getElement(Notifier.class);
        notifier.setNotificationType(NotificationType.SUCCESS_NOTIFICATION);
        notifier.setTitle(SUCCESSFULLY_MERGED_TITLE_VIEWABLE);
        notifier.setMessage(message);

        createState(notifier);
    }

    /**
     * Same shape as notifySuccessfulMerging but with the EDITOR_ALERT type and the warning title;
     * the content can carry the br tags added by packWarningMessage.
     */
    private void notifyWarningOccurred(String warningMessage) {
        List<Object> message = new ArrayList<>();
        Map<String, String> messageFragment = new HashMap<>();
        messageFragment.put("type", "text");
        messageFragment.put("content", warningMessage);
        message.add(messageFragment);

        Notifier notifier = getWuiElementHolder()
                .getElement(Notifier.class);
        notifier.setNotificationType(NotificationType.EDITOR_ALERT);
        notifier.setTitle(WARNING_MERGE_TITLE_VIEWABLE);
        notifier.setMessage(message);

        createState(notifier);
    }

    /**
     * Starts with the missing-parts text and appends each error's document path after a br tag, so
     * errors for paths p1 and p2 give the text, then <br/>p1<br/>p2; an empty list yields the text
     * alone.
     */
    private String packWarningMessage(List<ErrorHolder> errors) {
        StringBuilder builder = new StringBuilder();
        builder.append(SOME_PARTS_ARE_MISSING_VIEWABLE);
        for (ErrorHolder errorHolder : errors) {
            builder.append("<br/>");
            builder.append(errorHolder.getDocumentPath());
        }
        return builder.toString();
    }

    /**
     * Only CREATE_NEW combined with CUSTOM_LOCATION or NEW_FOLDER sets createNewMerged to true;
     * any other combination clears location and subfolder and sets it false. Example: CREATE_NEW
     * with NEW_FOLDER gives no custom location, a subfolder of Merged_Files_ plus the current
     * timestamp, and createNewMerged true. Throws EnumParserException if the file option, or under
     * CREATE_NEW the location option, fails to parse.
     */
    private void populateMergeOptions(QtAdvancedMergeActionParameter param,
            MergeServiceConfiguration mergeConfiguration)
            throws EnumParserException {
        QtAdvancedMergeFileOption selectedMergeOption = getMergeFileOptionEnumParser()
                .parse(param.getMergeFileOption());

        boolean createNewMerged = selectedMergeOption == QtAdvancedMergeFileOption.CREATE_NEW;
        boolean useDefaultMergeConf = false;

        // The location option is parsed only in this branch, so for other file options its value
        // is never read here.
        if (createNewMerged) {
            QtAdvancedMergeLocationOption mergeLocationOption = getMergeLocationParser()
                    .parse(param.getMergeLocationOption());

            if (mergeLocationOption == QtAdvancedMergeLocationOption.CUSTOM_LOCATION) {
                mergeConfiguration.setCustomLocation(param
                        .getCustomMergeLocation());
                mergeConfiguration.setSubfolderName(null);
            } else if (mergeLocationOption == QtAdvancedMergeLocationOption.NEW_FOLDER) {
                mergeConfiguration.setCustomLocation(null);
                String subfolderName = prepareMergeSubfolderName();
                mergeConfiguration.setSubfolderName(subfolderName);
            } else {
                useDefaultMergeConf = true;
            }
        } else {
            useDefaultMergeConf = true;
        }

        if (useDefaultMergeConf) {
            mergeConfiguration.setCustomLocation(null);
            mergeConfiguration.setSubfolderName(null);
            mergeConfiguration.setCreateNewMerged(false);
        } else {
            mergeConfiguration.setCreateNewMerged(true);
        }

        // The master directory is set only when an original location was given; otherwise the
        // configuration keeps whatever value it already holds.
        if (StringUtils.isNotEmpty(param.getOriginalTxlfLocation())) {
            mergeConfiguration.setMasterFilesDirectory(param
                    .getOriginalTxlfLocation());
        }
    }

    /**
     * Only the file list is set here; populateMergeOptions must run afterwards to fill the
     * location fields.
     */
    private MergeServiceConfiguration prepareConfiguration(
            List<String> xliffFiles) {
        MergeServiceConfiguration mergeConfiguration = new MergeServiceConfiguration();
        mergeConfiguration.setFiles(xliffFiles);
        return mergeConfiguration;
    }

    /**
     * The name is Merged_Files_ followed by the current date and time in the report filename
     * format from DateUtils.
     */
    private String prepareMergeSubfolderName() {
        return FOLDER_PREFIX + "_"
                + DateUtils.getReportFilenameDateTimeFormat().format(new Date());
    }

    /**
     * The count in the message is the number of non-empty paths passed to the merge, which can be
     * smaller than the number of selected ids.
     */
    private void proceedSuccessfulMerge(ProgressActionData progressActionData,
            List<String> xliffFiles) {
        String successMessage = String.format(
                SUCCESSFULLY_FINISHED_MERGING_VIEWABLE, xliffFiles.size());

        if (isBackgroundExecution(progressActionData)) {
            notifySuccessfulMerging(successMessage);
        } else {
            displaySimpleMessage(progressActionData,
                    WuiMessageDialogParam.DialogType.INFO,
                    WuiMessageDialogParam.INFO_TITLE_VIEWABLE, successMessage);
        }
    }

    /**
     * Reached only when the merge ignored at least one part; it reports their document paths in
     * place of the success message.
     */
    private void processReportStatistics(ReportStatistics reportStatistics,
            ProgressActionData progressActionData) {
        String warningMessage = packWarningMessage(reportStatistics
                .getErrors());

        if (isBackgroundExecution(progressActionData)) {
            notifyWarningOccurred(warningMessage);
        } else {
            displaySimpleMessage(progressActionData,
                    WuiMessageDialogParam.DialogType.WARNING,
                    WuiMessageDialogParam.WARNING_TITLE_VIEWABLE,
                    warningMessage);
        }
    }

    /**
     * Resolves each id to its path through the card's file grid, keeping selection order and
     * dropping ids whose path StringUtils treats as empty; a repeated id yields a repeated path.
     */
    private List<String> provideXliffFiles(
            FileGridExchangerImpl<XmlFileInfo> xliffGrid, List<String> fileIds) {
        List<String> filePaths = new ArrayList<>();
        for (String id : fileIds) {
            String path = xliffGrid.getFileInfo(id).getPath();
            if (StringUtils.isNotEmpty(path)) {
                filePaths.add(path);
            }
        }
        return filePaths;
    }

    private void setMergeXliffService(MergeXliffService mergeXliffService) {
        _mergeXliffService = mergeXliffService;
    }

    /**
     * Reads the actions-start-as-background flag from the current application's general
     * preferences; getActionExecutorType and getDispatcherType both call it, pairing QUEUED with
     * BACKGROUND and IMMEDIATE with MAIN.
     */
    private boolean shouldRunActionInBackground() {
        GeneralPreferencesConfigurationItem genPrefItem = getProjectManager()
                .getCurrentApplicationConfigurationItemHolder()
                .getProjectConfigurationItem(
                        GeneralPreferencesConfigurationItem.class);
        return genPrefItem.isActionsStartAsBackground();
    }

    protected void addMergeXliffService(MergeXliffService service) {
        setMergeXliffService(service);
    }

    /**
     * Checks run in order (null ids, fewer than two ids, file option, location option, then the
     * directories), and the first failure is thrown. A custom location must be a non-empty
     * existing directory whenever the location option is CUSTOM_LOCATION, whatever the file
     * option. The original location is optional, but when non-empty it must also be an existing
     * directory.
     */
    @Override
    protected void checkParameter(Object parameter)
            throws ActionServiceException {
        QtAdvancedMergeActionParameter param = (QtAdvancedMergeActionParameter) parameter;

        if (param.getFileIds() == null) {
            throw new ActionServiceException(NULL_FILE_IDs);
        } else if (param.getFileIds().size() < 2) {
            throw new ActionServiceException(SELECT_TWO_OR_MORE_TXLF_VIEWABLE,
                    true);
        }

        try {
            getMergeFileOptionEnumParser().parse(param.getMergeFileOption());
        } catch (EnumParserException e) {
            throw new ActionServiceException(INVALID_MERGE_FILE_OPTION, e);
        }

        QtAdvancedMergeLocationOption locationOption;
        try {
            locationOption = getMergeLocationParser().parse(
                    param.getMergeLocationOption());
        } catch (EnumParserException e) {
            throw new ActionServiceException(INVALID_MERGE_LOCATION_OPTION, e);
        }

        if (locationOption == QtAdvancedMergeLocationOption.CUSTOM_LOCATION) {
            String customLocation = param.getCustomMergeLocation();
            if (StringUtils.isEmpty(customLocation)
                    || !new File(customLocation).isDirectory()) {
                throw new ActionServiceException(
                        INVALID_MERGE_LOCATION_VIEWABLE, true);
            }
        }

        String originalTxlfLocation = param.getOriginalTxlfLocation();
        if (StringUtils.isNotEmpty(originalTxlfLocation)
                && !(new File(originalTxlfLocation).isDirectory())) {
            throw new ActionServiceException(
                    INVALID_ORIGINAL_TXLF_LOCATION_VIEWABLE, true);
        }
    }

    @Override
    protected ActionExecutorType getActionExecutorType() {
        return shouldRunActionInBackground() ? ActionExecutorType.QUEUED
                : ActionExecutorType.IMMEDIATE;
    }

    @Override
    protected JsDispatcherType getDispatcherType() {
        return shouldRunActionInBackground() ? JsDispatcherType.BACKGROUND
                : JsDispatcherType.MAIN;
    }

    @Override
    protected boolean isContinueInBackgroundAvailable() {
        return true;
    }

    /**
     * Any exception other than a user abort, including parse errors from populateMergeOptions and
     * failures while reporting the result, is wrapped with the generic error text; the monitor is
     * marked finished on every path.
     */
    @Override
    protected void longProcess(ProgressActionData progressActionData)
            throws ActionServiceException {
        QtAdvancedMergeActionParameter param = (QtAdvancedMergeActionParameter) progressActionData
                .getActionParam();

        ProcessMonitor monitor = createDefaultProcessMonitor(progressActionData);
        notifyStart(progressActionData);

        // Ids are resolved against the grid's contents at run time, not at validation time.
        QtCardsHolder qtCardsHolder = QtCardsHolder.provideQtCardsHolder();
        AdvancedCard advancedCard = qtCardsHolder
                .getQtCard(AdvancedCard.class);

        List<String> xliffFiles = provideXliffFiles(advancedCard.getFileGrid(),
                param.getFileIds());
        MergeServiceConfiguration mergeConfiguration = prepareConfiguration(xliffFiles);
        try {
            populateMergeOptions(param, mergeConfiguration);
            ReportStatistics reportStatistics = getMergeXliffService().merge(
                    mergeConfiguration, monitor);
            // A single ignored part turns the whole run into a warning; success is reported only
            // when the ignored count is zero.
            if (reportStatistics.getIgnoredCount() > 0) {
                processReportStatistics(reportStatistics, progressActionData);
            } else {
                proceedSuccessfulMerge(progressActionData, xliffFiles);
            }

        } catch (UserAbortException e) {
            // A user abort surfaces as a cancellation rather than as the generic error.
            throw new ProcessCancelledException();
        } catch (Exception e) {
            throw new ActionServiceException(ERROR_OCCURRED_VIEWABLE, e, true);
        } finally {
            monitor.finished();
        }
    }

    /**
     * Clears the service only when the given one equals the bound one, so unbinding an older
     * instance leaves a newer binding in place.
     */
    protected void removeMergeXliffService(MergeXliffService service) {
        if (service.equals(getMergeXliffService())) {
            setMergeXliffService(null);
        }
    }
}
