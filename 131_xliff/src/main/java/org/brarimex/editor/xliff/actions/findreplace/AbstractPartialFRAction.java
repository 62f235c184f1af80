/*
 * Base for find/replace actions that step through a document's indexed segments one match at a
 * time. The cursor lives in the holder's FindReplaceData as two positions: the current position,
 * where the last match starts, and the new starting position, where the next search begins. When a
 * search reaches the document edge before the search as a whole ends, the next position wraps to
 * the first or last segment. A yes/no dialog then lets the user restart, and a second dialog kind
 * asks whether to move to another file. Each dialog parks the action parameter in the pending pool
 * with a preprocessor that writes the answer back into it. provideFindReplaceConfig decides
 * whether a call continues the earlier search or starts a new operation.
 */
package org.brarimex.editor.xliff.actions.findreplace;

import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.actions.services.pending.DialogResponse;
import org.brarimex.editor.actions.services.pending.ParameterPreprocessor;
import org.brarimex.editor.actions.services.pending.ParameterPreprocessorResponse;
import org.brarimex.editor.actions.services.pending.PendingException;
import org.brarimex.editor.actions.services.pending.PendingItemHolder;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.ExecutorCallType;
import org.brarimex.editor.wui.elements.FindReplaceDialogConfig;
import org.brarimex.editor.wui.elements.FindReplaceElement;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam.DialogType;
import org.brarimex.editor.xliff.commons.services.FROperationType;
import org.brarimex.editor.xliff.commons.services.FindReplaceData;
import org.brarimex.editor.xliff.commons.services.XliffDocumentHolderExtended;
import org.brarimex.editor.xliff.services.IteratableProcessorConfig.Direction;
import org.brarimex.editor.xliff.services.IteratableProcessorConfig.SearchScope;
import org.brarimex.editor.xliff.services.findreplace.DocumentCursorPosition;
import org.brarimex.editor.xliff.services.findreplace.FindReplaceResult;
import org.brarimex.editor.xliff.services.findreplace.FindReplaceServiceConfig;
import org.brarimex.editor.xliff.services.findreplace.IndexCursorPosition;
import org.brarimex.editor.xliff.standalone.CursorPosition;
import org.brarimex.editor.xliff.standalone.SegmentScopeType;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.foundation3.xliff.model.XliffTarget;

public abstract class AbstractPartialFRAction extends AbstractFRAction {

    /**
     * Handles the end-of-document dialog. Button 0 marks the parameter as restarted, so the next
     * config can continue as a restarted operation. Button 1 skips further handling. Any other key
     * throws. The dialog is closed for both handled answers.
     */
    private static final class EndOfDocumentPreprocessor implements ParameterPreprocessor {

        @Override
        public ParameterPreprocessorResponse processParameter(Object parameter, DialogResponse dialogResponse) throws PendingException {
            ParameterPreprocessorResponse preprocessorResponse = new ParameterPreprocessorResponse();
            preprocessorResponse.setCloseMessageDialog(true);
            AbstractPartialFRActionParameter param = (AbstractPartialFRActionParameter) parameter;

            // 0 = "yes" button, 1 = "no" button
            switch (dialogResponse.getPressedKey()) {
                case 0:
                    param.setRestarted(true);
                    break;
                case 1:
                    preprocessorResponse.setSkipFuther(true);
                    break;
                default:
                    throw new PendingException(String.format("unsuported pressed key parameter: %s", dialogResponse.getPressedKey()));
            }
            return preprocessorResponse;
        }
    }

    /**
     * Handles the go-to-next-file dialog. Yes asks for a tab to be activated and marks the right
     * tab as not yet active. No skips further handling and marks the tab as already active with
     * nothing left to activate, so the two flags are always set as a pair.
     */
    private final static class GoToNextFilePreprocessor implements ParameterPreprocessor {

