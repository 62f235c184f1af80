/*
 * Drives reusing an existing MlProject as the starting point of the project creation dialog.
 * internalHandle validates the parameter and then takes one of three paths. A cancel request
 * resets the dialog. A request that is neither forced nor exempted by the saved warning preference
 * opens a Yes/No warning, whose answer ClearPcRegistryPreprocessor writes back into the same
 * parameter object. Otherwise proceedToUseProjectForCreation clears the PcRegistryService,
 * registers the blacklist, glossary and TM descriptors of every BlProject, swaps in a copy of the
 * project's filter item, groups the registered entries by locale and rebuilds the dialog. The two
 * injected services live in fields reached only through synchronized accessors.
 */
package org.brarimex.editor.project.desktop.creation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.actions.commons.AbstractWuiController;
import org.brarimex.editor.actions.services.pending.DialogResponse;
import org.brarimex.editor.actions.services.pending.ParameterPreprocessor;
import org.brarimex.editor.actions.services.pending.ParameterPreprocessorResponse;
import org.brarimex.editor.actions.services.pending.PendingException;
import org.brarimex.editor.actions.services.pending.PendingItemHolder;
import org.brarimex.editor.blacklist.descriptors.HttpBlacklistConnectionDescriptor;
import org.brarimex.editor.blacklist.services.BlacklistConnectionDescriptor;
import org.brarimex.editor.blacklist.services.BlacklistProjectConfigurationItem;
import org.brarimex.editor.browserwindow.services.FrequentDialog;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.commons.utils.LocaleUtils;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.filters.services.CloneableFiltersRegisterService;
import org.brarimex.editor.filters.services.FiltersProjectConfigurationItem;
import org.brarimex.editor.glossary.descriptors.GlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.descriptors.HttpGlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.services.GlossaryProjectConfigurationItem;
import org.brarimex.editor.preferences.services.items.WarningsConfigurationItem;
import org.brarimex.editor.project.desktop.creation.impl.FilterDescriptor;
import org.brarimex.editor.project.desktop.creation.model.BlacklistDialogData;
import org.brarimex.editor.project.desktop.creation.model.GlossaryDialogData;
import org.brarimex.editor.project.desktop.creation.model.TmDialogData;
import org.brarimex.editor.project.desktop.services.creation.PcRegistryService;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.ProjectLocalesChecker;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.tm.services.GlTmConnectionDescriptor;
import org.brarimex.editor.tm.services.HttpTmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmProjectConfigurationItem;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.elements.ExecutorCallType;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.foundation.locale.Locale;

/**
 * Bound to the PC_REUSE_PROJECT command id, which activate checks before saving it.
 */
public class PcReuseProjectController extends AbstractWuiController {

    /**
     * Body of the warning dialog opened by openAreYouSureDialog, loaded from Messages.
     */
    protected static final String MESSAGE_REUSE_PROJECT_VIEWABLE = Messages
            .getString("PcReuseProjectController.1"); //$NON-NLS-1$

    /**
     * Thrown by checkParameters when the id is null or empty.
     */
    protected static final String ML_PROJECT_ID_NULL = "Parameter mlProjectId is null or empty."; //$NON-NLS-1$

    /**
     * Format with one %s placeholder, filled by getMlProject with the requested project id.
     */
    protected static final String ML_PROJECT_NULL = "MlProject is null for \"%s\" projectId."; //$NON-NLS-1$

    protected static final String TITLE_REUSE_PROJECT_VIEWABLE = Messages
            .getString("PcReuseProjectController.0"); //$NON-NLS-1$

    /**
     * Set through addCloneableFiltersRegisterService and reset to null by
     * removeCloneableFiltersRegisterService; read only via the synchronized getter.
     */
    private CloneableFiltersRegisterService _cloneableRegisterService;

    /**
     * Holds the temporary blacklists, glossaries, TMs and filter item shown in the creation
     * dialog; injected and removed like the field above.
     */
    private PcRegistryService _pcRegistryService;

