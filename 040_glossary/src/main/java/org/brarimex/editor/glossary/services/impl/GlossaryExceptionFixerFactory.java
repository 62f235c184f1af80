/*
 * Hands out a fresh GlossaryExceptionFixer, with its own managers, on each call.
 */
package org.brarimex.editor.glossary.services.impl;

public class GlossaryExceptionFixerFactory {

  public GlossaryExceptionFixer createFixer() {
    return new GlossaryExceptionFixer();
  }

}
