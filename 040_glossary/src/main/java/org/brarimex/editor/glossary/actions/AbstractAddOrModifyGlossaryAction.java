/*
 * Base for glossary actions that add or modify a glossary: it declares the parameter type they
 * accept and rejects a symbolic name that the project's glossary configuration already holds.
 */
package org.brarimex.editor.glossary.actions;

import org.brarimex.editor.glossary.services.GlossaryProjectConfigurationItem;
import org.brarimex.editor.webserver.services.ActionServiceException;

public abstract class AbstractAddOrModifyGlossaryAction extends AbstractGlossaryAction {

    public static final String DUPLICATED_NAME_VIEWABLE = Messages.getString("AbstractAddOrModifyGlossaryAction.0"); //$NON-NLS-1$

    @Override
    public Class<?> getParameterClass() {
        return AbstractAddOrModifyGlossaryActionParameter.class;
    }

    protected void checkGlossarySymbName(GlossaryProjectConfigurationItem item, String symbolicName, String glossaryId) {

        boolean alreadyAddedDescriptorById = item.containsGlossaryWithSimbolicName(symbolicName, glossaryId);

        if (alreadyAddedDescriptorById) {
            // The clashing symbolic name is formatted into the localized message, so the user sees
            // which name was refused.
            throw new ActionServiceException(String.format(DUPLICATED_NAME_VIEWABLE, symbolicName), true);
        }
    }
}
