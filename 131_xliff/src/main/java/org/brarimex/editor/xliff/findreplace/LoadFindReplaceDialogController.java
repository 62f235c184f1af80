/*
 * Opens or refreshes the XLIFF editor's find-and-replace dialog and fills it from the stored
 * find/replace settings and the last found match. On the first request, extendedHandle opens the
 * dialog and applies stored minimum sizes. It then moves the search start to the found match when
 * there is one, picks the dialog card from the request parameter, and lets prepareFRElement build
 * the dialog configuration and button states. The search text prefers the selection of the last
 * found match and falls back to the stored text. Search state is shared through the document
 * holder's FindReplaceData, whose positions and operation flags are reset here.
 */
package org.brarimex.editor.xliff.findreplace;

import java.util.HashMap;

import org.apache.commons.lang.StringUtils;
import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.browserwindow.services.FrequentDialog;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.preferences.services.items.EditorLayoutConfigurationItem;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.elements.FRDialogCardType;
import org.brarimex.editor.wui.elements.FindReplaceDialogConfig;
import org.brarimex.editor.wui.elements.FindReplaceElement;
import org.brarimex.editor.wui.elements.SingleXliffEditor;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.wui.elements.XliffEditor;
import org.brarimex.editor.xliff.commons.mvc.AbstractXliffController;
import org.brarimex.editor.xliff.commons.mvc.AbstractXliffControllerParameters;
import org.brarimex.editor.xliff.commons.services.FindReplaceData;
import org.brarimex.editor.xliff.commons.services.XliffDocumentHolderExtended;
import org.brarimex.editor.xliff.services.findreplace.FindReplaceConfigurationItem;
import org.brarimex.editor.xliff.services.strategy.FindReplaceStrategy;
import org.brarimex.editor.xliff.standalone.CursorPosition;
import org.brarimex.editor.xliff.standalone.SegmentScopeType;
import org.brarimex.editor.xliff.standalone.SelectionRange;

public class LoadFindReplaceDialogController extends AbstractXliffController {

    /**
     * Tells the framework which parameter class to build. extendedHandle casts to this class, so
     * the two must stay in step.
     */
    public Class<?> getParameterClass() {
        return LoadFindReplaceDialogParameter.class;
    }

    /**
     * Builds the dialog configuration, then sets the button states, opened-files options and
     * more-options flag on the element. After that it marks the element for refresh and creates
     * its state.
     */
    private void prepareFRElement(XliffDocumentHolderExtended xliffHolder,
                                  FindReplaceStrategy frStrategy,
                                  FindReplaceElement findReplaceElement) {

        FindReplaceConfigurationItem findReplaceConfigItem = getProjectManager()
                .getCurrentApplicationConfigurationItemHolder()
                .getProjectConfigurationItem(FindReplaceConfigurationItem.class);

        FindReplaceDialogConfig findReplaceConfiguration = provideFindReplaceConfiguration(xliffHolder);

        String findWhat = findReplaceConfiguration.getFindWhat();
        boolean findWhatIsNotEmpty = StringUtils.isNotEmpty(findWhat);

        boolean isSearchTargetEnabled = findReplaceConfigItem.isSearchTargetEnabled();

        // Find and Highlight All need only a non-empty search text, while both replace buttons
        // also need target search. For example, with "abc" and target search off, Find and
        // Highlight All are enabled but Replace and Replace All are not. The text checked is the
        // dialog's, which may be the found selection rather than the stored text.
        findReplaceElement.setButtonStatusForFind(findWhatIsNotEmpty);
        findReplaceElement.setButtonStatusForReplace(findWhatIsNotEmpty && isSearchTargetEnabled);
        findReplaceElement.setButtonStatusForReplaceAll(findWhatIsNotEmpty && isSearchTargetEnabled);
        findReplaceElement.setButtonStatusForHighlightAll(findWhatIsNotEmpty);
        findReplaceElement.setFindReplaceConfiguration(findReplaceConfiguration);
        findReplaceElement.setSearchOpenedFiles(findReplaceConfiguration.isSearchOpenedFiles());
        findReplaceElement.setHideSearchOpenedFiles(frStrategy.isHideSearchOpenedFiles());
        
        boolean moreOptionEnabled =     findReplaceConfigItem.isMoreOptionEnabled();    
        findReplaceElement.setMoreOption(moreOptionEnabled);
        
        // Runs after every setter above, so createState sees the fully prepared element.
        findReplaceElement.setRefreshNeeded();
        createState(findReplaceElement);
    }

