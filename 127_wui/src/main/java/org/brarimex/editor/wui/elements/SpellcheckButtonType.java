/*
 * Names the six spellcheck buttons that SpellcheckButtonsStatus keys its flags by.
 */
package org.brarimex.editor.wui.elements;

public enum SpellcheckButtonType {
    CHANGE,
    CHANGE_ALL,
    IGNORE,
    IGNORE_ALL,
    PREFERENCES,
    UNDO
}
