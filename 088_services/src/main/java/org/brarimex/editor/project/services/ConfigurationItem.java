/*
 * Contract for an item that tracks a modified flag: isModified reports it and clearModified resets
 * it.
 */
package org.brarimex.editor.project.services;

public interface ConfigurationItem {

   void clearModified();

   boolean isModified();
}