    /*
     * Applies the user's answer to the reuse project warning dialog.
     */
    private static final class ClearPcRegistryPreprocessor implements ParameterPreprocessor {

        /**
         * Runs with the parameter stored in the pending item once the user answers. It asks for
         * the dialog to close whatever the answer. It also saves the "don't show again" checkbox
         * into the warning preference and turns the pressed button into the force or cancel flag
         * that internalHandle reads.
         */
        @Override
        public ParameterPreprocessorResponse processParameter(final Object parameter, final DialogResponse dialogResponse)
                throws PendingException {

            final ParameterPreprocessorResponse parameterPreprocessorResponse = new ParameterPreprocessorResponse();
            // Set before the key is checked, so it is already requested even when an unsupported
            // key throws below.
            parameterPreprocessorResponse.setCloseMessageDialog(true);

            // The same instance that openAreYouSureDialog handed to the PendingItemHolder, so the
            // flags set here travel with that pending request.
            final PcReuseProjectParameter param = (PcReuseProjectParameter) parameter;

            final ProjectManagerService projectMangerSrevice = ContextHolder.getContext().getProjectManager();
            final UpdatableConfigurationItemHolder currentApplicationItemHolder = projectMangerSrevice
                    .getCurrentApplicationConfigurationItemHolder();

            // CHECKSTYLE:OFF
            final WarningsConfigurationItem warningsItem = currentApplicationItemHolder
                    .getProjectConfigurationItem(WarningsConfigurationItem.class);
            // CHECKSTYLE:ON
            if (dialogResponse.isCheckBoxChecked()) {
                // Saved before the key is evaluated, so a checked box turns the warning off even
                // if the switch below throws; later requests then take the dontShowWarning path in
                // internalHandle.
                warningsItem.setShowPcReuseProjectWarn(false);
                currentApplicationItemHolder.updateProjectConfigurationItem(warningsItem);
            }

            // Indices follow the button array built in openAreYouSureDialog: 0 is the YES button,
            // 1 the NO button.
            switch (dialogResponse.getPressedKey()) {
            case 0: // Yes
                param.setForceReuseProject(true);
                break;

            case 1: // No
                param.setCancelReuseProject(true);
                break;

            default:
                // Any other index, for example 2, aborts the pending item without touching the
                // parameter's flags.
                throw new PendingException(String.format("unsuported pressed key parameter: %s", //$NON-NLS-1$
                        dialogResponse.getPressedKey()));
            }

            return parameterPreprocessorResponse;
        }
    }

    /**
     * Tells the base controller which type to build from the request; internalHandle casts its
     * argument to this type.
     */
    @Override
    public Class<?> getParameterClass() {
        return PcReuseProjectParameter.class;
    }

    private Map<String, BlacklistConnectionDescriptor> addBlacklistsInPcRegistry(List<BlProject> blProjects) {

        final Map<String, BlacklistConnectionDescriptor> addedBlacklists = new HashMap<>();

        for (final BlProject blProject : blProjects) {
            final BlacklistProjectConfigurationItem blacklistItem = blProject
                    .getProjectConfigurationItem(BlacklistProjectConfigurationItem.class);

            for (final BlacklistConnectionDescriptor blacklistDesc : blacklistItem
                    .getBlacklistConnectionDescriptors()) {
                // Flagged descriptors are neither registered nor passed on to the dialog data.
                if (isBlacklistConnectionObfuscated(blacklistDesc)) {
                    continue;
                }
                final String blacklistId = getPcRegistryService().addBlacklistTempData(blacklistDesc);
                addedBlacklists.put(blacklistId, blacklistDesc);
            }
        }

        return addedBlacklists;
    }

