/*
 * Renames a local blacklist already added to a project being created and changes its read-only
 * flag, keeping its URL, target locale and selection. checkParameter rejects missing IDs, missing
 * names and invalid project locales. longProcess then loads the stored descriptor from
 * PcRegistryService and requires it to be local. It refuses a name already used by another added
 * blacklist with the same target locale, opens a rebuilt descriptor through BlacklistService, and
 * stores it under the same ID. Finally it closes the modify dialog and sends the entry to the
 * project creation dialog.
 */
package org.brarimex.editor.project.desktop.creation.blacklist.modify;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.brarimex.editor.actions.commons.AbstractWuiAction;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.blacklist.descriptors.LocalBlacklistConnectionDescriptor;
import org.brarimex.editor.blacklist.services.BlacklistConnectionDescriptor;
import org.brarimex.editor.blacklist.services.BlacklistService;
import org.brarimex.editor.blacklist.services.BlacklistServiceException;
import org.brarimex.editor.browserwindow.services.FrequentDialog;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.commons.exception.ProcessCancelledException;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.project.desktop.creation.PcDialogDataBuilder;
import org.brarimex.editor.project.desktop.creation.model.BlacklistDialogData;
import org.brarimex.editor.project.desktop.services.creation.PcRegistryService;
import org.brarimex.editor.project.services.ProjectLocalesChecker;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.foundation.locale.Locale;

public class PcModifyLocalBlacklistAction extends AbstractWuiAction {

    /**
     * Progress text set on the monitor at the start of longProcess.
     */
    private static final String MODIFYING_BLACKLIST_MONITOR_VIEWABLE = Messages
                    .getString("PcModifyLocalBlacklistAction.0");
    protected static final String ALREADY_ADDED_BLACKLIST_IDS_NULL = "Parameter alreadyAddedBlacklistIds is null.";
    protected static final String BLACKLIST_ID_INVALID = "Parameter blacklistId is null or empty.";
    protected static final String BLACKLIST_NAME_ALREADY_ADDED_VIEWABLE = Messages
                    .getString("PcModifyLocalBlacklistAction.1");
    protected static final String BLACKLIST_NAME_INVALID = "Parameter blacklistName is null or empty.";
    protected static final String BLACKLIST_TYPE_NOT_LOCAL = "blacklistDescriptor is not Local type!";
    protected static final String CANT_LOAD_BLACKLIST_VIEWABLE = Messages
                    .getString("PcModifyLocalBlacklistAction.2");
    protected static final String DIALOG_ID_INVALID = "Parameter dialogId is null or empty.";
    protected static final String PRIORITY_INVALID = "Parameter priority is null or empty.";
    protected static final String PROJECT_TARGET_LOCALES_INVALID = "%s projectTargetLocale is invalid.";
    protected static final String PROJECT_TARGET_LOCALES_NULL = "Parameter projectTargetLocales is null or empty.";
    private BlacklistService _blacklistService;
    private PcRegistryService _pcRegistryService;

    @Override
    public Class<?> getParameterClass() {
        return PcModifyLocalBlacklistParameter.class;
    }

    /**
     * Returns an error text instead of throwing, so that longProcess raises the exception. A null
     * result means the descriptor is a LocalBlacklistConnectionDescriptor. A null descriptor also
     * yields the error, because instanceof is false for null.
     */
    private String checkBlacklistType(BlacklistConnectionDescriptor blacklistDesc) {
        String errorMessage = null;
        if (!(blacklistDesc instanceof LocalBlacklistConnectionDescriptor)) {
            errorMessage = BLACKLIST_TYPE_NOT_LOCAL;
        }
        return errorMessage;
    }

    private void closeModifyLocalBlacklistDialog(String dialogId) {
        WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
        atomicCloseDialog(dialog, dialogId);
    }

