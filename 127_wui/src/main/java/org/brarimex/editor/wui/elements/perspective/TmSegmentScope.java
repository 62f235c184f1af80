/*
 * Two-valued scope that picks either the SOURCE or the TARGET segment.
 */
package org.brarimex.editor.wui.elements.perspective;

public enum TmSegmentScope {

    SOURCE, TARGET
}
