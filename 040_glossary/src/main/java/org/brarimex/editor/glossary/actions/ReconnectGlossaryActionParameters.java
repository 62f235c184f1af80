/*
 * Holds the input of the glossary reconnect action. The id set and the one-shot notification flag
 * are changed by the action itself between the alert pass and the reconnect pass.
 */
package org.brarimex.editor.glossary.actions;

import java.util.Set;

import org.brarimex.foundation.locale.Locale;

public class ReconnectGlossaryActionParameters extends AbstractGlossaryActionParameter {

    /**
     * Replaced by the reconnect action with only the retryable ids before the parameters are
     * stored again.
     */
    private Set<String> _glossaryIds;
    /**
     * When true, the action only shows the alert and then sets this back to false.
     */
    private boolean _showNotificationFirst;
    private Locale _targetLocale;

    public Set<String> getGlossaryIds() {
        return _glossaryIds;
    }

    public Locale getTargetLocale() {
        return _targetLocale;
    }

    public boolean isShowNotificationFirst() {
        return _showNotificationFirst;
    }

    public void setGlossaryIds(Set<String> glossaryIds) {
        this._glossaryIds = glossaryIds;
    }

    public void setShowNotificationFirst(boolean showNotificationFirst) {
        this._showNotificationFirst = showNotificationFirst;
    }

    public void setTargetLocale(Locale targetLocale) {
        this._targetLocale = targetLocale;
    }
}
