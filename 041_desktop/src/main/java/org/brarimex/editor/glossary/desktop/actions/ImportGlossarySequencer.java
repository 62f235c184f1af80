/*
 * Runs a glossary import that may first need a new glossary. The first import result closes the
 * import dialog; if a new glossary was requested, it opens the create-glossary dialog instead of
 * finishing. fsm moves the single state field one step per incoming event, whatever that event
 * was, so calls must come in this order: importGlossaryEvent, then the loadGlossaryDialogData
 * controller event, then createLocalGlossary with a descriptor, then importGlossaryEvent again for
 * the re-run import. Once the glossary exists, the stored original parameter is rewritten to
 * append into it and queued again under the action id given to the constructor. When no new
 * glossary is needed, the first importGlossaryEvent shows the report and goes straight to IDLE.
 */
package org.brarimex.editor.glossary.desktop.actions;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.brarimex.editor.actions.commons.AdditionalServerDataHelper;
import org.brarimex.editor.actions.commons.WuiContext;
import org.brarimex.editor.actions.services.AbstractProgressActionParameter;
import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;
import org.brarimex.editor.actions.services.IWuiContext;
import org.brarimex.editor.actions.services.pending.NullPreprocessor;
import org.brarimex.editor.actions.services.pending.PendingItemHolder;
import org.brarimex.editor.actions.services.sequence.EventParameter;
import org.brarimex.editor.actions.services.sequence.Sequencer;
import org.brarimex.editor.browserwindow.services.FrequentDialog;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.glossary.descriptors.GlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.services.TermImportPolicy;
import org.brarimex.editor.wui.elements.ExecutorCallType;
import org.brarimex.editor.wui.elements.ProjectGrid;
import org.brarimex.editor.wui.elements.TermAdminTable;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.wui.elements.WuiExecutor;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.editor.wui.elements.perspective.TermAdminPerspective;
import org.brarimex.editor.wui.elements.perspective.WuiPerspective;
import org.brarimex.editor.wui.elements.perspective.WuiPerspectiveCollector;

public class ImportGlossarySequencer implements Sequencer {

    /**
     * Two paths exist: START to IDLE directly, or START, GLOSS_CREATION, GLOSS_CREATION_DIALOG,
     * GLOSS_CREATED, IDLE; the switch matches states by name, so declaration order does not
     * matter.
     */
    private enum State {
        GLOSS_CREATED,
        GLOSS_CREATION,
        GLOSS_CREATION_DIALOG,
        IDLE,
        START;
    }

    private static final Log LOG = LogFactory.getLog(ImportGlossarySequencer.class);

    private final String _importGlossaryActionId;

    /**
     * Set only in START's new-glossary branch and read in glossaryCreatedEvent, so the first
     * import's settings can be issued again against the new glossary.
     */
    private ImportGlossaryActionParameter _originalImportGlossaryActionParameter;

    /**
     * Set from outside through setSequencerId and attached to the additional server data of the
     * create-glossary dialog request.
     */
    private String _sequencerId;

    private State state = State.START;

    public ImportGlossarySequencer(String importGlossaryActionId) {
        _importGlossaryActionId = importGlossaryActionId;
    }

    /**
     * Only createLocalGlossary with an ImportGlossaryEventParam advances the machine; the progress
     * parameter is ignored, and the descriptor is the only data passed on, which the
     * GLOSS_CREATION_DIALOG step needs.
     */
    @Override
    public void event(String callerCommandId, IWuiContext sequencerContext, AbstractProgressActionParameter parameter,
            EventParameter eventParameter) {
        if ("createLocalGlossary".equals(callerCommandId)) {
            if (eventParameter instanceof ImportGlossaryEventParam) {
                ImportGlossaryEventParam specificEventParam = (ImportGlossaryEventParam) eventParameter;
                fsm(sequencerContext, null, null, specificEventParam.getDescriptor());
            } else {
                LOG.error("eventParameter should be instance of ImportGlossaryEventParam");
            }
        } else {
            LOG.error("Ignoring event");
        }
    }

    /**
     * Advances the machine with no data; the step expected here is GLOSS_CREATION moving to
     * GLOSS_CREATION_DIALOG after the create-glossary dialog was requested.
     */
    public void event(String callerCommandId, IWuiContext sequencerContext, AbstractWuiControllerParameter parameter,
            EventParameter eventParameter) {

        if ("loadGlossaryDialogData".equals(callerCommandId)) {
            fsm(sequencerContext, null, null, null);
        } else {
            LOG.error("Ignoring event");
        }
    }

