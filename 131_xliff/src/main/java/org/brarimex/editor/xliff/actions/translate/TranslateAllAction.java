/*
 * Starts the translate-all run by supplying a TranslateAllProcessor, and afterwards turns flags
 * left in the model map into a user dialog. The missing-writable-TM flag wins over the
 * end-of-document flag, so at most one dialog is queued per call. The pending output is flushed in
 * every case.
 */
package org.brarimex.editor.xliff.actions.translate;

import java.util.Map;

import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.tm.services.TmService;
import org.brarimex.editor.wui.elements.ExecutorCallType;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.editor.xliff.actions.IterationActionParameter;
import org.brarimex.editor.xliff.iteration.AbstractSegmentsProcessor;

public class TranslateAllAction extends AbstractTmTranslateAction {

   /**
    * Dialog texts are looked up once from the message bundle when the class loads.
    */
   protected static final String END_OF_DOC_REACHED_TITLE_VIEWABLE = Messages.getString("TranslateAllAction.1"); //$NON-NLS-1$

   protected static final String NO_WRITABLE_TMS_AVAILABLE_VIEWABLE = Messages.getString("TranslateAllAction.0"); //$NON-NLS-1$

   @Override
   protected AbstractSegmentsProcessor createProcessor(IterationActionParameter param) {
      TmService tmService = getTmService();
      // The iteration parameter is not consulted; each call builds a new processor bound to the
      // action's segment updater and TM service.
      return new TranslateAllProcessor(getSegmentUpdaterService(), tmService);
   }

   @Override
   protected void wuiProcessing(Map<String, Object> modelMap, ProgressActionData data) {

      // A flag counts only when it is present and Boolean true; an absent key means false, while a
      // non-Boolean value would fail the cast with ClassCastException.
      Object noTmObj = modelMap.get(NO_TM);
      if (noTmObj != null && (Boolean) noTmObj) {
         // The pendingId entry must exist whenever a dialog is built, since toString is called on
         // it directly. This warning offers only Close and is routed to the controller.
         displayMessage(data,
                        new WuiMessageDialogParam(modelMap.get("pendingId")
                                                          .toString(),
                                                  ExecutorCallType.CONTROLLER,
                                                  WuiMessageDialogParam.DialogType.WARNING,
                                                  WuiMessageDialogParam.WARNING_TITLE_VIEWABLE,
                                                  NO_WRITABLE_TMS_AVAILABLE_VIEWABLE,
                                                  new String[] { WuiMessageDialogParam.CLOSE_BUTTON_VIEWABLE }));
      } else {
         Object endOfDocument = modelMap.get(END_OF_DOC);

         if (endOfDocument != null && (Boolean) endOfDocument) {
            // Reaching the end offers Yes and No and is routed to the action rather than the
            // controller.
            displayMessage(data,
                           new WuiMessageDialogParam(modelMap.get("pendingId")
                                                             .toString(),
                                                     ExecutorCallType.ACTION,
                                                     WuiMessageDialogParam.DialogType.WARNING,
                                                     END_OF_DOC_REACHED_TITLE_VIEWABLE,
                                                     END_OF_DOCUMENT_MESSAGE_VIEWABLE,
                                                     true,
                                                     false,
                                                     new String[] { WuiMessageDialogParam.YES_BUTTON_VIEWABLE,
                                                                    WuiMessageDialogParam.NO_BUTTON_VIEWABLE }));
         }
      }
      // Flush runs whether or not a dialog was queued.
      flush(data);
   }
}