    /**
     * The steps run in order: copy the reused item, read the item currently in the registry,
     * unregister that item's detectors, store the copy, then register the copy's detectors. The
     * old item must be read before setFilterItem replaces it, or its detectors could no longer be
     * unregistered. The registry keeps the copyItem result, not the project's own item.
     */
    private void addFiltersInPcRegistry(final FiltersProjectConfigurationItem reusedProjectFilterItem) {
        final FiltersProjectConfigurationItem filterItem = getProjectManager()
                .copyItem(reusedProjectFilterItem);
        FiltersProjectConfigurationItem oldFilterItem = getPcRegistryService().getFilterItem();
        getCloneableRegisterService().unregisterCloneableContentDetectors(oldFilterItem);
        getPcRegistryService().setFilterItem(filterItem);
        getCloneableRegisterService().registerCloneableContentDetectors(filterItem);
    }

    private Map<String, GlossaryConnectionDescriptor> addGlossariesInPcRegistry(List<BlProject> blProjects) {

        final Map<String, GlossaryConnectionDescriptor> addedGlossaries = new HashMap<>();

        for (final BlProject blProject : blProjects) {
            final GlossaryProjectConfigurationItem glossaryItem = blProject
                    .getProjectConfigurationItem(GlossaryProjectConfigurationItem.class);

            for (final GlossaryConnectionDescriptor glossaryDesc : glossaryItem.getGlossaryConnectionDescriptors()) {
                if (isGlossaryConnectionObfuscated(glossaryDesc)) {
                    continue;
                }
                final String glossaryId = getPcRegistryService().addGlossaryTempData(glossaryDesc);
                addedGlossaries.put(glossaryId, glossaryDesc);
            }
        }

        return addedGlossaries;
    }

    private Map<String, TmConnectionDescriptor> addTmsInPcRegistry(List<BlProject> blProjects) {

        final Map<String, TmConnectionDescriptor> addedTms = new HashMap<>();

        for (final BlProject blProject : blProjects) {
            final TmProjectConfigurationItem tmItem = blProject
                    .getProjectConfigurationItem(TmProjectConfigurationItem.class);

            final Collection<TmConnectionDescriptor> tmDescriptors = tmItem.getTmConnectionDescriptors();
            for (final TmConnectionDescriptor tmDesc : tmDescriptors) {
                if (isTmConnectionObfuscated(tmDesc)) {
                    continue;
                }
                final String tmId = getPcRegistryService().addTmTempData(tmDesc);
                addedTms.put(tmId, tmDesc);
            }
        }

        return addedTms;
    }

    /**
     * Only the project id is validated. Null and empty both fail, and the check runs before any
     * flag is read, so even a cancel request must carry an id.
     */
    private void checkParameters(final PcReuseProjectParameter param) {
        if (StringUtils.isEmpty(param.getMlProjectId())) {
            throw new ControllerServiceException(ML_PROJECT_ID_NULL);
        }
    }

    private synchronized CloneableFiltersRegisterService getCloneableRegisterService() {
        return _cloneableRegisterService;
    }

    /**
     * Fails with a ControllerServiceException naming the id instead of returning null, so callers
     * can use the result directly.
     */
    private MlProject getMlProject(String mlProjectId) {
        final ProjectManagerService projectManager = getProjectManager();
        MlProject mlProject = projectManager.getMlProject(mlProjectId);

        if (mlProject == null) {
            final String message = String.format(ML_PROJECT_NULL, mlProjectId);
            throw new ControllerServiceException(message);
        }

        return mlProject;
    }

    private synchronized PcRegistryService getPcRegistryService() {
        return _pcRegistryService;
    }

    private ProjectManagerService getProjectManager() {
        return ContextHolder.getContext().getProjectManager();
    }

    private boolean isBlacklistConnectionObfuscated(BlacklistConnectionDescriptor blacklistDesc) {
        boolean isObfuscated = false;
        if (blacklistDesc instanceof HttpBlacklistConnectionDescriptor) {
            final HttpBlacklistConnectionDescriptor httpBlacklistConnectionDescriptor = (HttpBlacklistConnectionDescriptor) blacklistDesc;
            isObfuscated = httpBlacklistConnectionDescriptor.isUseObfuscatedUrl();
        }
        return isObfuscated;
    }

