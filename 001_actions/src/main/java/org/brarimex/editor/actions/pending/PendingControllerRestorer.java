/*
 * Resumes a controller request that was held in a pending pool until a dialog answer arrived.
 * handle takes a DialogResponse and fetches the PendingItemHolder stored under its pending id. It
 * passes the stored parameter and the answer to the holder's preprocessor, whose response may
 * close the message dialog, the transcheck message dialog, or both. When that response says skip,
 * handle dismisses the sequencer chain and returns a "simpleWuiView" model without calling any
 * controller. Otherwise it resolves the stored command as an OSGi ControllerService, runs it,
 * records its duration and releases the reference. Services are bound through the add and remove
 * methods.
 */
package org.brarimex.editor.actions.pending;

import java.util.HashMap;

import org.brarimex.editor.actions.Activator;
import org.brarimex.editor.actions.commons.AdditionalServerDataHelper;
import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;
import org.brarimex.editor.actions.services.pending.DialogResponse;
import org.brarimex.editor.actions.services.pending.ParameterPreprocessorResponse;
import org.brarimex.editor.actions.services.pending.PendingItemHolder;
import org.brarimex.editor.actions.services.pending.PendingPoolService;
import org.brarimex.editor.actions.services.sequence.SequenceRegistry;
import org.brarimex.editor.actions.services.sequence.Sequencer;
import org.brarimex.editor.browserwindow.services.FrequentDialog;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.context.holder.UserContext;
import org.brarimex.editor.osgi.ServiceUtils;
import org.brarimex.editor.statistics.services.ActionStatisticItem;
import org.brarimex.editor.statistics.services.StatisticsProcessor;
import org.brarimex.editor.webserver.services.ControllerService;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.webserver.services.ServiceNotFoundException;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.wui.helper.StateHelper;
import org.brarimex.editor.wui.services.InitDialogDataCollector;
import org.brarimex.editor.wui.services.NonlinearQueue;
import org.brarimex.editor.wui.services.WuiElementHolder;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PendingControllerRestorer implements ControllerService
{
    /**
     * Shared by all instances; setStateHelper swaps it for every one of them.
     */
    private static StateHelper _stateHelper = new StateHelper();
    private static final Logger LOG = LoggerFactory.getLogger(PendingControllerRestorer.class);

    private InitDialogDataCollector _initDialogDataCollector;

    private NonlinearQueue _nonlinearQueue;

    private PendingPoolService _pendingPoolService;

    private SequenceRegistry _sequenceRegistry;

    private StatisticsProcessor _statisticsProcessor;

    private WuiElementHolder _wuiElementHolder;

    private static StateHelper getStateHelper()
    {
        return _stateHelper;
    }

    protected static void setStateHelper(StateHelper stateHelper)
    {
        _stateHelper = stateHelper;
    }

    @Override
    public Class<?> getParameterClass()
    {
        return DialogResponse.class;
    }

    @Override
    public ModelAndView handle(Object parameter) throws ControllerServiceException
    {
        // A parameter of another type fails here with ClassCastException; getParameterClass names
        // DialogResponse as the expected type.
        DialogResponse dialogResponse = (DialogResponse) parameter;
        // Null and empty pending ids are rejected before the pool lookup.
        if (StringUtils.isEmpty(dialogResponse.getPendingId()))
        {
            throw new ControllerServiceException("Null pendingId", false);
        }

        // Should the controller service be missing, the catch block below adds this holder back
        // under the same id.
        PendingItemHolder pendingItemHolder = getPendingPoolService()
                .getPendingItem(dialogResponse.getPendingId());
        if (pendingItemHolder == null)
        {
            throw new ControllerServiceException("No pendingItemHolder found for id: "
                    + dialogResponse.getPendingId(), false);
        }

        Object controllerParameter = pendingItemHolder.getParameter();
        // The preprocessor's response drives both dialog closings and the choice of branch.
        ParameterPreprocessorResponse preprocessorResponse = pendingItemHolder.getPreprocessor()
                .processParameter(controllerParameter, dialogResponse);
        if (preprocessorResponse.isCloseMessageDialog())
        {
            // The two dialog checks are independent, so one response may close both dialogs, the
            // message dialog first.
            closeDialog(FrequentDialog.MESSAGE);
        }

        if (preprocessorResponse.isCloseTranscheckMessageDialog())
        {
            closeDialog(FrequentDialog.TRANSCHECKMESSAGES);
        }

        // Stays null after the else branch only if the resolved controller itself returns null.
        ModelAndView mw = null;
        if (preprocessorResponse.isSkipFuther())
        {
            // Skip branch: an empty model with view name simpleWuiView is returned, and the stored
            // controller is never resolved or run.
            mw = new ModelAndView(new HashMap<String, Object>(),
                    "simpleWuiView");
            // Sequencers are dismissed after the model is built; the stored parameter is not
            // handed to any controller.
            dismissSequencersFromRegistryAndStoreDesktopParameter(controllerParameter);
        }
        else
        {
            String commandId = pendingItemHolder.getCommandId();
            // The guard avoids formatting the message when INFO logging is off.
            if (LOG.isInfoEnabled())
            {
                LOG.info(String.format("PendingControllerRestorer executing commandId = %s", commandId));
            }

            // Null until resolution succeeds, so the finally block releases only a reference
            // actually obtained.
            ServiceReference<ControllerService> reference = null;
            try
            {
                reference = ServiceReferenceHelper.extractControllerReference(commandId);
                ControllerService controller = ServiceUtils.getService(reference,
                        Activator.getContext());

                // Only the handle call is timed: a start at 5000 ms and an end at 5040 ms record
                // executionTime 40, while an exception from handle skips the statistics.
                long startTime = System.currentTimeMillis();
                mw = controller.handle(controllerParameter);
                long durationTime = System.currentTimeMillis() - startTime;
                addStatistics(commandId, startTime, durationTime);
            }
            catch (InvalidSyntaxException e)
            {
                // A malformed service filter built from the command id surfaces as a
                // ControllerServiceException.
                throw new ControllerServiceException(e, false);
            }
            catch (ServiceNotFoundException e)
            {
                // The holder is added back before rethrowing, so a later call with the same
                // pending id can find it again.
                getPendingPoolService().addPendingItem(dialogResponse.getPendingId(),
                        pendingItemHolder);
                throw e;
            }
            finally
            {
                // Runs on success and on every exception path, including the ones rethrown above.
                if (reference != null)
                {
                    ServiceUtils.ungetService(reference, Activator.getContext());
                }
            }
        }

        return mw;
    }

    /**
     * Builds a statistic item from the context id, user name, start time and command id, with the
     * duration as executionTime; callers must ensure a processor is bound.
     */
    private void addStatisticData(String userContextId, String username, String commandId, long startTime,
            long durationTime)
    {
        ActionStatisticItem statistics = new ActionStatisticItem(userContextId, username,
                Long.valueOf(startTime), commandId);
        statistics.addField("executionTime", durationTime);
        getStatisticsProcessor().addStatisticData(statistics);
    }

    /**
     * Does nothing when no StatisticsProcessor is bound; user data comes from ContextHolder's
     * current context.
     */
    private void addStatistics(String commandId, long startTime, long durationTime)
    {
        if (getStatisticsProcessor() != null)
        {
            UserContext userContext = ContextHolder.getContext();
            addStatisticData(userContext.getUserContextId(), userContext.getUsername(), commandId,
                    startTime, durationTime);
        }
    }

    /**
     * Resolves the dialog id for the given FrequentDialog and closes that dialog only if it is
     * open, then records the new dialog state in the nonlinear queue. An already closed dialog
     * leaves the state untouched.
     */
    private void closeDialog(FrequentDialog frequentDialog)
    {
        WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
        InitDialogData dialogData = getInitDialogDataCollector().getInitDialogData(frequentDialog);

        String dialogId = dialogData.getDialogId();

        if (dialog.isDialogOpened(dialogId))
        {
            dialog.closeDialog(dialogId);
            getStateHelper().createState(getNonlinearQueue(), dialog);
        }
    }

    /**
     * Recursively removes the sequencer and its ancestors: for X with parent Y and no grandparent,
     * X is removed, then Y, and the walk ends on Y's empty parent id. An id the registry does not
     * know ends the walk at once.
     */
    private void dismissSequencerFromRegistry(String sequencerId)
    {
        Sequencer sequencer = getSequenceRegistry().getSequencer(sequencerId);
        if (sequencer != null)
        {
            getSequenceRegistry().removeSequencer(sequencer);

            String parentSeguencerId = sequencer.getParentSequencerId();
            if (StringUtils.isNotEmpty(parentSeguencerId))
            {
                dismissSequencerFromRegistry(parentSeguencerId);
            }
        }
    }

    /**
     * Only an AbstractWuiControllerParameter with a non-empty sequencer id in its additional
     * server data triggers any removal; any other parameter leaves the registry untouched.
     */
    private void dismissSequencersFromRegistryAndStoreDesktopParameter(Object controllerParameter)
    {
        if (controllerParameter instanceof AbstractWuiControllerParameter)
        {
            AbstractWuiControllerParameter abstractParameter = (AbstractWuiControllerParameter) controllerParameter;
            
            String sequencerId =  
                    AdditionalServerDataHelper.getSequencerId(abstractParameter.getAdditionalServerData());
            
            if (StringUtils.isNotEmpty(sequencerId)) {
                dismissSequencerFromRegistry(sequencerId);                
            }
        }
    }

    /**
     * Getters and setters all synchronize on this instance, so handle reads the service most
     * recently bound or cleared.
     */
    private synchronized InitDialogDataCollector getInitDialogDataCollector()
    {
        return _initDialogDataCollector;
    }

    private synchronized NonlinearQueue getNonlinearQueue()
    {
        return _nonlinearQueue;
    }

    private synchronized PendingPoolService getPendingPoolService()
    {
        return _pendingPoolService;
    }

    private synchronized SequenceRegistry getSequenceRegistry()
    {
        return this._sequenceRegistry;
    }

    private synchronized StatisticsProcessor getStatisticsProcessor()
    {
        return _statisticsProcessor;
    }

    private synchronized WuiElementHolder getWuiElementHolder()
    {
        return _wuiElementHolder;
    }

    private synchronized void setInitDialogDataCollector(InitDialogDataCollector initDialogDataCollector)
    {
        this._initDialogDataCollector = initDialogDataCollector;
    }

    private synchronized void setNonlinearQueue(NonlinearQueue nonlinearQueue)
    {
        this._nonlinearQueue = nonlinearQueue;
    }

    private synchronized void setPendingPoolService(PendingPoolService pendingPoolService)
    {
        this._pendingPoolService = pendingPoolService;
    }

    private synchronized void setSequenceRegistry(SequenceRegistry sequenceRegistry)
    {
        this._sequenceRegistry = sequenceRegistry;
    }

    private synchronized void setStatisticsProcessor(StatisticsProcessor statisticsProcessor)
    {
        this._statisticsProcessor = statisticsProcessor;
    }

    private synchronized void setWuiElementHolder(WuiElementHolder wuiElementHolder)
    {
        this._wuiElementHolder = wuiElementHolder;
    }

    /**
     * Each add method stores its service through the synchronized setter, replacing any previous
     * one.
     */
    protected void addInitDialogDataCollector(InitDialogDataCollector service)
    {
        setInitDialogDataCollector(service);
    }

    protected void addNonlinearQueue(NonlinearQueue service)
    {
        setNonlinearQueue(service);
    }

    protected void addPendingPoolService(PendingPoolService service)
    {
        setPendingPoolService(service);
    }

    protected void addSequenceRegistry(SequenceRegistry service)
    {
        setSequenceRegistry(service);
    }

    protected void addStatisticsProcessor(StatisticsProcessor statisticsProcessor)
    {
        setStatisticsProcessor(statisticsProcessor);
    }

    protected void addWuiElementHolder(WuiElementHolder service)
    {
        setWuiElementHolder(service);
    }

    /**
     * Each remove method clears its field only when the argument equals the held service, so a
     * newer binding survives removal of an older one; a null argument throws NullPointerException.
     */
    protected void removeInitDialogDataCollector(InitDialogDataCollector service)
    {
        if (service.equals(getInitDialogDataCollector()))
        {
            setInitDialogDataCollector(null);
        }
    }

    protected void removeNonlinearQueue(NonlinearQueue service)
    {
        if (service.equals(getNonlinearQueue()))
        {
            setNonlinearQueue(null);
        }
    }

    protected void removePendingPoolService(PendingPoolService service)
    {
        if (service.equals(getPendingPoolService()))
        {
            setPendingPoolService(null);
        }
    }

    protected void removeSequenceRegistry(SequenceRegistry service)
    {
        if (service.equals(getSequenceRegistry()))
        {
            setSequenceRegistry(null);
        }
    }

    protected void removeStatisticsProcessor(StatisticsProcessor statisticsProcessor)
    {
        if (statisticsProcessor.equals(getStatisticsProcessor()))
        {
            setStatisticsProcessor(null);
        }
    }

    protected void removeWuiElementHolder(WuiElementHolder service)
    {
        if (service.equals(getWuiElementHolder()))
        {
            setWuiElementHolder(null);
        }
    }
}
