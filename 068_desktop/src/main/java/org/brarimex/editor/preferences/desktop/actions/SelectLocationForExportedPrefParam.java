/*
 * Parameter type that SelectLocationForExportedPref.getParameterClass returns; it adds nothing to
 * its base class.
 */
package org.brarimex.editor.preferences.desktop.actions;

import org.brarimex.editor.nativedialogs.commons.AbstractSingleFileDialogActionParam;

public class SelectLocationForExportedPrefParam extends AbstractSingleFileDialogActionParam {

}
