/*
 * Edits an existing glossary server connection from the project-creation window. checkParameter
 * rejects incomplete or malformed requests first. longProcess then opens a new descriptor built
 * from the URL and API key and rejects it if another already-added glossary has the same URL or
 * name. It then stores the descriptor in the registry under the current glossary id, pushes the
 * changed glossary into the project-creation dialog and closes the connect dialog. The glossary
 * and registry services are injected and cleared through the add/remove methods and read through
 * synchronized accessors. Because the descriptor is opened before the duplicate checks, a
 * connection failure is reported before any duplicate check runs.
 */
package org.brarimex.editor.project.desktop.creation.glossary.modify;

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
import org.brarimex.editor.glossary.descriptors.GlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.descriptors.WfaGlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.services.GlossaryService;
import org.brarimex.editor.glossary.services.GlossaryServiceException;
import org.brarimex.editor.glossary.services.WfaGlossaryUrlHelper;
import org.brarimex.editor.project.desktop.creation.PcDialogDataBuilder;
import org.brarimex.editor.project.desktop.creation.glossary.PcGlossaryWuiDataHandler;
import org.brarimex.editor.project.desktop.creation.model.GlossaryDialogData;
import org.brarimex.editor.project.desktop.services.creation.PcRegistryService;
import org.brarimex.editor.project.services.ProjectLocalesChecker;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.foundation.locale.Locale;

public class PcModifyGlossaryAnywhereServerConnectionAction extends AbstractWuiAction {

    /**
     * Constants ending in _VIEWABLE are localized through Messages and thrown with the true flag;
     * the plain-text ones are thrown without it.
     */
    protected static final String ALREADY_ADDED_GLOSSARIES_SHOULD_BE_SET =
            "alreadyAddedGlossaryIds should be set!";
    protected static final String ALREADY_ADDED_GLOSSARY_SAME_URL_VIEWABLE =
    Messages.getString(
                    "PcModifyGlossaryAnywhereServerConnectionAction.0"); //$NON-NLS-1$
    protected static final String ALREADY_ADDED_GLOSSARY_WITH_SAME_NAME_VIEWABLE =
    Messages.getString(
                    "PcModifyGlossaryAnywhereServerConnectionAction.1"); //$NON-NLS-1$
    protected static final String CURRENT_GLOSSARY_ID_SHOULD_BE_SET =
            "currentGlossaryId should be set!";
    protected static final String DIALOG_ID_SHOULD_BE_SET =
            "dialogId should be set!";
    protected static final String GLOSSARY_API_KEY_SHOULD_BE_SET_VIEWABLE =
    Messages.getString(
                    "PcModifyGlossaryAnywhereServerConnectionAction.3"); //$NON-NLS-1$
    protected static final String GLOSSARY_URL_SHOULD_BE_SET_VIEWABLE =
    Messages.getString(
                    "PcModifyGlossaryAnywhereServerConnectionAction.4"); //$NON-NLS-1$
    protected static final String GLOSSARY_NAME_SHOULD_BE_SET_VIEWABLE =
    Messages.getString(
                    "PcModifyGlossaryAnywhereServerConnectionAction.2"); //$NON-NLS-1$
    /**
     * Format templates: %s is replaced by the offending locale code.
     */
    protected static final String INVALID_SOURCE_LOCALE_CODE =
            "Invalid source locale code (%s).";
    protected static final String INVALID_TARGET_LOCALE_CODE =
            "Invalid target locale code (%s).";

    protected static final String PROJECT_SOURCE_LOCALE_INVALID =
            "%s projectSourceLocale is invalid.";
    protected static final String PROJECT_SOURCE_LOCALE_NULL =
            "Parameter projectSourceLocale is null.";

    protected static final String PROJECT_TARGET_LOCALES_INVALID =
            "%s projectTargetLocale is invalid.";
    protected static final String PROJECT_TARGET_LOCALES_NULL =
            "Parameter projectTargetLocales is null or empty.";

    /**
     * Stays null until addGlossaryService runs and becomes null again after removeGlossaryService
     * with the same instance.
     */
    private GlossaryService _glossaryService;

