/*
 * Keeps one enabled flag per SpellcheckButtonType in a map, starting with every button enabled.
 */
package org.brarimex.editor.wui.elements;

import java.util.HashMap;
import java.util.Map;

// This class holds information about buttons which are (not) available to click
// Buttons are referenced by SpellcheckButtonType
public class SpellcheckButtonsStatus {

    private final Map<SpellcheckButtonType, Boolean> _buttonsStatus = new HashMap<>();

    public SpellcheckButtonsStatus() {
        initalize();
    }

    /**
     * Resets every button to enabled by overwriting each key; being final, the body the
     * constructor calls cannot be overridden by a subclass.
     */
    public final void initalize() {
        for (SpellcheckButtonType buttonType : SpellcheckButtonType.values()) {
            getButtonsStatus().put(buttonType, Boolean.TRUE);
        }
    }

    /**
     * Since initalize puts every enum value, any non-null type finds a flag; a null type finds
     * none and unboxing throws NullPointerException.
     */
    public boolean isButtonEnabled(SpellcheckButtonType buttonType) {
        return getButtonsStatus().get(buttonType);
    }

    public void setButtonStatus(SpellcheckButtonType buttonType, boolean enabled) {
        getButtonsStatus().put(buttonType, enabled);
    }

    private Map<SpellcheckButtonType, Boolean> getButtonsStatus() {
        return _buttonsStatus;
    }
}
