/*
 * Converts a region between the model enum MicrosoftRegion and the UI enum
 * MicrosoftRegionUIPreferenceType. It pairs constants of the same name one to one, in each
 * direction, with an explicit case for every region instead of a lookup by name. The two
 * directions treat null differently: a null model value is read as GLOBAL, while a null UI value
 * cannot be switched on. Each switch ends in a default that throws IllegalArgumentException, so a
 * constant added to either enum without a matching case fails at conversion time and is never
 * mapped to something else.
 */
package org.brarimex.editor.tm.project;

import org.brarimex.tm3.mt.model.MicrosoftRegion;

public class MicrosoftRegionUIPreferenceTypeUtils {

    /**
     * Throws so that even a reflective call cannot create an instance; only the static methods are
     * meant to be used.
     */
    private MicrosoftRegionUIPreferenceTypeUtils() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * Converts from the model to the UI. Example: MicrosoftRegion.EAST_US_2 hits its case below
     * and returns the UI constant EAST_US_2, whose stored value is east-us-2.
     */
    public static MicrosoftRegionUIPreferenceType convertToPreferencesMicrosoftRegionType(MicrosoftRegion regionValue) {
        MicrosoftRegionUIPreferenceType regionUIType;
        // Null is handled before the switch, because switching on a null enum would throw
        // NullPointerException.
        if (regionValue != null) {
            switch (regionValue) {
                // After GLOBAL the cases run in alphabetical order, not in the UI enum's
                // declaration order. Every case ends with break, so the order does not change the
                // result.
                case GLOBAL:
                    regionUIType = MicrosoftRegionUIPreferenceType.GLOBAL;
                    break;
                case AUSTRALIA_EAST:
                    regionUIType = MicrosoftRegionUIPreferenceType.AUSTRALIA_EAST;
                    break;
                case BRAZIL_SOUTH:
                    regionUIType = MicrosoftRegionUIPreferenceType.BRAZIL_SOUTH;
                    break;
                case CANADA_CENTRAL:
                    regionUIType = MicrosoftRegionUIPreferenceType.CANADA_CENTRAL;
                    break;
                case CENTRAL_INDIA:
                    regionUIType = MicrosoftRegionUIPreferenceType.CENTRAL_INDIA;
                    break;
                case CENTRAL_US:
                    regionUIType = MicrosoftRegionUIPreferenceType.CENTRAL_US;
                    break;
                case EAST_ASIA:
                    regionUIType = MicrosoftRegionUIPreferenceType.EAST_ASIA;
                    break;
                case EAST_US:
                    regionUIType = MicrosoftRegionUIPreferenceType.EAST_US;
                    break;
                case EAST_US_2:
                    regionUIType = MicrosoftRegionUIPreferenceType.EAST_US_2;
                    break;
                case FRANCE_CENTRAL:
                    regionUIType = MicrosoftRegionUIPreferenceType.FRANCE_CENTRAL;
                    break;
                case GERMANY_WEST_CENTRAL:
                    regionUIType = MicrosoftRegionUIPreferenceType.GERMANY_WEST_CENTRAL;
                    break;
                case JAPAN_EAST:
                    regionUIType = MicrosoftRegionUIPreferenceType.JAPAN_EAST;
                    break;
                case KOREA_CENTRAL:
                    regionUIType = MicrosoftRegionUIPreferenceType.KOREA_CENTRAL;
                    break;
                case NORTH_CENTRAL_US:
                    regionUIType = MicrosoftRegionUIPreferenceType.NORTH_CENTRAL_US;
                    break;
                case NORTH_EUROPE:
                    regionUIType = MicrosoftRegionUIPreferenceType.NORTH_EUROPE;
                    break;
                case NORWAY_EAST:
                    regionUIType = MicrosoftRegionUIPreferenceType.NORWAY_EAST;
                    break;
                case SOUTHEAST_ASIA:
                    regionUIType = MicrosoftRegionUIPreferenceType.SOUTHEAST_ASIA;
                    break;
                case SWEDEN_CENTRAL:
                    regionUIType = MicrosoftRegionUIPreferenceType.SWEDEN_CENTRAL;
                    break;
                case SWITZERLAND_NORTH:
                    regionUIType = MicrosoftRegionUIPreferenceType.SWITZERLAND_NORTH;
                    break;
                case SWITZERLAND_WEST:
                    regionUIType = MicrosoftRegionUIPreferenceType.SWITZERLAND_WEST;
                    break;
                case UK_SOUTH:
                    regionUIType = MicrosoftRegionUIPreferenceType.UK_SOUTH;
                    break;
                case WEST_CENTRAL_US:
                    regionUIType = MicrosoftRegionUIPreferenceType.WEST_CENTRAL_US;
                    break;
                case WEST_EUROPE:
                    regionUIType = MicrosoftRegionUIPreferenceType.WEST_EUROPE;
                    break;
                case WEST_US_2:
                    regionUIType = MicrosoftRegionUIPreferenceType.WEST_US_2;
                    break;
                case WEST_US_3:
                    regionUIType = MicrosoftRegionUIPreferenceType.WEST_US_3;
                    break;
                // Reached only by a model constant that has no case above; the message names that
                // constant.
                default:
                    throw new IllegalArgumentException(
                            "Can't convert configItem MicrosoftRegion type \"" + regionValue + "\" to UI type."); //$NON-NLS-1$ //$NON-NLS-2$
            }

        } else {
            // A missing region reads as GLOBAL, so converting null there and back gives
            // MicrosoftRegion.GLOBAL, not null. A stored null therefore looks the same in the UI
            // as an explicit global choice.
            regionUIType = MicrosoftRegionUIPreferenceType.GLOBAL;
        }

        // Never null, since null input was replaced by GLOBAL and every switch path either assigns
        // a constant or throws.
        return regionUIType;
    }

