/*
 * Validates a Find & Replace dialog request and then applies it in three stages. First, the posted
 * minimum size is stored in the application layout configuration, and only positive sizes are
 * applied to the live dialog. Second, every search option from the request is written into the
 * find/replace configuration item. Third, the dialog element is rebuilt from that saved item, with
 * its button states derived from it. checkParam must run first, because later steps upper-case the
 * dialog card, parse the search scope and map the direction string. Both configuration items come
 * from the same application holder and are written back through updateProjectConfigurationItem.
 */
package org.brarimex.editor.xliff.mvc.findreplace;

import java.util.HashMap;

import org.brarimex.editor.actions.commons.AbstractWuiController;
import org.brarimex.editor.browserwindow.services.FrequentDialog;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.preferences.services.items.EditorLayoutConfigurationItem;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.elements.FRDialogCardType;
import org.brarimex.editor.wui.elements.FindReplaceDialogConfig;
import org.brarimex.editor.wui.elements.FindReplaceElement;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.xliff.services.IteratableProcessorConfig;
import org.brarimex.editor.xliff.services.findreplace.FindReplaceConfigurationItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Controller that resizes the Find &amp; Replace dialog and stores its settings.
 */
public class ResizeFindReplaceDialogController extends AbstractWuiController {

    /**
     * Messages for the ControllerServiceException thrown by checkParam; each failed check has its
     * own text.
     */
    private static final String DIALOG_CARD_MUST_BE_SPECIFIED = "dialogCard must be specified"; //$NON-NLS-1$

    private static final String DIRECTION_SHOULD_BE_SET = "direction should be set"; //$NON-NLS-1$

    /**
     * Expected dialog card values; checkParam compares against these and FIND with REPLACE
     * case-sensitively, and only logs a warning on a mismatch.
     */
    private static final String FIND = "FIND"; //$NON-NLS-1$

    private static final Logger LOG = LoggerFactory.getLogger(ResizeFindReplaceDialogController.class);

    private static final String REPLACE = "REPLACE"; //$NON-NLS-1$

    private static final String REPLACEMENT_TEXT_SHOULD_NOT_BE_NULL = "replacementText should not be null"; //$NON-NLS-1$

    private static final String SEARCH_SCOPE_MUST_BE_SOURCE_TARGET_OR_BOTH = "\"searchScope\" must be \"SOURCE\", \"TARGET\" or \"BOTH\""; //$NON-NLS-1$

    private static final String SEARCH_SCOPE_SHOULD_BE_SET = "\"search scope\" should be set"; //$NON-NLS-1$

    private static final String SEARCH_TEXT_SHOULD_BE_SET = "\"search text\" should be set"; //$NON-NLS-1$

    private static final String UNKNOWN_DIRECTION = "Unknown direction for specified text"; //$NON-NLS-1$

    @Override
    public Class<?> getParameterClass() {
        return ResizeFindReplaceDialogParam.class;
    }

    /**
     * Checks run in a fixed order and the first failure throws, so a request with several bad
     * fields reports only the earliest one. dialogCard, searchScope and direction reject both null
     * and empty, while replacementText and searchText reject only null; an empty search text
     * passes and later disables the Find buttons.
     */
    private void checkParam(ResizeFindReplaceDialogParam param) throws ControllerServiceException {
        String dialogCard = param.getDialogCard();

        if (StringUtils.isEmpty(dialogCard)) {
            throw new ControllerServiceException(DIALOG_CARD_MUST_BE_SPECIFIED);
        }

        // The comparison is case-sensitive, so "find" logs this warning yet still reaches
        // FRDialogCardType.valueOf in internalHandle after being upper-cased.
        if (!FIND.equals(dialogCard) && !REPLACE.equals(dialogCard)) {
            LOG.warn("dialogCard specified by ui is {}. It is not the same value as it is expected \"FIND\" or \"REPLACE\"", //$NON-NLS-1$
                    dialogCard);
        }

        if (param.getReplacementText() == null) {
            throw new ControllerServiceException(REPLACEMENT_TEXT_SHOULD_NOT_BE_NULL);
        }

        String searchScopeString = param.getSearchScope();
        if (StringUtils.isEmpty(searchScopeString)) {
            throw new ControllerServiceException(SEARCH_SCOPE_SHOULD_BE_SET);
        }

        // Validating here lets storeSearchScope parse the string without repeating the check.
        if (!IteratableProcessorConfig.SearchScope.isValid(searchScopeString)) {
            throw new ControllerServiceException(SEARCH_SCOPE_MUST_BE_SOURCE_TARGET_OR_BOTH);
        }

        if (param.getSearchText() == null) {
            throw new ControllerServiceException(SEARCH_TEXT_SHOULD_BE_SET);
        }

        String directionString = param.getDirection();

        if (StringUtils.isEmpty(directionString)) {
            throw new ControllerServiceException(DIRECTION_SHOULD_BE_SET);
        }

        // Only the exact lower-case strings are accepted; saveAllParams then maps "forward" to
        // true and "backward" to false.
        if (!("forward".equals(directionString)) && !("backward".equals(directionString))) {
            throw new ControllerServiceException(UNKNOWN_DIRECTION);
        }
    }