    /**
     * Copies each stored setting into a new dialog config. Only the search text can differ from
     * the store, because it comes from provideFindWhatText.
     */
    private FindReplaceDialogConfig provideFindReplaceConfiguration(XliffDocumentHolderExtended xliffHolder) {
        FindReplaceDialogConfig findReplaceConfiguration = new FindReplaceDialogConfig();
        FindReplaceConfigurationItem findReplaceConfigItem = getProjectManager()
                .getCurrentApplicationConfigurationItemHolder()
                .getProjectConfigurationItem(FindReplaceConfigurationItem.class);

        findReplaceConfiguration.setDirectionForward(findReplaceConfigItem.isDirectionForward());
        findReplaceConfiguration.setFindWhat(provideFindWhatText(xliffHolder, findReplaceConfigItem));
        findReplaceConfiguration.setIgnoreCase(findReplaceConfigItem.isIgnoreCase());
        findReplaceConfiguration.setReplaceWith(findReplaceConfigItem.getReplaceWithText());
        findReplaceConfiguration.setSearchOpenedFiles(findReplaceConfigItem.isSearchOpenedFiles());
        findReplaceConfiguration.setSearchSource(findReplaceConfigItem.isSearchSourceEnabled());
        findReplaceConfiguration.setSearchTarget(findReplaceConfigItem.isSearchTargetEnabled());
        findReplaceConfiguration.setWholeWordsOnly(findReplaceConfigItem.isWholeWordsOnly());
        findReplaceConfiguration.setUseRegex(findReplaceConfigItem.isUseRegex());
        findReplaceConfiguration.setIgnoreNonBreakingSpace(findReplaceConfigItem.isIgnoreNonBreakingSpace());
        return findReplaceConfiguration;
    }

    /**
     * Priority is the non-empty selection of the last found match, then the stored find text, then
     * the empty string, so the result is never null. For example, with no match selection and a
     * stored text "colour", the result is "colour"; with neither, it is "".
     */
    private String provideFindWhatText(XliffDocumentHolderExtended xliffHolder,
                                              FindReplaceConfigurationItem findReplaceConfigItem) {

        String findWhat = provideSelectedText(xliffHolder);

        if (StringUtils.isEmpty(findWhat)) {
            findWhat = findReplaceConfigItem.getFindWhatText();
        }

        if (findWhat == null) {
            findWhat = StringUtils.EMPTY;
        }

        return findWhat;
    }

    /**
     * Uses the selection of the last found match held in FindReplaceData, not a live editor
     * selection. It does so only when a current segment exists with an ordinal of 0 or more; if
     * any step is missing, it returns the empty string.
     */
    private String provideSelectedText(XliffDocumentHolderExtended xliffHolder) {

        String selectedText = StringUtils.EMPTY;

        if (xliffHolder.getCurrentSegmentData() != null) {
            int activeSegment = xliffHolder.getCurrentSegmentData().getIndexOrdinal();
            if (activeSegment > -1) {
                CursorPosition cursorPosition = xliffHolder.getFindReplaceData()
                        .getFoundMatchCursorPosition();
                if (cursorPosition != null) {
                    SelectionRange selectionRange = cursorPosition.getRange();
                    if (selectionRange != null && StringUtils.isNotEmpty(selectionRange.getSelectedText())) {
                        selectedText = selectionRange.getSelectedText();
                    }
                }
            }
        }

        return selectedText;
    }

    /**
     * Replaces the default minimum height and width with the stored layout values only when those
     * values are positive. For example, a stored height of 0 and width of 480 keep the default
     * height and set the width to 480.
     */
    private void resizeDialog(WuiDialog dialog) {
        InitDialogData initDialogData = getInitDialogDataCollector().getInitDialogData(FrequentDialog.FIND_REPLACE);
        EditorLayoutConfigurationItem layoutConfigurationItem = getProjectManager()
                .getCurrentApplicationConfigurationItemHolder()
                .getProjectConfigurationItem(EditorLayoutConfigurationItem.class);

        int minHeight = layoutConfigurationItem.getMinHight(initDialogData.getDialogId());
        int minWidth = layoutConfigurationItem.getMinWidth(initDialogData.getDialogId());

        if (minHeight > 0) {
            initDialogData.setMinHeight(minHeight);
        }
        if (minWidth > 0) {
            initDialogData.setMinWidth(minWidth);
        }

        dialog.updateDialogProperties(initDialogData);

        createState(dialog);
    }