    private boolean isGlossaryConnectionObfuscated(GlossaryConnectionDescriptor glossaryDesc) {
        boolean isObfuscated = false;
        if (glossaryDesc instanceof HttpGlossaryConnectionDescriptor) {
            final HttpGlossaryConnectionDescriptor httpGlossaryConnectionDescriptor = (HttpGlossaryConnectionDescriptor) glossaryDesc;
            isObfuscated = httpGlossaryConnectionDescriptor.isUseObfuscatedUrl();
        }
        return isObfuscated;
    }

    private boolean isTmConnectionObfuscated(TmConnectionDescriptor tmDesc) {
        boolean isObfuscated = false;
        if (tmDesc instanceof GlTmConnectionDescriptor) {
            final GlTmConnectionDescriptor glTmConnectionDescriptor = (GlTmConnectionDescriptor) tmDesc;
            isObfuscated = glTmConnectionDescriptor.isUseObfuscatedUrl();
        } else if (tmDesc instanceof HttpTmConnectionDescriptor) {
            final HttpTmConnectionDescriptor httpTmConnectionDescriptor = (HttpTmConnectionDescriptor) tmDesc;
            isObfuscated = httpTmConnectionDescriptor.isUseObfuscatedUrl();
        }
        return isObfuscated;
    }

    /**
     * Parks the parameter with a ClearPcRegistryPreprocessor in the pending pool under the current
     * command id. It then shows a warning whose id ties the user's answer back to that pending
     * item. The order of the button array fixes the key indices the preprocessor switches on.
     */
    private void openAreYouSureDialog(PcReuseProjectParameter param) {

        final PendingItemHolder pendingItemHolder = new PendingItemHolder(getCommandId(), param,
                new ClearPcRegistryPreprocessor());
        final String pendStringId = getPendingPoolService().addPendingItem(pendingItemHolder);

        displayMessage(new WuiMessageDialogParam(pendStringId, ExecutorCallType.CONTROLLER,
                WuiMessageDialogParam.DialogType.WARNING, TITLE_REUSE_PROJECT_VIEWABLE,
                MESSAGE_REUSE_PROJECT_VIEWABLE, true, false, new String[] {
                        WuiMessageDialogParam.YES_BUTTON_VIEWABLE, WuiMessageDialogParam.NO_BUTTON_VIEWABLE }));
    }

    /**
     * Groups the registered blacklists by the project target locale that
     * findMatchingLocaleInSupportedLocales pairs with each descriptor's target locale. Example:
     * two blacklists matched to the same project locale end up in one list under that key. Each
     * entry is marked valid. If the matcher returned null, HashMap would accept it as a key and
     * those entries would share a null group.
     */
    private Map<Locale, List<BlacklistDialogData>> prepareBlacklists(List<Locale> projectTargetLocales,
            Map<String, BlacklistConnectionDescriptor> projectBlacklists,
            ProjectLocalesChecker projectLocalesChecker) {

        final Map<Locale, List<BlacklistDialogData>> blacklists = new HashMap<>();

        final boolean isValid = true;

        for (Map.Entry<String, BlacklistConnectionDescriptor> projBlacklist : projectBlacklists.entrySet()) {
            final String id = projBlacklist.getKey();
            final BlacklistConnectionDescriptor descriptor = projBlacklist.getValue();
            final Locale blacklistTargetLocale = descriptor.getTargetLocale();
            Locale appropriateTargetLocale = projectLocalesChecker.findMatchingLocaleInSupportedLocales(
                    projectTargetLocales, blacklistTargetLocale);
            // Creates the list the first time a locale is seen; the get below then always finds a
            // list.
            blacklists.computeIfAbsent(appropriateTargetLocale, k -> new ArrayList<>());
            final BlacklistDialogData blacklistData = new BlacklistDialogData(id, descriptor, isValid);
            blacklists.get(appropriateTargetLocale).add(blacklistData);
        }

        return blacklists;
    }

