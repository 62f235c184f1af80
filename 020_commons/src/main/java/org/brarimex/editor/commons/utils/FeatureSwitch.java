package org.brarimex.editor.commons.utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Place for content and preparation of switches for features, which we aren't
 * sure about and we want to enable/disable them.<br>
 * System property should have "true" or "false" values, for consistent
 * behavior.<br>
 * System properties can be passed as {@code -Dproperty.name=value} argument
 * <br>
 *
 */
public class FeatureSwitch {

    /**
     * LOG must stay declared above the switches, because readSystemProperty uses it while they are
     * initialized during class loading.
     */
    private static final Logger LOG = LoggerFactory.getLogger(FeatureSwitch.class);

    /**
     * For example, -Dorg.brarimex.editor.featureswitch.use.segments.hidden=true turns on
     * USE_SEGMENTS_HIDDEN.
     */
    private static final String FEATURE_SWITCH_PROPERTY_PREFIX = "org.brarimex.editor.featureswitch."; //$NON-NLS-1$

    /**
     * The values are fixed once the class loads; changing the property afterwards does nothing.
     */
    public static final boolean SKIP_XLIFF_UPDATE_IN_SAME_SEGMENT_FEATURE = readSystemProperty("skip.xliff.update.in.same.segment.feature", //$NON-NLS-1$
            false);

    public static final boolean SPELLCHECK_ACTIONS_ENABLED_ON_ONLINE_APP = readSystemProperty("spellcheck.actions.enabled", //$NON-NLS-1$
            false);

    public static final boolean SPELLCHECK_AS_YOU_TYPE_ENABLED_ON_ONLINE_APP = readSystemProperty("spellcheck.as.you.type.enabled", //$NON-NLS-1$
            false);

    public static final boolean QT_IMPORT_ENABLED = readSystemProperty("qt.import.actions.enabled", //$NON-NLS-1$
            true);

    public static final boolean TSR_DIRECT_LINK_ENABLED = readSystemProperty("tsr.direct.link.enabled", true); //$NON-NLS-1$

    public static final boolean USE_SEGMENTS_HIDDEN = readSystemProperty("use.segments.hidden", false); //$NON-NLS-1$

    private FeatureSwitch() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * Only "true" or "false", in any case, override the default; other values are ignored. Each
     * result is logged.
     */
    private static boolean readSystemProperty(String propertyNameSuffix, boolean defaultValue) {
        boolean property = defaultValue;
        if (propertyNameSuffix != null) {
            String propertyValue = System.getProperty(FEATURE_SWITCH_PROPERTY_PREFIX + propertyNameSuffix);
            if (propertyValue != null) {
                if (Boolean.TRUE.toString().equalsIgnoreCase(propertyValue)) {
                    property = true;
                } else if (Boolean.FALSE.toString().equalsIgnoreCase(propertyValue)) {
                    property = false;
                }
            }
        }
        LOG.info("Feature Switch {} = {}", propertyNameSuffix, property); //$NON-NLS-1$
        return property;
    }
}
