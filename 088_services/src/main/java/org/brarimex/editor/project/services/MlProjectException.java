/*
 * Exception for MlProject failures, such as creating or removing a BlProject. It extends
 * ConfigurationItemHolderException, so a catch of the holder exception also catches this one. Each
 * constructor passes its message, cause, viewable flag or wrapped ViewableException unchanged to
 * the matching superclass constructor.
 */
package org.brarimex.editor.project.services;

import org.brarimex.editor.commons.services.ViewableException;

public class MlProjectException extends ConfigurationItemHolderException {

   /**
    * Fixed serialization id; changing it breaks reading instances serialized before the change.
    */
   private static final long serialVersionUID = 4466015359591756922L;

   public MlProjectException() {
      super();
   }

   public MlProjectException(boolean viewable) {
      super(viewable);
   }

   public MlProjectException(String message) {
      super(message);
   }

   public MlProjectException(String message,
                             boolean viewable) {
      super(message, viewable);
   }

   public MlProjectException(String message,
                             Throwable throwable) {
      super(message, throwable);
   }

   public MlProjectException(String message,
                             Throwable throwable,
                             boolean viewable) {
      super(message, throwable, viewable);
   }

   public MlProjectException(Throwable throwable) {
      super(throwable);
   }

   public MlProjectException(Throwable throwable,
                             boolean viewable) {
      super(throwable, viewable);
   }

   public MlProjectException(ViewableException e) {
      super(e);
   }
}
