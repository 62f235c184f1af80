/*
 * Adds the translation memories of an existing multilingual project to the project-creation
 * dialog. longProcess validates the project and its locales, then gathers the TM descriptors from
 * the bilingual projects whose target locale the new project supports. It skips TMs whose URL is
 * already in the dialog and renames copies whose name clashes. Each copy is registered in the
 * PcRegistryService and grouped by locale pair, and the creation dialog is refreshed. The injected
 * registry and TM services are read and written only through synchronized accessors.
 */
package org.brarimex.editor.project.desktop.creation.tm;

import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.brarimex.editor.actions.commons.AbstractWuiAction;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.browserwindow.services.FrequentDialog;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.commons.unique.UniqueIdGenerator;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.project.desktop.creation.PcDialogDataBuilder;
import org.brarimex.editor.project.desktop.creation.model.TmDialogData;
import org.brarimex.editor.project.desktop.services.creation.PcRegistryService;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.ProjectLocalesChecker;
import org.brarimex.editor.tm.services.TmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmProjectConfigurationItem;
import org.brarimex.editor.tm.services.TmService;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.foundation.locale.Locale;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PcAddProjectTmsAction extends AbstractWuiAction {
    private static final Logger LOG = LoggerFactory.getLogger(PcAddProjectTmsAction.class);

    /**
     * Messages for ActionServiceException and for the log; only TMS_ALREADY_ADDED_VIEWABLE is
     * loaded from the Messages bundle.
     */
    protected static final String ALREADY_ADDED_TM_IDS_PARAMETER_NULL =
            "Parameter alreadyAddedTmIds is null."; //$NON-NLS-1$
    protected static final String DILAOG_ID_PARAMETER_NULL =
            "Parameter dialogId is null."; //$NON-NLS-1$
    protected static final String ML_PROJECT_ID_PARAMETER_NULL =
            "Parameter mlProjectId is null."; //$NON-NLS-1$
    protected static final String ML_PROJECT_IS_NULL =
            "There is no mlProject with a specified mlProjectId (%s)"; //$NON-NLS-1$
    protected static final String NO_PROJECT_TM = "Project doesn't have TMs."; //$NON-NLS-1$
    protected static final String NON_MATCHING_SOURCE_LOCALE =
            "tmSourceLocale doesn't match with projectSourceLocale."; //$NON-NLS-1$
    protected static final String NON_MATCHING_TARGET_LOCALES =
            "tmTargetLocale doesn't match with projectTargetLocale."; //$NON-NLS-1$
    protected static final String PRIMARY_TM_IDS_PARAMETER_NULL =
            "Parameter primaryTmIds is null."; //$NON-NLS-1$
    protected static final String PROJECT_SOURCE_LOCALE_INVALID =
            "%s projectSourceLocale is invalid."; //$NON-NLS-1$
    protected static final String PROJECT_SOURCE_LOCALE_NULL =
            "Parameter projectSourceLocale is null."; //$NON-NLS-1$
    protected static final String PROJECT_TARGET_LOCALES_INVALID =
            "%s projectTargetLocale is invalid."; //$NON-NLS-1$
    protected static final String PROJECT_TARGET_LOCALES_NULL =
            "Parameter projectTargetLocales is null or empty."; //$NON-NLS-1$
    protected static final String TMS_ALREADY_ADDED_VIEWABLE =
            Messages.getString("PcAddProjectTmsAction.0"); //$NON-NLS-1$

    private PcRegistryService _pcRegistryService;
    private TmService _tmService;

    @Override
    public Class<?> getParameterClass() {
        return PcAddProjectTmsParameter.class;
    }

    /**
     * Returns the newly registered copies keyed by the id the registry assigned. It also adds each
     * source URL to alreadyAddedTmUrls as it goes, so a later descriptor in tms with the same URL
     * is skipped.
     */
    private Map<String, TmConnectionDescriptor> addTmsInPcRegistry(List<TmConnectionDescriptor> tms,
                                                                   Set<String> alreadyAddedTmUrls,
                                                                   Set<String> alreadyAddedTmNames,
                                                                   List<Locale> projectTargetLocales,
                                                                   ProjectLocalesChecker projectLocalesChecker,
                                                                   Map<Locale, Boolean> primaryTmExistPerTargetLocales) {
        Map<String, TmConnectionDescriptor> addedTms = new HashMap<>();

        for (TmConnectionDescriptor tmDesc : tms) {
            // Duplicates are detected by URL, not by name, so the same TM reached through two
            // bilingual projects is added only once per run.
            if (!alreadyAddedTmUrls.contains(tmDesc.getUrl())) {
                // The copy, not the project's own descriptor, is renamed, demoted and registered,
                // so the bilingual project's configuration is left untouched.
                TmConnectionDescriptor descriptorCopy = getTmService().replicateDescriptor(tmDesc);

                String tmName = descriptorCopy.getSymbolicName();

                // Only names of TMs already in the dialog are checked; for example, a new TM named
                // "Main" when "Main" is already listed gets a generated suffix.
                if (alreadyAddedTmNames.contains(tmName)) {
                    tmName = generateUniqueTmName(alreadyAddedTmNames, tmName);
                    descriptorCopy.setSymbolicName(tmName);
                }

                // The matched project target locale, not the TM's own target locale, is the key
                // used in primaryTmExistPerTargetLocales, which holds an entry for every project
                // target locale.
                Locale matchingTargetLocale = projectLocalesChecker
                        .findMatchingLocaleInSupportedLocales(projectTargetLocales, descriptorCopy.getTargetLocale());

                // if descriptor is primary and primary TM for specific target locale already exist
                // set as not primary to avoid having more than one primary TM for same localePairDirection
                descriptorCopy.setPrimary(descriptorCopy.isPrimary() &&
                                          !primaryTmExistPerTargetLocales.get(matchingTargetLocale).booleanValue());

                String tmId = getPcRegistryService().addTmTempData(descriptorCopy);
                addedTms.put(tmId, descriptorCopy);
                // The original descriptor's URL is recorded, matching the URLs gathered from the
                // registry by prepareAlreadyAddedTms.
                alreadyAddedTmUrls.add(tmDesc.getUrl());
            }
        }
        return addedTms;
    }

    /**
     * True if at least one TM URL is not yet in the dialog.
     */
    private boolean checkAreTmsAppropriateToAdd(List<TmConnectionDescriptor> tms, Set<String> alreadyAddedTmUrls) {
        // When nothing has been added yet this starts as true, so an empty tms list still passes
        // and the action goes on to close and refresh the dialogs with no new TMs.
        boolean haveTmsToAdd = alreadyAddedTmUrls.isEmpty();
        for (TmConnectionDescriptor tm : tms) {
            if (!alreadyAddedTmUrls.contains(tm.getUrl())) {
                haveTmsToAdd = true;
                break;
            }
        }
        return haveTmsToAdd;
    }

    /**
     * Closes the dialog whose id came in the parameter, via the inherited atomicCloseDialog.
     */
    private void closeAddProjectTmsDialog(String dialogId) {
        WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
        atomicCloseDialog(dialog, dialogId);
    }

    /**
     * Appends successive ids from a fresh UniqueIdGenerator to tmName until the result is not
     * among the names already in the dialog.
     */
    private String generateUniqueTmName(Set<String> alreadyAddedTmNames, String tmName) {

        UniqueIdGenerator uniqueIdGenerator = new UniqueIdGenerator();

        String uniqueName;

        do {
            uniqueName = tmName + uniqueIdGenerator.getNextId();
        } while (alreadyAddedTmNames.contains(uniqueName));

        return uniqueName;
    }

    private synchronized PcRegistryService getPcRegistryService() {
        return _pcRegistryService;
    }

    private synchronized TmService getTmService() {
        return _tmService;
    }

    /**
     * Fills the two sets from the registry descriptors of the given ids. The returned map is
     * always empty, and longProcess does not use it.
     */
    private Map<String, String> prepareAlreadyAddedTms(List<String> alreadyAddedTmIds,
                                                       Set<String> alreadyAddedTmUrls,
                                                       Set<String> alreadyAddedTmNames) {
        Map<String, String> tms = new HashMap<>();

        for (String id : alreadyAddedTmIds) {
            TmConnectionDescriptor desc = getPcRegistryService().getTmDescriptor(id);
            alreadyAddedTmUrls.add(desc.getUrl());
            alreadyAddedTmNames.add(desc.getSymbolicName());
        }

        return tms;
    }

    /**
     * Builds a flag per project target locale telling whether a primary TM already exists for it.
     * Example: targets [de, fr] with one primary TM targeting de gives {de: TRUE, fr: FALSE}.
     */
    private Map<Locale, Boolean> prepareTmPriorityPerTargetLocale(List<String> primaryTmIds,
                                                                  List<Locale> projectTargetLocales,
                                                                  ProjectLocalesChecker projectLocalesChecker) {
        Map<Locale, Boolean> primaryTmExistPerTargetLocales = new HashMap<>();
        for (String tmId : primaryTmIds) {
            // primary TM should exist
            TmConnectionDescriptor tm = getPcRegistryService().getTmDescriptor(tmId);
            Locale matchingTargetLocale = projectLocalesChecker
                    .findMatchingLocaleInSupportedLocales(projectTargetLocales, tm.getTargetLocale());
            // The TRUE pass has to come first; the second loop's computeIfAbsent then fills only
            // locales still missing and never turns a TRUE back to FALSE.
            primaryTmExistPerTargetLocales.computeIfAbsent(matchingTargetLocale, v -> Boolean.TRUE);
        }

        // add also those locales which are not included in primaryTmIds
        for (Locale targetLocale : projectTargetLocales) {
            primaryTmExistPerTargetLocales.computeIfAbsent(targetLocale, v -> Boolean.FALSE);
        }

        return primaryTmExistPerTargetLocales;
    }

    /**
     * Groups the added TMs by (projectSourceLocale, matched target locale) for the dialog. Within
     * this batch it keeps at most one primary per target locale: the first primary met while
     * iterating the HashMap, whose order is not fixed, stays primary, and any later one targeting
     * the same locale is demoted.
     */
    private Map<SimpleEntry<Locale, Locale>, List<TmDialogData>> prepareTms(Locale projectSourceLocale,
                                                                            List<Locale> projectTargetLocales,
                                                                            Map<String, TmConnectionDescriptor> addedTms,
                                                                            ProjectLocalesChecker projectLocalesChecker) {

        Map<SimpleEntry<Locale, Locale>, List<TmDialogData>> tms = new HashMap<>();
        List<Locale> localeOfAddedPrimaryTm = new ArrayList<>();
        // Every entry built here is passed the same true flag.
        boolean isValid = true;

        for (Entry<String, TmConnectionDescriptor> tm : addedTms.entrySet()) {
            String id = tm.getKey();
            TmConnectionDescriptor desc = tm.getValue();
            Locale tmTargetLocale = desc.getTargetLocale();

            Locale appropriateTargetLocale = projectLocalesChecker
                    .findMatchingLocaleInSupportedLocales(projectTargetLocales, tmTargetLocale);

            SimpleEntry<Locale, Locale> localePairDirection =
                    new SimpleEntry<>(projectSourceLocale, appropriateTargetLocale);

            // Creates the list for a locale pair on first sight so the add below always has a list
            // to append to.
            tms.computeIfAbsent(localePairDirection, v -> new ArrayList<>());

            if (localeOfAddedPrimaryTm.contains(appropriateTargetLocale)) {
                desc.setPrimary(false);
            } else if (desc.isPrimary()) {
                localeOfAddedPrimaryTm.add(appropriateTargetLocale);
            }

            TmDialogData tmData = new TmDialogData(id, desc, isValid);
            tms.get(localePairDirection).add(tmData);
        }

        return tms;
    }

    /**
     * For each target locale of the multilingual project that the new project's target locales
     * contain, collects that locale's bilingual project, in the multilingual project's locale
     * order.
     */
    private List<BlProject> provideBlProjectsWithSupportedLocales(MlProject mlProject,
                                                                  List<Locale> targetLocales,
                                                                  ProjectLocalesChecker projectLocalesChecker) {
        List<BlProject> supportedBlProjects = new ArrayList<>();

        for (Locale mlTargetLocale : mlProject.getTargetLocales()) {
            if (projectLocalesChecker.isLocaleContaintedInSupportedLocales(targetLocales, mlTargetLocale)) {
                BlProject blProject = mlProject.getBlProject(mlTargetLocale);
                supportedBlProjects.add(blProject);
            }
        }

        return supportedBlProjects;
    }

    /**
     * Looks the project up through the project manager in the global context and throws when no
     * project has that id.
     */
    private MlProject provideMlProject(String projectId) {
        ProjectManagerService projectManager = ContextHolder.getContext().getProjectManager();
        MlProject mlProject = projectManager.getMlProject(projectId);

        if (mlProject == null) {
            throw new ActionServiceException(String.format(ML_PROJECT_IS_NULL, projectId));
        }
        return mlProject;
    }

    private synchronized void setPcRegistryService(PcRegistryService pcRegistryService) {
        _pcRegistryService = pcRegistryService;
    }

    private synchronized void setTmService(TmService tmService) {
        _tmService = tmService;
    }

    /**
     * Sends only the TM groups to the PROJECT_CREATION dialog. Its id comes from the init dialog
     * data, not from the parameter, which identifies the add-TMs dialog. createState then records
     * the dialog's state.
     */
    private void updatePcDialog(Locale sourceLocale, List<Locale> targetLocales,
                                Map<String, TmConnectionDescriptor> addedTms,
                                ProjectLocalesChecker projectLocalesChecker) {
        Map<SimpleEntry<Locale, Locale>, List<TmDialogData>> tms =
                prepareTms(sourceLocale, targetLocales, addedTms, projectLocalesChecker);
        PcDialogDataBuilder pcDialogBuilder = new PcDialogDataBuilder()
                                                                       .setTms(tms);

        Map<String, Object> updateDialogMap = pcDialogBuilder.build();

        InitDialogData initDialogData =
                getInitDialogDataCollector().getInitDialogData(FrequentDialog.PROJECT_CREATION);

        WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
        dialog.updateDialog(initDialogData.getDialogId(), updateDialogMap);
        createState(dialog);
    }

    /**
     * The add and remove methods below let the services be supplied and withdrawn while the action
     * exists; all go through the synchronized setters.
     */
    protected void addPcRegistryService(PcRegistryService service) {
        setPcRegistryService(service);
    }

    protected void addTmService(TmService service) {
        setTmService(service);
    }

    @Override
    protected void checkParameter(Object parameter) throws ActionServiceException {
        PcAddProjectTmsParameter param = (PcAddProjectTmsParameter) parameter;

        if (param.getAlreadyAddedTmIds() == null) {
            throw new ActionServiceException(ALREADY_ADDED_TM_IDS_PARAMETER_NULL);
        }

        if (param.getDialogId() == null) {
            throw new ActionServiceException(DILAOG_ID_PARAMETER_NULL);
        }

        if (param.getMlProjectId() == null) {
            throw new ActionServiceException(ML_PROJECT_ID_PARAMETER_NULL);
        }

        if (param.getProjectSourceLocale() == null) {
            throw new ActionServiceException(PROJECT_SOURCE_LOCALE_NULL);
        }

        String sourceLocaleCode = param.getProjectSourceLocale();
        if (sourceLocaleCode == null) {
            throw new ActionServiceException(PROJECT_SOURCE_LOCALE_NULL);
        }
        if (!Locale.checkLocale(sourceLocaleCode)) {
            String message = String.format(PROJECT_SOURCE_LOCALE_INVALID, sourceLocaleCode);
            throw new ActionServiceException(message);
        }

        // CollectionUtils.isEmpty treats both null and an empty list as missing.
        if (CollectionUtils.isEmpty(param.getProjectTargetLocales())) {
            throw new ActionServiceException(PROJECT_TARGET_LOCALES_NULL);
        }
        for (String locale : param.getProjectTargetLocales()) {
            if (!Locale.checkLocale(locale)) {
                String message = String.format(PROJECT_TARGET_LOCALES_INVALID, locale);
                throw new ActionServiceException(message);
            }
        }

        if (param.getPrimaryTmIds() == null) {
            throw new ActionServiceException(PRIMARY_TM_IDS_PARAMETER_NULL);
        }
    }

    /**
     * Steps
     * 1.Get all TMs from the project's bilingual projects with supported target locales.
     * 2.Iterate over all TMs not added yet and create new TMs with the TmService.replicateDescriptor() method,
     * so each of the TMs has a unique tmId, then update the project creation dialog.
     *
     * @throws ActionServiceException
     */
    @Override
    protected void longProcess(ProgressActionData progressActionData) throws ActionServiceException {

        PcAddProjectTmsParameter param = (PcAddProjectTmsParameter) progressActionData.getActionParam();
        ProjectLocalesChecker projectLocalesChecker = new ProjectLocalesChecker();

        String projectId = param.getMlProjectId();
        MlProject mlProject = provideMlProject(projectId);

        Locale projectSourceLocale = Locale.makeLocale(param.getProjectSourceLocale());

        // The source locale sent by the dialog has to match the multilingual project's source
        // locale as ProjectLocalesChecker decides.
        if (!projectLocalesChecker.singlePairLocalesMatchCheck(projectSourceLocale, mlProject.getSourceLocale())) {
            throw new ActionServiceException(NON_MATCHING_SOURCE_LOCALE);
        }

        List<Locale> projectTargetLocales = new ArrayList<>();
        param.getProjectTargetLocales().forEach(localeCode -> projectTargetLocales.add(Locale.makeLocale(localeCode)));

        List<BlProject> supportedBlProjects =
                provideBlProjectsWithSupportedLocales(mlProject, projectTargetLocales, projectLocalesChecker);

        // Fails when none of the project's target locales is supported by the new project, since
        // then there is no bilingual project to take TMs from.
        if (supportedBlProjects.isEmpty()) {
            throw new ActionServiceException(NON_MATCHING_TARGET_LOCALES);
        }

        Set<String> alreadyAddedTmUrls = new HashSet<>();
        Set<String> alreadyAddedTmNames = new HashSet<>();
        prepareAlreadyAddedTms(param.getAlreadyAddedTmIds(), alreadyAddedTmUrls, alreadyAddedTmNames);

        Map<Locale, Boolean> primaryTmExistPerTargetLocales =
                prepareTmPriorityPerTargetLocale(param.getPrimaryTmIds(), projectTargetLocales, projectLocalesChecker);

        List<TmConnectionDescriptor> tms = provideProjectTms(supportedBlProjects);

        boolean haveTmsToAdd = checkAreTmsAppropriateToAdd(tms, alreadyAddedTmUrls);

        if (!haveTmsToAdd) {
            // Unlike the other failures, this one uses a bundle message and passes the extra true
            // argument.
            throw new ActionServiceException(TMS_ALREADY_ADDED_VIEWABLE, true);
        }

        Map<String, TmConnectionDescriptor> addedTms = addTmsInPcRegistry(tms, alreadyAddedTmUrls, alreadyAddedTmNames,
                                                                          projectTargetLocales, projectLocalesChecker,
                                                                          primaryTmExistPerTargetLocales);

        // The add-TMs dialog is closed only once the copies are registered, and the creation
        // dialog is refreshed afterwards.
        closeAddProjectTmsDialog(param.getDialogId());

        updatePcDialog(projectSourceLocale, projectTargetLocales, addedTms, projectLocalesChecker);
    }

    /**
     * Collects the descriptors of each bilingual project's TM configuration item, in project order
     * and without removing duplicates. Duplicate URLs are handled later when adding.
     */
    protected List<TmConnectionDescriptor> provideProjectTms(List<BlProject> blProjects) {
        List<TmConnectionDescriptor> tmList = new ArrayList<>();

        for (BlProject blProject : blProjects) {
            TmProjectConfigurationItem item =
                    blProject.getProjectConfigurationItem(TmProjectConfigurationItem.class);
            Collection<TmConnectionDescriptor> blProjectTms = item.getTmConnectionDescriptors();

            blProjectTms.forEach(tmList::add);
        }

        // An empty result is only logged; it is still returned, and the caller decides what to do
        // with it.
        if (tmList.isEmpty()) {
            LOG.warn(NO_PROJECT_TM);
        }

        return tmList;
    }

    /**
     * A service is cleared only when it equals the one currently held, so withdrawing some other
     * instance does not remove the active service.
     */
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
