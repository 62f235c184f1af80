/*
 * Lists three choices for where an imported project is placed.
 */
package org.brarimex.editor.preferences.services.items;

public enum ImportProjectLocationOption {

    PROJECTS_LOCATION,
    NEXT_TO_GLP,
    CUSTOM_LOCATION;
}
