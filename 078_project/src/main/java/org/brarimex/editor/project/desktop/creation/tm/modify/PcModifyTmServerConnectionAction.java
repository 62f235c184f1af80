/*
 * Handles a request to change a TM server connection that was already added while a project is
 * being created. checkParameter rejects requests with missing fields or bad locale codes.
 * longProcess then opens a new HTTP descriptor and requires its locales to fit the project's
 * source and target locales. It also rejects a duplicate of another added TM, replaces the
 * registry entry, refreshes that TM's row in the project creation dialog and closes the modify
 * dialog. The registry and TM services are attached and detached through the add/remove methods
 * and read through synchronized accessors.
 */
package org.brarimex.editor.project.desktop.creation.tm.modify;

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
import org.brarimex.editor.project.desktop.creation.tm.TmPriority;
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

public class PcModifyTmServerConnectionAction extends AbstractWuiAction {
    /**
     * The *_VIEWABLE texts are looked up by key and used as String.format patterns with one
     * argument; only these are thrown with the extra true flag, while the plain English texts
     * below are used by checkParameter.
     */
    protected static final String ALREADY_ADDED_LOCATION_VIEWABLE = Messages
            .getString("PcModifyTmServerConnectionAction.11"); //$NON-NLS-1$ 
    protected static final String ALREADY_ADDED_NAME_VIEWABLE = Messages
            .getString("PcModifyTmServerConnectionAction.5"); //$NON-NLS-1$ 
    protected static final String ALREADY_ADDED_TM_IDS_MUST_BE_SET = "alreadyAddedTmIds must be set!"; //$NON-NLS-1$
    protected static final String DIALOG_ID_MUST_BE_SET = "dialogId must be set!"; //$NON-NLS-1$
    protected static final String INVALID_LOCALE_CODE = "Invalid locale code (%s)."; //$NON-NLS-1$
    protected static final String PRIORITY_MUST_BE_SET = "priority must be set!"; //$NON-NLS-1$
    protected static final String PROJECT_TARGET_LOCALE_S_MUST_BE_SET = "projectTargetLocales must be set!"; //$NON-NLS-1$
    protected static final String TM_ID_MUST_BE_SET = "tmId must be set!"; //$NON-NLS-1$
    protected static final String TM_NAME_MUST_BE_SET = "tmName must be set!"; //$NON-NLS-1$
    protected static final String UNMATCHED_SOURCE_LOCALE_VIEWABLE = Messages
            .getString("PcModifyTmServerConnectionAction.9"); //$NON-NLS-1$
    protected static final String UNMATCHED_TARGET_LOCALE_VIEWABLE = Messages
            .getString("PcModifyTmServerConnectionAction.10"); //$NON-NLS-1$
    protected static final String URL_MUST_BE_SET = "url must be set!"; //$NON-NLS-1$
    /**
     * Null until the matching add method runs, and reset to null when the same instance is
     * removed.
     */
    private PcRegistryService _pcRegistryService;
    private TmService _tmService;

    @Override
    public Class<?> getParameterClass() {
        return PcModifyTmServerConnectionParameter.class;
    }

    /**
     * The TM source locale must pass the single-pair check against the project source locale, and
     * the TM target locale must be among the project target locales; the source is checked first,
     * so a TM failing both reports only the source mismatch.
     */
    private void checkLocalesMatching(PcModifyTmServerConnectionParameter param, TmConnectionDescriptor descriptor,
            ProjectLocalesChecker projectLocalesChecker) {
        final List<Locale> projectTargetLocales = provideTargetLocalesAsListOfLocales(param);
        Locale sourceLocale = descriptor.getSourceLocale();
        Locale targetLocale = descriptor.getTargetLocale();
        final Locale projectSourceLocale = Locale.makeLocale(param.getProjectSourceLocale());
        if (projectLocalesChecker.singlePairLocalesMatchCheck(projectSourceLocale, sourceLocale) == false) {
            throw new ActionServiceException(String.format(UNMATCHED_SOURCE_LOCALE_VIEWABLE, sourceLocale), true);
        }
        if (projectLocalesChecker
                .isLocaleContaintedInSupportedLocales(projectTargetLocales, targetLocale) == false) {
            throw new ActionServiceException(String.format(UNMATCHED_TARGET_LOCALE_VIEWABLE, targetLocale), true);
        }
    }

