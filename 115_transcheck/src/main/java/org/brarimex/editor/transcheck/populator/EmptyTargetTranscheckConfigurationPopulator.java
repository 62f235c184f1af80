/*
 * Copies empty-target check settings between EmptyTargetTranscheckProperties and a
 * TransCheckConfig in both directions. The enabled state is represented by a CHECKEMPTYTARGET
 * entry in the validation-check map, and the two exclude flags are copied as they are.
 */
package org.brarimex.editor.transcheck.populator;

import org.brarimex.editor.transcheck.services.config.properties.EmptyTargetTranscheckProperties;
import org.brarimex.editor.transcheck.services.config.properties.TranscheckTestProperties;
import org.brarimex.tm3.api.transcheck.ValidationCheckType;
import org.brarimex.tm3.api.transcheck.ValidationResultType;
import org.brarimex.tm3.transcheck.TransCheckConfig;

public class EmptyTargetTranscheckConfigurationPopulator implements TranscheckConfigurationPopulator {

    @Override
    public void populateTransCheckConfig(TransCheckConfig transcheckConfig, TranscheckTestProperties property) {
        // Throws ClassCastException for any other TranscheckTestProperties subtype.
        EmptyTargetTranscheckProperties properties = (EmptyTargetTranscheckProperties) property;

        if (properties.isEnabled()) {
            // Enabled registers WARNING severity. Disabled leaves the map unchanged.
            transcheckConfig.getValidationChecks().put(ValidationCheckType.CHECKEMPTYTARGET,
                    ValidationResultType.WARNING);
        }

        // The exclude flags are written even when the check is disabled, so they survive a round
        // trip.
        transcheckConfig.setEmptytargetCheckExludeContextMatches(properties.isExcludeContextMatches());
        transcheckConfig.setEmptytargetCheckExludeExactMatches(properties.isExcludeExactMatches());
    }

    @Override
    public void populateTranscheckItem(TranscheckTestProperties property, TransCheckConfig transcheckConfig,
            String filePath) {
        EmptyTargetTranscheckProperties properties = (EmptyTargetTranscheckProperties) property;

        // Any non-null entry under the key, whatever its severity, counts as enabled.
        boolean enabled = (transcheckConfig.getValidationChecks().get(ValidationCheckType.CHECKEMPTYTARGET) != null);
        properties.setEnabled(enabled);

        properties.setExcludeContextMatches(transcheckConfig.isEmptytargetCheckExludeContextMatches());
        properties.setExcludeExactMatches(transcheckConfig.isEmptytargetCheckExludeExactMatches());
    }

}
