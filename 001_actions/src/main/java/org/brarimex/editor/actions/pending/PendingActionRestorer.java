/*
 * Resumes an action that was held in a pending pool until a dialog answer arrived. execute takes a
 * DialogResponse and fetches the PendingItemHolder stored under its pending id. It then lets the
 * holder's preprocessor weigh the answer against the stored parameter. That response may close the
 * message dialog, and it decides between two paths: run the stored command with its stored
 * parameter, or dismiss the sequencer chain and run "simpleWuiAction" instead. The chosen command
 * is resolved as an OSGi ActionService, executed, timed for statistics and released in a finally
 * block. Services are bound and unbound through the add and remove methods and read through
 * synchronized accessors.
 */
package org.brarimex.editor.actions.pending;

import org.brarimex.editor.actions.Activator;
import org.brarimex.editor.actions.commons.AdditionalServerDataHelper;
import org.brarimex.editor.actions.commons.SimpleWuiActionParameter;
import org.brarimex.editor.actions.services.AbstractProgressActionParameter;
import org.brarimex.editor.actions.services.ActionNotifier;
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
import org.brarimex.editor.webserver.services.ActionResponse;
import org.brarimex.editor.webserver.services.ActionService;
import org.brarimex.editor.webserver.services.ActionServiceException;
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

public class PendingActionRestorer implements ActionService
{
    /**
     * Static, so one helper serves every instance; setStateHelper replaces it for all of them at
     * once.
     */
    private static StateHelper _stateHelper = new StateHelper();
    
    private static final Logger LOG = LoggerFactory.getLogger(PendingActionRestorer.class);

    private InitDialogDataCollector _initDialogDataCollector;
    
    private NonlinearQueue _nonlinearQueue;
    
