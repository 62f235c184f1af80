/*
 * Marker subtype of ConfigurationItem that declares no methods of its own.
 */
package org.brarimex.editor.project.services;

public interface MlProjectConfigurationItem extends ConfigurationItem {

}
