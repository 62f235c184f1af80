/*
 * Exception that ConfigurationItemHolder.getProjectConfigurationItem declares when it cannot
 * supply an item. It is the common parent of BlProjectException and MlProjectException, so one
 * catch handles both. Each constructor forwards its message, cause, viewable flag or wrapped
 * ViewableException to the matching ViewableException constructor and does nothing else.
 */
package org.brarimex.editor.project.services;

import org.brarimex.editor.commons.services.ViewableException;

public class ConfigurationItemHolderException extends ViewableException {

   /**
    * Fixed serialization id; keep it stable so that previously serialized instances can still be
    * read.
    */
   private static final long serialVersionUID = 457717641669136254L;

   public ConfigurationItemHolderException() {
      super();
   }

   public ConfigurationItemHolderException(boolean viewable) {
      super(viewable);
   }

   public ConfigurationItemHolderException(String message) {
      super(message);
   }

   public ConfigurationItemHolderException(String message,
                                           boolean viewable) {
      super(message, viewable);
   }

   public ConfigurationItemHolderException(String message,
                                           Throwable throwable) {
      super(message, throwable);
   }

   public ConfigurationItemHolderException(String message,
                                           Throwable throwable,
                                           boolean viewable) {
      super(message, throwable, viewable);
   }

   public ConfigurationItemHolderException(Throwable throwable) {
      super(throwable);
   }

   public ConfigurationItemHolderException(Throwable throwable,
                                           boolean viewable) {
      super(throwable, viewable);
   }

   public ConfigurationItemHolderException(ViewableException e) {
      super(e);
   }

}
