/*
 * Spellcheck operations over an XLIFF document. The range-based methods take start and end cursor
 * positions, a config, and a case-sensitivity flag, and return an IteratableSpellcheckResult. A
 * continuous pass takes a ProcessMonitor instead of a range and returns a subclass that adds a
 * position and an error total.
 */
package org.brarimex.editor.xliff.services.spellcheck;

import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.xliff.services.XliffDocumentHolder;
import org.brarimex.editor.xliff.services.findreplace.IndexCursorPosition;
import org.brarimex.foundation.locale.Locale;

public interface IteratableSpellcheckService {

  /**
   * Whole-range operations apply to every match in the range, while the single variants act on
   * one. What counts as the match comes from the config's words, replacements and ignored hits.
   */
  IteratableSpellcheckResult changeAll(XliffDocumentHolder documentHolder,
                                       IndexCursorPosition start,
                                       IndexCursorPosition end,
                                       IteratableSpellcheckConfig config,
                                       boolean caseSensitive)
                                                             throws IteratableSpellcheckException;

  IteratableSpellcheckResult
      changeSingle(
                    XliffDocumentHolder documentHolder,
                    IndexCursorPosition start,
                    IndexCursorPosition end,
                    IteratableSpellcheckConfig config,
                    boolean caseSensitive)
                                          throws IteratableSpellcheckException;

  IteratableSpellcheckResult ignoreAll(XliffDocumentHolder documentHolder,
                                       IndexCursorPosition start,
                                       IndexCursorPosition end,
                                       IteratableSpellcheckConfig config,
                                       boolean caseSensitive)
                                                             throws IteratableSpellcheckException;

  /**
   * Word lookup that depends on the locale, with no document or range involved.
   */
  boolean isIgnored(String question, Locale locale)
                                                    throws IteratableSpellcheckException;

  /**
   * Runs over the whole document under the monitor. The returned result adds a cursor position and
   * a total error count to the usual hit lists.
   */
  SpellcheckContinuousResult spellcheckContinious(
                                                   XliffDocumentHolder documentHolder,
                                                   ProcessMonitor monitor)
                                                                          throws IteratableSpellcheckException;

  /**
   * Checks one step within the range. The config's direction and search scope apply, defaulting to
   * downward through target text.
   */
  IteratableSpellcheckResult
      spellchekSingle(
                       XliffDocumentHolder documentHolder,
                       IndexCursorPosition start,
                       IndexCursorPosition end,
                       IteratableSpellcheckConfig config,
                       boolean caseSensitive)
                                             throws IteratableSpellcheckException;
}
