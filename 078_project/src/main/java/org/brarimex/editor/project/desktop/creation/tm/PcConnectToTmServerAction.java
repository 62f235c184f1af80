/*
 * Handles a request from the project creation dialog to connect a TM over HTTP. The parameter is
 * checked first. Then a descriptor is built from the URL, name, priority and read-only flag and
 * opened through the TM service with the project's TM options. The opened descriptor must fit the
 * project's source and target locales and must not repeat an already added TM. Only then is it
 * stored as temporary registry data and shown in the project creation dialog as one entry for its
 * locale pair, after which the connect dialog closes. Both services arrive through add/remove
 * methods and are read via synchronized accessors.
 */
package org.brarimex.editor.project.desktop.creation.tm;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.brarimex.editor.actions.commons.AbstractWuiAction;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.browserwindow.services.FrequentDialog;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.project.desktop.creation.PcDialogDataBuilder;
import org.brarimex.editor.project.desktop.creation.model.TmDialogData;
import org.brarimex.editor.project.desktop.services.creation.PcRegistryService;
import org.brarimex.editor.project.services.ProjectLocalesChecker;
import org.brarimex.editor.tm.services.HttpTmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmOptionsConfigurationItem;
import org.brarimex.editor.tm.services.TmService;
import org.brarimex.editor.tm.services.TmServiceException;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.foundation.locale.Locale;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs as a progress action: checkParameter rejects bad input before any work, and longProcess
 * does the connect steps under a process monitor.
 */
