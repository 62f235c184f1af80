// Stand-in for the maker's configuration library: AutoCorrectionInfoHelper.
package org.brarimex.configuration.penalizer;

import org.brarimex.tm3.api.configuration.penalizer.AutoCorrectionInfo;
import org.brarimex.tm3.api.configuration.penalizer.AutoCorrectorConfiguration;

/**
 * Reads an auto-corrector configuration into its summary.
 */
public final class AutoCorrectionInfoHelper {

    private AutoCorrectionInfoHelper() {
    }

    /** A null configuration gives a summary with every correction off. */
    public static AutoCorrectionInfo createAutoCorrectionInfo(AutoCorrectorConfiguration configuration) {
        AutoCorrectionInfo info = new AutoCorrectionInfo();
        if (configuration != null) {
            info.setCorrectUrl(configuration.isCorrectUrl());
            info.setCorrectEmailAddress(configuration.isCorrectEmailAddress());
            info.setCorrectNumber(configuration.isCorrectNumber());
            info.setCorrectPunctuation(configuration.isCorrectPunctuation());
            info.setCorrectTags(configuration.isCorrectTags());
            info.setCorrectWhenSameNumberOfTags(configuration.isCorrectWhenSameNumberOfTags());
            info.setCorrectWhenDifferentNumberOfTags(configuration.isCorrectWhenDifferentNumberOfTags());
            info.setRemoveTagsFromTmTarget(configuration.isRemoveTagsFromTmTarget());
        }
        return info;
    }
}
