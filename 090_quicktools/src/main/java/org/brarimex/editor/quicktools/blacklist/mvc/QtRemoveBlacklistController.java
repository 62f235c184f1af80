/*
 * Removes blacklist connection descriptors, chosen by id, from the blacklist configuration item of
 * the current application. internalHandle validates the id list and asks the
 * QtBlacklistConfigurationItem to remove those ids, getting back the ids that were actually
 * removed. Only when that list is non-empty does it write the item back through its holder and
 * push the removed ids to the QtBlacklistElement, so the stored configuration and the UI state
 * change together. The returned model is always empty and uses the simpleWuiView view.
 */
package org.brarimex.editor.quicktools.blacklist.mvc;

import java.util.HashMap;
import java.util.List;

import org.brarimex.editor.actions.commons.AbstractWuiController;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.quicktools.services.items.QtBlacklistConfigurationItem;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.elements.QtBlacklistElement;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QtRemoveBlacklistController extends AbstractWuiController {

    private static final Logger LOG = LoggerFactory.getLogger(QtRemoveBlacklistController.class);

    protected static final String NO_BLACKLIST_FOR_REMOVE_VIEWABLE = Messages
            .getString("QtRemoveBlacklistController.0");

    protected static final String PARAM_BLACKLIST_IDS_NULL = "Parameter blacklistIds is null.";

    @Override
    public Class<?> getParameterClass() {
        return QtRemoveBlacklistParameter.class;
    }

    /**
     * A null list gets a plain technical message, while an empty selection gets the localized
     * message with the extra true flag.
     */
    private void checkParams(QtRemoveBlacklistParameter param) {
        if (param.getBlacklistIds() == null) {
            throw new ControllerServiceException(PARAM_BLACKLIST_IDS_NULL);
        }
        if (param.getBlacklistIds().isEmpty()) {
            throw new ControllerServiceException(NO_BLACKLIST_FOR_REMOVE_VIEWABLE, true);
        }
    }

    private ProjectManagerService getProjectManager() {
        return ContextHolder.getContext().getProjectManager();
    }

    /**
     * The setter runs before createState, so the recorded element state already contains the
     * removed ids.
     */
    private void updateQtBlacklistssWuiElement(List<String> blacklistsToRemove) {
        QtBlacklistElement qtBlacklistsElement = getWuiElementHolder()
                .getElement(QtBlacklistElement.class);

        qtBlacklistsElement.setRemovedBlacklists(blacklistsToRemove);
        createState(qtBlacklistsElement);
    }

    @Override
    protected ModelAndView internalHandle(Object parameter) {

        QtRemoveBlacklistParameter param = (QtRemoveBlacklistParameter) parameter;

        checkParams(param);

        UpdatableConfigurationItemHolder currentApplicationItemHolder = getProjectManager()
                .getCurrentApplicationConfigurationItemHolder();

        QtBlacklistConfigurationItem qtBlacklistItem = currentApplicationItemHolder
                .getProjectConfigurationItem(QtBlacklistConfigurationItem.class);

        // The returned list, not the requested one, drives the rest of the method, so the UI is
        // only told about ids this call removed.
        List<String> removedBlacklists = qtBlacklistItem.removeBlacklistConnectionDescriptors(param.getBlacklistIds());

        // An empty result means nothing changed: the configuration is not saved and the UI is not
        // touched, and only a warning is logged.
        if (removedBlacklists.isEmpty()) {
            LOG.warn("No Blacklist(s) have been removed.");
        } else {
            // The item is saved before the UI element is updated, so the element never reports a
            // removal that was not stored.
            currentApplicationItemHolder.updateProjectConfigurationItem(qtBlacklistItem);
            updateQtBlacklistssWuiElement(removedBlacklists);
        }

        return new ModelAndView(new HashMap<String, Object>(), "simpleWuiView");
    }
}
