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
import org.brarimex.editor.tm.services.TmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmOptionsConfigurationItem;
import org.brarimex.editor.tm.services.TmService;
import org.brarimex.editor.tm.services.TmServiceException;
import org.brarimex.editor.tm.services.WfaTmConnectionDescriptor;
import org.brarimex.editor.tm.services.WfaTmUrlHelper;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.foundation.locale.Locale;

/**
 * Action that opens a WFA TM from a URL and API key, rejects it if its locales do not fit the
 * project or if it duplicates a TM already added, then registers it as temporary data and pushes
 * it into the project creation dialog.
 */
public class PcConnectToTmWfaServerAction extends AbstractWuiAction {

    protected static final String ALREADY_ADDED_LOCATION_VIEWABLE = Messages
            .getString("PcConnectToTmWfaServerAction.3"); //$NON-NLS-1$
    protected static final String ALREADY_ADDED_NAME_VIEWABLE = Messages
            .getString("PcConnectToTmWfaServerAction.5"); //$NON-NLS-1$
    protected static final String ALREADY_ADDED_TMS_SHOULD_BE_SET = "alreadyAddedTmIds should be set!"; //$NON-NLS-1$
    protected static final String API_KEY_MUST_BE_SPECIFIED = "apiKey must be specified!"; //$NON-NLS-1$
    protected static final String URL_MUST_BE_SPECIFIED = "url must be specified!"; //$NON-NLS-1$
    protected static final String DIALOG_ID_IS_NULL = "dialogId is null"; //$NON-NLS-1$
    protected static final String INVALID_LOCALE_CODE = "Invalid locale code (%s)."; //$NON-NLS-1$
    protected static final String PRIORITY_IS_NULL = "priority is null"; //$NON-NLS-1$
    protected static final String TARGET_LOCALES_SHOULD_BE_SET = "projectTargetLocales should be set"; //$NON-NLS-1$
    protected static final String TM_NAME_NOT_SPECIFIED_VIEWABLE = Messages
            .getString("PcConnectToTmWfaServerAction.1"); //$NON-NLS-1$
    protected static final String UNMATCHED_SOURCE_LOCALE_VIEWABLE = Messages
            .getString("PcConnectToTmWfaServerAction.6"); //$NON-NLS-1$
    protected static final String UNMATCHED_TARGET_LOCALE_VIEWABLE = Messages
            .getString("PcConnectToTmWfaServerAction.2"); //$NON-NLS-1$

    private PcRegistryService _pcRegistryService;
    private TmService _tmService;

    public Class<?> getParameterClass() {
        return PcConnectToTmWfaServerParameter.class;
    }

    /**
     * Method checks whether the connection strings are identical for the given
     * TMs.
     * 
     * @param tm1
     *            TM descriptor of the added TM
     * @param tm2
     *            TM descriptor of the TM which already added for this project
     * @return True if identical, false otherwise
     */
    private boolean areConnectionStringsSame(TmConnectionDescriptor tm1,
            TmConnectionDescriptor tm2) {
        String connectionStr = tm2.getDescriptiveLocation();
        String connectionStrToCompare = tm1.getDescriptiveLocation();

        return connectionStrToCompare.equals(connectionStr);
    }

    /**
     * Method checks whether locales associated with TM being added is matching
     * dialog locale pair.
     * 
     * @param param
     *            Parameter of the action
     * @param testingTmDescriptor
     *            TM descriptor of the added TM
     * @param projectLocalesChecker
     *            Checker for verifying identity of locales.
     * @throws ActionServiceException
     *             Thrown in case of locales do not match
     */
    private void checkLocalesMatching(PcConnectToTmWfaServerParameter param,
            TmConnectionDescriptor testingTmDescriptor,
            ProjectLocalesChecker projectLocalesChecker) {

        List<Locale> targetLocales = provideTargetLocalesAsListOfLocales(param);
        Locale descriptorSourceLocale = testingTmDescriptor.getSourceLocale();
        Locale descriptorTargetLocale = testingTmDescriptor.getTargetLocale();
        Locale sourceLocale = Locale.makeLocale(param.getProjectSourceLocale());
        // Source locale must match the project source as a single pair; the target only needs to
        // be one of the project's target locales, so a TM with any one project target passes.
        if (!projectLocalesChecker.singlePairLocalesMatchCheck(sourceLocale,
                descriptorSourceLocale)) {
            throw new ActionServiceException(String.format(
                    UNMATCHED_SOURCE_LOCALE_VIEWABLE, descriptorSourceLocale),
                    true);
        }
        // Both checks use the locales reported by the opened TM, not anything the user typed,
        // because the descriptor is created with null locales and only gets them from
        // openDescriptor.
        if (!projectLocalesChecker.isLocaleContaintedInSupportedLocales(
                targetLocales, descriptorTargetLocale)) {
            throw new ActionServiceException(String.format(
                    UNMATCHED_TARGET_LOCALE_VIEWABLE, descriptorTargetLocale),
                    true);
        }

    }

