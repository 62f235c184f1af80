/*
 * Removes one or more glossaries from a project, where each requested entry names a glossary id
 * and the target locale whose project holds it. internalHandle validates the parameter and first
 * checks whether any listed glossary's terminology connector currently has data loaded. If so, it
 * only shows a warning. Otherwise it either asks for confirmation through a pending dialog or
 * removes the glossaries and refreshes the project grid, editor and term lookup pane. The pending
 * item keeps this controller's command id, the same parameter object and
 * ReallyWantToDeleteGlossaryPreprocessor. Pressing the first button sets the force flag on that
 * parameter, so handling it with the flag set skips the dialog. Service fields are set and cleared
 * by add/remove callbacks and read through synchronized accessors.
 */
package org.brarimex.editor.glossary.mvc;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.brarimex.editor.actions.commons.AbstractWuiController;
import org.brarimex.editor.actions.services.pending.DialogResponse;
import org.brarimex.editor.actions.services.pending.ParameterPreprocessor;
import org.brarimex.editor.actions.services.pending.ParameterPreprocessorResponse;
import org.brarimex.editor.actions.services.pending.PendingException;
import org.brarimex.editor.actions.services.pending.PendingItemHolder;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.glossary.descriptors.GlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.holder.TerminologyConnectorRegistryServiceHolder;
import org.brarimex.editor.glossary.services.GlossaryProjectConfigurationItem;
import org.brarimex.editor.glossary.services.GlossaryService;
import org.brarimex.editor.glossary.services.GlossaryServiceException;
import org.brarimex.editor.preferences.services.items.WarningsConfigurationItem;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.terminologyadmin.services.TerminologyConnectorRegistryService;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.elements.ExecutorCallType;
import org.brarimex.editor.wui.elements.ProjectGrid;
import org.brarimex.editor.wui.elements.TermLookupPane;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.editor.wui.elements.XliffEditor;
import org.brarimex.editor.xliff.services.segment.SegmentPartialPreparatorConfig;
import org.brarimex.editor.xliff.services.segment.SegmentPreparatorService;
import org.brarimex.foundation.locale.Locale;

public class RemoveGlossaryController extends AbstractWuiController {

    /**
     * Turns the answer from the delete confirmation dialog into changes on the pending
     * RemoveGlossaryParameter. Key 0 is the first button in openAreYouSureRemoveDialog's array
     * (Yes) and sets the force flag. Key 1 (No) marks the response to skip further processing. Any
     * other index throws PendingException. The dialog is closed in every case that returns.
     */
    protected static final class ReallyWantToDeleteGlossaryPreprocessor implements ParameterPreprocessor {
        @Override
        public ParameterPreprocessorResponse processParameter(Object parameter, DialogResponse dialogResponse) throws PendingException {
            ParameterPreprocessorResponse parameterPreprocessorResponse = new ParameterPreprocessorResponse();
            parameterPreprocessorResponse.setCloseMessageDialog(true);
            RemoveGlossaryParameter param = (RemoveGlossaryParameter) parameter;

            ProjectManagerService projectMangerSrevice = ContextHolder.getContext().getProjectManager();
            UpdatableConfigurationItemHolder currentApplicationItemHolder = projectMangerSrevice.getCurrentApplicationConfigurationItemHolder();
            WarningsConfigurationItem warningsItem = currentApplicationItemHolder.getProjectConfigurationItem(WarningsConfigurationItem.class);

            // The checkbox is handled before the button switch, so ticking it turns off future
            // remove-glossary warnings even when No is pressed. The change is written back through
            // updateProjectConfigurationItem so it is kept.
            if (dialogResponse.isCheckBoxChecked()) {
                warningsItem.setShowRemoveGlossaryWarn(Boolean.FALSE);
                currentApplicationItemHolder.updateProjectConfigurationItem(warningsItem);
            }

            switch (dialogResponse.getPressedKey()) {
                case 0:
                    param.setForceDeleteGlossary(true);
                    break;
                case 1:
                    parameterPreprocessorResponse.setSkipFuther(true);
                    break;
                default:
                    throw new PendingException(String.format("unsuported pressed key parameter: %s", dialogResponse.getPressedKey()));
            }
            return parameterPreprocessorResponse;
        }

    }

