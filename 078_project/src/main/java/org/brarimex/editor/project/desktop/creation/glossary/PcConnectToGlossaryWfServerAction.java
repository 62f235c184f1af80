/*
 * Connects a glossary from a server address and adds it to the project-creation dialog. The
 * parameter is validated first. The long process opens a descriptor through the glossary service,
 * rejects it if its URL or name matches a glossary already added, and checks its locales against
 * the project's locales. It then stores the descriptor as temporary data in the registry, pushes
 * it into the project-creation dialog, and closes the connect dialog. Both services are bound and
 * unbound through the add/remove methods and read through synchronized accessors, so a service
 * that is never bound stays null.
 */
package org.brarimex.editor.project.desktop.creation.glossary;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.brarimex.editor.actions.commons.AbstractWuiAction;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.browserwindow.services.FrequentDialog;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.ObjectHolder;
import org.brarimex.editor.glossary.descriptors.GlGlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.descriptors.GlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.services.GlossaryService;
import org.brarimex.editor.glossary.services.GlossaryServiceException;
import org.brarimex.editor.project.desktop.creation.PcDialogDataBuilder;
import org.brarimex.editor.project.desktop.creation.model.GlossaryDialogData;
import org.brarimex.editor.project.desktop.services.creation.PcRegistryService;
import org.brarimex.editor.project.services.ProjectLocalesChecker;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.foundation.locale.Locale;

public class PcConnectToGlossaryWfServerAction extends AbstractWuiAction {

    protected static final String ALREADY_ADDED_GLOSSARIES_SHOULD_BE_SET = "alreadyAddedGlossaryIds should be set!";
    /**
     * Localized messages fetched by key through Messages; each is used as a String.format pattern
     * with a single argument: a URL, a glossary name or a locale.
     */
    protected static final String ALREADY_ADDED_GLOSSARY_AT_CURRENT_LOCATION_VIEWABLE = Messages
            .getString("PcConnectToGlossaryWfServerAction.1"); //$NON-NLS-1$
    protected static final String ALREADY_ADDED_GLOSSARY_WITH_SAME_NAME_VIEWABLE = Messages
            .getString("PcConnectToGlossaryWfServerAction.2"); //$NON-NLS-1$
    protected static final String DIALOG_ID_SHOULD_BE_SET = "dialogId should be set!";
    protected static final String GLOSSARIY_URL_SHOULD_BE_SET_VIEWABLE = Messages
            .getString("PcConnectToGlossaryWfServerAction.4"); //$NON-NLS-1$
    protected static final String GLOSSARY_NAME_SHOULD_BE_SET_VIEWABLE = Messages
            .getString("PcConnectToGlossaryWfServerAction.5"); //$NON-NLS-1$
    protected static final String INVALID_LOCALE_CODE = "Invalid locale code (%s).";
    protected static final String NON_MATCHING_SOURCE_LOCALE = Messages
            .getString("PcConnectToGlossaryWfServerAction.0"); //$NON-NLS-1$
    protected static final String NON_MATCHING_TARGET_LOCALES = Messages
            .getString("PcConnectToGlossaryWfServerAction.3"); //$NON-NLS-1$
    protected static final String PROJECT_SOURCE_LOCALE_INVALID = "%s projectSourceLocale is invalid.";
    protected static final String PROJECT_SOURCE_LOCALE_NULL = "Parameter projectSourceLocale is null.";
    protected static final String PROJECT_TARGET_LOCALES_INVALID = "%s projectTargetLocale is invalid.";
    protected static final String PROJECT_TARGET_LOCALES_NULL = "Parameter projectTargetLocales is null or empty.";

    /**
     * Set by addGlossaryService and cleared by removeGlossaryService; read only through the
     * synchronized getter.
     */
    private GlossaryService _glossaryService;

    /**
     * Created once per action instance and exposed through its getter; this class does not use it
     * directly.
     */
    private final PcGlossaryWuiDataHandler _pcGlossaryWuiDataHandler = new PcGlossaryWuiDataHandler();

    private PcRegistryService _pcRegistryService;

    @Override
    public Class<?> getParameterClass() {
        return PcConnectToGlossaryWfServerParameter.class;
    }

    public PcGlossaryWuiDataHandler getPcGlossaryWuiDataHandler() {
        return _pcGlossaryWuiDataHandler;
    }

    /**
     * Looks up each already-added id in the registry and compares the stored descriptor with the
     * new one. The URL is compared before the symbolic name, so a glossary matching on both
     * reports the URL message. The comparison uses String.equals, so case and whitespace count. An
     * empty id list passes with no lookups.
     */
    private void checkNewAddedGlossary(GlossaryConnectionDescriptor descriptor, List<String> addedGlossaries) {
        for (final String addedGlossary : addedGlossaries) {
            GlossaryConnectionDescriptor oldDesc = getPcRegistryService().getGlossaryDescriptor(addedGlossary);
            String url = oldDesc.getUrl();

            String newUrl = descriptor.getUrl();
            if (newUrl.equals(url)) {
                throw new ActionServiceException(String.format(ALREADY_ADDED_GLOSSARY_AT_CURRENT_LOCATION_VIEWABLE, url),
                        true);
            }

            String glossaryName = oldDesc.getSymbolicName();

            String newGlossaryName = descriptor.getSymbolicName();
            if (newGlossaryName.equals(glossaryName)) {
                throw new ActionServiceException(
                        String.format(ALREADY_ADDED_GLOSSARY_WITH_SAME_NAME_VIEWABLE, newGlossaryName), true);
            }
        }
    }

