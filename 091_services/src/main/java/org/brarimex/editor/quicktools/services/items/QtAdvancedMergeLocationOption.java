/*
 * Two places for merged output; QtAdvancedConfigurationItem defaults to NEW_FOLDER.
 */
package org.brarimex.editor.quicktools.services.items;

public enum QtAdvancedMergeLocationOption {

  CUSTOM_LOCATION,

  NEW_FOLDER;
}