    /**
     * Builds the three locale groupings with one shared ProjectLocalesChecker, then assembles the
     * full dialog map. The map carries clear set to true, the reused project id, its source and
     * target locales, the filters, and every available language sorted by name.
     */
    private Map<String, Object> prepareDialogData(String mlProjectId, Locale sourceLocale,
            List<Locale> targetLocales, Map<String, BlacklistConnectionDescriptor> projBlacklists,
            Map<String, GlossaryConnectionDescriptor> projGlossaries, Map<String, TmConnectionDescriptor> projTms,
            Map<String, FilterDescriptor> projFilters) {

        final ProjectLocalesChecker projectLocalesChecker = new ProjectLocalesChecker();

        final Map<Locale, List<BlacklistDialogData>> blacklists = prepareBlacklists(targetLocales, projBlacklists,
                projectLocalesChecker);
        final Map<java.util.AbstractMap.SimpleEntry<Locale, Locale>, List<GlossaryDialogData>> glossaries = prepareGlossaries(
                sourceLocale, targetLocales, projGlossaries, projectLocalesChecker);
        final Map<java.util.AbstractMap.SimpleEntry<Locale, Locale>, List<TmDialogData>> tms = prepareTms(sourceLocale,
                targetLocales, projTms, projectLocalesChecker);

        final boolean clear = true;
        final PcDialogDataBuilder pcDialogBuilder = new PcDialogDataBuilder().setClear(clear)
                .setReuseMlProjectId(mlProjectId).setBlacklists(blacklists).setGlossaries(glossaries).setTms(tms)
                .setFilters(projFilters).setSourceLocale(sourceLocale).setTargetLocales(targetLocales)
                .setAllAvailableLocales(LocaleUtils.getAvailableLanguagesSortedByName());

        return pcDialogBuilder.build();
    }

    /**
     * Keys each glossary by a (project source locale, matched target locale) pair. SimpleEntry
     * compares both halves in equals and hashCode, so glossaries matched to the same pair share
     * one list. The source half is always the project's source locale, never the descriptor's.
     * Example: with project source S, a glossary matched to target T is listed under (S, T).
     */
    private Map<java.util.AbstractMap.SimpleEntry<Locale, Locale>, List<GlossaryDialogData>> prepareGlossaries(
            Locale projectSourceLocale, List<Locale> projectTargetLocales,
            Map<String, GlossaryConnectionDescriptor> projectGlossaries, ProjectLocalesChecker projectLocalesChecker) {

        final Map<java.util.AbstractMap.SimpleEntry<Locale, Locale>, List<GlossaryDialogData>> glossaries = new HashMap<>();

        final boolean isValid = true;

        for (Map.Entry<String, GlossaryConnectionDescriptor> projGlossary : projectGlossaries.entrySet()) {
            final String id = projGlossary.getKey();
            final GlossaryConnectionDescriptor descriptor = projGlossary.getValue();
            final Locale glossaryTargetLocale = descriptor.getTargetLocale();
            Locale appropriateTargetLocale = projectLocalesChecker.findMatchingLocaleInSupportedLocales(
                    projectTargetLocales, glossaryTargetLocale);
            final java.util.AbstractMap.SimpleEntry<Locale, Locale> localePairDirection = new java.util.AbstractMap.SimpleEntry<>(
                    projectSourceLocale, appropriateTargetLocale);
            glossaries.computeIfAbsent(localePairDirection, k -> new ArrayList<>());
            final GlossaryDialogData glossaryData = new GlossaryDialogData(id, descriptor, isValid);
            glossaries.get(localePairDirection).add(glossaryData);
        }

        return glossaries;
    }

