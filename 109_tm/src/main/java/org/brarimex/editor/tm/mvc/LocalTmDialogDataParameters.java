/*
 * Declares an empty public class with no fields or methods of its own.
 */
package org.brarimex.editor.tm.mvc;

public class LocalTmDialogDataParameters {
}
