/*
 * Base for blacklist actions. It holds the blacklist service and the blacklist-restrictions
 * service, which are set and cleared through the protected add and remove methods. It also offers
 * checks that throw ActionServiceException when a BL project, a locale match, an ML project or a
 * blacklist configuration item is missing. The project manager is not stored; it is fetched from
 * the current user context on every call. checkMlProject may fill in the parameter's ML project
 * id, so it must run before code that reads that id.
 */
package org.brarimex.editor.blacklist.action;

import java.util.List;

import org.brarimex.editor.actions.commons.AbstractWuiAction;
import org.brarimex.editor.blacklist.services.BlacklistProjectConfigurationItem;
import org.brarimex.editor.blacklist.services.BlacklistRestrictionsService;
import org.brarimex.editor.blacklist.services.BlacklistService;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.context.holder.UserContext;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.ProjectLocalesChecker;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.foundation.locale.Locale;

public abstract class AbstractBlacklistAction extends AbstractWuiAction {

    private BlacklistRestrictionsService _blacklistRestrictionsService;
    private BlacklistService _blacklistService;

    protected AbstractBlacklistAction() {
    }

    /**
     * The setters are synchronized like the getters. A service assigned or cleared on one thread
     * is therefore visible to other threads that read it through the getter.
     */
    private synchronized void setBlacklistRestrictionsService(BlacklistRestrictionsService blacklistRestrictionsService) {
        _blacklistRestrictionsService = blacklistRestrictionsService;
    }

    private synchronized void setBlacklistService(BlacklistService blacklistService) {
        _blacklistService = blacklistService;
    }

    protected void addBlacklistRestrictionsService(BlacklistRestrictionsService service) {
        setBlacklistRestrictionsService(service);
    }

    protected void addBlacklistService(BlacklistService service) {
        setBlacklistService(service);
    }

    protected void checkBlProject(BlProject blProject) {
        if (blProject == null) {
            throw new ActionServiceException(Messages.getString("AbstractBlacklistAction.4"), true); //$NON-NLS-1$
        }
    }

    /**
     * Passes when ProjectLocalesChecker finds the blacklist's target locale among the ML project's
     * target locales. Otherwise the error text is formatted with that locale.
     */
    protected void checkLocalesMatch(List<Locale> mlTargetLocales, Locale blacklistTargetLocale) {
        boolean containsTermIntoTMLocale = new ProjectLocalesChecker().isLocaleContaintedInSupportedLocales(mlTargetLocales,
                blacklistTargetLocale);

        if (!containsTermIntoTMLocale) {
            throw new ActionServiceException(
                    String.format(Messages.getString("AbstractBlacklistAction.1"), //$NON-NLS-1$
                            blacklistTargetLocale),
                    true);
        }
    }

    /**
     * Validates the parameter's ML project and may change the parameter as a side effect.
     */
    protected void checkMlProject(AbstractBlacklistActionParameter param,
            ProjectManagerService projectManagerService) {
        String mlProjectId = param.getMlProjectId();

        // If no id was given, the currently opened ML project is used, and its id is written back
        // into the parameter. Later calls to param.getMlProjectId() then refer to the same
        // project. If no project is open, the empty id is still passed to getMlProject.
        if (StringUtils.isEmpty(mlProjectId)) {
            final MlProject opened = projectManagerService.getOpenedMlProject();
            if (opened != null) {
                mlProjectId = opened.getProjectId();
                param.setMlProjectId(mlProjectId);
            }
        }

        final MlProject mlProject = projectManagerService
                .getMlProject(mlProjectId);

        // An id that resolves to no project, whether given or taken from the opened project, ends
        // the action with this error.
        if (mlProject == null) {
            throw new ActionServiceException(
                    String.format(
                            "mlProject for specified mlProjectId (%s) hasn't been found.", //$NON-NLS-1$
                            mlProjectId),
                    false);
        }

    }

    protected synchronized BlacklistRestrictionsService getBlacklistRestrictionsService() {
        return _blacklistRestrictionsService;
    }

    protected synchronized BlacklistService getBlacklistService() {
        return _blacklistService;
    }

    /**
     * Returns null when ContextHolder has no user context; otherwise it returns the project
     * manager of that context.
     */
    protected synchronized ProjectManagerService getProjectManagerService() {
        final UserContext userContext = ContextHolder.getContext();

        if (userContext == null) {
            return null;
        }
        return userContext.getProjectManager();
    }

    /**
     * Resolves the blacklist configuration item of a BL project and throws instead of returning
     * null when the project has none.
     */
    protected BlacklistProjectConfigurationItem provideBlacklistItem(BlProject blProject) {
        BlacklistProjectConfigurationItem blacklistConfigurationItem = blProject.getProjectConfigurationItem(BlacklistProjectConfigurationItem.class);

        if (blacklistConfigurationItem == null) {
            throw new ActionServiceException("BlacklistProjectConfigurationItem is null", false);
        }

        return blacklistConfigurationItem;
    }

    /**
     * Clears the held service only when the removed one equals it. Removing a stale instance
     * therefore leaves a newer one in place.
     */
    protected void removeBlacklistRestrictionsService(BlacklistRestrictionsService service) {
        if (service.equals(getBlacklistRestrictionsService())) {
            setBlacklistRestrictionsService(null);
        }
    }

    protected void removeBlacklistService(BlacklistService service) {
        // Same rule as for the restrictions service: the field is cleared only when the held
        // service equals the one being removed.
        if (getBlacklistService().equals(service)) {
            setBlacklistService(null);
        }
    }
}