    /**
     * Same grouping as prepareGlossaries, applied to the TM entries: each is keyed by the project
     * source and its matched project target, and each is marked valid.
     */
    private Map<java.util.AbstractMap.SimpleEntry<Locale, Locale>, List<TmDialogData>> prepareTms(
            Locale projectSourceLocale, List<Locale> projectTargetLocales,
            Map<String, TmConnectionDescriptor> projectTms, ProjectLocalesChecker projectLocalesChecker) {

        final Map<java.util.AbstractMap.SimpleEntry<Locale, Locale>, List<TmDialogData>> tms = new HashMap<>();

        final boolean isValid = true;

        for (Map.Entry<String, TmConnectionDescriptor> projTm : projectTms.entrySet()) {
            final String id = projTm.getKey();
            final TmConnectionDescriptor descriptor = projTm.getValue();
            final Locale tmTargetLocale = descriptor.getTargetLocale();
            Locale appropriateTargetLocale = projectLocalesChecker.findMatchingLocaleInSupportedLocales(
                    projectTargetLocales, tmTargetLocale);
            final java.util.AbstractMap.SimpleEntry<Locale, Locale> localePairDirection = new java.util.AbstractMap.SimpleEntry<>(
                    projectSourceLocale, appropriateTargetLocale);
            tms.computeIfAbsent(localePairDirection, k -> new ArrayList<>());
            final TmDialogData tmData = new TmDialogData(id, descriptor, isValid);
            tms.get(localePairDirection).add(tmData);
        }

        return tms;
    }

    /**
     * getMlProject runs first, so an unknown id throws before the registry is touched. The
     * registry is cleared before the new descriptors are added, so entries from an earlier reuse
     * are not mixed in. The filter item is replaced before provideAllAvailableFilters reads the
     * registry's filter ids.
     */
    private void proceedToUseProjectForCreation(final String mlProjectId) {

        final MlProject mlProject = getMlProject(mlProjectId);

        final Locale projectSourceLocale = mlProject.getSourceLocale();
        final List<Locale> projectTargetLocales = mlProject.getTargetLocales();

        getPcRegistryService().clear();
        final List<BlProject> blProjects = mlProject.getBlProjects();

        final Map<String, BlacklistConnectionDescriptor> projBlacklists = addBlacklistsInPcRegistry(blProjects);
        final Map<String, GlossaryConnectionDescriptor> projGlossaries = addGlossariesInPcRegistry(blProjects);
        final Map<String, TmConnectionDescriptor> projTms = addTmsInPcRegistry(blProjects);

        FiltersProjectConfigurationItem filtersItem = mlProject
                .getProjectConfigurationItem(FiltersProjectConfigurationItem.class);
        // addFiltersInPcRegistry stores a copy of the reused filter item, unregisters the detectors
        // of the item it replaces and registers those of the stored copy.
        addFiltersInPcRegistry(filtersItem);
        final Map<String, FilterDescriptor> projFilters = provideAllAvailableFilters();

        final Map<String, Object> dialogData = prepareDialogData(mlProjectId, projectSourceLocale, projectTargetLocales,
                projBlacklists, projGlossaries, projTms, projFilters);

        updatePcDialog(dialogData);
    }

    /**
     * Maps each filter id the registry reports to the descriptor the registry returns for it; no
     * ids give an empty map.
     */
    private Map<String, FilterDescriptor> provideAllAvailableFilters() {

        final Map<String, FilterDescriptor> allFilterDescriptorsPerFilterId = new HashMap<>();

        for (String filterId : getPcRegistryService().getFilterIds()) {
            allFilterDescriptorsPerFilterId.put(filterId, getPcRegistryService().getFilter(filterId));
        }

        return allFilterDescriptorsPerFilterId;
    }