    /**
     * Method checks whether the target and source locales are identical for the
     * given TMs.
     * 
     * @param tm1
     *            TM descriptor of the added TM
     * @param tm2
     *            TM descriptor of the TM which already added for this project
     * @return True if identical, false otherwise
     */
    private boolean areLocalesSame(TmConnectionDescriptor tm1,
            TmConnectionDescriptor tm2) {
        // Target locales are compared first; source locales are compared only when targets match,
        // and the result is true only if both are equal.
        boolean sameLocales = false;

        Locale targetLocale = tm2.getTargetLocale();
        Locale targetLocaleToCompare = tm1.getTargetLocale();

        // Throws NullPointerException if the registered TM has no target locale, since equals is
        // called on it.
        if (targetLocale.equals(targetLocaleToCompare)) {
            Locale sourceLocale = tm2.getSourceLocale();
            Locale sourceLocaleToCompare = tm1.getSourceLocale();

            sameLocales = sourceLocale.equals(sourceLocaleToCompare);
        }

        return sameLocales;
    }

    /**
     * Method checks whether name of the given TMs is identical
     * 
     * @param tm1
     *            TM descriptor of the added TM
     * @param tm2
     *            TM descriptor of the TM which already added for this project
     * @return True if names is identical, false otherwise
     */
    private boolean areNamesSame(TmConnectionDescriptor tm1,
            TmConnectionDescriptor tm2) {
        String name = tm2.getSymbolicName();
        String nameToCompare = tm1.getSymbolicName();

        return nameToCompare.equals(name);
    }

    /**
     * Method checks whether the TM being added already added for this project.
     * 
     * @param tm1
     *            TM descriptor of the added TM
     * @param tm2
     *            TM descriptor of the TM which already added for this project
     * @throws ActionServiceException
     *             Thrown in case when TM being added already added for this
     *             project
     */
    private void checkIfSameTmAlreadyExists(TmConnectionDescriptor tm1,
            TmConnectionDescriptor tm2) {
        // Duplicates are judged only among TMs with the same locale pair; the same name or
        // location under a different pair is allowed.
        boolean sameLocales = areLocalesSame(tm1, tm2);

        if (sameLocales) {
            boolean sameNames = areNamesSame(tm1, tm2);

            // Name is checked before location, so a TM matching on both reports the name message.
            if (sameNames) {
                throw new ActionServiceException(String.format(
                        ALREADY_ADDED_NAME_VIEWABLE, tm1.getSymbolicName()),
                        true);
            }
            boolean sameConnectionStrings = areConnectionStringsSame(tm1, tm2);

            if (sameConnectionStrings) {
                throw new ActionServiceException(String.format(
                        ALREADY_ADDED_LOCATION_VIEWABLE,
                        tm1.getDescriptiveLocation()), true);
            }
        }
    }

    /**
     * Method checks whether the TM being added already added for this project.
     * In case of existing it throws exception and action is failed.
     * 
     * @param newAddedTm
     *            Descriptor of the new TM being added to the project
     */
    private void checkNewAddedTm(TmConnectionDescriptor newAddedTm,
            List<String> alreadyAddedTmIds) {
        // An empty id list means nothing to compare and the TM is always accepted; each id is
        // looked up in the registry, so an unknown id would reach checkIfSameTmAlreadyExists with
        // whatever the registry returns.
        for (String tmId : alreadyAddedTmIds) {
            TmConnectionDescriptor tm = getPcRegistryService()
                    .getTmDescriptor(tmId);

            checkIfSameTmAlreadyExists(newAddedTm, tm);
        }
    }

