/*
 * Mutable holder for a single paragraph count, set and read directly.
 */
package org.brarimex.editor.project.analyzer;

class XliffFilesInfo {
    public int paragraphCount;
}