    /**
     * Setters and getters of both services synchronize on the controller instance, so a service
     * swapped in or out by the add and remove hooks is visible to the thread handling a request.
     */
    private synchronized void setCloneableFiltersRegisterService(
            final CloneableFiltersRegisterService cloneableFiltersRegisterService) {
        this._cloneableRegisterService = cloneableFiltersRegisterService;
    }

    private synchronized void setPcRegistryService(PcRegistryService pcRegistryService) {
        this._pcRegistryService = pcRegistryService;
    }

    /**
     * Fetches the init data of the PROJECT_CREATION dialog, applies the given data to the
     * WuiDialog held by the element holder, then records the dialog state.
     */
    private void updatePcDialog(Map<String, Object> dialogData) {
        final InitDialogData initDialogData = getInitDialogDataCollector()
                .getInitDialogData(FrequentDialog.PROJECT_CREATION);
        final WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
        updateDialog(dialog, dialogData, initDialogData);
        createState(dialog);
    }

    /**
     * Checks the activation map against PC_REUSE_PROJECT before saving the command id.
     */
    @Override
    protected void activate(Map<String, Object> map) {
        validateCommandId(ProjectCreatorCommandIds.PC_REUSE_PROJECT, map);
        saveCommandId(map);
    }

    /**
     * Injection hook; delegates to the synchronized setter.
     */
    protected void addCloneableFiltersRegisterService(
            final CloneableFiltersRegisterService cloneableFiltersRegisterService) {
        setCloneableFiltersRegisterService(cloneableFiltersRegisterService);
    }

    /**
     * Injection hook for the registry service; delegates to the synchronized setter.
     */
    protected void addPcRegistryService(final PcRegistryService service) {
        setPcRegistryService(service);
    }

    /**
     * Cancel is tested before force, so a parameter with both flags set is treated as a cancel.
     * Every branch returns the same empty model with the "simpleWuiView" view, because the dialog
     * itself is updated through updatePcDialog or displayMessage.
     */
    @Override
    protected ModelAndView internalHandle(Object parameter) {

        final PcReuseProjectParameter param = (PcReuseProjectParameter) parameter;

        checkParameters(param);

        if (param.isCancelReuseProject()) {
            // The reset dialog data carries only an empty reuse id, so the dialog no longer points
            // at a reused project.
            final Map<String, Object> dialogData = new PcDialogDataBuilder().setReuseMlProjectId("") //$NON-NLS-1$
                    .build();
            updatePcDialog(dialogData);
        } else {
            final UpdatableConfigurationItemHolder configItemHolder = getProjectManager()
                    .getCurrentApplicationConfigurationItemHolder();
            // CHECKSTYLE:OFF
            final WarningsConfigurationItem warningsItem = configItemHolder
                    .getProjectConfigurationItem(WarningsConfigurationItem.class);
            // CHECKSTYLE:ON
            final boolean forceReuseProject = param.isForceReuseProject();
            // With the preference off, reuse proceeds even on the first request, with no warning.
            final boolean dontShowWarning = !warningsItem.isShowPcReuseProjectWarn();

            if (forceReuseProject || dontShowWarning) {
                proceedToUseProjectForCreation(param.getMlProjectId());
            } else {
                openAreYouSureDialog(param);
            }
        }

        return new ModelAndView(new HashMap<>(), "simpleWuiView"); //$NON-NLS-1$
    }

    /**
     * Clears the field only when the given service equals the current one, so removing an older
     * instance leaves a newer one in place. The argument must not be null, since equals is called
     * on it.
     */
    protected void removeCloneableFiltersRegisterService(final CloneableFiltersRegisterService service) {
        if (service.equals(getCloneableRegisterService())) {
            setCloneableFiltersRegisterService(null);
        }
    }

    /**
     * Same rule as removeCloneableFiltersRegisterService: only the matching registry service is
     * cleared, and the argument must not be null.
     */
    protected void removePcRegistryService(final PcRegistryService service) {
        if (service.equals(getPcRegistryService())) {
            setPcRegistryService(null);
        }
    }

}