        @Override
        public ParameterPreprocessorResponse processParameter(Object parameter, DialogResponse dialogResponse) throws PendingException {
            ParameterPreprocessorResponse preprocessorResponse = new ParameterPreprocessorResponse();
            preprocessorResponse.setCloseMessageDialog(true);
            AbstractPartialFRActionParameter param = (AbstractPartialFRActionParameter) parameter;

            // 0 = "yes" button, 1 = "no" button
            switch (dialogResponse.getPressedKey()) {
                case 0:
                    param.setAppropriateTabActivated(false);
                    param.setTabShouldBeActivated(true);
                    break;
                case 1:
                    preprocessorResponse.setSkipFuther(true);
                    param.setAppropriateTabActivated(true);
                    param.setTabShouldBeActivated(false);
                    break;
                default:
                    throw new PendingException(String.format("unsuported pressed key parameter: %s", dialogResponse.getPressedKey()));
            }
            return preprocessorResponse;
        }
    }

    public final static String END_OF_CURRENT_DOCUMENT_VIEWABLE = Messages.getString("AbstractPartialFRAction.3"); //$NON-NLS-1$
    public final static String END_OF_DOCUMENT_BACKWARD_VIEWABLE = Messages.getString("AbstractPartialFRAction.1"); //$NON-NLS-1$
    public final static String END_OF_DOCUMENT_FORWARD_VIEWABLE = Messages.getString("AbstractPartialFRAction.0"); //$NON-NLS-1$
    public final static String END_OF_SEARCH_VIEWABLE = Messages.getString("AbstractPartialFRAction.4"); //$NON-NLS-1$
    protected final static String FIND_REPLACE_RESULT = "findRepaceResult"; //$NON-NLS-1$
    protected final static int FIRST_INDEX_ORDINAL = 0;
    protected final static String IS_FORWARD = "isForward"; //$NON-NLS-1$
    protected final static String LENGTH = "length"; //$NON-NLS-1$
    protected final static String MATCH = "match"; //$NON-NLS-1$
    protected final static String NEXT = "next"; //$NON-NLS-1$
    protected final static String SELECTED_TEXT = "selectedText"; //$NON-NLS-1$

    /**
     * Going forward, the search starts at the beginning of the index. Going backward, it starts in
     * the target of the last segment, at the end of its text. For example, with 10 segments whose
     * last target is "abc", the result is ordinal 9, TARGET scope, position 3.
     */
    private IndexCursorPosition getFirstSegmentPosition(XliffDocumentHolderExtended xliffHolder, boolean forward) {
        IndexCursorPosition startingCursorPostion = null;
        if (forward) {
            startingCursorPostion = IndexCursorPosition.startOfIndex();
        } else {
            int indexOrdinal = xliffHolder.getIndexResults().segmentCount - 1;

            int lastPosition = provideLastTargetPostion(xliffHolder, indexOrdinal);
            startingCursorPostion = new IndexCursorPosition(indexOrdinal, SegmentScopeType.TARGET, lastPosition);
        }
        return startingCursorPostion;
    }

    /**
     * A missing range counts as a selection of length 0.
     */
    private int getSelectionLength(CursorPosition currentPosition) {
        return currentPosition.getRange() == null ? 0 : currentPosition.getRange().getLength();
    }

    /**
     * A warning with Yes and No in that order, matching the keys EndOfDocumentPreprocessor
     * expects; the message text depends on the search direction.
     */
    private void openEndOfDocumentMessage(ProgressActionData data, String pendingId, boolean isForward, String title) {
        displayMessage(data, new WuiMessageDialogParam(pendingId, ExecutorCallType.ACTION, DialogType.WARNING, title,
            provideEndOfSearchMessage(isForward), new String[] { WuiMessageDialogParam.YES_BUTTON_VIEWABLE, WuiMessageDialogParam.NO_BUTTON_VIEWABLE }));
    }

    private String provideEndOfSearchMessage(boolean isForward) {
        String message = null;
        if (isForward) {
            message = END_OF_DOCUMENT_FORWARD_VIEWABLE;
        } else {
            message = END_OF_DOCUMENT_BACKWARD_VIEWABLE;
        }
        return message;
    }

