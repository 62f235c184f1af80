/*
 * Carries the edited-exact check between EditedExactTranscheckProperties and a TransCheckConfig.
 * The enabled state maps to the presence of CHECKEDITEDEXACT in the validation-check map. Only
 * while DevelopmentFeatureSwitch.DIFF_HIGHLIGHT2 is on, a diff-highlight option is converted
 * through TranscheckDiffHighlightOptionUtils: to the config form in populateTransCheckConfig and
 * back to the properties form in populateTranscheckItem.
 */
package org.brarimex.editor.transcheck.populator;

import org.brarimex.editor.commons.utils.DevelopmentFeatureSwitch;
import org.brarimex.editor.transcheck.services.config.properties.EditedExactTranscheckProperties;
import org.brarimex.editor.transcheck.services.config.properties.TranscheckTestProperties;
import org.brarimex.tm3.api.transcheck.ValidationCheckType;
import org.brarimex.tm3.api.transcheck.ValidationResultType;
import org.brarimex.tm3.transcheck.TransCheckConfig;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EditedExactTranscheckConfigurationPopulator implements TranscheckConfigurationPopulator {

    private static final Logger LOG = LoggerFactory.getLogger(EditedExactTranscheckConfigurationPopulator.class);

    @Override
    public void populateTransCheckConfig(TransCheckConfig transcheckConfig, TranscheckTestProperties property) {
        // Passing another TranscheckTestProperties subtype causes a ClassCastException.
        EditedExactTranscheckProperties properties = (EditedExactTranscheckProperties) property;

        if (properties.isEnabled()) {
            // Registered at WARNING only. A disabled property adds nothing and removes nothing.
            transcheckConfig.getValidationChecks().put(ValidationCheckType.CHECKEDITEDEXACT,
                    ValidationResultType.WARNING);
        }

        if (DevelopmentFeatureSwitch.DIFF_HIGHLIGHT2) {
            // An IllegalArgumentException from the conversion is caught before the setter runs, so
            // the config's diff option stays unchanged and only a log entry records it.
            try {
                transcheckConfig.setEditedExactCheckDiffHighlight(
                        TranscheckDiffHighlightOptionUtils.convertToTransCheckDiffHighlightOption(
                                properties.getEditedExactDiffHighlightOption()));
            } catch (IllegalArgumentException e) {
                LOG.error(e.getMessage(), e);
            }
        }
    }

    @Override
    public void populateTranscheckItem(TranscheckTestProperties property, TransCheckConfig transcheckConfig,
            String filePath) {
        EditedExactTranscheckProperties properties = (EditedExactTranscheckProperties) property;

        // Any non-null entry for CHECKEDITEDEXACT makes this true, whatever severity it holds.
        boolean enabled = (transcheckConfig.getValidationChecks().get(ValidationCheckType.CHECKEDITEDEXACT) != null);
        properties.setEnabled(enabled);

        if (DevelopmentFeatureSwitch.DIFF_HIGHLIGHT2) {
            // A rejected config value leaves the properties' diff option as it was. The error is
            // logged, not rethrown.
            try {
                properties.setEditedExactDiffHighlightOption(
                        TranscheckDiffHighlightOptionUtils.convertToTranscheckPropertiesDiffHighlightOption(
                                transcheckConfig.getEditedExactCheckDiffHighlight()));
            } catch (IllegalArgumentException e) {
                LOG.error(e.getMessage(), e);
            }
        }
    }

}
