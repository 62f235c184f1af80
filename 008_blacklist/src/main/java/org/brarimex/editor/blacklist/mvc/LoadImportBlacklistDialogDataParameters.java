/*
 * Request type for the import-blacklist dialog; it declares no fields.
 */
package org.brarimex.editor.blacklist.mvc;

public class LoadImportBlacklistDialogDataParameters
        extends LoadBlacklistDialogDataParameters {

}
