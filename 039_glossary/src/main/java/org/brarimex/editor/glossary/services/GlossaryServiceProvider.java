package org.brarimex.editor.glossary.services;

/**
 * Lookup point that hands out the glossary service.
 */
public interface GlossaryServiceProvider {

  public GlossaryService provideGlossary();

}
