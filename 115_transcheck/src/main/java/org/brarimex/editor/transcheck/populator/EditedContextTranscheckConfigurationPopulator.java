/*
 * Synchronises the edited-context check between EditedContextTranscheckProperties and a
 * TransCheckConfig. populateTransCheckConfig writes the enabled state. When the DIFF_HIGHLIGHT2
 * development switch is on, it also writes a diff-highlight option converted by
 * TranscheckDiffHighlightOptionUtils, and populateTranscheckItem applies the reverse conversion.
 * With the switch off, only the enabled state is transferred.
 */
package org.brarimex.editor.transcheck.populator;

import org.brarimex.editor.commons.utils.DevelopmentFeatureSwitch;
import org.brarimex.editor.transcheck.services.config.properties.EditedContextTranscheckProperties;
import org.brarimex.editor.transcheck.services.config.properties.TranscheckTestProperties;
import org.brarimex.tm3.api.transcheck.ValidationCheckType;
import org.brarimex.tm3.api.transcheck.ValidationResultType;
import org.brarimex.tm3.transcheck.TransCheckConfig;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EditedContextTranscheckConfigurationPopulator implements TranscheckConfigurationPopulator {

    private static final Logger LOG = LoggerFactory.getLogger(EditedContextTranscheckConfigurationPopulator.class);

    @Override
    public void populateTransCheckConfig(TransCheckConfig transcheckConfig, TranscheckTestProperties property) {
        // Throws ClassCastException for any other properties subtype.
        EditedContextTranscheckProperties properties = (EditedContextTranscheckProperties) property;

        if (properties.isEnabled()) {
            // The severity is always WARNING when enabled. When disabled, the map is not touched.
            transcheckConfig.getValidationChecks().put(ValidationCheckType.CHECKEDITEDCONTEXT,
                    ValidationResultType.WARNING);
        }

        if (DevelopmentFeatureSwitch.DIFF_HIGHLIGHT2) {
            // If the converter throws IllegalArgumentException, the setter is never reached. The
            // config keeps its previous diff-highlight setting, and the error is only logged.
            try {
                transcheckConfig.setEditedContextCheckDiffHighlight(
                        TranscheckDiffHighlightOptionUtils.convertToTransCheckDiffHighlightOption(
                                properties.getEditedContextDiffHighlightOption()));
            } catch (IllegalArgumentException e) {
                LOG.error(e.getMessage(), e);
            }
        }
    }

    @Override
    public void populateTranscheckItem(TranscheckTestProperties property, TransCheckConfig transcheckConfig,
            String filePath) {
        EditedContextTranscheckProperties properties = (EditedContextTranscheckProperties) property;

        // Enabled means any non-null entry under CHECKEDITEDCONTEXT.
        boolean enabled = (transcheckConfig.getValidationChecks()
                .get(ValidationCheckType.CHECKEDITEDCONTEXT) != null);
        properties.setEnabled(enabled);

        if (DevelopmentFeatureSwitch.DIFF_HIGHLIGHT2) {
            // On a conversion failure, the properties keep their earlier diff-highlight option and
            // the method still returns normally.
            try {
                properties.setEditedContextDiffHighlightOption(
                        TranscheckDiffHighlightOptionUtils.convertToTranscheckPropertiesDiffHighlightOption(
                                transcheckConfig.getEditedContextCheckDiffHighlight()));
            } catch (IllegalArgumentException e) {
                LOG.error(e.getMessage(), e);
            }
        }
    }

}
