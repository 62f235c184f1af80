/*
 * The two dialog cards, FIND and REPLACE, with no data.
 */
package org.brarimex.editor.wui.elements;

public enum FRDialogCardType {

    FIND, REPLACE
}
