/*
 * Parameter type reported by LicenseBrowseFileAction; it adds nothing to the single-file dialog
 * parameter.
 */
package org.brarimex.editor.help.desktop.license;

import org.brarimex.editor.nativedialogs.commons.AbstractSingleFileDialogActionParam;

public class LicenseBrowseFileActionParameter
        extends AbstractSingleFileDialogActionParam
{
}
