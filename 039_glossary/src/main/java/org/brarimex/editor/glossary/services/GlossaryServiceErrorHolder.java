/*
 * Error entry for a glossary service result, holding a message code and a causer signature that
 * are passed to ErrorMessageHolder.
 */
package org.brarimex.editor.glossary.services;

import org.brarimex.editor.commons.error.ErrorMessageHolder;

public class GlossaryServiceErrorHolder extends ErrorMessageHolder {

  public GlossaryServiceErrorHolder(String messageCode, String causerSignature) {
    super(messageCode, causerSignature);
  }
}
