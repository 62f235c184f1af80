/*
 * Prepares and opens the glossary import dialog. It looks up the terminology data for the
 * requested glossary id and builds a view map holding the supported import types, the term import
 * policies, the glossary list, the target language and the terminology ancestor type. It then
 * pushes that map into the WUI dialog and records the dialog's state. The JSON convertor service
 * is plugged in and out through the add and remove methods and read through synchronized
 * accessors, so it must be registered before a request renders the glossary list. The HTTP reply
 * is an empty model for simpleWuiView; the dialog content travels through the dialog update
 * instead.
 */
package org.brarimex.editor.terminologyadmin.mvc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.glossary.descriptors.GlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.services.GlossaryImportType;
import org.brarimex.editor.glossary.services.GlossaryJsonConvertorService;
import org.brarimex.editor.glossary.services.TermImportPolicy;
import org.brarimex.editor.terminologyadmin.services.TerminologyData;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.elements.WuiDialog;

public class LoadImportTerminologyAdminDialogDataController extends AbstractLoadTerminologyAdminDialogDataController {

    protected static final String BLPROJECT_IS_NULL = "blProject is null";

    /**
     * Key under which the view object sits in the response map, next to the "status" entry set to
     * "ok".
     */
    protected static final String RESULT_KEY = "data";

    private GlossaryJsonConvertorService _glossaryJsonConvertorService;

    @Override
    public Class<?> getParameterClass() {
        return LoadTerminologyAdminDialogDataParameters.class;
    }

    /**
     * Accepts a glossary connection only when all three hold: it is valid, it is not read-only and
     * it is selected.
     */
    @Override
    protected boolean isEligible(GlossaryConnectionDescriptor descriptor) {
        return descriptor.isValid() && !descriptor.isReadOnly() && descriptor.isSelected();
    }

    /**
     * Each entry is rendered independently of the others; the blProjectId key carries the target
     * language as a string, not a project object.
     */
    private HashMap<String, Object> createViewObject(TerminologyData data, TermImportPolicy[] importPolicies,
            GlossaryImportType[] importTypes) {
        HashMap<String, Object> result = new HashMap<String, Object>();

        result.put("supportedImportTypes", renderSupportedImportTypes(importTypes)); //$NON-NLS-1$

        result.put("blProjectId", data.getTargetLanguage().toString()); //$NON-NLS-1$

        result.put("glossaries", renderGlossaryList(data)); //$NON-NLS-1$

        result.put("termImportOptions", renderTermImportOptions(importPolicies)); //$NON-NLS-1$

        result.put("terminologyAncestorType", data.getTerminologyAncestor().getName()); //$NON-NLS-1$

        return result;
    }

    private synchronized GlossaryJsonConvertorService getGlossaryJsonConvertorService() {
        return _glossaryJsonConvertorService;
    }

    /**
     * Opens the dialog first, then fills it with the response, and only then creates the state, so
     * the state reflects the dialog after both the open and the update.
     */
    private void openDialog(InitDialogData initDialogData, Map<String, Object> response) {
        WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);

        openDialog(dialog, initDialogData);
        updateDialog(dialog, response, initDialogData);

        createState(dialog);
    }

    /**
     * Turns each descriptor from getTerminologyList into a view object through the convertor
     * service and keeps the list order; an empty descriptor list gives an empty list.
     */
    private List<Object> renderGlossaryList(TerminologyData data) {
        List<GlossaryConnectionDescriptor> descriptors = getTerminologyList(data);
        List<Object> result = new ArrayList<Object>();
        for (GlossaryConnectionDescriptor descriptor : descriptors) {
            result.add(getGlossaryJsonConvertorService().createViewObject(descriptor));
        }
        return result;
    }

    /**
     * Each import type becomes a three-element list [value, description, extensions]. For example,
     * a type with two supported extensions yields [value, description, [ext1, ext2]]. The
     * extensions are copied into a new list.
     */
    private List<Object> renderSupportedImportTypes(GlossaryImportType[] importTypes) {
        List<Object> result = new ArrayList<Object>();

        for (GlossaryImportType glossaryImportType : importTypes) {
            List<Object> importType = new ArrayList<Object>();

            importType.add(glossaryImportType.getValue());

            importType.add(glossaryImportType.getDescription());

            List<Object> extensions = new ArrayList<Object>();

            for (String extension : glossaryImportType.getSupportedExtensions()) {
                extensions.add(extension);
            }

            importType.add(extensions);
            result.add(importType);
        }

        return result;
    }

    /**
     * Each policy becomes a two-element list [value, description], in the order returned by
     * TermImportPolicy.values().
     */
    private List<Object> renderTermImportOptions(TermImportPolicy[] importPolicies) {
        List<Object> result = new ArrayList<Object>();

        for (TermImportPolicy termAddingPolicy : importPolicies) {
            List<Object> policy = new ArrayList<Object>();

            policy.add(termAddingPolicy.getValue());

            policy.add(termAddingPolicy.getDescription());

            result.add(policy);
        }

        return result;
    }

    private synchronized void setGlossaryJsonConvertorService(
            GlossaryJsonConvertorService glossaryJsonConvertorService) {
        _glossaryJsonConvertorService = glossaryJsonConvertorService;
    }

    protected void addGlossaryJsonConvertorService(GlossaryJsonConvertorService service) {
        setGlossaryJsonConvertorService(service);
    }

    @Override
    protected ModelAndView internalHandle(Object parameter) throws ControllerServiceException {
        LoadTerminologyAdminDialogDataParameters param = (LoadTerminologyAdminDialogDataParameters) parameter;

        // Parameters go through checkParams before the glossary id is used for the terminology
        // lookup.
        checkParams(param);

        TerminologyData data = getTerminologyConnectorRegistryService().getTerminologyData(param.getGlossaryId());

        Map<String, Object> dialogMap = new HashMap<String, Object>();

        // All constants of both enums are offered; nothing is filtered per glossary.
        TermImportPolicy[] importPolicies = TermImportPolicy.values();

        GlossaryImportType[] importTypes = GlossaryImportType.values();

        dialogMap.put("status", "ok"); //$NON-NLS-1$ //$NON-NLS-2$

        dialogMap.put(RESULT_KEY, createViewObject(data, importPolicies, importTypes));

        openDialog(param.getInitDialogData(), dialogMap);

        return new ModelAndView(new HashMap<String, Object>(), "simpleWuiView"); //$NON-NLS-1$
    }

    /**
     * Clears the field only when the departing service is the one currently held, so removing an
     * older instance does not drop a newer registration.
     */
    protected void removeGlossaryJsonConvertorService(GlossaryJsonConvertorService service) {
        if (service.equals(getGlossaryJsonConvertorService())) {
            setGlossaryJsonConvertorService(null);
        }
    }
}
