/*
 * Rejects a new blacklist when the project configuration already has one with the same location or
 * the same symbolic name. checkAddingBlacklist runs the location check before the name check, so a
 * clash on both reports only the location; each failure throws a viewable
 * BlacklistValidatorException.
 */
package org.brarimex.editor.blacklist.validation;

import org.brarimex.editor.blacklist.services.BlacklistProjectConfigurationItem;

public class BlacklistValidator {

    /**
     * Both message templates are loaded once, when the class initialises, and are used as
     * String.format patterns.
     */
    protected static final String ALREADY_ADDED_BLACKLIST_WITH_LOCATION_VIEWABLE = Messages.getString("BlacklistValidator.0");

    protected static final String ALREADY_ADDED_BLACKLIST_WITH_NAME_VIEWABLE = Messages.getString("BlacklistValidator.1");

    public void checkAddingBlacklist(BlacklistProjectConfigurationItem projectConfiguration, String path, String description, String authority) {
        checkLocation(projectConfiguration, path, description);
        checkSymbName(projectConfiguration, authority);
    }

    /**
     * The lookup uses path, but the message is formatted with the third argument, which
     * checkAddingBlacklist passes as description.
     */
    private void checkLocation(BlacklistProjectConfigurationItem projectConfiguration, String path, String location) {
        if (projectConfiguration.containsBlacklistWithUrl(path, null)) {
            throw new BlacklistValidatorException(String.format(ALREADY_ADDED_BLACKLIST_WITH_LOCATION_VIEWABLE, location), true);
        }
    }

    private void checkSymbName(BlacklistProjectConfigurationItem projectConfiguration, String symbName) {
        if (projectConfiguration.containsBlacklistWithSimbolicName(symbName, null)) {
            throw new BlacklistValidatorException(String.format(ALREADY_ADDED_BLACKLIST_WITH_NAME_VIEWABLE, symbName), true);
        }
    }
}