    /**
     * Compares the new descriptor with the descriptor stored for each remaining id in turn, so the
     * first conflict found aborts the action; an empty list passes without any lookup.
     */
    private void checkNewAddedTm(TmConnectionDescriptor descriptor, List<String> addedTms) {
        for (String addedTm : addedTms) {
            TmConnectionDescriptor tm = getPcRegistryService().getTmDescriptor(addedTm);
            checkSimbolicNameAndUrl(descriptor, tm);
        }
    }

    /**
     * A conflict needs target locale, source locale and URL all equal; the symbolic name only
     * picks the message. For example, an existing en->de TM at the same URL named "Main" fails
     * with the name message if the new one is also "Main", and with the existing TM's descriptive
     * location otherwise.
     */
    private void checkSimbolicNameAndUrl(TmConnectionDescriptor newDesc, TmConnectionDescriptor existingDesc) {
        Locale targetLocale = existingDesc.getTargetLocale();
        Locale targetLocaleForNewTm = newDesc.getTargetLocale();
        final boolean targetLocaleMatch = targetLocale.equals(targetLocaleForNewTm);
        if (targetLocaleMatch) {
            final Locale sourceLocale = existingDesc.getSourceLocale();
            final Locale sourceLocaleForNewTm = newDesc.getSourceLocale();
            if (sourceLocale.equals(sourceLocaleForNewTm)) {
                final String url = existingDesc.getUrl();
                final String newUrl = newDesc.getUrl();
                boolean isEquals = newUrl.equals(url);
                if (isEquals) {
                    final String tmName = existingDesc.getSymbolicName();
                    final String newTmName = newDesc.getSymbolicName();
                    if (newTmName.equals(tmName)) {
                        throw new ActionServiceException(String.format(ALREADY_ADDED_NAME_VIEWABLE, newTmName), true);
                    } else {
                        final String descriptiveLocation = existingDesc.getDescriptiveLocation();
                        throw new ActionServiceException(String.format(ALREADY_ADDED_LOCATION_VIEWABLE, descriptiveLocation),
                                true);
                    }
                }
            }
        }
    }

    /**
     * Closes the modify dialog by the id sent in the request, using the dialog element held for
     * this action.
     */
    private void closeModifyDialog(String dialogId) {
        final WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
        atomicCloseDialog(dialog, dialogId);
    }

    /**
     * The service fields are written by the add/remove methods and read during longProcess, so
     * access goes through the object's monitor.
     */
    private synchronized PcRegistryService getPcRegistryService() {
        return _pcRegistryService;
    }

    private synchronized TmService getTmService() {
        return _tmService;
    }

    /**
     * Builds the new descriptor from the request, then opens it with the connect flag set and the
     * project's default TM options. The locales are passed as null here, and the later checks read
     * them from the descriptor that openDescriptor returns.
     */
    private TmConnectionDescriptor provideDescriptor(PcModifyTmServerConnectionParameter param, ProcessMonitor monitor) {
        String symbolicName = param.getTmName();
        Locale sourceLocale = null;
        Locale targetLocale = null;
        boolean readOnly = param.isReadOnly();
        boolean selected = true;
        // Primary only when the request's priority string equals the PRIMARY priority value; any
        // other string gives a non-primary TM.
        final boolean primary = TmPriority.PRIMARY.getPriority().equals(param.getPriority());
        // The stored entry for tmId is cast to the HTTP descriptor type, so a descriptor of
        // another type fails here with ClassCastException.
        final HttpTmConnectionDescriptor oldDescriptor = (HttpTmConnectionDescriptor) getPcRegistryService()
                .getTmDescriptor(param.getTmId());
        String cleanupPassword = param.getCleanupPassword();
        // An obfuscated URL is not editable, so the stored one is kept
        final boolean useObfuscatedUrl = oldDescriptor.isUseObfuscatedUrl();
        final String url = useObfuscatedUrl ? oldDescriptor.getUrl() : param.getUrl();
        // The new descriptor is always created selected, and takes the read-only flag and cleanup
        // password from the request.
        HttpTmConnectionDescriptor descriptor = getTmService().createHttpTmDescriptor(url, symbolicName, sourceLocale,
                targetLocale, readOnly, selected, primary, cleanupPassword, useObfuscatedUrl);
        try {
            boolean connectInd = true;
            TmOptionsConfigurationItem tmOptionsItem = ContextHolder.getContext().getProjectManager()
                    .getDefaultConfigurationItemHolder()
                    .getProjectConfigurationItem(TmOptionsConfigurationItem.class);
            return getTmService().openDescriptor(descriptor, connectInd,
                    monitor, tmOptionsItem);
        } catch (TmServiceException e) {
            throw new ActionServiceException(e.getLocalizedMessage(), e, true);
        }
    }

