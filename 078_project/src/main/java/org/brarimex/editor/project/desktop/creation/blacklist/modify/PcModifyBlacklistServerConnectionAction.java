/*
 * Replaces a registered HTTP blacklist connection with one rebuilt from dialog input, then
 * refreshes the project creation dialog. checkParameter rejects incomplete input first;
 * longProcess then opens a new descriptor through BlacklistService, checks it against the other
 * already added blacklists, stores it in PcRegistryService under the current ID, sends a one-entry
 * blacklist update to the project creation dialog and closes the connection dialog. The two
 * services are bound and unbound through the add and remove methods and read through synchronized
 * accessors, so a reference can change or become null between calls.
 */
package org.brarimex.editor.project.desktop.creation.blacklist.modify;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.brarimex.editor.actions.commons.AbstractWuiAction;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.blacklist.descriptors.HttpBlacklistConnectionDescriptor;
import org.brarimex.editor.blacklist.services.BlacklistConnectionDescriptor;
import org.brarimex.editor.blacklist.services.BlacklistService;
import org.brarimex.editor.blacklist.services.BlacklistServiceException;
import org.brarimex.editor.browserwindow.services.FrequentDialog;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.project.desktop.creation.PcDialogDataBuilder;
import org.brarimex.editor.project.desktop.creation.blacklist.PcBlacklistWuiDataHandler;
import org.brarimex.editor.project.desktop.creation.model.BlacklistDialogData;
import org.brarimex.editor.project.desktop.services.creation.PcRegistryService;
import org.brarimex.editor.project.services.ProjectLocalesChecker;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.foundation.locale.Locale;

public class PcModifyBlacklistServerConnectionAction extends AbstractWuiAction {

    protected static final String ADDED_BLACKLISTS_SHOUD_BE_SET = "alreadyAddedBlacklistIds shoud be set";
    /**
     * The ALREADY_ADDED texts are String.format patterns filled with the conflicting name or URL.
     * Every text loaded from Messages is thrown with the extra true argument, while the plain
     * English constants are thrown without it.
     */
    protected static final String ALREADY_ADDED_LOCATION_VIEWABLE = Messages.getString(
            "PcModifyBlacklistServerConnectionAction.14");
    protected static final String ALREADY_ADDED_NAME_VIEWABLE = Messages.getString(
            "PcModifyBlacklistServerConnectionAction.5");
    protected static final String BLACKLIST_NAME_NOT_SPECIFIED_VIEWABLE = Messages.getString(
            "PcModifyBlacklistServerConnectionAction.1");
    protected static final String CURRENT_BLACKLIST_ID_MUST_BE_SET = "currentBlacklistId must be set!";
    protected static final String DIALOG_ID_IS_NULL = "dialogId is null";
    protected static final String INVALID_LOCALE_CODE = "Invalid locale code (%s).";
    protected static final String PROJECT_TARGET_LOCALES_INVALID = "%s projectTargetLocale is invalid.";
    protected static final String PROJECT_TARGET_LOCALES_NULL = "Parameter projectTargetLocales is null or empty.";
    protected static final String URL_NOT_SPECIFIED_VIEWABLE = Messages
                    .getString("PcModifyBlacklistServerConnectionAction.7");
    /**
     * Written only through the synchronized setter, which addBlacklistService and
     * removeBlacklistService call.
     */
    private BlacklistService _blacklistService;
    private final PcBlacklistWuiDataHandler _pcBlacklistWuiDataHandler = new PcBlacklistWuiDataHandler();
    private PcRegistryService _pcRegistryService;

    @Override
    public Class<?> getParameterClass() {
        return PcModifyBlacklistServerConnectionParameter.class;
    }

    public PcBlacklistWuiDataHandler getPcBlacklistWuiDataHandler() {
        return _pcBlacklistWuiDataHandler;
    }