    /**
     * Maps the index ordinal to a document ordinal, finds that segment, and returns the length of
     * its target text including whitespace. For example, "Hello " gives 6. A missing or empty
     * target gives 0, the start of the segment.
     */
    private int provideLastTargetPostion(XliffDocumentHolderExtended xliffHolder, int indexOrdinal) {
        int lastPosition = 0;

        int docOrdinal = getDocOrdinal(xliffHolder, indexOrdinal);
        XliffSegment segment = findSegment(xliffHolder, docOrdinal);
        XliffTarget target = segment.getTarget();
        if (target != null) {
            String targetContent = target.getTextWithWhite();
            if (StringUtils.isNotEmpty(targetContent)) {
                lastPosition = targetContent.length();
            }
        }
        return lastPosition;
    }

    /**
     * Acts only when a match is currently marked. Because getSelectionLength turns a missing range
     * into 0, that case also passes the length check. When the direction has flipped since the old
     * config, startingPostion is changed in place, one position forward or one back. Examples: 5
     * going forward becomes 6, and 0 going backward becomes -1. Only results below -1 are reset to
     * 0. Nothing changes when the direction is the same.
     */
    protected void fixIfDirectionIsChanged(XliffDocumentHolderExtended xliffHolder, FindReplaceDialogConfig newConfig,
        FindReplaceDialogConfig oldConfig, IndexCursorPosition startingPostion) {
        CursorPosition currentPosition = xliffHolder.getFindReplaceData().getFoundMatchCursorPosition();
        if (currentPosition != null) {
            int markedMatchLength = getSelectionLength(currentPosition);
            if (markedMatchLength > -1) {
                boolean newDirectionForward = newConfig.isDirectionForward();
                boolean oldDirection = oldConfig.isDirectionForward();
                if (newDirectionForward != oldDirection) {
                    if (newDirectionForward) {
                        int newPostion = startingPostion.getPosition() + 1;
                        startingPostion.setPosition(newPostion);
                    } else {
                        int newPostion = startingPostion.getPosition() - 1;
                        startingPostion.setPosition(newPostion < -1 ? 0 : newPostion);
                    }
                }
            }
        }
    }

    /**
     * A false result forces provideFindReplaceConfig to treat the search as a new operation
     * instead of continuing the earlier one.
     */
    protected abstract boolean isConfigurationSame(FindReplaceDialogConfig oldConfig, FindReplaceDialogConfig newConfig);

    /**
     * Uses the same pending-pool mechanism as the other dialogs, but with
     * GoToNextFilePreprocessor. The Yes/No order of the buttons fixes the keys 0 and 1 that the
     * preprocessor reads.
     */
    protected void openGoToNextDocumentDialog(ProgressActionData data, AbstractPartialFRActionParameter param, String message) {
        PendingItemHolder pendingItemHolder = new PendingItemHolder(getCommandId(), param, new GoToNextFilePreprocessor());

        String pendingId = getPendingPoolService().addPendingItem(pendingItemHolder);
        displayMessage(data,
            new WuiMessageDialogParam(pendingId, ExecutorCallType.ACTION, DialogType.INFO, WuiMessageDialogParam.INFO_TITLE_VIEWABLE,
                message, new String[] { WuiMessageDialogParam.YES_BUTTON_VIEWABLE, WuiMessageDialogParam.NO_BUTTON_VIEWABLE }));
    }

