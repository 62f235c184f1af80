/*
 * Answers role queries from the role held in the user context, and grants access when no role is
 * required or the roles match.
 */
package org.brarimex.editor.context.desktop.authorisation;

import org.brarimex.editor.context.authorisation.UserRole;
import org.brarimex.editor.context.holder.UserContext;
import org.brarimex.editor.context.services.UserAuthorisationService;

public class DesktopUserAuthorisationImpl implements UserAuthorisationService {

	@Override
	public UserRole getRole(UserContext context) {
		return context.getUserRole();
	}

	@Override
	public boolean isAuthorised(UserRole requiredRole, UserContext context) {
		// A null required role grants access to anyone; otherwise roles are compared with ==, so
		// only the identical role passes, with no ranking between roles.
		return (requiredRole == null) ? true : (getRole(context) == requiredRole);
	}
}
