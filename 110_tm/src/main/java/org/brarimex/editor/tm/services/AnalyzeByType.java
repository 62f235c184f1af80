/*
 * Enumerates the two analysis choices, SEGMENTS and WORDS, with no extra data.
 */
package org.brarimex.editor.tm.services;

public enum AnalyzeByType {
  SEGMENTS, WORDS
}
