/*
 * Five named choices for appending, skipping or overwriting entries; no logic here.
 */
package org.brarimex.editor.project.services.configuration;

public enum TmOverwriteOption {

    APPEND,

    DO_NOT_ADD_TO_TM,

    DO_NOT_OVERWRITE,

    OVERWRITE_EXISTING_TU,

    OVERWRITE_IF_ATTRIBUTES_ARE_IDENTICAL
}
