/*
 * Exception for BlProject failures. It extends ConfigurationItemHolderException, so any catch of
 * the holder exception also catches this one. Each constructor passes its arguments unchanged to
 * the matching superclass constructor. They cover message, cause and viewable-flag combinations,
 * plus wrapping an existing ViewableException.
 */
package org.brarimex.editor.project.services;

import org.brarimex.editor.commons.services.ViewableException;

public class BlProjectException extends ConfigurationItemHolderException {

   /**
    * Fixed serialization id; changing it breaks deserializing instances written before the change.
    */
   private static final long serialVersionUID = -7423733619319553534L;

   public BlProjectException() {
      super();
   }

   public BlProjectException(boolean viewable) {
      super(viewable);
   }

   public BlProjectException(String message) {
      super(message);
   }

   public BlProjectException(String message,
                             boolean viewable) {
      super(message, viewable);
   }

   public BlProjectException(String message,
                             Throwable throwable) {
      super(message, throwable);
   }

   public BlProjectException(String message,
                             Throwable throwable,
                             boolean viewable) {
      super(message, throwable, viewable);
   }

   public BlProjectException(Throwable throwable) {
      super(throwable);
   }

   public BlProjectException(Throwable throwable,
                             boolean viewable) {
      super(throwable, viewable);
   }

   public BlProjectException(ViewableException e) {
      super(e);
   }
}
