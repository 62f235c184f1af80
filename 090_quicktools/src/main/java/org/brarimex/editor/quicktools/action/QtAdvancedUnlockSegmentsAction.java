/*
 * Runs the advanced segment-unlock action. checkParameter rejects a null or empty id list.
 * longProcess then maps the selected ids to file paths through the advanced card's file grid,
 * passes the paths and a process monitor to the injected unlock service, and reports the outcome.
 * If the service reports ignored files, only the packed per-file errors are shown; otherwise a
 * summary of unlocked-segment counts per file is shown. Either report goes to a notifier when the
 * run is in the background, and to a message dialog otherwise. A general preference chooses
 * between queued, background-dispatched execution and immediate, main-dispatched execution.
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
import org.brarimex.editor.quicktools.services.UnlockXliffService;
import org.brarimex.editor.quicktools.services.model.XmlFileInfo;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.NotificationType;
import org.brarimex.editor.wui.elements.Notifier;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.editor.wui.services.JsDispatcherType;
import org.brarimex.foundation3.core.progress.UserAbortException;
import org.brarimex.tm3.xliff.tools.statistics.ErrorHolder;
import org.brarimex.tm3.xliff.tools.statistics.UnlockReportStatistics;
import org.brarimex.tm3.xliff.tools.statistics.UnlockStatisticsHolder;

public class QtAdvancedUnlockSegmentsAction extends AbstractWuiAction {

  private static final String ERROR_OCCURRED_VIEWABLE = Messages.getString("QtAdvancedUnlockSegmentsAction.1");

  private static final String ERROR_UNLOCKING_TITLE_VIEWABLE = Messages.getString("QtAdvancedUnlockSegmentsAction.6");

  private static final String FAILED_ON_FILE_VIEWABLE = Messages.getString("QtAdvancedUnlockSegmentsAction.2");

  private static final String SELECT_AT_LEAST_ONE_TXLF_VIEWABLE = Messages
      .getString("QtAdvancedLockSegmentsAction.4");

  private static final String SUCCESSFULLY_FINISHED_UNLOCKING_VIEWABLE = Messages
      .getString("QtAdvancedUnlockSegmentsAction.3");

  private static final String SUCCESSFULLY_UNLOCKED_TITLE_VIEWABLE = Messages
      .getString("QtAdvancedUnlockSegmentsAction.5");

  private static final String UNLOCKED_SEGMENTS_ACROSS_FILE_VIEWABLE = Messages
      .getString("QtAdvancedUnlockSegmentsAction.0");

  /**
   * Used when the id list is null. Unlike the empty-list case, it is thrown without the extra true
   * argument.
   */
  protected static final String NULL_FILE_IDs = "fileIds parameter is null.";

  /**
   * Set only through addUnlockXliffService and cleared through removeUnlockXliffService. If no
   * service was ever added, the unlock call in longProcess dereferences null, and the generic
   * catch there wraps the resulting exception.
   */
  private UnlockXliffService _unlockXliffService;

  @Override
  public Class<?> getParameterClass() {
    // checkParameter and longProcess cast the action parameter to this class, so any other type
    // would fail with a ClassCastException.
    return QtAdvancedUnlockSegmentsActionParameter.class;
  }

  private ProjectManagerService getProjectManager() {
    // Resolved through the global context on every call; nothing is cached.
    return ContextHolder.getContext().getProjectManager();
  }

  private UnlockXliffService getUnlockXliffService() {
    return _unlockXliffService;
  }

  /**
   * Builds a one-fragment message, a map of type "text" plus the content, and hands the configured
   * notifier to createState. notifySuccessfulUnlocking uses the same shape with a success type and
   * title.
   */
  private void notifyErrorOccurred(final String errorMessage) {
    final List<Object> message = new ArrayList<Object>();
    final Map<String, String> messageFragment = new HashMap<String, String>();

    messageFragment.put("type", "text");
    messageFragment.put("content", errorMessage);

    message.add(messageFragment);

    final Notifier notifier = getWuiElementHolder().getElement(Notifier.class);
    notifier.setNotificationType(NotificationType.EDITOR_ALERT);
    notifier.setTitle(ERROR_UNLOCKING_TITLE_VIEWABLE);
    notifier.setMessage(message);

    createState(notifier);
  }

  private void notifySuccessfulUnlocking(final String successMessage) {
    final List<Object> message = new ArrayList<Object>();
    final Map<String, String> messageFragment = new HashMap<String, String>();

    messageFragment.put("type", "text");
    messageFragment.put("content", successMessage);

    message.add(messageFragment);

    final Notifier notifier = getWuiElementHolder().getElement(Notifier.class);
    notifier.setNotificationType(NotificationType.SUCCESS_NOTIFICATION);
    notifier.setTitle(SUCCESSFULLY_UNLOCKED_TITLE_VIEWABLE);
    notifier.setMessage(message);

    createState(notifier);
  }

  /**
   * Produces one formatted line per error, each ending in "\n", so two errors give two lines and
   * an empty list gives an empty string.
   */
  private String packErrorMessage(final List<ErrorHolder> errors) {
    final StringBuilder builder = new StringBuilder();
    for (final ErrorHolder errorHolder : errors) {
      builder.append(String.format(FAILED_ON_FILE_VIEWABLE,
          errorHolder.getDocumentPath(), errorHolder.getErrorMessage()));
      builder.append("\n");
    }

    return builder.toString();
  }

  /**
   * Starts with the header formatted with the file count, then adds a "<br/>" and a count line for
   * each statistics entry. Each count line uses only the last name part of the path, so
   * "/a/b/x.txlf" shows as "x.txlf".
   */
  private String packSummaryMessage(final int successfullUnlockFiles,
      final List<UnlockStatisticsHolder> unlockStatistics) {
    final StringBuilder builder = new StringBuilder();
    builder.append(String.format(SUCCESSFULLY_FINISHED_UNLOCKING_VIEWABLE,
        successfullUnlockFiles));
    for (final UnlockStatisticsHolder singleFileStatistics : unlockStatistics) {
      builder.append("<br/>");
      final String fileName = FilenameUtils
          .getName(singleFileStatistics.getDocumentPath());
      builder.append(String.format(UNLOCKED_SEGMENTS_ACROSS_FILE_VIEWABLE,
          singleFileStatistics.getUnlockedSegments(), fileName));
    }

    return builder.toString();
  }

  /**
   * Shows only the errors; the successful per-file statistics are not included in this report.
   */
  private void processReportStatistics(
      final UnlockReportStatistics reportStatistics,
      final ProgressActionData progressActionData) {
    final String packedErrorMessage = packErrorMessage(
        reportStatistics.getErrors());
    if (isBackgroundExecution(progressActionData)) {
      notifyErrorOccurred(packedErrorMessage);
    } else {
      displaySimpleMessage(progressActionData, WuiMessageDialogParam.DialogType.ERROR,
          WuiMessageDialogParam.ERROR_TITLE_VIEWABLE, packedErrorMessage);
    }
  }

  /**
   * Ids whose file info has an empty path are skipped without notice, so the result can be shorter
   * than fileIds. With ids [a, b] and b's path empty, only a's path is returned.
   */
  private List<String> provideXliffFiles(
      final FileGridExchangerImpl<XmlFileInfo> xliffGrid,
      final List<String> fileIds) {
    final List<String> filePaths = new ArrayList<String>();

    for (final String id : fileIds) {
      final String path = xliffGrid.getFileInfo(id).getPath();
      if (StringUtils.isNotEmpty(path)) {
        filePaths.add(path);
      }
    }

    return filePaths;
  }

  private void setUnlockXliffService(
      final UnlockXliffService unlockXliffService) {
    _unlockXliffService = unlockXliffService;
  }

  /**
   * Reads the preference anew on each call, and both getActionExecutorType and getDispatcherType
   * call it.
   */
  private boolean shouldRunActionInBackground() {
    final GeneralPreferencesConfigurationItem genPrefItem = getProjectManager()
        .getCurrentApplicationConfigurationItemHolder()
        .getProjectConfigurationItem(
            GeneralPreferencesConfigurationItem.class);

    return genPrefItem.isActionsStartAsBackground();
  }

  /**
   * Replaces any service set earlier.
   */
  protected void addUnlockXliffService(
      final UnlockXliffService unlockXliffService) {
    setUnlockXliffService(unlockXliffService);
  }

  @Override
  protected void checkParameter(final Object parameter)
      throws ActionServiceException {
    final QtAdvancedUnlockSegmentsActionParameter param = (QtAdvancedUnlockSegmentsActionParameter) parameter;

    // The null check has to come first, because isEmpty on a null list would throw.
    if (param.getFileIds() == null) {
      throw new ActionServiceException(NULL_FILE_IDs);
    } else if (param.getFileIds().isEmpty()) {
      throw new ActionServiceException(SELECT_AT_LEAST_ONE_TXLF_VIEWABLE, true);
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

  @Override
  protected void longProcess(final ProgressActionData progressActionData)
      throws ActionServiceException {
    // checkParameter has already ensured the id list is present and non-empty, but paths can still
    // be dropped while the ids are resolved.
    final QtAdvancedUnlockSegmentsActionParameter param = (QtAdvancedUnlockSegmentsActionParameter) progressActionData
        .getActionParam();

    final ProcessMonitor monitor = createDefaultProcessMonitor(
        progressActionData);
    // The monitor is created before notifyStart, so it exists before any other work starts; the
    // finally block closes it on every exit, including cancellation and errors.
    notifyStart(progressActionData);

    final QtCardsHolder qtCardsHolder = QtCardsHolder.provideQtCardsHolder();
    final AdvancedCard advancedCard = qtCardsHolder
        .getQtCard(AdvancedCard.class);
    final List<String> xliffFiles = provideXliffFiles(
        advancedCard.getFileGrid(), param.getFileIds());

    try {
      final UnlockReportStatistics reportStatistics = getUnlockXliffService()
          .unlock(xliffFiles, monitor);

      // One or more ignored files switch the whole report to errors only. For example, with three
      // files and one ignored, no summary is shown.
      if (reportStatistics.getIgnoredCount() > 0) {
        processReportStatistics(reportStatistics, progressActionData);
      } else {
        // The count comes from the resolved paths, not from the number of statistics entries the
        // service returned.
        final String packedSummary = packSummaryMessage(xliffFiles.size(),
            reportStatistics.getUnlockStatistics());
        if (isBackgroundExecution(progressActionData)) {
          notifySuccessfulUnlocking(packedSummary);
        } else {
          displaySimpleMessage(progressActionData, WuiMessageDialogParam.DialogType.INFO,
              WuiMessageDialogParam.INFO_TITLE_VIEWABLE, packedSummary);
        }
      }
    } catch (UserAbortException e) {
      throw new ProcessCancelledException();
    } catch (Exception e) {
      throw new ActionServiceException(
          ERROR_OCCURRED_VIEWABLE + e.getLocalizedMessage(), e, true);
    } finally {
      monitor.finished();
    }
  }

  protected void removeUnlockXliffService(
      final UnlockXliffService unlockXliffService) {
    // Clears the field only when the current service equals the argument, so removing a different
    // instance leaves the current one in place. A null argument throws, because equals is called
    // on it.
    if (unlockXliffService.equals(getUnlockXliffService())) {
      setUnlockXliffService(null);
    }
  }
}
