/*
 * Transfers mistranslation check settings between MistranslatedTranscheckProperties and a
 * TransCheckConfig. populateTransCheckConfig copies the enabled state and three flags. If a rule
 * file path is set and the file exists, it also loads that file as an XML TransCheckConfig and
 * takes over only its mistranslation section. populateTranscheckItem reads the flags back and
 * fills the rule file path from filePath only when none is set.
 */
package org.brarimex.editor.transcheck.populator;

import java.io.File;

import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.transcheck.services.config.properties.MistranslatedTranscheckProperties;
import org.brarimex.editor.transcheck.services.config.properties.TranscheckTestProperties;
import org.brarimex.tm3.api.transcheck.ValidationCheckType;
import org.brarimex.tm3.api.transcheck.ValidationResultType;
import org.brarimex.tm3.transcheck.MistranslationConfig;
import org.brarimex.tm3.transcheck.TransCheckConfig;
import org.brarimex.tm3.transcheck.TransCheckConfigHelper;

public class MistranslatedTranscheckConfigurationPopulator implements TranscheckConfigurationPopulator {

    @Override
    public void populateTransCheckConfig(TransCheckConfig transcheckConfig, TranscheckTestProperties property) {
        // Throws ClassCastException if given another properties subtype.
        MistranslatedTranscheckProperties properties = (MistranslatedTranscheckProperties) property;

        if (properties.isEnabled()) {
            // Enabled registers CHECKMISTRANSLATED at WARNING. Disabled leaves the map unchanged.
            transcheckConfig.getValidationChecks().put(ValidationCheckType.CHECKMISTRANSLATED,
                    ValidationResultType.WARNING);
        }

        transcheckConfig.setMistranslatedCheckExludeContextMatches(properties.isExcludeContextMatches());
        transcheckConfig.setMistranslatedCheckExludeExactMatches(properties.isExcludeExactMatches());
        transcheckConfig.setMistranslatedCheckSuppressNoise(properties.isSuppressNoise());

        // Take the mistranslation rules from the configured rule file, if it exists
        String ruleFilePath = properties.getRuleFilePath();
        // With an empty path, the target config's mistranslation rules are not touched at all.
        if (StringUtils.isNotEmpty(ruleFilePath)) {
            File ruleFile = new File(ruleFilePath);
            TransCheckConfig config = null;
            // A missing file leaves config null, so no parse is attempted and the target keeps its
            // current rules.
            if (ruleFile.exists()) {
                config = TransCheckConfigHelper.getTransCheckConfigFromXML(ruleFilePath);
            }

            // A null result from the XML helper is handled like a missing file. From a loaded
            // file, only the mistranslation section is used and its other settings are ignored.
            if (config != null) {
                MistranslationConfig mistranslationConfig = config.getMistranslationCheckConfig();
                transcheckConfig.setMistranslationCheckConfig(mistranslationConfig);
            }
        }
    }

    @Override
    public void populateTranscheckItem(TranscheckTestProperties property, TransCheckConfig transcheckConfig,
            String filePath) {
        MistranslatedTranscheckProperties properties = (MistranslatedTranscheckProperties) property;

        // Any non-null entry under CHECKMISTRANSLATED reads back as enabled.
        boolean enabled = (transcheckConfig.getValidationChecks().get(ValidationCheckType.CHECKMISTRANSLATED) != null);
        properties.setEnabled(enabled);

        properties.setExcludeContextMatches(transcheckConfig.isMistranslatedCheckExludeContextMatches());
        properties.setExcludeExactMatches(transcheckConfig.isMistranslatedCheckExludeExactMatches());
        properties.setSuppressNoise(transcheckConfig.isMistranslatedCheckSuppressNoise());

        // An existing path wins. For example, a blank path with filePath "rules.xml" becomes
        // "rules.xml", while an already set path stays as it is.
        if (StringUtils.isEmpty(properties.getRuleFilePath())) {
            properties.setRuleFilePath(filePath);
        }
    }

}
