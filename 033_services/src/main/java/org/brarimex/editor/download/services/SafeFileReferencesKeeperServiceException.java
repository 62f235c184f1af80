/*
 * Exception raised by SafeFileReferencesKeeperService lookups; every constructor only forwards its
 * arguments to the matching ViewableException constructor, so message, cause and viewable flag
 * behave exactly as the parent defines them.
 */
package org.brarimex.editor.download.services;

import org.brarimex.editor.commons.services.ViewableException;

public class SafeFileReferencesKeeperServiceException extends ViewableException {

  /**
   * Fixed serialization version; changing it stops previously serialized instances from
   * deserializing.
   */
  private static final long serialVersionUID = 5340620671862211677L;

  public SafeFileReferencesKeeperServiceException() {
    super();
  }

  public SafeFileReferencesKeeperServiceException(boolean viewable) {
    super(viewable);
  }

  public SafeFileReferencesKeeperServiceException(String message) {
    super(message);
  }

  public SafeFileReferencesKeeperServiceException(String message, boolean viewable) {
    super(message, viewable);
  }

  public SafeFileReferencesKeeperServiceException(String message, Throwable cause) {
    super(message, cause);
  }

  public SafeFileReferencesKeeperServiceException(String message, Throwable cause, boolean viewable) {
    super(message, cause, viewable);
  }

  public SafeFileReferencesKeeperServiceException(Throwable cause) {
    super(cause);
  }

  public SafeFileReferencesKeeperServiceException(Throwable cause, boolean viewable) {
    super(cause, viewable);
  }

  /**
   * Hands another ViewableException to the parent's matching constructor, which decides what is
   * kept from it.
   */
  public SafeFileReferencesKeeperServiceException(ViewableException ve) {
    super(ve);
  }
}
