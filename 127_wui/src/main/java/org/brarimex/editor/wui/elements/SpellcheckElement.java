/*
 * Declares a spellcheck UI element: its current SpellcheckMark, suggestion strings, target content
 * as a list of objects, change-button state, and notifications that a segment finished or checking
 * restarts.
 */
package org.brarimex.editor.wui.elements;

import java.util.List;

import org.brarimex.editor.wui.services.WuiElement;

public interface SpellcheckElement extends WuiElement {

    SpellcheckMark getSpellcheckMark();

    void setButtonStatusForChangeActions(boolean enable);

    void setSpellcheckMark(SpellcheckMark spellcheckMark);

    void setSuggestions(String[] suggestions);

    void setTargetContent(List<Object> targetContent);

    void spellcheckSegmentFinished();
    
    void restartSpellchecking();
}