    /**
     * Only the name and read-only flag come from the parameter. The URL, target locale and
     * selected state are copied from the old descriptor. The descriptor is opened with connect set
     * to true. If the monitor was aborted meanwhile, a ProcessCancelledException is thrown before
     * anything is stored in the registry.
     */
    private BlacklistConnectionDescriptor createBlacklistConnectionDescriptor(
            PcModifyLocalBlacklistParameter param, BlacklistConnectionDescriptor oldDescriptor,
            ProcessMonitor monitor) throws BlacklistServiceException {

        String url = oldDescriptor.getUrl();
        String blacklistName = param.getBlacklistName();
        Locale targetLocale = oldDescriptor.getTargetLocale();
        boolean readOnly = param.isReadOnly();
        boolean selected = oldDescriptor.isSelected();

        LocalBlacklistConnectionDescriptor localDescriptor = getBlacklistService()
                .createLocalBlacklistDescriptor(url, blacklistName, targetLocale, readOnly, selected);
        boolean connectInd = true;
        BlacklistConnectionDescriptor descriptor = getBlacklistService().openDescriptor(localDescriptor, connectInd, monitor);

        if (monitor.isAborted()) {
            throw new ProcessCancelledException();
        }

        return descriptor;
    }

    private synchronized BlacklistService getBlacklistService() {
        return _blacklistService;
    }

    private synchronized PcRegistryService getPcRegistryService() {
        return _pcRegistryService;
    }

    /**
     * Returns false when another listed blacklist has both the same target locale as the edited
     * one and the requested name. The edited ID itself is skipped, and URLs are not compared. The
     * old descriptor's locale is used, which is also the locale the new descriptor gets. Example:
     * with IDs [a, b], renaming a to Terms while b has the same locale and the name Terms gives
     * false; if b's locale differs, the result is true. An empty list gives true.
     */
    private boolean isAppropriateToEditBlacklist(String id, String name, List<String> blacklistIds,
            BlacklistConnectionDescriptor oldDesc) {
        boolean canEditBlacklist = true;
        for (String blacklistId : blacklistIds) {
            if (id.equals(blacklistId)) {
                continue;
            }

            BlacklistConnectionDescriptor desc = getPcRegistryService().getBlacklistDescriptor(blacklistId);
            if (oldDesc.getTargetLocale().equals(desc.getTargetLocale())
                    && name.equals(desc.getSymbolicName())) {
                canEditBlacklist = false;
                break;
            }
        }

        return canEditBlacklist;
    }

    private synchronized void setBlacklistService(BlacklistService blacklistService) {
        _blacklistService = blacklistService;
    }

    private synchronized void setPcRegistryService(PcRegistryService pcRegistryService) {
        _pcRegistryService = pcRegistryService;
    }

    /**
     * Unlike PcModifyBlacklistServerConnectionAction, this keys the map by the project locale that
     * ProjectLocalesChecker matches to the blacklist locale, and it always marks the entry valid.
     * The update goes to the project creation dialog, and createState(dialog) runs after it.
     */
    private void updatePcDialog(List<String> targetLocaleCodes, String blacklistId,
            BlacklistConnectionDescriptor blacklistDesc) {
        List<Locale> targetLocales = new ArrayList<>();
        targetLocaleCodes.forEach(localeCode -> targetLocales.add(Locale.makeLocale(localeCode)));
        Locale appropriateTargetLocale = new ProjectLocalesChecker().findMatchingLocaleInSupportedLocales(targetLocales,
                blacklistDesc.getTargetLocale());

        boolean isValid = true;
        BlacklistDialogData blacklistData = new BlacklistDialogData(blacklistId, blacklistDesc, isValid);
        Map<Locale, List<BlacklistDialogData>> blacklist = Collections
                .singletonMap(appropriateTargetLocale, Collections.singletonList(blacklistData));

        PcDialogDataBuilder pcDialogBuilder = new PcDialogDataBuilder().setBlacklists(blacklist);
        Map<String, Object> updateDialogMap = pcDialogBuilder.build();
        InitDialogData initDialogData = getInitDialogDataCollector()
                .getInitDialogData(FrequentDialog.PROJECT_CREATION);
        WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
        dialog.updateDialog(initDialogData.getDialogId(), updateDialogMap);

        createState(dialog);
    }

