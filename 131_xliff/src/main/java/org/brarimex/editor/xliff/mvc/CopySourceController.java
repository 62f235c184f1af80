/*
 * Handles a request to fill a segment's target with content built from the segment according to a
 * copy type, such as copying placeables only, and asks for confirmation before replacing existing
 * target content. checkParam validates the ordinal and the copy type. extendedHandle then finds
 * the segment, refuses locked ones, and either raises a Yes/No warning or writes the new target
 * and refreshes the segment and the editor view. When a warning is raised, the parameters are
 * parked in the pending pool together with a ModifiedSegmentPreprocessor. When the user answers,
 * that preprocessor sets the overwrite flag or stops further processing, and it can also switch
 * the warning off. The segment preparator service is kept in a field that is installed and cleared
 * through the add/remove methods.
 */
package org.brarimex.editor.xliff.mvc;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.actions.services.pending.DialogResponse;
import org.brarimex.editor.actions.services.pending.ParameterPreprocessor;
import org.brarimex.editor.actions.services.pending.ParameterPreprocessorResponse;
import org.brarimex.editor.actions.services.pending.PendingException;
import org.brarimex.editor.actions.services.pending.PendingItemHolder;
import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.preferences.services.items.WarningsConfigurationItem;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.elements.ExecutorCallType;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.editor.xliff.commons.mvc.AbstractXliffController;
import org.brarimex.editor.xliff.commons.mvc.AbstractXliffControllerParameters;
import org.brarimex.editor.xliff.commons.services.XliffDocumentHolderExtended;
import org.brarimex.editor.xliff.copysource.CopySourceUIActionType;
import org.brarimex.editor.xliff.copysource.CopySourceUIActionTypeUtils;
import org.brarimex.editor.xliff.services.CopySourceServiceType;
import org.brarimex.editor.xliff.services.DocumentSegmentHolder;
import org.brarimex.editor.xliff.services.DocumentUpdateParameter;
import org.brarimex.editor.xliff.services.TranslatableContentScope;
import org.brarimex.editor.xliff.services.UpdateResult;
import org.brarimex.editor.xliff.services.segment.SegmentPreparatorConfig;
import org.brarimex.editor.xliff.services.segment.SegmentPreparatorService;
import org.brarimex.editor.xliff.services.segment.SegmentUpdaterService;
import org.brarimex.foundation3.placeables.TextHolder;
import org.brarimex.foundation3.placeables.TranslatableContentBuilder;
import org.brarimex.foundation3.placeables.TypedPlaceable;
import org.brarimex.foundation3.xliff.model.AbstractXliffContent;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.foundation3.xliff.model.XliffSegmentEditStatus;
import org.brarimex.foundation3.xliff.model.XliffTarget;

public class CopySourceController extends AbstractXliffController {
    /**
     * Runs on the user's answer to the dialog raised by showWarningDialog, receiving the parked
     * CopySourceParameters and turning the answer into the overwrite flag or a skip.
     */
    private static final class ModifiedSegmentPreprocessor implements ParameterPreprocessor {

        /**
         * Always asks for the dialog to be closed. Key 0 (first button, Yes) sets overwrite, which
         * makes extendedHandle bypass both warning checks for these parameters. Key 1 (No) marks
         * the response to skip further processing. Any other key throws PendingException.
         */
        public ParameterPreprocessorResponse processParameter(Object parameter, DialogResponse dialogResponse)
                throws PendingException {
            CopySourceParameters param = (CopySourceParameters) parameter;
            ParameterPreprocessorResponse preprocessorResponse = new ParameterPreprocessorResponse();
            preprocessorResponse.setCloseMessageDialog(true);

            // The copy type decides which of the two warnings the "do not show again" check box
            // turns off.
            CopySourceUIActionType copySourceType = CopySourceUIActionType.valueOf(param.getTypeOfCopying());
            // A ticked check box disables the matching warning flag in the current application
            // configuration and writes the changed item back to its holder.
            if (dialogResponse.isCheckBoxChecked()) {
                ProjectManagerService projectManager = ContextHolder.getContext().getProjectManager();
                UpdatableConfigurationItemHolder currentApplicationItemHolder = projectManager.getCurrentApplicationConfigurationItemHolder();
                WarningsConfigurationItem warningsItem = currentApplicationItemHolder
                        .getProjectConfigurationItem(WarningsConfigurationItem.class);
                if (copySourceType == CopySourceUIActionType.COPY_PLACEABLES) {
                    warningsItem.setShowTargetWithTagsWarn(false);
                } else {
                    warningsItem.setShowTargetNotEmpty(false);
                }
                currentApplicationItemHolder.updateProjectConfigurationItem(warningsItem);
            }
            switch (dialogResponse.getPressedKey()) {
            case 0: // "Yes" button
                param.setOverwrite(true);
                break;
            case 1: // "No" button
                preprocessorResponse.setSkipFuther(true);
                break;
            default:
                throw new PendingException(
                        String.format("unsuported pressed key parameter: %s", dialogResponse.getPressedKey()));
            }
            return preprocessorResponse;
        }
    }

