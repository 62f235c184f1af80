/*
 * Converts a stored copy-source option into the service-level option of the same name, through one
 * switch and with no state.
 */
package org.brarimex.editor.xliff.copysource;

import org.brarimex.editor.tm.services.CopySourceType;
import org.brarimex.editor.xliff.services.CopySourceServiceType;

public class CopySourceTypeUtils {

  private CopySourceTypeUtils() {
    throw new IllegalStateException("Utility class"); //$NON-NLS-1$
  }

  /**
   * The mapping is name for name, for example TEXT_TERM_REPL to TEXT_TERM_REPL. A constant without
   * a case throws IllegalArgumentException, and a null argument fails at the switch with a
   * NullPointerException.
   */
  public static CopySourceServiceType convertToServiceCopySource(final CopySourceType copySourceStoreOption) {
    CopySourceServiceType copySourceServiceOption;

    // Every case assigns the variable and the default throws, so the variable is definitely
    // assigned at the return.
    switch (copySourceStoreOption) {
    case TEXT:
      copySourceServiceOption = CopySourceServiceType.TEXT;
      break;
    case TEXT_PLAC:
      copySourceServiceOption = CopySourceServiceType.TEXT_PLAC;
      break;
    case TEXT_PLAC_TERM_INCL:
      copySourceServiceOption = CopySourceServiceType.TEXT_PLAC_TERM_INCL;
      break;
    case TEXT_PLAC_TERM_REPL:
      copySourceServiceOption = CopySourceServiceType.TEXT_PLAC_TERM_REPL;
      break;
    case TEXT_TERM_INCL:
      copySourceServiceOption = CopySourceServiceType.TEXT_TERM_INCL;
      break;
    case TEXT_TERM_REPL:
      copySourceServiceOption = CopySourceServiceType.TEXT_TERM_REPL;
      break;
    default:
      throw new IllegalArgumentException("Can't convert configItems copySourceOption \"" + copySourceStoreOption + "\" to services copySourceOption."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

    }

    return copySourceServiceOption;
  }
}
