/*
 * Error element holding a message and a stop-all-actions flag, and returning a list of affected
 * WUI elements that depends on a boolean flag for the background progress bar.
 */
package org.brarimex.editor.wui.elements;

import java.util.List;

import org.brarimex.editor.wui.services.WuiElement;

public interface ErrorElement extends WuiElement {

    public String getErrorMessage();

    public boolean isStopAllActions();

    public void setErrorMessage(String errorMessage);

    public void setStopAllActions(boolean stopAllActions);

    public List<WuiElement> getAffectedErrorElements(
        boolean withBackgroundProgressBar);
}