    public String getImportGlossaryActionId() {
        return _importGlossaryActionId;
    }

    public String getSequencerId() {
        return _sequencerId;
    }

    public void importGlossaryEvent(WuiContext sequencerContext, ImportGlossaryActionParameter parameter,
            Map<String, Object> additionalParameter) {
        // Stays null when the result map has no importedTerms entry, and then no report dialog is
        // shown; a value that is present must be an Integer or the cast fails.
        Integer importedTerms = null;
        if (additionalParameter.containsKey("importedTerms")) {
            importedTerms = (Integer) additionalParameter.get("importedTerms");
        }
        fsm(sequencerContext, parameter, importedTerms, null);
    }

    /**
     * IDLE is reached only after the import result has been handled, and no state leaves it. Any
     * later event in IDLE only logs an error.
     */
    public boolean isFinished() {
        return state == State.IDLE;
    }

    public void setSequencerId(String sequencerId) {
        _sequencerId = sequencerId;
    }

    /**
     * Closes the parameter's dialog only while it is still open, and only then passes the dialog
     * to createState; parameter must be non-null.
     */
    private void closeImportDialog(IWuiContext sequencerContext, ImportGlossaryActionParameter parameter) {
        WuiDialog dialog = sequencerContext.getWuiElementHolder().getElement(WuiDialog.class);
        if (dialog.isDialogOpened(parameter.getDialogId())) {
            dialog.closeDialog(parameter.getDialogId());
            sequencerContext.createState(dialog);
        }
    }

    private void fsm(IWuiContext sequencerContext, ImportGlossaryActionParameter parameter, Integer importedTerms,
            GlossaryConnectionDescriptor descriptor) {
        // The state alone picks the step and the triggering event is not checked, so each state
        // relies on the argument its expected event supplies: parameter in START and
        // GLOSS_CREATED, descriptor in GLOSS_CREATION_DIALOG.
        switch (state) {
            case START:
                closeImportDialog(sequencerContext, parameter);

                if (parameter.isImportToNewGlossary()) {
                    state = State.GLOSS_CREATION;

                    // Stored so glossaryCreatedEvent can reuse it once the descriptor arrives.
                    setOriginalImportGlossaryActionParameter(parameter);

                    showCreateGlossaryDialog(sequencerContext, parameter);
                } else {
                    state = State.IDLE;

                    if (importedTerms != null) {
                        openReportDialog(sequencerContext, parameter, importedTerms);
                    }

                    if (parameter.isImportToNewGlossary()) {
                        refreshProjectGlossaryPerspective(sequencerContext);
                    } else {
                        refreshTerminologyAdminPerspectiveIfNeeded(sequencerContext);
                    }
                }

                break;

            case GLOSS_CREATION:
                // Only advances; nothing is shown or executed on this step.
                state = State.GLOSS_CREATION_DIALOG;
                break;
            case GLOSS_CREATION_DIALOG:
                state = State.GLOSS_CREATED;

                // Re-runs the import against the new glossary; the next event is expected to be
                // that import's result, handled in GLOSS_CREATED.
                glossaryCreatedEvent(sequencerContext, descriptor);

                break;
            case GLOSS_CREATED:
                state = State.IDLE;

                if (importedTerms != null) {
                    openReportDialog(sequencerContext, parameter, importedTerms);
                }

                if (parameter.isImportToNewGlossary()) {
                    refreshProjectGlossaryPerspective(sequencerContext);
                } else {
                    refreshTerminologyAdminPerspectiveIfNeeded(sequencerContext);
                }

                break;
            default:
                LOG.error("Unexpected event/state combination");
                break;
        }
    }

    private ImportGlossaryActionParameter getOriginalImportGlossaryActionParameter() {
        return _originalImportGlossaryActionParameter;
    }

    private void glossaryCreatedEvent(IWuiContext sequencerContext, GlossaryConnectionDescriptor glossaryConnectionDescriptor) {
        // The stored parameter is changed in place rather than copied.
        ImportGlossaryActionParameter param = getOriginalImportGlossaryActionParameter();

        // Cleared so the re-run counts as an import into an existing glossary; terms are appended
        // and a read-only glossary is allowed.
        param.setImportToNewGlossary(false);
        param.setImportPolicy(TermImportPolicy.APPEND.getValue());
        param.setGlossaryId(glossaryConnectionDescriptor.getGlossaryId());
        // The target locale's code goes into the BL project id field, the same field
        // showCreateGlossaryDialog sent as targetLocale.
        param.setBlProjectId(glossaryConnectionDescriptor.getTargetLocale().getCode());
        param.setAllowImportToReadonlyGlossary(true);

        // Queued under the action id given to the constructor; the pool returns the id that the
        // executor runs as an ACTION.
        PendingItemHolder pendingItem = new PendingItemHolder(getImportGlossaryActionId(), param, new NullPreprocessor());
        String pendingId = sequencerContext.getPendingPoolService().addPendingItem(pendingItem);

        WuiExecutor executor = sequencerContext.getWuiElementHolder().getElement(WuiExecutor.class);

        executor.execute(pendingId, ExecutorCallType.ACTION);

        sequencerContext.createState(executor);
    }