    /**
     * Writes at most one message into the holder. The target locale is checked only when the
     * source locale matches, so a glossary wrong on both reports just the source mismatch. The
     * holder stays empty when both checks pass.
     */
    private void checkValidLocales(GlossaryConnectionDescriptor glossaryDesc, Locale sourceLocale,
            List<Locale> targetLocales, ObjectHolder<String> errorMessageHolder,
            ProjectLocalesChecker projectLocalesChecker) {
        if (!projectLocalesChecker.singlePairLocalesMatchCheck(sourceLocale, glossaryDesc.getSourceLocale())) {
            errorMessageHolder.setObject(String.format(NON_MATCHING_SOURCE_LOCALE, glossaryDesc.getSourceLocale()));
        } else if (!projectLocalesChecker.isLocaleContaintedInSupportedLocales(targetLocales,
                glossaryDesc.getTargetLocale())) {
            errorMessageHolder.setObject(String.format(NON_MATCHING_TARGET_LOCALES, glossaryDesc.getTargetLocale()));
        }
    }

    /**
     * Synchronized so that a service swapped in or out by the add/remove methods on another thread
     * is seen here.
     */
    private synchronized GlossaryService getGlossaryService() {
        return _glossaryService;
    }

    private synchronized PcRegistryService getPcRegistryService() {
        return _pcRegistryService;
    }

    /**
     * The descriptor built here has null locales. Only the descriptor returned by openDescriptor,
     * which is opened with the connect flag set, is used later for the locale checks.
     */
    private GlossaryConnectionDescriptor provideDescriptor(PcConnectToGlossaryWfServerParameter parameter,
            ProcessMonitor monitor) {
        String url = parameter.getUrl();
        String name = parameter.getName();
        // Prototype (UI) only. This object contains no any information
        // about source / target languages.
        Locale targetLocale = null;
        Locale sourceLocale = null;
        boolean readOnly = parameter.isReadOnly();
        boolean selected = true;
        GlGlossaryConnectionDescriptor createdDescriptor = getGlossaryService().createGlGlossaryDescriptor(url, name,
                sourceLocale, targetLocale, readOnly, selected);
        try {
            boolean connectInd = true;
            return getGlossaryService().openDescriptor(createdDescriptor, connectInd,
                    monitor);
        } catch (GlossaryServiceException e) {
            // Wraps the service failure in an action exception and keeps its localized message and
            // cause.
            throw new ActionServiceException(e.getLocalizedMessage(), e, true);
        }
    }

    /**
     * Closes the connect dialog whose id came in the parameter, not the project-creation dialog.
     */
    private void removeConnectDialog(String dialogId) {
        WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
        atomicCloseDialog(dialog, dialogId);
    }

    private synchronized void setGlossaryService(GlossaryService service) {
        _glossaryService = service;
    }

    private synchronized void setPcRegistryService(PcRegistryService service) {
        _pcRegistryService = service;
    }

    /**
     * The glossary's target locale is matched against the project targets, and that match is
     * paired with the project source to form the map key. For example, project source en with
     * targets [de, fr] and a glossary targeting fr give the key (en, fr), which maps to one
     * GlossaryDialogData marked valid. The longProcess call comes only after checkValidLocales has
     * passed, so a match exists there.
     */
    private void updatePcDialog(Locale sourceLocale, List<Locale> targetLocales, String glossaryId,
            GlossaryConnectionDescriptor glossaryDesc, ProjectLocalesChecker projectLocalesChecker) {
        Locale appropriateTargetLocale = projectLocalesChecker.findMatchingLocaleInSupportedLocales(targetLocales,
                glossaryDesc.getTargetLocale());
        AbstractMap.SimpleEntry<Locale, Locale> localePairDirection = new AbstractMap.SimpleEntry<Locale, Locale>(
                sourceLocale, appropriateTargetLocale);
        boolean isValid = true;
        GlossaryDialogData glossaryData = new GlossaryDialogData(glossaryId, glossaryDesc, isValid);
        Map<AbstractMap.SimpleEntry<Locale, Locale>, List<GlossaryDialogData>> glossary = Collections
                .singletonMap(localePairDirection, Collections.singletonList(glossaryData));
        PcDialogDataBuilder pcDialogBuilder = new PcDialogDataBuilder().setGlossaries(glossary);
        Map<String, Object> updateDialogMap = pcDialogBuilder.build();

        // The id of the dialog to update comes from the init data of the project-creation dialog,
        // not from the parameter's dialogId.
        InitDialogData initDialogData = getInitDialogDataCollector()
                .getInitDialogData(FrequentDialog.PROJECT_CREATION);

        WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
        dialog.updateDialog(initDialogData.getDialogId(), updateDialogMap);

        // Runs after the dialog update, so the state it creates includes the new glossary.
        createState(dialog);
    }