    /**
     * One handler per action instance; this class only exposes it through the getter.
     */
    private final PcGlossaryWuiDataHandler _pcGlossaryWuiDataHandler =
            new PcGlossaryWuiDataHandler();

    private PcRegistryService _pcRegistryService;

    @Override
    public Class<?> getParameterClass() {
        return PcModifyGlossaryAnywhereServerConnectionParameter.class;
    }

    public PcGlossaryWuiDataHandler getPcGlossaryWuiDataHandler() {
        return _pcGlossaryWuiDataHandler;
    }

    /**
     * Checks for
     * <ul>
     * <li>duplicate URL
     * <li>duplicate connection name
     * </ul>
     */
    private void checkGlossaryDataForModify(GlossaryConnectionDescriptor descriptor,
            List<String> addedGlossaries) {
        // Each remaining id is resolved through the registry. The URL is compared before the name,
        // so when both clash only the URL message is shown. For example, if "g1" is stored with
        // URL X and the edited connection also uses X, the exception names X.
        for (String addedGlossary : addedGlossaries) {
            GlossaryConnectionDescriptor oldDesc =
                    getPcRegistryService().getGlossaryDescriptor(addedGlossary);
            String oldUrl = oldDesc.getUrl();
            String newUrl = descriptor.getUrl();
            // Plain equals, so the comparison is case-sensitive.
            if (newUrl.equals(oldUrl)) {
                throw new ActionServiceException(
                        String.format(ALREADY_ADDED_GLOSSARY_SAME_URL_VIEWABLE,
                                oldUrl),
                        true);
            }

            String oldGlossaryName = oldDesc.getSymbolicName();
            String newGlossaryName = descriptor.getSymbolicName();

            if (newGlossaryName.equals(oldGlossaryName)) {
                throw new ActionServiceException(String.format(
                        ALREADY_ADDED_GLOSSARY_WITH_SAME_NAME_VIEWABLE,
                        newGlossaryName), true);
            }
        }
    }

    /**
     * Synchronized so that reads see a service set or cleared by the add/remove methods on another
     * thread.
     */
    private synchronized GlossaryService getGlossaryService() {
        return _glossaryService;
    }

    private synchronized PcRegistryService getPcRegistryService() {
        return _pcRegistryService;
    }

    /**
     * The API key is folded into the connection string together with the URL. The new descriptor
     * is always marked selected and opened with connect set to true, so the server is contacted
     * here. A GlossaryServiceException is rethrown as a user-visible ActionServiceException that
     * keeps its localized message.
     */
    private GlossaryConnectionDescriptor provideDescriptor(
            PcModifyGlossaryAnywhereServerConnectionParameter param, ProcessMonitor monitor) {
        String name = param.getName();
        Locale targetLocale =
                Locale.makeLocale(param.getGlossaryTargetLocale());
        Locale sourceLocale =
                Locale.makeLocale(param.getGlossarySourceLocale());
        boolean readOnly = param.isReadOnly();
        boolean selected = true;

        String url = WfaGlossaryUrlHelper.createConnectionString(param.getUrl(),
                param.getApiKey());

        WfaGlossaryConnectionDescriptor createdDescriptor =
                getGlossaryService().createWfaGlossaryDescriptor(url, name,
                        sourceLocale, targetLocale, readOnly, selected);
        try {
            boolean connectInd = true;
            return getGlossaryService().openDescriptor(createdDescriptor,
                            connectInd, monitor);
        } catch (GlossaryServiceException e) {
            throw new ActionServiceException(e.getLocalizedMessage(), e, true);
        }
    }

    /**
     * Closes only the dialog whose id is given, through atomicCloseDialog.
     */
    private void removeConnectDialog(String dialogId) {
        WuiDialog dialog =
                getWuiElementHolder().getElement(WuiDialog.class);

        atomicCloseDialog(dialog, dialogId);
    }

    private synchronized void setGlossaryService(GlossaryService service) {
        this._glossaryService = service;
    }

    private synchronized void setPcRegistryService(PcRegistryService service) {
        this._pcRegistryService = service;
    }

