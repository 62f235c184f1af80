/*
 * Removes inline tags from one segment's target after a confirmation, unless the user has turned
 * that warning off. extendedHandle finds the segment from the request's index ordinal, refuses
 * locked segments, and acts only when the target holds a typed placeable. Without the continue
 * flag, it parks the parameter in the pending pool with AreYouSurePreprocessor and shows a yes/no
 * warning. With the flag, the segment updater builds tag-free target content and writes it back as
 * modified. The preparator service then re-prepares the segment and the editor states are rebuilt.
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
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.preferences.services.items.WarningsConfigurationItem;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.elements.ExecutorCallType;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.editor.xliff.commons.mvc.AbstractXliffController;
import org.brarimex.editor.xliff.commons.mvc.AbstractXliffControllerParameters;
import org.brarimex.editor.xliff.commons.services.XliffDocumentHolderExtended;
import org.brarimex.editor.xliff.services.DocumentSegmentHolder;
import org.brarimex.editor.xliff.services.DocumentUpdateParameter;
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

public class RemoveSegmentTagsController extends AbstractXliffController {
    private SegmentPreparatorService _segmentPreparatorService;

    /**
     * Handles the answer to the warning for the parked parameter. A ticked checkbox saves the
     * choice to hide the remove-tags warning, whichever button was pressed. Yes marks the
     * parameter to continue and lets processing go on; No skips further processing; any other key
     * raises PendingException. The dialog is closed in both accepted cases.
     */
    private static final class AreYouSurePreprocessor implements ParameterPreprocessor {
        @Override
        public ParameterPreprocessorResponse processParameter(Object parameter, DialogResponse dialogResponse) throws PendingException {
            RemoveSegmentTagsParameters param = (RemoveSegmentTagsParameters) parameter;
            // This nested class has no controller instance to use, so it reaches the project
            // manager through the global context holder.
            ProjectManagerService projectManager = ContextHolder.getContext().getProjectManager();
            UpdatableConfigurationItemHolder currentApplicationItemHolder = projectManager.getCurrentApplicationConfigurationItemHolder();
            WarningsConfigurationItem warningsItem = currentApplicationItemHolder.getProjectConfigurationItem(WarningsConfigurationItem.class);

            if (dialogResponse.isCheckBoxChecked()) {
                warningsItem.setShowRemoveTagsWarn(false);
                currentApplicationItemHolder.updateProjectConfigurationItem(warningsItem);
            }
            ParameterPreprocessorResponse preprocessorResponse = new ParameterPreprocessorResponse();
            preprocessorResponse.setCloseMessageDialog(true);

            // 0 = yes, 1 = no
            switch (dialogResponse.getPressedKey()) {
                case 0: {
                    preprocessorResponse.setSkipFuther(false);
                    param.setContinueFurtherProcess(true);
                    break;
                }
                case 1: {
                    preprocessorResponse.setSkipFuther(true);
                    break;
                }
                default: {
                    throw new PendingException(String.format("unsuported pressed key parameter: %s", dialogResponse.getPressedKey()));
                }
            }
            return preprocessorResponse;
        }
    }

    public RemoveSegmentTagsController() {
        super();
    }

    @Override
    public Class<?> getParameterClass() {
        return RemoveSegmentTagsParameters.class;
    }

    private synchronized SegmentPreparatorService getSegmentPreparatorService() {
        return _segmentPreparatorService;
    }

    /**
     * The updater is taken from the preparator service, so it is reachable only while a preparator
     * is bound.
     */
    private SegmentUpdaterService getSegmentUpdaterService() {
        return getSegmentPreparatorService().getSegmentUpdaterService();
    }

    /**
     * A locked segment is the only refused case; extendedHandle reports it by throwing.
     */
    private boolean isRemoveSegmentTagsForbiden(XliffSegment seg) {
        return (seg.isLocked());
    }

    /**
     * Walks the target's text holders and stops at the first TypedPlaceable. A null target, or one
     * holding only plain text, gives false.
     */
    private boolean isTargetWithPlaceable(XliffSegment xliffSegment) {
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
     * If the stored setting already hides the warning, the request is marked to continue, so no
     * dialog appears. Otherwise, if the request asks not to be warned again, the setting is turned
     * off and saved. This request still shows the dialog unless its continue flag was already set.
     */
    private void prepareDoNotWarnMeAgain(RemoveSegmentTagsParameters param) {
        UpdatableConfigurationItemHolder currentApplicationItemHolder = getProjectManager().getCurrentApplicationConfigurationItemHolder();
        WarningsConfigurationItem warningsItem = currentApplicationItemHolder.getProjectConfigurationItem(WarningsConfigurationItem.class);
        if (!warningsItem.isShowRemoveTagsWarn()) {
            param.setContinueFurtherProcess(true);
        } else if (param.isDoNotWarnAgain()) {
            warningsItem.setShowRemoveTagsWarn(false);
            currentApplicationItemHolder.updateProjectConfigurationItem(warningsItem);
        }
    }

    private synchronized void setSegmentPreparatorService(SegmentPreparatorService segmentPreparatorService) {
        _segmentPreparatorService = segmentPreparatorService;
    }

    /**
     * Registers the parameter and an AreYouSurePreprocessor under the saved command id. The
     * returned pending id keys a warning dialog whose Yes and No buttons map to keys 0 and 1 in
     * the preprocessor.
     */
    private void showWarningDialog(RemoveSegmentTagsParameters param) {
        PendingItemHolder pendingItemHolder = new PendingItemHolder(getCommandId(), param, new AreYouSurePreprocessor());
        String pendingId = getPendingPoolService().addPendingItem(pendingItemHolder);
        String title = Messages.getString("RemoveSegmentTagsController.1"); //$NON-NLS-1$
        String message = Messages.getString("RemoveSegmentTagsController.2"); //$NON-NLS-1$
        displayMessage(new WuiMessageDialogParam(pendingId, ExecutorCallType.CONTROLLER, WuiMessageDialogParam.DialogType.WARNING, title, message, true, false, new String[]{WuiMessageDialogParam.YES_BUTTON_VIEWABLE, WuiMessageDialogParam.NO_BUTTON_VIEWABLE}));
    }

    @Override
    protected void activate(Map<String, Object> map) {
        saveCommandId(map);
    }

    protected void addSegmentPreparatorService(SegmentPreparatorService segmentPreparatorService) {
        setSegmentPreparatorService(segmentPreparatorService);
    }

    @Override
    protected void checkParam(AbstractXliffControllerParameters param, Bilingment document) throws ControllerServiceException {
        RemoveSegmentTagsParameters removeAllSegmentTagsParameters = (RemoveSegmentTagsParameters) param;
        Integer indexOrdinal = removeAllSegmentTagsParameters.getIndexOrdinal();
        if (indexOrdinal == null) {
            throw new ControllerServiceException("Null indexOrdinal", false);
        }
    }

    @Override
    protected ModelAndView extendedHandle(AbstractXliffControllerParameters parameter, XliffDocumentHolderExtended xliffHolder) throws ControllerServiceException {
        RemoveSegmentTagsParameters param = (RemoveSegmentTagsParameters) parameter;
        prepareDoNotWarnMeAgain(param);
        int indexOrdinal = param.getIndexOrdinal();
        // Maps the editor-wide index ordinal to the ordinal inside the segment's own document,
        // which findSegment and the segment holder use.
        int documentOrdinal = getDocOrdinal(xliffHolder, indexOrdinal);
        XliffSegment xliffSegment = findSegment(xliffHolder, documentOrdinal);

        if (isRemoveSegmentTagsForbiden(xliffSegment)) {
            throw new ControllerServiceException(Messages.getString("RemoveSegmentTagsController.0"), true); //$NON-NLS-1$
        }
        // A segment whose target has no typed placeable is left unchanged and gets no dialog.
        if (xliffSegment.getTarget() != null && isTargetWithPlaceable(xliffSegment)) {
            if (param.isContinueFurtherProcess()) {
                String filename = xliffHolder.getFilename();
                DocumentSegmentHolder segmentHolder = new DocumentSegmentHolder(xliffSegment, documentOrdinal, indexOrdinal, filename);
                DocumentUpdateParameter updateParameter = new DocumentUpdateParameter(segmentHolder, xliffHolder);
                // The update marks the segment modified but asks for neither a commit nor a
                // transcheck.
                updateParameter.setEditStatus(XliffSegmentEditStatus.MODIFIED);
                updateParameter.setCommitRequest(false);
                updateParameter.setTranscheckRequest(false);
                // The new content is the segment's target rebuilt without its tags, computed by
                // the updater from the holder and segment.
                TranslatableContentBuilder.TranslatableContent targetContent = getSegmentUpdaterService().provideTargetContentWithoutTags(xliffHolder, segmentHolder.getSegment());
                updateParameter.setContent(targetContent);

                UpdateResult updateResult = getSegmentUpdaterService().updateDocumentSegment(updateParameter);

                if (param.getIndexOrdinal() != null) {
                    SegmentPreparatorConfig segmentPreparatorConfig = new SegmentPreparatorConfig();
                    segmentPreparatorConfig.setProcessMonitor(null);
                    segmentPreparatorConfig.setXliffHolder(xliffHolder);
                    segmentPreparatorConfig.setDocumentSegmentHolder(segmentHolder);

                    // One flag feeds both settings. If the update modified the segment, the
                    // preparator treats status and target as already changed; if nothing changed,
                    // both are false.
                    boolean modified = updateResult.isSegmentModified();
                    segmentPreparatorConfig.setSegmentStatusAlreadyChanged(modified);
                    segmentPreparatorConfig.setSegmentTargetAlreadyChanged(modified);

                    // The segment is re-prepared without a process monitor, and editor states are
                    // rebuilt afterwards.
                    getSegmentPreparatorService().prepareSegment(segmentPreparatorConfig);

                    createStates(getWuiElementHolder().getElements(xliffHolder.getWuiElementGroup().getEditorElements()));
                }
            } else {
                // No change is made here; the removal runs only once the continue flag is set, as
                // AreYouSurePreprocessor does on Yes.
                showWarningDialog(param);
            }
        }

        // Every path that does not throw returns an empty model for "simpleWuiView".
        return new ModelAndView(new HashMap<String, Object>(), "simpleWuiView"); //$NON-NLS-1$
    }

    protected void removeSegmentPreparatorService(SegmentPreparatorService segmentPreparatorService) {
        if (segmentPreparatorService.equals(getSegmentPreparatorService())) {
            setSegmentPreparatorService(null);
        }
    }
}
