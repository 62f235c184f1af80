/*
 * Base class for preferences dialog controllers. It keeps one PreferencesTransformerService
 * reference behind synchronized accessors, which the add and remove hooks set and clear. It also
 * maps a PreferencesType to the configuration item holder that subclasses work on. USER prefers
 * the opened project. DEFAULT wraps the current application holder together with the default
 * holder. FACTORY uses the factory holder.
 */
package org.brarimex.editor.preferences.mvc;

import org.brarimex.editor.actions.commons.AbstractWuiController;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.preferences.services.PreferencesTransformerService;
import org.brarimex.editor.preferences.services.PreferencesType;
import org.brarimex.editor.preferences.services.TransformerDefaultConfigurationItemHolder;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.ConfigurationItemHolder;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractPreferencesDialogController extends AbstractWuiController {

    private static final Logger LOG = LoggerFactory.getLogger(AbstractPreferencesDialogController.class);

    /**
     * This key is shared with subclasses, and this class itself never reads it.
     */
    protected static final String RESULT = "result";

    private PreferencesTransformerService _preferencesTransformerService;

    /**
     * The setter and the getter are both synchronized, so a service stored on one thread is
     * visible to readers on another.
     */
    private synchronized void setPreferencesTransformerService(
            PreferencesTransformerService preferencesTransformerService) {
        _preferencesTransformerService = preferencesTransformerService;
    }

    protected void addPreferencesTransformerService(PreferencesTransformerService service) {
        setPreferencesTransformerService(service);
    }

    protected synchronized PreferencesTransformerService getPreferencesTransformerService() {
        return _preferencesTransformerService;
    }

    protected ProjectManagerService getProjectManager() {
        return ContextHolder.getContext().getProjectManager();
    }

    /**
     * A null preferencesType throws NullPointerException at the switch, before the default branch
     * is reached.
     */
    protected ConfigurationItemHolder provideItemHolder(PreferencesType preferencesType) {
        ProjectManagerService projectManager = getProjectManager();

        switch (preferencesType) {
        case USER:
            MlProject openedMlProject = projectManager.getOpenedMlProject();
            if (openedMlProject != null) {
                return openedMlProject;
            } else {
                // Falls back instead of failing, so a USER request made with no open project acts
                // on the default holder.
                LOG.error("opened project not found. Using default itemHolder");
                return projectManager.getDefaultConfigurationItemHolder();
            }
        case DEFAULT: {
            UpdatableConfigurationItemHolder defaultItemHolder = projectManager.getDefaultConfigurationItemHolder();
            UpdatableConfigurationItemHolder currentItemHolder = projectManager
                    .getCurrentApplicationConfigurationItemHolder();
            // The current application holder is passed first and the default holder second.
            return new TransformerDefaultConfigurationItemHolder(currentItemHolder, defaultItemHolder);
        }
        case FACTORY:
            return projectManager.getFactoryConfigurationItemHolder();
        // Reached only by PreferencesType constants other than the three handled above.
        default:
            throw new ControllerServiceException("Unsupported preferencesType specified");
        }

    }

    protected void removePreferencesTransformerService(PreferencesTransformerService service) {
        // The field is cleared only when the removed service equals the held one, so removing a
        // stale service leaves a newer one in place. A null argument throws NullPointerException.
        if (service.equals(getPreferencesTransformerService())) {
            setPreferencesTransformerService(null);
        }
    }
}
