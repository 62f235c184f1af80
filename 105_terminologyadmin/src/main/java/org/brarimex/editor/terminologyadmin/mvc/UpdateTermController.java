/*
 * Handles one edit-and-navigate request from the terminology admin table. It validates the request
 * and may commit the edited cell through the terminology admin service. It then moves the table's
 * active cell as the request's navigation asks and publishes the table state. The active ordinal
 * and scope are read before anything moves, so the cell being left is the one that is written and
 * reported as closed. A blank edit of a writable, non-description cell is not saved; a warning
 * dialog is queued as a pending item and all further actions are stopped. Both services are
 * injected through add and remove methods and held under synchronization.
 */
package org.brarimex.editor.terminologyadmin.mvc;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.actions.commons.AbstractWuiController;
import org.brarimex.editor.actions.services.pending.DialogResponse;
import org.brarimex.editor.actions.services.pending.ParameterPreprocessor;
import org.brarimex.editor.actions.services.pending.ParameterPreprocessorResponse;
import org.brarimex.editor.actions.services.pending.PendingException;
import org.brarimex.editor.actions.services.pending.PendingItemHolder;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.glossary.services.GlossaryConnector;
import org.brarimex.editor.terminologyadmin.actions.TermNavigation;
import org.brarimex.editor.terminologyadmin.services.TerminologyAdminService;
import org.brarimex.editor.terminologyadmin.services.TerminologyAdminServiceException;
import org.brarimex.editor.terminologyadmin.services.TerminologyConnectorRegistryService;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.elements.ErrorElement;
import org.brarimex.editor.wui.elements.ExecutorCallType;
import org.brarimex.editor.wui.elements.TermAdminTable;
import org.brarimex.editor.wui.elements.TerminologyAdminScope;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.editor.wui.services.WuiElement;
import org.brarimex.tm3.api.glossary.Term;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpdateTermController extends AbstractWuiController {

    /**
     * Answers the warning dialog raised for a blank update. Key 0 is the only key it accepts, and
     * for it the response only asks for the dialog to be closed. Any other key raises
     * PendingException.
     */
    private static final class EmptyUpdatePreprocessor implements ParameterPreprocessor {

        @Override
        public ParameterPreprocessorResponse processParameter(final Object parameter,
                final DialogResponse dialogResponse) throws PendingException {
            final ParameterPreprocessorResponse parameterPreprocessorResponse = new ParameterPreprocessorResponse();
            // the only button of the warning dialog is "close" (key 0)
            if (dialogResponse.getPressedKey() != 0) {
                throw new PendingException(String.format("unsuported pressed key parameter: %s", //$NON-NLS-1$
                        dialogResponse.getPressedKey()));
            }
            parameterPreprocessorResponse.setCloseMessageDialog(true);
            return parameterPreprocessorResponse;
        }
    }

    private static final Logger LOG = LoggerFactory.getLogger(UpdateTermController.class);

    /**
     * Message used when editTerm fails; the service exception is kept as the cause.
     */
    protected static final String TERM_NOT_COMMITED = "Term hasn't been commited";//$NON-NLS-1$

    protected static final String TERMINOLOGY_ID_MISSING = "terminologyId should be specified";//$NON-NLS-1$

    /**
     * Localized title and message of the blank-update warning, resolved once when the class is
     * loaded.
     */
    protected static final String WARNING_MESSAGE_VIEWABLE = Messages.getString("UpdateTermController.2");

    protected static final String WARNING_TITLE_VIEWABLE = Messages.getString("UpdateTermController.1");

    /**
     * Set by addTerminologyAdminService, cleared by removeTerminologyAdminService, and read only
     * through the synchronized getter.
     */
    private TerminologyAdminService _terminologyAdminService;

    private TerminologyConnectorRegistryService _terminologyConnectorRegistryService;

    /**
     * Runs first in internalHandle, so a missing or empty terminology id fails before any
     * connector lookup or table change.
     */
    private void checkParameter(final UpdateTermParam param) throws ControllerServiceException {
        if (StringUtils.isEmpty(param.getTerminologyId())) {
            throw new ControllerServiceException(TERMINOLOGY_ID_MISSING);
        }
    }

    /**
     * The type that internalHandle casts its argument to.
     */
    public Class<?> getParameterClass() {
        return UpdateTermParam.class;
    }

    private synchronized TerminologyAdminService getTerminologyAdminService() {
        return _terminologyAdminService;
    }

    private synchronized TerminologyConnectorRegistryService getTerminologyConnectorRegistryService() {
        return _terminologyConnectorRegistryService;
    }

    /**
     * True only when the edit is non-null, blank after trimming, and aimed at a writable column
     * other than DESCRIPTION. For example, "  " in SOURCE gives true, "" in DESCRIPTION gives
     * false so the description can be emptied, and null gives false, which internalHandle treats
     * as no edit.
     */
    private boolean isEmptyContentUpdateAttempt(final String editedCellContent,
            final TerminologyAdminScope activeScope) {
        boolean emptyCellUpdateMode = false;
        if ((editedCellContent != null) && StringUtils.isEmpty(editedCellContent.trim()) && //
                !TerminologyAdminScope.isReadOnlyField(activeScope) && //
                (activeScope != TerminologyAdminScope.DESCRIPTION)) {
            emptyCellUpdateMode = true;
        }
        return emptyCellUpdateMode;
    }

    /**
     * Either a null ordinal or -1 means there is no active cell.
     */
    private boolean isThereActiveTerm(final Integer activeTermOrdinal) {
        return (activeTermOrdinal != null) && (activeTermOrdinal.intValue() != -1);
    }

    /**
     * Requires an ordinal other than -1 and a column that TerminologyAdminScope does not mark as
     * read-only.
     */
    private boolean isThereUpdateableActiveTerm(final Integer activeTermOrdinal,
            final TerminologyAdminScope activeScope) {
        final boolean isThereActiveTerm = activeTermOrdinal.intValue() != -1;
        final boolean readOnlyColumn = TerminologyAdminScope.isReadOnlyField(activeScope);
        return isThereActiveTerm && !readOnlyColumn;
    }

    /**
     * Prepares the parameter held while the dialog is open. Navigation is reset to 0 and the cell
     * content is put back to the stored value, so the pending item carries the unchanged text
     * rather than the blank edit. The item is registered under the command id saved in activate,
     * and the returned pending id links the dialog's answer to EmptyUpdatePreprocessor.
     */
    private void openUnableToUpdateWarning(final UpdateTermParam parameter, final String preUpdateNonEmptyContent) {
        parameter.setNavigation(0);
        parameter.setEditedCellContent(preUpdateNonEmptyContent);
        final String pendingId = getPendingPoolService()
                .addPendingItem(new PendingItemHolder(getCommandId(), parameter, new EmptyUpdatePreprocessor()));

        displayMessage(new WuiMessageDialogParam(pendingId, ExecutorCallType.CONTROLLER,
                WuiMessageDialogParam.DialogType.WARNING, WARNING_TITLE_VIEWABLE, WARNING_MESSAGE_VIEWABLE,
                new String[] { WuiMessageDialogParam.CLOSE_BUTTON_VIEWABLE }));
    }

    /**
     * Loads the term again from the connector to recover what the cell held before the blank edit.
     * Service failures are logged and rethrown as ControllerServiceException with the same
     * message, and an unknown term id also fails. Only SOURCE and TARGET yield text; every other
     * scope gives null.
     */
    private String populatePreUpdateNonEmptyContent(final UpdateTermParam parameter, final TerminologyAdminScope scope,
            final GlossaryConnector connector) {
        Term term;
        try {
            term = getTerminologyAdminService().findTermById(connector, parameter.getTermId());
        } catch (final TerminologyAdminServiceException e) {
            LOG.error(e.getMessage(), e);
            throw new ControllerServiceException(e.getMessage());
        }
        if (term == null) {
            throw new ControllerServiceException("Unable to find term with specified termId"); //$NON-NLS-1$
        }
        String content;
        switch (scope) {
        case SOURCE:
            content = term.getSource();
            break;
        case TARGET:
            content = term.getTarget();
            break;
        default:
            content = null;
            break;
        }

        return content;
    }

    /**
     * Moves the active cell forward. With no active cell it starts at term 1, SOURCE. From
     * DESCRIPTION or any scope ordered after it, it goes to SOURCE of the next term and wraps at
     * the end: with 5 terms, term 5 goes to term 1 and term 3 goes to term 4. Otherwise it stays
     * on the same term and takes the entry of sortedValues() at the current order ordinal plus
     * one.
     */
    private void processNext(final Integer currentFilterOrdinal, final TermAdminTable termAdminTable,
            final TerminologyAdminScope scope, final int termCount) {
        if (!isThereActiveTerm(currentFilterOrdinal)) {
            termAdminTable.setActiveTermData(1, TerminologyAdminScope.SOURCE);
        } else {
            final int ordinal = scope.getOrderOrdinal();
            if (ordinal >= TerminologyAdminScope.DESCRIPTION.getOrderOrdinal()) {
                int nextFilterOrdinal = 1;
                if (currentFilterOrdinal.intValue() < termCount) {
                    nextFilterOrdinal = currentFilterOrdinal.intValue() + 1;
                }
                termAdminTable.setActiveTermData(nextFilterOrdinal, TerminologyAdminScope.SOURCE);
            } else {
                termAdminTable.setActiveTermData(currentFilterOrdinal,
                        TerminologyAdminScope.sortedValues()[ordinal + 1]);
            }
        }
    }

    /**
     * Moves the active cell backward. With no active cell it starts at the last term's
     * DESCRIPTION. From SOURCE or INDEX it goes to the previous term's DESCRIPTION and wraps from
     * term 1 to termCount: with 5 terms, 1 gives 5 and 4 gives 3. Otherwise the term stays and the
     * scope steps back one order ordinal, except that any scope ordered after DESCRIPTION lands on
     * DESCRIPTION.
     */
    private void processPrevious(final Integer activeTermOrdinal, final TermAdminTable termAdminTable,
            final TerminologyAdminScope activeTermScope, final int termCount) {
        if (!isThereActiveTerm(activeTermOrdinal)) {
            termAdminTable.setActiveTermData(termCount, TerminologyAdminScope.DESCRIPTION);
        } else {
            final int activeTermScopeOrdinal = activeTermScope.getOrderOrdinal();
            if ((activeTermScopeOrdinal == TerminologyAdminScope.SOURCE.getOrderOrdinal()) || //
                    (activeTermScopeOrdinal == TerminologyAdminScope.INDEX.getOrderOrdinal())) {
                int previousTermOrdinal = 0;
                if (activeTermOrdinal.intValue() > 1) {
                    previousTermOrdinal = activeTermOrdinal.intValue() - 1;
                } else {
                    previousTermOrdinal = termCount;
                }
                termAdminTable.setActiveTermData(previousTermOrdinal, TerminologyAdminScope.DESCRIPTION);
            } else {
                int previousScopeOrdinal = activeTermScopeOrdinal - 1;
                if (activeTermScopeOrdinal > TerminologyAdminScope.DESCRIPTION.getOrderOrdinal()) {
                    previousScopeOrdinal = TerminologyAdminScope.DESCRIPTION.getOrderOrdinal();
                }
                termAdminTable.setActiveTermData(activeTermOrdinal,
                        TerminologyAdminScope.sortedValues()[previousScopeOrdinal]);
            }
        }
    }

    /**
     * Maps the request's integer onto TermNavigation.sortedValues(). Values at or above the number
     * of constants are rejected with ControllerServiceException.
     */
    private TermNavigation provideNavigation(final int navigationInt) {
        if (TermNavigation.values().length <= navigationInt) {
            throw new ControllerServiceException("Invalid navigation value"); //$NON-NLS-1$
        }
        return TermNavigation.sortedValues()[navigationInt];
    }

    /**
     * Same bounds check as provideNavigation, used for the JUMP target scope.
     */
    private TerminologyAdminScope provideScope(final int updatingScopeInt) throws ControllerServiceException {
        if (TerminologyAdminScope.values().length <= updatingScopeInt) {
            throw new ControllerServiceException("Invalide updating scope"); //$NON-NLS-1$
        }
        return TerminologyAdminScope.sortedValues()[updatingScopeInt];
    }

    private synchronized void setTerminologyAdminService(final TerminologyAdminService service) {
        _terminologyAdminService = service;
    }

    private synchronized void setTerminologyConnectorRegistryService(
            final TerminologyConnectorRegistryService terminologyConnectorRegistryService) {
        _terminologyConnectorRegistryService = terminologyConnectorRegistryService;
    }

    /**
     * Marks the error element so that all further actions stop, then publishes state for each
     * element it reports as affected. Which elements are affected depends on whether the current
     * context is desktop.
     */
    private void stopAllFutherActions() {
        final ErrorElement errorElement = getWuiElementHolder().getElement(ErrorElement.class);
        errorElement.setStopAllActions(true);
        final List<WuiElement> eElements = errorElement
                .getAffectedErrorElements(ContextHolder.getContext().isDesktop());
        for (final WuiElement e : eElements) {
            createState(e);
        }
    }

    /**
     * Commits the edited text to the given scope of the term and returns the term the service
     * hands back; its modification user and date feed the table. Failures become
     * ControllerServiceException with TERM_NOT_COMMITED and the original cause.
     */
    private Term updateTerm(final GlossaryConnector connector, final TerminologyAdminScope activeScope,
            final String editedCellContent, final String termId) {
        try {
            return getTerminologyAdminService().editTerm(connector, termId, activeScope,
                    editedCellContent);
        } catch (final TerminologyAdminServiceException e) {
            throw new ControllerServiceException(TERM_NOT_COMMITED, e);
        }
    }

    /**
     * Applies the navigation to the table. The ordinal and scope passed in describe the cell being
     * left. NEXT, PREVIOUS and JUMP first set the new active cell and then record the old one as
     * the term to close, along with the updated term's modification user and the getTime() of its
     * modification date. Both values are null when nothing was saved.
     */
    private void updateTermAdminTable(final UpdateTermParam param, final TermAdminTable termAdminTable,
            final Integer activeTermOrdinal, final TerminologyAdminScope activeScope,
            final TermNavigation termNavigation, final Term updatedTerm) {
        final int termCount = termAdminTable.getTotalTerms();
        String modificationUser = null;
        Long modificationDate = null;
        if (updatedTerm != null) {
            modificationUser = updatedTerm.getModificationUser();
            modificationDate = updatedTerm.getModificationDate().getTime();
        }
        switch (termNavigation) {
        case STAY:
            // STAY keeps the active cell and only writes the edited content into it.
            termAdminTable.setUpdateActiveCellWithContent(param.getEditedCellContent());
            break;
        case EXIT:
            // EXIT clears the active cell entirely; the closed cell still receives the edited
            // content.
            termAdminTable.clearActiveTermData();
            termAdminTable.setTermToCloseData(activeTermOrdinal, activeScope, modificationUser, modificationDate);
            termAdminTable.setUpdateActiveCellWithContent(param.getEditedCellContent());
            break;
        case NEXT:
            processNext(activeTermOrdinal, termAdminTable, activeScope, termCount);
            termAdminTable.setTermToCloseData(activeTermOrdinal, activeScope, modificationUser, modificationDate);
            break;
        case PREVIOUS:
            processPrevious(activeTermOrdinal, termAdminTable, activeScope, termCount);
            termAdminTable.setTermToCloseData(activeTermOrdinal, activeScope, modificationUser, modificationDate);
            break;
        case JUMP:
            // JUMP takes both the target ordinal and the target scope from the request, and the
            // scope index goes through the bounds check in provideScope.
            termAdminTable.setActiveTermData(param.getJumpFilterOrdinal(), provideScope(param.getJumpScope()));
            termAdminTable.setTermToCloseData(activeTermOrdinal, activeScope, modificationUser, modificationDate);
            break;
        default:
            break;
        }
    }

    /**
     * Saves the command id that openUnableToUpdateWarning later registers pending items under.
     */
    protected void activate(final Map<String, Object> map) {
        saveCommandId(map);
    }

    protected void addTerminologyAdminService(final TerminologyAdminService service) {
        setTerminologyAdminService(service);
    }

    protected void addTerminologyConnectorRegistryService(final TerminologyConnectorRegistryService service) {
        setTerminologyConnectorRegistryService(service);
    }

    /**
     * Requests are expected to be UpdateTermParam. The terminology id is checked before the
     * connector is looked up with it.
     */
    protected ModelAndView internalHandle(final Object parameter) {
        final UpdateTermParam param = (UpdateTermParam) parameter;
        checkParameter(param);

        final GlossaryConnector connector = getTerminologyConnectorRegistryService()
                .getConnector(param.getTerminologyId());
        final TermAdminTable termAdminTable = getWuiElementHolder()
                .getElement(TermAdminTable.class);
        // Read before any navigation, so the following steps work on the cell that was being
        // edited.
        final Integer activeTermOrdinal = termAdminTable.getActiveTermOrdinal();
        final TerminologyAdminScope activeScope = termAdminTable.getActiveTermScope();
        final TermNavigation termNavigation = provideNavigation(param.getNavigation());

        final boolean isThereUpdateableActiveTerm = isThereUpdateableActiveTerm(activeTermOrdinal, activeScope);
        final String editedCellContent = param.getEditedCellContent();
        final boolean emptyContentUpdateAttempt = isEmptyContentUpdateAttempt(editedCellContent, activeScope);
        // A blank edit is neither saved nor navigated; the table is left as it is and only the
        // warning and the stop signal are sent.
        if (emptyContentUpdateAttempt) {
            final String preUpdateNonEmptyContent = populatePreUpdateNonEmptyContent(param, activeScope, connector);
            openUnableToUpdateWarning(param, preUpdateNonEmptyContent);
            stopAllFutherActions();
        } else {
            Term term = null;
            // Null content or a read-only column skips the save but still navigates; term stays
            // null, so no modification data is reported.
            if (isThereUpdateableActiveTerm && (editedCellContent != null)) {
                final String termId = param.getTermId();
                term = updateTerm(connector, activeScope, editedCellContent, termId);
            }
            updateTermAdminTable(param, termAdminTable, activeTermOrdinal, activeScope, termNavigation, term);
            createState(termAdminTable);
        }
        // Both branches return the same empty model with the simpleWuiView view name.
        return new ModelAndView(new HashMap<String, Object>(), "simpleWuiView"); //$NON-NLS-1$
    }

    /**
     * Clears the reference only when the departing service is the one held, so removing an older
     * instance does not drop a newer one.
     */
    protected void removeTerminologyAdminService(final TerminologyAdminService service) {
        if (service.equals(getTerminologyAdminService())) {
            setTerminologyAdminService(null);
        }
    }

    /**
     * Follows the same rule as removeTerminologyAdminService, for the connector registry.
     */
    protected void removeTerminologyConnectorRegistryService(final TerminologyConnectorRegistryService service) {
        if (service.equals(getTerminologyConnectorRegistryService())) {
            setTerminologyConnectorRegistryService(null);
        }
    }

}
