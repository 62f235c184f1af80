/*
 * ProjectConfigurationListener.configurationChanged declares this exception in its throws clause.
 * It extends ViewableException directly rather than ConfigurationItemHolderException, so a catch
 * for holder exceptions will not catch it. Its nine constructors pass a message, cause, viewable
 * flag or existing ViewableException straight to the superclass and add no logic.
 */
package org.brarimex.editor.project.services;

import org.brarimex.editor.commons.services.ViewableException;

/**
 * Exception that can occurs during configuration listener execution.
 */
public class ConfigurationListenerException extends ViewableException {

   /**
    * Fixed serialization id; changing it makes previously serialized instances unreadable.
    */
   private static final long serialVersionUID = 4048248889573711189L;

   public ConfigurationListenerException() {
      super();
   }

   public ConfigurationListenerException(boolean viewable) {
      super(viewable);
   }

   public ConfigurationListenerException(String message) {
      super(message);
   }

   public ConfigurationListenerException(String message,
                                         boolean viewable) {
      super(message, viewable);
   }

   public ConfigurationListenerException(String message,
                                         Throwable throwable) {
      super(message, throwable);
   }

   public ConfigurationListenerException(String message,
                                         Throwable throwable,
                                         boolean viewable) {
      super(message, throwable, viewable);
   }

   public ConfigurationListenerException(Throwable throwable) {
      super(throwable);
   }

   public ConfigurationListenerException(Throwable throwable,
                                         boolean viewable) {
      super(throwable, viewable);
   }

   public ConfigurationListenerException(ViewableException e) {
      super(e);
   }
}
