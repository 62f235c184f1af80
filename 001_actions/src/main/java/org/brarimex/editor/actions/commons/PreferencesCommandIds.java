/*
 * Holds the string command ids for setting up the preferences dialog controller and for restoring
 * preferences; the private constructor blocks instantiation.
 */
package org.brarimex.editor.actions.commons;

public class PreferencesCommandIds {

    public static final String INITIALIZE_PREFERENCES_DIALOG_CONTROLLER = "initializePreferencesDialogController";

    public static final String RESTORE_PREFERENCES = "restorePreferences";

    private PreferencesCommandIds() {

    }
}