    /**
     * The result's next search position must be set beforehand, for example by
     * setNextSearchPositionIfNeccessary, or reading its scope throws. That position becomes both
     * the new starting position and the current position, so a restart continues from the wrapped
     * point. The end-of-document dialog is then shown, and the find/replace element is refreshed
     * from the dialog config and the project before its state is created.
     */
    protected void prepareEndOfDoc(ProgressActionData data, XliffDocumentHolderExtended holder, FindReplaceResult findReplaceResult,
        AbstractPartialFRActionParameter param, FindReplaceDialogConfig configForDialog, String dialogTitle) {
        IndexCursorPosition next = findReplaceResult.getNextSearchPosition();
        SegmentScopeType segmetnScope = next.getScope();
        holder.getFindReplaceData().setNewStartingPosition(next.getIndexOrdinal(), segmetnScope, next.getPosition());
        holder.getFindReplaceData().setCurrentPosition(next.getIndexOrdinal(), segmetnScope, next.getPosition());
        PendingItemHolder pendingItemHolder = new PendingItemHolder(getCommandId(), param, new EndOfDocumentPreprocessor());
        String pendingId = getPendingPoolService().addPendingItem(pendingItemHolder);
        boolean isDirectionForward = configForDialog.isDirectionForward();
        openEndOfDocumentMessage(data, pendingId, isDirectionForward, dialogTitle);
        MlProject mlProject = holder.getBlProject().getMlProject();

        FindReplaceElement findReplaceElement = getWuiElementHolder().getElement(FindReplaceElement.class);
        prepareFindReplaceElement(findReplaceElement, configForDialog, mlProject);
        createState(findReplaceElement);
    }

    /**
     * The holder's find/replace data is post-configured before the final notice. The notice is a
     * plain message with no pending item, so there is no answer to process.
     */
    protected void prepareEndOfSearch(ProgressActionData data, XliffDocumentHolderExtended holder) {
        holder.postConfigureFRData();
        displaySimpleMessage(data, DialogType.INFO, WuiMessageDialogParam.INFO_TITLE_VIEWABLE, END_OF_SEARCH_VIEWABLE);
    }

    /**
     * The current position is set to where the match starts. The next search begins at the
     * result's next position; if the result has none, it begins one step from the match in the
     * search direction. For example, a match at position 4 gives 5 going forward and 3 going
     * backward, in the same segment and scope.
     */
    protected void prepareFoundMatch(XliffDocumentHolderExtended holder, FindReplaceResult findReplaceResult,
        FindReplaceDialogConfig configForDialog) {
        IndexCursorPosition indexCursorPosition = findReplaceResult.getPosition();
        int matchCursorPosition = indexCursorPosition.getPosition();
        int matchIndexOrdinal = indexCursorPosition.getIndexOrdinal();

        IndexCursorPosition nextPostion = findReplaceResult.getNextSearchPosition();
        if (nextPostion == null) {
            nextPostion = provideNextIndexCursorPosition(indexCursorPosition, configForDialog.isDirectionForward());
        }
        int nextIndexOrdinal = nextPostion.getIndexOrdinal();
        int nextCursorPostion = nextPostion.getPosition();
        SegmentScopeType nextSegmentScope = nextPostion.getScope();

        holder.getFindReplaceData().setNewStartingPosition(nextIndexOrdinal, nextSegmentScope, nextCursorPostion);
        holder.getFindReplaceData().setCurrentPosition(matchIndexOrdinal, indexCursorPosition.getScope(), matchCursorPosition);

        wuiPrepareSegment(holder, findReplaceResult, false);

        MlProject mlProject = holder.getBlProject().getMlProject();
        FindReplaceElement findReplaceElement = getWuiElementHolder().getElement(FindReplaceElement.class);
        prepareFindReplaceElement(findReplaceElement, configForDialog, mlProject);
    }

    /**
     * Builds a new IndexCursorPosition from the stored current position, so changing the returned
     * object, as fixIfDirectionIsChanged does, leaves the stored data untouched.
     */
    protected IndexCursorPosition provideCurrentPosition(XliffDocumentHolderExtended holder) {
        DocumentCursorPosition documentCursorPosition = holder.getFindReplaceData().getCurrentPosition();
        return new IndexCursorPosition(documentCursorPosition.getIndexOrdinal(), documentCursorPosition.getScope(), documentCursorPosition.getPosition());
    }