    /**
     * Looked up from the global context on every call rather than held in a field.
     */
    private ProjectManagerService getProjectManager() {
        return ContextHolder.getContext().getProjectManager();
    }

    /**
     * Copies the just-saved configuration item into a fresh dialog config, so the element shows
     * the persisted values. The more-option flag is not copied here; internalHandle sets it from
     * the request instead.
     */
    private FindReplaceDialogConfig provideFRConfiguration(FindReplaceConfigurationItem findReplaceItem) {
        FindReplaceDialogConfig config = new FindReplaceDialogConfig();
        config.setDirectionForward(findReplaceItem.isDirectionForward());
        config.setFindWhat(findReplaceItem.getFindWhatText());
        config.setIgnoreCase(findReplaceItem.isIgnoreCase());
        config.setIgnoreNonBreakingSpace(findReplaceItem.isIgnoreNonBreakingSpace());
        config.setReplaceWith(findReplaceItem.getReplaceWithText());
        config.setSearchOpenedFiles(findReplaceItem.isSearchOpenedFiles());
        config.setSearchSource(findReplaceItem.isSearchSourceEnabled());
        config.setSearchTarget(findReplaceItem.isSearchTargetEnabled());
        config.setWholeWordsOnly(findReplaceItem.isWholeWordsOnly());
        config.setUseRegex(findReplaceItem.isUseRegex());

        return config;
    }

    /**
     * Reads the current find/replace item from the holder, overwrites every search option from the
     * request, writes the item back, and returns that same item for provideFRConfiguration.
     */
    private FindReplaceConfigurationItem saveAllParams(ResizeFindReplaceDialogParam param,
            UpdatableConfigurationItemHolder currentApplicationItemHolder) {

        FindReplaceConfigurationItem findReplaceItem = currentApplicationItemHolder
                .getProjectConfigurationItem(FindReplaceConfigurationItem.class);

        String replacementText = param.getReplacementText();
        findReplaceItem.setReplaceWithText(replacementText);

        String searchText = param.getSearchText();
        findReplaceItem.setFindWhatText(searchText);
        findReplaceItem.setDirectionForward("forward".equals(param.getDirection())); //$NON-NLS-1$
        findReplaceItem.setIgnoreCase(param.isIgnoreCase());
        findReplaceItem.setWholeWordsOnly(param.isWholeWordsOnly());
        findReplaceItem.setUseRegex(param.isUseRegex());

        storeSearchScope(param.getSearchScope(), findReplaceItem);

        findReplaceItem.setIgnoreNonBreakingSpace(param.isIgnoreNonBreakingSpace());
        findReplaceItem.setSearchOpenedFiles(param.isSearchOpenedFiles());
        findReplaceItem.setMoreOptionEnabled(param.isMoreOption());
        currentApplicationItemHolder.updateProjectConfigurationItem(findReplaceItem);

        return findReplaceItem;
    }

