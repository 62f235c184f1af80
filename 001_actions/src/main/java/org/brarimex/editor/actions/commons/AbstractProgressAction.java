/*
 * Runs a user action in two phases. The first phase, in execute, checks the parameter, runs the
 * quick hooks, creates a process in the registry and hands an ActionRunnable to an executor. The
 * second phase runs on the executor: the runnable does the long work, sends one end notification
 * and records statistics. Subclasses supply the hooks, and the ProgressActionData built in execute
 * carries the process key, the process item and the monitor between the phases. Queued actions
 * also register a cancel listener, wait on matching processes and show a waiting message. Desktop
 * contexts get start and finish notifications through the flush helper, while other contexts get a
 * response that carries the process key.
 */
package org.brarimex.editor.actions.commons;

import java.util.Collections;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.brarimex.editor.actions.services.AbstractProgressActionParameter;
import org.brarimex.editor.actions.services.ActionNotifier;
import org.brarimex.editor.actions.services.ActionServiceHolder;
import org.brarimex.editor.actions.services.ProcessItem;
import org.brarimex.editor.actions.services.ProcessRegistryService;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.actions.services.ProgressBarType;
import org.brarimex.editor.commons.exception.ProcessCancelledException;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.process.ProcessStatusNotifier;
import org.brarimex.editor.commons.process.ProcessWaitingHandler;
import org.brarimex.editor.commons.services.ExceptionConverterService;
import org.brarimex.editor.commons.utils.ClassUtils;
import org.brarimex.editor.concurrent.CustomizedRunnable;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.context.holder.UserContext;
import org.brarimex.editor.statistics.services.ActionStatisticItem;
import org.brarimex.editor.statistics.services.StatisticRequestScopeType;
import org.brarimex.editor.statistics.services.StatisticsProcessor;
import org.brarimex.editor.statistics.services.provider.StatisticsData;
import org.brarimex.editor.statistics.services.provider.StatisticsDataProvider;
import org.brarimex.editor.webserver.services.ActionResponse;
import org.brarimex.editor.webserver.services.ActionService;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.webserver.services.CookieDescriptor;
import org.brarimex.editor.wui.services.JsDispatcherType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractProgressAction implements ActionService {

    /**
     * Work handed to the executor; its name is the simple class name of the concrete action, which
     * is also the command id in statistics.
     */
    class ActionRunnable implements CustomizedRunnable {

        private final ProgressActionData _data;

        private final String _runnableName;

        private ActionRunnable(ProgressActionData data, String runnableName) {
            _data = data;
            _runnableName = runnableName;
        }

        public String getName() {
            return getRunnableName();
        }

        @Override
        public void run() {
            // Taken before any work, so the recorded duration covers both phase hooks and the end
            // notifications.
            long startTime = System.currentTimeMillis();
            // Tracks whether an end notification was sent; the finally block uses it so that every
            // run ends with exactly one notification path.
            boolean notified = false;

            try {
                // Both hooks run in this order on the executor thread; an exception from either
                // skips notifyRegularEnd and clean and goes to a premature end instead.
                longProcess(getData());
                processSequence(getData());

                notifyRegularEnd(getData());
                notified = true;

                // clean runs only after a regular end; neither catch block calls it.
                clean();
            } catch (ProcessCancelledException e) {
                // Cancellation is logged at info level with its cause, not as an error, but the
                // client still gets a premature end.
                if (LOG.isInfoEnabled()) {
                    LOG.info("User has canceled the action", e.getCause());
                }

                notifyPrematureEnd(e, getData());
                notified = true;
            } catch (Exception e) {
                LOG.error(e.getMessage(), e);
                notifyPrematureEnd(e, getData());
                notified = true;
            } catch (Error e) {
                // An Error is logged and rethrown without notifying here; notified stays false, so
                // the finally block still sends a premature end and records statistics.
                LOG.error(e.getMessage(), e);
                throw e;
            } finally {
                /**
                 * Just in order to be sure that process has ended
                 */
                if (!notified) {
                    // Also reached when a notify method itself threw, because notified is set only
                    // after a notify call returns.
                    notifyPrematureEnd(new Exception("Unrecoverable exception"), getData());
                }

                logEnd();

                long endTime = System.currentTimeMillis();

                // Placed in finally so statistics are recorded on success, on failure and when an
                // Error is rethrown.
                addStatistics(getName(), startTime, endTime);
            }
        }

        private void addStatistics(String commandId, long startTime, long endTime) {
            // Statistics are optional: with no processor nothing is built. The item takes the user
            // id and name from the context of the running thread, the end time as its timestamp,
            // INTERNAL scope and both time fields, then adds the short-term and session data from
            // the provider.
            if (getStatisticsProcessor() != null) {
                UserContext userContext = ContextHolder.getContext();
                ActionStatisticItem statistics = new ActionStatisticItem(userContext.getUserContextId(),
                        userContext.getUsername(), endTime, commandId, StatisticRequestScopeType.INTERNAL);
                statistics.addField("runnableStartTime", startTime);
                statistics.addField("runnableEndTime", endTime);

                StatisticsData statisticsData = StatisticsDataProvider.provide();
                statistics.addFields(statisticsData.getShortTermStatisticsData());
                statistics.addFields(statisticsData.getSessionPersistentData());

                getStatisticsProcessor().addStatisticData(statistics);
            }
        }

        private ProgressActionData getData() {
            return _data;
        }

        private String getRunnableName() {
            return _runnableName;
        }

        private void logEnd() {
            // Logged on the logger named after ActionRunnable, apart from the class logger used
            // for errors.
            LOG_ACTION_RUNNABLE.info(String.format("progress action finished [name: %s][processId: %s]", getName(),
                    getData().getProcessKey()));
        }
    }

    private static final Logger LOG = LoggerFactory.getLogger(AbstractProgressAction.class);
    private static final Logger LOG_ACTION_RUNNABLE = LoggerFactory.getLogger(ActionRunnable.class);
    /**
     * Localized message shown to the user while a queued process waits; it is loaded once when the
     * class is initialized.
     */
    private static final String WAITING_FOR_EXECUTION_VIEWABLE = Messages.getString("AbstractProgressAction.0"); //$NON-NLS-1$

    /**
     * Template filled with the name of the expected parameter class.
     */
    protected static final String WRONG_PARAMETER_CLASS = "Expecting %s";
    protected static final String WRONG_SUPERCLASS_MESSAGE = "Parameter class must extend AbstractProgressActionParameter";
    /**
     * Static, so one helper is shared by every action subclass; setFlushHelper replaces it for all
     * of them.
     */
    private static FlushHelper _flushHelper = new FlushHelper();

    /**
     * Replaces the shared flush helper.
     */
    protected static void setFlushHelper(FlushHelper flushHelper) {
        _flushHelper = flushHelper;
    }

    /**
     * Used by executeRunnable to obtain the executor for the action's executor type; the public
     * setter replaces the default.
     */
    private ActionExecutorFactoryProducer _actionExecutorFactoryProducer = new DefaultActionExecutorFactoryProducer();
    private ActionServiceHolder _actionServiceHolder;

    protected AbstractProgressAction() {

    }

    protected abstract void checkParameter(Object parameter) throws ActionServiceException;

    protected void clean() {

    }

    protected abstract ProcessMonitor createDefaultProcessMonitor(final ProgressActionData data);

    @Override
    public ActionResponse execute(Object parameter) throws ActionServiceException {

        // The declared class must extend AbstractProgressActionParameter, and the runtime class of
        // the argument must equal it exactly, so an instance of a subclass is rejected.
        Class<?> paramClass = getParameterClass();

        if (!ClassUtils.checkSuperclass(paramClass, AbstractProgressActionParameter.class)) {
            throw new ActionServiceException(WRONG_SUPERCLASS_MESSAGE);
        }

        if (!parameter.getClass().equals(paramClass)) {
            throw new ActionServiceException(String.format(WRONG_PARAMETER_CLASS, paramClass.getName()));
        }

        AbstractProgressActionParameter param = (AbstractProgressActionParameter) parameter;
        ExtendedProgressActionData data = new ExtendedProgressActionData();

        data.setActionParam(param);

        // These stay null when a step fails early; processKey is null in that case.
        String processKey = null;
        ActionResponse actionResponse = null;
        ProcessItem process = null;
        boolean actionStarted = false;

        try {

            // Validation and quickProcess run before the process is created, so a failure here
            // leaves nothing in the registry and no start notification.
            checkParameter(param);
            quickProcess();

            processKey = getProcessReg().createProcess();

            notifyProcessStartedDesktop(param, processKey);

            process = getProcessReg().getProcess(processKey);

            data.setProcessKey(processKey);
            data.setProcessItem(process);

            preRunnable(data);

            ActionRunnable runnable = new ActionRunnable(data, this.getClass().getSimpleName());
            ProcessStatusNotifier processStatusNotifier = process.getProcessStatusNotifier();

            executeRunnable(runnable, processStatusNotifier);

            postQuickProcess(data);

            // Set only once every step, including postQuickProcess, has finished; before that the
            // finally block ends the process item.
            actionStarted = true;
        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
            // The subclass turns the exception into a response, and a non-null response suppresses
            // the default one built below.
            actionResponse = processEarlyErrorMessage(e, data);
        } finally {
            if (!actionStarted) {
                // If the failure came before the item was stored in data, endProcess is skipped,
                // but in desktop mode the finish notification is still sent.
                endProcessItem(data);
            }
        }

        // A desktop context gets null unless an error response exists. Otherwise, on a successful
        // web call the client gets ActionResponse(processKey) with the cookie descriptor, which is
        // null by default.
        if (!ContextHolder.getContext().isDesktop() && actionResponse == null) {
            actionResponse = new ActionResponse(processKey);
            actionResponse.setCookieDescriptor(provideCookieDescriptor());
        }

        return actionResponse;
    }

    protected void endProcessItem(final ProgressActionData data) {
        // Ends the registry item when present, and in desktop mode sends the finish notification
        // that mirrors notifyProcessStartedDesktop.
        if (data != null) {
            ProcessItem processItem = data.getProcessItem();
            String processKey = data.getProcessKey();
            AbstractProgressActionParameter parameter = data.getActionParam();

            if (processItem != null) {
                processItem.endProcess();
            }

            if (parameter != null) {
                if (ContextHolder.getContext().isDesktop()) {
                    getProcessReg().getProcess(processKey);
                    String actionId = data.getActionParam().getActionId();

                    LOG.info(String.format("%s progress has ended.", data.getProcessKey())); //$NON-NLS-1$
                    getFlushHelper().notifyProcessFinished(processKey, actionId, getNotifier());
                }
            }
        }
    }

    protected ActionExecutorType getActionExecutorType() {
        // Default is immediate execution; returning QUEUED turns on the queue handling in
        // preRunnable.
        return ActionExecutorType.IMMEDIATE;
    }

    protected ActionServiceHolder getActionServiceHolder() {
        return _actionServiceHolder;
    }

    protected JsDispatcherType getDispatcherType() {
        return JsDispatcherType.MAIN;
    }

    protected synchronized ExceptionConverterService getExceptionConverterService() {
        // These accessors need addActionServiceHolder to have been called first; they read the
        // holder on every call.
        return getActionServiceHolder().getExceptionConverterService();
    }

    /**
     * Attributes used to look up dependant actions in the process registry
     */
    protected List<String> getExecutionAttributes() {
        return Collections.emptyList();
    }

    protected FlushHelper getFlushHelper() {
        return _flushHelper;
    }

    protected synchronized ActionNotifier getNotifier() {
        return getActionServiceHolder().getNotifier();
    }

    protected synchronized ProcessRegistryService getProcessReg() {
        return getActionServiceHolder().getProcessReg();
    }

    protected synchronized StatisticsProcessor getStatisticsProcessor() {
        return getActionServiceHolder().getStatisticsProcessor();
    }

    protected boolean isBackgroundExecution(ProgressActionData data) {
        // False when no process item is attached; otherwise true only for the BACKGROUND
        // dispatcher type.
        boolean backgroundExecution = false;
        if (data.getProcessItem() != null) {
            backgroundExecution = data.getProcessItem().getJsDispatcherType() == JsDispatcherType.BACKGROUND;
        }
        return backgroundExecution;
    }

    protected boolean isContinueInBackgroundAvailable() {
        return false;
    }

    protected abstract void longProcess(ProgressActionData data) throws ActionServiceException;

    protected abstract void notifyPrematureEnd(final Exception exception, final ProgressActionData data);

    protected abstract void notifyRegularEnd(final ProgressActionData data);

    protected abstract void notifyStart(ProgressActionData data);

    protected abstract void notifyStart(ProgressActionData data, ProgressBarType barType);

    protected void postQuickProcess(ExtendedProgressActionData data) {

    }

    protected void preRunnable(ExtendedProgressActionData data) {
        // Copies action settings onto the process item before the runnable is created, so the
        // executor sees them.
        ProcessItem processItem = data.getProcessItem();
        processItem.setContinueInBackgroundAvailable(isContinueInBackgroundAvailable());
        processItem.setJsDispatcherType(getDispatcherType());

        if (getActionExecutorType() == ActionExecutorType.QUEUED) {
            processItem.setQueueSupported(true);
            // A premature-end event on the item's status notifier, such as a cancel while the
            // action is queued, is turned into notifyPrematureEnd with a
            // ProcessCancelledException.
            processItem.getProcessStatusNotifier().getPrematureEndHandler()
                    .registerListener(() -> this.notifyPrematureEnd(new ProcessCancelledException(), data));
            checkAndCancelDependantActions(processItem);

            // after canceling action we notify client progress is started
            ProcessMonitor monitor = createDefaultProcessMonitor(data);
            notifyStart(data);
            // Show a waiting message to user till process starts
            monitor.message(WAITING_FOR_EXECUTION_VIEWABLE);
            // The monitor is kept in data so the later phases can report on the same monitor.
            data.setMonitor(monitor);
        }
    }

    protected abstract ActionResponse processEarlyErrorMessage(Exception exception, ExtendedProgressActionData data);

    protected abstract void processSequence(ProgressActionData data);

    protected CookieDescriptor provideCookieDescriptor() {
        return null;
    }

    protected void quickProcess() throws ActionServiceException {

    }

    protected void removeActionServiceHolder(ActionServiceHolder service) {
        // Clears the holder only when it equals the one given; equals is called on the current
        // holder, so one must be set.
        if (getActionServiceHolder().equals(service)) {
            setActionServiceHolder(null);
        }
    }

    private void setActionServiceHolder(ActionServiceHolder actionServiceHolder) {
        _actionServiceHolder = actionServiceHolder;
    }

    protected void addActionServiceHolder(ActionServiceHolder service) {
        setActionServiceHolder(service);
    }

    public void setActionExecutorFactoryProducer(ActionExecutorFactoryProducer actionExecutorFactoryProducer) {
        _actionExecutorFactoryProducer = actionExecutorFactoryProducer;
    }

    /**
     * Registers the dependant actions as blocking processes of the given process
     */
    private void cancelDependantActions(ProcessItem processItem, List<ProcessItem> dependantActions) {
        // The handler is bound to the new process's notifier, and each matching process is
        // registered as blocking it.
        ProcessWaitingHandler waitingHandler = new ProcessWaitingHandler(processItem.getProcessStatusNotifier());

        for (ProcessItem dependantAction : dependantActions) {
            waitingHandler.registerBlockingProcess(dependantAction.getProcessStatusNotifier());
        }
    }

    private void checkAndCancelDependantActions(ProcessItem processItem) {
        // With no execution attributes, or no process matching them, the can-execute event is sent
        // at once. Otherwise the new process waits on the matching processes.
        if (CollectionUtils.isEmpty(getExecutionAttributes())) {
            processItem.getProcessStatusNotifier().getCanExecuteHandler().sendEvent();
        } else {
            List<ProcessItem> dependantActions = getProcessReg().getActions(getExecutionAttributes());

            if (CollectionUtils.isEmpty(dependantActions)) {
                processItem.getProcessStatusNotifier().getCanExecuteHandler().sendEvent();
            } else {
                cancelDependantActions(processItem, dependantActions);
            }

            // Pass execution attributes to process item
            processItem.setExecutionAttributes(getExecutionAttributes());
        }
    }

    private void executeRunnable(ActionRunnable runnable, ProcessStatusNotifier processStatusNotifier) {
        // The executor comes from the producer's current factory and is selected by the action's
        // executor type.
        ActionExecutor executor = getActionExecutorFactoryProducer().getFactory().getExecutor(getActionExecutorType());
        executor.execute(runnable, processStatusNotifier);
    }

    private ActionExecutorFactoryProducer getActionExecutorFactoryProducer() {
        return _actionExecutorFactoryProducer;
    }

    private void notifyProcessStartedDesktop(AbstractProgressActionParameter param, String processKey) {
        // Desktop only; web clients learn the process key from the response of execute instead.
        if (ContextHolder.getContext().isDesktop()) {
            getFlushHelper().notifyProcessStarted(processKey, param.getActionId(), getNotifier());
        }
    }
}