    /**
     * Updates PC window with changed glossary data
     */
    private void updatePcDialog(String sourceLocaleCode,
            List<String> targetLocaleCodes, String glossaryId,
            GlossaryConnectionDescriptor glossaryDesc) {
        // Project target codes become Locale objects so they can be compared with the glossary's
        // locales.
        Locale sourceLocale = Locale.makeLocale(sourceLocaleCode);
        List<Locale> targetLocales = new ArrayList<Locale>();
        targetLocaleCodes.forEach(
                localeCode -> targetLocales.add(Locale.makeLocale(localeCode)));

        ProjectLocalesChecker projectLocalesChecker =
                new ProjectLocalesChecker();

        // check if such direction is valid
        boolean isValid = projectLocalesChecker
                .singlePairLocalesMatchCheck(sourceLocale,
                        glossaryDesc.getSourceLocale())
                && projectLocalesChecker.isLocaleContaintedInSupportedLocales(
                        targetLocales, glossaryDesc.getTargetLocale());

        Locale appropriateSourceLocale;
        Locale appropriateTargetLocale;
        
        // When valid, the entry is keyed by the project source and the matching project target.
        // For example, a project en-US → [de-DE, fr-FR] with a glossary en-US → de-DE gives the
        // key (en-US, matched de-DE). Otherwise the glossary's own locales form the key, and the
        // entry carries isValid = false.
        if (isValid) {
            appropriateSourceLocale = sourceLocale;
            appropriateTargetLocale = projectLocalesChecker
                    .findMatchingLocaleInSupportedLocales(targetLocales,
                            glossaryDesc.getTargetLocale());
        } else {
            appropriateSourceLocale = glossaryDesc.getSourceLocale();
            appropriateTargetLocale = glossaryDesc.getTargetLocale();
        }
        
        AbstractMap.SimpleEntry<Locale, Locale> localePairDirection =
                new AbstractMap.SimpleEntry<>(appropriateSourceLocale, appropriateTargetLocale);

        GlossaryDialogData glossaryData =
                new GlossaryDialogData(glossaryId, glossaryDesc, isValid);

        // Holds one direction with one glossary, so the update carries only the modified glossary.
        Map<AbstractMap.SimpleEntry<Locale, Locale>, List<GlossaryDialogData>> glossary =
                Collections.singletonMap(localePairDirection,
                        Collections.singletonList(glossaryData));

        PcDialogDataBuilder pcDialogBuilder =
                new PcDialogDataBuilder().setGlossaries(glossary);

        Map<String, Object> updateDialogMap = pcDialogBuilder.build();

        // The dialog updated here is the project-creation dialog, whose id comes from its init
        // data; the param's dialogId refers to the connect dialog closed afterwards.
        InitDialogData initDialogData = getInitDialogDataCollector()
                .getInitDialogData(FrequentDialog.PROJECT_CREATION);

        WuiDialog dialog =
                getWuiElementHolder().getElement(WuiDialog.class);
        dialog.updateDialog(initDialogData.getDialogId(), updateDialogMap);
        createState(dialog);
    }

    /**
     * Injection hook that stores the service through the synchronized setter.
     */
    protected void addGlossaryService(GlossaryService service) {
        setGlossaryService(service);
    }

    protected void addPcRegistryService(PcRegistryService service) {
        setPcRegistryService(service);
    }

