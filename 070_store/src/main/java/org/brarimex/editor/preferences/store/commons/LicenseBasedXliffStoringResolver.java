/*
 * Picks the default XLIFF storing type from a client group: only the exact, case-sensitive string
 * "tpt" gives LANGUAGE_SUFFIX, and any other value, null included, gives PROJECT_STRUCTURE.
 */
package org.brarimex.editor.preferences.store.commons;

import org.brarimex.editor.preferences.services.items.XliffStoringType;

public class LicenseBasedXliffStoringResolver {

  private LicenseBasedXliffStoringResolver() {
    throw new IllegalStateException("Utility class");
  }

  public static XliffStoringType getDefaultXliffStoringType(String clientGroup) {
    return "tpt".equals(clientGroup) ? XliffStoringType.LANGUAGE_SUFFIX : XliffStoringType.PROJECT_STRUCTURE;
  }
}
