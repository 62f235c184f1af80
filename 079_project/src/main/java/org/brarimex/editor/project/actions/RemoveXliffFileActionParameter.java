/*
 * Holds the input of an XLIFF file removal request. It is a list of XLIFF entries, each with a
 * target locale, file path and id, together with a dialog id, an editor window id, dialog init
 * data, and confirmation and archive flags. The flags have the same shape as those of the project
 * removal parameter. All fields are plain properties with no validation.
 */
package org.brarimex.editor.project.actions;

import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.project.actions.commons.AbstractProjectActionParameter;

public class RemoveXliffFileActionParameter extends AbstractProjectActionParameter {

    /**
     * One selected XLIFF entry, combining its identifier, its file path and the target locale it
     * belongs to.
     */
    public static class XliffFilePath {
        private String _targetLocale;
        private String _xliffFilePath;
        private String _xliffId;

        public String getTargetLocale() {
            return _targetLocale;
        }

        public String getXliffFilePath() {
            return _xliffFilePath;
        }

        public String getXliffId() {
            return _xliffId;
        }

        public void setTargetLocale(String targetLocale) {
            this._targetLocale = targetLocale;
        }

        public void setXliffFilePath(String xliffFIlePath) {
            this._xliffFilePath = xliffFIlePath;
        }

        public void setXliffId(String xliffId) {
            this._xliffId = xliffId;
        }
    }

    /**
     * Archive choice, meaningful only together with a confirmed request.
     */
    private boolean _archiveFiles;
    private String _dialogId;
    private String _editorWindowId;
    private InitDialogData _initDialogData;
    /**
     * Distinguishes the first request from the confirmed one.
     */
    private boolean _removeConfirmed;
    /**
     * Array of selected entries; it stays null until set.
     */
    private XliffFilePath[] _xliffFilePathList;

    public String getDialogId() {
        return _dialogId;
    }

    public String getEditorWindowId() {
        return _editorWindowId;
    }

    public InitDialogData getInitDialogData() {
        return _initDialogData;
    }

    public XliffFilePath[] getXliffFilePathList() {
        return _xliffFilePathList;
    }

    public boolean isArchiveFiles() {
        return _archiveFiles;
    }

    public boolean isRemoveConfirmed() {
        return _removeConfirmed;
    }

    public void setArchiveFiles(boolean archiveFiles) {
        this._archiveFiles = archiveFiles;
    }

    public void setDialogId(String dialogId) {
        this._dialogId = dialogId;
    }

    public void setEditorWindowId(String editorWindowId) {
        this._editorWindowId = editorWindowId;
    }

    public void setInitDialogData(InitDialogData initDialogData) {
        this._initDialogData = initDialogData;
    }

    public void setRemoveConfirmed(boolean removeConfirmed) {
        this._removeConfirmed = removeConfirmed;
    }

    public void setXliffFilePathList(XliffFilePath[] xliffFilePathList) {
        this._xliffFilePathList = xliffFilePathList;
    }

}
