/*
 * Parameter type for the cleanup report action; its inherited fileType is what that action
 * validates and uses.
 */
package org.brarimex.editor.quicktools.browse;

import org.brarimex.editor.nativedialogs.commons.AbstractSingleFileDialogActionParam;

public class QtCleanupSelectReportFileActionParameter extends AbstractSingleFileDialogActionParam {
	// Empty.
}