    /**
     * Binding hooks: they only delegate to the synchronized setters.
     */
    protected void addGlossaryService(GlossaryService service) {
        setGlossaryService(service);
    }

    protected void addPcRegistryService(PcRegistryService service) {
        setPcRegistryService(service);
    }

    /**
     * Checks run in order and stop at the first failure. Empty dialog id, URL or name is rejected,
     * and so is a null id list, though an empty list is allowed. The source locale code must be
     * non-null and pass Locale.checkLocale. The target list must be non-empty, and every code in
     * it must pass.
     */
    @Override
    protected void checkParameter(Object parameter) throws ActionServiceException {
        PcConnectToGlossaryWfServerParameter param = (PcConnectToGlossaryWfServerParameter) parameter;

        if (StringUtils.isEmpty(param.getDialogId())) {
            throw new ActionServiceException(DIALOG_ID_SHOULD_BE_SET);
        }
        if (StringUtils.isEmpty(param.getUrl())) {
            // The URL and name checks pass true as the second argument, unlike the other parameter
            // checks here.
            throw new ActionServiceException(GLOSSARIY_URL_SHOULD_BE_SET_VIEWABLE, true);
        }
        if (StringUtils.isEmpty(param.getName())) {
            throw new ActionServiceException(GLOSSARY_NAME_SHOULD_BE_SET_VIEWABLE, true);
        }
        if (param.getAlreadyAddedGlossaryIds() == null) {
            throw new ActionServiceException(ALREADY_ADDED_GLOSSARIES_SHOULD_BE_SET);
        }
        String sourceLocaleCode = param.getProjectSourceLocale();
        if (sourceLocaleCode == null) {
            throw new ActionServiceException(PROJECT_SOURCE_LOCALE_NULL);
        }
        if (!Locale.checkLocale(sourceLocaleCode)) {
            String message = String.format(PROJECT_SOURCE_LOCALE_INVALID, sourceLocaleCode);
            throw new ActionServiceException(message);
        }
        if (CollectionUtils.isEmpty(param.getProjectTargetLocales())) {
            throw new ActionServiceException(PROJECT_TARGET_LOCALES_NULL);
        }
        for (final String locale : param.getProjectTargetLocales()) {
            if (!Locale.checkLocale(locale)) {
                String message = String.format(PROJECT_TARGET_LOCALES_INVALID, locale);
                throw new ActionServiceException(message);
            }
        }
    }

    @Override
    protected void longProcess(ProgressActionData progressActionData) throws ActionServiceException {
        PcConnectToGlossaryWfServerParameter parameter = (PcConnectToGlossaryWfServerParameter) progressActionData
                .getActionParam();

        ProcessMonitor monitor = createDefaultProcessMonitor(progressActionData);
        notifyStart(progressActionData);

        // The descriptor is opened before the duplicate check because the URL and name compared
        // there come from this returned descriptor.
        GlossaryConnectionDescriptor descriptor = provideDescriptor(parameter, monitor);

        List<String> addedGlossaries = parameter.getAlreadyAddedGlossaryIds();
        checkNewAddedGlossary(descriptor, addedGlossaries);

        // Locale codes are converted only here; checkParameter has already run Locale.checkLocale
        // on each of them.
        Locale projectSourceLocale = Locale.makeLocale(parameter.getProjectSourceLocale());
        List<Locale> projectTargetLocales = new ArrayList<Locale>();
        parameter.getProjectTargetLocales().forEach(localeCode -> {
            projectTargetLocales.add(Locale.makeLocale(localeCode));
        });

        ObjectHolder<String> errorMessageHolder = new ObjectHolder<String>();
        ProjectLocalesChecker projectLocalesChecker = new ProjectLocalesChecker();
        checkValidLocales(descriptor, projectSourceLocale, projectTargetLocales, errorMessageHolder,
                projectLocalesChecker);

        // Any exception thrown up to this point leaves the registry and the dialogs untouched,
        // because the temporary data is added only after all checks pass.
        if (errorMessageHolder.isNotNull()) {
            throw new ActionServiceException(errorMessageHolder.getObject(), true);
        }

        // The registry returns the id under which the glossary is shown in the project-creation
        // dialog.
        String glossaryId = getPcRegistryService().addGlossaryTempData(descriptor);

        updatePcDialog(projectSourceLocale, projectTargetLocales, glossaryId, descriptor, projectLocalesChecker);
        // The project-creation dialog is updated before the connect dialog is closed.
        removeConnectDialog(parameter.getDialogId());

        // Reached only on success; every failure above leaves by an exception before this call.
        monitor.finished();
    }

    /**
     * Clears the field only if the service being removed equals the one currently bound; any other
     * service is ignored.
     */
    protected void removeGlossaryService(GlossaryService service) {
        if (service.equals(getGlossaryService())) {
            setGlossaryService(null);
        }
    }

    protected void removePcRegistryService(PcRegistryService service) {
        if (service.equals(getPcRegistryService())) {
            setPcRegistryService(null);
        }
    }
}
