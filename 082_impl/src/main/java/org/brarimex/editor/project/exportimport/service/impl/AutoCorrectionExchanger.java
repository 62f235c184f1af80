/*
 * Transfers auto-correction settings between a project's AutoCorrectorConfigurationItem and the
 * exchange-side configuration types. The public static methods forward to one shared helper
 * instance that has no fields. populateConfigurationItem fills the item from an
 * AutoCorrectorConfiguration plus two caller flags. updateExchangeableItem rejects null arguments
 * and then hands the PenalizerConfiguration to the item's configureAutocorrectionOptions.
 */
package org.brarimex.editor.project.exportimport.service.impl;

import org.brarimex.configuration.penalizer.AutoCorrectionInfoHelper;
import org.brarimex.editor.project.exportimport.services.ProjectExchanger;
import org.brarimex.editor.project.exportimport.services.ProjectExchangerException;
import org.brarimex.editor.tm.services.AutoCorrectorConfigurationItem;
import org.brarimex.tm3.api.configuration.penalizer.AutoCorrectionInfo;
import org.brarimex.tm3.api.configuration.penalizer.AutoCorrectorConfiguration;
import org.brarimex.tm3.api.configuration.penalizer.PenalizerConfiguration;

public class AutoCorrectionExchanger extends ProjectExchanger {

    private static class AutoCorrectionExchangerHelper {
        /**
         * Two values come from the caller and not from the configuration: the enabled state and
         * ReplaceTag, which takes enabledTagCorrection. Every other flag is copied from the
         * AutoCorrectionInfo built by AutoCorrectionInfoHelper. For example,
         * enabledTagCorrection=false with isCorrectTags()=true leaves ReplaceTag false but
         * CorrectTags true.
         */
        protected void populateConfigurationItem(AutoCorrectorConfiguration autoCorrectionConfiguration,
                                                 boolean enabledAutoCorrection, boolean enabledTagCorrection,
                                                 AutoCorrectorConfigurationItem autoCorrectorItem) {
            autoCorrectorItem.setEnabled(enabledAutoCorrection);
            AutoCorrectionInfo autoCorrectionInfo = AutoCorrectionInfoHelper.createAutoCorrectionInfo(autoCorrectionConfiguration);
            autoCorrectorItem.setReplaceEmailAddress(autoCorrectionInfo.isCorrectEmailAddress());
            autoCorrectorItem.setReplaceNumber(autoCorrectionInfo.isCorrectNumber());
            autoCorrectorItem.setReplacePunctuation(autoCorrectionInfo.isCorrectPunctuation());
            autoCorrectorItem.setReplaceTag(enabledTagCorrection);
            autoCorrectorItem.setReplaceUrl(autoCorrectionInfo.isCorrectUrl());
            autoCorrectorItem.setCorrectTags(autoCorrectionInfo.isCorrectTags());
            autoCorrectorItem.setCorrectWhenSameNumberOfTags(autoCorrectionInfo.isCorrectWhenSameNumberOfTags());
            autoCorrectorItem.setCorrectWhenDifferentNumberOfTags(autoCorrectionInfo.isCorrectWhenDifferentNumberOfTags());
            autoCorrectorItem.setRemoveTagsFromTmTarget(autoCorrectionInfo.isRemoveTagsFromTmTarget());
        }

        protected void updateExchangeableItem(PenalizerConfiguration penalizerConfiguration,
                                              AutoCorrectorConfigurationItem autoCorrectorItem) {
            // Both arguments are required. Either one being null raises ProjectExchangerException
            // before the item is touched.
            if (penalizerConfiguration == null || autoCorrectorItem == null) {
                throw new ProjectExchangerException("Null parameter(s)", false);
            }

            autoCorrectorItem.configureAutocorrectionOptions(penalizerConfiguration);

        }
    }

    /**
     * A single instance is shared by every static call; the helper keeps no state between calls.
     */
    private static AutoCorrectionExchangerHelper helper = new AutoCorrectionExchangerHelper();

    public static void populateConfigurationItem(AutoCorrectorConfiguration autoCorrectorConfiguration,
                                                 boolean enabledAutoCorrection, boolean enabledTagCorrection, AutoCorrectorConfigurationItem autoCorrectorItem)
            throws ProjectExchangerException {
        helper.populateConfigurationItem(autoCorrectorConfiguration, enabledAutoCorrection, enabledTagCorrection, autoCorrectorItem);
    }

    public static void updateExchangeableItem(PenalizerConfiguration penalizerConfiguration,
                                              AutoCorrectorConfigurationItem autoCorrectorItem) {
        helper.updateExchangeableItem(penalizerConfiguration, autoCorrectorItem);
    }
}
