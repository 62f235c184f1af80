/*
 * Holds a document id, an error message, a URL to open and two flags, automatic preview opening
 * and window-on, each with a getter and setter.
 */
package org.brarimex.editor.wui.elements;

import org.brarimex.editor.wui.services.WuiElement;

public interface StaticContextElement extends WuiElement {

    String getDocId();

    String getErrorMessage();

    String getUrlToOpen();

    boolean isAutomaticallyOpenPreview();

    boolean isTurnWindowOn();

    void setAutomaticallyOpenPreview(boolean bool);

    void setDocId(String newDocId);

    void setErrorMessage(String errorMessage);

    void setTurnWindowOn(boolean bool);

    void setUrlToOpen(String urlToOpen);
}
