/*
 * Adds role-based access checks to the servlet base class. An authorisation service is bound and
 * unbound through the add and remove hooks, and checkPrivileges compares the role named on an OSGi
 * service reference with the user context currently held in ContextHolder. Subclasses must
 * therefore put the context into ContextHolder before calling checkPrivileges, as ActionServlet
 * does. The service field is read and written only through synchronized accessors.
 */
package org.brarimex.editor.webserver.servlets;

import java.security.AccessControlException;

import org.brarimex.editor.context.authorisation.UserRole;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.context.holder.UserContext;
import org.brarimex.editor.context.services.UserAuthorisationService;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A servlet base class that requires an authorisation service for it to work.
 * 
 */
public abstract class AbstractAuthorisationHttpServlet extends AbstractHttpServlet {

    private static final Logger LOG = LoggerFactory.getLogger(AbstractAuthorisationHttpServlet.class);

    private static final long serialVersionUID = -3095757562259967692L;

    /**
     * Service property naming the role that a user needs to use the referenced service; when it is
     * absent, no check is made.
     */
    protected static final String AUTHORISED_USER_ACCESS_ROLE = "authorisedUserAccessRole";
    protected static final String USER_NOT_AUTHORISED_ERROR = "User is not authorised to access this action!";

    private UserAuthorisationService _authorisationService;

    private synchronized void setAuthorisationService(UserAuthorisationService authorisationService) {
        this._authorisationService = authorisationService;
    }

    protected void addAuthorisationService(UserAuthorisationService authorisationService) {
        this.setAuthorisationService(authorisationService);
    }

    /**
     * Checks if a user has sufficient role to be allowed access to the servlet
     * 
     * @param serviceReference
     * @param actionCommandId
     * @throws AccessControlException
     */
    protected void checkPrivileges(ServiceReference<?> serviceReference, String actionCommandId)
            throws AccessControlException {
        // A property value that is not a String makes this cast throw ClassCastException.
        String roleName = (String) serviceReference.getProperty(AUTHORISED_USER_ACCESS_ROLE);
        UserContext context = ContextHolder.getContext();
        // Short-circuit: with no role property the authorisation service is never consulted, so a
        // check with a role is the only case that needs a bound service.
        if (roleName != null && // if role not found do not perform authorisation check
                !getAuthorisationService().isAuthorised(UserRole.parse(roleName), context)) {
            // The user's actual role is looked up here only to make the log message useful before
            // access is refused.
            UserRole userRole = getAuthorisationService().getRole(context);
            LOG.error("User has role {}, and action with commandId ({}) has role {}.", userRole.getRoleName(),
                    actionCommandId, roleName);
            throw new AccessControlException(USER_NOT_AUTHORISED_ERROR);
        }
    }

    protected synchronized UserAuthorisationService getAuthorisationService() {
        return _authorisationService;
    }

    protected void removeAuthorisationService(UserAuthorisationService authorisationService) {
        // Unbinds only when the departing service is the one currently held, so a late removal of
        // an old instance does not clear a newer replacement.
        if (authorisationService.equals(this.getAuthorisationService())) {
            this.setAuthorisationService(null);
        }
    }

}
