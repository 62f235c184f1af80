/*
 * Transfers forbidden-character check settings between ForbiddenCharsTranscheckProperties and a
 * TransCheckConfig. populateTransCheckConfig writes the enabled state, the two exclude flags and
 * the forbidden characters into the config. populateTranscheckItem reads the same values back.
 * Enabled is represented by a CHECKFORBIDDENCHARS entry in the validation-check map.
 */
package org.brarimex.editor.transcheck.populator;

import org.brarimex.editor.transcheck.services.config.properties.ForbiddenCharsTranscheckProperties;
import org.brarimex.editor.transcheck.services.config.properties.TranscheckTestProperties;
import org.brarimex.tm3.api.transcheck.ValidationCheckType;
import org.brarimex.tm3.api.transcheck.ValidationResultType;
import org.brarimex.tm3.transcheck.TransCheckConfig;

public class ForbiddenCharsTranscheckConfigurationPopulator implements TranscheckConfigurationPopulator {

    @Override
    public void populateTransCheckConfig(TransCheckConfig transcheckConfig, TranscheckTestProperties property) {
        // Any other TranscheckTestProperties subtype makes this cast throw ClassCastException.
        ForbiddenCharsTranscheckProperties properties = (ForbiddenCharsTranscheckProperties) property;

        if (properties.isEnabled()) {
            // The severity used is always WARNING. Nothing is put when the check is disabled.
            transcheckConfig.getValidationChecks().put(ValidationCheckType.CHECKFORBIDDENCHARS,
                    ValidationResultType.WARNING);
        }

        transcheckConfig.setForbiddencharsCheckExludeContextMatches(properties.isExcludeContextMatches());
        transcheckConfig.setForbiddencharsCheckExludeExactMatches(properties.isExcludeExactMatches());
        // The forbidden characters are handed over as the getter returns them, with no parsing or
        // validation here.
        transcheckConfig.setForbiddencharsCheckForbiddenChars(properties.getForbiddenChars());
    }

    @Override
    public void populateTranscheckItem(TranscheckTestProperties property, TransCheckConfig transcheckConfig,
            String filePath) {
        ForbiddenCharsTranscheckProperties properties = (ForbiddenCharsTranscheckProperties) property;

        // Enabled is true for any non-null map entry under CHECKFORBIDDENCHARS.
        boolean enabled = (transcheckConfig.getValidationChecks()
                .get(ValidationCheckType.CHECKFORBIDDENCHARS) != null);
        properties.setEnabled(enabled);

        properties.setExcludeContextMatches(transcheckConfig.isForbiddencharsCheckExludeContextMatches());
        properties.setExcludeExactMatches(transcheckConfig.isForbiddencharsCheckExludeExactMatches());
        properties.setForbiddenChars(transcheckConfig.getForbiddencharsCheckForbiddenChars());
    }

}
