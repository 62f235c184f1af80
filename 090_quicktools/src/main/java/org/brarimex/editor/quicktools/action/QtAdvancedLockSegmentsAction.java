/*
 * Locks segments in XLIFF files chosen in the Advanced card's file grid, using the injected
 * LockXliffService, and reports the outcome to the user. checkParameter first rejects requests
 * with no file IDs or with neither lock option set. longProcess then maps the IDs to file paths,
 * runs the lock under a process monitor, and turns the returned statistics into either an error
 * report or a success summary. The general preferences decide whether the action runs queued in
 * the background or immediately on the main dispatcher. isBackgroundExecution decides whether
 * results appear in a notifier or in a message dialog.
 */
package org.brarimex.editor.quicktools.action;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;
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
import org.brarimex.editor.quicktools.services.LockXliffService;
import org.brarimex.editor.quicktools.services.model.XmlFileInfo;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.NotificationType;
import org.brarimex.editor.wui.elements.Notifier;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.editor.wui.services.JsDispatcherType;
import org.brarimex.foundation3.core.progress.UserAbortException;
import org.brarimex.tm3.xliff.tools.statistics.ErrorHolder;
import org.brarimex.tm3.xliff.tools.statistics.LockReportStatistics;
import org.brarimex.tm3.xliff.tools.statistics.LockStatisticsHolder;

public class QtAdvancedLockSegmentsAction extends AbstractWuiAction {

  private static final String ERROR_LOCKING_TITLE_VIEWABLE =
      Messages.getString("QtAdvancedLockSegmentsAction.5");

  private static final String ERROR_OCCURRED_VIEWABLE =
      Messages.getString("QtAdvancedLockSegmentsAction.1");

  private static final String FAILED_ON_FILE_VIEWABLE =
      Messages.getString("QtAdvancedLockSegmentsAction.2");

  private static final String LOCKED_SEGMENTS_ACROSS_FILE_VIEWABLE =
      Messages.getString("QtAdvancedLockSegmentsAction.0");

  private static final String SELECT_AT_LEAST_ONE_OPTION_VIEWABLE =
      Messages.getString("QtAdvancedLockSegmentsAction.7");

  private static final String SELECT_AT_LEAST_ONE_TXLF_VIEWABLE =
      Messages.getString("QtAdvancedLockSegmentsAction.4");

  private static final String SUCCESSFULLY_FINISHED_LOCKING_VIEWABLE =
      Messages.getString("QtAdvancedLockSegmentsAction.3");

  private static final String SUCCESSFULLY_LOCKED_TITLE_VIEWABLE =
      Messages.getString("QtAdvancedLockSegmentsAction.6");
  
  /**
   * Unlike the other texts, this one is a literal rather than a Messages lookup, and it is thrown
   * without the true flag that the user-facing errors pass.
   */
  protected static final String NULL_FILE_IDs =
      "fileIds parameter is null.";

  private LockXliffService _lockXliffService;

  @Override
  public Class<?> getParameterClass() {
    return QtAdvancedLockSegmentsActionParameter.class;
  }

  private LockXliffService getLockXliffService() {
    return this._lockXliffService;
  }

  private ProjectManagerService getProjectManager() {
    return ContextHolder.getContext().getProjectManager();
  }

  /**
   * Wraps the text in a single fragment of type "text" and shows it through the Notifier as an
   * editor alert with the locking-error title; this is the background-run counterpart of the error
   * dialog.
   */
  private void notifyErrorOccurred(String errorMessage) {
    List<Object> message = new ArrayList<>();
    Map<String, String> messageFragment = new HashMap<>();
    messageFragment.put("type", "text");
    messageFragment.put("content", errorMessage);
    message.add(messageFragment);

    Notifier notifier = getWuiElementHolder().getElement(Notifier.class);
    notifier.setNotificationType(NotificationType.EDITOR_ALERT);
    notifier.setTitle(ERROR_LOCKING_TITLE_VIEWABLE);
    notifier.setMessage(message);
    createState(notifier);
  }