    /**
     * Builds the service config for one step of the search. Direction comes from the
     * isDirectionForward argument, not from the dialog config.
     */
    protected FindReplaceServiceConfig provideFindReplaceConfig(XliffDocumentHolderExtended holder, FindReplaceDialogConfig findReplaceConfiguration,
        FindReplaceDialogConfig oldFRConfiguration, boolean isDirectionForward, ProcessMonitor processMonitor, boolean restarted,
        FROperationType currentOperationType, boolean notProcessedFile) {
        FindReplaceData findReplaceData = holder.getFindReplaceData();
        FROperationType lastOperationType = findReplaceData.getLastFROperationType();

        boolean newOperation = findReplaceData.isNewOperation();
        // A change of operation type since the last call always starts a new operation, even if
        // the stored data says otherwise.
        if (currentOperationType != lastOperationType) {
            newOperation = true;
        }

        Direction direction = isDirectionForward ? Direction.DOWN : Direction.UP;
        boolean useRegex = findReplaceConfiguration.isUseRegex();
        boolean ignoreCase = findReplaceConfiguration.isIgnoreCase();
        String findWhat = findReplaceConfiguration.getFindWhat();
        String replaceWith = findReplaceConfiguration.getReplaceWith();

        boolean ignoreNonBreakingSpace = findReplaceConfiguration.isIgnoreNonBreakingSpace();
        boolean searchOpenedFiles = findReplaceConfiguration.isSearchOpenedFiles();

        FindReplaceServiceConfig findReplaceConfig = new FindReplaceServiceConfig(holder);

        findReplaceConfig.setCaseSensitive(!ignoreCase);
        findReplaceConfig.setIgnoreNbsp(ignoreNonBreakingSpace);
        findReplaceConfig.setDirection(direction);

        boolean wholeWordsOnly = findReplaceConfiguration.isWholeWordsOnly();
        boolean wholeWordsOnlyDisabled = findReplaceConfiguration.isWholeWordsOnlyDisabled();

        // When whole-words matching is disabled, the search ignores it. The comparison snapshot
        // below still records the user's own setting, so toggling the disabled state alone does
        // not change the result of isConfigurationSame.
        findReplaceConfig.setWholeWordsOnly(wholeWordsOnlyDisabled ? false : wholeWordsOnly);
        findReplaceConfig.setUseRegex(useRegex);

        // A snapshot of the current settings, using the argument direction, that
        // isConfigurationSame compares with the previous config.
        FindReplaceDialogConfig newFindReplaceConfig = new FindReplaceDialogConfig();
        newFindReplaceConfig.setDirectionForward(isDirectionForward);
        newFindReplaceConfig.setFindWhat(findWhat);
        newFindReplaceConfig.setIgnoreCase(ignoreCase);
        newFindReplaceConfig.setReplaceWith(replaceWith);
        newFindReplaceConfig.setSearchSource(findReplaceConfiguration.isSearchSource());
        newFindReplaceConfig.setSearchTarget(findReplaceConfiguration.isSearchTarget());
        newFindReplaceConfig.setWholeWordsOnly(wholeWordsOnly);
        newFindReplaceConfig.setUseRegex(useRegex);
        newFindReplaceConfig.setIgnoreNonBreakingSpace(ignoreNonBreakingSpace);
        newFindReplaceConfig.setSearchOpenedFiles(searchOpenedFiles);

        // The search continues the earlier one only if the stored flag says it is not new, the
        // operation type is unchanged, the file has already been processed, and the settings
        // match. The restarted flag from the end-of-document dialog is passed on only in that
        // continuing case; a new operation is never restarted.
        boolean newOperationConfig = newOperation || notProcessedFile || !isConfigurationSame(oldFRConfiguration, newFindReplaceConfig);

        findReplaceConfig.setNewOperation(newOperationConfig);
        if (newOperationConfig) {
            findReplaceConfig.setRestartedOperation(false);
        } else {
            findReplaceConfig.setRestartedOperation(restarted);
        }

        boolean searchSource = findReplaceConfiguration.isSearchSource();
        boolean searchTarget = findReplaceConfiguration.isSearchTarget();
        SearchScope searchScope = null;
        // Maps the two checkboxes to a scope: source and target give BOTH, only source gives
        // SOURCE, only target gives TARGET. With neither selected, an ActionServiceException is
        // thrown and no config is returned.
        if (!searchSource) {
            if (!searchTarget) {
                throw new ActionServiceException("At least one of options \"searchSource\" and \"searchTarget\" must be selected");
            }
            searchScope = SearchScope.TARGET;
        } else {
            if (searchTarget) {
                searchScope = SearchScope.BOTH;
            } else {
                searchScope = SearchScope.SOURCE;
            }
        }
        findReplaceConfig.setSearchScope(searchScope);
        findReplaceConfig.setMonitor(processMonitor);

        // Uses the index results the holder already has, the same results getFirstSegmentPosition
        // counts segments from.
        findReplaceConfig.setIndexResult(holder.getIndexResults());

        return findReplaceConfig;
    }

