/*
 * Removes glossary connection descriptors, by id, from the application-level quick tools glossary
 * configuration. A null or empty id list is rejected before anything is touched. When at least one
 * descriptor is actually removed, the changed item is written back through its holder, and the
 * glossary WUI element is given the removed ids and its state is recorded. When nothing is
 * removed, only a warning is logged. The response model is always empty.
 */
package org.brarimex.editor.quicktools.glossary.mvc;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.actions.commons.AbstractWuiController;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.quicktools.services.items.QtGlossaryConfigurationItem;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.elements.QtGlossaryElement;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Controller for removing glossaries from the quick tools glossary configuration.
 *
 */
public class QtRemoveGlossaryController extends AbstractWuiController {

    private static final Logger LOG = LoggerFactory.getLogger(QtRemoveGlossaryController.class);

    protected static final String NO_GLOSSARY_FOR_REMOVE_VIEWABLE = Messages.getString("QtRemoveGlossaryController.0");
    protected static final String PARAM_GLOSSARY_IDS_NULL = "Parameter glossaryIds is null.";

    @Override
    public Class<?> getParameterClass() {
        return QtRemoveGlossaryParameter.class;
    }

    /**
     * A null list fails with a plain message, while an empty list fails with the localized message
     * and the flag set to true.
     */
    private void checkParams(QtRemoveGlossaryParameter param) {
        if (param.getGlossaryIds() == null) {
            throw new ControllerServiceException(PARAM_GLOSSARY_IDS_NULL);
        } else if (param.getGlossaryIds().isEmpty()) {
            throw new ControllerServiceException(NO_GLOSSARY_FOR_REMOVE_VIEWABLE, true);
        }
    }

    private ProjectManagerService getProjectManager() {
        return ContextHolder.getContext().getProjectManager();
    }

    /**
     * The element receives only the ids that were really removed, not the ones requested.
     */
    private void updateQtGlossariessWuiElement(List<String> glossariesToRemove) {
        QtGlossaryElement qtGlossariesElement = getWuiElementHolder().getElement(QtGlossaryElement.class);
        qtGlossariesElement.setRemovedGlossaries(glossariesToRemove);

        createState(qtGlossariesElement);
    }

    protected ModelAndView internalHandle(Object parameter) {
        QtRemoveGlossaryParameter param = (QtRemoveGlossaryParameter) parameter;

        checkParams(param);

        String view = "simpleWuiView";
        Map<String, Object> responseMap = new HashMap<String, Object>();

        UpdatableConfigurationItemHolder currentApplicationItemHolder = getProjectManager()
                .getCurrentApplicationConfigurationItemHolder();
        QtGlossaryConfigurationItem qtGlossaryItem = currentApplicationItemHolder
                .getProjectConfigurationItem(QtGlossaryConfigurationItem.class);

        // The returned list, not the requested ids, drives what follows: it may be shorter than
        // the request, and if it is empty nothing is saved.
        List<String> removedGlossaries = qtGlossaryItem.removeGlossaryConnectionDescriptors(param.getGlossaryIds());

        // With nothing removed, the configuration is not written back and the element is not
        // updated.
        if (removedGlossaries.isEmpty()) {
            LOG.warn("No Glossary(s) have been removed.");
        } else {
            // The item is written back to its holder first, and the WUI element is told about the
            // removal after that.
            currentApplicationItemHolder.updateProjectConfigurationItem(qtGlossaryItem);
            updateQtGlossariessWuiElement(removedGlossaries);
        }

        // Nothing is placed in the response map; the client learns of the change through the
        // element state.
        return new ModelAndView(responseMap, view);
    }
}
