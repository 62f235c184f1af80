// Stand-in for the maker's configuration library: PenalizerConfigurationHelper.
package org.brarimex.configuration.penalizer;

import org.apache.commons.configuration.Configuration;
import org.brarimex.tm3.api.configuration.penalizer.PenalizerConfiguration;

/**
 * Writes a penalizer configuration as properties under a prefix ("penalizer." when none is given).
 */
public final class PenalizerConfigurationHelper {

    private PenalizerConfigurationHelper() {
    }

    public static void persistPenalizerConfiguration(Configuration config, PenalizerConfiguration penalizer,
            String prefix) {
        String p = prefix == null ? "penalizer." : prefix;
        config.setProperty(p + "align", penalizer.getAlignValue());
        config.setProperty(p + "case", penalizer.getCaseValue());
        config.setProperty(p + "attributes", penalizer.getAttributesValue());
        config.setProperty(p + "localtm", penalizer.getLocalTmValue());
        config.setProperty(p + "remotetm", penalizer.getRemoteTmValue());
        config.setProperty(p + "secondarytm", penalizer.getSecondaryTmValue());
        config.setProperty(p + "mt", penalizer.getMtValue());
        config.setProperty(p + "multipletranslations", penalizer.getMultipleTransValue());
        config.setProperty(p + "privatetu", penalizer.getPrivateTuValue());
        config.setProperty(p + "publictu", penalizer.getPublicTuValue());
        config.setProperty(p + "nonliteral", penalizer.getNonLiteralValue());
        config.setProperty(p + "nonliteral.min", penalizer.getNonLiteralMinValue());
        config.setProperty(p + "nonliteral.max", penalizer.getNonLiteralMaxValue());
        config.setProperty(p + "tag", penalizer.getTagValue());
        config.setProperty(p + "tag.min", penalizer.getTagMinValue());
        config.setProperty(p + "tag.max", penalizer.getTagMaxValue());
        config.setProperty(p + "whitespace", penalizer.getWhitespaceValue());
        config.setProperty(p + "whitespace.min", penalizer.getWhitespaceMinValue());
        config.setProperty(p + "whitespace.max", penalizer.getWhitespaceMaxValue());
        config.setProperty(p + "secondarytm.incontext", penalizer.isEnableSecondaryTmInContextTUs());
        config.setProperty(p + "autocorrection.enabled", penalizer.isEnableAutoCorrection());
        config.setProperty(p + "tagcorrection.enabled", penalizer.isEnableTagCorrection());
        if (penalizer.getCRCCheckType() != null) {
            config.setProperty(p + "crc", penalizer.getCRCCheckType().name());
        }
    }
}
