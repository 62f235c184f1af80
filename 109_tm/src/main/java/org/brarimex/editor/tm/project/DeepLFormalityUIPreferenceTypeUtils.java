/*
 * Converts between the model's DeepLFormality and the UI's DeepLFormalityUIPreferenceType, with
 * one case per constant in each direction. The two methods treat null differently: reading from
 * the model turns null into DEFAULT, while writing back needs a non-null UI value.
 */
package org.brarimex.editor.tm.project;

import org.brarimex.tm3.mt.model.DeepLFormality;

public class DeepLFormalityUIPreferenceTypeUtils {

    /**
     * Throws so that even a reflective call cannot create an instance; the class is used only
     * through its static methods.
     */
    private DeepLFormalityUIPreferenceTypeUtils() {
        throw new IllegalStateException("Utility class");
    }

    public static DeepLFormalityUIPreferenceType convertToPreferencesDeepLFormalityType(DeepLFormality deepLFormality) {
        DeepLFormalityUIPreferenceType regionUIType;
        // A null model value becomes DEFAULT, so converting null there and back yields
        // DeepLFormality.DEFAULT, not null.
        if (deepLFormality != null) {
            switch (deepLFormality) {
                case DEFAULT:
                    regionUIType = DeepLFormalityUIPreferenceType.DEFAULT;
                    break;
                case LESS:
                    regionUIType = DeepLFormalityUIPreferenceType.LESS;
                    break;
                case MORE:
                    regionUIType = DeepLFormalityUIPreferenceType.MORE;
                    break;
                // Reached only by a model constant that has no case above; the message names that
                // constant.
                default:
                    throw new IllegalArgumentException(
                            "Can't convert configItem DeepLFormality type \"" + deepLFormality + "\" to UI type."); //$NON-NLS-1$ //$NON-NLS-2$
            }

        } else {
            regionUIType = DeepLFormalityUIPreferenceType.DEFAULT;
        }

        return regionUIType;
    }

    public static DeepLFormality convertToConfigItemDeepLFormalityType(DeepLFormalityUIPreferenceType deepLFormalityUIType) {
        DeepLFormality deepLFormality;
        // There is no null check here. Switching on a null enum throws NullPointerException, so
        // callers must pass a UI value.
        switch (deepLFormalityUIType) {
            case DEFAULT:
                deepLFormality = DeepLFormality.DEFAULT;
                break;
            case MORE:
                deepLFormality = DeepLFormality.MORE;
                break;
            case LESS:
                deepLFormality = DeepLFormality.LESS;
                break;
            default:
                throw new IllegalArgumentException("Can't convert UI DeepLFormality Preference type  \"" //$NON-NLS-1$
                        + deepLFormalityUIType + "\" to configItem DeepLFormality type."); //$NON-NLS-1$
        }

        return deepLFormality;
    }

}