    /**
     * Dialog texts for the two warnings: the COPY_TAGS pair is used when placeables are copied
     * onto a target that already has a placeable, the COPY_SOURCE pair when another copy type
     * meets a non-empty target.
     */
    protected static final String COPY_SOURCE_MESSAGE_VIEWABLE = Messages.getString("CopySourceController.2"); //$NON-NLS-1$
    protected static final String COPY_SOURCE_TITLE_VIEWABLE = Messages.getString("CopySourceController.1"); //$NON-NLS-1$
    protected static final String COPY_TAGS_MESSAGE_VIEWABLE = Messages.getString("CopySourceController.5"); //$NON-NLS-1$
    protected static final String COPY_TAGS_TITLE_VIEWABLE = Messages.getString("CopySourceController.4"); //$NON-NLS-1$

    protected static final String LOCKED_SEGMENT_CAN_T_BE_CHANGED__VIEWABLE = Messages
            .getString("CopySourceController.0"); //$NON-NLS-1$
    /**
     * Non-localized error texts used by checkParam for missing or unknown parameters.
     */
    protected static final String NULL_INDEX_ORDINAL = "Null indexOrdinal"; //$NON-NLS-1$

    protected static final String PARAMETER_TYPE_OF_COPYING_INVALID = "Parameter typeOfCopying is invalid."; //$NON-NLS-1$
    protected static final String PARAMETER_TYPE_OF_COPYING_NULL = "Parameter typeOfCopying is null."; //$NON-NLS-1$

    /**
     * Read and written only through the synchronized accessors below; installed by
     * addSegmentPreparatorService and cleared by removeSegmentPreparatorService.
     */
    private SegmentPreparatorService _segmentPreparatorService;

    @Override
    public Class<?> getParameterClass() {
        return CopySourceParameters.class;
    }

    /**
     * Stores the command id from the activation map; showWarningDialog later attaches it to each
     * pending item it creates.
     */
    @Override
    protected void activate(Map<String, Object> map) {
        saveCommandId(map);
    }

    protected void addSegmentPreparatorService(SegmentPreparatorService segmentPreparatorService) {
        setSegmentPreparatorService(segmentPreparatorService);
    }

    /**
     * Rejects a missing index ordinal and a copy type that is not a CopySourceUIActionType
     * constant name; valueOf is called only to validate and its result is discarded. The null
     * check has to come first because Enum.valueOf throws NullPointerException, not
     * IllegalArgumentException, for null. Example: "COPY_PLACEABLES" passes, while a misspelled
     * name raises IllegalArgumentException, which is wrapped in ControllerServiceException.
     */
    @Override
    protected void checkParam(AbstractXliffControllerParameters parameter, Bilingment document)
            throws ControllerServiceException {
        CopySourceParameters param = (CopySourceParameters) parameter;

        Integer indexOrdinal = param.getIndexOrdinal();

        if (indexOrdinal == null) {
            throw new ControllerServiceException(NULL_INDEX_ORDINAL);
        }

        String typeOfCopying = param.getTypeOfCopying();

        if (typeOfCopying == null) {
            throw new IllegalArgumentException(PARAMETER_TYPE_OF_COPYING_NULL);
        }

        try {
            CopySourceUIActionType.valueOf(typeOfCopying);
        } catch (IllegalArgumentException e) {
            throw new ControllerServiceException(PARAMETER_TYPE_OF_COPYING_INVALID, e);
        }
    }

