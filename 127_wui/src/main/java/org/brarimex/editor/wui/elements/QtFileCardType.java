/*
 * Names the two kinds of file card: one for source files and one for TXLF files.
 */
package org.brarimex.editor.wui.elements;

public enum QtFileCardType {

    SOURCE, TXLF;

}
