/*
 * Type for file dialog parameters; it adds no fields of its own.
 */
package org.brarimex.editor.nativedialogs.commons;

public class AbstractNativeFileDialogActionParam extends AbstractNativeDialogActionParam {

}
