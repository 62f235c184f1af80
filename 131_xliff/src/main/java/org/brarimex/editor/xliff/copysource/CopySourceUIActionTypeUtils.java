/*
 * Maps a UI copy-source action to the service copy-source type, through a stateless switch.
 */
package org.brarimex.editor.xliff.copysource;

import org.brarimex.editor.xliff.services.CopySourceServiceType;

public class CopySourceUIActionTypeUtils {

  private CopySourceUIActionTypeUtils() {
    throw new IllegalStateException("Utility class"); //$NON-NLS-1$
  }

  /**
   * SOURCE maps to TEXT and ALL adds placeables (TEXT_PLAC). COMB gives the TERM_REPL variant and
   * COMB_DUPL gives the TERM_INCL variant, so COPY_ALL_COMB becomes TEXT_PLAC_TERM_REPL.
   * COPY_PLACEABLES alone becomes PLAC. A null argument fails at the switch with a
   * NullPointerException.
   */
  public static CopySourceServiceType convertToServiceCopySource(final CopySourceUIActionType typeOfCopying) {
    CopySourceServiceType copySourceOption;

    switch (typeOfCopying) {
    case COPY_SOURCE:
      copySourceOption = CopySourceServiceType.TEXT;
      break;
    case COPY_ALL:
      copySourceOption = CopySourceServiceType.TEXT_PLAC;
      break;

    case COPY_SOURCE_COMB_DUPL:
      copySourceOption = CopySourceServiceType.TEXT_TERM_INCL;
      break;
    case COPY_ALL_COMB_DUPL:
      copySourceOption = CopySourceServiceType.TEXT_PLAC_TERM_INCL;
      break;
    case COPY_SOURCE_COMB:
      copySourceOption = CopySourceServiceType.TEXT_TERM_REPL;
      break;
    case COPY_ALL_COMB:
      copySourceOption = CopySourceServiceType.TEXT_PLAC_TERM_REPL;
      break;
    case COPY_PLACEABLES:
      copySourceOption = CopySourceServiceType.PLAC;
      break;
    default:
      throw new IllegalArgumentException("Can't convert parameters copySourceOption \"" + typeOfCopying + "\" to services copySourceOption."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

    }

    return copySourceOption;
  }
}
