/*
 * ProjectConfigurationItemStorager methods throw this exception when copying, loading or storing
 * configuration items fails. It extends ViewableException directly, outside the
 * ConfigurationItemHolderException family, so catches written for holder exceptions miss it. Its
 * nine constructors pass a message, cause, viewable flag or existing ViewableException straight to
 * the matching superclass constructor without extra logic.
 */
package org.brarimex.editor.project.services;

import org.brarimex.editor.commons.services.ViewableException;

public class ProjectConfigurationItemStoragerException extends ViewableException {

   /**
    * Fixed serialization id; changing it prevents previously serialized instances from being read
    * back.
    */
   private static final long serialVersionUID = -7031741784312784487L;

   public ProjectConfigurationItemStoragerException() {
      super();
   }

   public ProjectConfigurationItemStoragerException(boolean viewable) {
      super(viewable);
   }

   public ProjectConfigurationItemStoragerException(String message) {
      super(message);
   }

   public ProjectConfigurationItemStoragerException(String message,
                                                    boolean viewable) {
      super(message, viewable);
   }

   public ProjectConfigurationItemStoragerException(String message,
                                                    Throwable throwable) {
      super(message, throwable);
   }

   public ProjectConfigurationItemStoragerException(String message,
                                                    Throwable throwable,
                                                    boolean viewable) {
      super(message, throwable, viewable);
   }

   public ProjectConfigurationItemStoragerException(Throwable throwable) {
      super(throwable);
   }

   public ProjectConfigurationItemStoragerException(Throwable throwable,
                                                    boolean viewable) {
      super(throwable, viewable);
   }

   public ProjectConfigurationItemStoragerException(ViewableException e) {
      super(e);
   }
}
