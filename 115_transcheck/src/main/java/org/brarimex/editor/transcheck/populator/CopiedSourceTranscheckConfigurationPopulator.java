/*
 * Moves copied-source check settings between CopiedSourceTranscheckProperties and a
 * TransCheckConfig, from properties to config in populateTransCheckConfig and from config to
 * properties in populateTranscheckItem. Besides the enabled state and two exclude flags, it
 * carries a token-exclusion switch and the token regular expression string.
 */
package org.brarimex.editor.transcheck.populator;

import org.brarimex.editor.transcheck.services.config.properties.CopiedSourceTranscheckProperties;
import org.brarimex.editor.transcheck.services.config.properties.TranscheckTestProperties;
import org.brarimex.tm3.api.transcheck.ValidationCheckType;
import org.brarimex.tm3.api.transcheck.ValidationResultType;
import org.brarimex.tm3.transcheck.TransCheckConfig;

public class CopiedSourceTranscheckConfigurationPopulator implements TranscheckConfigurationPopulator {

    @Override
    public void populateTransCheckConfig(TransCheckConfig transcheckConfig, TranscheckTestProperties property) {
        // A ClassCastException results if another TranscheckTestProperties subtype is passed.
        CopiedSourceTranscheckProperties properties = (CopiedSourceTranscheckProperties) property;

        if (properties.isEnabled()) {
            // When enabled, CHECKSOURCECOPIEDTOTARGET is registered at WARNING. When disabled, the
            // map is not changed.
            transcheckConfig.getValidationChecks().put(ValidationCheckType.CHECKSOURCECOPIEDTOTARGET,
                    ValidationResultType.WARNING);
        }

        transcheckConfig.setSourcecopiedCheckExludeContextMatches(properties.isExcludeContextMatches());
        transcheckConfig.setSourcecopiedCheckExludeExactMatches(properties.isExcludeExactMatches());
        transcheckConfig.setSourcecopiedCheckExludeTokens(properties.isExcludeTokens());
        // The regular expression is passed along as a string and is not compiled or checked here.
        transcheckConfig.setSourcecopiedCheckTokenRegexp(properties.getCopiedSourceTokenRegexp());
    }

    @Override
    public void populateTranscheckItem(TranscheckTestProperties property, TransCheckConfig transcheckConfig,
            String filePath) {
        CopiedSourceTranscheckProperties properties = (CopiedSourceTranscheckProperties) property;

        // A non-null map entry for the key, of any severity, reads back as enabled.
        boolean enabled = (transcheckConfig.getValidationChecks()
                .get(ValidationCheckType.CHECKSOURCECOPIEDTOTARGET) != null);
        properties.setEnabled(enabled);

        properties.setExcludeContextMatches(transcheckConfig.isSourcecopiedCheckExludeContextMatches());
        properties.setExcludeExactMatches(transcheckConfig.isSourcecopiedCheckExludeExactMatches());
        properties.setExcludeTokens(transcheckConfig.isSourcecopiedCheckExludeTokens());
        properties.setCopiedSourceTokenRegexp(transcheckConfig.getSourcecopiedCheckTokenRegexp());
    }

}
