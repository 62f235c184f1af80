/*
 * Drives a web UI progress display and message dialogs for long-running actions. notifyStart
 * creates a ProgressBarExecutionQueue per run and queues an opening operation. updateProgressbar
 * and updateProgressbarHeader queue update operations, and notifyRegularEnd and notifyPrematureEnd
 * queue a close. Each queued operation targets either the BackgroundProgressBar element or the
 * progress WuiDialog, depending on whether execution runs in the background. It records a state
 * snapshot in the NonlinearQueue through StateHelper, then calls flush, which sends the snapshots
 * to the desktop notifier or appends them as JS functions to the ProcessItem. Listeners on the
 * process item's notifier react to cancel requests and execution-type changes. prepareSequence and
 * processSequence pass a sequencer id through the action's additional server data.
 */
package org.brarimex.editor.actions.commons;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.actions.pending.DialogCloserControllerParameter;
import org.brarimex.editor.actions.progressbar.ProgressBarExecutionQueue;
import org.brarimex.editor.actions.progressbar.ProgressBarExecutionQueueCreator;
import org.brarimex.editor.actions.progressbar.ProgressBarExecutionQueueCreatorImpl;
import org.brarimex.editor.actions.progressbar.ProgressbarOperation;
import org.brarimex.editor.actions.services.AbstractProgressActionParameter;
import org.brarimex.editor.actions.services.ExecutionFlow;
import org.brarimex.editor.actions.services.ProcessItem;
import org.brarimex.editor.actions.services.ProcessItemStatus;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.actions.services.ProgressBarType;
import org.brarimex.editor.actions.services.pending.NullPreprocessor;
import org.brarimex.editor.actions.services.pending.PendingItemHolder;
import org.brarimex.editor.actions.services.pending.PendingPoolService;
import org.brarimex.editor.actions.services.sequence.EventParameter;
import org.brarimex.editor.actions.services.sequence.SequenceRegistry;
import org.brarimex.editor.actions.services.sequence.Sequencer;
import org.brarimex.editor.browserwindow.services.FrequentDialog;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.commons.exception.ProcessCancelledException;
import org.brarimex.editor.commons.process.DefaultProcessMonitor;
import org.brarimex.editor.commons.process.ProcessEvent;
import org.brarimex.editor.commons.process.ProcessListener;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.scripts.JsFunction;
import org.brarimex.editor.commons.services.ViewableException;
import org.brarimex.editor.commons.utils.JSONUtils;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.webserver.services.ActionResponse;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.webserver.services.InternalServerException;
import org.brarimex.editor.wui.elements.BackgroundProgressBar;
import org.brarimex.editor.wui.elements.BackgroundProgressBarData;
import org.brarimex.editor.wui.elements.ExecutorCallType;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.editor.wui.helper.StateHelper;
import org.brarimex.editor.wui.services.InitDialogDataCollector;
import org.brarimex.editor.wui.services.JsDispatcherType;
import org.brarimex.editor.wui.services.NonlinearQueue;
import org.brarimex.editor.wui.services.WuiElement;
import org.brarimex.editor.wui.services.WuiElementHolder;
import org.brarimex.editor.wui.services.WuiException;
import org.brarimex.editor.wui.services.WuiStateSnapshot;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractWuiAction extends AbstractProgressAction {

    private static final Logger LOG = LoggerFactory.getLogger(AbstractWuiAction.class);

    /**
     * Argument key that sends the process key to the progress dialog.
     */
    private static final String PROCESS_ID = "processId";

    /**
     * Argument key that carries the ProgressBarType when the progress dialog is first filled.
     */
    private static final String PROGRESS_TYPE = "progressType";

    /**
     * Key for the text shown in the progress dialog; updates put the header and message here as
     * one string.
     */
    protected static final String PROGRESSBAR_MESSAGE = "text";

    /**
     * Key for the percentage; the start operation sets it only for FINITE bars, so other bar types
     * begin without a value.
     */
    protected static final String PROGRESSBAR_PERCENTAGE = "percentage";

    public static final String INIT_DIALOG_DATA = "initDialogData";

    /**
     * Shared by every action instance because it is static; setStateHelper replaces it for all
     * subclasses at once.
     */
    private static StateHelper _stateHelper;

    /**
     * Static and shared; processErrorMessage hands every action error to it together with the
     * background flag.
     */
    private static WuiErrorProcessor _errorProcessor;

    /**
     * Produces a fresh ProgressBarExecutionQueue each time a progress bar is started or switched
     * to background mode.
     */
    private static ProgressBarExecutionQueueCreator _progressBarCreator;

    static {
        // Defaults are installed once, when the class loads; the protected setters below swap them
        // for every instance afterwards.
        _stateHelper = new StateHelper();
        _errorProcessor = new WuiErrorProcessor();
        _progressBarCreator = new ProgressBarExecutionQueueCreatorImpl();
    }

    /**
     * Set from the "commandId" service property by saveCommandId; it stays null until activate
     * runs, and it is passed to sequencers as the event source.
     */
    private String _commandId;

    protected static StateHelper getStateHelper() {
        return _stateHelper;
    }

    /**
     * Because the field is static, this changes error handling for every action, not just the
     * caller.
     */
    protected static void setErrorProcessor(WuiErrorProcessor wuiErrorProcessor) {
        _errorProcessor = wuiErrorProcessor;
    }

    protected static void setProgressBarCreator(ProgressBarExecutionQueueCreator progressBarCreator) {
        _progressBarCreator = progressBarCreator;
    }

    protected static void setStateHelper(StateHelper stateHelper) {
        _stateHelper = stateHelper;
    }

    // ----------------------------------
    // dialog
    // ----------------------------------

    protected final void atomicCloseDialog(WuiDialog wuiDialog, String dialogId) {
        // Locking on the dialog object makes the open-check and the close one step with respect to
        // the other atomic* methods on the same dialog, so two callers cannot both close it.
        synchronized (wuiDialog) {
            if (wuiDialog.isDialogOpened(dialogId)) {
                wuiDialog.closeDialog(dialogId);
                // A state snapshot is recorded only when the dialog actually changed.
                createState(wuiDialog);
            } else {
                if (LOG.isWarnEnabled()) {
                    // Closing a dialog that is not open is only logged and is otherwise ignored.
                    LOG.warn("Dailog was not opened: {}", dialogId);
                }
            }
        }
    }

    /**
     * Opens the dialog only if no dialog with that id is open, under the dialog's lock, and
     * records a state only when it opened; a repeated open is logged.
     */
    protected final void atomicOpenDialog(WuiDialog wuiDialog, InitDialogData dialogData) {
        synchronized (wuiDialog) {
            String dialogId = dialogData.getDialogId();
            if (!wuiDialog.isDialogOpened(dialogId)) {
                wuiDialog.openDialog(dialogData);
                createState(wuiDialog);
            } else {
                if (LOG.isWarnEnabled()) {
                    LOG.warn("Dailog was alrady opened: {}", dialogId);
                }
            }
        }
    }

    /**
     * Unlike open and close, there is no open-check here: the update and a new state snapshot
     * always happen under the dialog's lock.
     */
    protected final void atomicUpdateDialog(WuiDialog wuiDialog, Map<String, Object> arguments,
            InitDialogData dialogData) {
        synchronized (wuiDialog) {
            DialogCommon dialogCommon = new DialogCommon();
            // DialogCommon receives both the arguments and the dialog data before the update is
            // sent, so whatever it adds to the arguments goes out in the same update.
            dialogCommon.updateDialogAdditionalData(arguments, dialogData);
            wuiDialog.updateDialog(dialogData.getDialogId(), arguments);
            createState(wuiDialog);
        }
    }

    /**
     * Closes progress bar if opened.
     *
     * @param progressActionData
     * @param isInError
     *            closes the progress bar without the remaining progress updates
     */
    private void closeProgressbar(ExtendedProgressActionData progressActionData, boolean isInError) {
        ProgressBarExecutionQueue pb = progressActionData.getProgressBar();
        if (pb != null) {
            // The queue reports how many progress updates are still owed before it may close;
            // these are filled in so the bar visibly reaches the end.
            final int neededUpdates = pb.calculateNeededProgressUpdates();
            // After an error, no top-up updates are sent, so the bar does not pretend the work
            // completed.
            final boolean useExtraUpdates = neededUpdates > 0 && !isInError;
            final boolean runInBackground = isBackgroundExecution(progressActionData);

            if (useExtraUpdates) {
                String messageHeader = progressActionData.getLastMessageHeader();
                String message = progressActionData.getLastMessage();
                int lastPercetnage = progressActionData.getLastPercentage();

                // Splits the remaining distance evenly: last 40% with 3 needed updates gives delta
                // 20, so 60, 80 and 100 are sent. Integer division can end short, for example 33%
                // with 2 updates gives 66 and 99.
                int delta = (100 - lastPercetnage) / neededUpdates;
                for (int i = 1; i <= neededUpdates; i++) {
                    int percentage = lastPercetnage + i * delta;
                    ProgressbarOperation progressbarOperation;

                    // Background runs update the integrated bar, which shows no header; foreground
                    // runs update the dialog, which shows header and message.
                    if (runInBackground) {
                        progressbarOperation =
                                createIntegeratedProgressbarUpdate(progressActionData, message, percentage);
                    } else {
                        progressbarOperation =
                                createNonIntegeratedProgressbarUpdate(progressActionData, messageHeader, message,
                                        percentage);
                    }

                    pb.updateProgressbar(progressbarOperation);
                }
            }

            ProgressbarOperation closeProgressbarOperation;
            if (runInBackground) {
                closeProgressbarOperation = createIntegeratedProgressbarClose(progressActionData);
            } else {
                closeProgressbarOperation = createNonIntegeratedProgressbarClose(progressActionData);
            }
            // The close is queued after the top-up updates, so it runs only once they have been
            // shown.
            pb.closeProgressbar(closeProgressbarOperation);
            // Clearing the reference makes later updateProgressbar calls warn and return, and lets
            // notifyStart start a new bar.
            progressActionData.setProgressBar(null);
        }
        // The flush runs even when there was no progress bar, so snapshots recorded elsewhere
        // still reach the client.
        flush(progressActionData);
    }

    /**
     * Builds a monitor whose listener turns each ProcessEvent into a queued progress update and
     * reports the cancel state back to the process.
     */
    private ProcessMonitor createDefaultProcessMonitorInternally(ProgressActionData pad) {
        ProcessListener processListener = new ProcessListener() {

            @Override
            public boolean handleProcessEvent(ProcessEvent processEvent) {
                updateProgressbar(processEvent.getPercentage(), processEvent.getMessage(),
                        (ExtendedProgressActionData) pad);
                // After queuing the update, the listener returns the cancel flag, so a process
                // that reports progress learns about cancellation at the same time.
                return isAborted();
            }

            @Override
            public boolean isAborted() {
                // Aborted means that a cancel has been requested on the process item's cancel
                // handler.
                return pad.getProcessItem()
                        .getProcessStatusNotifier()
                        .getCancelHandler()
                        .isRequested();
            }
        };
        return new DefaultProcessMonitor(processListener);
    }

    /**
     * Returns a deferred operation: nothing happens until the progress queue runs it, and the bar
     * element is looked up only at that moment.
     */
    private ProgressbarOperation createIntegeratedProgressbarClose(ExtendedProgressActionData progressActionData) {
        return () -> {
            LOG.trace("ProgressbarOperation - close background progressbar");
            BackgroundProgressBar backgroundProgressBar =
                    getWuiElementHolder()
                            .getElement(BackgroundProgressBar.class);
            BackgroundProgressBarData backgroundProgressBarData = new BackgroundProgressBarData();
            // Closing the integrated bar means sending data with the show flag off under the same
            // process key.
            backgroundProgressBarData.setShowBackgroundProgressBar(false);

            // close dialog
            backgroundProgressBar.setBackgroundProgressBarData(progressActionData.getProcessKey(),
                    backgroundProgressBarData);

            // Each operation records its own snapshot and flushes right away, so output reaches
            // the client when the queue runs it, not when it was queued.
            createState(backgroundProgressBar, JsDispatcherType.BACKGROUND);
            flush(progressActionData);
        };
    }

    private ProgressbarOperation createIntegeratedProgressbarUpdate(ExtendedProgressActionData progressActionData,
            String message, int percentage) {
        return () -> {
            LOG.trace("ProgressbarOperation - extra update");
            BackgroundProgressBar backgroundProgressBar =
                    getWuiElementHolder()
                            .getElement(BackgroundProgressBar.class);
            BackgroundProgressBarData backgroundProgressBarData = new BackgroundProgressBarData();
            backgroundProgressBarData.setShowBackgroundProgressBar(true);
            backgroundProgressBarData.setDisplayText(message);
            backgroundProgressBarData.setPercentage(percentage);
            // The cancel button stays disabled on every later update once cancel has been
            // requested; otherwise an update would re-enable it.
            backgroundProgressBarData.setCancelDisabled(isCancelRequested(progressActionData));

            backgroundProgressBar.setBackgroundProgressBarData(progressActionData.getProcessKey(),
                    backgroundProgressBarData);
            createState(backgroundProgressBar, JsDispatcherType.BACKGROUND);
            flush(progressActionData);
        };
    }

    private ProgressbarOperation createNonIntegeratedProgressbarClose(ExtendedProgressActionData progressActionData) {
        return () -> {
            LOG.trace("ProgressbarOperation - close progressbar");
            WuiDialog wuiDialog = getWuiElementHolder().getElement(WuiDialog.class);
            InitDialogData dialogData =
                    getInitDialogDataCollector().getInitDialogData(FrequentDialog.PROGRESSBAR);
            // If the progress dialog was never configured, the operation only logs and does not
            // flush.
            if (dialogData == null) {
                LOG.info(
                        "Progressbar isn't initialized. InitDialogData is null, check parameters sent to InitWuiController");
            } else {
                String dialogId = dialogData.getDialogId();
                // This check is repeated under the lock inside atomicCloseDialog; the outer check
                // just avoids its warning log.
                if (wuiDialog.isDialogOpened(dialogId)) {
                    atomicCloseDialog(wuiDialog, dialogId);
                }
                flush(progressActionData);
            }
        };
    }

    private ProgressbarOperation createNonIntegeratedProgressbarUpdate(ExtendedProgressActionData progressActionData,
            String messageHeader, String message, int percentage) {
        return () -> {
            LOG.trace("ProgressbarOperation - extra update");
            WuiDialog wuiDialog = getWuiElementHolder().getElement(WuiDialog.class);
            InitDialogData dialogData =
                    getInitDialogDataCollector().getInitDialogData(FrequentDialog.PROGRESSBAR);
            if (dialogData == null) {
                LOG.info(
                        "Progressbar isn't initialized. InitDialogData is null, check parameters sent to InitWuiController");
            } else {
                String dialogId = dialogData.getDialogId();
                try {
                    // Builds the text from header and message: header "Copying" with message
                    // "a.txt" gives "Copying<br/>a.txt"; an empty header gives just "a.txt".
                    String newMessage = "";
                    if (StringUtils.isNotEmpty(messageHeader)) {
                        newMessage = messageHeader + "<br/>";
                    }
                    newMessage += message;

                    Map<String, Object> resultMap = new HashMap<>();
                    resultMap.put(PROGRESSBAR_MESSAGE, newMessage);
                    resultMap.put(PROGRESSBAR_PERCENTAGE, percentage);
                    // The run-in-background option is re-sent on each update so that the dialog
                    // keeps offering it.
                    if (isContinueInBackgroundAvailable()) {
                        resultMap.put("showRunInBackgroundOptions", Boolean.TRUE);
                    }

                    // Updating a dialog that was already closed, for example after a message
                    // dialog replaced it, is only logged.
                    if (wuiDialog.isDialogOpened(dialogId)) {
                        wuiDialog.updateDialog(dialogId, resultMap, Boolean.FALSE);
                        createState(wuiDialog);
                        LOG.debug(String.format("%s progress has done %d%%.", progressActionData.getProcessKey(),
                                percentage));
                    } else {
                        LOG.warn("trying to update closed dailog");
                    }
                } catch (WuiException e) {
                    LOG.error(e.getMessage(), e);
                }
                flush(progressActionData);
            }
        };
    }

    /**
     * Disable Cancel button in integrated progress bar.
     *
     * @param data
     */
    private void disableIntegratedProgressbarCancelButton(ProgressActionData data) {
        // Runs directly rather than through the progress queue; only the cancel-disabled flag is
        // set on the new data object sent under the process key.
        BackgroundProgressBar backgroundProgressBar =
                getWuiElementHolder().getElement(BackgroundProgressBar.class);

        BackgroundProgressBarData backgroundProgressBarData = new BackgroundProgressBarData();
        backgroundProgressBarData.setCancelDisabled(true);

        backgroundProgressBar.setBackgroundProgressBarData(data.getProcessKey(), backgroundProgressBarData);
        createState(backgroundProgressBar, JsDispatcherType.BACKGROUND);
    }

    /**
     * Disable Cancel button in progress bar dialog.
     */
    private void disableNonIntegratedProgressbarCancelButton() {
        WuiDialog wuiDialog = getWuiElementHolder().getElement(WuiDialog.class);

        InitDialogData progressbarInitData = getInitDialogDataCollector().getInitDialogData(FrequentDialog.PROGRESSBAR);
        Map<String, Object> additionalData = new HashMap<>();
        // Stops the user from force-closing the dialog after cancelling, while keeping the
        // background option as currently available.
        additionalData.put("disableForceClose", Boolean.TRUE);
        additionalData.put("showRunInBackgroundOptions", isContinueInBackgroundAvailable());

        wuiDialog.updateDialog(progressbarInitData.getDialogId(), additionalData);

        createState(wuiDialog);
    }

    // ----------------------------------
    // GETTERS
    // ----------------------------------

    protected final String getCommandId() {
        return _commandId;
    }

    /**
     * These getters lock on the action instance and delegate to the service holder returned by
     * getActionServiceHolder().
     */
    protected final synchronized InitDialogDataCollector getInitDialogDataCollector() {
        return getActionServiceHolder().getInitDialogDataCollector();
    }

    protected synchronized NonlinearQueue getNonlinearQueue() {
        return getActionServiceHolder().getNonlinearQueue();
    }

    protected final synchronized PendingPoolService getPendingPoolService() {
        return getActionServiceHolder().getPendingPoolService();
    }

    protected ProgressBarExecutionQueueCreator getProgressBarCreator() {
        return _progressBarCreator;
    }

    private WuiErrorProcessor getErrorProcessor() {
        return _errorProcessor;
    }

    private SequenceRegistry getSequenceRegistry() {
        return getActionServiceHolder().getSequenceRegistry();
    }

    protected final synchronized WuiElementHolder getWuiElementHolder() {
        return getActionServiceHolder().getWuiElementHolder();
    }

    /**
     * Same cancel-handler chain as the monitor's isAborted, used to set the cancel button state.
     */
    private boolean isCancelRequested(ExtendedProgressActionData progressActionData) {
        return progressActionData.getProcessItem().getProcessStatusNotifier().getCancelHandler().isRequested();
    }

    /**
     * Opens message dialog
     */
    private DialogHolder openMessageDialog(ProgressActionData progressActionData) {
        // Closes any progress bar in error mode first, so the progress dialog is gone before the
        // message dialog appears.
        WuiDialog wuiDialog = getWuiElementHolder().getElement(WuiDialog.class);
        InitDialogData dialogData = getInitDialogDataCollector().getInitDialogData(FrequentDialog.MESSAGE);
        closeProgressbar((ExtendedProgressActionData) progressActionData, true);

        // prevent to double opening messageDialog
        if (!wuiDialog.isDialogOpened(dialogData.getDialogId())) {
            atomicOpenDialog(wuiDialog, dialogData);
        } else {
            LOG.warn("Message dialog was already opened");
        }

        // The holder is returned even if the dialog was already open, so callers can still update
        // its content.
        return new DialogHolder(wuiDialog, dialogData);
    }

    /**
     * Registered once per monitor creation: when cancel is requested, the cancel button of
     * whichever bar is active is disabled and the result is flushed immediately.
     */
    private void registerListeners(ProgressActionData progressActionData) {
        progressActionData.getProcessItem()
                .getProcessStatusNotifier()
                .getCancelHandler()
                .registerListener(() -> {
                    if (isBackgroundExecution(progressActionData)) {
                        disableIntegratedProgressbarCancelButton(progressActionData);
                    } else {
                        disableNonIntegratedProgressbarCancelButton();
                    }
                    flush(progressActionData);
                });
    }

    // ----------------------------------
    // SETTERS
    // ----------------------------------

    private void setCommandId(String commandId) {
        _commandId = commandId;
    }

    /**
     * Displays start progress bar message.
     */
    private void startProgressbar(ExtendedProgressActionData progressActionData, ProgressBarType progressBarType) {
        // The switch listener is registered only when continuing in the background is offered.
        if (isContinueInBackgroundAvailable()) {
            progressActionData.getProcessItem()
                    .getProcessStatusNotifier()
                    .getExecutionTypeChangedHandler()
                    .registerListener(() -> {
                        // Switching happens only while the item is IN_PROGRESS, so a process that
                        // has already ended does not reopen a bar.
                        if (progressActionData.getProcessItem().getStatus() == ProcessItemStatus.IN_PROGRESS) {
                            switchToBackgroundProgressBar(progressActionData);
                        }
                    });
        }

        // Each start gets its own queue, stored on the data so that later updates and
        // closeProgressbar find it.
        ProgressBarExecutionQueue pb = getProgressBarCreator().createProgressBarExecutionQueue();
        progressActionData.setProgressBar(pb);
        // The opening operation is handed to the queue's startDelayed rather than run here; it
        // then builds either the integrated bar or the progress dialog.
        pb.startDelayed(() -> {
            LOG.trace("ProgressbarOperation - start delayed");
            if (isBackgroundExecution(progressActionData)) {
                BackgroundProgressBar backgroundProgressBar =
                        getWuiElementHolder().getElement(BackgroundProgressBar.class);
                BackgroundProgressBarData backgroundProgressBarData = new BackgroundProgressBarData();
                backgroundProgressBarData.setPercentage(0);
                backgroundProgressBarData.setDisplayText("");
                backgroundProgressBarData.setCancelDisabled(isCancelRequested(progressActionData));
                backgroundProgressBarData.setShowBackgroundProgressBar(true);
                backgroundProgressBar.setBackgroundProgressBarData(progressActionData.getProcessKey(),
                        backgroundProgressBarData);
                createState(backgroundProgressBar, JsDispatcherType.BACKGROUND);
            } else {
                WuiDialog wuiDialog = getWuiElementHolder().getElement(WuiDialog.class);

                InitDialogData dialogData =
                        getInitDialogDataCollector().getInitDialogData(FrequentDialog.PROGRESSBAR);
                // The ignore-blocking-mode flag is set before opening, so the progress dialog is
                // marked to ignore blocking mode.
                dialogData.setIgnoreBlockingMode(true);
                atomicOpenDialog(wuiDialog, dialogData);

                Map<String, Object> args = new HashMap<>();
                args.put(PROGRESSBAR_MESSAGE, "");
                if (progressBarType == ProgressBarType.FINITE) {
                    args.put(PROGRESSBAR_PERCENTAGE, 0);
                }
                args.put(PROGRESS_TYPE, progressBarType);
                // The process key lets the dialog be tied to this process on the client side.
                args.put(PROCESS_ID, progressActionData.getProcessKey());
                if (isContinueInBackgroundAvailable()) {
                    args.put("showRunInBackgroundOptions", true);
                }
                atomicUpdateDialog(wuiDialog, args, dialogData);

                LOG.info(String.format("%s progress has started.", progressActionData.getProcessKey()));
            }
            flush(progressActionData);
        });
    }

    /**
     * Replaces the progress dialog with the background progress bar.
     */
    private void switchToBackgroundProgressBar(ExtendedProgressActionData progressActionData) {
        // Captures the current values before the switch, so the background bar resumes where the
        // dialog stopped, for example at 45% with "Step 2".
        final String lastMessage = progressActionData.getLastMessage();
        final int lastPercentage = progressActionData.getLastPercentage();

        // The dialog close is queued on the old queue, behind any updates already queued there.
        progressActionData.getProgressBar().updateProgressbar(createNonIntegeratedProgressbarClose(progressActionData));

        // totally set display in background mode
        progressActionData.getProcessItem().setJsDispatcherType(JsDispatcherType.BACKGROUND);

        // A new queue replaces the old one on the data; all later updates and the final close go
        // to the background bar's queue.
        ProgressBarExecutionQueue pb = getProgressBarCreator().createProgressBarExecutionQueue();
        progressActionData.setProgressBar(pb);

        pb.startDelayed(() -> {
            LOG.trace("ProgressbarOperation - start delayed");
            BackgroundProgressBar backgroundProgressBar =
                    getWuiElementHolder().getElement(BackgroundProgressBar.class);
            BackgroundProgressBarData backgroundProgressBarData = new BackgroundProgressBarData();
            backgroundProgressBarData.setPercentage(lastPercentage);
            backgroundProgressBarData.setCancelDisabled(isCancelRequested(progressActionData));
            backgroundProgressBarData.setDisplayText(lastMessage);
            backgroundProgressBarData.setShowBackgroundProgressBar(true);
            backgroundProgressBar.setBackgroundProgressBarData(progressActionData.getProcessKey(),
                    backgroundProgressBarData);
            createState(backgroundProgressBar, JsDispatcherType.BACKGROUND);
            flush(progressActionData);
        });

        // Queues an update with the captured values on the new queue.
        updateProgressbar(lastPercentage, lastMessage, progressActionData);
    }

    /**
     * Queues a progress bar update with the given percentage and message.
     */
    private void updateProgressbar(int percentage, String message, ExtendedProgressActionData progressActionData) {
        // No bar means none was started or closeProgressbar already cleared it, for example after
        // displayMessage; the update is dropped.
        ProgressBarExecutionQueue pb = progressActionData.getProgressBar();
        if (pb == null) {
            LOG.warn("No progress bar to update. Check if progress updating is called after showing message.");
            return;
        }

        // The last values are stored so that the top-up in closeProgressbar, header changes and
        // the background switch can reuse them.
        progressActionData.setLastMessage(message);
        progressActionData.setLastPercentage(percentage);

        ProgressbarOperation progressbarOperation;
        if (isBackgroundExecution(progressActionData)) {
            progressbarOperation = createIntegeratedProgressbarUpdate(progressActionData, message, percentage);
        } else {
            progressbarOperation =
                    createNonIntegeratedProgressbarUpdate(progressActionData,
                            progressActionData.getLastMessageHeader(), message, percentage);
        }

        progressActionData.getProgressBar().updateProgressbar(progressbarOperation);
    }

    /**
     * All createState variants record snapshots in this action's NonlinearQueue; nothing reaches
     * the client until flush drains it.
     */
    protected final void createState(WuiElement element) {
        getStateHelper().createState(getNonlinearQueue(), element);
    }

    protected final void createState(WuiElement element, boolean notify, long dependency) {
        getStateHelper().createState(getNonlinearQueue(), element, notify, dependency);
    }

    protected final void createState(WuiElement element, JsDispatcherType jsDispatcherType) {
        getStateHelper().createState(getNonlinearQueue(), element, jsDispatcherType);
    }

    protected final void createState(WuiElement element, long id, boolean notify) {
        getStateHelper().createState(getNonlinearQueue(), element, id, notify);
    }

    protected final void createState(WuiElement element, long id, boolean notify, long dependency) {
        getStateHelper().createState(getNonlinearQueue(), element, id, notify, dependency);
    }

    protected final void createStates(List<WuiElement> elements) {
        getStateHelper().createStates(getNonlinearQueue(), elements);
    }

    protected final void createStates(WuiElement... elements) {
        getStateHelper().createStates(getNonlinearQueue(), elements);
    }

    /**
     * Returns a tracking id that waitForExecution can poll to wait until the client has handled
     * this state.
     */
    protected final long createTrackedState(WuiElement element, long dependency) {
        return getStateHelper().createTrackedState(getNonlinearQueue(), element, dependency);
    }

    /**
     * Displays message dialog. Marks the execution as pending when the
     * dialog's pending item exists.
     *
     * @param progressActionData
     *            data driven by one WUI action
     * @param messageDialogParam
     *            parameters of the message dialog. The message is displayed
     *            as it is. You should format it by yourself.
     */
    protected final DialogHolder displayMessage(ProgressActionData progressActionData,
            WuiMessageDialogParam messageDialogParam) {
        // Opening also closes any running progress bar in error mode, with no top-up updates.
        DialogHolder dialogHolder = openMessageDialog(progressActionData);
        WuiDialog wuiDialog = dialogHolder.getDialog();
        InitDialogData dialogData = dialogHolder.getInitDialogData();

        // The flow is marked pending only when a pending id is given and that item is still in the
        // pool.
        if (StringUtils.isNotEmpty(messageDialogParam.getPendingId())) {
            if (getPendingPoolService().pendingItemExists(messageDialogParam.getPendingId())) {
                progressActionData.getExecutionFlow().setPending(true);
            }
        }

        // The message content is written after the dialog is open, then recorded as a new state.
        wuiDialog.updateMessageDialog(dialogData.getDialogId(), messageDialogParam);
        createState(wuiDialog);

        return dialogHolder;
    }

    /**
     * Displays simplified message dialog with an OK button. The dialog is
     * closed through the dialog closer pending controller.
     *
     * @param progressActionData
     *            is the param for opening dialog and for additional information
     * @param dialogType
     *            type of the message dialog
     * @param message
     *            displayed in dialog
     * @return holder of the opened dialog
     */
    protected final DialogHolder displaySimpleMessage(ProgressActionData progressActionData,
            WuiMessageDialogParam.DialogType dialogType, String title, String message) {
        // Registers a "dialogCloser" pending item whose parameter names the message dialog id, so
        // that the OK button's controller call can close that dialog.
        InitDialogData dialogData = getInitDialogDataCollector().getInitDialogData(FrequentDialog.MESSAGE);
        DialogCloserControllerParameter dialogCloserControllerParameter = new DialogCloserControllerParameter();
        dialogCloserControllerParameter.setDialogId(dialogData.getDialogId());

        String pendingId = getPendingPoolService().addPendingItem(
                new PendingItemHolder("dialogCloser", dialogCloserControllerParameter, new NullPreprocessor()));

        // Passes the action's additional server data (where prepareSequence stores a sequencer id)
        // on to the closer parameter.
        dialogCloserControllerParameter.setAdditionalServerData(progressActionData.getActionParam()
                .getAdditionalServerData());
        // Set here directly as well; displayMessage would also set it, because the item was just
        // added to the pool.
        progressActionData.getExecutionFlow().setPending(true);

        return displayMessage(
                progressActionData,
                new WuiMessageDialogParam(pendingId, ExecutorCallType.CONTROLLER, dialogType, title, message,
                        new String[] { WuiMessageDialogParam.OK_BUTTON_VIEWABLE }));
    }

    protected void flush(ProgressActionData progressActionData) {
        // An empty snapshot collection means there is nothing to send, so neither output path is
        // used.
        Collection<WuiStateSnapshot> queue = getNonlinearQueue().getAvailableElements(false);
        if (!queue.isEmpty()) {
            // Desktop clients get the snapshots pushed through the notifier; web clients receive
            // them as JS functions attached to the process item.
            boolean desktop = ContextHolder.getContext().isDesktop();
            if (desktop) {
                getFlushHelper().flushDesktop(queue, getNotifier());
            } else {
                progressActionData.getProcessItem().addJsFunctions(getFlushHelper().flushWeb(queue));
            }
        }
    }

    /**
     * Reserves an id in the shared queue, to be used with the createState overloads that take an
     * explicit id.
     */
    protected final long reserveId() {
        return getStateHelper().reserveId(getNonlinearQueue());
    }

    /**
     * Saves commandId
     *
     * @param serviceParameters
     *            map of commandId
     */
    protected final void saveCommandId(Map<String, Object> serviceParameters) {
        // A missing "commandId" entry leaves the command id null.
        setCommandId((String) serviceParameters.get("commandId"));
    }

    /**
     * Called by DS when the component starts: keeps the commandId property. Subclasses that
     * check their id override this.
     */
    protected void activate(Map<String, Object> serviceProperties) {
        saveCommandId(serviceProperties);
    }

    /**
     * Stores the new header and re-sends the last message and percentage with it; the integrated
     * background bar receives the same values but no header.
     */
    protected void updateProgressbarHeader(String messageHeader, ProgressActionData progressActionData) {
        ExtendedProgressActionData pad = (ExtendedProgressActionData) progressActionData;

        ProgressBarExecutionQueue pb = pad.getProgressBar();
        if (pb == null) {
            LOG.warn("No progress bar to update. Check if progress updating is called after showing message.");
            return;
        }

        pad.setLastMessageHeader(messageHeader);
        ProgressbarOperation progressbarOperation;
        if (isBackgroundExecution(pad)) {
            progressbarOperation =
                    createIntegeratedProgressbarUpdate(pad, pad.getLastMessage(), pad.getLastPercentage());
        } else {
            progressbarOperation =
                    createNonIntegeratedProgressbarUpdate(pad, messageHeader, pad.getLastMessage(),
                            pad.getLastPercentage());
        }

        pad.getProgressBar().updateProgressbar(progressbarOperation);
    }

    protected final String validateCommandId(String commandId, Map<String, Object> serviceParameters)
            throws ActionServiceException {
        String id = (String) serviceParameters.get("commandId");
        // commandId must be non-null; a missing or different "commandId" property throws
        // ActionServiceException.
        if (!commandId.equals(id)) {
            throw new ActionServiceException("Wrong commandId");
        }
        return commandId;
    }

    /**
     * Polls every 50 ms until the queue stops waiting for a notification on trackingId; it sleeps
     * at least once even if nothing is pending.
     */
    protected void waitForExecution(long trackingId, ProcessMonitor processMonitor) {
        if (processMonitor == null) {
            throw new ActionServiceException("Null monitor");
        }

        // wait for processing
        boolean waiting = true;
        while (waiting) {
            waiting = getNonlinearQueue().isWaitingNofication(trackingId);

            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interruption is only logged and polling goes on.
                LOG.error(e.getMessage(), e);
            }

            // Cancellation is checked after each sleep and ends the wait with
            // ProcessCancelledException.
            if (processMonitor.isAborted()) {
                throw new ProcessCancelledException();
            }
        }
    }

    @Override
    protected final ProcessMonitor createDefaultProcessMonitor(ProgressActionData progressActionData) {
        // A monitor already present on the data is reused; the cancel listeners are registered in
        // both cases.
        ProcessMonitor processMonitor =
                progressActionData.getMonitor() == null ? createDefaultProcessMonitorInternally(progressActionData)
                        : progressActionData.getMonitor();
        registerListeners(progressActionData);
        return processMonitor;
    }

    @Override
    protected void notifyPrematureEnd(Exception exception, ProgressActionData progressActionData) {
        // Error mode skips the top-up updates; the error is then rendered and flushed before the
        // process item is finished.
        closeProgressbar((ExtendedProgressActionData) progressActionData, true);
        processErrorMessage(exception, progressActionData);
        flush(progressActionData);
        // An InternalServerException is stored on the process item instead of ending it, so the
        // caller can get it from there.
        if (exception instanceof InternalServerException) {
            progressActionData.getProcessItem().setException((ViewableException) exception);
        } else {
            endProcessItem(progressActionData);
        }
        LOG.warn(String.format("%s progress has ended prematurely.", progressActionData.getProcessKey()));
    }

    @Override
    protected void notifyRegularEnd(ProgressActionData progressActionData) {
        // Regular end fills in any owed updates before closing, then ends the process item.
        closeProgressbar((ExtendedProgressActionData) progressActionData, false);
        endProcessItem(progressActionData);
    }

    @Override
    protected void notifyStart(ProgressActionData progressActionData) {
        notifyStart(progressActionData, ProgressBarType.FINITE);
    }

    @Override
    protected void notifyStart(ProgressActionData progressActionData, ProgressBarType progressBarType) {
        ExtendedProgressActionData pad = (ExtendedProgressActionData) progressActionData;

        // Only one progress bar per action run; a second start is logged and the existing bar is
        // kept.
        if (pad.getProgressBar() == null) {
            startProgressbar(pad, progressBarType);
        } else {
            LOG.error("You can start progressbar once per action.");
        }
    }

    @Override
    protected void postQuickProcess(ExtendedProgressActionData pad) {
        // Web clients collect output from the process item, so the quick path flushes it here;
        // desktop clients get no flush in this method.
        boolean desktop = ContextHolder.getContext().isDesktop();
        if (!desktop) {
            flush(pad);
        }
    }

    protected final void prepareSequence(ProgressActionData progressActionData, Sequencer sequencer) {
        ExecutionFlow executionFlow = progressActionData.getExecutionFlow();
        // A sequencer is registered only when the job finished and is not ignored. Its id is
        // stored in additional server data, where processSequence reads it back on a later call.
        if (executionFlow.isJobDone() && !executionFlow.isIgnore()) {
            AbstractProgressActionParameter actionParameters = progressActionData.getActionParam();
            String sequencerId = getSequenceRegistry().addSequencer(sequencer);
            actionParameters.setAdditionalServerData(AdditionalServerDataHelper.stringifySequencerId(sequencerId));
        }
    }

    @Override
    protected ActionResponse processEarlyErrorMessage(Exception exception, ExtendedProgressActionData pad) {
        // Renders the error, then returns the recorded snapshots directly in the response, or null
        // when nothing was recorded.
        processErrorMessage(exception, pad);

        boolean desktop = ContextHolder.getContext().isDesktop();

        Collection<WuiStateSnapshot> queue = getNonlinearQueue().getAvailableElements(false);

        if (queue.isEmpty()) {
            return null;
        }

        Collection<JsFunction> functions;
        if (desktop) {
            getFlushHelper().flushDesktop(queue, getNotifier());

            ProcessItem processItem = pad.getProcessItem();
            // Without a process item, the action's own dispatcher type decides where the OK
            // function is routed.
            JsDispatcherType jsDispatcherType = processItem == null ? getDispatcherType() : processItem.getJsDispatcherType();

            // On desktop, the snapshots were already pushed through the notifier, so the response
            // only carries an OK function.
            functions = getFlushHelper().createJsOk(jsDispatcherType);
        } else {
            functions = getFlushHelper().flushWeb(queue);
        }

        // The client receives a JSON object with one "functions" entry.
        Map<String, Object> resultMap =
                Collections.singletonMap("functions", ActionMvcCommon.convert(functions));
        return new ActionResponse(JSONUtils.putAll(resultMap));
    }

    protected void processErrorMessage(Exception ex, ProgressActionData progressActionData) {
        // The background flag lets the error processor show the error in the matching display
        // mode.
        boolean runInBackground = isBackgroundExecution(progressActionData);
        getErrorProcessor().processActionErrorMessage(ex, this, runInBackground);
    }

    @Override
    protected void processSequence(ProgressActionData progressActionData) {
        ExecutionFlow executionFlow = progressActionData.getExecutionFlow();
        // Same guard as prepareSequence: events go to a sequencer only after a finished job that
        // is not ignored.
        if (executionFlow.isJobDone() && !executionFlow.isIgnore()) {
            AbstractProgressActionParameter actionParameters = progressActionData.getActionParam();
            String sequencerId =
                    AdditionalServerDataHelper.getSequencerId(actionParameters.getAdditionalServerData());
            if (StringUtils.isNotEmpty(sequencerId)) {
                Sequencer sequencer = getSequenceRegistry().getSequencer(sequencerId);
                // Flushing before the event sends pending UI output to the client before the
                // sequencer adds more.
                flush(progressActionData);

                WuiContext wuiContext = new WuiContext(this, progressActionData);
                EventParameter eventParam = progressActionData.getSequencerData().getEventParam();
                sequencer.event(getCommandId(), wuiContext, eventParam);
                // A finished sequencer is removed from the registry; an unfinished one stays to
                // receive the next event.
                if (sequencer.isFinished()) {
                    getSequenceRegistry().removeSequencer(sequencer);
                }
            }
        }
    }

}
