/*
 * Runs a translation-memory search for one segment of an XLIFF document, identified by an index
 * ordinal in the request parameters. checkParam rejects a request without that ordinal.
 * extendedHandle maps the ordinal to a document ordinal, finds the segment and builds a
 * SegmentPreparatorConfig that leverages only unlocked segments and skips the autosuggest,
 * glossary pane and transcheck updates. It then passes the config to the segment preparator
 * service. Errors in the response are shown in an error dialog, and any disconnected TMs or
 * glossaries are queued as pending reconnect actions run through the WUI executor. The service is
 * set and cleared through add/remove methods and read under this object's lock.
 */
package org.brarimex.editor.xliff.mvc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.brarimex.editor.actions.services.pending.NullPreprocessor;
import org.brarimex.editor.actions.services.pending.PendingItemHolder;
import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.commons.error.ErrorMessageHolder;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.spellcheck.services.SpellcheckExceptionHolder;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.elements.ExecutorCallType;
import org.brarimex.editor.wui.elements.WuiExecutor;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.editor.xliff.commons.mvc.AbstractXliffController;
import org.brarimex.editor.xliff.commons.mvc.AbstractXliffControllerParameters;
import org.brarimex.editor.xliff.commons.services.XliffDocumentHolderExtended;
import org.brarimex.editor.xliff.services.DocumentSegmentHolder;
import org.brarimex.editor.xliff.services.segment.SegmentPreparatorConfig;
import org.brarimex.editor.xliff.services.segment.SegmentPreparatorResponse;
import org.brarimex.editor.xliff.services.segment.SegmentPreparatorService;
import org.brarimex.foundation3.xliff.model.XliffSegment;

public class TmSegmentSearchController extends AbstractXliffController {
    /**
     * Read and written only through the synchronized getter and setter; null until
     * addSegmentPreparatorService supplies one, and again after a matching removal.
     */
    private SegmentPreparatorService _segmentPreparatorService;

    @Override
    public Class<?> getParameterClass() {
        return TmSegmentSearchParameters.class;
    }

    /**
     * Acts only when anyErrorExists reports an error. It then shows one combined message and
     * queues reconnection for the disconnected TM ids and glossary ids. Disconnected ids in a
     * response without errors are ignored.
     */
    private void checkForErrors(BlProject blProject, SegmentPreparatorResponse response) {
        List<? extends ErrorMessageHolder> tmErrors = response.getTmErrors();
        List<? extends ErrorMessageHolder> glossaryErrors = response.getGlossaryErrors();
        SpellcheckExceptionHolder spellcheckExceptionHolder = response.getSpellcheckExceptionHolder();
        // The single spellcheck holder is wrapped in a one-element list so all three error sources
        // share a list form; a null holder becomes an empty list.
        List<? extends ErrorMessageHolder> spellErrors =
            spellcheckExceptionHolder != null ? Arrays.asList(spellcheckExceptionHolder) : new ArrayList<ErrorMessageHolder>();
        if (getSegmentPreparatorService().anyErrorExists(tmErrors, glossaryErrors, spellErrors)) {
            String message = getSegmentPreparatorService().createTranslationBucketErrorMessage(tmErrors,
                                                                                               glossaryErrors,
                                                                                               spellErrors,
                                                                                               response.getGeneralTranslationErrorMessage());
            Set<String> disconnectedTmIds = response.getDiconnectedTmIds();
            Set<String> disconnectedGlossIds = response.getDisconnectedGlossIds();
            displaySimpleMessage(WuiMessageDialogParam.DialogType.ERROR, WuiMessageDialogParam.ERROR_TITLE_VIEWABLE,
                                 message);
            // Both reconnections can be queued in one call, each as its own pending action.
            if (CollectionUtils.isNotEmpty(disconnectedTmIds)) {
                reconnectTm(blProject, disconnectedTmIds);
            }
            if (CollectionUtils.isNotEmpty(disconnectedGlossIds)) {
                reconnectGlossary(blProject, disconnectedGlossIds);
            }
        }
    }

    private synchronized SegmentPreparatorService getSegmentPreparatorService() {
        return _segmentPreparatorService;
    }

    /**
     * Packs the glossary ids, project id, target locale and a notification flag into the data map
     * for reconnectGlossaryAction. It registers that map as a pending item and has the WUI
     * executor run it by pending id. createState then records the executor state for the response.
     */
    private void reconnectGlossary(BlProject blProject, Set<String> disconnectedGlossIds) {
        MlProject mlProject = blProject.getMlProject();
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("glossaryIds", disconnectedGlossIds);
        dataMap.put("mlProjectId", mlProject.getProjectId());
        dataMap.put("targetLocale", blProject.getTargetLanguage());
        dataMap.put("showNotificationFirst", true);
        Object pendingParameter =
            getPendingPoolService().createActionParameter("reconnectGlossaryAction", dataMap);
        PendingItemHolder pendingItemHolder =
            new PendingItemHolder("reconnectGlossaryAction", pendingParameter, new NullPreprocessor());
        String pendingId = getPendingPoolService().addPendingItem(pendingItemHolder);
        WuiExecutor executor = getWuiElementHolder().getElement(WuiExecutor.class);
        executor.execute(pendingId, ExecutorCallType.ACTION);
        createState(executor);
    }

