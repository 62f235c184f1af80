/*
 * Supplies the GlossaryMigratorService instance to callers that need one.
 */
package org.brarimex.editor.glossary.services;

public interface GlossaryMigratorServiceProvider {
  public GlossaryMigratorService getGlossaryMigratorService();
}