    /**
     * Both flags start false, so a stored scope never keeps a value from an earlier request. For
     * example, "SOURCE" gives source true and target false, and "BOTH" sets both true.
     */
    private void storeSearchScope(String searchScopeString, FindReplaceConfigurationItem findReplaceItem) {
        boolean searchSource = false;
        boolean searchTarget = false;

        IteratableProcessorConfig.SearchScope searchScope = IteratableProcessorConfig.SearchScope
                .parse(searchScopeString);
        switch (searchScope) {
        case BOTH:
            searchSource = true;
            searchTarget = true;
            break;
        case SOURCE:
            searchSource = true;
            break;
        case TARGET:
            searchTarget = true;
            break;
        }

        findReplaceItem.setSearchSourceEnabled(searchSource);
        findReplaceItem.setSearchTargetEnabled(searchTarget);
    }

    @Override
    protected ModelAndView internalHandle(Object commandParameter) {
        ResizeFindReplaceDialogParam param = (ResizeFindReplaceDialogParam) commandParameter;

        // A failed check throws before anything is stored, so neither the layout nor the
        // find/replace item changes on bad input.
        checkParam(param);
        int minHeight = param.getMinHeight();
        int minWidth = param.getMinWidth();
        InitDialogData initDialogData = getInitDialogDataCollector().getInitDialogData(FrequentDialog.FIND_REPLACE);
        // Update configuration item
        UpdatableConfigurationItemHolder currentApplicationItemHolder = getProjectManager()
                .getCurrentApplicationConfigurationItemHolder();
        EditorLayoutConfigurationItem layoutConfigurationItem = currentApplicationItemHolder
                .getProjectConfigurationItem(EditorLayoutConfigurationItem.class);
        // The layout item stores the sizes as given, even zero or negative ones; only the live
        // dialog below is guarded. For example, height 0 and width 400 stores 0 and 400, but only
        // the width reaches initDialogData.
        layoutConfigurationItem.setMinDialogSize(initDialogData.getDialogId(), minHeight, minWidth);
        currentApplicationItemHolder.updateProjectConfigurationItem(layoutConfigurationItem);

        // Update the real dialog size
        if (minHeight > 0) {
            initDialogData.setMinHeight(minHeight);
        }
        if (minWidth > 0) {
            initDialogData.setMinWidth(minWidth);
        }
        WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
        // The dialog properties are refreshed from the mutated init data before its state is
        // captured.
        dialog.updateDialogProperties(initDialogData);
        createState(dialog);

        // Update the Find & Replace dialog contents
        FindReplaceConfigurationItem findReplaceItem = saveAllParams(param, currentApplicationItemHolder);
        FindReplaceElement findReplaceElement = getWuiElementHolder().getElement(FindReplaceElement.class);
        FindReplaceDialogConfig findReplaceConfiguration = provideFRConfiguration(findReplaceItem);
        // Find and Highlight All need only a non-empty search text, while Replace and Replace All
        // also need the target to be searched. For example, "abc" with scope SOURCE enables Find
        // and Highlight All and disables both Replace buttons.
        boolean findWhatIsNotEmpty = StringUtils.isNotEmpty(findReplaceConfiguration.getFindWhat());

        findReplaceElement.setButtonStatusForFind(findWhatIsNotEmpty);
        findReplaceElement.setButtonStatusForReplace(findWhatIsNotEmpty && findReplaceConfiguration.isSearchTarget());
        findReplaceElement
                .setButtonStatusForReplaceAll(findWhatIsNotEmpty && findReplaceConfiguration.isSearchTarget());
        findReplaceElement.setButtonStatusForHighlightAll(findWhatIsNotEmpty);

        findReplaceElement.setFindReplaceConfiguration(findReplaceConfiguration);
        findReplaceElement.setMoreOption(param.isMoreOption());
        // Upper-casing lets a lower-case card from the UI match the enum constant name.
        findReplaceElement.setDialogCard(FRDialogCardType.valueOf(param.getDialogCard().toUpperCase()));
        findReplaceElement.setSearchOpenedFiles(findReplaceConfiguration.isSearchOpenedFiles());
        createState(findReplaceElement);

        // The response carries an empty model; the client state comes from the createState calls
        // above.
        return new ModelAndView(new HashMap<>(), "simpleWuiView"); //$NON-NLS-1$
    }

}
