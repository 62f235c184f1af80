/*
 * Carries the target dialog id, an optional import path and a UI method name from the client to
 * SelectPrefFileForImport.
 */
package org.brarimex.editor.preferences.desktop.actions;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

public class SelectPrefFileForImportParam extends AbstractProgressActionParameter {

    /** Id of dialog */
    private String _dialogId;

    /**
     * Must be non-empty only outside desktop mode; in desktop mode it is ignored and the native
     * dialog supplies the path.
     */
    private String _filePreferencePath;

    /**
     * Copied unchanged into the dialog content under the key uiMethodAfter.
     */
    private String _uiMethodAfter;

    public String getDialogId() {
	return _dialogId;
    }

    public String getFilePreferencePath() {
	return _filePreferencePath;
    }

    public String getUiMethodAfter() {
	return _uiMethodAfter;
    }

    public void setDialogId(final String dialogId) {
	_dialogId = dialogId;
    }

    public void setFilePreferencePath(final String filePreferencePath) {
	_filePreferencePath = filePreferencePath;
    }

    public void setUiMethodAfter(final String uiMethodAfter) {
	_uiMethodAfter = uiMethodAfter;
    }

}
