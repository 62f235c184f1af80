/*
 * Reuses the load dialog parameters unchanged; of its added fields, only the blacklist id is read
 * for export.
 */
package org.brarimex.editor.blacklist.mvc;

public class LoadExportBlacklistDialogDataParameters extends LoadBlacklistDialogDataParameters {

}
