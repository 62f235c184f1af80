/*
 * Interface that runs a named action with an ExecutorCallType and exposes a call type and a
 * pending id, which WuiMessageDialogParam also carries.
 */
package org.brarimex.editor.wui.elements;

import org.brarimex.editor.wui.services.WuiElement;
import org.brarimex.editor.wui.services.WuiException;

public interface WuiExecutor extends WuiElement {

    public void execute(String name, ExecutorCallType value)
            throws WuiException;

    public ExecutorCallType getCallType();

    public String getPendingId();

}
