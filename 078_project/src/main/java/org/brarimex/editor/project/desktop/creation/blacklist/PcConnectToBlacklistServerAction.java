/*
 * Handles a request to connect a new HTTP blacklist while a project is being created.
 * checkParameter rejects incomplete or malformed requests, and longProcess does the work in order.
 * It creates and opens the descriptor, matches the blacklist's locale to a project target locale,
 * and rejects duplicates by name or URL. It then registers the descriptor as temporary registry
 * data, closes the connect dialog and pushes the new entry into the project creation dialog. The
 * two services are bound through the add and remove methods and read through synchronized
 * accessors.
 */
package org.brarimex.editor.project.desktop.creation.blacklist;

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
import org.brarimex.editor.project.desktop.creation.model.BlacklistDialogData;
import org.brarimex.editor.project.desktop.services.creation.PcRegistryService;
import org.brarimex.editor.project.services.ProjectLocalesChecker;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.foundation.locale.Locale;

public class PcConnectToBlacklistServerAction extends AbstractWuiAction {

    /**
     * Used when the request carries no list of already-added ids.
     */
    protected static final String ADDED_BLACKLISTS_SHOUD_BE_SET = "addedBlacklistIds shoud be set";

    /**
     * Used as a String.format pattern with the new blacklist's URL as its single argument.
     */
    protected static final String ALREADY_ADDED_LOCATION_VIEWABLE = Messages
            .getString("PcConnectToBlacklistServerAction.14");

    /**
     * Used as a String.format pattern with the new blacklist's name as its single argument.
     */
    protected static final String ALREADY_ADDED_NAME_VIEWABLE = Messages
            .getString("PcConnectToBlacklistServerAction.5");

    protected static final String BLACKLIST_NAME_NOT_SPECIFIED_VIEWABLE = Messages
            .getString("PcConnectToBlacklistServerAction.1");

    protected static final String DIALOG_ID_IS_NULL = "dialogId is null";

    protected static final String INVALID_LOCALE_CODE = "Invalid locale code (%s).";

    protected static final String NON_MATCHING_TARGET_LOCALES = "blacklistTargetLocale doesn't match with projectTargetLocale.";

    protected static final String PROJECT_TARGET_LOCALES_NULL_OR_EMPTY = "Parameter projectTargetLocales is null or empty.";

    protected static final String URL_NOT_SPECIFIED_VIEWABLE = Messages
            .getString("PcConnectToBlacklistServerAction.7");

    /**
     * Set through addBlacklistService and cleared through removeBlacklistService. It is read only
     * through the synchronized getter, so a thread running longProcess sees the latest assignment.
     */
    private BlacklistService _blacklistService;

    private PcRegistryService _pcRegistryService;

    @Override
    public Class<?> getParameterClass() {
        return PcConnectToBlacklistServerParameter.class;
    }

    /**
     * Looks up each already-added id in the registry and compares it with the new descriptor. The
     * name is checked before the URL, so an entry matching both reports the name error. An empty
     * list passes. Example: an existing "Main" at URL A and a new "Main" at URL B fails on the
     * name.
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
     * Synchronized so that reads pair with the synchronized setters used by the add and remove
     * methods.
     */
    private synchronized BlacklistService getBlacklistService() {
        return _blacklistService;
    }

    private synchronized PcRegistryService getPcRegistryService() {
        return _pcRegistryService;
    }

    /**
     * Parses each project target locale code and asks ProjectLocalesChecker for the one matching
     * the blacklist locale. longProcess treats a null result as no match. The codes are parsed
     * without another check because checkParameter has already passed each one through
     * Locale.checkLocale.
     */
    private Locale provideAppropriateTargetLocale(Locale locale, List<String> targetLocaleCodes) {
        List<Locale> targetLocales = new ArrayList<>();
        targetLocaleCodes.forEach(localeCode -> targetLocales.add(Locale.makeLocale(localeCode)));

        return new ProjectLocalesChecker().findMatchingLocaleInSupportedLocales(targetLocales, locale);
    }

