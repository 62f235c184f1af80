/*
 * Removes the selected terms from a blacklist whose connector is held in the registry under the
 * request's blacklist id. longProcess sizes the progress monitor to the number of selected terms,
 * then removes them one at a time while the monitor is not aborted and counts the removals that
 * fail. If any removal fails, the action throws before the table is touched. Otherwise it recounts
 * the terms and resets the table's active term. The services are bound through the add/remove
 * hooks and read through synchronized accessors.
 */
package org.brarimex.editor.blacklistadmin.actions;

import org.brarimex.editor.actions.commons.AbstractWuiAction;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.blacklist.services.BlacklistConnector;
import org.brarimex.editor.blacklistadmin.services.BlacklistAdminService;
import org.brarimex.editor.blacklistadmin.services.BlacklistAdminServiceException;
import org.brarimex.editor.blacklistadmin.services.BlacklistConnectorRegistryService;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.BlacklistAdminTable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RemoveBlacklistAdminTermAction extends AbstractWuiAction {

    private static final Logger LOG = LoggerFactory.getLogger(RemoveBlacklistAdminTermAction.class);

    /**
     * Resolved once when the class is initialized, not on each action run.
     */
    private static final String REMOVING_TERMS_MESSAGE_VIEWABLE =
            Messages.getString("RemoveBlacklistAdminTermAction.0");

    private BlacklistAdminService _blacklistAdminService;

    private BlacklistConnectorRegistryService _blacklistConnectorRegistryService;

    @Override
    public Class<?> getParameterClass() {
        return RemoveBlacklistAdminTermParam.class;
    }

    /**
     * Marks the currently active term as the one to close, clears the active term with -1L and
     * null, sets the total to a fresh count (0 if counting fails), and flags the table for
     * refresh.
     */
    private void blacklistAdminTableWuiProcessing(BlacklistConnector connector) {
        long termCount = getTermCount(connector);

        BlacklistAdminTable adminTable =
                getWuiElementHolder().getElement(BlacklistAdminTable.class);

        adminTable.setTermToClose(adminTable.getActiveTermOrdinal(), adminTable.getActiveTermScope());
        adminTable.setActiveTerm(-1L, null);
        adminTable.setTotalTerms(termCount);
        adminTable.setRefreshNeeded(true);

        createState(adminTable);
    }

    /**
     * With no failures the monitor is finished. With, for example, 2 failures out of 5 terms, the
     * count 2 is formatted into the localized message and thrown, which also skips the table
     * refresh in longProcess.
     */
    private void endUpAction(ProcessMonitor monitor, int notRemovedTerms) {
        if (notRemovedTerms == 0) {
            monitor.finished();
        } else {
            throw new ActionServiceException(
                    String.format(Messages.getString("RemoveBlacklistAdminTermAction.1"), notRemovedTerms), true);
        }
    }

    private synchronized BlacklistAdminService getBlacklistAdminService() {
        return _blacklistAdminService;
    }

    private synchronized BlacklistConnectorRegistryService getBlacklistConnectorRegistryService() {
        return _blacklistConnectorRegistryService;
    }

    private long getTermCount(BlacklistConnector connector) {
        long termCount = 0;
        try {
            termCount = getBlacklistAdminService().countTerms(connector);
        } catch (BlacklistAdminServiceException e) {
            LOG.error(e.getMessage(), e);
        }

        return termCount;
    }

    /**
     * Terms reached after an abort are skipped without being counted as failures and without
     * advancing the monitor. An aborted run can therefore return 0 and end as finished. Each
     * attempted term advances one unit, matching the total set in longProcess.
     */
    private int removeTerms(RemoveBlacklistAdminTermParam param, BlacklistConnector connector,
            ProcessMonitor monitor) {
        int notRemovedTerms = 0;
        for (RemoveBlacklistAdminTermParam.SelectedBlacklistTerm term : param.getSelectedBlacklistTerms()) {
            if (monitor.isNotAborted()) {
                boolean operationDone = getBlacklistAdminService().removeTerm(connector, term.getTermId());
                if (!operationDone) {
                    notRemovedTerms++;
                }
                monitor.doneUnits(1);
            }
        }

        return notRemovedTerms;
    }

    private synchronized void setBlacklistAdminService(BlacklistAdminService service) {
        _blacklistAdminService = service;
    }

    private synchronized void
            setBlacklistConnectorRegistryService(BlacklistConnectorRegistryService blacklistConnectorRegistryService) {
        _blacklistConnectorRegistryService = blacklistConnectorRegistryService;
    }

    protected void addBlacklistAdminService(BlacklistAdminService service) {
        setBlacklistAdminService(service);
    }

    protected void
            addBlacklistConnectorRegistryService(BlacklistConnectorRegistryService service) {
        setBlacklistConnectorRegistryService(service);
    }

    /**
     * Requires a non-empty term selection and a non-empty blacklist id. Connector existence is not
     * checked here.
     */
    @Override
    protected void checkParameter(Object parameter) throws ActionServiceException {
        RemoveBlacklistAdminTermParam param = (RemoveBlacklistAdminTermParam) parameter;

        int length = param.getSelectedBlacklistTerms().length;
        if (length == 0) {
            throw new ActionServiceException("At least one blacklist term should be specified");
        }
        if (StringUtils.isEmpty(param.getBlacklistId())) {
            throw new ActionServiceException("BlacklistId shouldn't be empty.");
        }
    }

    @Override
    protected void longProcess(ProgressActionData progressActionData) throws ActionServiceException {
        RemoveBlacklistAdminTermParam param = (RemoveBlacklistAdminTermParam) progressActionData.getActionParam();
        ProcessMonitor monitor = createDefaultProcessMonitor(progressActionData);
        notifyStart(progressActionData);

        int termsCount = param.getSelectedBlacklistTerms().length;
        // Units must be set before started so the monitor knows the total that removeTerms
        // advances one term at a time.
        monitor.setRemainingUnits(termsCount);
        monitor.started(REMOVING_TERMS_MESSAGE_VIEWABLE);
        // The registry is keyed by the same string passed as the blacklist id.
        BlacklistConnector connector = getBlacklistConnectorRegistryService().getConnector(param.getBlacklistId());

        int notRemovedTerms = removeTerms(param, connector, monitor);

        endUpAction(monitor, notRemovedTerms);

        blacklistAdminTableWuiProcessing(connector);
    }

    /**
     * Clears the field only when the unbound service equals the one currently held.
     */
    protected void removeBlacklistAdminService(BlacklistAdminService service) {
        if (getBlacklistAdminService().equals(service)) {
            setBlacklistAdminService(null);
        }
    }

    protected void
            removeBlacklistConnectorRegistryService(BlacklistConnectorRegistryService service) {
        if (service.equals(getBlacklistConnectorRegistryService())) {
            setBlacklistConnectorRegistryService(null);
        }
    }
}
