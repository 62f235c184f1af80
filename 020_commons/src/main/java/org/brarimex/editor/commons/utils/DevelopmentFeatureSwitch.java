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
 * Smaller version of {@link FeatureSwitch}, just for development convenience.
 *
 */
public class DevelopmentFeatureSwitch {

    /**
     * LOG must stay declared above the switches, because readSystemProperty uses it while they are
     * initialized during class loading.
     */
    private static final Logger LOG = LoggerFactory.getLogger(DevelopmentFeatureSwitch.class);

    /**
     * The full property name is the prefix plus the suffix, for example
     * -Dorg.brarimex.editor.devfeatureswitch.web.dnd=true.
     */
    private static final String FEATURE_SWITCH_PROPERTY_PREFIX = "org.brarimex.editor.devfeatureswitch."; //$NON-NLS-1$

    /**
     * All switches are read once, when the class loads. Setting the system property later has no
     * effect.
     */
    public static final boolean JS_DEBUG_WAIT_FOR_REQUEST = readSystemProperty("ui.wait.for.request", //$NON-NLS-1$
            false);

    public static final boolean SKIP_WUI_RESPONSE_DURING_PING = readSystemProperty("skip.wui.response.during.ping", //$NON-NLS-1$
            false);

    public static final boolean WEB_DRAG_AND_DROP = readSystemProperty("web.dnd", //$NON-NLS-1$
            false);

    public static final boolean CONTEXT_RECREATION = readSystemProperty("context.recreation", //$NON-NLS-1$
            false);

    /**
     * This switch is on by default, unlike most others here.
     */
    public static final boolean IS_DESKTOP = readSystemProperty("is.desktop", true); //$NON-NLS-1$

    public static final boolean FIX_WS_TAGS = readSystemProperty("fix.ws.tags", //$NON-NLS-1$
            false);

    public static final boolean FIX_EMPTY_WS_TAGS = readSystemProperty("fix.empty.ws.tags", //$NON-NLS-1$
            false);

    public static final boolean FIX_TRANSLATED_FILE_EXTENSION = readSystemProperty("fix.translated.file.extension", //$NON-NLS-1$
            true);

    public static final boolean SAVE_OLD_USER_CONFIGS = readSystemProperty("save.old.user.configs", //$NON-NLS-1$
            true);

    public static final boolean DIFF_HIGHLIGHT2 = readSystemProperty("diff.highlight2", false); //$NON-NLS-1$

    public static final boolean SPELLCHECK_MS_OFFICE_TOOL_ENABLED_ON_ONLINE_APP = readSystemProperty("spellcheck.ms.office.tool.enabled", //$NON-NLS-1$
            true);

    public static final boolean OLD_GOLDEN_ATTRIUBTES_LEVERAGE = readSystemProperty("old.golden.attributes.leverage", false); //$NON-NLS-1$

    private DevelopmentFeatureSwitch() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * Only "true" or "false", in any letter case, change the value. Anything else, such as "yes"
     * or "1", keeps the default. A null suffix skips the lookup. Every result is logged.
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
        LOG.info("Dev Feature Switch {} = {}", propertyNameSuffix, property); //$NON-NLS-1$
        return property;
    }
}
