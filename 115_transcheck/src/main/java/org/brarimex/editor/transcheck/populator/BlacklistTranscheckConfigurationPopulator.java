/*
 * Copies blacklist check settings between BlacklistTranscheckProperties and a TransCheckConfig, in
 * both directions. populateTransCheckConfig writes the properties into the config, and
 * populateTranscheckItem reads the config back into the properties. The enabled state is carried
 * only as the presence of CHECKBLACKLIST in the config's validation-check map.
 */
package org.brarimex.editor.transcheck.populator;

import org.brarimex.editor.transcheck.services.config.properties.BlacklistTranscheckProperties;
import org.brarimex.editor.transcheck.services.config.properties.TranscheckTestProperties;
import org.brarimex.tm3.api.transcheck.ValidationCheckType;
import org.brarimex.tm3.api.transcheck.ValidationResultType;
import org.brarimex.tm3.transcheck.TransCheckConfig;

public class BlacklistTranscheckConfigurationPopulator implements TranscheckConfigurationPopulator {

    @Override
    public void populateTransCheckConfig(TransCheckConfig transcheckConfig, TranscheckTestProperties property) {
        // The cast throws ClassCastException if any other TranscheckTestProperties subtype is
        // passed in.
        BlacklistTranscheckProperties properties = (BlacklistTranscheckProperties) property;

        // When enabled, the check is registered at WARNING severity. When disabled, nothing is put
        // and the map is left as it was.
        if (properties.isEnabled()) {
            transcheckConfig.getValidationChecks().put(ValidationCheckType.CHECKBLACKLIST, ValidationResultType.WARNING);
        }

        transcheckConfig.setBlacklistCheckExludeContextMatches(properties.isExcludeContextMatches());
        transcheckConfig.setBlacklistCheckExludeExactMatches(properties.isExcludeExactMatches());
    }

    @Override
    public void populateTranscheckItem(TranscheckTestProperties property, TransCheckConfig transcheckConfig,
            String filePath) {
        BlacklistTranscheckProperties properties = (BlacklistTranscheckProperties) property;

        // Any non-null value under the key counts as enabled, whatever its severity, so a config
        // written above reads back as true.
        boolean enabled = (transcheckConfig.getValidationChecks().get(ValidationCheckType.CHECKBLACKLIST) != null);
        properties.setEnabled(enabled);

        properties.setExcludeContextMatches(transcheckConfig.isBlacklistCheckExludeContextMatches());
        properties.setExcludeExactMatches(transcheckConfig.isBlacklistCheckExludeExactMatches());
    }

}
