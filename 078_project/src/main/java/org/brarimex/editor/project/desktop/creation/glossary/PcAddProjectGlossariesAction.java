/*
 * Adds the glossaries of an existing multilingual project to the project-creation dialog. After
 * checkParameter validates the request, longProcess loads the project and checks that its source
 * locale matches the requested one. It then keeps the sub-projects whose target locale was
 * requested and gathers their glossary descriptors. Two sets of URLs and names are seeded from
 * glossaries already in the registry and shared by the helper methods, so duplicates are skipped
 * by URL and clashing names are renamed. The new registry entries are grouped by locale pair and
 * pushed into the project-creation dialog after the add dialog is closed.
 */
package org.brarimex.editor.project.desktop.creation.glossary;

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
import org.brarimex.editor.glossary.descriptors.GlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.services.GlossaryProjectConfigurationItem;
import org.brarimex.editor.glossary.services.GlossaryService;
import org.brarimex.editor.project.desktop.creation.PcDialogDataBuilder;
import org.brarimex.editor.project.desktop.creation.model.GlossaryDialogData;
import org.brarimex.editor.project.desktop.services.creation.PcRegistryService;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.ProjectLocalesChecker;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.foundation.locale.Locale;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PcAddProjectGlossariesAction extends AbstractWuiAction {

    private static final Logger LOG = LoggerFactory.getLogger(PcAddProjectGlossariesAction.class);

    protected static final String ALREADY_ADDED_GLOSSARY_IDS_PARAMETER_NULL = "Parameter alreadyAddedGlossaryIds is null.";

    protected static final String DILAOG_ID_PARAMETER_NULL = "Parameter dialogId is null.";

    /**
     * Unlike the other messages, this one comes from the Messages bundle; it is the text raised
     * when every project glossary is already added.
     */
    protected static final String GLOSSARIES_ALREADY_ADDED_VIEWABLE = Messages
            .getString("PcAddProjectGlossariesAction.0"); //$NON-NLS-1$

    protected static final String ML_PROJECT_ID_PARAMETER_NULL = "Parameter mlProjectId is null.";

    protected static final String ML_PROJECT_IS_NULL = "There is no mlProject with a specified mlProjectId (%s)";

    protected static final String NO_PROJECT_GLOSSARY = "Project doesn't have glossaries.";

    protected static final String NON_MATCHING_SOURCE_LOCALE = "glossarySourceLocale doesn't match with projectSourceLocale.";

    protected static final String NON_MATCHING_TARGET_LOCALES = "glossaryTargetLocale doesn't match with projectTargetLocale.";

    protected static final String PROJECT_SOURCE_LOCALE_INVALID = "%s projectSourceLocale is invalid.";

    protected static final String PROJECT_SOURCE_LOCALE_NULL = "Parameter projectSourceLocale is null.";

    protected static final String PROJECT_TARGET_LOCALES_INVALID = "%s projectTargetLocale is invalid.";

    protected static final String PROJECT_TARGET_LOCALES_NULL = "Parameter projectTargetLocales is null or empty.";

    /**
     * Bound and unbound through addGlossaryService and removeGlossaryService, and read only
     * through the synchronized getter.
     */
    private GlossaryService _glossaryService;

    private PcRegistryService _pcRegistryService;

    @Override
    public Class<?> getParameterClass() {
        // Tells the action framework which class to build the request into; checkParameter and
        // longProcess both cast to it.
        return PcAddProjectGlossariesParameter.class;
    }

    /**
     * Registers each glossary whose URL is not yet known and returns the new entries keyed by the
     * id the registry hands back. The URL set is updated in place, while the name set is only
     * read.
     */
    private Map<String, GlossaryConnectionDescriptor> addGlossariesInPcRegistry(
            final List<GlossaryConnectionDescriptor> glossaries, final Set<String> alreadyAddedGlossaryUrls,
            final Set<String> alreadyAddedGlossaryNames) {
        Map<String, GlossaryConnectionDescriptor> addedGlossaries = new HashMap<String, GlossaryConnectionDescriptor>();
        for (final GlossaryConnectionDescriptor glossaryDesc : glossaries) {
            // Duplicates are detected by URL, not by name. A glossary whose URL is already present
            // is skipped silently, so two descriptors in the list with the same URL are added once.
            if (!alreadyAddedGlossaryUrls.contains(glossaryDesc.getUrl())) {
                GlossaryConnectionDescriptor descriptorCopy = getGlossaryService().replicateDescriptor(glossaryDesc);
                String glossaryName = descriptorCopy.getSymbolicName();
                // A symbolic name that is already taken gets a numeric-style suffix from
                // generateUniqueGlossaryName before the copy is registered.
                if (alreadyAddedGlossaryNames.contains(glossaryName)) {
                    glossaryName = generateUniqueGlossaryName(alreadyAddedGlossaryNames, glossaryName);
                    descriptorCopy.setSymbolicName(glossaryName);
                }
                // The registry id, not the URL, becomes the map key, and it later becomes the id
                // in GlossaryDialogData.
                String glossaryId = getPcRegistryService().addGlossaryTempData(descriptorCopy);
                addedGlossaries.put(glossaryId, descriptorCopy);
                alreadyAddedGlossaryUrls.add(glossaryDesc.getUrl());
            }
        }
        return addedGlossaries;
    }

    /**
     * Returns true when at least one glossary has a URL not yet added. The flag starts true when
     * nothing was added before, so in that case even an empty list passes and longProcess goes on
     * with nothing to register.
     */
    private boolean checkAreGlossariesAppropriateToAdd(final List<GlossaryConnectionDescriptor> glossaries,
            final Set<String> alreadyAddedGlossaryUrls) {
        boolean haveGlossariesToAdd = alreadyAddedGlossaryUrls.isEmpty();
        for (final GlossaryConnectionDescriptor glossary : glossaries) {
            if (!alreadyAddedGlossaryUrls.contains(glossary.getUrl())) {
                haveGlossariesToAdd = true;
                break;
            }
        }
        return haveGlossariesToAdd;
    }

    private void closeAddProjectGlossariesDialog(final String dialogId) {
        // Closes the dialog element for the id from the request through atomicCloseDialog.
        WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
        atomicCloseDialog(dialog, dialogId);
    }

    /**
     * Appends successive ids from a fresh UniqueIdGenerator to the base name until the result is
     * not in the set; the set itself is not changed here.
     */
    private String generateUniqueGlossaryName(Set<String> alreadyAddedGlossaryNames, String glossaryName) {
        final UniqueIdGenerator uniqueIdGenerator = new UniqueIdGenerator();
        String uniqueName = null;
        do {
            uniqueName = glossaryName + uniqueIdGenerator.getNextId();
        } while (alreadyAddedGlossaryNames.contains(uniqueName));
        return uniqueName;
    }

    /**
     * Synchronized together with the setter, so a service swapped by add or remove on another
     * thread is seen by longProcess.
     */
    private synchronized GlossaryService getGlossaryService() {
        return _glossaryService;
    }

    private synchronized PcRegistryService getPcRegistryService() {
        return _pcRegistryService;
    }

    /**
     * Looks up every requested id in the registry and records its URL and name; each id is
     * expected to resolve to a registry descriptor.
     */
    private void prepareAlreadyAddedGlossaries(List<String> alreadyAddedGlossaryIds,
            Set<String> alreadyAddedGlossaryUrls, Set<String> alreadyAddedGlossaryNames) {
        for (String id : alreadyAddedGlossaryIds) {
            GlossaryConnectionDescriptor desc = getPcRegistryService().getGlossaryDescriptor(id);
            alreadyAddedGlossaryUrls.add(desc.getUrl());
            alreadyAddedGlossaryNames.add(desc.getSymbolicName());
        }
    }

    /**
     * Groups the registered glossaries by a pair of the project source locale and the requested
     * target locale that the checker matches to the glossary's own target locale. Glossaries
     * matched to the same requested locale share one list, and the order inside a list follows the
     * HashMap's iteration order.
     */
    private Map<SimpleEntry<Locale, Locale>, List<GlossaryDialogData>> prepareGlossaries(
            final Locale projectSourceLocale, final List<Locale> projectTargetLocales,
            final Map<String, GlossaryConnectionDescriptor> addedGlossaries,
            final ProjectLocalesChecker projectLocalesChecker) {

        Map<SimpleEntry<Locale, Locale>, List<GlossaryDialogData>> glossaries = new HashMap<SimpleEntry<Locale, Locale>, List<GlossaryDialogData>>();

        boolean isValid = true;
        for (Entry<String, GlossaryConnectionDescriptor> glossary : addedGlossaries.entrySet()) {
            String id = glossary.getKey();
            GlossaryConnectionDescriptor desc = glossary.getValue();
            Locale glossaryTargetLocale = desc.getTargetLocale();

            Locale appropriateTargetLocale = projectLocalesChecker
                    .findMatchingLocaleInSupportedLocales(projectTargetLocales, glossaryTargetLocale);

            SimpleEntry<Locale, Locale> localePairDirection = new SimpleEntry<Locale, Locale>(projectSourceLocale,
                    appropriateTargetLocale);

            // SimpleEntry compares key and value, so equal locale pairs share one bucket; the list
            // is created on first use and the get below always finds it.
            glossaries.computeIfAbsent(localePairDirection, k -> new ArrayList<>());

            GlossaryDialogData glossaryData = new GlossaryDialogData(id, desc, isValid);
            glossaries.get(localePairDirection).add(glossaryData);
        }
        return glossaries;
    }

    /**
     * Keeps the sub-project for each of the project's target locales that the checker finds among
     * the requested ones, in the project's own locale order.
     */
    private List<BlProject> provideBlProjectsWithSupportedLocales(final MlProject mlProject,
            final List<Locale> targetLocales, final ProjectLocalesChecker projectLocalesChecker) {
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
     * An unknown id ends the action with an ActionServiceException that names the id.
     */
    private MlProject provideMlProject(final String projectId) {
        ProjectManagerService projectManager = ContextHolder.getContext().getProjectManager();
        MlProject mlProject = projectManager.getMlProject(projectId);
        if (mlProject == null) {
            throw new ActionServiceException(String.format(ML_PROJECT_IS_NULL, projectId));
        }
        return mlProject;
    }

    /**
     * Concatenates the glossary descriptors of every given sub-project, so the same glossary can
     * appear more than once until it is filtered by URL. Each sub-project is expected to carry a
     * GlossaryProjectConfigurationItem.
     */
    private List<GlossaryConnectionDescriptor> provideProjectGlossaries(final List<BlProject> blProjects) {
        List<GlossaryConnectionDescriptor> glossaryList = new ArrayList<GlossaryConnectionDescriptor>();

        for (BlProject blProject : blProjects) {
            GlossaryProjectConfigurationItem item = blProject
                    .getProjectConfigurationItem(GlossaryProjectConfigurationItem.class);

            Collection<GlossaryConnectionDescriptor> blProjectGlossaries = item.getGlossaryConnectionDescriptors();
            blProjectGlossaries.forEach(glossaryList::add);
        }

        // An empty list is only logged here; longProcess decides whether that stops the action.
        if (glossaryList.isEmpty()) {
            LOG.warn(NO_PROJECT_GLOSSARY);
        }

        return glossaryList;
    }

    private synchronized void setGlossaryService(final GlossaryService glossaryService) {
        _glossaryService = glossaryService;
    }

    private synchronized void setPcRegistryService(final PcRegistryService pcRegistryService) {
        _pcRegistryService = pcRegistryService;
    }

    /**
     * Rebuilds the glossary section of the project-creation dialog. The dialog id comes from the
     * PROJECT_CREATION init data, not from the request, whose dialog has just been closed.
     */
    private void updatePcDialog(final Locale sourceLocale, final List<Locale> targetLocales,
            final Map<String, GlossaryConnectionDescriptor> addedGlossaries,
            final ProjectLocalesChecker projectLocalesChecker) {
        Map<SimpleEntry<Locale, Locale>, List<GlossaryDialogData>> glossaries = prepareGlossaries(sourceLocale,
                targetLocales, addedGlossaries, projectLocalesChecker);

        PcDialogDataBuilder pcDialogBuilder = new PcDialogDataBuilder().setGlossaries(glossaries);
        Map<String, Object> updateDialogMap = pcDialogBuilder.build();
        InitDialogData initDialogData = getInitDialogDataCollector()
                .getInitDialogData(FrequentDialog.PROJECT_CREATION);
        WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
        dialog.updateDialog(initDialogData.getDialogId(), updateDialogMap);
        createState(dialog);
    }

    /**
     * Service binding hooks that go through the synchronized setter.
     */
    protected void addGlossaryService(final GlossaryService service) {
        setGlossaryService(service);
    }

    protected void addPcRegistryService(final PcRegistryService service) {
        setPcRegistryService(service);
    }

    @Override
    protected void checkParameter(final Object parameter) throws ActionServiceException {
        PcAddProjectGlossariesParameter param = (PcAddProjectGlossariesParameter) parameter;

        if (param.getAlreadyAddedGlossaryIds() == null) {
            throw new ActionServiceException(ALREADY_ADDED_GLOSSARY_IDS_PARAMETER_NULL);
        }

        if (param.getDialogId() == null) {
            throw new ActionServiceException(DILAOG_ID_PARAMETER_NULL);
        }

        if (param.getMlProjectId() == null) {
            throw new ActionServiceException(ML_PROJECT_ID_PARAMETER_NULL);
        }

        String sourceLocaleCode = param.getProjectSourceLocale();
        if (sourceLocaleCode == null) {
            throw new ActionServiceException(PROJECT_SOURCE_LOCALE_NULL);
        }
        if (!Locale.checkLocale(sourceLocaleCode)) {
            String message = String.format(PROJECT_SOURCE_LOCALE_INVALID, sourceLocaleCode);
            throw new ActionServiceException(message);
        }

        // CollectionUtils.isEmpty rejects both a null and an empty list.
        if (CollectionUtils.isEmpty(param.getProjectTargetLocales())) {
            throw new ActionServiceException(PROJECT_TARGET_LOCALES_NULL);
        }
        // Only the first malformed target code is reported.
        for (String locale : param.getProjectTargetLocales()) {
            if (!Locale.checkLocale(locale)) {
                String message = String.format(PROJECT_TARGET_LOCALES_INVALID, locale);
                throw new ActionServiceException(message);
            }
        }
    }

    @Override
    protected void longProcess(final ProgressActionData progressActionData) throws ActionServiceException {
        PcAddProjectGlossariesParameter param = (PcAddProjectGlossariesParameter) progressActionData.getActionParam();
        ProjectLocalesChecker projectLocalesChecker = new ProjectLocalesChecker();
        String projectId = param.getMlProjectId();
        MlProject mlProject = provideMlProject(projectId);

        // Built directly, because checkParameter has already checked this code with
        // Locale.checkLocale.
        Locale projectSourceLocale = Locale.makeLocale(param.getProjectSourceLocale());
        if (!projectLocalesChecker.singlePairLocalesMatchCheck(projectSourceLocale, mlProject.getSourceLocale())) {
            throw new ActionServiceException(NON_MATCHING_SOURCE_LOCALE);
        }

        List<Locale> projectTargetLocales = new ArrayList<Locale>();
        param.getProjectTargetLocales()
                .forEach(localeCode -> projectTargetLocales.add(Locale.makeLocale(localeCode)));
        // Fails when none of the project's target locales is among the requested ones.
        List<BlProject> supportedBlProjects = provideBlProjectsWithSupportedLocales(mlProject, projectTargetLocales,
                projectLocalesChecker);
        if (supportedBlProjects.isEmpty()) {
            throw new ActionServiceException(NON_MATCHING_TARGET_LOCALES);
        }

        // Filled from the registry, then read and extended by the checking and adding steps below.
        Set<String> alreadyAddedGlossaryUrls = new HashSet<String>();
        Set<String> alreadyAddedGlossaryNames = new HashSet<String>();
        prepareAlreadyAddedGlossaries(param.getAlreadyAddedGlossaryIds(), alreadyAddedGlossaryUrls,
                alreadyAddedGlossaryNames);

        List<GlossaryConnectionDescriptor> glossaries = provideProjectGlossaries(supportedBlProjects);
        boolean haveGlossariesToAdd = checkAreGlossariesAppropriateToAdd(glossaries, alreadyAddedGlossaryUrls);
        if (!haveGlossariesToAdd) {
            // Raised with the bundle message and the flag set to true when every project glossary
            // is already added.
            throw new ActionServiceException(GLOSSARIES_ALREADY_ADDED_VIEWABLE, true);
        }

        Map<String, GlossaryConnectionDescriptor> addedGlossaries = addGlossariesInPcRegistry(glossaries,
                alreadyAddedGlossaryUrls, alreadyAddedGlossaryNames);

        // The add dialog is closed before the creation dialog is refreshed with the new entries.
        closeAddProjectGlossariesDialog(param.getDialogId());

        updatePcDialog(projectSourceLocale, projectTargetLocales, addedGlossaries, projectLocalesChecker);
    }

    /**
     * Unbinds only when the given service is the one currently held. The argument must not be
     * null, because equals is called on it.
     */
    protected void removeGlossaryService(final GlossaryService service) {
        if (service.equals(getGlossaryService())) {
            setGlossaryService(null);
        }
    }

    /**
     * Same rule as removeGlossaryService, applied to the registry service.
     */
    protected void removePcRegistryService(final PcRegistryService service) {
        if (service.equals(getPcRegistryService())) {
            setPcRegistryService(null);
        }
    }

}
