/*
 * Handles a request to add a filter from a dialog. The parameter is validated, its JSON filter is
 * converted to a filter configuration and back to a map, and that map is pushed into the open
 * preferences dialog. checkParam must run first, because the conversion and the dialog update
 * assume a non-null filter and an accepted preferences type. One converter instance is created per
 * controller and is used by every call. Each call that does not throw returns an empty model with
 * the simple WUI view.
 */
package org.brarimex.editor.filters.mvc;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.actions.commons.AbstractWuiController;
import org.brarimex.editor.browserwindow.services.FrequentDialog;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.filters.services.FilterConverterService;
import org.brarimex.editor.filters.services.FilterConverterServiceException;
import org.brarimex.editor.filters.services.FilterConverterServiceImpl;
import org.brarimex.editor.filters.services.config.FilterConfigurationData;
import org.brarimex.editor.preferences.services.PreferencesType;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.elements.WuiDialog;

public class AddNewFilterController extends AbstractWuiController {

    private static final String UPDATE_FILTERS = "updateFilters";
    /**
     * Localized format text; when conversion fails, the converter's localized error message is
     * substituted into it.
     */
    protected static final String FILTER_COULDNT_BE_CREATED_VIEWABLE = Messages
            .getString("AddNewFilterController.0");
    protected static final String FILTER_DATA_MISSING = "Filter data must be sent.";
    protected static final String INVALID_PREFERENCE_TYPE = "No PreferencesType with specified text was found.";
    protected static final String ITEM_HOLDER_IS_NULL_FOR_TYPE = "Item holder is null for PreferencesType: %s";
    protected static final String UNSUPPORTED_PREFERENCE_TYPE = "Invalid preferencesType. It should be DEFAULT or USER";
    private final FilterConverterService _filterConvertor;

    public AddNewFilterController() {
        _filterConvertor = new FilterConverterServiceImpl();
    }

    @Override
    public Class<?> getParameterClass() {
        return AddNewFilterParameter.class;
    }

    @Override
    public ModelAndView internalHandle(Object parameter) throws ControllerServiceException {

        AddNewFilterParameter param = (AddNewFilterParameter) parameter;

        checkParam(param);

        FilterConfigurationData filter;
        try {
            // The round trip from JSON to filter to map gives the client data the same map shape
            // that convertToMap also produces for filters in the load dialog and in the
            // preferences transformer.
            filter = getFilterConvertor().convertToFilter(param.getNewFilter());
        } catch (FilterConverterServiceException e) {
            throw new ControllerServiceException(
                    String.format(FILTER_COULDNT_BE_CREATED_VIEWABLE, e.getLocalizedMessage()), e, true);
        }
        Map<String, Object> filtersMap = getFilterConvertor().convertToMap(filter);

        wuiProcessing(param, filtersMap);

        return new ModelAndView(new HashMap<>(0), "simpleWuiView");
    }

    /**
     * Rejects three cases: a missing filter object, type text that PreferencesType.parse refuses
     * with an IllegalArgumentException, and the FACTORY and DUMMY types. Any other parsed type
     * passes. For example, a request with a filter whose type text parses as USER returns
     * normally, while one that parses as FACTORY throws.
     */
    private void checkParam(AddNewFilterParameter param) {

        JsonObject filter = param.getNewFilter();

        if (filter == null) {
            throw new ControllerServiceException(FILTER_DATA_MISSING);
        }

        PreferencesType preferencesType;

        try {
            preferencesType = PreferencesType.parse(param.getPreferencesType());
        } catch (IllegalArgumentException e) {
            throw new ControllerServiceException(INVALID_PREFERENCE_TYPE, e);
        }

        if (preferencesType != PreferencesType.FACTORY && preferencesType != PreferencesType.DUMMY) {
            return;
        } else {
            throw new ControllerServiceException(UNSUPPORTED_PREFERENCE_TYPE);
        }
    }

    private FilterConverterService getFilterConvertor() {
        return _filterConvertor;
    }

    /**
     * Closes the dialog that sent the request, then sends the new filter to the preferences dialog
     * under updateFilters.settings. The target id comes from the init data of the frequent
     * PREFERENCES dialog, not from the parameter. State is captured after the close and again
     * after the update.
     */
    private void wuiProcessing(AddNewFilterParameter param, Map<String, Object> filtersMap) {
        WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
        dialog.closeDialog(param.getDialogId());
        createState(dialog);
        Map<String, Object> dialogContentMap = new HashMap<>();
        dialogContentMap.put("settings", filtersMap);
        Map<String, Object> updatePref = new HashMap<>();
        updatePref.put(UPDATE_FILTERS, dialogContentMap);

        InitDialogData initDialogData = getInitDialogDataCollector().getInitDialogData(FrequentDialog.PREFERENCES);
        String dialogId = initDialogData.getDialogId();

        dialog.updateDialog(dialogId, updatePref, true);
        createState(dialog);
    }

}