    /**
     * Texts are looked up once, when the class loads, by their Messages keys.
     */
    protected static final String MESSAGE_DELETE_GLOSSARY_VEIWABLE = Messages.getString("RemoveGlossaryController.1");
    protected static final String MESSAGE_DIALOG_GLOSSARY_OPENED_VIEWABLE = Messages.getString("RemoveGlossaryController.4");
    protected static final String TITLE_DELETE_GLOSSARY_VIEWABLE = Messages.getString("RemoveGlossaryController.2");

    private GlossaryService _glossaryService;

    private SegmentPreparatorService _segmentPreparatorService;

    private TerminologyConnectorRegistryServiceHolder _terminologyConnectorRegistryServiceHolder;

    @Override
    public Class<?> getParameterClass() {
        return RemoveGlossaryParameter.class;
    }

    /**
     * Fails with ControllerServiceException before anything in the project is read if the project
     * id is empty, if the path array has no entries, or if any entry lacks a glossary id or target
     * locale. For example, two paths where the second has an empty locale fail here and remove
     * nothing.
     */
    private void checkParams(Object parameter) {

        RemoveGlossaryParameter param = (RemoveGlossaryParameter) parameter;

        String mlProjectId = param.getMlProjectId();

        if (StringUtils.isEmpty(mlProjectId)) {
            throw new ControllerServiceException("MlProjectId should be specified");
        }

        int lenght = param.getGlossaryPathList().length;

        if (lenght == 0) {
            throw new ControllerServiceException("At least one glossaryPath should be specified");
        } else {
            for (RemoveGlossaryParameter.GlossaryPath glossPath : param.getGlossaryPathList()) {
                if (StringUtils.isEmpty(glossPath.getTargetLocale()) || StringUtils.isEmpty(glossPath.getGlossaryId())) {
                    throw new ControllerServiceException("Null parameters for remove: glossaryId or targetLocale.");
                }
            }
        }

    }

    /**
     * Each field is written by a synchronized setter from the registration callbacks, and these
     * synchronized getters make that write visible to the thread handling a request.
     */
    private synchronized GlossaryService getGlossaryService() {
        return _glossaryService;
    }

    private synchronized SegmentPreparatorService getSegmentPreparatorService() {
        return _segmentPreparatorService;
    }

    private synchronized TerminologyConnectorRegistryServiceHolder getTerminologyConnectorRegistryServiceHolder() {
        return _terminologyConnectorRegistryServiceHolder;
    }

    /**
     * Returns true as soon as any listed glossary has a connection descriptor whose connector id
     * has non-null terminology data in the registry. Ids with no descriptor in the locale's
     * configuration item are skipped. If the registry service is absent, nothing is checked and
     * the result is false, so removal may go ahead. Example: for two paths where the first
     * descriptor is null and the second connector has data, the loop ends on the second path with
     * true.
     */
    private boolean isGlossaryOpen(ProjectManagerService projectManagerService, RemoveGlossaryParameter param) {

        boolean glossaryOpened = false;
        Optional<TerminologyConnectorRegistryService> optionalTerminologyConnectorService = getTerminologyConnectorRegistryServiceHolder().getOptionalService();
        if (optionalTerminologyConnectorService.isPresent()) {
            String mlProjectId = param.getMlProjectId();
            // The project is only looked up here when the registry is present; when it is absent,
            // a missing project is reported later by removeGlossary's own lookup.
            MlProject mlProject = provideMlProject(mlProjectId, projectManagerService);

            for (RemoveGlossaryParameter.GlossaryPath glossaryPath : param.getGlossaryPathList()) {
                Locale targetLocale = Locale.makeLocale(glossaryPath.getTargetLocale());
                BlProject blProject = mlProject.getBlProject(targetLocale);
                GlossaryProjectConfigurationItem glossaryProjectConfigurationItem = blProject
                        .getProjectConfigurationItem(GlossaryProjectConfigurationItem.class);
                String glossaryId = glossaryPath.getGlossaryId();
                GlossaryConnectionDescriptor glossaryConnectionDescriptor = glossaryProjectConfigurationItem.getGlossaryConnectionDescriptorById(glossaryId);
                if (glossaryConnectionDescriptor != null) {
                    String terminologyConnectorId = glossaryConnectionDescriptor.getTerminologyConnectorId();
                    TerminologyConnectorRegistryService terminologyConnectorRegistryService = optionalTerminologyConnectorService.get();
                    if (terminologyConnectorRegistryService.getTerminologyData(terminologyConnectorId) != null) {
                        glossaryOpened = true;
                        break;
                    }
                }

            }
        }
        return glossaryOpened;
    }