    private void openReportDialog(IWuiContext sequencerContext, ImportGlossaryActionParameter parameter, int importCount) {
        boolean isDesktop = parameter.isDesktop();

        // The body is the count followed by a localized suffix; for example, 12 imported terms
        // give "12" followed by the ImportGlossarySequencer.1 string.
        sequencerContext.displaySimpleMessage(isDesktop, WuiMessageDialogParam.DialogType.INFO,
                Messages.getString("ImportGlossarySequencer.0"), importCount
                + Messages.getString("ImportGlossarySequencer.1"));
    }

    private void refreshProjectGlossaryPerspective(IWuiContext sequencerContext) {
        ProjectGrid projectGrid = sequencerContext.getWuiElementHolder().getElement(ProjectGrid.class);

        // Only the refresh flag is set on the grid here; createState is then called with the
        // changed grid.
        projectGrid.setProjectGlossaryRefreshNeeded(true);
        sequencerContext.createState(projectGrid);
    }

    private void refreshTerminologyAdminPerspectiveIfNeeded(IWuiContext sequencerContext) {
        WuiPerspectiveCollector perspectiveCollector = sequencerContext.getWuiElementHolder().getElement(
                WuiPerspectiveCollector.class);

        // Fetched whether or not it is active: the perspective always goes to createState, but the
        // term table does so only when term administration is the active perspective.
        TermAdminPerspective termAdminPerspective = perspectiveCollector
                .getPerspective(TermAdminPerspective.class);

        WuiPerspective activePerspective = perspectiveCollector.getActivePerspective();
        if (activePerspective instanceof TermAdminPerspective) {
            TermAdminTable termAdminTable = sequencerContext.getWuiElementHolder().getElement(TermAdminTable.class);

            sequencerContext.createState(termAdminTable);
        }

        sequencerContext.createState(termAdminPerspective);
    }

    private void setOriginalImportGlossaryActionParameter(ImportGlossaryActionParameter importGlossaryActionParameter) {
        _originalImportGlossaryActionParameter = importGlossaryActionParameter;
    }

    private void showCreateGlossaryDialog(IWuiContext sequencerContext, AbstractProgressActionParameter parameter) {
        // fsm always passes an ImportGlossaryActionParameter, so this cast holds for its only
        // caller.
        ImportGlossaryActionParameter param = (ImportGlossaryActionParameter) parameter;

        InitDialogData createGlossaryDialog = sequencerContext.getInitDialogDataCollector().getInitDialogData(
                FrequentDialog.NEW_GLOSS);

        // Only the ML project id is given; the other two values are null.
        createGlossaryDialog.updateAlternativeAdditionalData(param.getMlProjectId(), null, null);

        WuiExecutor executor = sequencerContext.getWuiElementHolder().getElement(WuiExecutor.class);

        Map<String, Object> dataMap = new HashMap<String, Object>();
        dataMap.put("initDialogData", createGlossaryDialog);
        dataMap.put("targetLocale", param.getBlProjectId());
        dataMap.put("mlProjectId", param.getMlProjectId());
        dataMap.put("desktop", parameter.isDesktop());
        // This instance's id is added to the parameter's additional server data and sent with the
        // dialog request.
        dataMap.put("additionalServerData",
                AdditionalServerDataHelper.addSequencerId(parameter.getAdditionalServerData(), getSequencerId()));

        // Uses the loadGlossaryDialogData command, the same id the second event overload waits for
        // before it advances.
        Object pendingParameter = sequencerContext.getPendingPoolService().createControllerParameter("loadGlossaryDialogData",
                dataMap);

        String pendingId = sequencerContext.getPendingPoolService().addPendingItem(
                new PendingItemHolder("loadGlossaryDialogData", pendingParameter,
                        new NullPreprocessor()));

        // Runs as a CONTROLLER call, while glossaryCreatedEvent runs its item as an ACTION.
        executor.execute(pendingId, ExecutorCallType.CONTROLLER);

        sequencerContext.createState(executor);

    }
}
