/*
 * Parameter type for SelectNewBlacklistDirectoryAction that adds no fields to its base class.
 */
package org.brarimex.editor.blacklist.desktop.actions;

import org.brarimex.editor.nativedialogs.commons.AbstractSingleFileDialogActionParam;

public class SelectNewBlacklistDirectoryParameter extends
        AbstractSingleFileDialogActionParam {

}
