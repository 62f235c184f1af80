/*
 * Finishes a prolonged segment preparation when the client asks for its remaining data. It asks
 * the preparator service for the result of the operation named in the parameter, passing a fixed
 * timeout. It then reports TM, glossary and spellcheck errors in a message dialog and queues
 * reconnect actions for any disconnected TMs or glossaries. Finally it either refreshes every
 * editor UI element or, if the preparation was cancelled, only clears the busy indicators on the
 * TM and term lookup panes. Each UI change is recorded with the base controller's createState, and
 * the response is always the same empty simpleWuiView.
 */
package org.brarimex.editor.xliff.segment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.brarimex.editor.actions.pending.DialogCloserControllerParameter;
import org.brarimex.editor.actions.services.pending.NullPreprocessor;
import org.brarimex.editor.actions.services.pending.PendingItemHolder;
import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.browserwindow.services.FrequentDialog;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.commons.error.ErrorMessageHolder;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.spellcheck.services.SpellcheckExceptionHolder;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.elements.ExecutorCallType;
import org.brarimex.editor.wui.elements.SingleTermLookup;
import org.brarimex.editor.wui.elements.SingleTmLookup;
import org.brarimex.editor.wui.elements.TermLookupPane;
import org.brarimex.editor.wui.elements.TmLookupTable;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.wui.elements.WuiExecutor;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.editor.xliff.commons.mvc.AbstractXliffController;
import org.brarimex.editor.xliff.commons.mvc.AbstractXliffControllerParameters;
import org.brarimex.editor.xliff.commons.services.XliffDocumentHolderExtended;
import org.brarimex.editor.xliff.services.segment.SegmentPreparatorResponse;
import org.brarimex.editor.xliff.services.segment.SegmentPreparatorService;

public class RemainingSegmentDataController extends AbstractXliffController {

    /**
     * Passed unchanged as the timeout argument of prepareSegment; its unit is whatever that
     * service uses.
     */
    protected static final int OPERATION_TIMEOUT = 15000;
    /**
     * Set and cleared at runtime through addSegmentPreparatorService and
     * removeSegmentPreparatorService; reads and writes go through synchronized accessors so a
     * change made on one thread is seen by request threads.
     */
    private SegmentPreparatorService _segmentPreparatorService;

    public Class<?> getParameterClass() {
        return RemainingSegmentDataParameter.class;
    }

    /**
     * Collects the TM and glossary error lists plus at most one spellcheck holder, which is
     * wrapped in a one-element list or replaced by an empty list when absent. The dialog and
     * reconnects happen only when anyErrorExists reports an error in those three lists; the
     * general translation message on its own never opens the dialog, it is only folded into the
     * text.
     */
    private void checkAndDisplayErrors(SegmentPreparatorResponse results, BlProject blProject) {
        // Prepare error parameters
        List<? extends ErrorMessageHolder> tmErrors = results.getTmErrors();
        List<? extends ErrorMessageHolder> glossaryErrors = results.getGlossaryErrors();
        List<? extends ErrorMessageHolder> spellcheckErrors = new ArrayList<SpellcheckExceptionHolder>();
        String generalErrorMessage = results.getGeneralTranslationErrorMessage();
        if (results.getSpellcheckExceptionHolder() != null) {
            spellcheckErrors = Arrays.asList(results.getSpellcheckExceptionHolder());
        }
        if (this.getSegmentPreparatorService().anyErrorExists(tmErrors, glossaryErrors, spellcheckErrors)) {

            Set<String> disconnectedTmIds = results.getDiconnectedTmIds();
            Set<String> disconnectedGlossIds = results.getDisconnectedGlossIds();

            // Show errors
            String message = this.getSegmentPreparatorService().createTranslationBucketErrorMessage(tmErrors,
                    glossaryErrors, spellcheckErrors, generalErrorMessage);

            showErrors(message);

            // Reconnect engines if needed
            if (CollectionUtils.isNotEmpty(disconnectedTmIds)) {
                reconnectTm(blProject, disconnectedTmIds);
            }
            if (CollectionUtils.isNotEmpty(disconnectedGlossIds)) {
                reconnectGlossary(blProject, disconnectedGlossIds);
            }
        }
    }