    /**
     * The pending id returned by the pool ties the dialog's answer back to this parameter and
     * preprocessor. The buttons are given in Yes, No order to match keys 0 and 1 in the
     * preprocessor.
     */
    private void openAreYouSureRemoveDialog(RemoveGlossaryParameter param) {
        PendingItemHolder pendingItemHolder = new PendingItemHolder(getCommandId(), param, new ReallyWantToDeleteGlossaryPreprocessor());
        String pendingId = getPendingPoolService().addPendingItem(pendingItemHolder);
        displayMessage(new WuiMessageDialogParam(pendingId, ExecutorCallType.CONTROLLER, WuiMessageDialogParam.DialogType.WARNING, TITLE_DELETE_GLOSSARY_VIEWABLE,
                MESSAGE_DELETE_GLOSSARY_VEIWABLE, true, false, new String[] { WuiMessageDialogParam.YES_BUTTON_VIEWABLE, WuiMessageDialogParam.NO_BUTTON_VIEWABLE }));
    }

    /**
     * Central lookup used by both the open check and removal. It turns an unknown id into a
     * ControllerServiceException instead of returning null.
     */
    private MlProject provideMlProject(String mlProjectId, ProjectManagerService projectManagerService) {
        MlProject mlProject = projectManagerService.getMlProject(mlProjectId);
        if (mlProject == null) {
            throw new ControllerServiceException(String.format("mlProject for current mlProjectId (%s) does not exist", mlProjectId));
        }
        return mlProject;
    }

    /**
     * Re-prepares the active segments with glossary refresh enabled so their glossary data is
     * recomputed after removal. It then creates state for the XLIFF editor and the term lookup
     * pane.
     */
    private void refreshEditor() {
        SegmentPartialPreparatorConfig config = new SegmentPartialPreparatorConfig();
        config.setRefreshGlossary(true);
        getSegmentPreparatorService().refreshActiveSegments(config);
        createState(getWuiElementHolder().getElement(XliffEditor.class));
        createState(getWuiElementHolder().getElement(TermLookupPane.class));
    }

    /**
     * Flags the project grid so its glossary view is refreshed, then creates state for the grid.
     */
    private void refreshProjectGlossaryPerspective() {
        ProjectGrid projectGrid = getWuiElementHolder().getElement(ProjectGrid.class);
        projectGrid.setProjectGlossaryRefreshNeeded(true);
        createState(projectGrid);
    }

    /**
     * Processes paths in array order. For each path it resolves the locale's project, removes the
     * glossary from that project's configuration item and saves the item. A
     * GlossaryServiceException is wrapped and stops the loop, and removals made for earlier paths
     * have already been saved by then.
     */
    private void removeGlossary(ProjectManagerService projectManagerService, RemoveGlossaryParameter param) {

        String mlProjectId = param.getMlProjectId();
        MlProject mlProject = provideMlProject(mlProjectId, projectManagerService);

        for (RemoveGlossaryParameter.GlossaryPath glossPath : param.getGlossaryPathList()) {
            Locale targetLocale = Locale.makeLocale(glossPath.getTargetLocale());
            BlProject blProject = mlProject.getBlProject(targetLocale);

            GlossaryProjectConfigurationItem glossaryProjectConfigurationItem = blProject
                    .getProjectConfigurationItem(GlossaryProjectConfigurationItem.class);

            try {
                getGlossaryService().removeGlossary(glossaryProjectConfigurationItem, glossPath.getGlossaryId());
            } catch (GlossaryServiceException e) {
                throw new ControllerServiceException(e);
            }

            // Saving after each removal is what keeps the change in the project. Without it, the
            // configuration item would be changed but not stored.
            blProject.updateProjectConfigurationItem(glossaryProjectConfigurationItem);
        }
    }