    /**
     * Rejects the new descriptor when any listed blacklist shares its symbolic name or its URL,
     * looking each ID up in the registry. The name is tested before the URL for each entry, so the
     * first conflicting entry and field decide the message, and an empty list passes. Example:
     * list [b1], with b1 named Main, and a new descriptor also named Main gives the name error
     * even if the URLs differ.
     */
    private void checkNewAddedBlacklist(BlacklistConnectionDescriptor descriptor, List<String> addedBlacklists) {
        for (String addedBlacklist : addedBlacklists) {
            BlacklistConnectionDescriptor blacklist = getPcRegistryService().getBlacklistDescriptor(addedBlacklist);

            String blacklistName = blacklist.getSymbolicName();
            String newBlacklistName = descriptor.getSymbolicName();
            if (newBlacklistName.equals(blacklistName)) {
                throw new ActionServiceException(String.format(ALREADY_ADDED_NAME_VIEWABLE, newBlacklistName), true);
            }

            String newUrl = descriptor.getUrl();
            String url = blacklist.getUrl();
            if (url.equals(newUrl)) {
                throw new ActionServiceException(String.format(ALREADY_ADDED_LOCATION_VIEWABLE, newUrl), true);
            }
        }
    }

    /**
     * Synchronized so that a service swapped by add or remove on another thread is seen here. The
     * returned reference is null after a matching removal.
     */
    private synchronized BlacklistService getBlacklistService() {
        return _blacklistService;
    }

    private synchronized PcRegistryService getPcRegistryService() {
        return _pcRegistryService;
    }

    /**
     * Builds and opens a new HTTP descriptor. The name, target locale and read-only flag come from
     * the parameter, and selected is forced to true. The stored descriptor is cast to
     * HttpBlacklistConnectionDescriptor, so the current ID must refer to an HTTP entry, or a
     * ClassCastException results. Opening connects, with the connect flag set to true, and uses
     * the monitor. A BlacklistServiceException is rethrown as an ActionServiceException that
     * carries its localized message.
     */
    private BlacklistConnectionDescriptor provideDescriptor(PcModifyBlacklistServerConnectionParameter parameter,
            ProcessMonitor monitor) {

        String name = parameter.getBlacklistName();
        // Relies on checkParameter having already accepted this same string with
        // Locale.checkLocale.
        Locale targetLocale = Locale.makeLocale(parameter.getBlacklistTargetLocale());

        boolean readOnly = parameter.isReadOnly();
        boolean selected = true;

        HttpBlacklistConnectionDescriptor oldBlacklistDescriptor = (HttpBlacklistConnectionDescriptor) getPcRegistryService()
                .getBlacklistDescriptor(parameter.getCurrentBlacklistId());

        // The flag is copied from the stored descriptor, not from the parameter, so this action
        // never changes it.
        boolean useObfuscatedUrl = oldBlacklistDescriptor.isUseObfuscatedUrl();

        // An obfuscated URL is kept from the stored descriptor instead of the parameter.
        String url = useObfuscatedUrl ? oldBlacklistDescriptor.getUrl() : parameter.getUrl();

        HttpBlacklistConnectionDescriptor createdDescriptor = getBlacklistService()
                .createHttpBlacklistDescriptor(url, name, targetLocale, readOnly, selected, useObfuscatedUrl);

        try {
            boolean connectInd = true;
            return getBlacklistService().openDescriptor(createdDescriptor,
                    connectInd, monitor);
        } catch (BlacklistServiceException e) {
            throw new ActionServiceException(e.getLocalizedMessage(), e, true);
        }
    }

    private synchronized void setBlacklistService(BlacklistService service) {
        _blacklistService = service;
    }

    private synchronized void setPcRegistryService(PcRegistryService service) {
        _pcRegistryService = service;
    }

