/*
 * Copies notes check settings between NotesTranscheckProperties and a TransCheckConfig in both
 * directions. The enabled state is stored as a CHECKNOTES entry in the validation-check map, and
 * the two exclude flags are copied directly.
 */
package org.brarimex.editor.transcheck.populator;

import org.brarimex.editor.transcheck.services.config.properties.NotesTranscheckProperties;
import org.brarimex.editor.transcheck.services.config.properties.TranscheckTestProperties;
import org.brarimex.tm3.api.transcheck.ValidationCheckType;
import org.brarimex.tm3.api.transcheck.ValidationResultType;
import org.brarimex.tm3.transcheck.TransCheckConfig;

public class NotesTranscheckConfigurationPopulator implements TranscheckConfigurationPopulator {

    @Override
    public void populateTransCheckConfig(TransCheckConfig transcheckConfig, TranscheckTestProperties property) {
        // A ClassCastException occurs for any other TranscheckTestProperties subtype.
        NotesTranscheckProperties properties = (NotesTranscheckProperties) property;

        // Registered at WARNING when enabled. When disabled, the map stays as it was.
        if (properties.isEnabled()) {
            transcheckConfig.getValidationChecks().put(ValidationCheckType.CHECKNOTES, ValidationResultType.WARNING);
        }

        transcheckConfig.setNotesCheckExludeContextMatches(properties.isExcludeContextMatches());
        transcheckConfig.setNotesCheckExludeExactMatches(properties.isExcludeExactMatches());

    }

    @Override
    public void populateTranscheckItem(TranscheckTestProperties property, TransCheckConfig transcheckConfig,
            String filePath) {
        NotesTranscheckProperties properties = (NotesTranscheckProperties) property;

        // Any non-null value under CHECKNOTES, of whatever severity, makes enabled true.
        boolean enabled = (transcheckConfig.getValidationChecks().get(ValidationCheckType.CHECKNOTES) != null);
        properties.setEnabled(enabled);

        properties.setExcludeContextMatches(transcheckConfig.isNotesCheckExludeContextMatches());
        properties.setExcludeExactMatches(transcheckConfig.isNotesCheckExludeExactMatches());
    }
}
