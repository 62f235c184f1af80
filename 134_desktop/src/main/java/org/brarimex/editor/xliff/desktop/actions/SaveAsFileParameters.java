/*
 * Holds one save request and the state kept across the missing-source question: the action stores
 * the resolved target path and useOtherSourceFile before parking it, and a Yes answer sets
 * findSourcePath.
 */
package org.brarimex.editor.xliff.desktop.actions;

import org.brarimex.editor.xliff.commons.actions.AbstractXliffActionParameter;

public class SaveAsFileParameters extends AbstractXliffActionParameter {

    /**
     * Only these two saveType values pass checkParameter; they are compared with equals, so case
     * matters.
     */
    public static final String SAVE_AS = "saveAs"; //$NON-NLS-1$
    public static final String SAVE_TRANSLATED = "saveTranslated"; //$NON-NLS-1$

    private String _docId;

    private String _filePath;

    /**
     * When true, the source file is taken from a dialog or sourcePath instead of the project, and
     * the stored filePath is kept as the target.
     */
    private boolean _findSourcePath;

    private String _saveType;

    private String _sourcePath;

    private boolean _useOtherSourceFile;

    public String getDocId() {
        return _docId;
    }

    public String getFilePath() {
        return _filePath;
    }

    public String getSaveType() {
        return _saveType;
    }

    public String getSourcePath() {
        return _sourcePath;
    }

    public boolean isFindSourcePath() {
        return _findSourcePath;
    }

    public boolean isUseOtherSourceFile() {
        return _useOtherSourceFile;
    }

    public void setDocId(String docId) {
        _docId = docId;
    }

    public void setFilePath(String filePath) {
        _filePath = filePath;
    }

    public void setFindSourcePath(boolean findSourcePath) {
        _findSourcePath = findSourcePath;
    }

    public void setSaveType(String saveType) {
        _saveType = saveType;
    }

    public void setSourcePath(String sourcePath) {
        _sourcePath = sourcePath;
    }

    public void setUseOtherSourceFile(boolean useOtherSourceFile) {
        _useOtherSourceFile = useOtherSourceFile;
    }
}
