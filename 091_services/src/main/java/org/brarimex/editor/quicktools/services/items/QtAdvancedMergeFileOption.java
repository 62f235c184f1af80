/*
 * Two ways of writing merged output; QtAdvancedConfigurationItem defaults to CREATE_NEW.
 */
package org.brarimex.editor.quicktools.services.items;

public enum QtAdvancedMergeFileOption {

  UPDATE_EXISTING,

  CREATE_NEW;
}
