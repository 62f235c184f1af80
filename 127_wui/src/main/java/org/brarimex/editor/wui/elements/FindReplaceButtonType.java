/*
 * Six find/replace buttons, used as the keys of FindReplaceButtonsStatus.
 */
package org.brarimex.editor.wui.elements;

public enum FindReplaceButtonType {

    CLEAR_HIGHLIGHTS, CLOSE, FIND, HIGHLIGHT_ALL, REPLACE, REPLACE_ALL
}