    @Override
    protected ModelAndView extendedHandle(AbstractXliffControllerParameters parameter,
            XliffDocumentHolderExtended xliffHolder) throws ControllerServiceException {

        CopySourceParameters param = (CopySourceParameters) parameter;

        MlProject mlProject = xliffHolder.getBlProject().getMlProject();
        CopySourceUIActionType copySourceType = CopySourceUIActionType.valueOf(param.getTypeOfCopying());
        // Forces overwrite when the project has the warning for this copy type switched off, so
        // the warning branches below are not taken.
        prepareDoNotWarnMeAgain(param, copySourceType, mlProject);
        int indexOrdinal = param.getIndexOrdinal();
        // The request's index ordinal is translated to the document ordinal used to look up the
        // segment; both go into the segment holder.
        int documentOrdinal = getDocOrdinal(xliffHolder, indexOrdinal);
        XliffSegment xliffSegment = findSegment(xliffHolder, documentOrdinal);
        String filename = xliffHolder.getFilename();
        // Locked segments are refused before any warning, so no dialog is ever shown for them.
        if (isCopySourceForbiden(xliffSegment)) {
            throw new ControllerServiceException(LOCKED_SEGMENT_CAN_T_BE_CHANGED__VIEWABLE, true);
        }
        // Without overwrite, two cases park the request and show a dialog instead of changing the
        // segment: copying placeables onto a target that already contains a TypedPlaceable, or any
        // other copy type onto a target with non-empty content. Example: COPY_PLACEABLES on a
        // target holding only plain text goes straight to the copy.
        if (!param.isOverwrite() && copySourceType == CopySourceUIActionType.COPY_PLACEABLES
                && isTargetHasPlaceable(xliffSegment)) {
            showWarningDialog(param, true);
        } else if (!param.isOverwrite() && copySourceType != CopySourceUIActionType.COPY_PLACEABLES
                && isTranslated(xliffSegment)) {

            showWarningDialog(param, false);
        } else {
            // Copy branch: build target content for the chosen option, write it as the target with
            // edit status MODIFIED, then re-prepare the segment.
            DocumentSegmentHolder segmentHolder = new DocumentSegmentHolder(xliffSegment, documentOrdinal, indexOrdinal,
                    filename);

            // The UI action type is mapped to the service-level option that drives content
            // creation.
            CopySourceServiceType copySourceOption = CopySourceUIActionTypeUtils
                    .convertToServiceCopySource(copySourceType);

            TranslatableContentBuilder.TranslatableContent translatableContent = getSegmentUpdaterService()
                    .createTranslatableContent(xliffHolder, segmentHolder.getSegment(), copySourceOption);

            DocumentUpdateParameter updateParameter = new DocumentUpdateParameter(segmentHolder, xliffHolder);
            updateParameter.setContent(translatableContent);
            updateParameter.setEditStatus(XliffSegmentEditStatus.MODIFIED);
            updateParameter.setContentScope(TranslatableContentScope.TARGET);

            UpdateResult updateResult = getSegmentUpdaterService().updateDocumentSegment(updateParameter);

            // Re-prepares the segment without a process monitor and with glossary and autosuggest
            // updates skipped. The updater's modified flag tells the preparator that status and
            // target were already changed. File status and editor element states are refreshed
            // afterwards.
            if (param.getIndexOrdinal() != null) {
                SegmentPreparatorConfig segmentPreparatorConfig = new SegmentPreparatorConfig();
                segmentPreparatorConfig.setProcessMonitor(null);
                segmentPreparatorConfig.setXliffHolder(xliffHolder);
                segmentPreparatorConfig.setDocumentSegmentHolder(segmentHolder);
                segmentPreparatorConfig.setSkipGlossaryPaneUpdating(true);
                segmentPreparatorConfig.setSkipAutosuggestUpdating(true);
                boolean modified = updateResult.isSegmentModified();
                segmentPreparatorConfig.setSegmentStatusAlreadyChanged(modified);
                segmentPreparatorConfig.setSegmentTargetAlreadyChanged(modified);
                getSegmentPreparatorService().prepareSegment(segmentPreparatorConfig);
                updateWuiFileStatus(xliffHolder);
                createStates(getWuiElementHolder().getElements(xliffHolder.getWuiElementGroup().getEditorElements()));
            }
        }

        // The same empty model with simpleWuiView is returned after a warning and after a copy; a
        // dialog reaches the user through displayMessage, not through this view.
        return new ModelAndView(new HashMap<String, Object>(0), "simpleWuiView");
    }

