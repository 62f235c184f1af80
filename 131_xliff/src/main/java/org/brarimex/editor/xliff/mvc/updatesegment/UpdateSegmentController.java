/*
 * Handles one update-segment request in the editor: it writes the submitted content and status
 * into the active XLIFF segment, then opens the next segment according to the requested navigation
 * (stay, exit, next, previous or jump). extendedHandle drives a fixed pipeline that fills a shared
 * UpdateSegmentControllerContext step by step. Validation and warning checks only set a warning
 * while none is set, and that warning decides whether content is written and whether the same
 * segment is reopened. Errors collected from the TM, glossary and spellcheck stages go into the
 * context and are shown together. extendedPostHandle reads the same context back from the
 * parameter's internal parameters to build the sequencer event.
 */
package org.brarimex.editor.xliff.mvc.updatesegment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.brarimex.editor.actions.services.ExecutionFlow;
import org.brarimex.editor.actions.services.SequencerData;
import org.brarimex.editor.actions.services.pending.NullPreprocessor;
import org.brarimex.editor.actions.services.pending.PendingItemHolder;
import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.blacklist.services.BlacklistProjectConfigurationItem;
import org.brarimex.editor.blacklist.services.BlacklistRepositoryHolder;
import org.brarimex.editor.browserwindow.services.FrequentDialog;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.commons.error.ErrorMessageHolder;
import org.brarimex.editor.commons.utils.ReplaceForbiddenCharsUtils;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.glossary.services.GlossaryProjectConfigurationItem;
import org.brarimex.editor.glossary.services.GlossaryRepositoryHolder;
import org.brarimex.editor.glossary.services.GlossaryService;
import org.brarimex.editor.mastersettings.constants.ExternalServersURLsConfig;
import org.brarimex.editor.mastersettings.services.MasterSettingsService;
import org.brarimex.editor.preferences.services.items.EditorLayoutConfigurationItem;
import org.brarimex.editor.preferences.services.items.PlaceablesProjectConfigurationItem;
import org.brarimex.editor.preferences.services.items.UIWorkspaceConfigurationItem;
import org.brarimex.editor.preferences.services.items.WarningsConfigurationItem;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.MlProjectException;
import org.brarimex.editor.project.services.configuration.MlSharedDataConfigurationItem;
import org.brarimex.editor.project.services.statistics.TranslationStatistics;
import org.brarimex.editor.spellcheck.services.SpellcheckExceptionHolder;
import org.brarimex.editor.spellcheck.services.SpellcheckRepositoryHolder;
import org.brarimex.editor.spellcheck.services.item.SpellcheckConfigurationItem;
import org.brarimex.editor.tm.services.TmProjectConfigurationItem;
import org.brarimex.editor.tm.services.project.config.MtConfigurationItem;
import org.brarimex.editor.transcheck.services.TranscheckService;
import org.brarimex.editor.transcheck.services.item.TranscheckProjectConfigurationItem;
import org.brarimex.editor.transform.services.SegmentTransformerService;
import org.brarimex.editor.transform.services.TransformSegmentOptions;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.elements.ActionButtonEditorDescription;
import org.brarimex.editor.wui.elements.ActionButtonEditorEnum;
import org.brarimex.editor.wui.elements.ActionButtonStates;
import org.brarimex.editor.wui.elements.ActiveSegmentData;
import org.brarimex.editor.wui.elements.CustomAttributeTable;
import org.brarimex.editor.wui.elements.CustomAttributeType;
import org.brarimex.editor.wui.elements.EditorToolbar;
import org.brarimex.editor.wui.elements.ErrorElement;
import org.brarimex.editor.wui.elements.ExecutorCallType;
import org.brarimex.editor.wui.elements.FindReplaceElement;
import org.brarimex.editor.wui.elements.GlossaryDataPreparator;
import org.brarimex.editor.wui.elements.NotificationType;
import org.brarimex.editor.wui.elements.Notifier;
import org.brarimex.editor.wui.elements.OPPElement;
import org.brarimex.editor.wui.elements.OppSegmentDataType;
import org.brarimex.editor.wui.elements.SegmentTranslationHistoryTable;
import org.brarimex.editor.wui.elements.SingleCustomAttributeTable;
import org.brarimex.editor.wui.elements.SingleEditorToolbar;
import org.brarimex.editor.wui.elements.SingleSegmentHistory;
import org.brarimex.editor.wui.elements.SingleStatusBar;
import org.brarimex.editor.wui.elements.SingleXliffEditor;
import org.brarimex.editor.wui.elements.StatusBar;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.wui.elements.WuiExecutor;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.editor.wui.elements.WuiSegmentData;
import org.brarimex.editor.wui.elements.WuiSegmentsRange;
import org.brarimex.editor.wui.elements.XliffEditor;
import org.brarimex.editor.wui.elements.XliffFileHeader;
import org.brarimex.editor.wui.services.WuiElement;
import org.brarimex.editor.wui.services.WuiException;
import org.brarimex.editor.wui.tsr.elements.SegmentReviewHistoryTable;
import org.brarimex.editor.wui.tsr.elements.SingleSegmentReviewHistory;
import org.brarimex.editor.xliff.actions.VisibleSegmentsRangeParameter;
import org.brarimex.editor.xliff.applanga.OpenStaticContextPreviewAction;
import org.brarimex.editor.xliff.autopropagator.AutopropagatedSegmentsHolder;
import org.brarimex.editor.xliff.command.CommandManagerContext;
import org.brarimex.editor.xliff.command.CommandManagerException;
import org.brarimex.editor.xliff.command.CommandManagerExecutor;
import org.brarimex.editor.xliff.commons.mvc.AbstractXliffController;
import org.brarimex.editor.xliff.commons.mvc.AbstractXliffControllerParameters;
import org.brarimex.editor.xliff.commons.services.ProlongedOperationKeeperService;
import org.brarimex.editor.xliff.commons.services.SegmentsRange;
import org.brarimex.editor.xliff.commons.services.XliffDocumentHolderExtended;
import org.brarimex.editor.xliff.commons.services.XliffRegistryService;
import org.brarimex.editor.xliff.segment.CombinedSegmentStatus;
import org.brarimex.editor.xliff.segment.CursorPositionCreator;
import org.brarimex.editor.xliff.segment.SegmentStatusUtils;
import org.brarimex.editor.xliff.services.CommitRestrictionService;
import org.brarimex.editor.xliff.services.DocumentSegmentHolder;
import org.brarimex.editor.xliff.services.DocumentUpdateParameter;
import org.brarimex.editor.xliff.services.TargetStateQualifier;
import org.brarimex.editor.xliff.services.TranslatableContentItem;
import org.brarimex.editor.xliff.services.TranslatableContentScope;
import org.brarimex.editor.xliff.services.UpdateResult;
import org.brarimex.editor.xliff.services.XliffDocumentHolder;
import org.brarimex.editor.xliff.services.segment.EditorTagMode;
import org.brarimex.editor.xliff.services.segment.SegmentEditingTimeAddition;
import org.brarimex.editor.xliff.services.segment.SegmentPreparatorConfig;
import org.brarimex.editor.xliff.services.segment.SegmentPreparatorException;
import org.brarimex.editor.xliff.services.segment.SegmentPreparatorResponse;
import org.brarimex.editor.xliff.services.segment.SegmentPreparatorService;
import org.brarimex.editor.xliff.services.segment.SegmentUpdaterException;
import org.brarimex.editor.xliff.services.segment.SegmentUpdaterService;
import org.brarimex.editor.xliff.services.segment.TranslatableContentCreationResult;
import org.brarimex.editor.xliff.services.segment.UiSegmentEditStatus;
import org.brarimex.editor.xliff.services.segment.UiSegmentScore;
import org.brarimex.editor.xliff.services.strategy.WordsLeftStrategy;
import org.brarimex.editor.xliff.standalone.CursorPosition;
import org.brarimex.editor.xliff.standalone.SegmentModeType;
import org.brarimex.editor.xliff.standalone.SegmentScopeType;
import org.brarimex.editor.xliff.standalone.SelectionRange;
import org.brarimex.editor.xliff.standalone.SimpleSegmentContent;
import org.brarimex.editor.xliff.standalone.XliffSegmentWrapper;
import org.brarimex.editor.xliff.utils.SegmentUtils;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.placeables.TranslatableContentBuilder;
import org.brarimex.foundation3.xliff.TemporaryDataException;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.foundation3.xliff.model.XliffTargetReplacement;
import org.brarimex.foundation3.xliff.model.XliffTargetStateQualifierEnum;
import org.brarimex.tm3.api.transcheck.SegmentError;
import org.brarimex.tm3.leveragesupport.LeverageSupport;
import org.brarimex.tm3.leveragesupport.LeverageSupportImpl;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Controller whose services arrive through the protected add methods and leave through the remove
 * methods. All per-request state lives in an UpdateSegmentControllerContext, not in instance
 * fields, so the only shared mutable state is the service references, which are read and written
 * under the instance lock.
 */
public class UpdateSegmentController extends AbstractXliffController {

    /**
     * Normalises the navigation request before any update work and reports two decisions through
     * its flags. When the request carries no index ordinal there is no open segment to write back.
     * A JUMP then only opens its target. A NEXT or PREVIOUS while no segment is active (active
     * ordinal -1) is turned into a JUMP to ordinal 0. Any other navigation without an index
     * ordinal is rejected.
     */
    private static class NavigationParameterPreprocessor {

        /**
         * Set to false only when the document has no segments; extendedHandle then skips update,
         * preparation and WUI state pushing, and only stores the context.
         */
        private boolean continueProcessing = true;
        /**
         * False when there is no open segment whose content must be saved, so extendedHandle skips
         * the whole write path and goes straight to opening a segment.
         */
        private boolean updatingNeeded = true;

        /**
         * Example: indexOrdinal null, navigation NEXT and active ordinal -1 give navigation JUMP
         * with jump ordinal 0 and no update. indexOrdinal null with STAY throws before the segment
         * count is even looked at, so an empty document does not stop that exception.
         */
        private void process(UpdateSegmentControllerContext uscContext) {
            UpdateSegmentControllerParameters param = uscContext.getParameter();
            UpdateSegmentNavigation navigation = uscContext.getNavigation();
            XliffDocumentHolderExtended xliffHolder = uscContext.getXliffDocumentHolder();
            Integer fixedJumpIndexOrdinal = param.getJumpIndexOrdinal();
            UpdateSegmentNavigation fixedNavigation = navigation;
            // A null index ordinal means the client has no segment open; each branch below decides
            // what the navigation can still do without one.
            if (param.getIndexOrdinal() == null) {
                if (navigation == UpdateSegmentNavigation.JUMP) {
                    updatingNeeded = false;
                } else if ((navigation == UpdateSegmentNavigation.NEXT || navigation == UpdateSegmentNavigation.PREVIOUS)
                        && xliffHolder.getActiveSegmentInfo().getActiveIndexOrdinal() == -1) {
                    updatingNeeded = false;
                    fixedNavigation = UpdateSegmentNavigation.JUMP;
                    fixedJumpIndexOrdinal = 0;
                } else {
                    // STAY and EXIT both act on the current segment, so without an index ordinal
                    // they cannot proceed.
                    throw new ControllerServiceException("Null index ordinal");
                }
            }
            // With zero segments nothing can be opened or updated, whatever the navigation.
            if (xliffHolder.getIndexResults().segmentCount == 0) {
                continueProcessing = false;
            }
            // Both values are written back every time, even when unchanged, so later steps can
            // read the final navigation and jump ordinal from the context alone.
            uscContext.setNavigation(fixedNavigation);
            uscContext.getParameter().setJumpIndexOrdinal(fixedJumpIndexOrdinal);
        }
    }

    private static final int FIRST_SEGMENT = 0;

    /**
     * Message for a request whose indexOrdinal does not match the segment the document holder
     * records as active; thrown by checkActiveSegmentIndex.
     */
    private static final String INVALID_INDEX_ORDINAL = "indexOrdinal is not the same as index ordinal of active segment";

    private static final Logger LOG = LoggerFactory.getLogger(UpdateSegmentController.class);

    /**
     * Shown as the bad-source message when the submitted source has no content items; protected so
     * subclasses can reuse the same text.
     */
    protected static final String EMPTY_SOURCE_MESSAGE = Messages.getString("UpdateSegmentController.1");

    /**
     * Shown as the bad-source message when leverage support rejects the extracted source text in
     * validateSourceContent.
     */
    protected static final String INVALID_SOURCE_MESSAGE = Messages.getString("UpdateSegmentController.0");

    /**
     * This service and the other non-final service fields start as null. They are set by the add
     * methods and cleared by the remove methods, and they are only read through synchronized
     * getters, so a request can see null when a service is not bound.
     */
    private CommandManagerExecutor _commandManagerExecutor;

    private CommitRestrictionService _commitRestrictionService;

    /**
     * Stateless helpers created once per controller and shared by all requests.
     */
    private final CursorPositionChecker _cursorPositionChecker = new CursorPositionChecker();

    private final CursorPositionCreator _cursorPositionCreator = new CursorPositionCreator();

    private GlossaryDataPreparator _glossaryDataPreparator;

    private GlossaryService _glossaryService;

    private MasterSettingsService _masterSettingsService;

    private ProlongedOperationKeeperService _prolongedOperationKeeperService;

    private SegmentPreparatorService _segmentPreparatorService;

    private SegmentTransformerService _segmentTransformerService;

    private TranscheckService _transcheckService;

    /**
     * The three final collaborators below are fixed at construction time; the constructor supplies
     * defaults when the caller passes null.
     */
    private final UpdateSegmentAutopropagator _updateSegmentAutopropagator;

