/*
 * Bundles what a pseudo-translate run is given on top of the progress action parameter base: a
 * dialog id, file ids, dialog init data, an output directory and a QtPseudoTranslateOptions
 * object. All are plain fields read and written through paired accessors with no checks. The
 * options object is held by reference, so changes made to it after setPseudoTranslateOptions show
 * through the getter.
 */
package org.brarimex.editor.quicktools.action;

import java.util.List;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;
import org.brarimex.editor.browserwindow.services.InitDialogData;

public class QtPseudoTranslateParameter extends AbstractProgressActionParameter {

    /**
     * Starts false and has only protected accessors, so code outside this package and its
     * subclasses cannot set or read it.
     */
    private boolean _forcePseudoTranslate;

    private String _dialogId;

    private List<String> _fileIds;

    private InitDialogData _initDialogData;

    private String _pseudoTranslatedDir;

    private QtPseudoTranslateOptions _pseudoTranslateOptions;

    public String getDialogId() {
        return _dialogId;
    }

    public List<String> getFileIds() {
        return _fileIds;
    }

    public InitDialogData getInitDialogData() {
        return _initDialogData;
    }

    public String getPseudoTranslatedDir() {
        return _pseudoTranslatedDir;
    }

    public QtPseudoTranslateOptions getPseudoTranslateOptions() {
        return _pseudoTranslateOptions;
    }

    public void setDialogId(String dialogId) {
        this._dialogId = dialogId;
    }

    public void setFileIds(List<String> fileIds) {
        this._fileIds = fileIds;
    }

    public void setInitDialogData(InitDialogData initDialogData) {
        this._initDialogData = initDialogData;
    }

    public void setPseudoTranslatedDir(String pseudoTranslatedDir) {
        this._pseudoTranslatedDir = pseudoTranslatedDir;
    }

    public void setPseudoTranslateOptions(QtPseudoTranslateOptions options) {
        this._pseudoTranslateOptions = options;
    }

    protected boolean isForcePseudoTranslate() {
        return _forcePseudoTranslate;
    }

    protected void setForcePseudoTranslate(boolean forcePseudoTranslate) {
        this._forcePseudoTranslate = forcePseudoTranslate;
    }

}