    private synchronized void setGlossaryService(GlossaryService glossaryService) {
        _glossaryService = glossaryService;
    }

    private synchronized void setSegmentPreparatorService(SegmentPreparatorService segmentPreparatorService) {
        _segmentPreparatorService = segmentPreparatorService;
    }

    private synchronized void setTerminologyConnectorRegistryServiceHolder(TerminologyConnectorRegistryServiceHolder terminologyConnectorRegistryServiceHolder) {
        _terminologyConnectorRegistryServiceHolder = terminologyConnectorRegistryServiceHolder;
    }

    private void showWarningGlossaryOpened() {
        displaySimpleMessage(WuiMessageDialogParam.DialogType.WARNING, WuiMessageDialogParam.WARNING_TITLE_VIEWABLE, MESSAGE_DIALOG_GLOSSARY_OPENED_VIEWABLE);
    }

    /**
     * Stores the command id that openAreYouSureRemoveDialog later passes to the pending item.
     */
    protected void activate(Map<String, Object> map) {
        saveCommandId(map);
    }

    protected void addGlossaryService(GlossaryService service) {
        setGlossaryService(service);
    }

    protected void addSegmentPreparatorService(SegmentPreparatorService service) {
        setSegmentPreparatorService(service);
    }

    protected void addTerminologyConnectorRegistryServiceHolder(TerminologyConnectorRegistryServiceHolder service) {
        setTerminologyConnectorRegistryServiceHolder(service);
    }

    /**
     * Always returns an empty model with the "simpleWuiView" view, whichever branch runs. Example:
     * with the warning enabled and the force flag false, only the dialog opens and nothing is
     * removed. After Yes, the flag is true and the glossaries are removed. An open glossary blocks
     * removal even when the flag is set.
     */
    @Override
    protected ModelAndView internalHandle(Object parameter) {
        checkParams(parameter);
        RemoveGlossaryParameter param = (RemoveGlossaryParameter) parameter;

        ProjectManagerService projectManager = ContextHolder.getContext().getProjectManager();

        if (!isGlossaryOpen(projectManager, param)) {
            WarningsConfigurationItem warningsItem = projectManager.getCurrentApplicationConfigurationItemHolder()
                    .getProjectConfigurationItem(WarningsConfigurationItem.class);
            // Either a disabled warning or the force flag set by the dialog's Yes leads straight
            // to removal.
            if (warningsItem.isShowRemoveGlossaryWarn() && !param.isForceDeleteGlossary()) {
                openAreYouSureRemoveDialog(param);
            } else {
                // Removal runs before both refreshes so that they see the updated configuration.
                removeGlossary(projectManager, param);
                refreshProjectGlossaryPerspective();
                refreshEditor();
            }
        } else {
            showWarningGlossaryOpened();
        }

        return new ModelAndView(new HashMap<String, Object>(), "simpleWuiView");
    }

    /**
     * Clears the field only when the departing service is the one currently held, so removing some
     * other instance leaves the current one in place.
     */
    protected void removeGlossaryService(GlossaryService service) {
        if (getGlossaryService().equals(service)) {
            setGlossaryService(null);
        }
    }

    /**
     * Same rule as removeGlossaryService, applied to the segment preparator.
     */
    protected void removeSegmentPreparatorService(SegmentPreparatorService service) {
        if (service.equals(getSegmentPreparatorService())) {
            setSegmentPreparatorService(null);
        }
    }

    /**
     * Same rule, applied to the terminology connector registry holder.
     */
    protected void removeTerminologyConnectorRegistryServiceHolder(TerminologyConnectorRegistryServiceHolder service) {
        if (getTerminologyConnectorRegistryServiceHolder().equals(service)) {
            setTerminologyConnectorRegistryServiceHolder(null);
        }
    }

}
