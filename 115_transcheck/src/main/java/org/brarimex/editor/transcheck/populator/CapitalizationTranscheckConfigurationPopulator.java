/*
 * Transfers capitalization check settings between CapitalizationTranscheckProperties and a
 * TransCheckConfig. populateTransCheckConfig pushes the property values into the config, and
 * populateTranscheckItem pulls them back, so the two methods form a round trip over six option
 * flags plus the enabled state. The enabled state lives only as the presence of
 * CHECKCAPITALIZATION in the config's validation-check map.
 */
package org.brarimex.editor.transcheck.populator;

import org.brarimex.editor.transcheck.services.config.properties.CapitalizationTranscheckProperties;
import org.brarimex.editor.transcheck.services.config.properties.TranscheckTestProperties;
import org.brarimex.tm3.api.transcheck.ValidationCheckType;
import org.brarimex.tm3.api.transcheck.ValidationResultType;
import org.brarimex.tm3.transcheck.TransCheckConfig;

public class CapitalizationTranscheckConfigurationPopulator implements TranscheckConfigurationPopulator {

    @Override
    public void populateTransCheckConfig(TransCheckConfig transcheckConfig, TranscheckTestProperties property) {
        // Throws ClassCastException when handed any other TranscheckTestProperties subtype.
        CapitalizationTranscheckProperties properties = (CapitalizationTranscheckProperties) property;

        if (properties.isEnabled()) {
            // The severity is always WARNING. A disabled property puts nothing, so the map stays
            // as it was.
            transcheckConfig.getValidationChecks().put(ValidationCheckType.CHECKCAPITALIZATION,
                    ValidationResultType.WARNING);
        }

        // The six flags are copied whether or not the check is enabled, so a disabled check still
        // keeps its options for the reverse trip.
        transcheckConfig.setCapitalizationCheckAllCapsMisMatch(properties.isAllCapsMismatch());
        transcheckConfig.setCapitalizationCheckExludeContextMatches(properties.isExcludeContextMatches());
        transcheckConfig.setCapitalizationCheckExludeExactMatches(properties.isExcludeExactMatches());
        transcheckConfig.setCapitalizationCheckFirstWordCase(properties.isFirstWordCaseDifference());
        transcheckConfig.setCapitalizationCheckSourceMismatch(properties.isSourceMismatch());
        transcheckConfig.setCapitalizationCheckTargetMismatch(properties.isTargetMismatch());
    }

    @Override
    public void populateTranscheckItem(TranscheckTestProperties property, TransCheckConfig transcheckConfig,
            String filePath) {
        CapitalizationTranscheckProperties properties = (CapitalizationTranscheckProperties) property;

        // Enabled is true for any non-null entry under the key, regardless of which
        // ValidationResultType it holds.
        boolean enabled = (transcheckConfig.getValidationChecks()
                .get(ValidationCheckType.CHECKCAPITALIZATION) != null);
        properties.setEnabled(enabled);

        // Each setter here mirrors one in populateTransCheckConfig. A new option has to be added
        // in both methods, or it will not survive a round trip.
        properties.setAllCapsMismatch(transcheckConfig.isCapitalizationCheckAllCapsMisMatch());
        properties.setExcludeContextMatches(transcheckConfig.isCapitalizationCheckExludeContextMatches());
        properties.setExcludeExactMatches(transcheckConfig.isCapitalizationCheckExludeExactMatches());
        properties.setFirstWordCaseDifference(transcheckConfig.isCapitalizationCheckFirstWordCase());
        properties.setSourceMismatch(transcheckConfig.isCapitalizationCheckSourceMismatch());
        properties.setTargetMismatch(transcheckConfig.isCapitalizationCheckTargetMismatch());
    }

}
