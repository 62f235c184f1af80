/*
 * Lists the region choices offered in the UI. Each pairs a stored lower-case string value with a
 * display name, which is looked up through Messages when the enum class initializes. parse turns a
 * stored value back into its constant through a map filled once from values(), and getValue gives
 * the string to store. MicrosoftRegionUIPreferenceTypeUtils converts these constants to and from
 * the model's MicrosoftRegion, case by case, so a constant added here also needs a case there, or
 * that conversion throws.
 */
package org.brarimex.editor.tm.project;

import java.util.HashMap;
import java.util.Map;

public enum MicrosoftRegionUIPreferenceType {

    AUSTRALIA_EAST("australia-east", Messages.getString("MicrosoftRegionUIPreferenceType.5")), //$NON-NLS-1$
    BRAZIL_SOUTH("brazil-south", Messages.getString("MicrosoftRegionUIPreferenceType.7")), //$NON-NLS-1$
    CANADA_CENTRAL("canada-central", Messages.getString("MicrosoftRegionUIPreferenceType.9")), //$NON-NLS-1$
    CENTRAL_INDIA("central-india", Messages.getString("MicrosoftRegionUIPreferenceType.11")), //$NON-NLS-1$
    SOUTHEAST_ASIA("southeast-asia", Messages.getString("MicrosoftRegionUIPreferenceType.13")), //$NON-NLS-1$
    EAST_US("east-us", Messages.getString("MicrosoftRegionUIPreferenceType.15")), //$NON-NLS-1$
    EAST_US_2("east-us-2", Messages.getString("MicrosoftRegionUIPreferenceType.17")), //$NON-NLS-1$
    JAPAN_EAST("japan-east", Messages.getString("MicrosoftRegionUIPreferenceType.19")), //$NON-NLS-1$
    NORTH_EUROPE("north-europe", Messages.getString("MicrosoftRegionUIPreferenceType.21")), //$NON-NLS-1$
    CENTRAL_US("central-us", Messages.getString("MicrosoftRegionUIPreferenceType.23")), //$NON-NLS-1$
    UK_SOUTH("uk-south", Messages.getString("MicrosoftRegionUIPreferenceType.25")), //$NON-NLS-1$
    WEST_CENTRAL_US("west-central-us", Messages.getString("MicrosoftRegionUIPreferenceType.27")), //$NON-NLS-1$
    WEST_EUROPE("west-europe", Messages.getString("MicrosoftRegionUIPreferenceType.29")), //$NON-NLS-1$
    WEST_US_2("west-us-2", Messages.getString("MicrosoftRegionUIPreferenceType.31")), //$NON-NLS-1$
    WEST_US_3("west-us-3", Messages.getString("MicrosoftRegionUIPreferenceType.33")), //$NON-NLS-1$
    SWEDEN_CENTRAL("sweden-central", Messages.getString("MicrosoftRegionUIPreferenceType.35")), //$NON-NLS-1$
    EAST_ASIA("east-asia", Messages.getString("MicrosoftRegionUIPreferenceType.37")), //$NON-NLS-1$
    KOREA_CENTRAL("korea-central", Messages.getString("MicrosoftRegionUIPreferenceType.39")), //$NON-NLS-1$
    FRANCE_CENTRAL("france-central", Messages.getString("MicrosoftRegionUIPreferenceType.41")), //$NON-NLS-1$
    GERMANY_WEST_CENTRAL("germany-west central", Messages.getString("MicrosoftRegionUIPreferenceType.43")), //$NON-NLS-1$
    NORWAY_EAST("norway-east", Messages.getString("MicrosoftRegionUIPreferenceType.45")), //$NON-NLS-1$
    NORTH_CENTRAL_US("north-central-us", Messages.getString("MicrosoftRegionUIPreferenceType.47")), //$NON-NLS-1$
    SWITZERLAND_NORTH("switzerland-north", Messages.getString("MicrosoftRegionUIPreferenceType.49")), //$NON-NLS-1$
    SWITZERLAND_WEST("switzerland-west", Messages.getString("MicrosoftRegionUIPreferenceType.51")), //$NON-NLS-1$

    /**
     * Declaration order is the order that values() returns. The map below does not keep that
     * order.
     */
    GLOBAL("global", Messages.getString("MicrosoftRegionUIPreferenceType.0")); //$NON-NLS-1$

    private String _value;

    private String _displayName;

    /**
     * Keyed by getValue(). All 25 values are distinct, so each constant gets exactly one entry and
     * none is overwritten.
     */
    private static final Map<String, MicrosoftRegionUIPreferenceType> map = new HashMap<>();

    static {
        for (MicrosoftRegionUIPreferenceType regionType : MicrosoftRegionUIPreferenceType.values()) {
            map.put(regionType.getValue(), regionType);
        }
    }

    /**
     * The fields are assigned only here, so each constant's value and display name stay fixed
     * after class load.
     */
    private MicrosoftRegionUIPreferenceType(String value, String displayName) {
        _value = value;
        _displayName = displayName;
    }

    public static MicrosoftRegionUIPreferenceType parse(String value) {

        // Matches the stored value exactly: parse("west-europe") returns WEST_EUROPE, while a
        // display name, a constant name such as "WEST_EUROPE", or null finds no entry and ends in
        // the IllegalArgumentException below.
        MicrosoftRegionUIPreferenceType regionType = map.get(value);
        if (regionType != null) {
            return regionType;
        } else {
            throw new IllegalArgumentException("MicrosoftRegion type is null for value: " + value); //$NON-NLS-1$
        }
    }

    /**
     * The localized text shown to the user. It is never used as a lookup key, so translations do
     * not affect parse.
     */
    public String getDisplayName() {
        return _displayName;
    }

    public String getValue() {
        return _value;
    }
}