    private ActionNotifier _notifier;
    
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
    public ActionResponse execute(Object parameter) throws ActionServiceException
    {
        // A parameter of any other type fails here with ClassCastException; getParameterClass
        // announces DialogResponse as the expected type.
        DialogResponse dialogResponse = (DialogResponse) parameter;
        // Both null and empty ids are rejected before the pool is consulted.
        if (StringUtils.isEmpty(dialogResponse.getPendingId()))
        {
            throw new ActionServiceException("Null pendingId");
        }

        // If the command's service cannot be found later, the catch block below puts this same
        // holder back under the same id.
        PendingItemHolder pendingItemHolder = getPendingPoolService().getPendingItem(dialogResponse.getPendingId());
        if (pendingItemHolder == null)
        {
            throw new ActionServiceException("No pendingItemHolder found for id: " + dialogResponse.getPendingId());
        }
        
        Object actionParameter = pendingItemHolder.getParameter();
        // The preprocessor sees the stored parameter together with the dialog answer, and its
        // response alone decides dialog closing and the skip branch below.
        ParameterPreprocessorResponse preprocessorResponse = pendingItemHolder.getPreprocessor().processParameter(actionParameter, dialogResponse);
        if (preprocessorResponse.isCloseMessageDialog())
        {
            // The dialog is closed before any command runs, whichever branch is taken afterwards.
            closeMessageDialog();
        }
        
        String commandId;
        Object abstractParameter;
        if (preprocessorResponse.isSkipFuther())
        {
            // Skip branch: the stored command is never run; the sequencer chain recorded in the
            // stored parameter is removed and a fresh SimpleWuiActionParameter goes to
            // simpleWuiAction instead.
            dismissSequencersFromRegistry(actionParameter);
            commandId = "simpleWuiAction";
            abstractParameter = new SimpleWuiActionParameter();
        }
        else 
        {
            commandId = pendingItemHolder.getCommandId();
            abstractParameter = actionParameter;
        }
        
        LOG.info("PendingActionRestorer executing commandId = {}", commandId);

        // Kept null until resolution succeeds, so the finally block releases only a reference
        // actually obtained.
        ServiceReference<ActionService> reference = null;
        try
        {
            reference = ServiceReferenceHelper.extractActionReference(commandId);
            ActionService action = ServiceUtils.getService(reference, Activator.getContext());
            // The resolved action's class loader becomes the thread's context class loader for its
            // execution; it is not restored afterwards.
            Thread.currentThread().setContextClassLoader(action.getClass().getClassLoader());

            // Only the execute call is timed: a start at 1000 ms and an end at 1250 ms give
            // executionTime 250, and if execute throws, no statistics are recorded.
            long startTime = System.currentTimeMillis();
            ActionResponse actionResult = action.execute(abstractParameter);
            long durationTime = System.currentTimeMillis() - startTime;
            addStatistics(commandId, startTime, durationTime);            
            
            return actionResult;
        }
        catch (InvalidSyntaxException e)
        {
            // A malformed service filter built from the command id surfaces as an
            // ActionServiceException.
            throw new ActionServiceException(e, false);
        }
        catch (ServiceNotFoundException e)
        {
            // The holder is added back under the same pending id before rethrowing, so a later
            // call with that id can find it again.
            getPendingPoolService().addPendingItem(dialogResponse.getPendingId(), pendingItemHolder);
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

    @Override
    public Class<?> getParameterClass()
    {
        return DialogResponse.class;
    }

    /**
     * Statistics are skipped when no StatisticsProcessor is bound; the user name and context id
     * come from ContextHolder's current context.
     */
    private void addStatistics(String commandId, long startTime, long durationTime) 
    {
        if (getStatisticsProcessor() != null) 
        {
            UserContext userContext = ContextHolder.getContext();
            addStatisticsData(commandId, startTime, durationTime, userContext.getUsername(), userContext.getUserContextId());            
        }        
    }

    private void addStatisticsData(String commandId, long startTime, 
            long durationTime, String username, String contextId) 
    {
        // The start time becomes the item's timestamp and the measured duration its executionTime
        // field.
        ActionStatisticItem statistics = new ActionStatisticItem(contextId, username, Long.valueOf(startTime), commandId);
        statistics.addField("executionTime", durationTime);
        getStatisticsProcessor().addStatisticData(statistics);
    }
    
    /**
     * Looks up the message dialog's id through the dialog data collector and closes it only if it
     * is currently open. After closing, the StateHelper records the dialog's new state in the
     * nonlinear queue; nothing is recorded when the dialog was already closed.
     */
    private final void closeMessageDialog()
    {
        WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
        InitDialogData messageDialogData = getInitDialogDataCollector().getInitDialogData(FrequentDialog.MESSAGE);

        String messageDialogId = messageDialogData.getDialogId();

        if (dialog.isDialogOpened(messageDialogId))
        {
            dialog.closeDialog(messageDialogId);
            getStateHelper().createState(getNonlinearQueue(), dialog);
        }
    }

    /**
     * Removes the given sequencer and then walks up through its parents, so an id C whose parent
     * is B, whose parent is A, removes C, B and A in that order. The walk stops at an id the
     * registry does not know or at an empty parent id.
     */
    private void dismissSequencerFromRegistry(String sequencerId)
    {
        Sequencer sequencer = getSequenceRegistry().getSequencer(sequencerId);
        if (sequencer != null)
        {
            getSequenceRegistry().removeSequencer(sequencer);
            
            String parentSeguencerId = sequencer.getParentSequencerId();
            if (StringUtils.isNotEmpty(parentSeguencerId)){
                dismissSequencerFromRegistry(parentSeguencerId);
            }
        }
    }
    
    /**
     * Only an AbstractProgressActionParameter carries additional server data with a sequencer id;
     * any other parameter, or an empty id, leaves the registry untouched.
     */
    private void dismissSequencersFromRegistry(Object actionParameter)
    {
        if (actionParameter instanceof AbstractProgressActionParameter){
            AbstractProgressActionParameter abstractParameter = (AbstractProgressActionParameter) actionParameter;
            String sequencerId =  
                    AdditionalServerDataHelper.getSequencerId(abstractParameter.getAdditionalServerData());
            
            if (StringUtils.isNotEmpty(sequencerId)) {
                dismissSequencerFromRegistry(sequencerId);                
            }
        }
    }
    
    /**
     * Getters and setters all synchronize on this instance, so each read sees the service most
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

    
    private synchronized void setNotifier(ActionNotifier notifier)
    {
        this._notifier = notifier;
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
    protected void addActionNotifier(ActionNotifier notifier)
    {
        setNotifier(notifier);
    }
    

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
     * Only accessor for the notifier; it is visible to subclasses.
     */
    protected synchronized ActionNotifier getNotifier()
    {
        return _notifier;
    }


    /**
     * Each remove method clears its field only when the argument equals the service currently
     * held, so removing an older service leaves a newer binding in place; a null argument throws
     * NullPointerException.
     */
    protected void removeActionNotifier(ActionNotifier notifier)
    {
        if (notifier.equals(getNotifier()))
        {
            setNotifier(null);
        }
    }
    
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
