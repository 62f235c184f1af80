package org.brarimex.editor.project.services;

/**
 * Levels in ascending priority: a higher level overrides the ones before it.
 */
public enum ConfigurationItemLevel {

   // default configuration that can be overloaded by some factory or user configuration
   DEFAULT,
   // factory configuration that can be overloaded by some user configuration
   FACTORY,
   // user configuration that is maximum overloaded level
   USER;
}
