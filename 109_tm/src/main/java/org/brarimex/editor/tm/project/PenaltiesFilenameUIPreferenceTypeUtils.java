/*
 * Translates the penalties filename setting in both directions between the configuration attribute
 * type FilenameValue and the UI enum, matching constants by name. A missing configuration value
 * falls back to ORIGINAL, while the reverse direction needs a non-null UI value.
 */
package org.brarimex.editor.tm.project;

public class PenaltiesFilenameUIPreferenceTypeUtils {

    // Convert ConfigItem FilenameValue type to UI PenaltiesFilenameUIPreferenceType
    public static PenaltiesFilenameUIPreferenceType convertToPreferencesFilenameType(
            org.brarimex.tm3.api.configuration.attributes.FilenameValue filenameValue) {

        PenaltiesFilenameUIPreferenceType filenameUIType;

        // A null FilenameValue yields ORIGINAL rather than an exception, so callers always get a
        // usable UI choice.
        if (filenameValue != null) {
            switch (filenameValue) {
            case FILENAME:
                filenameUIType = PenaltiesFilenameUIPreferenceType.FILENAME;
                break;
            case ORIGINAL:
                filenameUIType = PenaltiesFilenameUIPreferenceType.ORIGINAL;
                break;
            // Any FilenameValue constant besides FILENAME and ORIGINAL has no UI counterpart and
            // is rejected here.
            default:
                throw new IllegalArgumentException("Can't convert configItem FilenameValue type \"" + filenameValue + "\" to UI type.");
            }
        } else {
            filenameUIType = PenaltiesFilenameUIPreferenceType.ORIGINAL;
        }

        return filenameUIType;
    }

    // Convert UI PenaltiesFilenameUIPreferenceType to ConfigItem FilenameValue type
    public static org.brarimex.tm3.api.configuration.attributes.FilenameValue convertToConfigItemFilenameType(
            PenaltiesFilenameUIPreferenceType filenameUIType) {

        org.brarimex.tm3.api.configuration.attributes.FilenameValue filenameValue;

        // Switching on a null filenameUIType throws NullPointerException, so callers must pass one
        // of the constants.
        switch (filenameUIType) {
        case ORIGINAL:
            filenameValue = org.brarimex.tm3.api.configuration.attributes.FilenameValue.ORIGINAL;
            break;
        case FILENAME:
            filenameValue = org.brarimex.tm3.api.configuration.attributes.FilenameValue.FILENAME;
            break;
        // Both UI constants are handled above, so this branch is reached only if a constant is
        // added to the UI enum without a matching case here.
        default:
            throw new IllegalArgumentException("Can't convert UI Filename Preference type  \"" + filenameUIType + "\" to configItem FilenameValue type.");
        }

        return filenameValue;
    }
}
