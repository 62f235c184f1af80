/*
 * Five constants, with no fields, constructors or methods of their own.
 */
package org.brarimex.editor.quicktools.services.items;

public enum QtNoMatchType {
    CLEAR_EXISTING_TARGET, COPY_ALL_TAGS, COPY_SOURCE, MAINTAIN_EXISTING_TARGET, PRIMARY_MT;
}
