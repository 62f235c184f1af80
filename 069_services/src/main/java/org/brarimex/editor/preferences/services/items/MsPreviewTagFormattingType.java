/*
 * Lists the three tag formatting choices for a preview and carries no data of its own.
 */
package org.brarimex.editor.preferences.services.items;

public enum MsPreviewTagFormattingType {
    WYSIWYG, NO_TAG,

    PLACEHOLDER;
}
