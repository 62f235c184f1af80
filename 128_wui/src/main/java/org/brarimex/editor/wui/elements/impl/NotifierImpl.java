/*
 * Keeps a notification's type, title, message parts and focus flag in one NotifierDataHolder owned
 * by the element's context, and exposes them as a state named "notifier". The public getters and
 * setters pass straight through to that holder. createState reads the holder into a map and turns
 * the type into its type value. postProcessReading empties the holder and returns true every time.
 */
package org.brarimex.editor.wui.elements.impl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.wui.commons.elements.CacheableElementContext;
import org.brarimex.editor.wui.commons.elements.ComplexCacheableElement;
import org.brarimex.editor.wui.commons.elements.WuiStateImpl;
import org.brarimex.editor.wui.elements.NotificationType;
import org.brarimex.editor.wui.elements.Notifier;
import org.brarimex.editor.wui.services.WuiState;

public class NotifierImpl extends ComplexCacheableElement implements Notifier {

    protected static final String STATE_FOCUSED = "focused";
    private static final String ELEMENT_NAME = "notifier";
    protected static final String STATE_MESSAGE = "message";
    protected static final String STATE_NOTIFICATION_TYPE = "type";
    protected static final String STATE_TITLE = "title";
    
    @Override
    public String getElementName() {
        return ELEMENT_NAME;
    }

    @Override
    public List<Object> getMessage() {
        return provideRealContext().getNotifierData().getMessage();
    }

    @Override
    public NotificationType getNotificationType() {
        return provideRealContext().getNotifierData().getNotificationType();
    }

    @Override
    public String getTitle() {
        return provideRealContext().getNotifierData().getTitle();
    }

    @Override
    public boolean isFocused() {
        return provideRealContext().getNotifierData().isFocused();
    }
    
    /**
     * The setters write the holder directly and do not call invalidateState().
     */
    @Override
    public void setFocused(boolean focused) {
        provideRealContext().getNotifierData().setFocused(focused);
    }

    @Override
    public void setMessage(List<Object> message) {
        provideRealContext().getNotifierData().setMessage(message);
    }

    @Override
    public void setNotificationType(NotificationType notificationType) {
        provideRealContext().getNotifierData().setNotificationType(notificationType);
    }

    @Override
    public void setTitle(String title) {
        provideRealContext().getNotifierData().setTitle(title);
    }
    
    private NotifierContext provideRealContext() {
        return provideContext(NotifierContext.class);
    }

    @Override
    protected CacheableElementContext createNewElementContext() {
        return new NotifierContext();
    }
    
    @Override
    protected WuiState createState() {
        Map<String, Object> stateMap = new HashMap<String, Object>();
        // The notification type must be non-null here, because getTypeValue() is called on it.
        // After clearData() it stays null until setNotificationType is called again.
        NotifierDataHolder notifierData = provideRealContext().getNotifierData();
        stateMap.put(STATE_NOTIFICATION_TYPE, notifierData.getNotificationType().getTypeValue());
        stateMap.put(STATE_TITLE, notifierData.getTitle());
        // The message list goes into the map as the same reference the caller passed to
        // setMessage.
        stateMap.put(STATE_MESSAGE, notifierData.getMessage());
        stateMap.put(STATE_FOCUSED, notifierData.isFocused());
        
        return new WuiStateImpl(ELEMENT_NAME, stateMap);
    }
    
    @Override
    protected boolean postProcessReading() {
        // Sets type, title and message to null and focus to false. It then returns true whether or
        // not anything had been set.
        provideRealContext().getNotifierData().clearData();
        return true;
    }

    /**
     * The context owns one holder for the element's lifetime. The field is final, so the holder is
     * never replaced, only cleared.
     */
    private class NotifierContext extends CacheableElementContext {
        private final NotifierDataHolder _notifierData = new NotifierDataHolder();
        
        /**
         * The lock is on the context and covers only the return of the reference. Reads and writes
         * on the holder itself take no lock.
         */
        private synchronized NotifierDataHolder getNotifierData() {
            return _notifierData;
        }
    }
    
    /**
     * Static, so it keeps no reference to the element. Its plain mutable fields default to false
     * and null.
     */
    private static class NotifierDataHolder {
        private boolean _focused;
        private List<Object> _message;
        private NotificationType _notificationType;
        private String _title;

        private void clearData() {
            setNotificationType(null);
            setTitle(null);
            setMessage(null);
            setFocused(false);
        }

        private List<Object> getMessage() {
            return _message;
        }

        private NotificationType getNotificationType() {
            return _notificationType;
        }

        private String getTitle() {
            return _title;
        }

        private boolean isFocused() {
            return _focused;
        }

        private void setFocused(boolean focused) {
            _focused = focused;
        }

        private void setMessage(List<Object> message) {
            _message = message;
        }

        private void setNotificationType(NotificationType notificationType) {
            _notificationType = notificationType;
        }

        private void setTitle(String title) {
            _title = title;
        }
    }
}