    /**
     * Sends a one-entry update to the project creation dialog: the new descriptor, keyed by its
     * own target locale. The entry is marked valid only when ProjectLocalesChecker finds that
     * locale among the project target locales. A blacklist locale that none of the project locales
     * supports gives isValid false, but the entry is still sent. The dialog ID comes from the
     * project creation init data, not from the parameter, and createState(dialog) runs after the
     * update.
     */
    private void updatePcDialog(List<String> targetLocaleCodes, String blacklistId,
            BlacklistConnectionDescriptor blacklistDesc) {
        List<Locale> targetLocales = new ArrayList<>();
        targetLocaleCodes.forEach(localeCode -> targetLocales.add(Locale.makeLocale(localeCode)));

        boolean isValid = new ProjectLocalesChecker().isLocaleContaintedInSupportedLocales(targetLocales,
                blacklistDesc.getTargetLocale());
        BlacklistDialogData blacklistData = new BlacklistDialogData(blacklistId, blacklistDesc, isValid);
        Map<Locale, List<BlacklistDialogData>> blacklist = Collections.singletonMap(blacklistDesc.getTargetLocale(),
                Collections.singletonList(blacklistData));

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
        PcModifyBlacklistServerConnectionParameter param = (PcModifyBlacklistServerConnectionParameter) parameter;

        if (StringUtils.isEmpty(param.getDialogId())) {
            throw new ActionServiceException(DIALOG_ID_IS_NULL);
        }

        if (StringUtils.isEmpty(param.getUrl())) {
            throw new ActionServiceException(URL_NOT_SPECIFIED_VIEWABLE, true);
        }

        if (StringUtils.isEmpty(param.getBlacklistName())) {
            throw new ActionServiceException(BLACKLIST_NAME_NOT_SPECIFIED_VIEWABLE, true);
        }

        String blacklistTargetLocale = param.getBlacklistTargetLocale();
        if (!Locale.checkLocale(blacklistTargetLocale)) {
            throw new ActionServiceException(String.format(INVALID_LOCALE_CODE, blacklistTargetLocale));
        }

        // At least one ID is required here, although longProcess later removes the current ID from
        // this list. A list holding only the current ID therefore passes and leaves nothing to
        // compare.
        if (CollectionUtils.isEmpty(param.getAlreadyAddedBlacklistIds())) {
            throw new ActionServiceException(ADDED_BLACKLISTS_SHOUD_BE_SET);
        }

        if (StringUtils.isEmpty(param.getCurrentBlacklistId())) {
            throw new ActionServiceException(CURRENT_BLACKLIST_ID_MUST_BE_SET);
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

        PcModifyBlacklistServerConnectionParameter parameter = (PcModifyBlacklistServerConnectionParameter) progressActionData
                .getActionParam();
        ProcessMonitor monitor = createDefaultProcessMonitor(progressActionData);
        notifyStart(progressActionData);

        BlacklistConnectionDescriptor descriptor = provideDescriptor(parameter, monitor);

        // This is the parameter's own list, so the removal below alters it in place. List.remove
        // drops only the first occurrence of the ID.
        List<String> addedBlacklists = parameter.getAlreadyAddedBlacklistIds();
        String blacklistId = parameter.getCurrentBlacklistId();
        // The blacklist being modified is not compared with itself.
        addedBlacklists.remove(blacklistId);
        checkNewAddedBlacklist(descriptor, addedBlacklists);

        // Replaces the entry under the unchanged current ID. The same opened descriptor is then
        // what the dialog receives.
        getPcRegistryService().modifyBlacklist(blacklistId, descriptor);

        updatePcDialog(parameter.getProjectTargetLocales(), blacklistId, descriptor);

        removeConnectDialog(parameter.getDialogId());

        monitor.finished();
    }

    /**
     * Clears the reference only when the service being removed equals the bound one, so unbinding
     * another instance leaves the current reference as it is.
     */
    protected void removeBlacklistService(BlacklistService service) {
        if (getBlacklistService().equals(service)) {
            setBlacklistService(null);
        }
    }

    /**
     * The dialog ID is the one from the parameter, which checkParameter required to be non-empty.
     */
    protected void removeConnectDialog(String dialogId) {
        WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
        atomicCloseDialog(dialog, dialogId);
    }

    protected void removePcRegistryService(PcRegistryService service) {
        // Same equality rule as for the blacklist service: unbinding a different registry instance
        // leaves the bound one in place.
        if (service.equals(getPcRegistryService())) {
            setPcRegistryService(null);
        }
    }
}