    private final UpdateSegmentNavigator _updateSegmentNavigator;

    private final UpdateSegmentTerminologyPreparator _updateSegmentTerminologyPreparator;

    public UpdateSegmentController() {
        // Passing four nulls makes the main constructor build every collaborator with its default.
        this(null, null, null, null);
    }

    /**
     * Each null argument is replaced by a default instance before the final fields are assigned.
     * The default autopropagator and terminology preparator are given this controller, so they
     * work against this same instance.
     */
    public UpdateSegmentController(
            UpdateSegmentAutopropagator updateSegmentAutopropagator,
            GlossaryDataPreparator glossaryDataPreparator,
            UpdateSegmentTerminologyPreparator updateSegmentTerminologyPreparator,
            UpdateSegmentNavigator updateSegmentNavigator) {

        if (updateSegmentAutopropagator == null) {
            updateSegmentAutopropagator = new UpdateSegmentAutopropagator(this);
        }

        if (glossaryDataPreparator == null) {
            glossaryDataPreparator = new GlossaryDataPreparator();
        }

        if (updateSegmentTerminologyPreparator == null) {
            updateSegmentTerminologyPreparator = new UpdateSegmentTerminologyPreparator(this);
        }

        if (updateSegmentNavigator == null) {
            updateSegmentNavigator = new UpdateSegmentNavigator();
        }

        _updateSegmentAutopropagator = updateSegmentAutopropagator;
        _glossaryDataPreparator = glossaryDataPreparator;
        _updateSegmentTerminologyPreparator = updateSegmentTerminologyPreparator;
        _updateSegmentNavigator = updateSegmentNavigator;

    }

    public Class<?> getParameterClass() {
        // checkParam, extendedHandle and extendedPostHandle all cast their parameter to this type,
        // so the class named here must stay in step with those casts.
        return UpdateSegmentControllerParameters.class;
    }

    private void autopropagate(UpdateSegmentControllerContext uscContext,
            boolean changingContentAllowed) {

        // Autopropagation runs only for a commit on a segment whose content may change, that is
        // one that is not locked, according to isContentChangingForbiden.
        if (changingContentAllowed && uscContext.getParameter().isCommit()) {

            getUpdateSegmentAutopropagator().performAutopropagation(uscContext);
        }
    }

    private void checkActiveSegmentIndex(
            XliffDocumentHolderExtended xliffHolder, UpdateSegmentControllerParameters parameter) {

        // The request must name the segment the holder considers active. Null is accepted only
        // when no segment is active (-1). Example: index 5 with active 5 passes; index null with
        // active 3 throws; index 4 with active 5 throws. The Integer compared with the int is
        // unboxed, so values are compared, not references.
        Integer indexOrdinal = parameter.getIndexOrdinal();
        int activeSegmentOrdinal = xliffHolder.getActiveSegmentInfo().getActiveIndexOrdinal();
        if (indexOrdinal == null) {
            if (activeSegmentOrdinal != -1) {
                throw new ControllerServiceException(INVALID_INDEX_ORDINAL);
            }
        } else {
            if (indexOrdinal != activeSegmentOrdinal) {
                throw new ControllerServiceException(INVALID_INDEX_ORDINAL);
            }
        }
    }

    private void checkEofWarning(UpdateSegmentControllerContext uscContext) {

        // Adds the EOF warning only when no earlier warning exists, the request moves to NEXT, the
        // navigator reports that the next segment lies past the end, and EOF is not in the ignore
        // set. It runs after the update, so it never blocks writing content.
        if (uscContext.getWarning() == UpdateSegmentWarningsEnum.NONE
                && UpdateSegmentNavigation.NEXT == uscContext.getNavigation()
                && getUpdateSegmentNavigator().nextSegmentReachesEOF(
                        uscContext.getXliffDocumentHolder(),
                        uscContext.getSegmentHolder(),
                        uscContext.getMlProject())
                && !uscContext.getInternalParameter().getWarningsToIgnore().contains(UpdateSegmentWarningsEnum.EOF)) {

            uscContext.setWarning(UpdateSegmentWarningsEnum.EOF);
        }
    }

    /*
     * Check if warning about a missing writable TM must be shown
     */
    private void checkTmWarning(UpdateSegmentControllerContext uscContext) {

        // Because of short-circuiting, the project's TM item is read only for a commit with no
        // warning yet, and the commit restriction service is asked only when no writable TM exists
        // and NO_TM is not ignored.
        if (uscContext.getParameter().isCommit() && UpdateSegmentWarningsEnum.NONE == uscContext.getWarning()) {

            TmProjectConfigurationItem tmItem =
                    uscContext.getBlProject().getProjectConfigurationItem(
                            TmProjectConfigurationItem.class);

            if (!tmItem.writableTmAvailable()
                    && !uscContext.getInternalParameter().getWarningsToIgnore()
                            .contains(UpdateSegmentWarningsEnum.NO_TM)
                    && getCommitRestrictionService().shouldDisplayNoTmWarning()) {

                uscContext.setWarning(UpdateSegmentWarningsEnum.NO_TM);
            }
        }
    }

    private void checkTranscheckWarning(UpdateSegmentControllerContext uscContext) {

        if (UpdateSegmentWarningsEnum.NONE == uscContext.getWarning()) {

            // Reads errors from the update result, so it must run after secondarySegmentUpdate.
            // That step also sets isIgnoreTranscheck from the ignore set, which lets an ignored
            // TRANSCHECK warning still carry its errors without stopping navigation.
            List<SegmentError> transcheckErrors = uscContext.getUpdateResult().getTranscheckErrors();
            if (transcheckErrors != null && !transcheckErrors.isEmpty()
                    && !uscContext.getDocumentUpdateParameter().isIgnoreTranscheck()) {

                uscContext.setWarning(UpdateSegmentWarningsEnum.TRANSCHECK);
            }
        }
    }

    private void checkUnlockSegmentWarning(UpdateSegmentControllerContext uscContext) {

        // Warns when the stored segment is locked but the request asks for it unlocked. The check
        // runs before any write, and a raised warning prevents the unlock from being applied.
        if (!uscContext.getParameter().isLockedSegment() && uscContext.getSegmentHolder().getSegment().isLocked()
                && UpdateSegmentWarningsEnum.NONE == uscContext.getWarning()
                && !uscContext.getInternalParameter().getWarningsToIgnore()
                        .contains(UpdateSegmentWarningsEnum.UNLOCK_SEGMENT)) {

            uscContext.setWarning(UpdateSegmentWarningsEnum.UNLOCK_SEGMENT);
        }
    }

    private void clearCustomAttributesTable(XliffDocumentHolderExtended documentHolder) {

        // The paragraph-level attributes are always emptied. Document-level attributes are emptied
        // only when the document has subdocuments, where each segment can belong to a different
        // one.
        CustomAttributeTable customAttributeTable = getWuiElementHolder().getElement(
                CustomAttributeTable.class);
        SingleCustomAttributeTable singleCustomAttributeTable = customAttributeTable.getActiveSubElement();

        Bilingment document = documentHolder.getDocument();

        if (document.containsSubdocuments()) {
            singleCustomAttributeTable.setCustomAttributes(CustomAttributeType.DOCUMENT, Collections.<String, String> emptyMap());
        }

        singleCustomAttributeTable.setCustomAttributes(CustomAttributeType.PARAGRAPH, Collections.<String, String> emptyMap());
    }

    private void clearSegmentData(XliffDocumentHolderExtended documentHolder) {

        // Resets the holder's segment data and active-segment info first, so that nothing below
        // can still read the closed segment.
        documentHolder.setCurrentSegmentDataToDefault();
        documentHolder.getActiveSegmentInfo().reset();

        SingleSegmentHistory singleSegmentHistory;
        // The history table to clear depends on the mode: review mode uses the review history
        // table and otherwise the translation history table. Both expose a SingleSegmentHistory
        // subelement.
        if (documentHolder.isReviewMode()) {
            SegmentReviewHistoryTable segmentHistoryTable = getWuiElementHolder().getElement(
                    SegmentReviewHistoryTable.class);
            singleSegmentHistory = segmentHistoryTable.getActiveSubElement();
        } else {
            SegmentTranslationHistoryTable segmentHistoryTable = getWuiElementHolder().getElement(
                    SegmentTranslationHistoryTable.class);
            singleSegmentHistory = segmentHistoryTable.getActiveSubElement();
        }
        // Passing nulls leaves the history pane showing no segment.
        singleSegmentHistory.setXliffSegment(null, null);

        // The review history table can also be part of the editor group outside review mode, so it
        // is cleared separately when present, with null checks at both levels.
        if (documentHolder.getWuiElementGroup().getEditorElements().contains(
                SegmentReviewHistoryTable.class)) {
            SegmentReviewHistoryTable reviewHistoryTable = getWuiElementHolder().getElement(
                    SegmentReviewHistoryTable.class);
            if (reviewHistoryTable != null) {
                SingleSegmentReviewHistory singleReviewHistory = reviewHistoryTable.getActiveSubElement();
                if (singleReviewHistory != null) {
                    singleReviewHistory.setXliffSegment(null, null);
                }
            }
        }

        clearCustomAttributesTable(documentHolder);

        XliffFileHeader xliffFileHeader = getWuiElementHolder().getElement(XliffFileHeader.class);
        // The header goes back to showing only the document id and filename, with no
        // segment-specific title.
        xliffFileHeader.setHeaderTitle(documentHolder.getDocId(), documentHolder.getFilename());

        oppDeactivatingSegment();
    }

    private void closeOpenedMessageDialog() {

        // If the message dialog is open, it is closed and its state pushed, so a following
        // displaySimpleMessage opens a fresh dialog instead of stacking on an old one.
        WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
        InitDialogData messageDialogData = getInitDialogDataCollector().getInitDialogData(
                FrequentDialog.MESSAGE);
        String messageDialogId = messageDialogData.getDialogId();
        if (dialog.isDialogOpened(messageDialogId)) {

            dialog.closeDialog(messageDialogId);
            createState(dialog);
        }
    }

    private void closeSegment(XliffDocumentHolderExtended documentHolder, int indexOrdinal,
            SingleXliffEditor singleXliffEditor, SingleEditorToolbar singleEditorToolbar) {

        // The editor is told which segment to close and that no segment is active (-1), the
        // toolbar gets its notification, and then all segment-bound data is cleared.
        singleXliffEditor.setSegmentToClose(indexOrdinal);
        singleXliffEditor.setActiveSegment(-1, null);
        singleEditorToolbar.segmentClosedNotification();
        clearSegmentData(documentHolder);
    }

    private List<WuiSegmentsRange> convert(List<SegmentsRange> segmentsRanges) {

        // Copies each range's start and end one to one in the same order; an empty input gives an
        // empty list.
        List<WuiSegmentsRange> wuiSegmentsRanges = new ArrayList<WuiSegmentsRange>();
        for (SegmentsRange segmentsRange : segmentsRanges) {
            WuiSegmentsRange wuiSegmentsRange = new WuiSegmentsRange();
            wuiSegmentsRange.setRangeStart(segmentsRange.getRangeStart());
            wuiSegmentsRange.setRangeEnd(segmentsRange.getRangeEnd());
            wuiSegmentsRanges.add(wuiSegmentsRange);
        }
        return wuiSegmentsRanges;
    }

    private CursorPosition convertCursorPosition(CursorPositionParams cursorPositionParam) {

        // Builds a CursorPosition from the client's mode, scope and selection. The range is read
        // without a null check, so this is called only after checkCursor has accepted the
        // parameters.
        String mode = cursorPositionParam.getMode();
        String scope = cursorPositionParam.getScope();

        SelectionRangeParams selectionRangeParam = cursorPositionParam.getRange();
        Integer length = selectionRangeParam.getLength();
        Integer offset = selectionRangeParam.getOffset();
        SelectionRange selectionRange = new SelectionRange(offset, length,
                selectionRangeParam.getSelectedText());

        return new CursorPosition(selectionRange,
                SegmentScopeType.provideScopeType(scope), SegmentModeType.provideModeType(mode));
    }

    private Map<String, String> createMessageFragment(String contentType, String content) {

        // Fragment shape expected by the notifier: a "type" key naming the content kind and a
        // "content" key with the text.
        Map<String, String> messageFragment = new HashMap<String, String>();

        messageFragment.put("type", contentType);
        messageFragment.put("content", content);

        return messageFragment;
    }

    private List<Object> createRestrictionMessage(String message) {

        // Same one-fragment "text" shape as createMessageFragment, wrapped in a list ready for the
        // notifier.
        Map<String, String> map = new HashMap<String, String>();
        map.put("type", "text");
        map.put("content", message);
        List<Object> restrictionMessage = new ArrayList<Object>();
        restrictionMessage.add(map);
        return restrictionMessage;
    }

