/*
 * Enumerates the two rendering modes, NON_RENDERING and RENDERING.
 */
package org.brarimex.editor.wui.elements;

public enum XliffEditorRenderingMode {
    NON_RENDERING, RENDERING
}
