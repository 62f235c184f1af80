/*
 * Distinguishes a forced from an unforced Word table preview.
 */
package org.brarimex.editor.preview.services;

public enum MsPreviewType {
    FORCED_WORD_TABLE, UNFORCED_WORD_TABLE;

}
