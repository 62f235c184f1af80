/*
 * Three places for split output; QtAdvancedConfigurationItem defaults to NEXT_TO_ORIGINAL.
 */
package org.brarimex.editor.quicktools.services.items;

public enum QtAdvancedSplitLocationOption {

  NEXT_TO_ORIGINAL,

  CUSTOM_LOCATION,

  NEW_FOLDER;
}
