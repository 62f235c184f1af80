/*
 * Drives the closing of a project that still has open documents through a small state machine.
 * closeProjectActionEvent stores the original close-project parameter and starts from
 * PROJECT_CLOSURE_REQUESTED. With no open documents it finishes at once; otherwise it queues a
 * "closeFile" action that lists every open document. The result of that action comes back through
 * event as a FileCloseEventParam. When files were closed, the stored parameter is re-queued under
 * the close-project command id; a second report that nothing was closed ends in CLOSURE_CANCELLED.
 * Both kinds of queued action go into the context's pending pool and run through its WuiExecutor,
 * with this sequencer's id added to their additional server data.
 */
package org.brarimex.editor.project.actions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.brarimex.editor.actions.commons.AdditionalServerDataHelper;
import org.brarimex.editor.actions.commons.WuiContext;
import org.brarimex.editor.actions.services.AbstractProgressActionParameter;
import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;
import org.brarimex.editor.actions.services.IWuiContext;
import org.brarimex.editor.actions.services.pending.NullPreprocessor;
import org.brarimex.editor.actions.services.pending.PendingItemHolder;
import org.brarimex.editor.actions.services.sequence.EventParameter;
import org.brarimex.editor.actions.services.sequence.Sequencer;
import org.brarimex.editor.wui.elements.ExecutorCallType;
import org.brarimex.editor.wui.elements.WuiExecutor;
import org.brarimex.editor.xliff.services.FileCloseEventParam;
import org.brarimex.editor.xliff.services.XliffDocumentHolder;

public class CloseProjectSequencer implements Sequencer
{
  /**
   * States of the closure; PROJECT_CLOSED and CLOSURE_CANCELLED are the terminal ones checked by
   * isFinished, and fsm leaves both unchanged.
   */
  private enum State
  {
    CLOSING_FILES,
    CLOSURE_CANCELLED,
    PROJECT_CLOSED,
    PROJECT_CLOSURE_REQUESTED,
    SHOW_CLOSE_FILES_DIALOG;
  }
  
  private static final Log LOG = LogFactory.getLog(CloseProjectSequencer.class);
  
  /**
   * Command id under which requestClosure re-queues the original close-project action.
   */
  private String _closeProjectCommandId;
  
  /**
   * Set by closeProjectActionEvent and read by requestClosure, so closeProjectActionEvent must run
   * before any closeFile event reports closed files.
   */
  private CloseProjectActionParameter _originalCloseProjectParameter;
  
  private String _sequencerId;
  
  /**
   * Starts at PROJECT_CLOSURE_REQUESTED, the only state in which fsm reads the open document list.
   */
  private State state = State.PROJECT_CLOSURE_REQUESTED;
  
  public CloseProjectSequencer(String closeProjectCommandId)
  {
    setCloseProjectCommandId(closeProjectCommandId);
  }
  
  /**
   * Entry point for a close-project request; filesClosed is passed as false because fsm reads it
   * only in the dialog and closing states.
   */
  public void closeProjectActionEvent(WuiContext sequencerContext, CloseProjectActionParameter parameter, List<XliffDocumentHolder> openedDocumentList)
  {
    setOriginalCloseProjectParameter(parameter);
    
    fsm(sequencerContext, parameter, openedDocumentList, false);
  }
  
  @Override
  public void event(String callerCommandId, IWuiContext sequencerContext, AbstractProgressActionParameter actionParameter, EventParameter eventParameter)
  {
    // Only closeFile events carrying a FileCloseEventParam advance the state machine. They pass a
    // null parameter and a null list because the states after the dialog use only the filesClosed
    // flag; anything else is logged and leaves the state unchanged.
    if ("closeFile".equals(callerCommandId))
    {
      if (eventParameter instanceof FileCloseEventParam)
      {
        FileCloseEventParam specificEventParam = (FileCloseEventParam)eventParameter;        
        fsm(sequencerContext, null, null, specificEventParam.getFilesClosed());
      }
      else
      {
        LOG.error("Unsupported event param class: " + eventParameter.getClass().getName());
      }
    }
    else
    {
      LOG.error("Unsupported caller commandId: " + callerCommandId);
    }
  }
  
  @Override
  public void event(String callerCommandId, IWuiContext sequencerContext, AbstractWuiControllerParameter paramater, EventParameter eventParameter)
  {
    LOG.error("Unsupported caller commandId: " + callerCommandId);
  }

  public String getSequencerId()
  {
    return _sequencerId;
  }
  
  @Override
  public boolean isFinished()
  {
    return state == State.PROJECT_CLOSED || state == State.CLOSURE_CANCELLED;
  }
  
  public void setSequencerId(String sequencerId)
  {
    _sequencerId = sequencerId;
  }
  
