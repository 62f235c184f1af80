/*
 * Handles a request that adds font languages to the preferences dialog. Each locale code in the
 * parameter becomes a locale info map. The dialog named in the parameter is then closed, and the
 * preferences dialog is updated with those maps nested under updateFonts and then settings. The
 * returned view carries an empty model.
 */
package org.brarimex.editor.preferences.font;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.actions.commons.AbstractWuiController;
import org.brarimex.editor.browserwindow.services.FrequentDialog;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.commons.utils.LocaleUtils;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.foundation.locale.Locale;

public class AddNewLanguagePreferencesController extends AbstractWuiController {

    private static final String SETTINGS = "settings";

    private static final String UPDATE_FONTS = "updateFonts";

    @Override
    public Class<?> getParameterClass() {
        return AddNewLanguagePreferencesParameter.class;
    }

    @Override
    protected ModelAndView internalHandle(Object obj) {

        AddNewLanguagePreferencesParameter param = (AddNewLanguagePreferencesParameter) obj;
        List<Object> availableLanguages = new ArrayList<Object>();

        // An empty locales array sends an empty settings list, and a null array throws
        // NullPointerException at this loop.
        for (String single : param.getLocales()) {
            Locale locale = Locale.makeLocale(single);
            Map<String, Object> lang = LocaleUtils.createLocaleInfo(locale);
            availableLanguages.add(lang);
        }

        WuiDialog dialog = getWuiElementHolder().<WuiDialog> getElement(WuiDialog.class);
        // The dialog to update is found through the preferences dialog's init data. The
        // parameter's dialog id is used only for the dialog being closed.
        InitDialogData initDialogData = getInitDialogDataCollector().getInitDialogData(FrequentDialog.PREFERENCES);
        String dialogId = initDialogData.getDialogId();
        dialog.closeDialog(param.getDialogId());

        // createState runs twice on the same dialog element, once after the close and once after
        // the update.
        createState(dialog);

        Map<String, Object> dialogContentMap = new HashMap<String, Object>();
        dialogContentMap.put(SETTINGS, availableLanguages);

        Map<String, Object> updatePref = new HashMap<String, Object>();
        updatePref.put(UPDATE_FONTS, dialogContentMap);

        // The payload shape is updateFonts, then settings, then a list with one locale info map
        // per requested code.
        dialog.updateDialog(dialogId, updatePref, true);
        createState(dialog);

        return new ModelAndView(new HashMap<String, Object>(), "simpleWuiView");
    }
}
