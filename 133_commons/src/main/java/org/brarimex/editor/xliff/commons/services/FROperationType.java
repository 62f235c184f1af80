/*
 * Names the five kinds of find-and-replace operation, from a single find to clearing highlights.
 */
package org.brarimex.editor.xliff.commons.services;

public enum FROperationType {
   CLEAR_HIGHLIGHTS,
   FIND,
   HIGHLIGHT_ALL,
   REPLACE,
   REPLACE_ALL
}