    private void createTranslatableContents(UpdateSegmentControllerContext uscContext) {

        TranslatableContentCreationResult errorCreationResult = null;
        TranslatableContentCreationResult sourceCreationResult = null;
        TranslatableContentCreationResult targetCreationResult = null;
        boolean fixedTagErrors = false;

        // The segment's existing source is the tag reference for both the new source and the new
        // target, so tags in either are checked against what the document already holds.
        XliffSegment segment = uscContext.getSegmentHolder().getSegment();

        // Source handling comes first. Invalid source text sets BAD_SOURCE_CONTENT and builds no
        // source content. Valid text whose tags cannot be built (null created content) sets
        // BAD_TAGS and records that result as the error result.
        if (uscContext.getParameter().getSource() != null) {

            validateSourceContent(uscContext);

            if (!uscContext.isValidSourceContent()) {

                uscContext.setWarning(UpdateSegmentWarningsEnum.BAD_SOURCE_CONTENT);
            } else {

                sourceCreationResult = getSegmentUpdaterService().createTranslatableContent(
                        uscContext.getParameter().getSource(), segment.getSource(),
                        uscContext.isShouldFixTagErrors());

                if (sourceCreationResult.getCretedContent() == null) {

                    uscContext.setWarning(UpdateSegmentWarningsEnum.BAD_TAGS);
                    errorCreationResult = sourceCreationResult;
                }
                if (sourceCreationResult.isFixedTagErrors()) {
                    fixedTagErrors = true;
                }
            }
        }

        // Target content is built only when the source did not fail on tags. An invalid source
        // text does not set the error result, so the target is still built, and a BAD_TAGS from
        // the target then replaces BAD_SOURCE_CONTENT. Example: no source, target with broken tags
        // and fixing off gives BAD_TAGS with the target result as the error result.
        if (uscContext.getParameter().getTarget() != null && errorCreationResult == null) {

            targetCreationResult = getSegmentUpdaterService().createTranslatableContent(
                    uscContext.getParameter().getTarget(), segment.getSource(),
                    uscContext.isShouldFixTagErrors());

            if (targetCreationResult.getCretedContent() == null) {

                uscContext.setWarning(UpdateSegmentWarningsEnum.BAD_TAGS);
                errorCreationResult = targetCreationResult;
            }
            if (targetCreationResult.isFixedTagErrors()) {
                fixedTagErrors = true;
            }
        }

        // All four results are stored even when null; primarySegmentUpdate treats a null result,
        // or one with null created content, as "nothing to write".
        uscContext.setSourceCreationResult(sourceCreationResult);
        uscContext.setTargetCreationResult(targetCreationResult);
        uscContext.setErrorCreationResult(errorCreationResult);
        uscContext.setFixedTagErrors(fixedTagErrors);
    }

    private void displayTranslationBucketErrors(UpdateSegmentControllerContext uscContext) {

        // Only when at least one TM, glossary or spellcheck error was collected: a single error
        // dialog combines all of them with the general message, and then reconnect actions are
        // queued for any disconnected TMs and glossaries.
        if (getSegmentPreparatorService().anyErrorExists(uscContext.getTmErrors(),
                uscContext.getGlossaryErrors(), uscContext.getSpellcheckErrors())) {

            String message = getSegmentPreparatorService().createTranslationBucketErrorMessage(
                    uscContext.getTmErrors(), uscContext.getGlossaryErrors(),
                    uscContext.getSpellcheckErrors(), uscContext.getGeneralTranslationErrorMessage());

            Set<String> diconnectedTmIds = uscContext.getDiconnectedTmIds();
            Set<String> disconnectedGlossIds = uscContext.getDisconnectedGlossIds();

            displaySimpleMessage(
                    WuiMessageDialogParam.DialogType.ERROR,
                    WuiMessageDialogParam.ERROR_TITLE_VIEWABLE,
                    message);

            if (CollectionUtils.isNotEmpty(diconnectedTmIds)) {
                reconnectTm(uscContext.getBlProject(), diconnectedTmIds);
            }

            if (CollectionUtils.isNotEmpty(disconnectedGlossIds)) {
                reconnectGlossary(uscContext.getBlProject(), disconnectedGlossIds);
            }
        }
    }

    private void findReplaceProcessing(XliffDocumentHolderExtended xliffHolder, int indexOrdinal,
            SingleXliffEditor singleXliffEditor) {

        // Only while the find/replace dialog is open and the editor has active segment data: the
        // stored found-match position is re-anchored to the given ordinal with its scope and
        // offset. Missing match or range data is only logged.
        FindReplaceElement findReplaceElement = getWuiElementHolder().getElement(
                FindReplaceElement.class);

        if (findReplaceElement.isDialogOpened()) {

            ActiveSegmentData activeSegmentData = singleXliffEditor.getActiveSegmentData();

            if (activeSegmentData != null) {

                CursorPosition foundMatch = xliffHolder.getFindReplaceData()
                        .getFoundMatchCursorPosition();

                if (foundMatch != null) {

                    if (foundMatch.getRange() != null) {
                        xliffHolder.setFindReplaceData(
                                indexOrdinal, foundMatch.getScope(), foundMatch.getRange()
                                        .getOffset());
                    } else {
                        LOG.error("range in cursorPositionInText is undefined");
                    }
                } else {
                    LOG.error("cursorPositionInText in activeSegmetnData is undefined");
                }
            }
        }
    }

    private void forceCloseSegment(UpdateSegmentControllerContext uscContext) {

        // Used when the temporary data fails. Pending prolonged operations are invalidated under
        // the document id, then the segment the request named is closed and the small editor's
        // rendering mode is cleared.
        invalidateProlongedOperation(uscContext.getParameter().getDocId());
        closeSegment(
                uscContext.getXliffDocumentHolder(),
                uscContext.getParameter().getIndexOrdinal(),
                uscContext.getSingleXliffEditor(),
                uscContext.getSingleEditorToolbar());
        uscContext.getSingleXliffEditor().setSmallEditorInRenderingMode(null);
    }

    /**
     * The synchronized getters pair with the synchronized setters, so a request always sees the
     * latest service bound or unbound by the add and remove methods.
     */
    private synchronized CommandManagerExecutor getCommandManagerExecutor() {
        return _commandManagerExecutor;
    }

    private synchronized CommitRestrictionService getCommitRestrictionService() {
        return _commitRestrictionService;
    }

    private CursorPositionChecker getCursorPositionChecker() {
        return _cursorPositionChecker;
    }

    private CursorPositionCreator getCursorPositionCreator() {
        return _cursorPositionCreator;
    }

    private synchronized MasterSettingsService getMasterSettingsService() {
        return _masterSettingsService;
    }

    private synchronized ProlongedOperationKeeperService getProlongedOperationKeeperService() {
        return _prolongedOperationKeeperService;
    }

    private synchronized SegmentPreparatorService getSegmentPreparatorService() {
        return _segmentPreparatorService;
    }

    private synchronized SegmentTransformerService getSegmentTransformerService() {
        return _segmentTransformerService;
    }

    private synchronized TranscheckService getTranscheckService() {
        return _transcheckService;
    }

    private UpdateSegmentAutopropagator getUpdateSegmentAutopropagator() {
        return _updateSegmentAutopropagator;
    }

    private UpdateSegmentNavigator getUpdateSegmentNavigator() {
        return _updateSegmentNavigator;
    }

    private UpdateSegmentTerminologyPreparator getUpdateSegmentTerminologyPreparator() {
        return _updateSegmentTerminologyPreparator;
    }

    private void handleStaticPreviewErrorMessage(String staticContextProccesingError) {
        // Shows a notification only when the preparator reported a non-empty static-preview error.
        if (StringUtils.isNotEmpty(staticContextProccesingError)) {
            showErrorOccurredNotification(staticContextProccesingError);
        }
    }

    private void invalidateProlongedOperation(String prolongedOperationId) {

        // Callers pass the document id, so all prolonged operations grouped under that document
        // are invalidated together.
        getProlongedOperationKeeperService().invalidateOperatonInGroup(prolongedOperationId);
    }

    private boolean isStatusUnchanged(XliffSegment segment, boolean requestedLockSegment,
            boolean requestedUnconfirm, boolean requestedCommit) {

        // True only when lock, unconfirmed and committed flags all match the request. Example: a
        // locked, confirmed, committed segment with a request for locked, not unconfirmed, commit
        // gives true, and the editor view update is skipped.
        boolean lockStatusSame = segment.isLocked() == requestedLockSegment;
        boolean unconfirmStatusSame = segment.isUnconfirmed() == requestedUnconfirm;
        boolean commitStatusSame = SegmentStatusUtils.isCommited(segment) == requestedCommit;

        return lockStatusSame && unconfirmStatusSame && commitStatusSame;
    }

    private void jumpProcessing(UpdateSegmentControllerContext uscContext,
            SegmentScopeType segmentScopeType)
            throws ControllerServiceException, SegmentPreparatorException {

        boolean sameSegment = false;
        boolean sourceUpdated = false;
        boolean targetUpdated = false;
        boolean statusUpdated = false;
        boolean segmentVerified = false;
        boolean defaultCursorPositionRequested = false;

        // A different segment is being opened with nothing already changed, and no default cursor
        // is forced, so any valid opening cursor from the client is used. A jump without a target
        // ordinal is rejected.
        Integer jumpIndexOrdinal = uscContext.getParameter().getJumpIndexOrdinal();

        if (jumpIndexOrdinal != null) {

            prepareSegment(uscContext, jumpIndexOrdinal, sameSegment, sourceUpdated, targetUpdated,
                    statusUpdated, defaultCursorPositionRequested, segmentScopeType, segmentVerified);
        } else {
            throw new ControllerServiceException("Missing jumpIndexOrdinal");
        }
    }

    private void nextProcessing(UpdateSegmentControllerContext uscContext)
            throws SegmentPreparatorException {

        boolean sameSegment = false;
        boolean sourceUpdated = false;
        boolean targetUpdated = false;
        boolean statusUpdated = false;
        boolean segmentVerified = false;
        boolean defaultCursorPositionRequested = true;

        // The navigator chooses the next ordinal from the document, the current segment and
        // project settings. The default cursor is forced, so the cursor lands at the start or end
        // corner set by the layout preferences.
        int nextIndexOrdinal = getUpdateSegmentNavigator().getNextIndexOrdinal(
                uscContext.getXliffDocumentHolder(),
                uscContext.getSegmentHolder(),
                uscContext.getMlProject());

        SegmentScopeType segmentScopeType = provideSegmentScopeType(uscContext.getParameter(),
                sameSegment);

        prepareSegment(uscContext, nextIndexOrdinal, sameSegment, sourceUpdated, targetUpdated,
                statusUpdated, defaultCursorPositionRequested, segmentScopeType, segmentVerified);
    }

    private boolean openingDifferentSegment(UpdateSegmentNavigation navigation) {

        boolean segmentIndexChanging = false;

        // JUMP, NEXT and PREVIOUS count as opening a different segment; STAY and EXIT do not. The
        // result decides whether the static context preview is updated.
        if (UpdateSegmentNavigation.JUMP.equals(navigation)
                || UpdateSegmentNavigation.NEXT.equals(navigation)
                || UpdateSegmentNavigation.PREVIOUS.equals(navigation)) {

            segmentIndexChanging = true;
        }

        return segmentIndexChanging;
    }

    private void oppDeactivatingSegment() {

        // Clears only the OPP element's active-segment data and pushes its state; the
        // translated-segments data is kept.
        OPPElement oppElement = getWuiElementHolder().getElement(OPPElement.class);
        oppElement.clearSegmentData(OppSegmentDataType.ACTIVE_SEGMENT);
        createState(oppElement);
    }

    private void oppUpdatingSegments(UpdateSegmentControllerContext uscContext) {

        OPPElement oppElement = getWuiElementHolder().getElement(OPPElement.class);
        String docId = uscContext.getXliffDocumentHolder().getDocId();
        // Runs only when an OPP element exists and is bound to this document, and sends the
        // just-saved segment as translated-segment data.
        if (oppElement != null && docId.equals(oppElement.getDocId())) {

            XliffSegment segment = uscContext.getSegmentHolder().getSegment();
            updateOppElement(
                    oppElement,
                    segment,
                    org.brarimex.editor.xliff.opp.OppSegmentDataType.TRANSLATED_SEGMENTS,
                    uscContext.getXliffDocumentHolder().getSegmentIdMap());
            createState(oppElement);
        }
    }

    private UpdateSegmentNavigation parseNavigation(int intNavigation) {

        UpdateSegmentNavigation navigation;
        // The client sends navigation as a position in sortedValues(). Example: with five values,
        // 0 to 4 are accepted and 5 or -1 throw. So the order of sortedValues must match the
        // client's numbering.
        UpdateSegmentNavigation[] navigationValues = UpdateSegmentNavigation.sortedValues();

        if (intNavigation >= 0 && intNavigation <= navigationValues.length - 1) {

            navigation = navigationValues[intNavigation];
        } else {
            throw new ControllerServiceException("intNavigation out of range");
        }

        return navigation;
    }

    private UiSegmentEditStatus parseUiEditStatus(String status) {

        // An unknown status string is rejected with a message that lists every supported UI value.
        UiSegmentEditStatus uiEditStatus = UiSegmentEditStatus.parseUiValue(status);

        if (uiEditStatus == null) {

            String message = "Invalid edit status value: " + status + ". Supported values are: "
                    + Arrays.toString(UiSegmentEditStatus.getUIValues());
            throw new ControllerServiceException(message, false);
        }

        return uiEditStatus;
    }

    private void performWuiCreateState(UpdateSegmentControllerContext uscContext) {

        // Pushes the state of every editor element in the document's group; extendedHandle calls
        // this from finally, so the client gets states even after an error.
        XliffDocumentHolderExtended activeXliffDocumentHolder = uscContext.getXliffDocumentHolder();

        createStates(getWuiElementHolder().getElements(
                activeXliffDocumentHolder.getWuiElementGroup().getEditorElements()));
    }

    private void postponedStopAllActions() {

        // When the error element is flagged to stop all actions, the state of each element it
        // marks as affected, chosen by desktop or not, is pushed.
        ErrorElement errorElement = getWuiElementHolder().getElement(ErrorElement.class);

        if (errorElement.isStopAllActions()) {

            List<WuiElement> eElements = errorElement.getAffectedErrorElements(
                    ContextHolder.getContext().isDesktop());

            for (WuiElement e : eElements) {
                createState(e);
            }
        }
    }