    @Override
    protected void checkParameter(Object parameter)
            throws ActionServiceException {
        PcConnectToTmWfaServerParameter param = (PcConnectToTmWfaServerParameter) parameter;

        // Errors passed with true are shown to the user; the others carry fixed internal texts for
        // parameters the client always supplies.
        if (StringUtils.isEmpty(param.getDialogId())) {
            throw new ActionServiceException(DIALOG_ID_IS_NULL);
        }
        if (StringUtils.isEmpty(param.getTmName())) {
            throw new ActionServiceException(TM_NAME_NOT_SPECIFIED_VIEWABLE,
                    true);
        }
        String projectSourceLocale = param.getProjectSourceLocale();
        if (!Locale.checkLocale(projectSourceLocale)) {
            throw new ActionServiceException(
                    String.format(INVALID_LOCALE_CODE, projectSourceLocale));
        }

        List<String> projectTargetLocales = param.getProjectTargetLocales();

        // An empty target list is rejected here because the locale match later needs at least one
        // target to find.
        if (CollectionUtils.isEmpty(projectTargetLocales)) {
            throw new ActionServiceException(TARGET_LOCALES_SHOULD_BE_SET);
        }
        for (String projectTargetLocale : projectTargetLocales) {
            if (!Locale.checkLocale(projectTargetLocale)) {
                throw new ActionServiceException(
                        String.format(INVALID_LOCALE_CODE, projectTargetLocale));
            }
        }

        if (StringUtils.isEmpty(param.getPriority())) {
            throw new ActionServiceException(PRIORITY_IS_NULL);
        }
        if (StringUtils.isEmpty(param.getUrl())) {
            throw new ActionServiceException(URL_MUST_BE_SPECIFIED);
        }
        if (StringUtils.isEmpty(param.getApiKey())) {
            throw new ActionServiceException(API_KEY_MUST_BE_SPECIFIED);
        }
        // Only null is rejected; an empty list is valid and means no TM is added yet.
        if (param.getAlreadyAddedTmIds() == null) {
            throw new ActionServiceException(ALREADY_ADDED_TMS_SHOULD_BE_SET);
        }
    }

    protected void closeConnectDialog(String dialogId) {
        WuiDialog dialog = getWuiElementHolder()
                .getElement(WuiDialog.class);
        atomicCloseDialog(dialog, dialogId);
    }

    protected void longProcess(ProgressActionData progressActionData)
            throws ActionServiceException {
        // Order matters: the TM is opened, validated and checked for duplicates before
        // addTmTempData, so a rejected TM never enters the registry or the dialog.
        PcConnectToTmWfaServerParameter parameter = (PcConnectToTmWfaServerParameter) progressActionData
                .getActionParam();

        ProcessMonitor monitor = createDefaultProcessMonitor(
                progressActionData);
        notifyStart(progressActionData);

        TmConnectionDescriptor descriptor = provideDescriptor(parameter,
                monitor);
        ProjectLocalesChecker projectLocalesChecker = new ProjectLocalesChecker();
        checkLocalesMatching(parameter, descriptor, projectLocalesChecker);
        checkNewAddedTm(descriptor, parameter.getAlreadyAddedTmIds());

        String tmId = getPcRegistryService().addTmTempData(descriptor);

        updatePcDialog(parameter.getProjectSourceLocale(),
                parameter.getProjectTargetLocales(), tmId, descriptor,
                projectLocalesChecker);
        // The connect dialog closes only after the creation dialog is updated; any exception above
        // leaves it open with the error.
        closeConnectDialog(parameter.getDialogId());

        monitor.finished();
    }

    /**
     * Accessors are synchronized because the services are bound and unbound by the add and remove
     * methods, possibly on another thread than the one running the action.
     */
    private synchronized PcRegistryService getPcRegistryService() {
        return _pcRegistryService;
    }

    private synchronized TmService getTmService() {
        return _tmService;
    }

    /**
     * Method is used to create descriptor for TM by specified parameters.
     * 
     * @param param
     *            Parameter of the action
     * @param monitor
     *            Process monitor
     * @return Descriptor for TM
     * @throws ActionServiceException
     *             Thrown if the TM cannot be opened
     */
    private TmConnectionDescriptor provideDescriptor(
            PcConnectToTmWfaServerParameter param, ProcessMonitor monitor) {
        String symbolicName = param.getTmName();
        // Locales stay null here; the server side TM supplies them when opened.
        Locale sourceLocale = null;
        Locale targetLocale = null;
        boolean readOnly = param.isReadOnly();
        // A newly connected TM is always marked selected.
        boolean selected = true;
        // Any priority other than PRIMARY, including one TmPriority.parse does not recognise,
        // yields a non-primary TM.
        boolean primary = TmPriority.parse(param.getPriority()) == TmPriority.PRIMARY;

        String connectionString = WfaTmUrlHelper
                .createConnectionString(param.getUrl(), param.getApiKey());

        WfaTmConnectionDescriptor descriptor = getTmService()
                .createWfaTmDescriptor(connectionString, symbolicName,
                        sourceLocale, targetLocale, readOnly, selected,
                        primary);

        try {
            // Connects to the server now, so a bad URL or key fails this action instead of later
            // use.
            boolean connectInd = true;
            TmOptionsConfigurationItem tmOptionsItem = ContextHolder
                    .getContext().getProjectManager()
                    .getDefaultConfigurationItemHolder()
                    .getProjectConfigurationItem(TmOptionsConfigurationItem.class);
            return getTmService()
                    .openDescriptor(descriptor, connectInd, monitor,
                            tmOptionsItem);
        } catch (TmServiceException e) {
            // Service failures are rethrown as user-visible errors with the service's localized
            // message.
            throw new ActionServiceException(e.getLocalizedMessage(), e, true);
        }
    }