    /**
     * Converts each project target code in list order; checkParameter has already ensured the list
     * is non-empty and every code valid.
     */
    private List<Locale> provideTargetLocalesAsListOfLocales(PcModifyTmServerConnectionParameter param) {
        final List<Locale> projectTargetLocales = new ArrayList<>();
        for (String targetLocaleCode : param.getProjectTargetLocales()) {
            projectTargetLocales.add(Locale.makeLocale(targetLocaleCode));
        }
        return projectTargetLocales;
    }

    private synchronized void setPcRegistryService(PcRegistryService pcRegistryService) {
        _pcRegistryService = pcRegistryService;
    }

    private synchronized void setTmService(TmService tmService) {
        _tmService = tmService;
    }

    /**
     * Sends the creation dialog a single-entry TM map keyed by a source/target locale pair. When
     * the TM fits the project, the key uses the project source locale and the matching project
     * target locale; otherwise it keeps the TM's own locales and the row is marked invalid.
     */
    private void updatePcDialog(String sourceLocaleCode, List<String> targetLocaleCodes, String tmId,
            TmConnectionDescriptor tmDesc, ProjectLocalesChecker projectLocalesChecker) {
        final Locale sourceLocale = Locale.makeLocale(sourceLocaleCode);
        final List<Locale> targetLocales = new ArrayList<>();
        targetLocaleCodes.forEach(localeCode -> {
            targetLocales.add(Locale.makeLocale(localeCode));
        });

        final boolean isValid = projectLocalesChecker
                .singlePairLocalesMatchCheck(sourceLocale, tmDesc.getSourceLocale())
                        && projectLocalesChecker.isLocaleContaintedInSupportedLocales(targetLocales,
                                tmDesc.getTargetLocale());
        Locale appropriateSourceLocale = tmDesc.getSourceLocale();
        Locale appropriateTargetLocale = tmDesc.getTargetLocale();
        if (isValid) {
            appropriateSourceLocale = sourceLocale;
            appropriateTargetLocale = projectLocalesChecker.findMatchingLocaleInSupportedLocales(targetLocales,
                    tmDesc.getTargetLocale());
        }

        // This entry is the key of the one-entry map below, and that map's only value is a
        // one-element list holding this TM's row.
        final AbstractMap.SimpleEntry<Locale, Locale> localePairDirection = new AbstractMap.SimpleEntry<>(
                appropriateSourceLocale, appropriateTargetLocale);
        final TmDialogData tmData = new TmDialogData(tmId, tmDesc, isValid);
        final Map<AbstractMap.SimpleEntry<Locale, Locale>, List<TmDialogData>> tm = Collections
                .singletonMap(localePairDirection, Collections.singletonList(tmData));
        final PcDialogDataBuilder pcDialogBuilder = new PcDialogDataBuilder().setTms(tm);
        final Map<String, Object> updateDialogMap = pcDialogBuilder.build();
        // The update goes to the project creation dialog's own id, not to the modify dialog id
        // from the request; createState then records the dialog's new state.
        final InitDialogData initDialogData = getInitDialogDataCollector()
                .getInitDialogData(FrequentDialog.PROJECT_CREATION);
        final WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
        dialog.updateDialog(initDialogData.getDialogId(), updateDialogMap);
        createState(dialog);
    }