    private void prepareCursorPostions(XliffSegment segment, CursorPositionParams[] cursorPositionParams,
            EditorTagMode editorTagMode, boolean defaultCursorPositionRequested, SegmentScopeType segmentScopeType,
            SegmentPreparatorConfig segmentPreparatorConfig, SegmentCursorEndpointValues defaultCursorPositionCorner) {

        // The cursor parameters are checked first, but the result only matters in the first
        // branch.
        boolean cursorPositionValid = getCursorPositionChecker().checkCursor(cursorPositionParams);
        CursorPositionCreator cursorPositionCreator = getCursorPositionCreator();

        // Explicit positions are used only when no default cursor is requested and the client's
        // pair is present and valid. The pair's order is decided by the first entry's mode: if it
        // is ONLY_TEXT it is the in-text position and the second is the in-segment one; otherwise
        // the roles are swapped.
        if ((defaultCursorPositionRequested == false) && (cursorPositionParams != null)
                && cursorPositionValid) {

            CursorPositionParams cursorPositionParams1 = cursorPositionParams[0];
            CursorPositionParams cursorPositionParams2 = cursorPositionParams[1];

            CursorPosition cursorPositionInText;

            CursorPosition cursorPositionInSegment;

            if (SegmentModeType.ONLY_TEXT == SegmentModeType.provideModeType(cursorPositionParams1.getMode())) {

                cursorPositionInText = convertCursorPosition(cursorPositionParams1);
                cursorPositionInSegment = convertCursorPosition(cursorPositionParams2);
            } else {

                cursorPositionInText = convertCursorPosition(cursorPositionParams2);
                cursorPositionInSegment = convertCursorPosition(cursorPositionParams1);
            }

            segmentPreparatorConfig.setCursorPositionInText(cursorPositionInText);
            segmentPreparatorConfig.setCursorPositionInSegment(cursorPositionInSegment);

        } else if (SegmentCursorEndpointValues.STARTING == defaultCursorPositionCorner) {

            // Start corner: text and segment positions are at the start of the chosen scope and do
            // not depend on the segment's content.
            segmentPreparatorConfig.setCursorPositionInText(cursorPositionCreator
                    .provideStartInText(segmentScopeType));
            segmentPreparatorConfig.setCursorPositionInSegment(cursorPositionCreator.provideStartInSegment(segmentScopeType));

        } else {

            // End corner: positions are computed from the segment's content, and the in-segment
            // end also depends on whether the small editor renders tags.
            segmentPreparatorConfig.setCursorPositionInText(cursorPositionCreator.provideEndInText(
                    segment, segmentScopeType));
            segmentPreparatorConfig.setCursorPositionInSegment(cursorPositionCreator.provideEndInSegment(
                    segment, segmentScopeType, EditorTagMode.RENDERING == editorTagMode));
        }

        segmentPreparatorConfig.setDefaultCursorPositionRequested(defaultCursorPositionRequested);
    }

    private void prepareDoNotWarnMeAgainWarnings(UpdateSegmentControllerContext uscContext) {

        // For NO_TM, TRANSCHECK and EOF: when the project setting is already off, the warning is
        // added to this request's ignore set; otherwise, when the user ticked "do not warn again",
        // the setting is turned off. This method does not add it to the ignore set in that case.
        // Example: show NO_TM on and the tick set turns the setting off and marks the item for
        // saving.
        UpdateSegmentInternalParameters internalParam = uscContext.getInternalParameter();

        WarningsConfigurationItem warningsItem = uscContext.getMlProject().getProjectConfigurationItem(
                WarningsConfigurationItem.class);

        boolean itemUpdated = false;

        if (!warningsItem.isShowNoTm()) {

            internalParam.getWarningsToIgnore().add(UpdateSegmentWarningsEnum.NO_TM);
        } else if (internalParam.isNoTmDoNotWarnAgain()) {

            warningsItem.setShowNoTm(false);

            itemUpdated = true;
        }

        if (!warningsItem.isShowTranscheck()) {

            internalParam.getWarningsToIgnore().add(UpdateSegmentWarningsEnum.TRANSCHECK);
        } else if (internalParam.isTranscheckDoNotWarnAgain()) {

            warningsItem.setShowTranscheck(false);

            itemUpdated = true;
        }

        if (!warningsItem.isShowEOF()) {

            internalParam.getWarningsToIgnore().add(UpdateSegmentWarningsEnum.EOF);
        } else if (internalParam.isEofDoNotWarnAgain()) {

            warningsItem.setShowEOF(false);

            itemUpdated = true;
        }

        // The unlock warning has no "do not warn again" tick here; it is only ignored when its
        // project setting is already off.
        if (!warningsItem.isShowUnlockSegmentWarn()) {

            internalParam.getWarningsToIgnore().add(UpdateSegmentWarningsEnum.UNLOCK_SEGMENT);
        }

        // The warnings item is written back at most once, however many of the settings changed.
        if (itemUpdated) {

            uscContext.getMlProject().updateProjectConfigurationItem(warningsItem);
        }
    }

    private void prepareFixTagErrors(UpdateSegmentControllerContext uscContext) {

        PlaceablesProjectConfigurationItem tagsItem =
                uscContext.getMlProject().getProjectConfigurationItem(PlaceablesProjectConfigurationItem.class);

        // A request asking to always delete bad tags turns the project setting on once; the
        // setting is never turned off here.
        if (!tagsItem.isAlwaysDeleteBadTags() && uscContext.getInternalParameter().isAlwaysDeleteBadTags()) {

            tagsItem.setAlwaysDeleteBadTags(true);
            uscContext.getMlProject().updateProjectConfigurationItem(tagsItem);
        }

        // Tags are fixed for this request when the request asks for it or the project always does.
        boolean fix = uscContext.getInternalParameter().isDeleteBadTags() || tagsItem.isAlwaysDeleteBadTags();
        uscContext.setShouldFixTagErrors(fix);
    }

    private void prepareSegment(UpdateSegmentControllerContext uscContext) {

        // The update result is null when no write happened (no update needed, or a warning stopped
        // it), and then all derived flags are false.
        UpdateResult updateResult = uscContext.getUpdateResult();

        boolean updateResultKnown = updateResult != null;

        boolean sourceContentModified = updateResultKnown && updateResult.isSourceContentModified();
        boolean targetContentModified = updateResultKnown
                && (updateResult.isTargetContentModified() || updateResult.isTargetStateModified());
        boolean statusModified = updateResultKnown && updateResult.isSegmentModified();
        // A segment counts as verified only when the client asked to verify after the update and
        // the target content or state actually changed.
        boolean segmentVerified = uscContext.getParameter().isVerifySegmentAfter()
                && updateResultKnown
                && (updateResult.isTargetContentModified() || updateResult.isTargetStateModified());

        // Any warning, EOF and TM_WARNING included, keeps the user on the same segment: it is
        // reopened at the request's index with the client's current cursor, and the requested
        // navigation is left unused.
        if (UpdateSegmentWarningsEnum.NONE != uscContext.getWarning()) {

            boolean sameSegment = true;
            SegmentScopeType segmentScopeType = provideSegmentScopeType(uscContext.getParameter(),
                    sameSegment);
            Integer indexOrdinal = uscContext.getParameter().getIndexOrdinal();
            boolean defaultCursorPositionRequested = false;

            prepareSegment(uscContext, indexOrdinal, sameSegment, sourceContentModified,
                    targetContentModified, statusModified, defaultCursorPositionRequested,
                    segmentScopeType, segmentVerified);
        } else {

            switch (uscContext.getNavigation()) {

                case STAY:

                    sameSegmentProcessing(uscContext, sourceContentModified, targetContentModified,
                            statusModified, segmentVerified);
                    break;

                // EXIT closes the segment held in the context. The preprocessor rejects EXIT
                // without an index ordinal, so the holder is present here.
                case EXIT:

                    invalidateProlongedOperation(uscContext.getParameter().getDocId());

                    closeSegment(uscContext.getXliffDocumentHolder(), uscContext.getSegmentHolder()
                            .getIndexOrdinal(), uscContext.getSingleXliffEditor(), uscContext.getSingleEditorToolbar());

                    uscContext.getSingleXliffEditor().setSmallEditorInRenderingMode(null);
                    break;

                case NEXT:

                    nextProcessing(uscContext);

                    // For NEXT and PREVIOUS the find/replace data is anchored to the request's
                    // index ordinal, the segment just left, while JUMP below uses the jump target.
                    findReplaceProcessing(uscContext.getXliffDocumentHolder(),
                            uscContext.getParameter().getIndexOrdinal(), uscContext.getSingleXliffEditor());

                    uscContext.getSingleXliffEditor().setSmallEditorInRenderingMode(null);
                    break;

                case PREVIOUS:

                    previousProcessing(uscContext);

                    findReplaceProcessing(uscContext.getXliffDocumentHolder(),
                            uscContext.getParameter().getIndexOrdinal(), uscContext.getSingleXliffEditor());

                    uscContext.getSingleXliffEditor().setSmallEditorInRenderingMode(null);
                    break;

                case JUMP:

                    SegmentScopeType segmentScopeType = provideSegmentScopeType(
                            uscContext.getParameter(), false);

                    jumpProcessing(uscContext, segmentScopeType);

                    findReplaceProcessing(uscContext.getXliffDocumentHolder(),
                            uscContext.getParameter().getJumpIndexOrdinal(),
                            uscContext.getSingleXliffEditor());

                    uscContext.getSingleXliffEditor().setSmallEditorInRenderingMode(null);
                    break;

                default:
                    throw new ControllerServiceException("Not supported UpdateSegmentNavigation value");
            }
        }
    }

    private void prepareSegment(UpdateSegmentControllerContext uscContext, int indexOrdinal,
            boolean sameSegment, boolean sourceUpdated, boolean targetUpdated,
            boolean statusUpdated, boolean defaultCursorPositionRequested,
            SegmentScopeType segmentScopeType, boolean segmentVerified)
            throws SegmentPreparatorException {

        // Builds a SegmentPreparatorConfig from the navigation decision, the layout and workspace
        // settings and the segment at indexOrdinal, then lets the preparator service open it. TM,
        // glossary, spellcheck and general errors from that call are added to the context.
        XliffDocumentHolderExtended xliffHolder = uscContext.getXliffDocumentHolder();
        UpdateSegmentControllerParameters param = uscContext.getParameter();
        boolean commitRequested = param.isCommit();

        MlProject mlProject = xliffHolder.getBlProject().getMlProject();

        UIWorkspaceConfigurationItem uiWorkspaceOptionsItem =
                xliffHolder.getBlProject().getMlProject().getProjectConfigurationItem(
                        UIWorkspaceConfigurationItem.class);

        EditorLayoutConfigurationItem layoutItem =
                mlProject.getProjectConfigurationItem(
                        EditorLayoutConfigurationItem.class);

        // The layout preference decides the default cursor corner used when no explicit cursor
        // applies.
        SegmentCursorEndpointValues defaultCursorPositionCorner = layoutItem.isCursorOnTheEnd() ?
                                                                                                SegmentCursorEndpointValues.ENDING
                                                                                                : SegmentCursorEndpointValues.STARTING;

        // Instantiate config and define config values, based on configuration
        // item
        SegmentPreparatorConfig segmentPreparatorConfig = new SegmentPreparatorConfig();
        // Process Monitor not in use at this moment
        segmentPreparatorConfig.setProcessMonitor(null);
        segmentPreparatorConfig.setXliffHolder(xliffHolder);
        // Leverage if should be commited and leverage on next segment opening
        // option is set and segment is not same
        segmentPreparatorConfig.setLeverage(commitRequested
                && layoutItem.isAutomaticallyLeverageNextSegment()
                && !sameSegment);
        // These flags pass on what the write step already changed, so the preparator can take them
        // into account when it prepares the segment.
        segmentPreparatorConfig.setSegmentSourceAlreadyChanged(sourceUpdated);
        segmentPreparatorConfig.setSegmentTargetAlreadyChanged(targetUpdated);
        segmentPreparatorConfig.setSegmentStatusAlreadyChanged(statusUpdated);
        segmentPreparatorConfig.setSegmentVerified(segmentVerified);
        // show TM lookup results if auto-lookup is turned on or the segment is committed
        // but this is not available when opening the same segment again
        segmentPreparatorConfig.setShowLeverageResults(!sameSegment && (uiWorkspaceOptionsItem.getTmLookupOptions().isAutoLeverage() || commitRequested));
        
        // The index ordinal is mapped to the document ordinal first; the segment is fetched by
        // that document ordinal, and the holder keeps both values.
        int nextDocOrdinal = getDocOrdinal(xliffHolder, indexOrdinal);
        
        XliffSegment segment = findSegment(xliffHolder, nextDocOrdinal);
        String filename = xliffHolder.getFilename();
        segmentPreparatorConfig.setDocumentSegmentHolder(new DocumentSegmentHolder(segment, nextDocOrdinal, indexOrdinal, filename));

        EditorTagMode editorTagMode = EditorTagMode.parseEditorTagMode(param.getSmallEditorTagMode());
        segmentPreparatorConfig.setSmallEditorTagMode(editorTagMode);

        // Leverage may change the segment only with a higher-scoring match when the segment
        // wrapper allows it; otherwise leverage is not intrusive at all.
        SegmentPreparatorConfig.LeverageIntrusivenessLevel intrusivenessLevel = new XliffSegmentWrapper(segment).isLeverageIntrusivenessAllowed() ?
                SegmentPreparatorConfig.LeverageIntrusivenessLevel.HIGHER_SCORE : SegmentPreparatorConfig.LeverageIntrusivenessLevel.NONE;
        segmentPreparatorConfig.setIntrusivenessOfLeverage(intrusivenessLevel);

        // Reopening the same segment skips the autosuggest and glossary panes, and skips the
        // editor view update when the status is unchanged; the cursor comes from the current
        // cursor parameters. A different segment uses the opening cursor parameters instead.
        if (sameSegment) {

            segmentPreparatorConfig.setSkipAutosuggestUpdating(true);
            segmentPreparatorConfig.setSkipGlossaryPaneUpdating(true);

            boolean statusIsSame = isStatusUnchanged(segment, param.isLockedSegment(), param.isUnconfirmed(), param.isCommit());
            segmentPreparatorConfig.setSkipXliffEditorUpdate(statusIsSame);

            prepareCursorPostions(segment, param.getCursorPosition(), editorTagMode,
                    defaultCursorPositionRequested, segmentScopeType, segmentPreparatorConfig,
                    defaultCursorPositionCorner);
        } else {

            prepareCursorPostions(segment, param.getOpeningCursorPosition(), editorTagMode,
                    defaultCursorPositionRequested, segmentScopeType, segmentPreparatorConfig,
                    defaultCursorPositionCorner);
        }

        DocumentSegmentHolder segmentHolder = uscContext.getSegmentHolder();
        Bilingment document = xliffHolder.getDocument();
        boolean differentDocumentDetected = false;
        
        // The subdocument containing each segment is looked up by document ordinal. Example:
        // previous segment in subdocument 1 and next in subdocument 2 trigger a live preview
        // reload. On a jump with no open segment the holder is null, so no reload is requested.
        if (document.containsSubdocuments() && segmentHolder != null) {
            Bilingment previousSubDocument = document.getSubdocument(segmentHolder.getDocumentOrdinal());
            int previousDocumentOrdinal = document.getOrdinalOfSubdocument(previousSubDocument);

            Bilingment nextSubDocument = document.getSubdocument(nextDocOrdinal);
            int nextDocumentOrdinal = document.getOrdinalOfSubdocument(nextSubDocument);

            differentDocumentDetected = previousDocumentOrdinal != nextDocumentOrdinal;
        }

        segmentPreparatorConfig.setInitiateLivePreviewReload(differentDocumentDetected);
        segmentPreparatorConfig.setUpdateStaticContextPreview(openingDifferentSegment(uscContext.getNavigation()));

        // May throw SegmentPreparatorException; the errors it reports are stored below instead of
        // being shown at once.
        SegmentPreparatorResponse preparatorResult =
                getSegmentPreparatorService().prepareSegment(segmentPreparatorConfig);

        handleStaticPreviewErrorMessage(preparatorResult.getStaticContextProccesingError());
        storeGeneralTranslationErrorMessage(uscContext, preparatorResult.getGeneralTranslationErrorMessage());
        storeTmErrors(uscContext, preparatorResult.getTmErrors(), preparatorResult.getDiconnectedTmIds());
        storeGlossaryErrors(uscContext, preparatorResult.getGlossaryErrors(),
                preparatorResult.getDisconnectedGlossIds());
        storeSpellcheckErrors(uscContext, preparatorResult.getSpellcheckExceptionHolder());
    }