  /**
   * Uses the same fragment structure as notifyErrorOccurred, shown as a success notification with
   * the success title.
   */
  private void notifySuccessfulLocking(String successMessage) {
    List<Object> message = new ArrayList<>();
    Map<String, String> messageFragment = new HashMap<>();
    messageFragment.put("type", "text");
    messageFragment.put("content", successMessage);
    message.add(messageFragment);

    Notifier notifier = getWuiElementHolder().getElement(Notifier.class);
    notifier.setNotificationType(NotificationType.SUCCESS_NOTIFICATION);
    notifier.setTitle(SUCCESSFULLY_LOCKED_TITLE_VIEWABLE);
    notifier.setMessage(message);
    createState(notifier);
  }

  /**
   * Formats each error with FAILED_ON_FILE_VIEWABLE from its document path and error message,
   * ending each one with "\n"; an empty list gives an empty string.
   */
  private String packErrorMessage(List<ErrorHolder> errors) {
    StringBuilder builder = new StringBuilder();
    for (ErrorHolder errorHolder : errors) {
      builder.append(String.format(FAILED_ON_FILE_VIEWABLE,
          errorHolder.getDocumentPath(), errorHolder.getErrorMessage()));
      builder.append("\n");
    }
    return builder.toString();
  }

  /**
   * Starts with the file count formatted into SUCCESSFULLY_FINISHED_LOCKING_VIEWABLE, then appends
   * one "<br/>"-prefixed line per file. For example, two files with 3 and 5 locked segments give
   * the header followed by lines formatted from (3, name) and (5, name).
   */
  private String packSummaryMessage(int successfullLockFiles,
      List<LockStatisticsHolder> lockStatistics) {
    StringBuilder builder = new StringBuilder();
    builder.append(String.format(SUCCESSFULLY_FINISHED_LOCKING_VIEWABLE,
        successfullLockFiles));

    for (LockStatisticsHolder singleFileStatistics : lockStatistics) {
      builder.append("<br/>");
      // FilenameUtils.getName drops the directory part, so "/work/a/file.txlf" is shown as
      // "file.txlf".
      String fileName =
          FilenameUtils.getName(singleFileStatistics.getDocumentPath());
      builder.append(
          String.format(LOCKED_SEGMENTS_ACROSS_FILE_VIEWABLE,
              singleFileStatistics.getLockedSegments(), fileName));
    }

    return builder.toString();
  }

  /**
   * Only the errors list is reported on this path; per-file lock statistics are not shown.
   */
  private void processReportStatistics(LockReportStatistics reportStatistics,
      ProgressActionData progressActionData) {
    String packedErrorMessage = packErrorMessage(reportStatistics.getErrors());
    if (isBackgroundExecution(progressActionData)) {
      notifyErrorOccurred(packedErrorMessage);
    } else {
      displaySimpleMessage(progressActionData, WuiMessageDialogParam.DialogType.ERROR,
          WuiMessageDialogParam.ERROR_TITLE_VIEWABLE, packedErrorMessage);
    }
  }

  /**
   * Looks up each ID in the grid and keeps only non-empty paths, so the result can be shorter than
   * fileIds but stays in the same order.
   */
  private List<String> provideXliffFiles(
      FileGridExchangerImpl<XmlFileInfo> xliffGrid,
      List<String> fileIds) {
    List<String> filePaths = new ArrayList<>();
    for (String id : fileIds) {
      String path = xliffGrid.getFileInfo(id).getPath();
      if (StringUtils.isNotEmpty(path)) {
        filePaths.add(path);
      }
    }
    return filePaths;
  }

  private void setLockXliffService(LockXliffService lockXliffService) {
    this._lockXliffService = lockXliffService;

  }

  /**
   * Reads the preference fresh on every call from the current general preferences item.
   */
  private boolean shouldRunActionInBackground() {
    GeneralPreferencesConfigurationItem genPrefItem =
        getProjectManager().getCurrentApplicationConfigurationItemHolder()
            .getProjectConfigurationItem(
                GeneralPreferencesConfigurationItem.class);
    return genPrefItem.isActionsStartAsBackground();
  }