    /**
     * Nothing is validated here. An unknown dialog card only shows up later in extendedHandle,
     * where FRDialogCardType.valueOf throws IllegalArgumentException.
     */
    protected void checkParam(AbstractXliffControllerParameters parameter,
                              Bilingment document) throws ControllerServiceException {
        // do nothing
    }

    protected ModelAndView extendedHandle(AbstractXliffControllerParameters parameter,
                                          XliffDocumentHolderExtended xliffHolder) throws ControllerServiceException {

        LoadFindReplaceDialogParameter param = (LoadFindReplaceDialogParameter) parameter;

        WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);

        InitDialogData initDialogData = getInitDialogDataCollector().getInitDialogData(FrequentDialog.FIND_REPLACE);

        FindReplaceElement findReplaceElement = getWuiElementHolder()
                .getElement(FindReplaceElement.class);

        FindReplaceData findReplaceData = xliffHolder.getFindReplaceData();
        // Copied on every request, so the element reflects the current highlight state even when
        // the dialog is already open.
        findReplaceElement.setHighlightsExist(findReplaceData.isFrHighlightExist());

        String dialogId = initDialogData.getDialogId();
        // Runs on first opening only: the dialog is opened and sized, and the search is marked as
        // a new, non-restarted operation. A request for an already open dialog skips this block.
        if (!dialog.isDialogOpened(dialogId)) {
            dialog.openDialog(initDialogData);
            createState(dialog);
            resizeDialog(dialog);
            findReplaceData.setRestarted(false);
            findReplaceData.setNewOperation(true);
        }
        // Checked again because the block above may have just opened the dialog.
        if (dialog.isDialogOpened(initDialogData.getDialogId())) {
            findReplaceElement.setDialogIsOpened();
            
        // After an earlier match, the new starting, initial start and current positions all become
        // the match's segment, scope and selection offset, so the next search continues from
        // there. For example, a current segment ordinal of 5 and an offset of 12 set all three
        // positions to (5, scope, 12).
        CursorPosition foundMatch = findReplaceData.getFoundMatchCursorPosition();
        if (foundMatch != null) {
            int indexOrdinal = xliffHolder.getCurrentSegmentData().getIndexOrdinal();
            SelectionRange selectionRange = foundMatch.getRange();
            int cursorPosition = selectionRange.getOffset();
            SegmentScopeType segmentScope = foundMatch.getScope();
            
            findReplaceData
            .setNewStartingPosition(indexOrdinal, segmentScope, cursorPosition);
            findReplaceData
            .setInitalStartPosition(indexOrdinal, segmentScope, cursorPosition);     
            findReplaceData.setCurrentPosition(indexOrdinal, segmentScope, cursorPosition);
            findReplaceData.setNewOperation(true);
            findReplaceData.setRestarted(false);
        }
    }

        String dialogCardParam = param.getDialogCard();
        
        // Apache StringUtils.isEmpty treats null and "" alike, so a request without a card shows
        // the Find card. Any other value must be the exact name of an FRDialogCardType constant.
        FRDialogCardType dialogCardType = StringUtils.isEmpty(dialogCardParam) 
                                                        ? FRDialogCardType.FIND
                                                        : FRDialogCardType.valueOf(dialogCardParam);
        
        findReplaceElement.setDialogCard(dialogCardType);

        FindReplaceStrategy frStrategy = xliffHolder.getFeatureStrategy(FindReplaceStrategy.class);
        
        prepareFRElement(xliffHolder, frStrategy, findReplaceElement);
        
        // The returned model is empty; only the view name "simpleWuiView" is passed.
        return new ModelAndView(new HashMap<String, Object>(), "simpleWuiView");
    }

    /**
     * Targets the document of the active editor tab. When no sub-editor is active, the docId is
     * left unchanged.
     */
    protected void populateParameter(AbstractXliffControllerParameters parameter) {
        XliffEditor element = getWuiElementHolder().getElement(XliffEditor.class);
        
        SingleXliffEditor singleXliffEditor = element.getActiveSubElement();
        if(singleXliffEditor != null) {
            parameter.setDocId(singleXliffEditor.getDocId());
        }
    }
}