public class PcConnectToTmServerAction
    extends AbstractWuiAction {

    private static final Logger LOG = LoggerFactory.getLogger(PcConnectToTmServerAction.class);

    /**
     * Constants whose names end in VIEWABLE come from Messages and are always thrown with the true
     * flag; the plain-text ones are thrown without it.
     */
    protected static final String ADDED_TMS_SHOULD_BE_SET = "alreadyAddedTmIds should be set!";
    /**
     * Format strings: the location message takes the existing TM's descriptive location, the name
     * message takes the new symbolic name, and the unmatched messages take the offending locale.
     */
    protected static final String ALREADY_ADDED_LOCATION_VIEWABLE = Messages.getString("PcConnectToTmServerAction.11");
    protected static final String ALREADY_ADDED_NAME_VIEWABLE = Messages.getString("PcConnectToTmServerAction.5");
    protected static final String DIALOG_ID_IS_NULL = "dialogId is null";
    protected static final String INVALID_LOCALE_CODE = "Invalid locale code (%s).";
    protected static final String PRIORITY_IS_NULL = "priority is null";
    protected static final String TARGET_LOCALES_SHOULD_BE_SET = "projectTargetLocales should be set";
    protected static final String TM_NAME_NOT_SPECIFIED_VIEWABLE = Messages.getString("PcConnectToTmServerAction.1");
    protected static final String UNMATCHED_SOURCE_LOCALE_VIEWABLE = Messages.getString("PcConnectToTmServerAction.9");
    protected static final String UNMATCHED_TARGET_LOCALE_VIEWABLE = Messages.getString("PcConnectToTmServerAction.10");
    protected static final String URL_NOT_SPECIFIED_VIEWABLE = Messages.getString("PcConnectToTmServerAction.7");

    /**
     * Null until the matching add method runs, and null again after a remove with the same
     * instance.
     */
    private PcRegistryService _pcRegistryService;
    private TmService _tmService;

    /**
     * {@inheritDoc}
     */
    @Override
    public Class<?> getParameterClass() {
        // The type that checkParameter and longProcess cast the action parameter to.
        return PcConnectToTmServerParameter.class;
    }

    /**
     * Throws when the locales do not match: the descriptor's source locale must
     * match the project source locale, and its target locale must be one of the project target
     * locales.
     */
    private void checkLocalesMatching(PcConnectToTmServerParameter param,
                                      TmConnectionDescriptor descriptor,
                                      ProjectLocalesChecker projectLocalesChecker) {

        // Each code here already passed Locale.checkLocale in checkParameter, so the conversion
        // works on validated input.
        List<Locale> projectTargetLocales = provideTargetLocalesAsListOfLocales(param);

        Locale sourceLocale = descriptor.getSourceLocale();
        Locale targetLocale = descriptor.getTargetLocale();
        Locale projectSourceLocale = Locale.makeLocale(param.getProjectSourceLocale());

        // The source check runs first, so when both locales are wrong only the source mismatch is
        // reported.
        if (!projectLocalesChecker.singlePairLocalesMatchCheck(projectSourceLocale, sourceLocale)) {
            throw new ActionServiceException(String.format(UNMATCHED_SOURCE_LOCALE_VIEWABLE, sourceLocale), true);
        }

        if (!projectLocalesChecker.isLocaleContaintedInSupportedLocales(projectTargetLocales, targetLocale)) {
            throw new ActionServiceException(String.format(UNMATCHED_TARGET_LOCALE_VIEWABLE, targetLocale), true);
        }
    }

    /**
     * Compares the new descriptor with each already added TM as loaded from the registry, throwing
     * at the first clash; an empty id list passes without any lookup.
     */
    private void checkNewAddedTm(TmConnectionDescriptor descriptor, List<String> addedTms) {

        for (String addedTm : addedTms) {
            TmConnectionDescriptor tm = getPcRegistryService().getTmDescriptor(addedTm);
            checkSimbolicNameAndUrl(descriptor, tm);
        }
    }

    /**
     * A clash needs the same target locale, the same source locale and the same URL; any
     * difference returns silently. For example, the same URL and locales with names "A" and "B"
     * still throw, but with the location message naming the existing TM.
     */
    private void checkSimbolicNameAndUrl(TmConnectionDescriptor newDesc, TmConnectionDescriptor existingDesc) {

        Locale targetLocale = existingDesc.getTargetLocale();
        Locale targetLocaleForNewTm = newDesc.getTargetLocale();

        boolean targetLocaleMatch = targetLocale.equals(targetLocaleForNewTm);

        if (targetLocaleMatch) {

            Locale sourceLocale = existingDesc.getSourceLocale();
            Locale sourceLocaleForNewTm = newDesc.getSourceLocale();

            if (sourceLocale.equals(sourceLocaleForNewTm)) {
                String url = existingDesc.getUrl();
                String newUrl = newDesc.getUrl();

                boolean isEquals = newUrl.equals(url);

                if (isEquals) {

                    String tmName = existingDesc.getSymbolicName();
                    String newTmName = newDesc.getSymbolicName();

                    // The name check comes first, so an identical name gets the more specific
                    // message.
                    if (newTmName.equals(tmName)) {
                        throw new ActionServiceException(String.format(ALREADY_ADDED_NAME_VIEWABLE, newTmName), true);
                    }

                    // Reached when only the names differ: the same server and locale pair is still
                    // refused.
                    String descriptiveLocation = existingDesc.getDescriptiveLocation();
                    throw new ActionServiceException(String.format(ALREADY_ADDED_LOCATION_VIEWABLE,
                                                                   descriptiveLocation),
                                                     true);
                }
            }
        }
    }

    /**
     * Closes the connect dialog by its id, through the base class's atomicCloseDialog on the
     * holder's dialog element.
     */
    private void closeConnectDialog(String dialogId) {
        WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);

        atomicCloseDialog(dialog, dialogId);
    }

    /**
     * The synchronized getters pair with the synchronized setters, so a service set or cleared on
     * one thread is seen by the thread running longProcess.
     */
    private synchronized PcRegistryService getPcRegistryService() {
        return _pcRegistryService;
    }

    private synchronized TmService getTmService() {
        return _tmService;
    }

    /**
     * Locales are left null here; the later checks read them from the descriptor returned by
     * openDescriptor, not from this one.
     */
    private TmConnectionDescriptor provideDescriptor(PcConnectToTmServerParameter param, ProcessMonitor monitor) {
        String url = param.getUrl();
        String symbolicName = param.getTmName();
        Locale sourceLocale = null;
        Locale targetLocale = null;
        boolean readOnly = param.isReadOnly();
        boolean selected = true;
        // True only when the priority string parses to PRIMARY; any other parsed value gives a
        // non-primary TM.
        boolean primary = TmPriority.parse(param.getPriority()) == TmPriority.PRIMARY;
        String cleanupPassword = param.getCleanupPassword();
        boolean useObfuscatedUrl = false;

        HttpTmConnectionDescriptor descriptor = getTmService().createHttpTmDescriptor(url,
                                                                                      symbolicName,
                                                                                      sourceLocale,
                                                                                      targetLocale,
                                                                                      readOnly,
                                                                                      selected,
                                                                                      primary,
                                                                                      cleanupPassword,
                                                                                      useObfuscatedUrl);
        try {
            boolean connectInd = true;
            // TM options come from the project manager's default configuration holder, not from
            // the request.
            TmOptionsConfigurationItem tmOptionsItem = ContextHolder.getContext()
                                                                    .getProjectManager()
                                                                    .getDefaultConfigurationItemHolder()
                                                                    .getProjectConfigurationItem(TmOptionsConfigurationItem.class);

            return getTmService().openDescriptor(descriptor,
                                                                                     connectInd,
                                                                                     monitor,
                                                                                     tmOptionsItem);
        } catch (TmServiceException e) {
            // The failure is logged with its stack trace and rethrown with its localized message
            // and the true flag, so longProcess stops before any registry or dialog change.
            LOG.error(e.getMessage(), e);
            throw new ActionServiceException(e.getLocalizedMessage(), e, true);
        }
    }

    /**
     * Keeps the order of the parameter's codes; duplicates are kept as well.
     */
    private List<Locale> provideTargetLocalesAsListOfLocales(PcConnectToTmServerParameter param) {
        List<Locale> projectTargetLocales = new ArrayList<Locale>();

        for (String string : param.getProjectTargetLocales()) {
            projectTargetLocales.add(Locale.makeLocale(string));
        }
        return projectTargetLocales;
    }

    private synchronized void setPcRegistryService(PcRegistryService service) {
        _pcRegistryService = service;
    }

    private synchronized void setTmService(TmService tmService) {
        _tmService = tmService;
    }

    /**
     * Sends the project creation dialog a single TM entry. Its key pairs the project source locale
     * with the locale that findMatchingLocaleInSupportedLocales picks from the project's target
     * list for the TM's target locale, rather than the TM's own target locale object.
     */
    private void updatePcDialog(String sourceLocaleCode,
                                List<String> targetLocaleCodes,
                                String tmId,
                                TmConnectionDescriptor tmDesc,
                                ProjectLocalesChecker projectLocalesChecker) {

        Locale projectSourceLocale = Locale.makeLocale(sourceLocaleCode);

        List<Locale> projectTargetLocales = new ArrayList<Locale>();

        targetLocaleCodes.forEach(localeCode -> projectTargetLocales.add(Locale.makeLocale(localeCode)));

        Locale appropriateTargetLocale = projectLocalesChecker.findMatchingLocaleInSupportedLocales(projectTargetLocales,
                                                                                                    tmDesc.getTargetLocale());

        final AbstractMap.SimpleEntry<Locale, Locale> localePairDirection = new AbstractMap.SimpleEntry<Locale, Locale>(projectSourceLocale,
                                                                                                                       appropriateTargetLocale);

        // The new TM has already passed the locale and duplicate checks, so it is always marked
        // valid.
        final boolean isValid = true;
        TmDialogData tmData = new TmDialogData(tmId, tmDesc, isValid);

        // Both collections are immutable single-element ones, holding exactly one locale pair with
        // one TM.
        final Map<AbstractMap.SimpleEntry<Locale, Locale>, List<TmDialogData>> tm = Collections.singletonMap(localePairDirection,
                                                                                                            Collections.singletonList(tmData));

        PcDialogDataBuilder pcDialogBuilder = new PcDialogDataBuilder().setTms(tm);

        Map<String, Object> updateDialogMap = pcDialogBuilder.build();

        // The dialog updated here is the project creation dialog, found through its init data; the
        // connect dialog's own id is only used later to close it.
        InitDialogData initDialogData = getInitDialogDataCollector().getInitDialogData(FrequentDialog.PROJECT_CREATION);

        WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
        dialog.updateDialog(initDialogData.getDialogId(), updateDialogMap);
        createState(dialog);
    }

    /**
     * Stores the service through the synchronized setter so later reads see it.
     */
    protected void addPcRegistryService(PcRegistryService service) {
        setPcRegistryService(service);
    }

    protected void addTmService(TmService service) {
        setTmService(service);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void checkParameter(Object parameter) throws ActionServiceException {
        // Checks run in a fixed order and the first failure is thrown; a parameter of another type
        // fails at this cast.
        PcConnectToTmServerParameter param = (PcConnectToTmServerParameter)parameter;

        if (StringUtils.isEmpty(param.getDialogId())) {
            throw new ActionServiceException(DIALOG_ID_IS_NULL);
        } else if (StringUtils.isEmpty(param.getUrl())) {
            throw new ActionServiceException(URL_NOT_SPECIFIED_VIEWABLE, true);
        } else if (StringUtils.isEmpty(param.getTmName())) {
            throw new ActionServiceException(TM_NAME_NOT_SPECIFIED_VIEWABLE, true);
        } else {
            String projectSourceLocale = param.getProjectSourceLocale();

            // The source locale code must be a valid locale code before any target is looked at.
            if (!Locale.checkLocale(projectSourceLocale)) {
                throw new ActionServiceException(String.format(INVALID_LOCALE_CODE, projectSourceLocale));
            }

            List<String> projectTargetLocales = param.getProjectTargetLocales();

            // CollectionUtils.isEmpty rejects both a null list and an empty one.
            if (CollectionUtils.isEmpty(projectTargetLocales)) {
                throw new ActionServiceException(TARGET_LOCALES_SHOULD_BE_SET);
            }

            // Every target code is checked; the first invalid one is named in the message.
            for (String projectTargetLocale : projectTargetLocales) {
                if (!Locale.checkLocale(projectTargetLocale)) {
                    throw new ActionServiceException(String.format(INVALID_LOCALE_CODE, projectTargetLocale));
                }
            }

            if (StringUtils.isEmpty(param.getPriority())) {
                throw new ActionServiceException(PRIORITY_IS_NULL);
            } else if (param.getAlreadyAddedTmIds() == null) {
                throw new ActionServiceException(ADDED_TMS_SHOULD_BE_SET);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void longProcess(ProgressActionData progressActionData) throws ActionServiceException {
        // The descriptor is opened before the locale and duplicate checks, so the server is
        // contacted even for a TM that is then refused. The registry only gets data after both
        // checks pass.
        PcConnectToTmServerParameter parameter = (PcConnectToTmServerParameter)progressActionData.getActionParam();

        ProcessMonitor monitor = createDefaultProcessMonitor(progressActionData);

        // notify user that action is executing
        notifyStart(progressActionData);

        TmConnectionDescriptor descriptor = provideDescriptor(parameter, monitor);

        ProjectLocalesChecker projectLocalesChecker = new ProjectLocalesChecker();

        checkLocalesMatching(parameter, descriptor, projectLocalesChecker);

        checkNewAddedTm(descriptor, parameter.getAlreadyAddedTmIds());

        // The id from the registry ties the dialog entry to the temporary data just stored.
        String tmId = getPcRegistryService().addTmTempData(descriptor);

        updatePcDialog(parameter.getProjectSourceLocale(),
                       parameter.getProjectTargetLocales(),
                       tmId,
                       descriptor,
                       projectLocalesChecker);

        // If any earlier step throws, the connect dialog stays open and the monitor is not
        // finished here.
        closeConnectDialog(parameter.getDialogId());

        monitor.finished();
    }

    /**
     * Clears the field only when it holds the very service being removed; removing a different
     * instance leaves it unchanged.
     */
    protected void removePcRegistryService(PcRegistryService service) {
        if (service.equals(getPcRegistryService())) {
            setPcRegistryService(null);
        }
    }

    protected void removeTmService(TmService service) {
        // Same rule as for the registry service: only the held instance is cleared.
        if (getTmService().equals(service)) {
            setTmService(null);
        }
    }

}