    /**
     * Converts the project target locale codes to locales.
     * 
     * @param param
     *            Parameter of the action
     * @return List of locales
     */
    private List<Locale> provideTargetLocalesAsListOfLocales(
            PcConnectToTmWfaServerParameter param) {

        List<Locale> projectTargetLocales = new ArrayList<Locale>();
        for (String string : param.getProjectTargetLocales()) {
            projectTargetLocales.add(Locale.makeLocale(string));
        }
        return projectTargetLocales;
    }

    protected void addPcRegistryService(PcRegistryService service) {
        this.setPcRegistryService(service);
    }

    protected void addTmService(TmService service) {
        this.setTmService(service);
    }

    protected void removePcRegistryService(PcRegistryService service) {
        // Unbinds only if the given service is the one currently held, so removing a stale service
        // leaves a newer one in place.
        if (service.equals(getPcRegistryService())) {
            setPcRegistryService(null);
        }
    }

    protected void removeTmService(TmService service) {
        // Calls equals on the held service, so this throws if no TmService is bound.
        if (getTmService().equals(service)) {
            setTmService(null);
        }
    }

    private synchronized void setPcRegistryService(
            PcRegistryService pcRegistryService) {
        _pcRegistryService = pcRegistryService;
    }

    private synchronized void setTmService(TmService tmService) {
        _tmService = tmService;
    }

    /**
     * Method is used to update info in PC dialog
     * 
     * @param sourceLocaleCode
     *            Code of source locale
     * @param targetLocaleCodes
     *            Codes of target locales
     * @param tmId
     *            Identifier of the TM to display
     * @param tmDesc
     *            Descriptor of the TM
     */
    private void updatePcDialog(String sourceLocaleCode,
            List<String> targetLocaleCodes, String tmId,
            TmConnectionDescriptor tmDesc,
            ProjectLocalesChecker projectLocalesChecker) {
        Locale projectSourceLocale = Locale.makeLocale(sourceLocaleCode);
        List<Locale> projectTargetLocales = new ArrayList<Locale>();
        targetLocaleCodes.forEach(localeCode -> projectTargetLocales
                .add(Locale.makeLocale(localeCode)));
        // Maps the TM target to the matching project target, so the dialog groups the TM under the
        // project's own locale, which may differ from the TM's code if the checker accepts near
        // matches.
        Locale appropriateTargetLocale = projectLocalesChecker
                .findMatchingLocaleInSupportedLocales(projectTargetLocales,
                        tmDesc.getTargetLocale());
        AbstractMap.SimpleEntry<Locale, Locale> localePairDirection = new AbstractMap.SimpleEntry<Locale, Locale>(
                projectSourceLocale, appropriateTargetLocale);

        // The TM passed all checks above, so it is marked valid.
        boolean isValid = true;
        TmDialogData tmData = new TmDialogData(tmId, tmDesc, isValid);
        // The update carries only this one TM under its locale pair; the creation dialog is
        // expected to merge it with its existing entries.
        Map<AbstractMap.SimpleEntry<Locale, Locale>, List<TmDialogData>> tm = Collections
                .singletonMap(localePairDirection,
                        Collections.singletonList(tmData));
        PcDialogDataBuilder pcDialogBuilder = new PcDialogDataBuilder()
                .setTms(tm);

        Map<String, Object> updateDialogMap = pcDialogBuilder.build();

        InitDialogData initDialogData = getInitDialogDataCollector()
                .getInitDialogData(FrequentDialog.PROJECT_CREATION);

        WuiDialog dialog = getWuiElementHolder()
                .getElement(WuiDialog.class);
        // Updates the project creation dialog, found by its own id, not the connect dialog named
        // in the parameter.
        dialog.updateDialog(initDialogData.getDialogId(), updateDialogMap);

        createState(dialog);
    }
}