    /**
     * Builds a new IndexCursorPosition from the initial start position stored in the find/replace
     * data.
     */
    protected IndexCursorPosition provideInitialStartingCursorPosition(XliffDocumentHolderExtended holder) {
        FindReplaceData findReplaceData = holder.getFindReplaceData();
        DocumentCursorPosition documentCursorPosition = findReplaceData.getInitalStartPosition();
        return new IndexCursorPosition(documentCursorPosition.getIndexOrdinal(), documentCursorPosition.getScope(), documentCursorPosition.getPosition());
    }

    /**
     * Builds a new IndexCursorPosition from where the next search is stored to begin.
     */
    protected IndexCursorPosition provideNewStartingPosition(XliffDocumentHolderExtended holder) {
        DocumentCursorPosition documentCursorPosition = holder.getFindReplaceData().getNewStartingPosition();
        return new IndexCursorPosition(documentCursorPosition.getIndexOrdinal(), documentCursorPosition.getScope(), documentCursorPosition.getPosition());
    }

    /**
     * Moves one position within the same segment and scope and never crosses into another segment.
     * Going backward, 0 becomes -1 and is kept. Only a result below -1 is reset to 0; for example,
     * -1 becomes -2 and then 0.
     */
    protected IndexCursorPosition provideNextIndexCursorPosition(IndexCursorPosition currentPostion, boolean forwardDirection) {
        int newPostion = -1;
        if (forwardDirection) {
            newPostion = currentPostion.getPosition() + 1;
        } else {
            newPostion = currentPostion.getPosition() - 1;
            newPostion = newPostion < -1 ? 0 : newPostion;
        }
        return new IndexCursorPosition(currentPostion.getIndexOrdinal(), currentPostion.getScope(), newPostion);
    }

    /**
     * Only when the document edge is reached and the search as a whole is not finished does the
     * next position wrap to the first segment for the direction. When the search is finished, the
     * result is left as it is.
     */
    protected void setNextSearchPositionIfNeccessary(FindReplaceResult findReplaceResult, boolean isDirectionForward, XliffDocumentHolderExtended holder) {
        boolean endOfDocument = findReplaceResult.isEndOfDoc();
        boolean endOfSearch = findReplaceResult.isEndOfSearch();
        if (!endOfSearch && endOfDocument) {
            IndexCursorPosition nextPosition = getFirstSegmentPosition(holder, isDirectionForward);
            findReplaceResult.setNextSearchPosition(nextPosition);
        }
    }

    /**
     * With no segment open, the search begins at the document edge for the direction. The data is
     * post-configured only after the new starting position is stored.
     */
    protected void setSearchPositionIfNoSegmentOpened(XliffDocumentHolderExtended holder, boolean isDirectionForward) {
        IndexCursorPosition nextPosition = getFirstSegmentPosition(holder, isDirectionForward);
        holder.getFindReplaceData().setNewStartingPosition(nextPosition.getIndexOrdinal(), nextPosition.getScope(), nextPosition.getPosition());
        holder.postConfigureFRData();
    }
}
