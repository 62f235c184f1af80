/*
 * Opens the add-term dialog for one glossary. internalHandle validates the request and gets the
 * terminology data for the glossary id from the registry service. It keeps the descriptor only if
 * it is valid, writable and selected, converts the resulting list to a view object under the key
 * "result", and opens and fills the WUI dialog with it. The dialog's state is recorded through
 * createState, while the returned model is empty.
 */
package org.brarimex.editor.terminologyadmin.mvc;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.glossary.descriptors.GlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.services.GlossaryJsonConvertorService;
import org.brarimex.editor.terminologyadmin.services.TerminologyData;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.elements.WuiDialog;

public class LoadAddTermTerminologyAdminController
                extends AbstractLoadTerminologyAdminDialogDataController {

    private static final String RESULT_KEY = "result"; //$NON-NLS-1$
    protected static final String BAD_GLOSSARY_ID_PARAMETER =
                    "bad glossaryId parameter";  //$NON-NLS-1$
    protected static final String BAD_INIT_DIALOG_DATA_PARAMETER =
                    "bad initDialogData parameter";  //$NON-NLS-1$

    protected static final String MODEL_GLOSSARY = "glossary"; //$NON-NLS-1$

    private GlossaryJsonConvertorService _glossaryJsonConvertorService;

    @Override
    public Class<?> getParameterClass() {
        return LoadAddTermTerminologyAdminParameters.class;
    }

    /**
     * The dialog data is checked before the glossary id, so a request missing both reports the
     * dialog data error.
     */
    private void checkParam(LoadAddTermTerminologyAdminParameters param) {
        InitDialogData initDialogData = param.getInitDialogData();
        if (initDialogData == null) {
            throw new ControllerServiceException(BAD_INIT_DIALOG_DATA_PARAMETER);
        }
        if (StringUtils.isEmpty(param.getGlossaryId())) {
            throw new ControllerServiceException(BAD_GLOSSARY_ID_PARAMETER);
        }
    }

    /**
     * Synchronized like the registry accessors in the base class, since the converter is also set
     * and cleared through add and remove callbacks.
     */
    private synchronized GlossaryJsonConvertorService getGlossaryJsonConvertorService() {
        return _glossaryJsonConvertorService;
    }

    private synchronized void setGlossaryJsonConvertorService(GlossaryJsonConvertorService glossaryJsonConvertorService) {
        _glossaryJsonConvertorService = glossaryJsonConvertorService;
    }

    protected void addGlossaryJsonConvertorService(GlossaryJsonConvertorService service) {
        setGlossaryJsonConvertorService(service);
    }

    @Override
    protected ModelAndView internalHandle(Object parameter) {
        LoadAddTermTerminologyAdminParameters param =
                        (LoadAddTermTerminologyAdminParameters) parameter;
        checkParam(param);

        TerminologyData data = getTerminologyConnectorRegistryService()
                        .getTerminologyData(param.getGlossaryId());

        List<GlossaryConnectionDescriptor> descriptors =
                        getTerminologyList(data);

        // The descriptor list is converted as a whole, even when it is empty.
        Map<String, Object> response = new HashMap<>();
        response.put(RESULT_KEY, getGlossaryJsonConvertorService()
                        .createViewObject(descriptors));

        WuiDialog dialog =
                        getWuiElementHolder().getElement(WuiDialog.class);

        InitDialogData initDialogData = param.getInitDialogData();
        // The dialog is opened, then updated with the response, then its state is captured. The
        // returned view has an empty model, so the dialog state carries the result.
        openDialog(dialog, initDialogData);

        updateDialog(dialog, response, initDialogData);

        createState(dialog);

        return new ModelAndView(new HashMap<String, Object>(0),
                        "simpleWuiView"); //$NON-NLS-1$
    }

    /**
     * A glossary qualifies for adding terms only when it is valid, not read-only and selected. For
     * example, a valid, selected but read-only glossary yields an empty list.
     */
    @Override
    protected boolean isEligible(GlossaryConnectionDescriptor descriptor) {
        return descriptor.isValid() && !descriptor.isReadOnly()
                        && descriptor.isSelected();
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