  // State machine: open files are closed first, then the project closure is requested again
  private void fsm(IWuiContext sequencerContext, CloseProjectActionParameter closeProjectParameter, List<XliffDocumentHolder> openedDocumentList, boolean filesClosed)
  {
    // Example: two open documents move the state to SHOW_CLOSE_FILES_DIALOG. A closeFile event
    // reporting false then moves it to CLOSING_FILES, and a second false report ends in
    // CLOSURE_CANCELLED; a true report at either step re-queues the close-project action instead.
    switch(state)
    {
       case PROJECT_CLOSURE_REQUESTED:
       {
         if (!openedDocumentList.isEmpty())
         {
           state = State.SHOW_CLOSE_FILES_DIALOG;
           showCloseFilesDialog(sequencerContext, closeProjectParameter, openedDocumentList);
         }
         else
         {
           state = State.PROJECT_CLOSED;
         }
         break;
       }
       
       case SHOW_CLOSE_FILES_DIALOG:
       {
         if(filesClosed)
         {
           state = State.PROJECT_CLOSURE_REQUESTED;
           requestClosure(sequencerContext);
         }
         else
         {
           state = State.CLOSING_FILES;
         }
         break;
       }
       
       case CLOSING_FILES:
       {
         if(filesClosed)
         {
           state = State.PROJECT_CLOSURE_REQUESTED;
           requestClosure(sequencerContext);
         }
         else
         {
           state = State.CLOSURE_CANCELLED;
         }
         break;
       }

       // PROJECT_CLOSED and CLOSURE_CANCELLED ignore any further input.
       default:
       {
         //do nothing
       }
     }
  }
  
  private String getCloseProjectCommandId()
  {
    return _closeProjectCommandId;
  }
  
  private CloseProjectActionParameter getOriginalCloseProjectParameter()
  {
    return _originalCloseProjectParameter;
  }
  
  private void requestClosure(IWuiContext sequencerContext)
  {
    CloseProjectActionParameter originalCloseProjectParameter = getOriginalCloseProjectParameter();
    // Adds the sequencer id to the stored parameter's additional server data in place before
    // re-queuing it, so later calls see the changed object.
    originalCloseProjectParameter.setAdditionalServerData(AdditionalServerDataHelper.addSequencerId(originalCloseProjectParameter.getAdditionalServerData(), getSequencerId()));
    PendingItemHolder pendingItem = new PendingItemHolder(getCloseProjectCommandId(), originalCloseProjectParameter, new NullPreprocessor());
    // The executor runs the item by the id the pending pool returns, not by the command id.
    String pendingId = sequencerContext.getPendingPoolService().addPendingItem(pendingItem);
    
    WuiExecutor executor = sequencerContext.getWuiElementHolder().getElement(WuiExecutor.class);
    executor.execute(pendingId, ExecutorCallType.ACTION);
    sequencerContext.createState(executor);
  }
  
  private void setCloseProjectCommandId(String closeProjectCommandId)
  {
    _closeProjectCommandId = closeProjectCommandId;
  }
  
  private void setOriginalCloseProjectParameter(CloseProjectActionParameter originalCloseProjectParameter)
  {
    _originalCloseProjectParameter = originalCloseProjectParameter;
  }
  
  private void showCloseFilesDialog(IWuiContext sequencerContext, CloseProjectActionParameter closeProjectParameter, List<XliffDocumentHolder> openedDocumentList)
  {
    Map<String, Object> dataMap = new HashMap<String, Object>();
    // One descriptor per open document, in list order, each asking for the document to be closed
    // with save set to false.
    Object[] descriptorList = new Object[openedDocumentList.size()];
    
    int i = 0;
    for(XliffDocumentHolder holder : openedDocumentList)
    {
      Map<String, Object> singleFileMap = new HashMap<String, Object>(2);
      singleFileMap.put("docId", holder.getDocId());
      singleFileMap.put("save", Boolean.FALSE);
      descriptorList[i] = singleFileMap;
      i++;
    }
    dataMap.put("descriptorObjectList", descriptorList);
    // The closeFile action carries the close-project request's additional server data with this
    // sequencer's id added, plus the request's desktop flag.
    dataMap.put("additionalServerData", AdditionalServerDataHelper.addSequencerId(closeProjectParameter.getAdditionalServerData(), getSequencerId()));
    dataMap.put("desktop", closeProjectParameter.isDesktop());

    // The pool builds the closeFile action parameter from this map before the action is queued.
    Object pendingParameter = sequencerContext.getPendingPoolService().createActionParameter("closeFile", dataMap);
    String pendingId = sequencerContext.getPendingPoolService().addPendingItem(new PendingItemHolder("closeFile", pendingParameter, new NullPreprocessor()));

    WuiExecutor executor = sequencerContext.getWuiElementHolder().getElement(WuiExecutor.class);
    executor.execute(pendingId, ExecutorCallType.ACTION);
    sequencerContext.createState(executor);   
  }
}
