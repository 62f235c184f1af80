/*
 * Converts between the stored DecimalSeparator and the UI DecimalSeparatorUIPreferenceType,
 * matching constants by name in both directions; both methods throw IllegalArgumentException when
 * no match exists.
 */
package org.brarimex.editor.preferences.transformer;

import org.brarimex.editor.preferences.services.items.DecimalSeparator;

public class DecimalSeparatorUIPreferenceTypeUtils {

    /**
     * Throws so the class cannot be instantiated, even reflectively.
     */
    private DecimalSeparatorUIPreferenceTypeUtils() {
        throw new IllegalStateException("Utility class");
    }

    public static DecimalSeparatorUIPreferenceType convertToDecimalSeparatorUIPreferenceType(
            DecimalSeparator decimalSepearatorStoreOption) {
        final DecimalSeparatorUIPreferenceType decimalSepPreferencesOption;
        // A null argument throws NullPointerException at the switch, before any case is tested.
        switch (decimalSepearatorStoreOption) {
        case PERIOD:
            decimalSepPreferencesOption = DecimalSeparatorUIPreferenceType.PERIOD;
            break;
        case COMMA:
            decimalSepPreferencesOption = DecimalSeparatorUIPreferenceType.COMMA;
            break;
        // Reached for any stored constant other than PERIOD and COMMA.
        default:
            throw new IllegalArgumentException("Can't convert configItem decimal separator type \""
                    + decimalSepearatorStoreOption + "\" to preferences type.");
        }
        return decimalSepPreferencesOption;
    }

    public static DecimalSeparator convertToDecimalSeparator(
            DecimalSeparatorUIPreferenceType decimalSepPreferencesOption) {
        final DecimalSeparator decimalSepStoreOption;
        // Same mapping reversed; e.g. UI COMMA becomes DecimalSeparator.COMMA, so converting there
        // and back returns the starting constant.
        switch (decimalSepPreferencesOption) {
        case PERIOD:
            decimalSepStoreOption = DecimalSeparator.PERIOD;
            break;
        case COMMA:
            decimalSepStoreOption = DecimalSeparator.COMMA;
            break;
        default:
            throw new IllegalArgumentException("Can't convert preferences decimal separator type \""
                    + decimalSepPreferencesOption + "\" to configItem decimal separator type.");
        }
        return decimalSepStoreOption;
    }
}