    private synchronized SegmentPreparatorService getSegmentPreparatorService() {
        return this._segmentPreparatorService;
    }

    /**
     * Packs the glossary ids, the ML project id, the target locale and a notification flag into a
     * map. It turns the map into an action parameter, registers it as a pending item, and has the
     * WuiExecutor run that pending id as an ACTION; createState then records the executor change
     * for the client. The action name appears twice, for the parameter and for the holder, and
     * both must name the same action.
     */
    private void reconnectGlossary(BlProject blProject, Set<String> disconnectedGlossIds) {
        MlProject mlProject = blProject.getMlProject();
        Map<String, Object> dataMap = new HashMap<String, Object>();
        dataMap.put("glossaryIds", disconnectedGlossIds);
        dataMap.put("mlProjectId", mlProject.getProjectId());
        dataMap.put("targetLocale", blProject.getTargetLanguage());
        dataMap.put("showNotificationFirst", true);

        Object pendingParameter = this.getPendingPoolService().createActionParameter("reconnectGlossaryAction", dataMap);
        PendingItemHolder pendingItemHolder = new PendingItemHolder("reconnectGlossaryAction", pendingParameter,
                new NullPreprocessor());
        String pendingId = getPendingPoolService().addPendingItem(pendingItemHolder);

        WuiExecutor executor = this.getWuiElementHolder().getElement(WuiExecutor.class);
        executor.execute(pendingId, ExecutorCallType.ACTION);
        createState(executor);
    }

    /**
     * Same steps as reconnectGlossary, but the ids go under the tmIds key and the
     * reconnectTmAction action is queued.
     */
    private void reconnectTm(BlProject blProject, Set<String> tmIds) {
        MlProject mlProject = blProject.getMlProject();
        Map<String, Object> dataMap = new HashMap<String, Object>();
        dataMap.put("tmIds", tmIds);
        dataMap.put("mlProjectId", mlProject.getProjectId());
        dataMap.put("targetLocale", blProject.getTargetLanguage());
        dataMap.put("showNotificationFirst", true);

        Object pendingParameter = this.getPendingPoolService().createActionParameter("reconnectTmAction", dataMap);
        PendingItemHolder pendingItemHolder = new PendingItemHolder("reconnectTmAction", pendingParameter,
                new NullPreprocessor());
        String pendingId = getPendingPoolService().addPendingItem(pendingItemHolder);

        WuiExecutor executor = this.getWuiElementHolder().getElement(WuiExecutor.class);
        executor.execute(pendingId, ExecutorCallType.ACTION);
        createState(executor);
    }

    /**
     * Records a new state for every element listed as an editor element in this document's WUI
     * element group, not just the lookup panes.
     */
    private void refreshEditorElements(XliffDocumentHolderExtended xliffHolder) {
        createStates(getWuiElementHolder().getElements(xliffHolder.getWuiElementGroup().getEditorElements()));
    }

    /**
     * The parameter's document id is the key of the sub-element in the term lookup pane; state is
     * recorded only when that entry still exists.
     */
    private void removeTermBusyIndicator(RemainingSegmentDataParameter param) {
        TermLookupPane termLookup =
                this.getWuiElementHolder().getElement(TermLookupPane.class);
        SingleTermLookup singleTermLookup = termLookup.getSubElement(param.getDocId());
        // It can be remove from lookup table while calculating in background.
        if (singleTermLookup != null) {
            singleTermLookup.setShowBusyIndicator(false);
            createState(termLookup);
        }
    }

    /**
     * Mirrors removeTermBusyIndicator for the TM lookup table, keyed by the same document id.
     */
    private void removeTmBusyIndicator(RemainingSegmentDataParameter param) {
        TmLookupTable tmLookup =
                this.getWuiElementHolder().getElement(TmLookupTable.class);
        SingleTmLookup singleTmLookup = tmLookup.getSubElement(param.getDocId());
        // It can be remove from lookup table while calculating in background.
        if (singleTmLookup != null) {
            singleTmLookup.setShowBusyIndicator(false);
            createState(tmLookup);
        }
    }

