/*
 * Parameters of a preferences restore: the source type to restore from and whether the user has
 * already confirmed it.
 */
package org.brarimex.editor.preferences.mvc;

public class RestorePreferencesParameters extends AbstractPreferencesParameter {

    /**
     * False until the confirmation preprocessor sets it after a "yes"; while false, the controller
     * only shows the confirmation dialog.
     */
    private boolean _forceRestore;

    /**
     * Must parse as a PreferencesType other than USER.
     */
    private String _restoreType;

    public String getRestoreType() {
        return _restoreType;
    }

    public boolean isForceRestore() {
        return _forceRestore;
    }

    public void setForceRestore(boolean forceRestore) {
        _forceRestore = forceRestore;
    }

    public void setRestoreType(String restoreType) {
        _restoreType = restoreType;
    }
}