    private BlacklistConnectionDescriptor provideDescriptor(PcConnectToBlacklistServerParameter parameter,
            ProcessMonitor monitor) {
        String url = parameter.getUrl();
        String name = parameter.getBlacklistName();
        // This code has already passed Locale.checkLocale in checkParameter.
        Locale targetLocale = Locale.makeLocale(parameter.getBlacklistTargetLocale());
        boolean readOnly = parameter.isReadOnly();
        boolean selected = true;
        boolean useObfuscatedUrl = false;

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
     * Sends the project creation dialog an update holding exactly one blacklist, marked valid and
     * keyed by the matched project locale. The dialog id comes from the init data for
     * PROJECT_CREATION, not from the request. createState runs only after the dialog has been
     * updated.
     */
    private void updatePcDialog(Locale targetLocale, String blacklistId,
            BlacklistConnectionDescriptor blacklistDesc) {
        boolean isValid = true;
        BlacklistDialogData blacklistData = new BlacklistDialogData(blacklistId, blacklistDesc, isValid);
        Map<Locale, List<BlacklistDialogData>> blacklist = Collections.singletonMap(targetLocale,
                Collections.singletonList(blacklistData));

        PcDialogDataBuilder pcDialogBuilder = new PcDialogDataBuilder().setBlacklists(blacklist);
        Map<String, Object> updateDialogMap = pcDialogBuilder.build();

        InitDialogData initDialogData = getInitDialogDataCollector()
                .getInitDialogData(FrequentDialog.PROJECT_CREATION);

        WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
        dialog.updateDialog(initDialogData.getDialogId(), updateDialogMap);

        createState(dialog);
    }

    /**
     * Service binding hooks; each one routes through the synchronized setter.
     */
    protected void addBlacklistService(BlacklistService service) {
        setBlacklistService(service);
    }

    protected void addPcRegistryService(PcRegistryService service) {
        setPcRegistryService(service);
    }

    @Override
    protected void checkParameter(Object parameter) throws ActionServiceException {
        PcConnectToBlacklistServerParameter param = (PcConnectToBlacklistServerParameter) parameter;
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

        if (param.getAlreadyAddedBlacklistIds() == null) {
            throw new ActionServiceException(ADDED_BLACKLISTS_SHOUD_BE_SET);
        }

        if (CollectionUtils.isEmpty(param.getProjectTargetLocales())) {
            throw new ActionServiceException(PROJECT_TARGET_LOCALES_NULL_OR_EMPTY);
        }

        // Each project locale code must be valid; the first invalid one is reported.
        for (String projTargetLocale : param.getProjectTargetLocales()) {
            if (!Locale.checkLocale(projTargetLocale)) {
                throw new ActionServiceException(String.format(INVALID_LOCALE_CODE, projTargetLocale));
            }
        }
    }

    @Override
    protected void longProcess(ProgressActionData progressActionData) throws ActionServiceException {
        PcConnectToBlacklistServerParameter parameter = (PcConnectToBlacklistServerParameter) progressActionData
                .getActionParam();

        ProcessMonitor monitor = createDefaultProcessMonitor(progressActionData);
        notifyStart(progressActionData);

        BlacklistConnectionDescriptor descriptor = provideDescriptor(parameter, monitor);

        // Uses the locale of the opened descriptor rather than re-reading the request string.
        Locale targetLocale = provideAppropriateTargetLocale(descriptor.getTargetLocale(),
                parameter.getProjectTargetLocales());

        if (targetLocale == null) {
            throw new ActionServiceException(NON_MATCHING_TARGET_LOCALES);
        }

        List<String> addedBlacklists = parameter.getAlreadyAddedBlacklistIds();
        checkNewAddedBlacklist(descriptor, addedBlacklists);

        // The id returned by the registry becomes the entry id shown in the project creation
        // dialog.
        String blacklistId = getPcRegistryService().addBlacklistTempData(descriptor);

        removeConnectDialog(parameter.getDialogId());

        updatePcDialog(targetLocale, blacklistId, descriptor);

        // Reached only on success; any exception thrown above skips this call.
        monitor.finished();
    }

    protected void removeBlacklistService(BlacklistService service) {
        // Clears the field only when the given service is the one currently held.
        if (getBlacklistService().equals(service)) {
            setBlacklistService(null);
        }
    }

    /**
     * Closes the connect dialog whose id came in the request, through atomicCloseDialog.
     */
    protected void removeConnectDialog(String dialogId) {
        WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
        atomicCloseDialog(dialog, dialogId);
    }

    protected void removePcRegistryService(PcRegistryService service) {
        // Clears the field only when the given service equals the one currently held.
        if (service.equals(getPcRegistryService())) {
            setPcRegistryService(null);
        }
    }
}
