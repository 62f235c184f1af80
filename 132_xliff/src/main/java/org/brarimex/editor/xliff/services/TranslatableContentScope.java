/*
 * Selects whether an operation works on the source or the target side of a segment's content.
 */
package org.brarimex.editor.xliff.services;

public enum TranslatableContentScope {
    SOURCE, TARGET
}
