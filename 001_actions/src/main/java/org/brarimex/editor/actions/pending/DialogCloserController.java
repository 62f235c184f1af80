/*
 * Closes a WUI dialog on request and drops any sequencer tied to that request. internalHandle
 * closes the dialog id on the shared WuiDialog element and records the changed element as a new
 * state. It then reads a sequencer id from the additional server data and removes that sequencer
 * from the registry.
 */
package org.brarimex.editor.actions.pending;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.actions.commons.AbstractWuiController;
import org.brarimex.editor.actions.commons.AdditionalServerDataHelper;
import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;
import org.brarimex.editor.actions.services.ExecutionFlow;
import org.brarimex.editor.actions.services.SequencerData;
import org.brarimex.editor.actions.services.sequence.Sequencer;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.elements.WuiDialog;

public class DialogCloserController extends AbstractWuiController {

    @Override
    public Class<?> getParameterClass() {
        return DialogCloserControllerParameter.class;
    }

    /**
     * Passes the fixed command id dialogCloser, together with the activation map, to
     * validateCommandId.
     */
    protected void activate(Map<String, Object> map) {
        validateCommandId("dialogCloser", map);
    }

    @Override
    protected ModelAndView internalHandle(Object parameter)
            throws ControllerServiceException {
        DialogCloserControllerParameter param = (DialogCloserControllerParameter) parameter;
        WuiDialog dialog = getWuiElementHolder().getElement(
                WuiDialog.class);
        dialog.closeDialog(param.getDialogId());
        createState(dialog);
        String sequencerId = AdditionalServerDataHelper
                .getSequencerId(param
                        .getAdditionalServerData());
        // An empty sequencer id, or one the registry does not return, is skipped, so closing a
        // dialog that has no sequencer still succeeds.
        if (StringUtils.isNotEmpty(sequencerId)) {
            Sequencer sequencer = getSequenceRegistry().getSequencer(
                    sequencerId);
            if (sequencer != null) {
                getSequenceRegistry().removeSequencer(sequencer);
            }
        }
        return new ModelAndView(new HashMap<>(), "simpleWuiView");
    }

    @Override
    protected void postInternalHandle(AbstractWuiControllerParameter parameter,
            ExecutionFlow executionFlow,
            SequencerData sequencerData) {
        // Every close marks the execution flow as ignored, whatever the parameter or sequencer
        // data.
        executionFlow.setIgnore(true);
    }
}