    /**
     * Same flow as reconnectGlossary, with the action reconnectTmAction and the ids stored under
     * the key tmIds.
     */
    private void reconnectTm(BlProject blProject, Set<String> tmIds) {
        MlProject mlProject = blProject.getMlProject();
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("tmIds", tmIds);
        dataMap.put("mlProjectId", mlProject.getProjectId());
        dataMap.put("targetLocale", blProject.getTargetLanguage());
        dataMap.put("showNotificationFirst", true);
        Object pendingParameter =
            getPendingPoolService().createActionParameter("reconnectTmAction", dataMap);
        PendingItemHolder pendingItemHolder =
            new PendingItemHolder("reconnectTmAction", pendingParameter, new NullPreprocessor());
        String pendingId = getPendingPoolService().addPendingItem(pendingItemHolder);
        WuiExecutor executor = getWuiElementHolder().getElement(WuiExecutor.class);
        executor.execute(pendingId, ExecutorCallType.ACTION);
        createState(executor);
    }

    private synchronized void setSegmentPreparatorService(SegmentPreparatorService segmentPreparatorService) {
        this._segmentPreparatorService = segmentPreparatorService;
    }

    /**
     * Replaces any previously set service instance.
     */
    protected void addSegmentPreparatorService(SegmentPreparatorService service) {
        setSegmentPreparatorService(service);
    }

    @Override
    protected void checkParam(AbstractXliffControllerParameters parameter, Bilingment document)
        throws ControllerServiceException {
        TmSegmentSearchParameters segmentSearchParameters = (TmSegmentSearchParameters) parameter;
        Integer indexOrdinal = segmentSearchParameters.getIndexOrdinal();
        // Only presence is checked here; the ordinal's range is not validated, so out-of-range
        // values reach getDocOrdinal and findSegment.
        if (indexOrdinal == null) {
            throw new ControllerServiceException("indexOrdinal is empty");
        }
    }

    @Override
    protected ModelAndView extendedHandle(AbstractXliffControllerParameters parameter,
                                          XliffDocumentHolderExtended xliffHolder)
        throws ControllerServiceException {
        TmSegmentSearchParameters segmentSearchParameters = (TmSegmentSearchParameters) parameter;
        Integer indexOrdinal = segmentSearchParameters.getIndexOrdinal();
        // The request's index ordinal is converted to the document ordinal used to look up the
        // segment; both values are kept in the DocumentSegmentHolder.
        int docOrdinal = getDocOrdinal(xliffHolder, indexOrdinal);
        XliffSegment segment = findSegment(xliffHolder, docOrdinal);

        String filename = xliffHolder.getFilename();
        DocumentSegmentHolder segmentHolder = new DocumentSegmentHolder(segment, docOrdinal, indexOrdinal, filename);
        // A locked segment gets leverage=false and intrusiveness NONE, and an unlocked one gets
        // leverage=true and ALWAYS.
        boolean leverage = segment.isLocked() ? false : true;
        SegmentPreparatorConfig.LeverageIntrusivenessLevel intrusivenessLevel =
            segment.isLocked() ? SegmentPreparatorConfig.LeverageIntrusivenessLevel.NONE
                               : SegmentPreparatorConfig.LeverageIntrusivenessLevel.ALWAYS;

        SegmentPreparatorConfig segmentPreparatorConfig = new SegmentPreparatorConfig();
        segmentPreparatorConfig.setDocumentSegmentHolder(segmentHolder);
        segmentPreparatorConfig.setXliffHolder(xliffHolder);
        segmentPreparatorConfig.setLeverage(leverage);
        segmentPreparatorConfig.setIntrusivenessOfLeverage(intrusivenessLevel);
        // Leverage results are shown, while the three skip flags keep this request from refreshing
        // autosuggest, the glossary pane and transcheck.
        segmentPreparatorConfig.setShowLeverageResults(true);
        segmentPreparatorConfig.setSkipAutosuggestUpdating(true);
        segmentPreparatorConfig.setSkipGlossaryPaneUpdating(true);
        segmentPreparatorConfig.setSkipTranscheckUpdating(true);

        SegmentPreparatorResponse preparatorResponse = getSegmentPreparatorService().prepareSegment(segmentPreparatorConfig);
        // The error dialog and any reconnect actions are issued before the editor element states
        // are collected below.
        checkForErrors(xliffHolder.getBlProject(), preparatorResponse);
        createStates(getWuiElementHolder().getElements(xliffHolder.getWuiElementGroup().getEditorElements()));
        // The model is empty; the response is built on the element states created above.
        return new ModelAndView(new HashMap<>(0), "simpleWuiView");
    }

    protected void removeSegmentPreparatorService(SegmentPreparatorService service) {
        // Clears the field only when the removed service is the one currently held, so removing an
        // older instance leaves a newer one in place.
        if (service.equals(getSegmentPreparatorService())) {
            setSegmentPreparatorService(null);
        }
    }
}
