/*
 * Abstract base for descriptors of TMs reached by URL; every setting is passed straight to
 * TmConnectionDescriptor.
 */
package org.brarimex.editor.tm.services;

import org.brarimex.foundation.locale.Locale;

public abstract class RemoteTmConnectionDescriptor
    extends TmConnectionDescriptor {

  /**
   * Chains to the eight-argument constructor with false as the final boolean flag, so subclasses
   * that omit it always get false.
   */
  protected RemoteTmConnectionDescriptor(String url, String symbolicName,
      Locale sourceLocale, Locale targetLocale, boolean readOnly,
      boolean selected, boolean primary) {
    this(url, symbolicName, sourceLocale, targetLocale, readOnly, selected,
        primary, false);
  }

  protected RemoteTmConnectionDescriptor(String url, String symbolicName,
      Locale sourceLocale, Locale targetLocale, boolean readOnly,
      boolean selected, boolean primary, boolean useObfuscatedUrl) {
    super(url, symbolicName, sourceLocale, targetLocale, readOnly, selected,
        primary, useObfuscatedUrl);
  }

}