    private void previousProcessing(UpdateSegmentControllerContext uscContext)
            throws SegmentPreparatorException {

        boolean sameSegment = false;
        boolean sourceUpdated = false;
        boolean targetUpdated = false;
        boolean statusUpdated = false;
        boolean segmentVerified = false;
        boolean defaultCursorPositionRequested = true;

        // Mirrors nextProcessing: the navigator picks the previous ordinal and the default cursor
        // corner is forced.
        int previousIndexOrdinal = getUpdateSegmentNavigator().getPreviousIndexOrdinal(
                uscContext.getXliffDocumentHolder(),
                uscContext.getSegmentHolder(),
                uscContext.getMlProject());

        SegmentScopeType segmentScopeType = provideSegmentScopeType(uscContext.getParameter(),
                false);

        prepareSegment(uscContext, previousIndexOrdinal, sameSegment, sourceUpdated, targetUpdated,
                statusUpdated, defaultCursorPositionRequested, segmentScopeType, segmentVerified);
    }

    private void primarySegmentUpdate(UpdateSegmentControllerContext uscContext,
            boolean changingContentAllowed) {

        DocumentSegmentHolder segmentHolder = uscContext.getSegmentHolder();
        UpdateSegmentControllerParameters param = uscContext.getParameter();

        // The update parameter carries the combined status, editing time, state qualifier, score,
        // TM origin, engine and replacement types. Paragraph and target-state updating start
        // skipped; content writes and secondarySegmentUpdate switch them back on.
        DocumentUpdateParameter updateParameter =
                new DocumentUpdateParameter(segmentHolder, uscContext.getXliffDocumentHolder());

        updateParameter.setEditStatus(uscContext.getCombinedStatus().editStatus);

        SegmentEditingTimeParam segmentEditingTimeParam = param.getSegmentEditingTimeAddition();
        // checkParam has already rejected a missing editing-time parameter, so it is read without
        // a null check.
        updateParameter.setSegmentEditingTimeAddition(new SegmentEditingTimeAddition(
                segmentEditingTimeParam.getEditingTime(),
                segmentEditingTimeParam.getKnownEditingBreaksCount()));

        XliffTargetStateQualifierEnum xliffTargetStateQualifier =
                uscContext.getCombinedStatus().stateQualifier;
        // A null XLIFF qualifier stays null; otherwise it is mapped to the editor's qualifier
        // type.
        TargetStateQualifier editorTargetStateQualifier =
                xliffTargetStateQualifier == null ? null
                        : TargetStateQualifier.provideTargetStateQualifier(xliffTargetStateQualifier);

        updateParameter.setTargetStateQualifier(editorTargetStateQualifier);
        updateParameter.setScore(uscContext.getScore());
        updateParameter.setSecondaryTmMatch(uscContext.isSecondaryTm());
        updateParameter.setUnconfirmed(uscContext.getParameter().isUnconfirmed());
        updateParameter.setEngineId(uscContext.getParameter().getEngineId());
        updateParameter.setSkipParagraphUpdating(true);
        updateParameter.setSkipTargetStateUpdating(true);
        updateParameter.setSegmentManuallyEdited(param.isSegmentManuallyEdited());
        List<XliffTargetReplacement> replacementTypes = provideTargetReplacementTypes(param.getReplacementTypes());
        updateParameter.setReplacementTypes(replacementTypes);

        // fixed tag errors means the target has been updated
        uscContext.setTargetContentModified(uscContext.isFixedTagErrors());

        // Locked segments get no content write, but the parameter is still stored below because
        // secondarySegmentUpdate and checkTranscheckWarning read it in every case.
        if (changingContentAllowed) {

            updateContent(updateParameter, uscContext);
        }

        uscContext.setDocumentUpdateParameter(updateParameter);
    }

    private SegmentScopeType provideSegmentScopeType(UpdateSegmentControllerParameters param,
            boolean sameSegment) {

        // Scope comes from the first cursor entry, taken from the current cursor for the same
        // segment and from the opening cursor otherwise. A null array, a null first entry or an
        // unknown scope string yields TARGET.
        SegmentScopeType segmentScopeType = null;
        CursorPositionParams[] cursorPositions;

        if (sameSegment) {
            cursorPositions = param.getCursorPosition();
        } else {
            cursorPositions = param.getOpeningCursorPosition();
        }

        if (cursorPositions != null && cursorPositions[0] != null) {
            String scopeString = cursorPositions[0].getScope();
            segmentScopeType = SegmentScopeType.provideScopeType(scopeString);
        }
        return segmentScopeType == null ? SegmentScopeType.TARGET : segmentScopeType;
    }

    private List<XliffTargetReplacement> provideTargetReplacementTypes(List<Integer> replacements) {

        // Each client code is mapped in order; a null or empty list gives an empty list, not null.
        List<XliffTargetReplacement> replacementTypes = new ArrayList<XliffTargetReplacement>();
        if (replacements != null && !replacements.isEmpty()) {

            replacements.forEach(replacementCode -> replacementTypes.add(XliffTargetReplacement.getReplacementByCode(replacementCode)));
        }

        return replacementTypes;
    }

    private Map<String, Object> provideTransformedSegment(
            DocumentSegmentHolder documentSegmentHolder, XliffDocumentHolder xliffHolder) {

        // Transform options come from project settings: MT score removal from the MT item, hiding
        // of MT score and notes and inclusion of the segment id from shared data. The next
        // available tag id and max length are always included.
        MlProject mlProject = xliffHolder.getBlProject().getMlProject();
        boolean removeMtScore = shouldMtScoreBeRemoved(mlProject);

        MlSharedDataConfigurationItem mlSharedData =
                mlProject.getProjectConfigurationItem(
                        MlSharedDataConfigurationItem.class);

        boolean hideMtScore = mlSharedData.isHideMtScore();
        boolean hideNotes = mlSharedData.isHideNotesTable();
        boolean includeXliffSegmentId = mlSharedData.isEnableQueryManagement();
        boolean includeNextAvailableTagId = true;
        boolean includeMaxLen = true;

        TransformSegmentOptions transformSegmentOptions =
                new TransformSegmentOptions(hideMtScore, removeMtScore, hideNotes, includeNextAvailableTagId,
                        includeMaxLen, includeXliffSegmentId);

        return getSegmentTransformerService().transformSegment(
                documentSegmentHolder.getSegment(),
                documentSegmentHolder.getIndexOrdinal(),
                documentSegmentHolder.getDocumentOrdinal(),
                transformSegmentOptions);
    }

    private void putNonSegmentDataInContext(UpdateSegmentControllerParameters parameter,
            XliffDocumentHolderExtended xliffHolder, UpdateSegmentControllerContext uscContext) {

        BlProject blProject = xliffHolder.getBlProject();

        // The editor and toolbar subelements are looked up by the request's document id, not the
        // active one.
        SingleXliffEditor singleXliffEditor =
                getWuiElementHolder().getElement(XliffEditor.class).getSubElement(parameter.getDocId());

        SingleEditorToolbar singleEditorToolbar =
                getWuiElementHolder().getElement(EditorToolbar.class).getSubElement(parameter.getDocId());

        UpdateSegmentNavigation navigation = parseNavigation(parameter.getNavigation());

        uscContext.setParameter(parameter);
        uscContext.setXliffDocumentHolder(xliffHolder);
        uscContext.setBlProject(blProject);
        uscContext.setSingleXliffEditor(singleXliffEditor);
        uscContext.setSingleEditorToolbar(singleEditorToolbar);
        uscContext.setNavigation(navigation);
        // Resetting the warning to NONE gives the baseline that every later check compares
        // against.
        uscContext.setWarning(UpdateSegmentWarningsEnum.NONE);
    }

    private void putSegmentDataInContext(UpdateSegmentControllerContext uscContext) {

        // Used only when an update is needed, where the preprocessor guarantees an index ordinal.
        // The segment is fetched through its document ordinal like in prepareSegment.
        int docOrdinal = getDocOrdinal(uscContext.getXliffDocumentHolder(), uscContext.getParameter().getIndexOrdinal());
        XliffSegment segment = findSegment(uscContext.getXliffDocumentHolder(), docOrdinal);
        String filename = uscContext.getXliffDocumentHolder().getFilename();
        DocumentSegmentHolder documentSegmentHolder = new DocumentSegmentHolder(segment, docOrdinal,
                                uscContext.getParameter().getIndexOrdinal(), filename);

        // An invalid UI status throws here, before any content is built or written.
        UiSegmentEditStatus uiEditStatus = parseUiEditStatus(uscContext.getParameter().getEditStatus());
        CombinedSegmentStatus combinedStatus = SegmentStatusUtils.uiStatus2XliffStatus(uiEditStatus);

        Integer score = UiSegmentScore.parseUiScore(uscContext.getParameter().getScore());

        uscContext.setSegmentHolder(documentSegmentHolder);
        uscContext.setCombinedStatus(combinedStatus);
        uscContext.setScore(score);
        uscContext.setSecondaryTm(uscContext.getParameter().isSecondaryTm());
    }