    /**
     * Clears the field only when the service being removed is the installed one, so removing a
     * different instance leaves the current service in place.
     */
    protected void removeSegmentPreparatorService(SegmentPreparatorService segmentPreparatorService) {
        if (segmentPreparatorService.equals(getSegmentPreparatorService())) {
            setSegmentPreparatorService(null);
        }
    }

    private synchronized SegmentPreparatorService getSegmentPreparatorService() {
        return _segmentPreparatorService;
    }

    /**
     * The updater is fetched from the preparator service on every call rather than stored in a
     * field of its own.
     */
    private SegmentUpdaterService getSegmentUpdaterService() {
        return getSegmentPreparatorService().getSegmentUpdaterService();
    }

    /**
     * Locking is the only condition checked here that forbids copying.
     */
    private boolean isCopySourceForbiden(XliffSegment seg) {
        return seg.isLocked();
    }

    /**
     * Returns true at the first TypedPlaceable among the target's text holders; a missing target,
     * or one holding only other kinds of holders, gives false.
     */
    private boolean isTargetHasPlaceable(XliffSegment xliffSegment) {
        XliffTarget target = xliffSegment.getTarget();
        if (target != null) {
            AbstractXliffContent.TextHolderIterator it = target.getTextHolderIterator();
            while (it.hasNext()) {
                TextHolder th = it.next();
                if (th instanceof TypedPlaceable) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A segment counts as translated when it has a target whose XLIFF content string is non-empty;
     * placeables are not inspected separately.
     */
    private boolean isTranslated(XliffSegment segment) {

        XliffTarget target = segment.getTarget();

        return (target != null && StringUtils.isNotEmpty(target.getXliffContent()));
    }

    /**
     * Reads the project's warning settings and forces overwrite to true when the warning matching
     * the copy type is off. It never sets overwrite to false, so a true value already present in
     * the parameters is kept.
     */
    private void prepareDoNotWarnMeAgain(CopySourceParameters param, CopySourceUIActionType copySourceType,
            MlProject mlProject) {
        WarningsConfigurationItem warningsItem = mlProject
                .getProjectConfigurationItem(WarningsConfigurationItem.class);

        if (copySourceType == CopySourceUIActionType.COPY_PLACEABLES) {
            if (!warningsItem.isShowTargetWithTagsWarn()) {
                param.setOverwrite(true);
            }
        } else {
            if (!warningsItem.isShowTargetNotEmpty()) {
                param.setOverwrite(true);
            }
        }
    }

    /**
     * Synchronized together with the getter, so a service set or cleared here is visible to any
     * thread that later calls the getter.
     */
    private synchronized void setSegmentPreparatorService(SegmentPreparatorService segmentPreparatorService) {
        _segmentPreparatorService = segmentPreparatorService;
    }

    /**
     * Parks the parameters in the pending pool with the command id and a new
     * ModifiedSegmentPreprocessor, then shows a warning dialog tied to the returned pending id.
     * The buttons are listed Yes then No, matching keys 0 and 1 in the preprocessor.
     */
    private void showWarningDialog(CopySourceParameters param, boolean copyTagsWarning) {
        String title;
        String message;
        if (copyTagsWarning) {
            title = COPY_TAGS_TITLE_VIEWABLE;
            message = COPY_TAGS_MESSAGE_VIEWABLE;
        } else {

            title = COPY_SOURCE_TITLE_VIEWABLE;
            message = COPY_SOURCE_MESSAGE_VIEWABLE;
        }
        PendingItemHolder pendingItemHolder = new PendingItemHolder(getCommandId(), param,
                new ModifiedSegmentPreprocessor());
        String pendingId = getPendingPoolService().addPendingItem(pendingItemHolder);
        displayMessage(new WuiMessageDialogParam(pendingId, ExecutorCallType.CONTROLLER,
                WuiMessageDialogParam.DialogType.WARNING, title, message, true, false,
                new String[] { WuiMessageDialogParam.YES_BUTTON_VIEWABLE, WuiMessageDialogParam.NO_BUTTON_VIEWABLE }));
    }

}
