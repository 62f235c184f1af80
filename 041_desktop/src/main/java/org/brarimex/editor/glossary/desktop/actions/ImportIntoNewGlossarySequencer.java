/*
 * Runs as a small state machine that turns an import into a new glossary into three steps. First
 * it closes the import dialog and has the client load the create-glossary dialog. Next it waits
 * for one event. Then it reruns the original import against the glossary that was just created.
 * event() maps each caller command id to one step of fsm(), and only "createLocalGlossary"
 * supplies a descriptor. Each step queues a pending item in the context's pending pool and tells
 * the WuiExecutor to run it by its pending id. The create-glossary dialog is tagged with this
 * sequencer's own id, while the rerun import gets back the parent sequencer id taken from the
 * original parameter.
 */
package org.brarimex.editor.glossary.desktop.actions;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.actions.commons.AdditionalServerDataHelper;
import org.brarimex.editor.actions.services.IWuiContext;
import org.brarimex.editor.actions.services.pending.NullPreprocessor;
import org.brarimex.editor.actions.services.pending.PendingItemHolder;
import org.brarimex.editor.actions.services.sequence.EventParameter;
import org.brarimex.editor.actions.services.sequence.Sequencer;
import org.brarimex.editor.browserwindow.services.FrequentDialog;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.glossary.descriptors.GlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.services.TermImportPolicy;
import org.brarimex.editor.wui.elements.ExecutorCallType;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.wui.elements.WuiExecutor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImportIntoNewGlossarySequencer implements Sequencer {

   private static final Logger LOG = LoggerFactory.getLogger(ImportIntoNewGlossarySequencer.class);

   /**
    * Command id of the original import; the rerun import is queued again under this id.
    */
   private final String _originalCallerCommandId;

   /**
    * Original import request. importToCreatedGlossary changes this same object in place and then
    * queues it again.
    */
   private final ImportGlossaryActionParameter _originalParameter;

   /**
    * Read once from the original parameter's additional server data; later put back on the rerun
    * import.
    */
   private final String _parentSequencerId;

   /**
    * Not set by the constructor. It must be assigned through setSequencerId before the first
    * event, because showCreateGlossaryDialog tags the dialog data with it.
    */
   private String _sequencerId;

   private State _state;

   /**
    * Key under which the create-glossary InitDialogData is placed in the controller data map.
    */
   private static final String INIT_DIALOG_DATA = "initDialogData";

   /**
    * Starts in START; the parent id is worked out here, before any event arrives.
    */
   public ImportIntoNewGlossarySequencer(String originalCallerCommandId, ImportGlossaryActionParameter originalParameter) {
      setState(State.START);
      this._originalCallerCommandId = originalCallerCommandId;
      this._originalParameter = originalParameter;
      this._parentSequencerId = AdditionalServerDataHelper.getSequencerId(originalParameter.getAdditionalServerData());
   }

   @Override
   public void event(String callerCommandId, IWuiContext sequencerContext, EventParameter eventParameter) {
      // A switch on a String throws NullPointerException for a null callerCommandId. Unknown ids
      // fall to the default branch.
      switch (callerCommandId) {
      case "importGlossary":
      case "loadGlossaryDialogData":
         fsm(sequencerContext, null);
         break;
      case "createLocalGlossary":
         // The cast requires an ImportIntoNewGlossaryEventParam; any other EventParameter type
         // throws ClassCastException.
         ImportIntoNewGlossaryEventParam eventParam = (ImportIntoNewGlossaryEventParam) eventParameter;
         fsm(sequencerContext, eventParam.getDescriptor());
         break;
      default:
         throw new IllegalArgumentException(String.format("Unsupported caller commandId: %s", callerCommandId));
      }

   }

   @Override
   public String getParentSequencerId() {
      return _parentSequencerId;
   }

   @Override
   public String getSequencerId() {
      return _sequencerId;
   }

   @Override
   public boolean isFinished() {
      return getState() == State.FINISHED;
   }

   @Override
   public void setSequencerId(String sequencerId) {
      _sequencerId = sequencerId;
   }

   /**
    * Only closes the dialog if it is still open; createState records the change to the dialog
    * element.
    */
   private void closeImportDialog(IWuiContext sequencerContext) {
      String dialogId = getOriginalParameter().getDialogId();
      WuiDialog dialog = sequencerContext.getWuiElementHolder().getElement(WuiDialog.class);
      if (dialog.isDialogOpened(dialogId)) {
         dialog.closeDialog(dialogId);
         sequencerContext.createState(dialog);
      }
   }

   /**
    * Each call moves one state forward, whatever command id caused it. With three events: the
    * first (START) closes the import dialog and opens the create dialog, the second only moves to
    * GLOSSARY_CREATED, and the third runs the import and finishes. The descriptor is read only in
    * GLOSSARY_CREATED; later events are ignored once the state is FINISHED.
    */
   private void fsm(IWuiContext sequencerContext, GlossaryConnectionDescriptor descriptor) {
      switch (getState()) {
      case START:
         closeImportDialog(sequencerContext);
         showCreateGlossaryDialog(sequencerContext);
         setState(State.OPENING_CREATION_GLOSSARY_DIALOG);
         break;
      case OPENING_CREATION_GLOSSARY_DIALOG:
         setState(State.GLOSSARY_CREATED);
         break;
      case GLOSSARY_CREATED:
         // The descriptor must be non-null here, since importToCreatedGlossary dereferences it
         // without a check.
         importToCreatedGlossary(sequencerContext, descriptor);
         setState(State.FINISHED);
         break;
      case FINISHED:
         break;
      default:
         LOG.error("Unexpected event/state combination");
      }
   }

   /**
    * @return the originalCallerCommandId
    */
   private String getOriginalCallerCommandId() {
      return _originalCallerCommandId;
   }

   /**
    * @return the originalParameter
    */
   private ImportGlossaryActionParameter getOriginalParameter() {
      return _originalParameter;
   }

   /**
    * @return the state
    */
   private State getState() {
      return _state;
   }

   /**
    * Turns the original request into an append into the chosen glossary. The new-glossary flag is
    * cleared, the glossary id and BL project id come from the descriptor, and read-only glossaries
    * are allowed. The additional server data is replaced with the parent sequencer id rather than
    * this sequencer's id.
    */
   private void importToCreatedGlossary(IWuiContext sequencerContext,
         GlossaryConnectionDescriptor glossaryConnectionDescriptor) {
      // Get data saved for glossary
      ImportGlossaryActionParameter param = getOriginalParameter();
      param.setImportToNewGlossary(false);
      param.setImportPolicy(TermImportPolicy.APPEND.getValue());
      param.setGlossaryId(glossaryConnectionDescriptor.getGlossaryId());
      // The BL project id is set to the code of the descriptor's target locale.
      param.setBlProjectId(glossaryConnectionDescriptor.getTargetLocale().getCode());
      param.setAllowImportToReadonlyGlossary(true);
      param.setAdditionalServerData(AdditionalServerDataHelper.stringifySequencerId(getParentSequencerId()));

      // Queued under the original caller command id and run as an ACTION, so the original import
      // runs again with the changed parameter.
      PendingItemHolder pendingItemHolder = new PendingItemHolder(getOriginalCallerCommandId(), param,
            new NullPreprocessor());
      String pendingId = sequencerContext.getPendingPoolService().addPendingItem(pendingItemHolder);
      WuiExecutor executor = sequencerContext.getWuiElementHolder().getElement(WuiExecutor.class);
      executor.execute(pendingId, ExecutorCallType.ACTION);
      sequencerContext.createState(executor);
   }

   /**
    * @param state the state to set
    */
   private void setState(State state) {
      _state = state;
   }

   /**
    * Builds the data for the NEW_GLOSS dialog and queues it as a controller call named
    * "loadGlossaryDialogData". That name is also one of the ids that event() accepts.
    */
   private void showCreateGlossaryDialog(IWuiContext sequencerContext) {
      ImportGlossaryActionParameter parameter = getOriginalParameter();
      InitDialogData createGlossaryDialog = sequencerContext.getInitDialogDataCollector()
            .getInitDialogData(FrequentDialog.NEW_GLOSS);
      createGlossaryDialog.updateAlternativeAdditionalData(parameter.getMlProjectId(), null, null);
      WuiExecutor executor = sequencerContext.getWuiElementHolder().getElement(WuiExecutor.class);
      Map<String, Object> dataMap = new HashMap<>();
      dataMap.put(INIT_DIALOG_DATA, createGlossaryDialog);
      // The original parameter's BL project id is passed as the target locale.
      dataMap.put("targetLocale", parameter.getBlProjectId());
      dataMap.put("mlProjectId", parameter.getMlProjectId());
      // This sequencer's own id is put in the dialog data, unlike the import rerun, which carries
      // the parent id.
      dataMap.put("additionalServerData",
            AdditionalServerDataHelper.stringifySequencerId(getSequencerId()));
      Object pendingParameter = sequencerContext.getPendingPoolService()
            .createControllerParameter("loadGlossaryDialogData", dataMap);
      PendingItemHolder pendingItemHolder = new PendingItemHolder("loadGlossaryDialogData", pendingParameter,
            new NullPreprocessor());
      String pendingId = sequencerContext.getPendingPoolService().addPendingItem(pendingItemHolder);
      // Run as a CONTROLLER call, not an ACTION.
      executor.execute(pendingId, ExecutorCallType.CONTROLLER);
      sequencerContext.createState(executor);
   }

   /**
    * Declaration order does not matter; fsm moves through START, OPENING_CREATION_GLOSSARY_DIALOG,
    * GLOSSARY_CREATED, FINISHED.
    */
   private enum State {
      FINISHED, GLOSSARY_CREATED, OPENING_CREATION_GLOSSARY_DIALOG, START
   }

}
