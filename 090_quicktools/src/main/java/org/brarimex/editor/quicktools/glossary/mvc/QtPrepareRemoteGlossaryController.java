/*
 * Builds the model for a remote glossary dialog. After checking that initDialogData is present, it
 * turns the available languages, sorted by name, into locale choice data. It wraps that data in
 * one editable map and puts it under both the source and target keys. It adds a fixed server
 * address string, the caller's additional server data and the dialog init data, and returns them
 * with the simple WUI view. Unlike the project glossary controller, it does not open the dialog
 * itself; the dialog data travels in the model.
 */
package org.brarimex.editor.quicktools.glossary.mvc;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.actions.commons.AbstractWuiController;
import org.brarimex.editor.commons.utils.LocaleUtils;
import org.brarimex.editor.quicktools.commons.QtLocaleDataHandler;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.foundation.locale.Locale;

/**
 * Prepares open remote glossary dialog.
 * 
 */
public class QtPrepareRemoteGlossaryController extends AbstractWuiController {

    protected static final String PARAM_INIT_DIALOG_DATA_NULL = "Parameter initDialogData is null.";
    protected static final String READ_ONLY = "readOnly";
    protected static final String SOURCE_LOCALE = "sourceLocale";
    protected static final String TARGET_LOCALE = "targetLocale";
    protected static final String VALUE = "value";

    /**
     * A single handler per controller instance converts the locale list into the form the dialog
     * consumes.
     */
    private final QtLocaleDataHandler _localeDataHandler = new QtLocaleDataHandler();

    @Override
    public Class<?> getParameterClass() {
        return QtPrepareRemoteGlossaryParameter.class;
    }

    private void checkParams(QtPrepareRemoteGlossaryParameter param) {
        if (param.getInitDialogData() == null) {
            throw new ControllerServiceException(PARAM_INIT_DIALOG_DATA_NULL);
        }
    }

    private QtLocaleDataHandler getLocaleDataHandler() {
        return _localeDataHandler;
    }

    /**
     * Marks the locale choice as editable by setting readOnly to false, next to the value.
     */
    private Map<String, Object> packAllLocales(Object allLocales) {
        Map<String, Object> map = new HashMap<String, Object>();

        map.put(READ_ONLY, Boolean.FALSE);
        map.put(VALUE, allLocales);

        return map;
    }

    @Override
    protected ModelAndView internalHandle(Object parameter) throws ControllerServiceException {
        QtPrepareRemoteGlossaryParameter param = (QtPrepareRemoteGlossaryParameter) parameter;
        checkParams(param);

        Map<String, Object> modelMap = new HashMap<String, Object>();

        List<Locale> locales = LocaleUtils.getAvailableLanguagesSortedByName();
        Object allLocales = getLocaleDataHandler().prepareLocales(locales);

        Map<String, Object> allLocalesMap = packAllLocales(allLocales);

        // The same map instance is stored under both keys, so any change to it shows in both the
        // source and target entries.
        modelMap.put(SOURCE_LOCALE, allLocalesMap);
        modelMap.put(TARGET_LOCALE, allLocalesMap);

        String wfaUrl = "https://anywherebeta.wordfast.com/";
        modelMap.put("wfaUrl", wfaUrl);

        // Passed through from the parameter unchanged.
        modelMap.put("additionalServerData", param.getAdditionalServerData());
        modelMap.put("simpleWuiOpenDialogData", param.getInitDialogData());

        return new ModelAndView(modelMap, "simpleWuiView");
    }
}
