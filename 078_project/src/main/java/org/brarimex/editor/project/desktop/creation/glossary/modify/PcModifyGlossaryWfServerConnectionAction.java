/*
 * Changes an existing glossary connection in the project-creation dialog to a new name and URL.
 * checkParameter validates the request first, then longProcess opens the glossary, rejects it if
 * it clashes with another added glossary, and replaces the registry entry. It then pushes the
 * entry into the project-creation dialog and closes the connect dialog. The glossary and registry
 * services are injected through the add/remove methods and read back through synchronized
 * accessors.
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
import org.brarimex.editor.glossary.descriptors.GlGlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.descriptors.GlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.services.GlossaryService;
import org.brarimex.editor.glossary.services.GlossaryServiceException;
import org.brarimex.editor.project.desktop.creation.PcDialogDataBuilder;
import org.brarimex.editor.project.desktop.creation.glossary.PcGlossaryWuiDataHandler;
import org.brarimex.editor.project.desktop.creation.model.GlossaryDialogData;
import org.brarimex.editor.project.desktop.services.creation.PcRegistryService;
import org.brarimex.editor.project.services.ProjectLocalesChecker;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.foundation.locale.Locale;

public class PcModifyGlossaryWfServerConnectionAction extends AbstractWuiAction {

    protected static final String ALREADY_ADDED_GLOSSARIES_SHOULD_BE_SET = "alreadyAddedGlossaryIds should be set!";

    protected static final String ALREADY_ADDED_GLOSSARY_AT_CURRENT_LOCATION_VIEWABLE = Messages
            .getString("PcModifyGlossaryWfServerConnectionAction.1");

    protected static final String ALREADY_ADDED_GLOSSARY_WITH_SAME_NAME_VIEWABLE = Messages
            .getString("PcModifyGlossaryWfServerConnectionAction.2");

    protected static final String CURRENT_GLOSSARY_ID_SHOULD_BE_SET = "currentGlossaryId should be set!";

    protected static final String DIALOG_ID_SHOULD_BE_SET = "dialogId should be set!";

    protected static final String GLOSSARIY_URL_SHOULD_BE_SET_VIEWABLE = Messages
            .getString("PcModifyGlossaryWfServerConnectionAction.4");

    protected static final String GLOSSARY_NAME_SHOULD_BE_SET_VIEWABLE = Messages
            .getString("PcModifyGlossaryWfServerConnectionAction.5");

    protected static final String INVALID_LOCALE_CODE = "Invalid locale code (%s).";

    protected static final String PROJECT_SOURCE_LOCALE_INVALID = "%s projectSourceLocale is invalid.";

    protected static final String PROJECT_SOURCE_LOCALE_NULL = "Parameter projectSourceLocale is null.";

    protected static final String PROJECT_TARGET_LOCALES_INVALID = "%s projectTargetLocale is invalid.";

    protected static final String PROJECT_TARGET_LOCALES_NULL = "Parameter projectTargetLocales is null or empty.";

    /**
     * Null until addGlossaryService is called; longProcess needs both services to be set before it
     * runs.
     */
    private GlossaryService _glossaryService;

    private final PcGlossaryWuiDataHandler _pcGlossaryWuiDataHandler = new PcGlossaryWuiDataHandler();

    private PcRegistryService _pcRegistryService;

    @Override
    public Class<?> getParameterClass() {
        return PcModifyGlossaryWfServerConnectionParameter.class;
    }

    public PcGlossaryWuiDataHandler getPcGlossaryWuiDataHandler() {
        return _pcGlossaryWuiDataHandler;
    }

    private void checkNewAddedGlossary(GlossaryConnectionDescriptor descriptor, List<String> addedGlossaries) {
        for (String addedGlossary : addedGlossaries) {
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
                throw new ActionServiceException(String.format(ALREADY_ADDED_GLOSSARY_WITH_SAME_NAME_VIEWABLE,
                        newGlossaryName), true);
            }
        }
    }

    /**
     * Synchronized to match the setters, so a service swapped on another thread is seen by the
     * long-running process.
     */
    private synchronized GlossaryService getGlossaryService() {
        return _glossaryService;
    }

    private synchronized PcRegistryService getPcRegistryService() {
        return _pcRegistryService;
    }

    /**
     * Locales are left null here. updatePcDialog reads the source and target locale from the
     * descriptor this method returns, which is the one openDescriptor gives back, not the one
     * created below.
     */
    private GlossaryConnectionDescriptor provideDescriptor(PcModifyGlossaryWfServerConnectionParameter parameter,
            ProcessMonitor monitor) {
        String url = parameter.getUrl();
        String name = parameter.getName();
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
            // Keeps the cause and the localized text and marks the error as viewable, so the
            // service's message reaches the user.
            throw new ActionServiceException(e.getLocalizedMessage(), e, true);
        }
    }

    /**
     * Closes the dialog named by the parameter's dialogId. It runs last, so the connect dialog
     * stays open when any earlier step throws.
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
     * The dialog groups glossaries by a (source, target) key. If the project source matches the
     * glossary source and the glossary target is found among the project targets, the key is the
     * project source plus the matching project target. If either check fails, the key is the
     * glossary's own locale pair and the entry is flagged invalid.
     */
    private void updatePcDialog(String sourceLocaleCode, List<String> targetLocaleCodes, String glossaryId,
            GlossaryConnectionDescriptor glossaryDesc) {
        Locale sourceLocale = Locale.makeLocale(sourceLocaleCode);
        List<Locale> targetLocales = new ArrayList<>();
        targetLocaleCodes.forEach(localeCode -> targetLocales.add(Locale.makeLocale(localeCode)));

        ProjectLocalesChecker projectLocalesChecker = new ProjectLocalesChecker();
        boolean isValid = projectLocalesChecker.singlePairLocalesMatchCheck(sourceLocale,
                glossaryDesc.getSourceLocale())
                && projectLocalesChecker.isLocaleContaintedInSupportedLocales(targetLocales,
                        glossaryDesc.getTargetLocale());

        Locale appropriateSourceLocale = glossaryDesc.getSourceLocale();
        Locale appropriateTargetLocale = glossaryDesc.getTargetLocale();
        if (isValid) {
            appropriateSourceLocale = sourceLocale;
            appropriateTargetLocale = projectLocalesChecker.findMatchingLocaleInSupportedLocales(targetLocales,
                    glossaryDesc.getTargetLocale());
        }

        AbstractMap.SimpleEntry<Locale, Locale> localePairDirection = new AbstractMap.SimpleEntry<Locale, Locale>(
                appropriateSourceLocale, appropriateTargetLocale);

        GlossaryDialogData glossaryData = new GlossaryDialogData(glossaryId, glossaryDesc, isValid);

        // A singleton map and list, so the update carries only this one glossary entry.
        Map<AbstractMap.SimpleEntry<Locale, Locale>, List<GlossaryDialogData>> glossary = Collections
                .singletonMap(localePairDirection, Collections.singletonList(glossaryData));

        PcDialogDataBuilder pcDialogBuilder = new PcDialogDataBuilder().setGlossaries(glossary);
        Map<String, Object> updateDialogMap = pcDialogBuilder.build();

        // Updates the project-creation dialog by its registered id, not by the parameter's
        // dialogId, which names the connect dialog.
        InitDialogData initDialogData = getInitDialogDataCollector().getInitDialogData(FrequentDialog.PROJECT_CREATION);
        WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
        dialog.updateDialog(initDialogData.getDialogId(), updateDialogMap);

        createState(dialog);
    }

    /**
     * Injection hook; pairs with removeGlossaryService.
     */
    protected void addGlossaryService(GlossaryService service) {
        setGlossaryService(service);
    }

    protected void addPcRegistryService(PcRegistryService service) {
        setPcRegistryService(service);
    }

    /**
     * The checks run in order and the first failure throws. Errors built with the true flag (name,
     * URL) are shown to the user; the rest are plain internal messages.
     */
    @Override
    protected void checkParameter(Object parameter) throws ActionServiceException {
        PcModifyGlossaryWfServerConnectionParameter param = (PcModifyGlossaryWfServerConnectionParameter) parameter;

        if (StringUtils.isEmpty(param.getDialogId())) {
            throw new ActionServiceException(DIALOG_ID_SHOULD_BE_SET);
        }
        if (StringUtils.isEmpty(param.getName())) {
            throw new ActionServiceException(GLOSSARY_NAME_SHOULD_BE_SET_VIEWABLE, true);
        }
        if (StringUtils.isEmpty(param.getUrl())) {
            throw new ActionServiceException(GLOSSARIY_URL_SHOULD_BE_SET_VIEWABLE, true);
        }
        List<String> alreadyAddedGlossaryIds = param.getAlreadyAddedGlossaryIds();
        if (CollectionUtils.isEmpty(alreadyAddedGlossaryIds)) {
            throw new ActionServiceException(ALREADY_ADDED_GLOSSARIES_SHOULD_BE_SET);
        }
        if (StringUtils.isEmpty(param.getCurrentGlossaryId())) {
            throw new ActionServiceException(CURRENT_GLOSSARY_ID_SHOULD_BE_SET);
        }

        String sourceLocaleCode = param.getProjectSourceLocale();
        // Null gets its own message. An empty code passes this check and is then rejected or
        // accepted by Locale.checkLocale.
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
        // Every target code is checked, and the first invalid one is named in the message.
        for (String locale : param.getProjectTargetLocales()) {
            if (!Locale.checkLocale(locale)) {
                String message = String.format(PROJECT_TARGET_LOCALES_INVALID, locale);
                throw new ActionServiceException(message);
            }
        }
    }

    /**
     * The order matters. Connect first, so clashes are judged on the descriptor the server
     * returns. Check for clashes before modifyGlossary, so a rejected change leaves the registry
     * untouched. Close the connect dialog only after the project dialog is updated.
     * monitor.finished is reached only when every step succeeds.
     */
    @Override
    protected void longProcess(ProgressActionData progressActionData) throws ActionServiceException {
        PcModifyGlossaryWfServerConnectionParameter parameter = (PcModifyGlossaryWfServerConnectionParameter) progressActionData
                .getActionParam();
        ProcessMonitor monitor = createDefaultProcessMonitor(progressActionData);
        notifyStart(progressActionData);
        GlossaryConnectionDescriptor descriptor = provideDescriptor(parameter, monitor);
        List<String> addedGlossaries = parameter.getAlreadyAddedGlossaryIds();

        String currentGlossaryId = parameter.getCurrentGlossaryId();
        // Removes the edited glossary's id from the parameter's own list, in place, so it is not
        // compared with itself. Only the first occurrence is removed.
        addedGlossaries.remove(currentGlossaryId);
        checkNewAddedGlossary(descriptor, addedGlossaries);

        getPcRegistryService().modifyGlossary(currentGlossaryId, descriptor);

        updatePcDialog(parameter.getProjectSourceLocale(), parameter.getProjectTargetLocales(), currentGlossaryId,
                descriptor);

        removeConnectDialog(parameter.getDialogId());

        monitor.finished();
    }

    /**
     * Clears the field only when the service being removed is the one held, so dropping a stale
     * instance keeps a newer one.
     */
    protected void removeGlossaryService(GlossaryService service) {
        if (service.equals(getGlossaryService())) {
            setGlossaryService(null);
        }
    }

    /**
     * Same rule as removeGlossaryService, for the registry service.
     */
    protected void removePcRegistryService(PcRegistryService service) {
        if (service.equals(getPcRegistryService())) {
            setPcRegistryService(null);
        }
    }

}
