/*
 * Applies an edit to one TM server connection that was already added in the project-creation
 * dialog. checkParameter validates the request first. longProcess then builds and opens a new
 * descriptor, checks its locales against the project's, and rejects a duplicate of any other added
 * TM. Only after that does it replace the registry entry, refresh the project-creation dialog and
 * close the edit dialog. The registry and TM services are injected through the add/remove methods
 * and held in fields that all other steps read.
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
import org.brarimex.editor.tm.services.GlTmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmOptionsConfigurationItem;
import org.brarimex.editor.tm.services.TmService;
import org.brarimex.editor.tm.services.TmServiceException;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.foundation.locale.Locale;

public class PcModifyTmWfServerConnectionAction extends AbstractWuiAction {

    /**
     * The Messages-loaded strings are user-facing formats that take one %s argument through
     * String.format; the plain strings are fixed texts used by checkParameter.
     */
    protected static final String ALREADY_ADDED_LOCATION_VIEWABLE = Messages.getString("PcModifyTmWfServerConnectionAction.4"); //$NON-NLS-1$

    protected static final String ALREADY_ADDED_NAME_VIEWABLE = Messages.getString("PcModifyTmWfServerConnectionAction.1"); //$NON-NLS-1$

    protected static final String ALREADY_ADDED_TM_IDS_MUST_BE_SET = "alreadyAddedTmIds must be set!"; //$NON-NLS-1$

    protected static final String CLEANUP_PASSWORD_MUST_BE_SPECIFIED_IF_USE_CLEANUP_PASSWORD_IS_CHECKED = "CleanupPassword must be specified if useCleanupPassword is checked!"; //$NON-NLS-1$

    protected static final String DIALOG_ID_MUST_BE_SET = "dialogId must be set!"; //$NON-NLS-1$

    protected static final String INVALID_LOCALE_CODE_MESSAGE = "Invalid locale code (%s)."; //$NON-NLS-1$

    protected static final String PRIORITY_MUST_BE_SET = "priority must be set!"; //$NON-NLS-1$

    protected static final String PROJECT_TARGET_LOCALE_S_MUST_BE_SET = "projectTargetLocales must be set!"; //$NON-NLS-1$

    protected static final String TM_ID_MUST_BE_SET = "tmId must be set!"; //$NON-NLS-1$

    protected static final String TM_NAME_MUST_BE_SET = "tmName must be set!"; //$NON-NLS-1$

    protected static final String UNMATCHED_SOURCE_LOCALE_VIEWABLE = Messages
            .getString("PcModifyTmWfServerConnectionAction.2"); //$NON-NLS-1$

    protected static final String UNMATCHED_TARGET_LOCALE_VIEWABLE = Messages
            .getString("PcModifyTmWfServerConnectionAction.3"); //$NON-NLS-1$

    protected static final String URL_MUST_BE_SET = "url must be set!"; //$NON-NLS-1$

    /**
     * Set and cleared only through the synchronized accessors, so a service swap seen by one
     * thread is visible to the thread running longProcess.
     */
    private PcRegistryService _pcRegistryService;

    private TmService _tmService;

    @Override
    public Class<?> getParameterClass() {
        return PcModifyTmWfServerConnectionParameter.class;
    }

    /**
     * The project locale codes are turned into Locale objects here. Each code was validated by
     * checkParameter before this runs.
     */
    private void checkLocalesMatching(final PcModifyTmWfServerConnectionParameter param,
            final TmConnectionDescriptor descriptor, final ProjectLocalesChecker projectLocalesChecker) {
        final List<Locale> projectTargetLocales = provideTargetLocalesAsListOfLocales(param);
        final Locale sourceLocale = descriptor.getSourceLocale();
        final Locale targetLocale = descriptor.getTargetLocale();
        final Locale projectSourceLocale = Locale.makeLocale(param.getProjectSourceLocale());
        // The source pair is checked first, so a TM wrong on both sides reports only the source
        // mismatch.
        if (!projectLocalesChecker.singlePairLocalesMatchCheck(projectSourceLocale, sourceLocale)) {
            throw new ActionServiceException(String.format(UNMATCHED_SOURCE_LOCALE_VIEWABLE, sourceLocale), true);
        }

        if (!projectLocalesChecker.isLocaleContaintedInSupportedLocales(projectTargetLocales, targetLocale)) {
            throw new ActionServiceException(String.format(UNMATCHED_TARGET_LOCALE_VIEWABLE, targetLocale), true);
        }
    }

    /**
     * Compares the new descriptor with the stored descriptor of every other added TM and throws on
     * the first conflict. An empty list passes without any check.
     */
    private void checkNewAddedTm(final TmConnectionDescriptor descriptor, final List<String> addedTms) {
        for (final String addedTm : addedTms) {
            final TmConnectionDescriptor tm = getPcRegistryService().getTmDescriptor(addedTm);
            checkSimbolicNameAndUrl(descriptor, tm);
        }
    }

    /**
     * Two descriptors conflict only when source locale, target locale and URL are all equal. If
     * the symbolic names also match, the name message is raised; otherwise the existing TM's
     * location is reported.
     */
    private void checkSimbolicNameAndUrl(final TmConnectionDescriptor newDesc,
            final TmConnectionDescriptor existingDesc) {
        Locale targetLocale = existingDesc.getTargetLocale();
        final Locale targetLocaleForNewTm = newDesc.getTargetLocale();
        boolean targetLocaleMatch = targetLocale.equals(targetLocaleForNewTm);
        if (targetLocaleMatch) {
            final Locale sourceLocale = existingDesc.getSourceLocale();
            final Locale sourceLocaleForNewTm = newDesc.getSourceLocale();
            if (sourceLocale.equals(sourceLocaleForNewTm)) {

                String url = existingDesc.getUrl();
                String newUrl = newDesc.getUrl();
                boolean isEquals = newUrl.equals(url);
                if (isEquals) {

                    String tmName = existingDesc.getSymbolicName();
                    String newTmName = newDesc.getSymbolicName();
                    if (newTmName.equals(tmName)) {
                        throw new ActionServiceException(String.format(ALREADY_ADDED_NAME_VIEWABLE, newTmName), true);

                    } else {
                        String descriptiveLocation = existingDesc.getDescriptiveLocation();
                        throw new ActionServiceException(String.format(ALREADY_ADDED_LOCATION_VIEWABLE,
                                descriptiveLocation), true);
                    }
                }
            }
        }
    }

    /**
     * Closes the edit dialog named by the request. This runs after the project-creation dialog was
     * updated, so the user returns to refreshed data.
     */
    private void closeModifyDialog(final String dialogId) {
        WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
        atomicCloseDialog(dialog, dialogId);
    }

    /**
     * Synchronized so callers see the latest reference set by addPcRegistryService or cleared by
     * removePcRegistryService.
     */
    private synchronized PcRegistryService getPcRegistryService() {
        return _pcRegistryService;
    }

    private synchronized TmService getTmService() {
        return _tmService;
    }

    /**
     * Builds a descriptor with null source and target locales and opens it with connect set to
     * true. The opened descriptor is what checkLocalesMatching and the duplicate check read
     * afterwards. A TmServiceException becomes an ActionServiceException carrying its localized
     * message.
     */
    private TmConnectionDescriptor provideDescriptor(final PcModifyTmWfServerConnectionParameter param,
            final ProcessMonitor monitor) {
        final String symbolicName = param.getTmName();
        final Locale sourceLocale = null;
        final Locale targetLocale = null;
        boolean readOnly = param.isReadOnly();
        final boolean selected = true;
        // primary is true only when the request's priority string equals the PRIMARY priority
        // value; any other non-empty value, which checkParameter allows, gives a non-primary TM.
        final boolean primary = TmPriority.PRIMARY.getPriority().equals(param.getPriority());
        // The stored descriptor is cast to GlTmConnectionDescriptor, so the edited TM must have
        // been registered as that type.
        GlTmConnectionDescriptor oldDescriptor = (GlTmConnectionDescriptor) getPcRegistryService().getTmDescriptor(
                param.getTmId());
        final boolean useObfuscatedUrl = oldDescriptor.isUseObfuscatedUrl();
        final String url;
        final String cleanupPassword;
        // When the flag read from the stored descriptor is true, the URL and cleanup password are
        // kept from that descriptor and the request's values are ignored. Otherwise the request's
        // URL is used, and its password is used only if useCleanupPassword is set, else null.
        if (useObfuscatedUrl) {
            url = oldDescriptor.getUrl();
            cleanupPassword = oldDescriptor.getCleanupPassword();
        } else {
            url = param.getUrl();
            cleanupPassword = param.isUseCleanupPassword() ? param.getCleanupPassword() : null;
        }
        final boolean encryptConnection = param.isEncryptConnection();
        final GlTmConnectionDescriptor descriptor = getTmService().createGlTmDescriptor(url, symbolicName,
                sourceLocale, targetLocale, readOnly, selected, primary, encryptConnection, cleanupPassword,
                useObfuscatedUrl);
        try {
            // The options item is read from the project manager's default configuration and passed
            // so the connection is opened with the project's TM options.
            boolean connectInd = true;
            TmOptionsConfigurationItem tmOptionsItem = ContextHolder.getContext()
                    .getProjectManager().getDefaultConfigurationItemHolder()
                    .getProjectConfigurationItem(TmOptionsConfigurationItem.class);
            return getTmService().openDescriptor(descriptor, connectInd,
                    monitor, tmOptionsItem);
        } catch (final TmServiceException e) {
            throw new ActionServiceException(e.getLocalizedMessage(), e, true);
        }
    }

    private List<Locale> provideTargetLocalesAsListOfLocales(final PcModifyTmWfServerConnectionParameter param) {
        final List<Locale> projectTargetLocales = new ArrayList<Locale>();
        for (final String string : param.getProjectTargetLocales()) {
            projectTargetLocales.add(Locale.makeLocale(string));
        }
        return projectTargetLocales;
    }

    private synchronized void setPcRegistryService(final PcRegistryService pcRegistryService) {
        _pcRegistryService = pcRegistryService;
    }

    private synchronized void setTmService(final TmService tmService) {
        _tmService = tmService;
    }

    /**
     * Runs the same two locale checks as checkLocalesMatching to set isValid. When both pass, the
     * dialog entry is keyed by the project source locale and the project target locale that
     * matches the TM's target. Otherwise it is keyed by the TM's own source and target locales.
     */
    private void updatePcDialog(String sourceLocaleCode, List<String> targetLocaleCodes, final String tmId,
            final TmConnectionDescriptor tmDesc, ProjectLocalesChecker projectLocalesChecker) {

        final Locale sourceLocale = Locale.makeLocale(sourceLocaleCode);
        final List<Locale> targetLocales = new ArrayList<>();
        targetLocaleCodes.forEach(localeCode -> targetLocales.add(Locale.makeLocale(localeCode)));

        final boolean isValid = projectLocalesChecker.singlePairLocalesMatchCheck(sourceLocale, tmDesc.getSourceLocale())
                && projectLocalesChecker.isLocaleContaintedInSupportedLocales(targetLocales, tmDesc.getTargetLocale());

        Locale appropriateSourceLocale = tmDesc.getSourceLocale();
        Locale appropriateTargetLocale = tmDesc.getTargetLocale();

        if (isValid) {
            appropriateSourceLocale = sourceLocale;
            appropriateTargetLocale = projectLocalesChecker.findMatchingLocaleInSupportedLocales(targetLocales,
                    tmDesc.getTargetLocale());
        }

        final AbstractMap.SimpleEntry<Locale, Locale> localePairDirection = new AbstractMap.SimpleEntry<Locale, Locale>(
                appropriateSourceLocale, appropriateTargetLocale);

        // The dialog update carries a single locale pair mapped to a one-element list holding this
        // TM, so only that entry is sent to the dialog.
        final TmDialogData tmData = new TmDialogData(tmId, tmDesc, isValid);

        final Map<AbstractMap.SimpleEntry<Locale, Locale>, List<TmDialogData>> tm = Collections.singletonMap(
                localePairDirection, Collections.singletonList(tmData));
        final PcDialogDataBuilder pcDialogBuilder = new PcDialogDataBuilder().setTms(tm);
        final Map<String, Object> updateDialogMap = pcDialogBuilder.build();
        // The update goes to the project-creation dialog's id, not to the edit dialog's id from
        // the request.
        final InitDialogData initDialogData = getInitDialogDataCollector().getInitDialogData(
                FrequentDialog.PROJECT_CREATION);
        final WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
        dialog.updateDialog(initDialogData.getDialogId(), updateDialogMap);
        createState(dialog);
    }

    /**
     * Injection hook; replaces any registry service held before.
     */
    protected void addPcRegistryService(final PcRegistryService service) {
        setPcRegistryService(service);
    }

    protected void addTmService(final TmService service) {
        setTmService(service);
    }

    @Override
    protected void checkParameter(final Object parameter) throws ActionServiceException {
        final PcModifyTmWfServerConnectionParameter param = (PcModifyTmWfServerConnectionParameter) parameter;

        if (StringUtils.isEmpty(param.getDialogId())) {
            throw new ActionServiceException(DIALOG_ID_MUST_BE_SET);
        }
        final List<String> alreadyAddedTmIds = param.getAlreadyAddedTmIds();

        if (CollectionUtils.isEmpty(alreadyAddedTmIds)) {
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
        if (!Locale.checkLocale(projectSourceLocale)) {
            throw new ActionServiceException(String.format(INVALID_LOCALE_CODE_MESSAGE, projectSourceLocale));
        }

        // Only null fails here; an empty string passes when useCleanupPassword is set.
        if (param.isUseCleanupPassword() && param.getCleanupPassword() == null) {
            throw new ActionServiceException(CLEANUP_PASSWORD_MUST_BE_SPECIFIED_IF_USE_CLEANUP_PASSWORD_IS_CHECKED);
        }

        final List<String> projectTargetLocales = param.getProjectTargetLocales();
        if (CollectionUtils.isEmpty(projectTargetLocales)) {
            throw new ActionServiceException(PROJECT_TARGET_LOCALE_S_MUST_BE_SET);
        }
        // Every target code must pass Locale.checkLocale. The first invalid code is named in the
        // message and the rest are not checked.
        for (String projectTargetLocale : projectTargetLocales) {
            if (!Locale.checkLocale(projectTargetLocale)) {
                throw new ActionServiceException(String.format(INVALID_LOCALE_CODE_MESSAGE, projectTargetLocale));
            }
        }
    }

    @Override
    protected void longProcess(final ProgressActionData progressActionData) throws ActionServiceException {
        final PcModifyTmWfServerConnectionParameter param = (PcModifyTmWfServerConnectionParameter) progressActionData
                .getActionParam();

        final ProcessMonitor monitor = createDefaultProcessMonitor(progressActionData);
        notifyStart(progressActionData);

        final TmConnectionDescriptor newDescriptor = provideDescriptor(param, monitor);

        final ProjectLocalesChecker projectLocalesChecker = new ProjectLocalesChecker();
        checkLocalesMatching(param, newDescriptor, projectLocalesChecker);

        final String tmId = param.getTmId();
        final List<String> alreadyAddedTmIds = param.getAlreadyAddedTmIds();
        // The edited TM is removed from the request's own list so it is not compared with itself
        // as a duplicate.
        alreadyAddedTmIds.remove(tmId);

        checkNewAddedTm(newDescriptor, alreadyAddedTmIds);

        getPcRegistryService().modifyTm(tmId, newDescriptor);
        updatePcDialog(param.getProjectSourceLocale(), param.getProjectTargetLocales(), tmId, newDescriptor,
                projectLocalesChecker);
        closeModifyDialog(param.getDialogId());

        monitor.finished();
    }

    /**
     * Clears the field only when the departing service is the one held, so removing an older
     * instance does not drop a newer one.
     */
    protected void removePcRegistryService(final PcRegistryService service) {
        if (service.equals(getPcRegistryService())) {
            setPcRegistryService(null);
        }
    }

    protected void removeTmService(final TmService service) {
        if (service.equals(getTmService())) {
            setTmService(null);
        }
    }
}