    /**
     * Converts from the UI back to the model. Each of the 25 UI constants gives the model constant
     * of the same name, e.g. SWEDEN_CENTRAL gives MicrosoftRegion.SWEDEN_CENTRAL.
     */
    public static MicrosoftRegion convertToConfigItemMicrosoftRegionType(MicrosoftRegionUIPreferenceType microsoftRegionUIType) {
        MicrosoftRegion regionValue;
        // There is no null check here, so a null argument makes this switch throw
        // NullPointerException, not the IllegalArgumentException below.
        switch (microsoftRegionUIType) {
            case GLOBAL:
                regionValue = MicrosoftRegion.GLOBAL;
                break;
            case AUSTRALIA_EAST:
                regionValue = MicrosoftRegion.AUSTRALIA_EAST;
                break;
            case BRAZIL_SOUTH:
                regionValue = MicrosoftRegion.BRAZIL_SOUTH;
                break;
            case CANADA_CENTRAL:
                regionValue = MicrosoftRegion.CANADA_CENTRAL;
                break;
            case CENTRAL_INDIA:
                regionValue = MicrosoftRegion.CENTRAL_INDIA;
                break;
            case CENTRAL_US:
                regionValue = MicrosoftRegion.CENTRAL_US;
                break;
            case EAST_ASIA:
                regionValue = MicrosoftRegion.EAST_ASIA;
                break;
            case EAST_US:
                regionValue = MicrosoftRegion.EAST_US;
                break;
            case EAST_US_2:
                regionValue = MicrosoftRegion.EAST_US_2;
                break;
            case FRANCE_CENTRAL:
                regionValue = MicrosoftRegion.FRANCE_CENTRAL;
                break;
            case GERMANY_WEST_CENTRAL:
                regionValue = MicrosoftRegion.GERMANY_WEST_CENTRAL;
                break;
            case JAPAN_EAST:
                regionValue = MicrosoftRegion.JAPAN_EAST;
                break;
            case KOREA_CENTRAL:
                regionValue = MicrosoftRegion.KOREA_CENTRAL;
                break;
            case NORTH_CENTRAL_US:
                regionValue = MicrosoftRegion.NORTH_CENTRAL_US;
                break;
            case NORTH_EUROPE:
                regionValue = MicrosoftRegion.NORTH_EUROPE;
                break;
            case NORWAY_EAST:
                regionValue = MicrosoftRegion.NORWAY_EAST;
                break;
            case SOUTHEAST_ASIA:
                regionValue = MicrosoftRegion.SOUTHEAST_ASIA;
                break;
            case SWEDEN_CENTRAL:
                regionValue = MicrosoftRegion.SWEDEN_CENTRAL;
                break;
            case SWITZERLAND_NORTH:
                regionValue = MicrosoftRegion.SWITZERLAND_NORTH;
                break;
            case SWITZERLAND_WEST:
                regionValue = MicrosoftRegion.SWITZERLAND_WEST;
                break;
            case UK_SOUTH:
                regionValue = MicrosoftRegion.UK_SOUTH;
                break;
            case WEST_CENTRAL_US:
                regionValue = MicrosoftRegion.WEST_CENTRAL_US;
                break;
            case WEST_EUROPE:
                regionValue = MicrosoftRegion.WEST_EUROPE;
                break;
            case WEST_US_2:
                regionValue = MicrosoftRegion.WEST_US_2;
                break;
            case WEST_US_3:
                regionValue = MicrosoftRegion.WEST_US_3;
                break;
            // All 25 constants declared in the UI enum have a case above, so this is reached only
            // if a constant is added there without a matching case here.
            default:
                throw new IllegalArgumentException("Can't convert UI Microsoft Region Preference type  \"" //$NON-NLS-1$
                        + microsoftRegionUIType + "\" to configItem MicrosoftRegion type."); //$NON-NLS-1$
        }

        // Never null: every path either assigns a constant or throws.
        return regionValue;
    }

}
