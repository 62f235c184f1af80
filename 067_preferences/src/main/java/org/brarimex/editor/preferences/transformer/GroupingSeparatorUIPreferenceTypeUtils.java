/*
 * Translates, one to one, between the stored GroupingSeparator type and the UI enum
 * GroupingSeparatorUIPreferenceType. PERIOD, COMMA, APOSTROPHE, SPACE, NON_BREAKING_SPACE and
 * BLANK each map to the constant of the same name in the other type.
 */
package org.brarimex.editor.preferences.transformer;

import org.brarimex.editor.preferences.services.items.GroupingSeparator;

public class GroupingSeparatorUIPreferenceTypeUtils {
    
    /**
     * Only static methods are offered, and any attempt to instantiate the class throws.
     */
    private GroupingSeparatorUIPreferenceTypeUtils() {
        throw new IllegalStateException("Utility class");
    }
    
    /**
     * A null argument makes the enum switch throw NullPointerException. A constant not listed in
     * the cases reaches the default and throws IllegalArgumentException with the value in the
     * message.
     */
    public static GroupingSeparatorUIPreferenceType convertToGroupingSeparatorUIPreferenceType(GroupingSeparator groupingSepearatorStoreOption) {
    
        GroupingSeparatorUIPreferenceType groupingSepPreferencesOption;
        
        switch (groupingSepearatorStoreOption) {
        case PERIOD:
            groupingSepPreferencesOption = GroupingSeparatorUIPreferenceType.PERIOD;
            break;
        case COMMA:
            groupingSepPreferencesOption = GroupingSeparatorUIPreferenceType.COMMA;
            break;
        case APOSTROPHE:
            groupingSepPreferencesOption = GroupingSeparatorUIPreferenceType.APOSTROPHE;
            break;
        case SPACE:
            groupingSepPreferencesOption = GroupingSeparatorUIPreferenceType.SPACE;
            break;
        case NON_BREAKING_SPACE:
            groupingSepPreferencesOption = GroupingSeparatorUIPreferenceType.NON_BREAKING_SPACE;
            break;
        case BLANK:
            groupingSepPreferencesOption = GroupingSeparatorUIPreferenceType.BLANK;
            break;
        default:
            throw new IllegalArgumentException("Can't convert configItem grouping separator type \"" + groupingSepearatorStoreOption
                    + "\" to preferences type.");
        }
        return groupingSepPreferencesOption;
    }

    /**
     * This is the reverse of the method above. All six UI constants have a case, so only null,
     * which throws NullPointerException, or an unlisted constant fails.
     */
    public static GroupingSeparator convertToGroupingSeparator(GroupingSeparatorUIPreferenceType groupingSepPreferencesOption) {
        GroupingSeparator groupingSepStoreOption;
        switch (groupingSepPreferencesOption) {
        case PERIOD:
            groupingSepStoreOption = GroupingSeparator.PERIOD;
            break;
        case COMMA:
            groupingSepStoreOption = GroupingSeparator.COMMA;
            break;
        case APOSTROPHE:
            groupingSepStoreOption = GroupingSeparator.APOSTROPHE;
            break;
        case SPACE:
            groupingSepStoreOption = GroupingSeparator.SPACE;
            break;
        case NON_BREAKING_SPACE:
            groupingSepStoreOption = GroupingSeparator.NON_BREAKING_SPACE;
            break;
        case BLANK:
            groupingSepStoreOption = GroupingSeparator.BLANK;
            break;
        default:
            throw new IllegalArgumentException("Can't convert preferences grouping separator type \"" + groupingSepPreferencesOption
                    + "\" to configItem grouping separator type.");
        }
        return groupingSepStoreOption;
    }
    
}