    private void reconnectGlossary(BlProject blProject, Set<String> disconnectedGlossIds) {
        MlProject mlProject = blProject.getMlProject();
        // Parameters for the reconnect action; showNotificationFirst is set. The action is queued
        // in the pending pool with a NullPreprocessor, started by the executor as an ACTION, and
        // the executor state is pushed so the client runs it.
        Map<String, Object> dataMap = new HashMap<String, Object>();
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

    private void reconnectTm(BlProject blProject, Set<String> diconnectedTmIds) {
        MlProject mlProject = blProject.getMlProject();
        // Same steps as reconnectGlossary, but with the TM ids and the TM reconnect action.
        Map<String, Object> dataMap = new HashMap<String, Object>();
        dataMap.put("tmIds", diconnectedTmIds);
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

    private void reloadSegment(UpdateSegmentControllerContext uscContext) {

        // Segment must be reloaded only in case it was actually changed.

        if (uscContext.getUpdateResult().isSegmentModified()) {
            // The segment is fetched again from the document by its document ordinal, so
            // autopropagation and the WUI transform that follow work on the stored state.
            XliffSegment segment = findSegment(uscContext.getXliffDocumentHolder(), uscContext.getSegmentHolder().getDocumentOrdinal());
            uscContext.getSegmentHolder().setSegment(segment);
        }
    }

    private void removeNonValidTranslatableContentCharacters(
            TranslatableContentItem[] translatableContentItems) {

        // Works in place on the request's items: only text items lose characters not valid in XML,
        // tags are left as is, and a null array is a no-op.
        if (translatableContentItems != null) {

            for (TranslatableContentItem tci : translatableContentItems) {

                if (!tci.isTag()) {

                    String validatedText =
                            ReplaceForbiddenCharsUtils.removeNonValidXMLCharacters(tci.getValue());

                    tci.setValue(validatedText);
                }
            }
        }
    }

    private void sameSegmentProcessing(UpdateSegmentControllerContext uscContext,
            boolean sourceUpdated, boolean targetUpdated, boolean statusUpdated,
            boolean segmentVerified) throws SegmentPreparatorException {

        boolean sameSegment = true;
        boolean defaultCursorPositionRequested = false;
        XliffDocumentHolderExtended xliffHolder = uscContext.getXliffDocumentHolder();
        DocumentSegmentHolder segmentHolder = uscContext.getSegmentHolder();
        // A negative ordinal is replaced by the document's segment count. Example: ordinal -1 in a
        // document of 120 segments reopens ordinal 120.
        int previousIndexOrdinal = segmentHolder.getIndexOrdinal();
        if (previousIndexOrdinal < 0) {
            previousIndexOrdinal = xliffHolder.getIndexResults().segmentCount;
        }

        SegmentScopeType segmentScopeType = provideSegmentScopeType(uscContext.getParameter(), true);

        prepareSegment(uscContext, previousIndexOrdinal, sameSegment, sourceUpdated, targetUpdated,
                statusUpdated, defaultCursorPositionRequested, segmentScopeType, segmentVerified);
    }

    private void secondarySegmentUpdate(UpdateSegmentControllerContext uscContext) {

        BlProject blProject = uscContext.getBlProject();

        // Transcheck is requested only for a commit with an active transcheck and a bound service;
        // it then gets the transcheck item, blacklist, glossary and spellcheck repositories, and
        // whether TRANSCHECK is ignored.
        if (shouldRequestTranscheck(uscContext.getParameter(), blProject)) {

            uscContext.getDocumentUpdateParameter().setTranscheckRequest(true);

            MlProject mlProject = blProject.getMlProject();

            TranscheckProjectConfigurationItem transcheckItem =
                    mlProject.getProjectConfigurationItem(
                            TranscheckProjectConfigurationItem.class);
            uscContext.getDocumentUpdateParameter().setTranscheckItem(transcheckItem);

            BlacklistProjectConfigurationItem blacklistItem =
                    blProject.getProjectConfigurationItem(
                            BlacklistProjectConfigurationItem.class);
            uscContext.getDocumentUpdateParameter().setBlacklistRepositoryHolder(
                    new BlacklistRepositoryHolder(blacklistItem.getRepositoriesProvider()));

            GlossaryProjectConfigurationItem glossaryItem =
                    blProject.getProjectConfigurationItem(
                            GlossaryProjectConfigurationItem.class);
            uscContext.getDocumentUpdateParameter().setGlossaryRepositoryHolder(
                    new GlossaryRepositoryHolder(glossaryItem.getRepositoriesProvider()));

            SpellcheckConfigurationItem spellcheckItem =
                    blProject.getProjectConfigurationItem(
                            SpellcheckConfigurationItem.class);
            uscContext.getDocumentUpdateParameter().setSpellcheckRepositoryHolder(
                    new SpellcheckRepositoryHolder(spellcheckItem.getRepositoriesProvider(),
                            spellcheckItem.getWhitelistDictionaryManipulator()));

            uscContext.getDocumentUpdateParameter().setIgnoreTranscheck(
                    uscContext.getInternalParameter()
                            .getWarningsToIgnore()
                            .contains(UpdateSegmentWarningsEnum.TRANSCHECK));
        }

        // This runs even for locked segments, so lock, commit and verify changes still reach the
        // document. It reuses the parameter built by primarySegmentUpdate and turns paragraph and
        // target-state updating back on.
        uscContext.getDocumentUpdateParameter().setPersistingContentPremodified(
                uscContext.isSourceContentModified()
                        || uscContext.isTargetContentModified());

        uscContext.getDocumentUpdateParameter().setSkipParagraphUpdating(false);
        uscContext.getDocumentUpdateParameter().setSkipTargetStateUpdating(false);

        uscContext.getDocumentUpdateParameter().setToggleTargetState(
                uscContext.getParameter().isVerifySegmentAfter());

        uscContext.getDocumentUpdateParameter().setCommitRequest(
                shouldRequstCommit(uscContext.getParameter()));

        uscContext.getDocumentUpdateParameter().setLockedSegment(
                uscContext.getParameter().isLockedSegment());

        uscContext.getDocumentUpdateParameter().setNextSegmentNavigation(
                UpdateSegmentNavigation.NEXT == uscContext.getNavigation());

        UpdateResult updateResult =
                getSegmentUpdaterService().updateDocumentSegment(
                        uscContext.getDocumentUpdateParameter());

        // The context's content flags override the updater's. Example: target fixed for tags,
        // source untouched and the updater reporting no change still give segmentModified true.
        updateResult.setSourceContentModified(uscContext.isSourceContentModified());
        updateResult.setTargetContentModified(uscContext.isTargetContentModified());
        updateResult.setSegmentModified(uscContext.isSourceContentModified()
                || uscContext.isTargetContentModified() || updateResult.isSegmentModified());
        
        String restrictionMessage = updateResult.getRestrictionMessage();
        // A restriction reported by the updater is shown as a notification but does not set a
        // warning, so navigation still goes ahead.
        if (restrictionMessage != null) {
            List<Object> message = createRestrictionMessage(restrictionMessage);
            showRestrictionNotification(message);
        }
        
        uscContext.setUpdateResult(updateResult);

        storeGeneralTranslationErrorMessage(uscContext, updateResult.getGeneralTranslationErrorMessage());
        storeTmErrors(uscContext, updateResult.getTmErrors(), updateResult.getDiconnectedTmIds());
    }

    private synchronized void setCommandManagerExecutor(CommandManagerExecutor commandManager) {
        _commandManagerExecutor = commandManager;
    }

    private synchronized void setCommitRestrictionService(
            CommitRestrictionService commitRestrictionService) {

        _commitRestrictionService = commitRestrictionService;
    }

    private synchronized void setGlossaryService(GlossaryService glossaryService) {
        _glossaryService = glossaryService;
    }

    private synchronized void
            setMasterSettingsService(MasterSettingsService masterSettingsService) {

        _masterSettingsService = masterSettingsService;
    }

    private synchronized void setProlongedOperationKeeperService(
            ProlongedOperationKeeperService prolongedOperationKeeperService) {

        _prolongedOperationKeeperService = prolongedOperationKeeperService;
    }

    private synchronized void setSegmentPreparatorService(
            SegmentPreparatorService segmentPreparatorService) {

        _segmentPreparatorService = segmentPreparatorService;
    }

    private synchronized void setSegmentTransformerService(
            SegmentTransformerService segmentTransformerService) {

        _segmentTransformerService = segmentTransformerService;
    }

    private synchronized void setTranscheckService(TranscheckService transcheckService) {
        _transcheckService = transcheckService;
    }

    private boolean shouldMtScoreBeRemoved(MlProject mlProject) {

        // The MT item decides whether the MT score is removed from the transformed segment,
        // independently of the hide flag.
        MtConfigurationItem configItem =
                mlProject.getProjectConfigurationItem(MtConfigurationItem.class);

        return configItem.isRemoveMtScore();
    }

    private boolean shouldRequestTranscheck(UpdateSegmentControllerParameters param, BlProject blProject)
            throws MlProjectException {

        // True only for a commit, with a bound transcheck service and transcheck active in the
        // project settings.
        if (param.isCommit() && getTranscheckService() != null) {

            TranscheckProjectConfigurationItem transcheckOptions =
                    blProject.getMlProject().getProjectConfigurationItem(
                            TranscheckProjectConfigurationItem.class);

            if (transcheckOptions.isActiveTranscheck()) {

                return true;
            }
        }

        return false;
    }

    private boolean shouldRequstCommit(UpdateSegmentControllerParameters param) {

        // The commit request sent to the updater follows the client's commit flag alone.
        return param.isCommit();
    }

    private void showErrorOccurredNotification(String errorMessage) {

        // The notifier is shared, so type, title, message and the state push happen under its
        // lock. The title is always the static-preview error title, matching the only caller.
        List<Object> message = new ArrayList<Object>();
        message.add(createMessageFragment("text", errorMessage));

        Notifier notifier = getWuiElementHolder().getElement(Notifier.class);
        synchronized (notifier) {

            notifier.setNotificationType(NotificationType.EDITOR_ALERT);
            notifier.setTitle(OpenStaticContextPreviewAction.ERROR_CREATING_PREVIEW_TITLE);
            notifier.setMessage(message);
            createState(notifier);
        }
    }

    private void showRestrictionNotification(List<Object> restrictionMessage) {

        // Same notifier steps as showErrorOccurredNotification, but without a title and without
        // locking the notifier.
        Notifier notifier = getWuiElementHolder().getElement(Notifier.class);

        notifier.setNotificationType(NotificationType.EDITOR_ALERT);
        notifier.setMessage(restrictionMessage);
        createState(notifier);
    }

    private void showTemporaryDataExceptionMessage(XliffDocumentHolderExtended xliffHolder,
            TemporaryDataException e) {

        // Any open message dialog is closed first; the document holder's handler turns the
        // exception into the text shown in a new error dialog.
        closeOpenedMessageDialog();

        String errorMessage = xliffHolder.getTemporaryDataExceptionHandler().prepareMessageToShow(e);

        displaySimpleMessage(
                WuiMessageDialogParam.DialogType.ERROR,
                WuiMessageDialogParam.ERROR_TITLE_VIEWABLE,
                errorMessage);
    }

    private void storeGlossaryErrors(UpdateSegmentControllerContext uscContext,
            List<? extends ErrorMessageHolder> glossaryErrors, Set<String> disconnectedGlossIds) {

        // New errors are appended or copied into a fresh list; the disconnected ids are replaced
        // by this call's set, not merged. Example: two calls with sets {a} and {b} leave {b}.
        if (glossaryErrors != null && !glossaryErrors.isEmpty()) {

            if (uscContext.getGlossaryErrors() != null) {

                uscContext.getGlossaryErrors().addAll(glossaryErrors);
                uscContext.setDisconnectedGlossIds(disconnectedGlossIds);
            } else {

                uscContext.setGlossaryErrors(new ArrayList<ErrorMessageHolder>(glossaryErrors));
                uscContext.setDisconnectedGlossIds(disconnectedGlossIds);
            }
        }
    }

    private void storeSpellcheckErrors(UpdateSegmentControllerContext uscContext,
            SpellcheckExceptionHolder spellcheckExceptionHolder) {

        // A holder without an exception is ignored; otherwise it is appended, or a one-element
        // list is created.
        if (spellcheckExceptionHolder != null && spellcheckExceptionHolder.getException() != null) {

            if (uscContext.getSpellcheckErrors() != null) {

                uscContext.getSpellcheckErrors().add(spellcheckExceptionHolder);
            } else {

                uscContext.setSpellcheckErrors(Arrays.<ErrorMessageHolder> asList(spellcheckExceptionHolder));
            }
        }
    }

    private void updateContent(DocumentUpdateParameter updateParameter,
            UpdateSegmentControllerContext uscContext)
            throws ControllerServiceException, SegmentUpdaterException {

        // The single update parameter is shared and changed in turn: the source is written before
        // the target, and each write turns target-state updating on.
        TranslatableContentCreationResult sourceContent = uscContext.getSourceCreationResult();
        TranslatableContentCreationResult targetContent = uscContext.getTargetCreationResult();

        updateParameter.setNextSegmentNavigation(UpdateSegmentNavigation.NEXT == uscContext.getNavigation());

        boolean sourceModifed = false;
        boolean targetModified = false;

        if (sourceContent != null && sourceContent.getCretedContent() != null) {

            updateParameter.setSkipTargetStateUpdating(false);
            UpdateResult updateResult = updateSource(sourceContent.getCretedContent(), updateParameter);
            sourceModifed = updateResult.isSourceContentModified();

            storeGeneralTranslationErrorMessage(uscContext, updateResult.getGeneralTranslationErrorMessage());
            storeTmErrors(uscContext, updateResult.getTmErrors(), updateResult.getDiconnectedTmIds());
        }

        if (targetContent != null && targetContent.getCretedContent() != null) {

            updateParameter.setSkipTargetStateUpdating(false);
            UpdateResult updateResult = updateTarget(targetContent.getCretedContent(), updateParameter);
            targetModified = updateResult.isTargetContentModified();

            // Save TM errors from target update to show later
            storeTmErrors(uscContext, updateResult.getTmErrors(), updateResult.getDiconnectedTmIds());

            // Only a manual edit that writes target content records the last edited segment.
            if (updateParameter.isSegmentManuallyEdited()) {
                updateLastEditedSegmentInfo(updateParameter, uscContext);
            }
        } else if (updateParameter.isSegmentManuallyEdited()) {
            // No new target content, only the target state is updated
            updateParameter.setSkipTargetStateUpdating(false);

            // A manual edit without new target content still updates the document, so the target
            // state is saved and its change counted.
            UpdateResult updateResult = getSegmentUpdaterService().updateDocumentSegment(updateParameter);
            targetModified = updateResult.isTargetStateModified();
        }

        // The new flags are ORed with the earlier ones from fixed tags, so a change is never
        // cleared here; only this call's target change is marked as temp-content premodified.
        uscContext.setSourceContentModified(sourceModifed || uscContext.isSourceContentModified());
        uscContext.setTargetContentModified(targetModified || uscContext.isTargetContentModified());
        updateParameter.setTempContentPremodified(targetModified);
    }

    private void updateLastEditedSegmentInfo(DocumentUpdateParameter updateParameter,
            UpdateSegmentControllerContext uscContext) {

        XliffDocumentHolderExtended documentHolderExtended = uscContext.getXliffDocumentHolder();
        Bilingment document = documentHolderExtended.getDocument();

        // Documents with subdocuments do not record the last edited segment; only the document
        // ordinal is stored.
        if (!document.containsSubdocuments()) {
            // Documents with subdocuments don't remember the last edited segment
            int docOrdinal = updateParameter.getDocumentSegmentHolder().getDocumentOrdinal();
            documentHolderExtended.setLastEditedSegment(docOrdinal);
        }
    }

    private void updateOppElement(OPPElement oppElement, XliffSegment segment,
            org.brarimex.editor.xliff.opp.OppSegmentDataType segmentDataType, Map<String, Integer> segmentIdMap) {

        // The URL joins the configured OPP server and the paragraph's context_url attribute,
        // inserting a slash when needed. Example: server "base" and attribute "ctx" give
        // "base/ctx". Without attributes or that attribute the URL stays empty. An empty server
        // setting is only logged.
        Map<String, String> paragraphAttributes = segment.getParagraph().getUserAttributes();
        String fullUrl = "";

        if (paragraphAttributes != null) {

            String oppServerUrl = getMasterSettingsService().getConfiguration(ExternalServersURLsConfig.OPP);
            if (StringUtils.isEmpty(oppServerUrl)) {
                LOG.error("wrong OPP SERVER URL detected: {}", oppServerUrl);
            }
            String url = paragraphAttributes.get("context_url");

            if (StringUtils.isNotEmpty(url)) {
                StringBuilder fullUrlBuilder = new StringBuilder(oppServerUrl);

                if (!oppServerUrl.endsWith("/")) {
                    fullUrlBuilder.append("/");
                }

                fullUrlBuilder.append(url);
                fullUrl = fullUrlBuilder.toString();
            }
        }

        oppElement.setUrlToOpen(fullUrl);
        XliffSegmentWrapper segmentWrapper = new XliffSegmentWrapper(segment);
        // The document ordinal comes from the id map by segment UUID; Map.get gives null when the
        // UUID is absent.
        Integer documentOrdinal = segmentIdMap.get(SegmentUtils.getSegmentUUID(segment));
        SimpleSegmentContent simpleSegmentContent =
                new SimpleSegmentContent(segmentWrapper.getSourceTextWithTagValues(), segmentWrapper.getTargetTextWithTagValues(),
                        segmentWrapper.getDirtyBitAttribute(), SimpleSegmentContent.createMetadata(documentOrdinal));

        // Translated-segment data is sent only when the segment has a target, and active-segment
        // data always. Both cases map the opp package enum to the WUI one.
        switch (segmentDataType) {
            case TRANSLATED_SEGMENTS:
                if (segment.getTarget() != null) {
                    oppElement.setSegmentData(simpleSegmentContent, OppSegmentDataType.TRANSLATED_SEGMENTS);
                }
                break;
            case ACTIVE_SEGMENT:
                oppElement.setSegmentData(simpleSegmentContent, OppSegmentDataType.ACTIVE_SEGMENT);
                break;
            default:
                throw new IllegalArgumentException("Unexpected value: " + segmentDataType);
        }
    }

    private UpdateResult updateSource(
            TranslatableContentBuilder.TranslatableContent sourceContent,
            DocumentUpdateParameter updateParameter) {

        // A source write is always marked as not a repetition; a target write leaves that flag as
        // it was.
        updateParameter.setRepetition(Boolean.FALSE);
        updateParameter.setContent(sourceContent);
        updateParameter.setContentScope(TranslatableContentScope.SOURCE);

        return getSegmentUpdaterService().updateDocumentSegment(updateParameter);
    }

    private UpdateResult updateTarget(
            TranslatableContentBuilder.TranslatableContent targetContent,
            DocumentUpdateParameter updateParameter) {

        // The content and scope set here replace any source content and scope left on the shared
        // parameter.
        updateParameter.setContent(targetContent);
        updateParameter.setContentScope(TranslatableContentScope.TARGET);

        return getSegmentUpdaterService().updateDocumentSegment(updateParameter);
    }

    private void updateTerminologyInSegment(UpdateSegmentControllerContext uscContext) {

        // Terminology is refreshed for every navigation except STAY.
        if (UpdateSegmentNavigation.STAY != uscContext.getNavigation()) {

            getUpdateSegmentTerminologyPreparator().updateTerminologyInSegment(uscContext);
        }
    }

    private void updateToolbar(XliffDocumentHolderExtended xliffHolder,
            String docId) throws CommandManagerException, WuiException {

        // Undo and redo are enabled exactly when the command manager reports a non-zero level.
        // Example: 2 undo and 0 redo levels enable undo only.
        CommandManagerContext context = xliffHolder.getCommandManagerContext();
        int undoLevels = getCommandManagerExecutor().getUndoLevels(context);
        int redoLevels = getCommandManagerExecutor().getRedoLevels(context);

        SingleEditorToolbar editorToolbar =
                getWuiElementHolder().getElement(EditorToolbar.class).getSubElement(docId);

        ActionButtonStates.Enabled enableUndoButton = (undoLevels != 0) ? ActionButtonStates.ENABLED_TRUE
                : ActionButtonStates.ENABLED_FALSE;
        ActionButtonStates.Enabled enableRedoButton = (redoLevels != 0) ? ActionButtonStates.ENABLED_TRUE
                : ActionButtonStates.ENABLED_FALSE;

        editorToolbar.setEditorToolbarButton(ActionButtonEditorEnum.UNDO, enableUndoButton);
        editorToolbar.setEditorToolbarButton(ActionButtonEditorEnum.REDO, enableRedoButton);
    }

    /**
     * Check if source content is valid by validating it through Leverage Support
     *
     */
    private void validateSourceContent(UpdateSegmentControllerContext uscContext)
            throws ControllerServiceException {

        // Empty item arrays are rejected with the empty-source message. Otherwise the extracted
        // text is checked by LeverageSupportImpl built from the segment's source and target
        // locales. The result and the message are stored for createTranslatableContents and the
        // post-handle event.
        TranslatableContentItem[] sourceContentItem = uscContext.getParameter().getSource();
        XliffSegment segment = uscContext.getSegmentHolder().getSegment();

        boolean validContent = false;
        String errorMessage = null;

        // When there is an empty string source, the sourceContentItem length is 0
        if (sourceContentItem.length == 0) {
            validContent = false;
            errorMessage = EMPTY_SOURCE_MESSAGE;
        } else {
            String sourceTextCandidate = getSegmentUpdaterService().extractText(sourceContentItem);
            Locale sourceLocale = segment.getSourceLocale();
            Locale targetLocale = segment.getTargetLocale();

            LeverageSupport leverageSupport = new LeverageSupportImpl(sourceLocale, targetLocale);
            validContent = leverageSupport.isLeveragable(sourceTextCandidate);
            if (!validContent) {
                errorMessage = INVALID_SOURCE_MESSAGE;
            }
        }

        uscContext.setValidSourceContent(validContent);
        uscContext.setBadSourceContentMessage(errorMessage);
    }

    private void wuiSegmentUpdateProcessing(UpdateSegmentControllerContext uscContext) {

        // A changed segment or a review update refreshes the status bar, the current segment and
        // autopropagated segments. Otherwise, when forced, the unchanged segment is still sent.
        if (uscContext.getUpdateResult() != null
                && (uscContext.getUpdateResult().isSegmentModified() || uscContext.isReviewUpdated())) {

            XliffDocumentHolderExtended xliffHolder = uscContext.getXliffDocumentHolder();
            String docId = uscContext.getXliffDocumentHolder().getDocId();
            
            updateStatusBar(xliffHolder, docId);

            wuiUpdateCurrentSegment(uscContext);

            wuiUpdateRefreshNeededSegmentsRanges(uscContext.getAutopropagatedSegments());
        } else if (uscContext.isForceSendingUnchangedUpdatedSegmentContent()) {

            wuiUpdateUnchangedSegment(uscContext.getXliffDocumentHolder(),
                    uscContext.getSingleXliffEditor(),
                    uscContext.getSegmentHolder());
        }
    }

    private void wuiUpdateCurrentSegment(UpdateSegmentControllerContext uscContext) {

        // The current segment is sent unless the user stays, or a warning other than EOF appeared.
        // Example: an EOF warning after NEXT still sends it; a TRANSCHECK warning does not.
        boolean warningAppeared = uscContext.getWarning() != UpdateSegmentWarningsEnum.NONE
                && uscContext.getWarning() != UpdateSegmentWarningsEnum.EOF;
        boolean updateCurrentSegment = UpdateSegmentNavigation.STAY != uscContext.getNavigation() && !warningAppeared;

        if (updateCurrentSegment) {

            XliffDocumentHolderExtended activeXliffHolder = uscContext.getXliffDocumentHolder();
            SingleXliffEditor activeSingleXliffEditor = uscContext.getSingleXliffEditor();
            DocumentSegmentHolder currentSegment = uscContext.getSegmentHolder();

            WuiSegmentData segmentData = new WuiSegmentData(currentSegment.getDocumentOrdinal());

            segmentData.setTransformedSegment(provideTransformedSegment(currentSegment, activeXliffHolder));
            segmentData.setSourceContentUpdated(uscContext.isSourceContentModified());
            // Target and status are always flagged as updated; the source only when it actually
            // changed.
            segmentData.setTargetContentUpdated(true);
            segmentData.setSegmentStatusUpdated(true);

            List<WuiSegmentData> updatedSegments = new ArrayList<WuiSegmentData>(1);
            updatedSegments.add(segmentData);

            activeSingleXliffEditor.addUpdatedSegments(updatedSegments);
        }
    }

    private void wuiUpdateRefreshNeededSegmentsRanges(List<AutopropagatedSegmentsHolder> apHolders) {

        // Each holder's segments are transformed with its own document holder and sent to that
        // document's editor. The range list is created once before the loop, so the ranges set on
        // each editor include those gathered from earlier holders.
        if (apHolders != null) {

            List<SegmentsRange> refreshNeededSegmentsRanges = new ArrayList<SegmentsRange>();

            for (AutopropagatedSegmentsHolder apHolder : apHolders) {

                String docId = apHolder.getDocId();
                XliffDocumentHolderExtended xliffHolder = getXliffRegistry().getDocument(docId);
                List<DocumentSegmentHolder> autopropagatedSegments =
                        apHolder.getAutopropagatedSegments();

                List<WuiSegmentData> updatedSegments =
                        new ArrayList<WuiSegmentData>(autopropagatedSegments.size());

                for (DocumentSegmentHolder sh : autopropagatedSegments) {

                    WuiSegmentData apSegmentData = new WuiSegmentData(sh.getDocumentOrdinal());
                    apSegmentData.setTransformedSegment(provideTransformedSegment(sh, xliffHolder));
                    apSegmentData.setTargetContentUpdated(true);
                    apSegmentData.setSegmentStatusUpdated(true);

                    updatedSegments.add(apSegmentData);
                }

                refreshNeededSegmentsRanges.addAll(apHolder.getRefreshNeededSegmentsRanges());

                SingleXliffEditor singleXliffEditor =
                        getWuiElementHolder().getElement(XliffEditor.class).getSubElement(docId);

                singleXliffEditor.addUpdatedSegments(updatedSegments);
                singleXliffEditor.setRefreshNeededSegmentsRanges(convert(refreshNeededSegmentsRanges));

                // Each affected document also gets its file status and status bar refreshed, not
                // only the active one.
                updateWuiFileStatus(xliffHolder);

                updateStatusBar(xliffHolder, docId);
            }
        }
    }

    private void wuiUpdateUnchangedSegment(XliffDocumentHolder xliffHolder,
            SingleXliffEditor singleXliffEditor, DocumentSegmentHolder currentSegment) {

        // Sends the current segment as it is stored, with the source marked unchanged and the
        // target and status marked updated, so the client redraws it.
        List<WuiSegmentData> updatedSegments = new ArrayList<WuiSegmentData>(1);

        WuiSegmentData segmentData = new WuiSegmentData(currentSegment.getDocumentOrdinal());

        segmentData.setTransformedSegment(provideTransformedSegment(currentSegment, xliffHolder));
        segmentData.setSourceContentUpdated(false);
        segmentData.setTargetContentUpdated(true);
        segmentData.setSegmentStatusUpdated(true);

        updatedSegments.add(segmentData);

        singleXliffEditor.addUpdatedSegments(updatedSegments);
    }

    protected void activate(Map<String, Object> map) {

        // Validating and save command id from initialization map
        validateCommandId("updateSegment", map);
        saveCommandId(map);
    }

    protected void addCommandManagerExecutor(CommandManagerExecutor service) {
        // Binding hook: stores the service through the synchronized setter, replacing any earlier
        // one.
        setCommandManagerExecutor(service);
    }

    protected void addCommitRestrictionService(CommitRestrictionService commitRestrictionService) {
        setCommitRestrictionService(commitRestrictionService);
    }

    protected void addGlossaryService(GlossaryService service) {
        setGlossaryService(service);
    }

    protected void addMasterSettingsService(MasterSettingsService service) {
        setMasterSettingsService(service);
    }

    protected void addProlongedOperationKeeperService(ProlongedOperationKeeperService service) {
        setProlongedOperationKeeperService(service);
    }

    protected void addSegmentPreparatorService(SegmentPreparatorService service) {
        setSegmentPreparatorService(service);
    }

    protected void addSegmentTransformerService(
            SegmentTransformerService segmentTransformerService) {

        setSegmentTransformerService(segmentTransformerService);
    }

    protected void addTranscheckService(TranscheckService service) {
        setTranscheckService(service);
    }

    protected void checkParam(AbstractXliffControllerParameters parameter, Bilingment document)
            throws ControllerServiceException {

        UpdateSegmentControllerParameters param =
                (UpdateSegmentControllerParameters) parameter;

        // parseNavigation already throws for an out-of-range number, so an invalid navigation
        // fails here before extendedHandle runs.
        UpdateSegmentNavigation navigation = parseNavigation(param.getNavigation());
        if (navigation == null) {
            throw new ControllerServiceException("Unknown navigation type");
        }

        if (UpdateSegmentNavigation.STAY.equals(navigation)) {

            // check start details on NULL and if offsets are
            // correct
            new CursorPositionChecker().checkCursor(param.getCursorPosition());
        }

        // check on NULL editTimeParam
        SegmentEditingTimeParam segmentEditingTimeParam = param.getSegmentEditingTimeAddition();
        // Editing time is required and must not be negative. Example: -1 throws; 0 passes.
        if (segmentEditingTimeParam == null) {
            throw new ControllerServiceException("segmentEditingTimeParam must be specified");
        }

        int editingTime = segmentEditingTimeParam.getEditingTime();
        if (editingTime < 0) {
            throw new ControllerServiceException("correct value for \"editingTime\" must be specified");
        }

        // A commit must carry the client's visible segment ranges for the current document.
        if (param.isCommit()) {

            VisibleSegmentsRangeParameter[] currentDocVisibleSegmentRanges =
                    param.getCurrentDocVisibleSegmentRanges();
            if (currentDocVisibleSegmentRanges == null) {
                throw new ControllerServiceException("currentDocVisibleSegmentRanges must be specified");
            }
        }

        // Invalid XML characters are stripped from the submitted source and target before any
        // other step reads them.
        if (param.getSource() != null) {

            removeNonValidTranslatableContentCharacters(param.getSource());
        }
        if (param.getTarget() != null) {

            removeNonValidTranslatableContentCharacters(param.getTarget());
        }
    }

    protected ModelAndView extendedHandle(
            AbstractXliffControllerParameters parameter,
            XliffDocumentHolderExtended xliffHolder)
            throws ControllerServiceException {

        UpdateSegmentControllerParameters param =
                (UpdateSegmentControllerParameters) parameter;

        // The request must target the active segment before anything is written to the context.
        checkActiveSegmentIndex(xliffHolder, param);

        UpdateSegmentControllerContext uscContext = new UpdateSegmentControllerContext();

        putNonSegmentDataInContext(param, xliffHolder, uscContext);

        // Its flags decide below whether to do nothing, only open a segment, or update and then
        // open.
        NavigationParameterPreprocessor navigationPreprocessor = new NavigationParameterPreprocessor();
        navigationPreprocessor.process(uscContext);

        if (navigationPreprocessor.continueProcessing) {

            try {

                XliffDocumentHolderExtended documentHolder = uscContext.getXliffDocumentHolder();

                if (navigationPreprocessor.updatingNeeded) {

                    // The order is fixed: segment data, warning preferences and tag-fix mode must
                    // be in place before content is built, and content must be built before the TM
                    // and unlock warnings.
                    putSegmentDataInContext(uscContext);

                    prepareDoNotWarnMeAgainWarnings(uscContext);

                    prepareFixTagErrors(uscContext);

                    createTranslatableContents(uscContext);

                    checkTmWarning(uscContext);

                    checkUnlockSegmentWarning(uscContext);

                    // Any warning raised so far (bad source, bad tags, no TM, unlock) blocks every
                    // write, so nothing is saved until the user resolves it.
                    if (uscContext.getWarning() == UpdateSegmentWarningsEnum.NONE) {

                        // Content writes and autopropagation share the lock decision, while
                        // secondarySegmentUpdate still runs for locked segments.
                        boolean changingContentAllowed = !isContentChangingForbiden(uscContext.getSegmentHolder().getSegment());
                        primarySegmentUpdate(uscContext, changingContentAllowed);
                        updateTerminologyInSegment(uscContext);
                        secondarySegmentUpdate(uscContext);
                        // The transcheck warning needs the update result, and the reload needs the
                        // stored segment, so both follow the secondary update.
                        checkTranscheckWarning(uscContext);
                        reloadSegment(uscContext);
                        autopropagate(uscContext, changingContentAllowed);
                    }

                    // The EOF check runs even when a warning blocked the update, but it only adds
                    // EOF when no warning exists yet.
                    checkEofWarning(uscContext);

                    wuiSegmentUpdateProcessing(uscContext);

                    updateToolbar(documentHolder, uscContext.getParameter().getDocId());

                    oppUpdatingSegments(uscContext);
                }

                // Runs even when no update was needed, to open the jump target or reopen the
                // segment after a warning.
                prepareSegment(uscContext);

                displayTranslationBucketErrors(uscContext);

                // The file status is pushed only when the internal parameters do not ask to skip
                // further processing.
                if (!uscContext.getInternalParameter().isSkipFurtherProcess()) {

                    updateWuiFileStatus(documentHolder);
                }
            } catch (SegmentUpdaterException e) {
                // Updater failures are logged and rethrown as controller errors that keep the
                // original message and viewable flag.
                LOG.error(e.getMessage(), e);
                throw new ControllerServiceException(e.getLocalizedMessage(), e.isViewable());
            } catch (TemporaryDataException e) {
                // Temporary data failures are not rethrown: the open segment, if any, is closed
                // and the message shown, and the method still returns a view.
                LOG.error(e.getMessage(), e);
                if (navigationPreprocessor.updatingNeeded) {
                    forceCloseSegment(uscContext);
                }
                showTemporaryDataExceptionMessage(xliffHolder, e);
            } finally {

                // Element states and postponed stop-all states are pushed in every case, also
                // after an exception.
                performWuiCreateState(uscContext);

                postponedStopAllActions();
            }
        }

        // The context is stored even when processing was skipped, so extendedPostHandle always
        // finds one.
        param.getInternalParameters().setUscContext(uscContext);

        return new ModelAndView(new HashMap<String, Object>(), "simpleWuiView");
    }

    protected void extendedPostHandle(AbstractXliffControllerParameters parameter,
            XliffDocumentHolderExtended xliffHolder, ExecutionFlow executionFlow,
            SequencerData sequencerData) {

        UpdateSegmentControllerParameters param =
                (UpdateSegmentControllerParameters) parameter;

        // The sequence is prepared first; the event parameter then carries the warning, bad-source
        // message and transcheck errors. The errors are null when no update happened.
        prepareSequence(param, new UpdateSegmentSequencer(getCommandId(), param), executionFlow);

        UpdateSegmentControllerContext uscContext = param.getInternalParameters().getUscContext();

        UpdateResult updateResult = uscContext.getUpdateResult();
        List<SegmentError> transcheckErrors =
                updateResult == null ? null : updateResult.getTranscheckErrors();

        UpdateSegmentEventParam updateSegmentEventParam =
                new UpdateSegmentEventParam(
                        uscContext.getWarning(),
                        xliffHolder,
                        uscContext.getBadSourceContentMessage(),
                        transcheckErrors);

        sequencerData.setEventParam(updateSegmentEventParam);
    }

    protected GlossaryDataPreparator getGlossaryDataPreparator() {
        // Returns the preparator fixed at construction; it can be read without locking because the
        // field is final.
        return _glossaryDataPreparator;
    }

    protected synchronized GlossaryService getGlossaryService() {

        return _glossaryService;
    }

    protected synchronized SegmentUpdaterService getSegmentUpdaterService() {

        // The updater is taken from the bound preparator service on each call, not kept in a
        // field.
        return getSegmentPreparatorService().getSegmentUpdaterService();
    }

    @Override
    protected synchronized XliffRegistryService getXliffRegistry() {

        // Overridden only to read the registry under this controller's lock, like the service
        // getters.
        return super.getXliffRegistry();
    }

    protected boolean isContentChangingForbiden(XliffSegment segment) {

        // Locked segments forbid content changes; subclasses can override this to change which
        // segments take content writes and autopropagation.
        return segment.isLocked();
    }

    protected boolean isTerminologyHighlightAllActive() {

        // Gives false when the active toolbar has no highlight-all button; otherwise the button's
        // pressed state.
        boolean result = false;

        EditorToolbar editorToolbar = getWuiElementHolder().getElement(EditorToolbar.class);
        SingleEditorToolbar singleEditorToolbar = editorToolbar.getActiveSubElement();

        ActionButtonEditorDescription actionButton =
                singleEditorToolbar.getActionButton(ActionButtonEditorEnum.TERMINOLOGY_HIGHLIGHT_ALL);

        if (actionButton != null) {

            result = actionButton.isPressed();
        }

        return result;
    }

    protected void removeCommandManagerExecutor(CommandManagerExecutor service) {
        // Unbinding clears the field only when the given service is the one currently bound, so
        // removing a stale instance leaves the newer one.
        if (service.equals(getCommandManagerExecutor())) {
            setCommandManagerExecutor(null);
        }
    }

    protected void removeCommitRestrictionService(CommitRestrictionService commitRestrictionService) {
        if (commitRestrictionService.equals(getCommitRestrictionService())) {
            setCommitRestrictionService(null);
        }
    }

    protected void removeGlossaryService(GlossaryService service) {
        if (service.equals(getGlossaryService())) {
            setGlossaryService(null);
        }
    }

    protected void removeMasterSettingsService(MasterSettingsService service) {
        if (service.equals(getMasterSettingsService())) {
            setMasterSettingsService(null);
        }
    }

    protected void removeProlongedOperationKeeperService(ProlongedOperationKeeperService service) {
        if (service.equals(getProlongedOperationKeeperService())) {
            setProlongedOperationKeeperService(null);
        }
    }

    protected void removeSegmentPreparatorService(SegmentPreparatorService service) {
        if (service.equals(getSegmentPreparatorService())) {
            setSegmentPreparatorService(null);
        }
    }

    protected void removeSegmentTransformerService(
            SegmentTransformerService segmentTransformerService) {

        if (segmentTransformerService.equals(getSegmentTransformerService())) {

            setSegmentTransformerService(null);
        }
    }

    protected void removeTranscheckService(TranscheckService service) {
        // Checks for null first, so removing a service while none is bound leaves the field
        // unchanged.
        if (getTranscheckService() != null && getTranscheckService().equals(service)) {
            setTranscheckService(null);
        }
    }

    protected void storeGeneralTranslationErrorMessage(UpdateSegmentControllerContext uscContext,
            String generalMessage) {

        // Keeps only the first non-empty message of the request and sets TM_WARNING, replacing any
        // current warning. Example: a message from updateContent makes the later checks see a
        // warning, which keeps the user on the same segment.
        if (StringUtils.isNotEmpty(generalMessage) && StringUtils.isEmpty(uscContext.getGeneralTranslationErrorMessage())) {

            uscContext.setGeneralTranslationErrorMessage(generalMessage);
            uscContext.setWarning(UpdateSegmentWarningsEnum.TM_WARNING);
        }
    }

    protected void storeTmErrors(UpdateSegmentControllerContext uscContext,
            List<? extends ErrorMessageHolder> tmErrors, Set<String> diconnectedTmIds) {

        if (tmErrors != null && !tmErrors.isEmpty()) {

            // Same merge rule as storeGlossaryErrors: errors are appended or copied, and the
            // disconnected TM ids are replaced by the latest set.
            if (uscContext.getTmErrors() != null) {

                uscContext.getTmErrors().addAll(tmErrors);
                uscContext.setDiconnectedTmIds(diconnectedTmIds);
            } else {

                uscContext.setTmErrors(new ArrayList<ErrorMessageHolder>(tmErrors));
                uscContext.setDiconnectedTmIds(diconnectedTmIds);
            }
        }
    }

    protected void updateStatusBar(XliffDocumentHolderExtended xliffHolder, String docId) {

        SingleStatusBar singleStatusBar =
                getWuiElementHolder().getElement(StatusBar.class).getSubElement(docId);

        // Totals come from the merged statistics, and the words-left value is computed by the
        // document's feature strategy.
        TranslationStatistics translationStatistics =
                xliffHolder.getTranslationStatisticsUpdater().calculateMergedTranslationStatistics();
        singleStatusBar.setTranslatedWords(translationStatistics.getTranslatedWordsCount());
        singleStatusBar.setReviewedWords(translationStatistics.getReviewedWordsCount());
        singleStatusBar.setSignedOffWords(translationStatistics.getSignedOffWordsCount());
        singleStatusBar.setTranslatedSegmentsCount(translationStatistics.getTranslatedSegmentsCount());
        xliffHolder.getFeatureStrategy(WordsLeftStrategy.class).updateWordsLeft(
                singleStatusBar, translationStatistics);

        TranslationStatistics filteredTranslationStatistics =
                xliffHolder.getTranslationStatisticsUpdater().getFilteredTranslationStatistics();
        // Filtered counts are set only when a filter's statistics exist; otherwise the bar keeps
        // its previous filtered values.
        if (filteredTranslationStatistics != null) {
            singleStatusBar.setFilteredWordsCount(filteredTranslationStatistics.getTotalWordsCount());
            singleStatusBar.setFilteredSegmentsCount(filteredTranslationStatistics.getTotalSegmentsCount());

            singleStatusBar.setFilteredTranslatedWords(filteredTranslationStatistics.getTranslatedWordsCount());
            singleStatusBar.setFilteredReviewedWords(filteredTranslationStatistics.getReviewedWordsCount());
            singleStatusBar.setFilteredSignedOffWords(filteredTranslationStatistics.getSignedOffWordsCount());
        }
    }
}
