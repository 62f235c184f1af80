package org.brarimex.editor.layout.services;

import org.brarimex.editor.context.holder.UserContext;

/**
 * Provides data related to user's context.
 *
 */
public interface ContextDataService {

    /**
     * Returns the submission id that belongs to the given user context.
     */
    String getSubmissionId(UserContext userContext);
}
