/*
 * String keys for progress dialog options: disabling run-in-background, disabling the cancel
 * button (stored as disableForceClose), and showing run-in-background options.
 */
package org.brarimex.editor.actions.commons;

public class ProgressbarConstants {

    public static final String DIALOG_DISABLE_RUN_IN_BACKGROUND = "disableRunInBackground";

    public static final String PROGRESS_DISABLE_CANCEL_BUTTON = "disableForceClose";

    public static final String SHOW_RUN_IN_BACKGROUND_OPTIONS = "showRunInBackgroundOptions";

    private ProgressbarConstants() {
        // Throws, so even reflective instantiation fails.
        throw new IllegalStateException("Utility class");
    }

}
