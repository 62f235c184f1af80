/*
 * Same modified-flag contract as ConfigurationItem, declared separately without extending it.
 */
package org.brarimex.editor.project.services;

public interface ConfigurationItemDescriptor {

   void clearModified();

   boolean isModified();
}
