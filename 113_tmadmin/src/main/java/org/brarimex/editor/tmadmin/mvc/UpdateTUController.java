/*
 * Saves an edited unit and then moves the active segment of the TmAdminTable. internalHandle
 * validates the request with checkParam and turns the navigation integer into a
 * TmSegmentNavigation. It then calls updateCurrentTu, which builds content through
 * SegmentUpdaterService, writes it through the TmAdmin service, stores a misc item holding the
 * edit status, and pushes the reloaded, transformed segment into the table. If content creation
 * yields nothing, the param is registered in the pending pool with BadTagsPreprocessor, a
 * three-button warning is shown, and the navigation is skipped. The two services are attached and
 * detached through add/remove methods, and their fields are read and written only through
 * synchronized accessors.
 */
package org.brarimex.editor.tmadmin.mvc;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.actions.services.pending.DialogResponse;
import org.brarimex.editor.actions.services.pending.ParameterPreprocessor;
import org.brarimex.editor.actions.services.pending.ParameterPreprocessorResponse;
import org.brarimex.editor.actions.services.pending.PendingException;
import org.brarimex.editor.actions.services.pending.PendingItemHolder;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.preferences.services.items.PlaceablesProjectConfigurationItem;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.tm.services.TmConnector;
import org.brarimex.editor.tmadmin.services.EditStatusType;
import org.brarimex.editor.tmadmin.services.TmAdminServiceException;
import org.brarimex.editor.tmadmin.services.TmRegistryData;
import org.brarimex.editor.tmadmin.services.localcache.TmMiscItem;
import org.brarimex.editor.transform.services.SegmentTransformerService;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.elements.ErrorElement;
import org.brarimex.editor.wui.elements.ExecutorCallType;
import org.brarimex.editor.wui.elements.TmAdminTable;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.editor.wui.elements.WuiSegmentData;
import org.brarimex.editor.wui.elements.perspective.TmSegmentScope;
import org.brarimex.editor.wui.services.WuiElement;
import org.brarimex.editor.xliff.services.TranslatableContentItem;
import org.brarimex.editor.xliff.services.segment.SegmentUpdaterService;
import org.brarimex.editor.xliff.services.segment.TranslatableContentCreationResult;
import org.brarimex.tm3.api.XliffTmSegment;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpdateTUController extends AbstractTmAdminController {

    /**
     * Maps the pressed button of the bad-tags dialog onto flags of the same UpdateTUParam. Button
     * 0 means fix manually, button 1 deletes bad tags for this request, and button 2 also asks for
     * deletion on every later request. The dialog is closed for each accepted button.
     */
    private static final class BadTagsPreprocessor implements ParameterPreprocessor {

        @Override
        public ParameterPreprocessorResponse processParameter(Object parameter, DialogResponse dialogResponse)
                throws PendingException {
            // The cast relies on the pending item having been created with an UpdateTUParam, as
            // showTagWarningDialog does.
            UpdateTUParam param = (UpdateTUParam) parameter;
            ParameterPreprocessorResponse response = new ParameterPreprocessorResponse();
            response.setCloseMessageDialog(true);
            switch (dialogResponse.getPressedKey()) {
            case 0:
                // manual
                param.setNavigation(TmSegmentNavigation.STAY.getOrderOrdinal());
                param.setManallyFixingTags(true);
                response.setSkipFuther(true);
                break;
            case 1:
                // just once
                param.setDeleteBadTags(true);
                param.setManallyFixingTags(false);
                break;
            case 2:
                // forever
                param.setDeleteBadTags(true);
                // This flag is written into the application configuration later by
                // processFixParameter.
                param.setAlwaysDeleteBadTags(true);
                param.setManallyFixingTags(false);
                break;
            default:
                // Only buttons 0 to 2 exist in the dialog built by showTagWarningDialog, so any
                // other index is rejected.
                throw new PendingException(
                    String.format("unsuported pressed key parameter: %s", dialogResponse.getPressedKey()));
            }
            return response;
        }
    }

    private static final Logger LOG = LoggerFactory.getLogger(UpdateTUController.class);

    protected static final String CONTENT_ITEM_SHOULD_BE_SENT = "contentItem should be sent";

    protected static final String EDIT_STATUS_SHOULD_BE_SENT = "editStatus should be sent";

    protected static final String JUMP_EDIT_STATUS_SHOULD_BE_SENT = "jumpEditStatus should be sent";

    protected static final String JUMP_TU_ID_SHOULD_BE_SENT = "jumpTuId should be sent";

    protected static final String MISC_ITEM = "miscItem";

    protected static final String OPERATION_TYPE = "operationType";

    protected static final String SEGMENT = "segment";

    protected static final String TU_CAN_NOT_BE_EMPTY_VIEWABLE = Messages.getString("UpdateTUController.0");

    protected static final String WARNING_MESSAGE_VIEWABLE = Messages.getString("UpdateTUController.7");

    protected static final String WARNING_TITLE_VIEWABLE = Messages.getString("UpdateTUController.6");

    private SegmentTransformerService _segmentTransformerService;

    private SegmentUpdaterService _segmentUpdaterService;

    @Override
    public Class<?> getParameterClass() {
        return UpdateTUParam.class;
    }

    /**
     * provideNavigation runs first, so an out-of-range navigation value fails before any field
     * check. For every navigation, a non-null tuId requires content items that are non-null and
     * non-empty, plus an edit status. An empty array gets the localized message, while missing
     * fields get plain ones. Only JUMP has extra demands that apply even without a tuId.
     */
    private void checkParam(UpdateTUParam param) {
        TranslatableContentItem[] contentItems = param.getContentItems();
        String editStatusString = param.getEditStatus();
        String jumpEditStatusString = param.getJumpEditStatus();
        String jumpTuId = param.getJumpTuId();
        String tuId = param.getTuId();

        switch (provideNavigation(param.getNavigation())) {
        case STAY:
            if (tuId != null) {
                if (contentItems == null) {
                    throw new ControllerServiceException(CONTENT_ITEM_SHOULD_BE_SENT);
                }
                if (contentItems.length == 0) {
                    throw new ControllerServiceException(TU_CAN_NOT_BE_EMPTY_VIEWABLE, true);
                }
                if (editStatusString == null) {
                    throw new ControllerServiceException(EDIT_STATUS_SHOULD_BE_SENT);
                }
            }
            break;
        case EXIT:
            if (tuId != null) {
                if (contentItems == null) {
                    throw new ControllerServiceException(CONTENT_ITEM_SHOULD_BE_SENT);
                }
                if (contentItems.length == 0) {
                    throw new ControllerServiceException(TU_CAN_NOT_BE_EMPTY_VIEWABLE, true);
                }
                if (editStatusString == null) {
                    throw new ControllerServiceException(EDIT_STATUS_SHOULD_BE_SENT);
                }
            } else {
                // EXIT without a tuId is tolerated: internalHandle then skips the save and still
                // closes the active segment.
                LOG.warn("tuId must be sent");
            }
            break;
        case PREVIOUS:
        case NEXT:
            if (tuId != null) {
                if (contentItems == null) {
                    throw new ControllerServiceException(CONTENT_ITEM_SHOULD_BE_SENT);
                }
                if (contentItems.length == 0) {
                    throw new ControllerServiceException(TU_CAN_NOT_BE_EMPTY_VIEWABLE, true);
                }
                if (editStatusString == null) {
                    throw new ControllerServiceException(EDIT_STATUS_SHOULD_BE_SENT);
                }
            }
            break;
        case JUMP:
            if (tuId != null) {
                if (contentItems == null) {
                    throw new ControllerServiceException(CONTENT_ITEM_SHOULD_BE_SENT);
                }
                if (contentItems.length == 0) {
                    throw new ControllerServiceException(TU_CAN_NOT_BE_EMPTY_VIEWABLE, true);
                }
                if (editStatusString == null) {
                    throw new ControllerServiceException(EDIT_STATUS_SHOULD_BE_SENT);
                }
            }

            // These jump-target checks run whether or not a tuId was sent.
            if (jumpEditStatusString == null) {
                throw new ControllerServiceException(JUMP_EDIT_STATUS_SHOULD_BE_SENT);
            }

            if (jumpTuId == null) {
                throw new ControllerServiceException(JUMP_TU_ID_SHOULD_BE_SENT);
            }
            break;
        default:
            break;
        }
    }

    /**
     * Records the current active ordinal and scope as the segment to close, then clears the active
     * segment. The value -1L is the "none active" marker that isThereActiveTu tests for.
     */
    private void exitProcessing(TmAdminTable tmAdmin) {
        tmAdmin.setSegmentToCloseOrdinal(tmAdmin.getActiveSegmentOrdinal());
        tmAdmin.setSegmentToCloseScope(tmAdmin.getActiveSegmentScope());
        tmAdmin.setActiveSegment(-1L, null);
    }

    /**
     * The service fields are written by the add/remove methods and read while requests are
     * handled; synchronizing both sides gives reads a consistent view.
     */
    private synchronized SegmentTransformerService getSegmentTransformerService() {
        return _segmentTransformerService;
    }

    private synchronized SegmentUpdaterService getSegmentUpdaterService() {
        return _segmentUpdaterService;
    }

    /**
     * Only null and -1 count as "no active unit"; any other value, including 0, counts as active.
     */
    private boolean isThereActiveTu(Long activeTuOrdinal) {
        return (activeTuOrdinal != null) && (activeTuOrdinal != -1);
    }

    /**
     * The target comes from jumpIndexOrdinal, not jumpTuId. A jumpEditStatus that names no
     * TmSegmentScope gives a null scope.
     */
    private void jumpProcessing(UpdateTUParam param, TmAdminTable tmAdmin) throws ControllerServiceException {
        tmAdmin.setActiveSegment(param.getJumpIndexOrdinal(), provideScope(param.getJumpEditStatus()));
    }

    /**
     * Steps through each unit's source and then its target, wrapping at the end. With a shown
     * count of 5: (3, SOURCE) goes to (3, TARGET), (3, TARGET) goes to (4, SOURCE), and (5,
     * TARGET) wraps to (1, SOURCE). A null scope takes the else branch and goes to TARGET of the
     * same ordinal. With no active unit it starts at (1, SOURCE).
     */
    private void nextProcessing(TmRegistryData tmRegistryData, TmAdminTable tmAdmin, Long currentFilterOrdinal,
        TmSegmentScope scope) {
        if (!isThereActiveTu(currentFilterOrdinal)) {
            tmAdmin.setActiveSegment(1L, TmSegmentScope.SOURCE);
            return;
        }
        if (scope == TmSegmentScope.TARGET) {
            long nextFilterOrdinal;
            // Unboxing is safe here because isThereActiveTu has already rejected null.
            if (currentFilterOrdinal < tmRegistryData.getShownTuCount()) {
                nextFilterOrdinal = currentFilterOrdinal + 1;
            } else {
                nextFilterOrdinal = 1;
            }
            tmAdmin.setActiveSegment(nextFilterOrdinal, TmSegmentScope.SOURCE);
        } else {
            tmAdmin.setActiveSegment(currentFilterOrdinal, TmSegmentScope.TARGET);
        }
    }

    /**
     * The mirror of nextProcessing. (3, TARGET) goes to (3, SOURCE), (3, SOURCE) goes to (2,
     * TARGET), and (1, SOURCE) wraps to the TARGET of the last shown unit. A null scope goes to
     * SOURCE of the same ordinal.
     */
    private void previousProcessing(TmRegistryData tmRegistryData, TmAdminTable tmAdmin, Long currentFilterOrdinal,
        TmSegmentScope scope) {
        if (!isThereActiveTu(currentFilterOrdinal)) {
            tmAdmin.setActiveSegment(1L, TmSegmentScope.SOURCE);
            return;
        }
        if (scope == TmSegmentScope.SOURCE) {
            long previousFilterOrdinal;
            if (currentFilterOrdinal > 1) {
                previousFilterOrdinal = currentFilterOrdinal - 1;
            } else {
                previousFilterOrdinal = tmRegistryData.getShownTuCount();
            }
            tmAdmin.setActiveSegment(previousFilterOrdinal, TmSegmentScope.TARGET);
        } else {
            tmAdmin.setActiveSegment(currentFilterOrdinal, TmSegmentScope.SOURCE);
        }
    }

    /**
     * Decides whether bad tags are removed: true if this request asked for it (dialog button 1 or
     * 2) or if the configuration always asks. The configuration flag is only ever switched on, and
     * it is saved only on that change, never switched off here.
     */
    private boolean processFixParameter(UpdateTUParam param) {
        UpdatableConfigurationItemHolder currentApplicationItemHolder =
                getProjectManager().getCurrentApplicationConfigurationItemHolder();
        PlaceablesProjectConfigurationItem tagsItem =
        currentApplicationItemHolder.getProjectConfigurationItem(PlaceablesProjectConfigurationItem.class);

        if ((tagsItem.isAlwaysDeleteBadTags() == false) && (param.isAlwaysDeleteBadTags() == true)) {
            tagsItem.setAlwaysDeleteBadTags(true);
            currentApplicationItemHolder.updateProjectConfigurationItem(tagsItem);
        }

        return (param.isDeleteBadTags()) || (tagsItem.isAlwaysDeleteBadTags());
    }

    /**
     * Accepts 0 up to values().length - 1 and indexes the ordinal-sorted array, so the integer
     * equals the order ordinal. For example, 2 gives NEXT and 4 gives JUMP, while -1 or 5 throws.
     */
    private TmSegmentNavigation provideNavigation(int navigationInt) {
        if ((TmSegmentNavigation.values().length - 1 >= navigationInt) && (navigationInt >= 0)) {
            return TmSegmentNavigation.sortedValues()[navigationInt];
        } else {
            throw new ControllerServiceException("Invalid navigation value");
        }
    }

    /**
     * Returns null for a null or empty status and for a name that matches no TmSegmentScope
     * constant; the latter is logged at info level instead of thrown. The match is exact and
     * case-sensitive because it uses valueOf.
     */
    private TmSegmentScope provideScope(String editStatus) throws ControllerServiceException {
        TmSegmentScope scope = null;
        if (StringUtils.isNotEmpty(editStatus)) {
            try {
                scope = TmSegmentScope.valueOf(editStatus);
            } catch (IllegalArgumentException e) {
                if (LOG.isInfoEnabled()) {
                    LOG.info(String.format("%s is a part of segment which can't be changed", editStatus), e);
                }
            }
        }
        return scope;
    }

    /**
     * A null result from findSegmentById is passed through to the caller. Service exceptions are
     * logged and rethrown as ControllerServiceException with a localized prefix.
     */
    private XliffTmSegment provideSegment(TmRegistryData tmRegistryData, String tuId) throws ControllerServiceException {
        try {
            return getTmAdminService().findSegmentById(tmRegistryData.getTmConnector(), tuId);
        } catch (TmAdminServiceException e) {
            LOG.error(e.getMessage(), e);
            throw new ControllerServiceException(Messages.getString("UpdateTUController.4") //$NON-NLS-1$
            + e.getLocalizedMessage(), true);
        }
    }

    private synchronized void setSegmentTransformerService(SegmentTransformerService segmentTransformerService) {
        this._segmentTransformerService = segmentTransformerService;
    }

    private synchronized void setSegmentUpdaterService(SegmentUpdaterService segmentUpdaterService) {
        this._segmentUpdaterService = segmentUpdaterService;
    }

    /**
     * The pending id returned for this command id, param and preprocessor is handed to the dialog,
     * so the button pressed can be routed back to BadTagsPreprocessor. The three labels are in
     * button order 0, 1, 2, matching its switch cases.
     */
    private void showTagWarningDialog(UpdateTUParam param) {
        String pendingId = getPendingPoolService().addPendingItem(
            new PendingItemHolder(getCommandId(), param, new BadTagsPreprocessor()));
        displayMessage(new WuiMessageDialogParam(pendingId, ExecutorCallType.CONTROLLER,
                WuiMessageDialogParam.DialogType.WARNING, WARNING_TITLE_VIEWABLE, WARNING_MESSAGE_VIEWABLE, true, 0, 0,
                new String[] { Messages.getString("UpdateTUController.8"), Messages.getString("UpdateTUController.9"),
                        Messages.getString("UpdateTUController.10") }));
    }

    /**
     * Returns true when the unit was saved or when there was nothing to save (null tuId), and
     * false when content creation failed and the warning dialog was shown instead. It throws if
     * the registry data is null or if the segment cannot be found before or after the edit.
     */
    private boolean updateCurrentTu(TmRegistryData tmRegistryData, String tmId, String tuId, UpdateTUParam param) {
        String editStatus = param.getEditStatus();
        if (tmRegistryData == null) {
            throw new TmAdminServiceException(
                    String.format("Tm for specified tmId (%s) has been already closed", tmId));
        }
        TmConnector connector = tmRegistryData.getTmConnector();
        boolean doNotUpdate = false;
        if (tuId == null) {
            if (LOG.isInfoEnabled()) {
                LOG.info("No tu is updated");
            }
        } else {
            // The stored segment is fetched first because its source is needed to build the new
            // content from the submitted items.
            XliffTmSegment tmSegment = provideSegment(tmRegistryData, tuId);
            if (tmSegment == null) {
                throw new TmAdminServiceException(
                        String.format("TU for specified TU ID (%s) cannot be found", tuId));
            }

            boolean fix = processFixParameter(param);

            TranslatableContentCreationResult contentCreationResult = getSegmentUpdaterService()
                    .createTranslatableContent(param.getContentItems(), tmSegment.getSource(), fix);
            // A null result skips the write entirely. The user is asked how to handle the tags,
            // and on their answer the same param comes back with the delete or manual flags set.
            if (contentCreationResult.getCretedContent() == null) {
                doNotUpdate = true;
                showTagWarningDialog(param);
                ErrorElement errorElement = getWuiElementHolder().getElement(ErrorElement.class);
                // Set this to know that the message dialog has already
                // been shown here so don't display another one in
                // ErrorElement.
                errorElement.setStopAllActions(true);

                // Update the affected error message elements
                boolean isDesktop = ContextHolder.getContext().isDesktop();
                List<WuiElement> eElements = errorElement.getAffectedErrorElements(isDesktop);
                for (WuiElement e : eElements) {
                    createState(e);
                }
            } else {
                getTmAdminService().editTU(tmSegment, connector, contentCreationResult.getCretedContent(), editStatus);
                // The segment is re-read after the edit so that the table shows what was stored
                // rather than the pre-edit object.
                tmSegment = provideSegment(tmRegistryData, tuId);

                if (tmSegment == null) {
                    throw new TmAdminServiceException(
                            String.format("TU for specified TU ID (%s) cannot be found after update", tuId));
                }
            }

            if (doNotUpdate == false) {
                // valueOf throws if editStatus is not an EditStatusType name; checkParam only
                // checks that it is non-null.
                EditStatusType editStatusEnum = EditStatusType.valueOf(editStatus);

                TmMiscItem previousMiscItem = getTmAdminService().provideStoredMiscItem(tmId, tuId);
                // The stored misc item is derived from the previous one and the requested status.
                // Its editStatus attribute, not the raw request value, becomes the status the
                // table displays.
                TmMiscItem miscItem = getTmAdminService().prepareMiscItem(previousMiscItem, tmId, tuId, editStatusEnum);
                getTmAdminService().storeMiscItem(tmId, tuId, miscItem);

                Object editStatusObj = miscItem.getAttribute("editStatus");
                // instanceof is false for null as well, so a missing attribute also throws.
                if (editStatusObj instanceof String == false) {
                    throw new TmAdminServiceException("attribute editStatus in MiscItem isn't instance of String");
                }

                String futureEditStatus = editStatusObj.toString();
                WuiSegmentData segmentData = new WuiSegmentData(-1);
                Map<String, Object> tmSegmentData = getSegmentTransformerService().transformTmSegmentAdminData(tmSegment,
                    futureEditStatus);
                segmentData.setTransformedSegment(tmSegmentData);
                segmentData.setSegmentStatusUpdated(true);

                // update in table
                TmAdminTable tmAdminTable = getWuiElementHolder().getElement(TmAdminTable.class);
                // The table entry is replaced by tuId.
                tmAdminTable.setUpdatedSegment(tuId, segmentData);
            }
        }
        return doNotUpdate == false;
    }

    /**
     * Saves the command id that showTagWarningDialog later attaches to the pending item.
     */
    protected void activate(Map<String, Object> map) {
        saveCommandId(map);
    }

    protected void addSegmentTransformerService(SegmentTransformerService service) {
        setSegmentTransformerService(service);
    }

    protected void addSegmentUpdaterService(SegmentUpdaterService service) {
        setSegmentUpdaterService(service);
    }

    @Override
    protected ModelAndView internalHandle(Object parameter) {
        UpdateTUParam param = (UpdateTUParam) parameter;
        checkParam(param);
        String tmId = param.getTmId();

        Map<String, Object> map = new HashMap<>();

        TmAdminTable tmAdminTable = getWuiElementHolder().getElement(TmAdminTable.class);

        boolean continueProcessing = true;

        switch (provideNavigation(param.getNavigation())) {
        case STAY:
            // STAY ignores the update result because there is no move to cancel; a null tuId saves
            // nothing.
            String tuId = param.getTuId();

            TmRegistryData tmRegistryData = getTmConnectorRegistryService().getTmDataPerConnectorId(tmId);
            updateCurrentTu(tmRegistryData, tmId, tuId, param);
            break;
        case EXIT:
            tuId = param.getTuId();
            // With a null or empty tuId nothing is saved, but the active segment is still closed.
            if (StringUtils.isNotEmpty(tuId)) {
                tmRegistryData = getTmConnectorRegistryService().getTmDataPerConnectorId(tmId);
                continueProcessing = updateCurrentTu(tmRegistryData, tmId, tuId, param);
            }
            if (continueProcessing) {
                exitProcessing(tmAdminTable);
            }
            break;
        case NEXT:
            TmSegmentScope scope = provideScope(param.getEditStatus());
            tuId = param.getTuId();
            Long currentFilterOrdinal = param.getIndexOrdinal();
            tmRegistryData = getTmConnectorRegistryService().getTmDataPerConnectorId(tmId);
            // The save runs only while a unit is active. If tuId is null at that point,
            // updateCurrentTu logs and returns true, so navigation still proceeds.
            if (isThereActiveTu(currentFilterOrdinal)) {
                continueProcessing = updateCurrentTu(tmRegistryData, tmId, tuId, param);
            }
            if (continueProcessing) {
                // The current segment is closed only when there was one; otherwise nextProcessing
                // just opens (1, SOURCE).
                if (isThereActiveTu(currentFilterOrdinal)) {
                    exitProcessing(tmAdminTable);
                }
                nextProcessing(tmRegistryData, tmAdminTable, currentFilterOrdinal, scope);
            }
            break;
        case PREVIOUS:
            scope = provideScope(param.getEditStatus());
            tuId = param.getTuId();
            currentFilterOrdinal = param.getIndexOrdinal();
            tmRegistryData = getTmConnectorRegistryService().getTmDataPerConnectorId(tmId);
            if (isThereActiveTu(currentFilterOrdinal)) {
                continueProcessing = updateCurrentTu(tmRegistryData, tmId, tuId, param);
            }
            if (continueProcessing) {
                if (isThereActiveTu(currentFilterOrdinal)) {
                    exitProcessing(tmAdminTable);
                }
                previousProcessing(tmRegistryData, tmAdminTable, currentFilterOrdinal, scope);
            }
            break;
        case JUMP:
            tmRegistryData = getTmConnectorRegistryService().getTmDataPerConnectorId(tmId);
            TranslatableContentItem[] content = param.getContentItems();
            // For JUMP, the presence of content items, not the tuId, decides whether a save is
            // attempted.
            if (content != null) {
                continueProcessing = updateCurrentTu(tmRegistryData, tmId, param.getTuId(), param);
            }
            if (continueProcessing) {
                // The current segment is closed before the jump target is made active, so both
                // changes reach the table in the createState call below.
                exitProcessing(tmAdminTable);
                jumpProcessing(param, tmAdminTable);
            }
            break;
        default:
            break;
        }

        createState(tmAdminTable);

        return new ModelAndView(map, "simpleWuiView");
    }

    /**
     * The field is cleared only if the same service is being removed, so removing a service that
     * was already replaced keeps the newer one.
     */
    protected void removeSegmentTransformerService(SegmentTransformerService service) {
        if (service.equals(getSegmentTransformerService())) {
            setSegmentTransformerService(null);
        }
    }

    protected void removeSegmentUpdaterService(SegmentUpdaterService service) {
        if (service.equals(getSegmentUpdaterService())) {
            setSegmentUpdaterService(null);
        }
    }
}