    private synchronized void setSegmentPreparatorService(SegmentPreparatorService segmentPreparatorService) {
        this._segmentPreparatorService = segmentPreparatorService;
    }

    /**
     * Shows the message only when no dialog is open, so an error that arrives while another dialog
     * is showing is not displayed. A dialogCloser pending item bound to the new dialog id becomes
     * the OK button's CONTROLLER callback. The dialog is opened and recorded first, then filled
     * with the error content and recorded again, so the client receives both states in that order.
     */
    private void showErrors(String message) {
        WuiDialog messageDialog = this.getWuiElementHolder().getElement(WuiDialog.class);
        if (messageDialog.getOpenedDialogs().isEmpty()) {
            InitDialogData initDialogData =
                    getInitDialogDataCollector().getInitDialogData(FrequentDialog.MESSAGE);
            // Raises the standard message dialog's minimum height to 200 so longer error texts
            // fit.
            initDialogData.setMinHeight(200);
            DialogCloserControllerParameter dialogCloserParameter = new DialogCloserControllerParameter();
            dialogCloserParameter.setDialogId(initDialogData.getDialogId());
            String pendingId =
                    this.getPendingPoolService().addPendingItem(
                            new PendingItemHolder("dialogCloser", dialogCloserParameter, new NullPreprocessor()));
            messageDialog.openDialog(initDialogData);
            createState(messageDialog);

            messageDialog.updateMessageDialog(
                    initDialogData.getDialogId(),
                    new WuiMessageDialogParam(pendingId, ExecutorCallType.CONTROLLER, WuiMessageDialogParam.DialogType.ERROR,
                            WuiMessageDialogParam.ERROR_TITLE_VIEWABLE, message.toString(), new String[] {
                                WuiMessageDialogParam.OK_BUTTON_VIEWABLE }));
            createState(messageDialog);
        }
    }

    protected void addSegmentPreparatorService(SegmentPreparatorService service) {
        setSegmentPreparatorService(service);
    }

    /**
     * Rejects a request whose prolonged operation id is null or empty with a
     * ControllerServiceException, since prepareSegment needs that id to find the result.
     */
    protected void checkParam(AbstractXliffControllerParameters parameter, Bilingment document)
            throws ControllerServiceException {
        RemainingSegmentDataParameter param = (RemainingSegmentDataParameter) parameter;
        if (StringUtils.isEmpty(param.getProlongedOperationId())) {
            throw new ControllerServiceException("Null prolongedOperationId", false);
        }
    }

    /**
     * Fetches the preparation result, shows errors and queues reconnects first, then updates the
     * editor according to whether the preparation was cancelled. The project passed to the error
     * check comes from the document holder, not from the parameter.
     */
    protected ModelAndView extendedHandle(AbstractXliffControllerParameters parameter,
            XliffDocumentHolderExtended xliffHolder) throws ControllerServiceException {
        RemainingSegmentDataParameter param = (RemainingSegmentDataParameter) parameter;
        SegmentPreparatorResponse results =
                this.getSegmentPreparatorService().prepareSegment(param.getProlongedOperationId(), OPERATION_TIMEOUT);

        // Call the method to check errors
        checkAndDisplayErrors(results, xliffHolder.getBlProject());

        // A completed preparation changes segment content, so all editor elements are refreshed;
        // after a cancellation only the two busy indicators are cleared and the other elements
        // keep their state.
        if (!results.isPreparationCancelled()) {
            refreshEditorElements(xliffHolder);
        }
        else {
            this.removeTmBusyIndicator(param);
            this.removeTermBusyIndicator(param);
        }
        // The model is always empty; the client picks up the changes from the states recorded
        // above.
        return new ModelAndView(new HashMap<String, Object>(0), "simpleWuiView");
    }

    /**
     * Clears the field only when the departing service equals the current one, so removing an old
     * instance after a newer one was added leaves the newer one in place; the argument must be
     * non-null because equals is called on it.
     */
    protected void removeSegmentPreparatorService(SegmentPreparatorService service) {
        if (service.equals(getSegmentPreparatorService())) {
            setSegmentPreparatorService(null);
        }
    }
}