    protected void addBlacklistService(BlacklistService service) {
        setBlacklistService(service);
    }

    protected void addPcRegistryService(PcRegistryService service) {
        setPcRegistryService(service);
    }

    @Override
    protected void checkParameter(Object parameter) throws ActionServiceException {
        PcModifyLocalBlacklistParameter param = (PcModifyLocalBlacklistParameter) parameter;
        if (StringUtils.isEmpty(param.getDialogId())) {
            throw new ActionServiceException(DIALOG_ID_INVALID);
        }

        if (param.getAlreadyAddedBlacklistIds() == null) {
            throw new ActionServiceException(ALREADY_ADDED_BLACKLIST_IDS_NULL);
        }

        if (StringUtils.isEmpty(param.getBlacklistId())) {
            throw new ActionServiceException(BLACKLIST_ID_INVALID);
        }

        if (StringUtils.isEmpty(param.getBlacklistName())) {
            throw new ActionServiceException(BLACKLIST_NAME_INVALID);
        }

        if (CollectionUtils.isEmpty(param.getProjectTargetLocales())) {
            throw new ActionServiceException(PROJECT_TARGET_LOCALES_NULL);
        }

        for (String locale : param.getProjectTargetLocales()) {
            if (!Locale.checkLocale(locale)) {
                String message = String.format(PROJECT_TARGET_LOCALES_INVALID, locale);
                throw new ActionServiceException(message);
            }
        }
    }

    @Override
    protected void longProcess(ProgressActionData progressActionData) throws ActionServiceException {
        PcModifyLocalBlacklistParameter param = (PcModifyLocalBlacklistParameter) progressActionData
                .getActionParam();
        ProcessMonitor monitor = createDefaultProcessMonitor(progressActionData);
        notifyStart(progressActionData);
        monitor.message(MODIFYING_BLACKLIST_MONITOR_VIEWABLE);
        String id = param.getBlacklistId();
        String name = param.getBlacklistName();
        List<String> alreadyAddedBlacklists = param.getAlreadyAddedBlacklistIds();

        BlacklistConnectionDescriptor oldDescriptor = getPcRegistryService().getBlacklistDescriptor(id);
        String errorMessage = checkBlacklistType(oldDescriptor);
        if (errorMessage != null) {
            throw new ActionServiceException(errorMessage);
        }

        boolean canEditBlacklist = isAppropriateToEditBlacklist(id, name, alreadyAddedBlacklists, oldDescriptor);
        if (!canEditBlacklist) {
            String message = String.format(BLACKLIST_NAME_ALREADY_ADDED_VIEWABLE, name);
            throw new ActionServiceException(message, true);
        }

        BlacklistConnectionDescriptor modifiedBlacklist = null;
        try {
            modifiedBlacklist = createBlacklistConnectionDescriptor(param, oldDescriptor, monitor);
        } catch (BlacklistServiceException e) {
            // A viewable service message is passed through as is; otherwise the generic Messages
            // text replaces it. The original exception is kept as the cause in both cases.
            throw new ActionServiceException(e.isViewable() ? e.getMessage() : CANT_LOAD_BLACKLIST_VIEWABLE, e,
                    true);
        }

        // Replaces the entry under the same ID with the descriptor that was just opened.
        getPcRegistryService().modifyBlacklist(id, modifiedBlacklist);
        closeModifyLocalBlacklistDialog(param.getDialogId());
        updatePcDialog(param.getProjectTargetLocales(), id, modifiedBlacklist);
        monitor.finished();
    }

    protected void removeBlacklistService(BlacklistService service) {
        // Clears the reference only when the service being removed equals the bound one.
        if (service.equals(getBlacklistService())) {
            setBlacklistService(null);
        }
    }

    protected void removePcRegistryService(PcRegistryService service) {
        if (service.equals(getPcRegistryService())) {
            setPcRegistryService(null);
        }
    }
}
