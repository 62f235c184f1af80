/*
 * Renames a local glossary already registered for a project being created and sets its read-only
 * flag, running as a progress action. checkParameter validates the request fields. longProcess
 * loads the registered descriptor by id, rejects non-local descriptors and name clashes with other
 * added glossaries of the same target locale, opens a rebuilt descriptor through the glossary
 * service and replaces the registry entry. It then closes the modify dialog and pushes the changed
 * glossary, keyed by a locale pair, into the project creation dialog. The two services are set and
 * cleared through synchronized accessors, so they hold null until added and after removal.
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
import org.brarimex.editor.commons.exception.ProcessCancelledException;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.glossary.descriptors.GlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.descriptors.LocalGlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.services.GlossaryService;
import org.brarimex.editor.glossary.services.GlossaryServiceException;
import org.brarimex.editor.project.desktop.creation.PcDialogDataBuilder;
import org.brarimex.editor.project.desktop.creation.model.GlossaryDialogData;
import org.brarimex.editor.project.desktop.services.creation.PcRegistryService;
import org.brarimex.editor.project.services.ProjectLocalesChecker;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.foundation.locale.Locale;

public class PcModifyLocalGlossaryAction extends AbstractWuiAction {

    /**
     * Shown on the progress monitor while the glossary is being rebuilt.
     */
    private static final String MODIFYING_GLOSSARY_MONITOR_VIEWABLE =
            Messages.getString("PcModifyLocalGlossaryAction.0");
    /**
     * Constants ending in VIEWABLE come from Messages and reach the user; the others are plain
     * diagnostic texts.
     */
    protected static final String ALREADY_ADDED_GLOSSARY_IDS_NULL = "Parameter alreadyAddedGlossaryIds is null.";
    protected static final String CANT_LOAD_GLOSSARY_VIEWABLE = Messages.getString("PcModifyLocalGlossaryAction.2");
    protected static final String DIALOG_ID_INVALID = "Parameter dialogId is null or empty.";
    protected static final String GLOSSARY_ID_INVALID = "Parameter glossaryId is null or empty.";
    /**
     * Format string filled with the rejected glossary name in longProcess.
     */
    protected static final String GLOSSARY_NAME_ALREADY_ADDED_VIEWABLE =
            Messages.getString("PcModifyLocalGlossaryAction.1");
    protected static final String GLOSSARY_NAME_INVALID = "Parameter glossaryName is null or empty.";
    protected static final String GLOSSARY_TYPE_NOT_LOCAL = "glossaryDescriptor is not Local type!";
    /**
     * Both INVALID locale texts are format strings whose %s receives the offending locale code.
     */
    protected static final String PROJECT_SOURCE_LOCALE_INVALID = "%s projectSourceLocale is invalid.";
    protected static final String PROJECT_SOURCE_LOCALE_NULL = "Parameter projectSourceLocale is null.";
    protected static final String PROJECT_TARGET_LOCALES_INVALID = "%s projectTargetLocale is invalid.";
    protected static final String PROJECT_TARGET_LOCALES_NULL = "Parameter projectTargetLocales is null or empty.";

    /**
     * Set by addGlossaryService and cleared by removeGlossaryService; read and written only
     * through synchronized accessors on this instance.
     */
    private GlossaryService _glossaryService;
    private PcRegistryService _pcRegistryService;

    @Override
    public Class<?> getParameterClass() {
        return PcModifyLocalGlossaryParameter.class;
    }

    /**
     * Returns null when the descriptor is local, otherwise the error text; a null descriptor also
     * fails instanceof and so yields the error.
     */
    private String checkGlossaryType(GlossaryConnectionDescriptor glossaryDesc) {
        String errorMessage = null;
        if (!(glossaryDesc instanceof LocalGlossaryConnectionDescriptor)) {
            errorMessage = GLOSSARY_TYPE_NOT_LOCAL;
        }

        return errorMessage;
    }

    /**
     * Closes the modify dialog named by dialogId, which is the one the request came from, not the
     * project creation dialog.
     */
    private void closeModifyLocalGlossaryDialog(String dialogId) {
        WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
        atomicCloseDialog(dialog, dialogId);
    }

    /**
     * Only the name and read-only flag come from the parameter; url, both locales and the selected
     * flag are copied from the old descriptor, so the change cannot move the glossary or alter its
     * language pair. The descriptor is opened with connect set to true, and an aborted monitor
     * after opening throws ProcessCancelledException so a cancelled open never reaches the
     * registry.
     */
    private GlossaryConnectionDescriptor createGlossaryConnectionDescriptor(PcModifyLocalGlossaryParameter param,
            GlossaryConnectionDescriptor oldDescriptor, ProcessMonitor monitor) throws GlossaryServiceException {

        String url = oldDescriptor.getUrl();
        String glossaryName = param.getGlossaryName();
        Locale sourceLocale = oldDescriptor.getSourceLocale();
        Locale targetLocale = oldDescriptor.getTargetLocale();
        boolean readOnly = param.isReadOnly();
        boolean selected = oldDescriptor.isSelected();

        LocalGlossaryConnectionDescriptor localDescriptor = getGlossaryService()
                .createLocalGlossaryDescriptor(url, glossaryName, sourceLocale, targetLocale, readOnly, selected);

        boolean connectInd = true;

        GlossaryConnectionDescriptor descriptor = getGlossaryService().openDescriptor(localDescriptor, connectInd,
                monitor);

        if (monitor.isAborted()) {
            throw new ProcessCancelledException();
        }

        return descriptor;
    }

    private synchronized GlossaryService getGlossaryService() {
        return _glossaryService;
    }

    private synchronized PcRegistryService getPcRegistryService() {
        return _pcRegistryService;
    }

    /**
     * Returns false as soon as another listed id maps to a descriptor with the same target locale
     * as oldDesc and a symbolic name equal to name, compared case-sensitively. The glossary's own
     * id is skipped, so keeping its current name passes. Example: ids [a, b], id a, b targets de
     * and is named Terms; renaming a (target de) to Terms gives false, while with b targeting fr
     * it gives true. An empty list gives true.
     */
    private boolean isAppropriateToEditGlossary(String id, String name, List<String> glossaryIds,
            GlossaryConnectionDescriptor oldDesc) {
        boolean canEditGlossary = true;

        for (String glossaryId : glossaryIds) {
            if (id.equals(glossaryId)) {
                continue;
            }

            GlossaryConnectionDescriptor desc = getPcRegistryService().getGlossaryDescriptor(glossaryId);

            if (oldDesc.getTargetLocale().equals(desc.getTargetLocale()) && name.equals(desc.getSymbolicName())) {
                canEditGlossary = false;
                break;
            }
        }

        return canEditGlossary;
    }

    private synchronized void setGlossaryService(GlossaryService glossaryService) {
        _glossaryService = glossaryService;
    }

    private synchronized void setPcRegistryService(PcRegistryService pcRegistryService) {
        _pcRegistryService = pcRegistryService;
    }

    /**
     * The glossary counts as valid when the project source matches the glossary source and the
     * glossary target is among the project targets; only then is the pair keyed by the project
     * source and the matching project target, otherwise by the glossary's own locales. The result
     * is a single-entry map sent through PcDialogDataBuilder to the project creation dialog, whose
     * id comes from the init dialog data rather than the parameter.
     */
    private void updatePcDialog(String sourceLocaleCode, List<String> targetLocaleCodes, String glossaryId,
            GlossaryConnectionDescriptor glossaryDesc) {
        Locale sourceLocale = Locale.makeLocale(sourceLocaleCode);
        List<Locale> targetLocales = new ArrayList<Locale>();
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
        Map<AbstractMap.SimpleEntry<Locale, Locale>, List<GlossaryDialogData>> glossary = Collections
                .singletonMap(localePairDirection, Collections.singletonList(glossaryData));
        PcDialogDataBuilder pcDialogBuilder = new PcDialogDataBuilder().setGlossaries(glossary);

        Map<String, Object> updateDialogMap = pcDialogBuilder.build();
        InitDialogData initDialogData = getInitDialogDataCollector().getInitDialogData(FrequentDialog.PROJECT_CREATION);
        WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
        dialog.updateDialog(initDialogData.getDialogId(), updateDialogMap);

        createState(dialog);
    }

    protected void addGlossaryService(GlossaryService service) {
        setGlossaryService(service);
    }

    protected void addPcRegistryService(PcRegistryService service) {
        setPcRegistryService(service);
    }

    /**
     * Checks run in this order and the first failure throws; empty means null or a zero-length
     * string.
     */
    @Override
    protected void checkParameter(Object parameter) throws ActionServiceException {
        PcModifyLocalGlossaryParameter param = (PcModifyLocalGlossaryParameter) parameter;

        if (StringUtils.isEmpty(param.getDialogId())) {
            throw new ActionServiceException(DIALOG_ID_INVALID);
        }

        if (param.getAlreadyAddedGlossaryIds() == null) {
            throw new ActionServiceException(ALREADY_ADDED_GLOSSARY_IDS_NULL);
        }

        if (StringUtils.isEmpty(param.getGlossaryId())) {
            throw new ActionServiceException(GLOSSARY_ID_INVALID);
        }

        if (StringUtils.isEmpty(param.getGlossaryName())) {
            throw new ActionServiceException(GLOSSARY_NAME_INVALID);
        }

        String sourceLocaleCode = param.getProjectSourceLocale();
        // Null is rejected before Locale.checkLocale is reached, giving its own message.
        if (sourceLocaleCode == null) {
            throw new ActionServiceException(PROJECT_SOURCE_LOCALE_NULL);
        }

        if (!Locale.checkLocale(sourceLocaleCode)) {
            String message = String.format(PROJECT_SOURCE_LOCALE_INVALID, sourceLocaleCode);
            throw new ActionServiceException(message);
        }

        // A null or empty target list is rejected; otherwise each code is checked and the first
        // invalid one is named in the message.
        if (CollectionUtils.isEmpty(param.getProjectTargetLocales())) {
            throw new ActionServiceException(PROJECT_TARGET_LOCALES_NULL);
        }

        for (String locale : param.getProjectTargetLocales()) {
            if (!Locale.checkLocale(locale)) {
                String message = String.format(PROJECT_TARGET_LOCALES_INVALID, locale);
                throw new ActionServiceException(message);
            }
        }
    }

    /**
     * The order keeps the registry unchanged until the type check, the name check and the
     * descriptor open have all passed; the dialogs are updated only after modifyGlossary, and
     * monitor.finished is reached only on success.
     */
    @Override
    protected void longProcess(ProgressActionData progressActionData) throws ActionServiceException {
        PcModifyLocalGlossaryParameter param = (PcModifyLocalGlossaryParameter) progressActionData.getActionParam();
        ProcessMonitor monitor = createDefaultProcessMonitor(progressActionData);

        notifyStart(progressActionData);
        monitor.message(MODIFYING_GLOSSARY_MONITOR_VIEWABLE);

        String id = param.getGlossaryId();
        String name = param.getGlossaryName();
        List<String> alreadyAddedGlossarys = param.getAlreadyAddedGlossaryIds();
        GlossaryConnectionDescriptor oldDescriptor = getPcRegistryService().getGlossaryDescriptor(id);

        String errorMessage = checkGlossaryType(oldDescriptor);
        if (errorMessage != null) {
            throw new ActionServiceException(errorMessage);
        }

        boolean canEditGlossary = isAppropriateToEditGlossary(id, name, alreadyAddedGlossarys, oldDescriptor);
        if (!canEditGlossary) {
            String message = String.format(GLOSSARY_NAME_ALREADY_ADDED_VIEWABLE, name);
            throw new ActionServiceException(message, true);
        }

        GlossaryConnectionDescriptor modifiedGlossary;

        try {
            modifiedGlossary = createGlossaryConnectionDescriptor(param, oldDescriptor, monitor);
        } catch (GlossaryServiceException e) {
            // A service error with a viewable message is passed to the user as is; any other gets
            // the generic load-failure text, with the cause attached.
            throw new ActionServiceException(e.isViewable() ? e.getMessage() : CANT_LOAD_GLOSSARY_VIEWABLE, e, true);
        }

        getPcRegistryService().modifyGlossary(id, modifiedGlossary);

        closeModifyLocalGlossaryDialog(param.getDialogId());
        // Uses the persisted descriptor so the creation dialog shows the reopened glossary.
        updatePcDialog(param.getProjectSourceLocale(), param.getProjectTargetLocales(), id, modifiedGlossary);

        monitor.finished();
    }

    /**
     * Clears the field only when the removed service equals the one held, so removing a different
     * instance leaves the current one; the argument must not be null because equals is called on
     * it.
     */
    protected void removeGlossaryService(GlossaryService service) {
        if (service.equals(getGlossaryService())) {
            setGlossaryService(null);
        }
    }

    /**
     * Same rule as removeGlossaryService, applied to the registry service.
     */
    protected void removePcRegistryService(PcRegistryService service) {
        if (service.equals(getPcRegistryService())) {
            setPcRegistryService(null);
        }
    }

}
