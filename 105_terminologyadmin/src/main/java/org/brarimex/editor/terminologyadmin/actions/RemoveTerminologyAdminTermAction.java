/*
 * Removes a user-selected set of terms from one terminology as a long-running action that reports
 * progress, then brings the term admin table up to date. longProcess resolves the connector for
 * the terminology id through the registry service. removeTerms then deletes each term through the
 * admin service and advances the monitor one unit per term. endUpAction either finishes the
 * monitor or throws with the failure count, and termAdminTableProcessing recounts the terms and
 * resets the table's active term. Both services sit in fields that the add and remove callbacks
 * set and clear under the object's lock.
 */
package org.brarimex.editor.terminologyadmin.actions;

import org.brarimex.editor.actions.commons.AbstractWuiAction;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.glossary.services.GlossaryConnector;
import org.brarimex.editor.terminologyadmin.services.TerminologyAdminService;
import org.brarimex.editor.terminologyadmin.services.TerminologyAdminServiceException;
import org.brarimex.editor.terminologyadmin.services.TerminologyConnectorRegistryService;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.TermAdminTable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RemoveTerminologyAdminTermAction
                extends AbstractWuiAction {

    private static final Logger LOG =
                    LoggerFactory.getLogger(RemoveTerminologyAdminTermAction.class);

    private static final String REMOVING_TERMS_VIEVABLE = Messages.getString(
                    "RemoveTerminologyAdminTermAction.1");  //$NON-NLS-1$
    /**
     * Used as a String.format pattern with one integer argument, the number of terms whose removal
     * returned false.
     */
    protected static final String TERM_NOT_REMOVED_VIEWABLE = Messages.getString(
                    "RemoveTerminologyAdminTermAction.0");  //$NON-NLS-1$

    private TerminologyAdminService _terminologyAdminService;
    private TerminologyConnectorRegistryService _terminologyConnectorRegistryService;

    public Class<?> getParameterClass() {
        return RemoveTerminologyAdminTermParam.class;
    }

    /**
     * A count of zero marks the monitor finished. Any other count ends the action with an
     * ActionServiceException whose message is the pattern filled with that count; for example, 2
     * failures put 2 into the message.
     */
    private void endUpAction(ProcessMonitor monitor,
                    int notRemovedTerms) {
        if (notRemovedTerms == 0) {
            monitor.finished();
        }
        else {
            throw new ActionServiceException(
                            String.format(TERM_NOT_REMOVED_VIEWABLE,
                                            notRemovedTerms),
                            true);
        }
    }

    /**
     * Asks the admin service for the connector's current term total. A
     * TerminologyAdminServiceException is logged and yields 0, so the table then shows zero terms
     * instead of the action failing.
     */
    private int getTermCount(GlossaryConnector connector) {
        int termCount = 0;
        try {
            termCount =
                            (int) getTerminologyAdminService()
                                            .countTerms(connector);
        }
        catch (TerminologyAdminServiceException e) {
            LOG.error(e.getMessage(), e);
        }
        return termCount;
    }

    /**
     * Both service fields are read and written only through synchronized accessors, so a binding
     * change made on another thread is seen by the thread running the action.
     */
    private synchronized TerminologyAdminService getTerminologyAdminService() {
        return _terminologyAdminService;
    }

    private synchronized TerminologyConnectorRegistryService getTerminologyConnectorRegistryService() {
        return _terminologyConnectorRegistryService;
    }

    private int removeTerms(RemoveTerminologyAdminTermParam param,
                    GlossaryConnector connector,
                    ProcessMonitor monitor) {
        int notRemovedTerms = 0;
        for (RemoveTerminologyAdminTermParam.SelectedTerminologyTerm term : param.getSelectedTerminologyTerms()) {
            // Once the monitor reports an abort, the remaining terms are skipped. They are neither
            // removed nor counted as failures, so a cancelled run with no earlier failures still
            // reaches monitor.finished() in endUpAction.
            if (monitor.isNotAborted()) {
                boolean operationDone = getTerminologyAdminService()
                                .removeTerm(connector, term.getTermId());
                // A false result from removeTerm counts as one failure. For example, with three
                // selected terms where only the second returns false, the method returns 1.
                if (!operationDone) {
                    notRemovedTerms++;
                }
                // One unit per handled term matches the total set in longProcess, so the remaining
                // units reach zero when every term was processed.
                monitor.doneUnits(1);
            }
        }
        return notRemovedTerms;
    }

    private synchronized void setTerminologyAdminService(TerminologyAdminService service) {
        _terminologyAdminService = service;
    }

    private synchronized void setTerminologyConnectorRegistryService(TerminologyConnectorRegistryService terminologyConnectorRegistryService) {
        _terminologyConnectorRegistryService = terminologyConnectorRegistryService;
    }

    /**
     * Runs only after every removal succeeded. The recount feeds the table's total. The active
     * term's ordinal and scope are handed to setTermToCloseData with null for the other two values
     * before the active data is cleared, because clearing first would lose them. The table is
     * flagged for refresh before its state is captured with createState.
     */
    private void termAdminTableProcessing(GlossaryConnector connector) {
        int termCount = getTermCount(connector);
        TermAdminTable termAdminTable =
                        getWuiElementHolder().getElement(TermAdminTable.class);
        termAdminTable.setTermToCloseData(
                        termAdminTable.getActiveTermOrdinal(),
                        termAdminTable.getActiveTermScope(), null, null);
        termAdminTable.clearActiveTermData();
        termAdminTable.setTotalTerms(termCount);
        termAdminTable.setRefreshNeeded(true);
        createState(termAdminTable);
    }

    protected void addTerminologyAdminService(TerminologyAdminService service) {
        setTerminologyAdminService(service);
    }

    protected void addTerminologyConnectorRegistryService(TerminologyConnectorRegistryService service) {
        setTerminologyConnectorRegistryService(service);
    }

    /**
     * Rejects a blank terminology id and an empty selection before any work starts. The cast
     * relies on the parameter being the class returned by getParameterClass.
     */
    protected void checkParameter(Object parameter)
                    throws ActionServiceException {
        RemoveTerminologyAdminTermParam param =
                        (RemoveTerminologyAdminTermParam) parameter;

        if (StringUtils.isEmpty(param.getTerminologyId())) {
            throw new ActionServiceException(
                            "terminologyId should be specified."); //$NON-NLS-1$
        }

        int length = param.getSelectedTerminologyTerms().length;

        if (length == 0) {
            throw new ActionServiceException(
                            "At least one termId should be specified."); //$NON-NLS-1$
        }
    }

    protected void longProcess(ProgressActionData progressActionData)
                    throws ActionServiceException {
        RemoveTerminologyAdminTermParam param =
                        (RemoveTerminologyAdminTermParam) progressActionData.getActionParam();

        ProcessMonitor monitor = createDefaultProcessMonitor(progressActionData);

        notifyStart(progressActionData);

        // The monitor receives its total of units before started is called, so progress is
        // measured against the number of selected terms.
        int termsCount = param.getSelectedTerminologyTerms().length;
        monitor.setRemainingUnits(termsCount);
        monitor.started(REMOVING_TERMS_VIEVABLE);

        // The connector is looked up once and shared by every removal and by the final recount.
        GlossaryConnector connector = getTerminologyConnectorRegistryService()
                        .getConnector(param.getTerminologyId());
        int notRemovedTerms = removeTerms(param, connector, monitor);

        // endUpAction runs before the table update. When any removal fails, the thrown exception
        // means the table is neither recounted nor refreshed.
        endUpAction(monitor, notRemovedTerms);

        termAdminTableProcessing(connector);
    }

    /**
     * Clears the reference only when the departing service equals the one held, so removing an
     * older instance leaves a newer binding in place.
     */
    protected void removeTerminologyAdminService(TerminologyAdminService service) {
        if (service.equals(getTerminologyAdminService())) {
            setTerminologyAdminService(null);
        }
    }

    protected void removeTerminologyConnectorRegistryService(TerminologyConnectorRegistryService service) {
        if (service.equals(getTerminologyConnectorRegistryService())) {
            setTerminologyConnectorRegistryService(null);
        }
    }

}