    /**
     * The add/remove pairs let the services be attached and detached at run time; removal only
     * clears a field still holding an equal instance.
     */
    protected void addPcRegistryService(PcRegistryService service) {
        setPcRegistryService(service);
    }

    protected void addTmService(TmService service) {
        setTmService(service);
    }

    @Override
    protected void checkParameter(Object parameter) throws ActionServiceException {
        PcModifyTmServerConnectionParameter param = (PcModifyTmServerConnectionParameter) parameter;
        if (StringUtils.isEmpty(param.getDialogId())) {
            throw new ActionServiceException(DIALOG_ID_MUST_BE_SET);
        }
        final List<String> alreadyAddedTmIds = param.getAlreadyAddedTmIds();
        if (alreadyAddedTmIds == null || alreadyAddedTmIds.isEmpty()) {
            throw new ActionServiceException(ALREADY_ADDED_TM_IDS_MUST_BE_SET);
        }
        if (StringUtils.isEmpty(param.getTmId())) {
            throw new ActionServiceException(TM_ID_MUST_BE_SET);
        }
        if (StringUtils.isEmpty(param.getPriority())) {
            throw new ActionServiceException(PRIORITY_MUST_BE_SET);
        }
        if (StringUtils.isEmpty(param.getTmName())) {
            throw new ActionServiceException(TM_NAME_MUST_BE_SET);
        }
        if (StringUtils.isEmpty(param.getUrl())) {
            throw new ActionServiceException(URL_MUST_BE_SET);
        }
        final String projectSourceLocale = param.getProjectSourceLocale();
        if (Locale.checkLocale(projectSourceLocale) == false) {
            throw new ActionServiceException(String.format(INVALID_LOCALE_CODE, projectSourceLocale));
        }
        final List<String> projectTargetLocales = param.getProjectTargetLocales();
        if (CollectionUtils.isEmpty(projectTargetLocales)) {
            throw new ActionServiceException(PROJECT_TARGET_LOCALE_S_MUST_BE_SET);
        }
        for (String projectTargetLocale : projectTargetLocales) {
            if (Locale.checkLocale(projectTargetLocale) == false) {
                throw new ActionServiceException(String.format(INVALID_LOCALE_CODE, projectTargetLocale));
            }
        }
    }

    @Override
    protected void longProcess(ProgressActionData progressActionData) throws ActionServiceException {
        PcModifyTmServerConnectionParameter param = (PcModifyTmServerConnectionParameter) progressActionData
                .getActionParam();
        ProcessMonitor monitor = createDefaultProcessMonitor(progressActionData);
        notifyStart(progressActionData);
        final TmConnectionDescriptor newDescriptor = provideDescriptor(param, monitor);
        final ProjectLocalesChecker projectLocalesChecker = new ProjectLocalesChecker();
        checkLocalesMatching(param, newDescriptor, projectLocalesChecker);
        final String tmId = param.getTmId();
        final List<String> alreadyAddedTmIds = param.getAlreadyAddedTmIds();
        // The TM being edited is dropped from the comparison list, or its own old entry would
        // match the new descriptor on locales and URL and always be rejected; this removes only
        // the first occurrence, from the request's own list.
        alreadyAddedTmIds.remove(tmId);
        checkNewAddedTm(newDescriptor, alreadyAddedTmIds);
        // The registry entry is replaced only after the locale and duplicate checks passed.
        getPcRegistryService().modifyTm(tmId, newDescriptor);
        updatePcDialog(param.getProjectSourceLocale(), param.getProjectTargetLocales(), tmId, newDescriptor,
                projectLocalesChecker);
        closeModifyDialog(param.getDialogId());
        // The monitor is marked finished only on this success path; an exception thrown earlier
        // leaves this call unreached.
        monitor.finished();
    }

    protected void removePcRegistryService(PcRegistryService service) {
        if (service.equals(getPcRegistryService())) {
            setPcRegistryService(null);
        }
    }

    protected void removeTmService(TmService service) {
        if (service.equals(getTmService())) {
            setTmService(null);
        }
    }
}
