/*
 * Opens the terminology export dialog. internalHandle checks the glossary id and fetches the
 * terminology data from the registry. It builds a map holding a status, the dialog data, the
 * glossary id and the name of the terminology's ancestor type, then opens and updates the WUI
 * dialog with that map and records its state. The dialog data lists every GlossaryExportType with
 * its extensions, plus the terminology's descriptor as a view object whenever that descriptor is
 * valid.
 */
package org.brarimex.editor.terminologyadmin.mvc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.glossary.descriptors.GlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.services.GlossaryExportType;
import org.brarimex.editor.glossary.services.GlossaryJsonConvertorService;
import org.brarimex.editor.terminologyadmin.services.TerminologyData;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.elements.WuiDialog;

public class LoadExportTerminologyAdminDialogDataController
                extends AbstractLoadTerminologyAdminDialogDataController {

    /**
     * BL_PROJECT_ID, GLOSSARIES and SUPPORTED_EXPORT_TYPES are keys of the nested map built by
     * getData, and RESULT_KEY names the entry of the dialog map that holds it.
     */
    protected static final String BL_PROJECT_ID = "blProjectId"; //$NON-NLS-1$
    protected static final String BLPROJECT_IS_NULL =
                    "blProject is null"; //$NON-NLS-1$

    protected static final String GLOSSARIES = "glossaries"; //$NON-NLS-1$
    protected static final String GLOSSARY_ID = "glossaryId"; //$NON-NLS-1$
    protected static final String RESULT_KEY = "data"; //$NON-NLS-1$
    protected static final String SUPPORTED_EXPORT_TYPES =
                    "supportedExportTypes"; //$NON-NLS-1$

    private GlossaryJsonConvertorService _glossaryJsonConvertorService;

    @Override
    public Class<?> getParameterClass() {
        return LoadTerminologyAdminDialogDataParameters.class;
    }

    /**
     * Combines the rendered export types, the target language as text under BL_PROJECT_ID, and the
     * rendered glossary list into one map.
     */
    private Map<String, Object> getData(TerminologyData terminologyData,
                    GlossaryExportType[] exportTypes) {
        Map<String, Object> data = new HashMap<>();

        data.put(SUPPORTED_EXPORT_TYPES, renderExportTypes(exportTypes));
        data.put(BL_PROJECT_ID,
                        terminologyData.getTargetLanguage().toString());
        data.put(GLOSSARIES, renderGlossaryList(terminologyData));

        return data;
    }

    private synchronized GlossaryJsonConvertorService getGlossaryJsonConvertorService() {
        return _glossaryJsonConvertorService;
    }

    /**
     * Overloads the inherited two-argument openDialog. It fetches the WuiDialog, opens it with the
     * init data, fills it from the response and captures its state, in that order.
     */
    private void openDialog(InitDialogData initDialogData,
                    Map<String, Object> response) {
        WuiDialog dialog =
                        getWuiElementHolder().getElement(WuiDialog.class);

        openDialog(dialog, initDialogData);
        updateDialog(dialog, response, initDialogData);

        createState(dialog);
    }

    /**
     * Renders each export type as a three-item list of value, description and extensions. For
     * example, a type with value "x", description "y" and extensions "a" and "b" becomes ["x",
     * "y", ["a", "b"]].
     */
    private List<Object> renderExportTypes(GlossaryExportType[] exportTypes) {
        List<Object> result = new ArrayList<Object>();

        for (GlossaryExportType glossaryExportType : exportTypes) {
            List<Object> exportType = new ArrayList<Object>();

            exportType.add(glossaryExportType.getValue());
            exportType.add(glossaryExportType.getDescription());

            List<Object> extensions = new ArrayList<Object>();
            for (String extension : glossaryExportType
                            .getSupportedExtensions()) {
                extensions.add(extension);
            }

            exportType.add(extensions);
            result.add(exportType);
        }

        return result;
    }

    /**
     * Converts each descriptor on its own, unlike the add-term controller, which converts the
     * whole list at once, so the result is a list of zero or one view objects.
     */
    private List<Object> renderGlossaryList(TerminologyData data) {
        List<GlossaryConnectionDescriptor> descriptors =
                        getTerminologyList(data);
        List<Object> result = new ArrayList<Object>();
        for (GlossaryConnectionDescriptor descriptor : descriptors) {
            result.add(getGlossaryJsonConvertorService()
                            .createViewObject(descriptor));
        }
        return result;
    }

    private synchronized void setGlossaryJsonConvertorService(GlossaryJsonConvertorService glossaryJsonConvertorService) {
        _glossaryJsonConvertorService = glossaryJsonConvertorService;
    }

    protected void addGlossaryJsonConvertorService(GlossaryJsonConvertorService service) {
        setGlossaryJsonConvertorService(service);
    }

    @Override
    protected ModelAndView internalHandle(Object parameter) {
        LoadTerminologyAdminDialogDataParameters param =
                        (LoadTerminologyAdminDialogDataParameters) parameter;

        checkParams(param);

        TerminologyData data = getTerminologyConnectorRegistryService()
                        .getTerminologyData(param.getGlossaryId());

        Map<String, Object> dialogMap = new HashMap<String, Object>();
        // Every export type is offered; none is filtered by the terminology.
        GlossaryExportType[] exportTypes = GlossaryExportType.values();

        // The status is set to "ok" unconditionally; a missing glossary id leaves earlier through
        // the exception thrown by checkParams.
        dialogMap.put("status", "ok"); //$NON-NLS-1$ //$NON-NLS-2$
        dialogMap.put(RESULT_KEY, getData(data, exportTypes));
        dialogMap.put("glossaryId", param.getGlossaryId()); //$NON-NLS-1$
        dialogMap.put("terminologyAncestorType", //$NON-NLS-1$
                        data.getTerminologyAncestor().getName());

        openDialog(param.getInitDialogData(), dialogMap);

        return new ModelAndView(new HashMap<String, Object>(),
                        "simpleWuiView"); //$NON-NLS-1$
    }

    /**
     * Any valid descriptor qualifies, including read-only or unselected ones.
     */
    @Override
    protected boolean isEligible(GlossaryConnectionDescriptor descriptor) {
        return descriptor.isValid();
    }

    /**
     * Clears the converter only when the departing service equals the one held.
     */
    protected void removeGlossaryJsonConvertorService(GlossaryJsonConvertorService service) {
        if (service.equals(getGlossaryJsonConvertorService())) {
            setGlossaryJsonConvertorService(null);
        }
    }
}
