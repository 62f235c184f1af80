/*
 * The copy-source actions offered in the UI; CopySourceUIActionTypeUtils maps each one to a
 * service copy-source type.
 */
package org.brarimex.editor.xliff.copysource;

public enum CopySourceUIActionType {

  COPY_ALL, COPY_ALL_COMB, COPY_ALL_COMB_DUPL, COPY_PLACEABLES, COPY_SOURCE, COPY_SOURCE_COMB, COPY_SOURCE_COMB_DUPL

}
