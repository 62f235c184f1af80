/*
 * Shared base for controllers that load data into terminology admin dialogs. It holds the
 * terminology connector registry service, which the add and remove callbacks set and clear under
 * the object's lock. It checks that a glossary id was given, and it resolves a terminology's
 * connection descriptor from either its project or the quick-tools configuration. Subclasses
 * decide through isEligible whether that descriptor is offered to the dialog.
 */
package org.brarimex.editor.terminologyadmin.mvc;

import java.util.ArrayList;
import java.util.List;

import org.brarimex.editor.actions.commons.AbstractWuiController;
import org.brarimex.editor.commons.enums.ResourceAncestorsEnum;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.glossary.descriptors.GlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.services.GlossaryProjectConfigurationItem;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.quicktools.services.items.QtGlossaryConfigurationItem;
import org.brarimex.editor.terminologyadmin.services.TerminologyConnectorRegistryService;
import org.brarimex.editor.terminologyadmin.services.TerminologyData;
import org.brarimex.editor.webserver.services.ControllerServiceException;

public abstract class AbstractLoadTerminologyAdminDialogDataController
                extends AbstractWuiController {

    // ********** Private Region **********
    private TerminologyConnectorRegistryService _terminologyConnectorRegistryService;

    private synchronized void setTerminologyConnectorRegistryService(TerminologyConnectorRegistryService terminologyConnectorRegistryService) {
        _terminologyConnectorRegistryService = terminologyConnectorRegistryService;
    }

    // ********** Protected Region **********

    protected void addTerminologyConnectorRegistryService(TerminologyConnectorRegistryService service) {
        setTerminologyConnectorRegistryService(service);
    }

    /**
     * Throws a ControllerServiceException when StringUtils.isEmpty reports the glossary id empty.
     * Subclasses call it before asking the registry for terminology data.
     */
    protected void checkParams(LoadTerminologyAdminDialogDataParameters param) {
        String glossaryId = param.getGlossaryId();
        if (StringUtils.isEmpty(glossaryId)) {
            throw new ControllerServiceException("glossaryId should be specified"); //$NON-NLS-1$
        }
    }

    protected synchronized TerminologyConnectorRegistryService getTerminologyConnectorRegistryService() {
        return _terminologyConnectorRegistryService;
    }

    /**
     * Looks the terminology id up in the configuration item of wherever the terminology belongs,
     * and rejects any other ancestor type with an exception naming it. The returned list holds at
     * most the one descriptor found. It is empty when the subclass rules that descriptor
     * ineligible, so callers iterate over it instead of testing for null.
     */
    protected List<GlossaryConnectionDescriptor> getTerminologyList(TerminologyData data) {
        GlossaryConnectionDescriptor descriptor = null;
        ResourceAncestorsEnum terminologyAncestor =
                        data.getTerminologyAncestor();
        switch (terminologyAncestor) {
        // Terminologies that belong to a project are resolved through the glossary configuration
        // item of the BlProject carried in the terminology data.
        case PROJECT:
            BlProject blProject = data.getBlProject();
            GlossaryProjectConfigurationItem item =
                            blProject.getProjectConfigurationItem(GlossaryProjectConfigurationItem.class);
            descriptor = item.getGlossaryConnectionDescriptorById(data.getTerminologyId());
            break;
        // Quick-tools terminologies come from the application-wide configuration item holder,
        // reached through the context's project manager.
        case QUICKTOOLS:
            ProjectManagerService projectManager =
                            ContextHolder.getContext().getProjectManager();
            QtGlossaryConfigurationItem qtItem =
                            projectManager.getCurrentApplicationConfigurationItemHolder()
                                            .getProjectConfigurationItem(QtGlossaryConfigurationItem.class);
            descriptor = qtItem.getGlossaryConnectionDescriptorById(data.getTerminologyId());
            break;
        default:
            throw new ControllerServiceException(
                            String.format(
                                            "Unsuported ResourcesAncestorType for %s", //$NON-NLS-1$
                                            terminologyAncestor));
        }

        List<GlossaryConnectionDescriptor> terminologyList = new ArrayList<>();
        if (isEligible(descriptor)) {
            terminologyList.add(descriptor);
        }
        return terminologyList;
    }

    /**
     * Clears the reference only when the departing service equals the one held, so removing an
     * older instance leaves a newer binding in place.
     */
    protected void removeTerminologyConnectorRegistryService(TerminologyConnectorRegistryService service) {
        if (service.equals(getTerminologyConnectorRegistryService())) {
            setTerminologyConnectorRegistryService(null);
        }
    }

    /**
     * Filter applied to the resolved descriptor; each concrete controller supplies its own rule.
     */
    abstract protected boolean isEligible(GlossaryConnectionDescriptor descriptor);

}
