/*
 * Contract for a notification element with a title, a NotificationType, a focus flag and a message
 * held as a list of plain objects. It also exposes string constants such as "content", "link" and
 * "url" for implementers.
 */
package org.brarimex.editor.wui.elements;

import java.util.List;

import org.brarimex.editor.wui.services.WuiElement;

public interface Notifier extends WuiElement {

    String CONTENT = "content";
    String CONTENT_TYPE = "type";
    String COUNTDOWN = "countdown";
    String COUNTDOWN_START = "countdownStart";
    String LINK = "link";
    String PENDING_ID = "pendingId";
    String REQUEST_TYPE = "requestType";
    String TEXT = "text";
    String URL = "url";

    List<Object> getMessage();

    NotificationType getNotificationType();

    String getTitle();

    boolean isFocused();

    void setFocused(boolean isFocused);

    void setMessage(List<Object> message);

    void setNotificationType(NotificationType type);

    void setTitle(String title);

}