  protected void addLockXliffService(LockXliffService service) {
    setLockXliffService(service);
  }

  @Override
  protected void checkParameter(Object parameter)
      throws ActionServiceException {

    QtAdvancedLockSegmentsActionParameter param =
        (QtAdvancedLockSegmentsActionParameter) parameter;
    // A null list raises the internal NULL_FILE_IDs text, whereas an empty list or no selected
    // option raises a localized message with the flag set to true.
    if (param.getFileIds() == null) {
      throw new ActionServiceException(NULL_FILE_IDs);
    }
    if (param.getFileIds().isEmpty()) {
      throw new ActionServiceException(SELECT_AT_LEAST_ONE_TXLF_VIEWABLE, true);
    }

    if (!param.isLock100Matches() && !param.isLockContextMatches()) {
      throw new ActionServiceException(SELECT_AT_LEAST_ONE_OPTION_VIEWABLE, true);
    }
  }

  @Override
  protected ActionExecutorType getActionExecutorType() {
    // With the background preference set, this gives QUEUED here and BACKGROUND in
    // getDispatcherType; otherwise it gives IMMEDIATE and MAIN.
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

  @Override
  protected void longProcess(ProgressActionData progressActionData)
      throws ActionServiceException {

    QtAdvancedLockSegmentsActionParameter param =
        (QtAdvancedLockSegmentsActionParameter) progressActionData
            .getActionParam();
    ProcessMonitor monitor = createDefaultProcessMonitor(progressActionData);

    notifyStart(progressActionData);

    // The IDs are resolved against the Advanced card's grid, so they must come from that grid.
    QtCardsHolder qtCardsHolder = QtCardsHolder.provideQtCardsHolder();
    AdvancedCard advancedCard = qtCardsHolder.getQtCard(AdvancedCard.class);
    List<String> xliffFiles =
        provideXliffFiles(advancedCard.getFileGrid(), param.getFileIds());

    try {
      boolean lock100Matches = param.isLock100Matches();
      boolean lockContextMatches = param.isLockContextMatches();
      LockReportStatistics reportStatistics =
          getLockXliffService().lock(xliffFiles, monitor, lock100Matches,
              lockContextMatches);
      // Any ignored file switches to the error report, and then no success summary is shown, even
      // for files that were locked.
      if (reportStatistics.getIgnoredCount() > 0) {
        processReportStatistics(reportStatistics, progressActionData);
      } else {
        // The count passed as the number of locked files is the number of resolved paths, not the
        // number of IDs received.
        String packedSummary = packSummaryMessage(xliffFiles.size(),
            reportStatistics.getLockStatistics());
        if (isBackgroundExecution(progressActionData)) {
          notifySuccessfulLocking(packedSummary);
        } else {
          displaySimpleMessage(progressActionData, WuiMessageDialogParam.DialogType.INFO,
              WuiMessageDialogParam.INFO_TITLE_VIEWABLE,
              packedSummary);
        }
      }

    } catch (UserAbortException e) {
      // A user abort becomes ProcessCancelledException instead of the generic wrapper; this catch
      // has to stay ahead of the Exception catch.
      throw new ProcessCancelledException();
    } catch (Exception e) {
      // Any other failure, including one raised while building or showing messages, becomes a
      // user-facing ActionServiceException whose text is the generic message followed by the
      // cause's localized message.
      throw new ActionServiceException(
          ERROR_OCCURRED_VIEWABLE + e.getLocalizedMessage(), e, true);
    } finally {
      // Runs after success, abort and failure alike, so the monitor is always marked finished.
      monitor.finished();
    }
  }

  /**
   * Unbinds only when the given service equals the bound one.
   */
  protected void removeLockXliffService(LockXliffService service) {
    if (service.equals(getLockXliffService())) {
      setLockXliffService(null);
    }
  }
}
