/*
 * Callback that receives a message together with the highlighting result it concerns.
 */
package org.brarimex.editor.glossary.highlight;

public interface HighlightLogger {

    void log(HighlightingInternalResult internalResult, String message);
}
