/*
 * Tracks an enabled flag for each find/replace button in a map that starts with every button set
 * to true.
 */
package org.brarimex.editor.wui.elements;

import java.util.HashMap;
import java.util.Map;

public class FindReplaceButtonsStatus {

    private final Map<FindReplaceButtonType, Boolean> _buttonsStatus;

    public FindReplaceButtonsStatus() {
        _buttonsStatus = new HashMap<FindReplaceButtonType, Boolean>();

        initalize();
    }

    /**
     * Final because the constructor calls it, so a subclass cannot override it; calling it later
     * resets all buttons to enabled.
     */
    public final void initalize() {
        for (FindReplaceButtonType buttonType : FindReplaceButtonType.values()) {
            getButtonsStatus().put(buttonType, true);
        }
    }

    /**
     * A null button type finds no entry, and unboxing that null throws NullPointerException.
     */
    public boolean isButtonEnabled(FindReplaceButtonType buttonType) {
        return getButtonsStatus().get(buttonType);
    }

    public void setButtonStatus(
        FindReplaceButtonType buttonType,
        boolean enabled) {
        getButtonsStatus().put(buttonType, enabled);
    }

    private Map<FindReplaceButtonType, Boolean> getButtonsStatus() {
        return _buttonsStatus;
    }
}
