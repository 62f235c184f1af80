/*
 * Marker subtype of ApplicationConfigurationItem that adds no members of its own.
 */
package org.brarimex.editor.project.services;

public interface QtApplicationConfigurationItem extends ApplicationConfigurationItem
{
}