    /**
     * Checks run in a fixed order and the first failure is thrown. StringUtils.isEmpty rejects
     * both null and "". Only the name, URL and API key errors are flagged as viewable; the rest
     * carry fixed English text.
     */
    @Override
    protected void checkParameter(Object parameter)
            throws ActionServiceException {
        PcModifyGlossaryAnywhereServerConnectionParameter param =
                (PcModifyGlossaryAnywhereServerConnectionParameter) parameter;

        if (StringUtils.isEmpty(param.getDialogId())) {
            throw new ActionServiceException(DIALOG_ID_SHOULD_BE_SET);
        }

        if (StringUtils.isEmpty(param.getName())) {
            throw new ActionServiceException(GLOSSARY_NAME_SHOULD_BE_SET_VIEWABLE, true);
        }

        if (StringUtils.isEmpty(param.getUrl())) {
            throw new ActionServiceException(GLOSSARY_URL_SHOULD_BE_SET_VIEWABLE, true);
        }

        if (StringUtils.isEmpty(param.getApiKey())) {
            throw new ActionServiceException(GLOSSARY_API_KEY_SHOULD_BE_SET_VIEWABLE, true);
        }

        String glossarySourceLocale = param.getGlossarySourceLocale();

        if (!Locale.checkLocale(glossarySourceLocale)) {
            throw new ActionServiceException(
                    String.format(INVALID_SOURCE_LOCALE_CODE,
                            glossarySourceLocale));
        }

        String glossaryTargetLocale = param.getGlossaryTargetLocale();

        if (!Locale.checkLocale(glossaryTargetLocale)) {
            throw new ActionServiceException(
                    String.format(INVALID_TARGET_LOCALE_CODE,
                            glossaryTargetLocale));
        }

        // Must be non-empty because longProcess removes the current id from this list.
        List<String> alreadyAddedGlossaryIds =
                param.getAlreadyAddedGlossaryIds();
        if (CollectionUtils.isEmpty(alreadyAddedGlossaryIds)) {
            throw new ActionServiceException(ALREADY_ADDED_GLOSSARIES_SHOULD_BE_SET);
        }

        if (StringUtils.isEmpty(param.getCurrentGlossaryId())) {
            throw new ActionServiceException(CURRENT_GLOSSARY_ID_SHOULD_BE_SET);
        }

        String sourceLocaleCode = param.getProjectSourceLocale();

        // Checked for null separately so a missing value gets its own message before checkLocale
        // runs.
        if (sourceLocaleCode == null) {
            throw new ActionServiceException(PROJECT_SOURCE_LOCALE_NULL);
        }

        if (!Locale.checkLocale(sourceLocaleCode)) {
            String message = String.format(PROJECT_SOURCE_LOCALE_INVALID,
                    sourceLocaleCode);
            throw new ActionServiceException(message);
        }

        if (CollectionUtils.isEmpty(param.getProjectTargetLocales())) {
            throw new ActionServiceException(PROJECT_TARGET_LOCALES_NULL);
        }

        // Every project target code must pass checkLocale; the first bad one is reported.
        for (String locale : param.getProjectTargetLocales()) {
            if (!Locale.checkLocale(locale)) {
                String message = String
                        .format(PROJECT_TARGET_LOCALES_INVALID, locale);
                throw new ActionServiceException(message);
            }
        }

    }

    /**
     * Runs after checkParameter has passed, so every field read here is present and well-formed.
     * Steps are ordered so the registry changes only after the connection opened and the duplicate
     * checks passed. Any exception skips the dialog update, the dialog close and monitor.finished.
     */
    @Override
    protected void longProcess(ProgressActionData progressActionData)
            throws ActionServiceException {
        PcModifyGlossaryAnywhereServerConnectionParameter param =
                (PcModifyGlossaryAnywhereServerConnectionParameter) progressActionData
                        .getActionParam();

        ProcessMonitor monitor =
                createDefaultProcessMonitor(progressActionData);
        notifyStart(progressActionData);

        GlossaryConnectionDescriptor descriptor = provideDescriptor(param, monitor);

        List<String> addedGlossaries = param.getAlreadyAddedGlossaryIds();
        String currentGlossaryId = param.getCurrentGlossaryId();
        // Mutates the list held by the parameter and removes only the first occurrence. Without
        // this step, the glossary would be compared with its own stored entry, and an unchanged
        // URL or name would always be rejected.
        addedGlossaries.remove(currentGlossaryId);
        
        checkGlossaryDataForModify(descriptor, addedGlossaries);
        
        // Replaces the stored descriptor for the current id with the freshly opened one.
        getPcRegistryService().modifyGlossary(currentGlossaryId, descriptor);

        updatePcDialog(param.getProjectSourceLocale(),
                param.getProjectTargetLocales(), currentGlossaryId,
                descriptor);

        // The connect dialog is closed only after the project-creation dialog has been updated.
        removeConnectDialog(param.getDialogId());

        monitor.finished();
    }

    /**
     * Clears the field only when the same service, by equals, is registered; a null argument would
     * throw.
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
