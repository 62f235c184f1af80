/*
 * Finds a context's UserRole and checks whether a context is authorised for a given role.
 */
package org.brarimex.editor.context.services;

import org.brarimex.editor.context.authorisation.UserRole;
import org.brarimex.editor.context.holder.UserContext;

public interface UserAuthorisationService {

    public UserRole getRole(UserContext userContext);

    public boolean isAuthorised(UserRole userRole, UserContext userContext);

}
