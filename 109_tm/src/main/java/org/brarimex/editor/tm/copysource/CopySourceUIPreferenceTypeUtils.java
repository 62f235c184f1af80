/*
 * Converts in both directions between the preference enum and CopySourceType by matching constants
 * of the same name, one switch per direction. Each switch has six cases, and its default throws
 * IllegalArgumentException.
 */
package org.brarimex.editor.tm.copysource;

import org.brarimex.editor.tm.services.CopySourceType;

public class CopySourceUIPreferenceTypeUtils {

    /**
     * Throwing here stops instantiation even through reflection, since only the static methods are
     * meant to be used.
     */
    private CopySourceUIPreferenceTypeUtils() {
        throw new IllegalStateException("Utility class");
    }

    public static CopySourceType convertToCopySourceType(
            CopySourceUIPreferenceType copySourcePreferencesOption) {

        CopySourceType copySourceStoreOption;

        // A null argument throws NullPointerException at the switch itself, before any case or the
        // default is reached.
        switch (copySourcePreferencesOption) {
        case TEXT:
            copySourceStoreOption = CopySourceType.TEXT;
            break;
        case TEXT_PLAC:
            copySourceStoreOption = CopySourceType.TEXT_PLAC;
            break;
        case TEXT_PLAC_TERM_INCL:
            copySourceStoreOption = CopySourceType.TEXT_PLAC_TERM_INCL;
            break;
        case TEXT_PLAC_TERM_REPL:
            copySourceStoreOption = CopySourceType.TEXT_PLAC_TERM_REPL;
            break;
        case TEXT_TERM_INCL:
            copySourceStoreOption = CopySourceType.TEXT_TERM_INCL;
            break;
        case TEXT_TERM_REPL:
            copySourceStoreOption = CopySourceType.TEXT_TERM_REPL;
            break;
        // Only reached if CopySourceUIPreferenceType gains a constant without a case here, so
        // adding a constant there means adding a case in both switches.
        default:
            throw new IllegalArgumentException("Can't convert preferences copySourceOption \""
                    + copySourcePreferencesOption + "\" to configItems copySourceOption.");
        }
        return copySourceStoreOption;
    }

    public static CopySourceUIPreferenceType convertToCopySourceUIPreference(
            CopySourceType copySourceStoreOption) {

        CopySourceUIPreferenceType copySourcePreferencesOption;

        // The mapping is by matching name, so converting a value there and back returns the value
        // you started with.
        switch (copySourceStoreOption) {
        case TEXT:
            copySourcePreferencesOption = CopySourceUIPreferenceType.TEXT;
            break;
        case TEXT_PLAC:
            copySourcePreferencesOption = CopySourceUIPreferenceType.TEXT_PLAC;
            break;
        case TEXT_PLAC_TERM_INCL:
            copySourcePreferencesOption = CopySourceUIPreferenceType.TEXT_PLAC_TERM_INCL;
            break;
        case TEXT_PLAC_TERM_REPL:
            copySourcePreferencesOption = CopySourceUIPreferenceType.TEXT_PLAC_TERM_REPL;
            break;
        case TEXT_TERM_INCL:
            copySourcePreferencesOption = CopySourceUIPreferenceType.TEXT_TERM_INCL;
            break;
        case TEXT_TERM_REPL:
            copySourcePreferencesOption = CopySourceUIPreferenceType.TEXT_TERM_REPL;
            break;
        // Reached for any CopySourceType constant besides the six listed, since the preference
        // enum has no counterpart for it.
        default:
            throw new IllegalArgumentException("Can't convert configItems copySourceOption \""
                    + copySourceStoreOption + "\" to preferences copySourceOption.");
        }
        return copySourcePreferencesOption;
    }

}
