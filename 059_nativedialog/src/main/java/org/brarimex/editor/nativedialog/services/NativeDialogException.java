package org.brarimex.editor.nativedialog.services;

import org.brarimex.editor.commons.services.ViewableException;

/**
 * Class contains native dialog exception data.
 */

public class NativeDialogException extends ViewableException {

  /**
   * Fixed serial version so serialized instances stay compatible while the class shape is
   * unchanged.
   */
  private static final long serialVersionUID = -3955981102156695319L;

  /**
   * Default constructor.
   */
  public NativeDialogException() {
    // All constructors only delegate to ViewableException; the viewable flag and its meaning live
    // there.
    super();
  }

  /**
   * Constructor with isViewableMessage parameter.
   *
   * @param viewable Is viewable message.
   */
  public NativeDialogException(final boolean viewable) {
    super(viewable);
  }

  /**
   * Constructor with message parameter.
   *
   * @param message Exception message.
   */
  public NativeDialogException(final String message) {
    super(message);
  }

  /**
   * Constructor with message and isViewableMessage parameters.
   *
   * @param message Exception message.
   * @param viewable Is viewable message.
   */
  public NativeDialogException(final String message, final boolean viewable) {
    // Message plus viewable flag, for errors whose text may or may not be shown to the user.
    super(message, viewable);
  }

  /**
   * Constructor with message and cause parameters.
   *
   * @param message Exception message.
   * @param cause Exception cause.
   */
  public NativeDialogException(final String message, final Throwable cause) {
    super(message, cause);
  }

  /**
   * Constructor with message, cause and isViewableMessage parameters.
   *
   * @param message Exception message.
   * @param cause Exception cause.
   * @param viewable Is viewable message.
   */
  public NativeDialogException(final String message, final Throwable cause, final boolean viewable) {
    // Keeps the cause chain and states whether the message may be shown.
    super(message, cause, viewable);
  }

  /**
   * Constructor with cause parameter.
   *
   * @param cause Exception cause.
   */
  public NativeDialogException(final Throwable cause) {
    super(cause);
  }

  /**
   * Constructor with cause and isViewableMessage parameters.
   *
   * @param cause Exception cause.
   * @param viewable Is viewable message.
   */
  public NativeDialogException(final Throwable cause, final boolean viewable) {
    super(cause, viewable);
  }

  /**
   * Copy constructor.
   * 
   * @param viewableException Viewable exception.
   */
  public NativeDialogException(final ViewableException viewableException) {
    // Wraps another viewable exception so it can be rethrown as a native dialog error.
    super(viewableException);
  }
}
