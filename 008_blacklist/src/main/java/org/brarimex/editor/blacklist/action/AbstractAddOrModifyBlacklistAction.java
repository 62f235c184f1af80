/*
 * Validation shared by actions that add or modify a blacklist. It rejects a request without a
 * blacklist name and rejects a symbolic name that the project's blacklist configuration already
 * holds for the given glossary id. Both checks raise ActionServiceException with localized text,
 * which the static initializer loads once.
 */
package org.brarimex.editor.blacklist.action;

import org.brarimex.editor.blacklist.services.BlacklistProjectConfigurationItem;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.webserver.services.ActionServiceException;

public abstract class AbstractAddOrModifyBlacklistAction extends AbstractBlacklistAction {

    public static final String BLACKLIST_ALREADY_ADDED_VIEWABLE;

    public static final String BLACKLIST_NAME_MUST_BE_SPECIFIED_VIEWABLE;

    static {
        // Message keys are this prefix plus an index: index 0 is the missing-name text and index 1
        // is the duplicate-name text.
        final String propertyPreffix = "AbstractAddOrModifyBlacklistAction."; //$NON-NLS-1$

        BLACKLIST_NAME_MUST_BE_SPECIFIED_VIEWABLE = Messages
                .getString(propertyPreffix + 0);
        BLACKLIST_ALREADY_ADDED_VIEWABLE = Messages
                .getString(propertyPreffix + 1);

    }

    /**
     * The name is treated as missing whenever StringUtils.isEmpty reports it empty. Subclasses
     * call this before their own parameter checks.
     */
    protected void checkAbstractParameter(AbstractAddOrModifyBlacklistActionParameter parameter)
            throws ActionServiceException {
        if (StringUtils.isEmpty(parameter.getBlacklistName()))
            throw new ActionServiceException(
                    BLACKLIST_NAME_MUST_BE_SPECIFIED_VIEWABLE, true);
    }

    /**
     * Declares no throws clause, unlike checkAbstractParameter, which is allowed because
     * ActionServiceException is unchecked. The glossary id narrows the duplicate search.
     */
    protected void checkBlacklistSymbName(BlacklistProjectConfigurationItem item, String symbolicName,
            String glossaryId) {

        boolean alreadyAddedDescriptorById = item
                .containsBlacklistWithSimbolicName(symbolicName,
                        glossaryId);

        if (alreadyAddedDescriptorById) {
            // The duplicate text serves as a format string with the symbolic name as its only
            // argument, so the message names the clashing blacklist.
            throw new ActionServiceException(String.format(
                    BLACKLIST_ALREADY_ADDED_VIEWABLE, symbolicName), true);
        }

    }

}
