/*
 * Opens a dialog listing the font languages that can still be added. The codes the client already
 * uses are turned into locales and removed from the full language list, which is sorted by name.
 * Each remaining locale becomes an info map under availableLanguages. A code that fails to parse
 * ends the request with a ControllerServiceException before the dialog is touched. The dialog is
 * then opened, updated with that map and passed to createState, in that order.
 */
package org.brarimex.editor.preferences.font;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.actions.commons.AbstractWuiController;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.commons.utils.LocaleUtils;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation.locale.LocaleException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoadAvailableFontLanguagesController extends AbstractWuiController {

    private static final String AVAILABLE_LANGUAGES = "availableLanguages";

    private static final Logger LOG = LoggerFactory.getLogger(LoadAvailableFontLanguagesController.class);

    @Override
    public Class<?> getParameterClass() {
        return LoadAvailableFontLanguagesParameter.class;
    }

    /**
     * Input order is kept, so the result stays sorted by name. Each locale is checked with
     * List.contains, which uses Locale.equals in a linear scan over alreadyAdded.
     */
    private List<Locale> filterLanguages(List<Locale> availableLanguages, List<Locale> alreadyAdded) {
        List<Locale> filtered = new ArrayList<Locale>();
        for (Locale availableLocale : availableLanguages) {
            if (!alreadyAdded.contains(availableLocale)) {
                filtered.add(availableLocale);
            }
        }
        return filtered;
    }

    /**
     * Opens the dialog from the given init data, then updates that same element with the response
     * map, then calls createState on it.
     */
    private void openDialog(InitDialogData initDialogData, Map<String, Object> response) {
        WuiDialog dialog = getWuiElementHolder().<WuiDialog> getElement(WuiDialog.class);
        openDialog(dialog, initDialogData);
        updateDialog(dialog, response, initDialogData);
        createState(dialog);
    }

    /**
     * With no current languages sent, this returns an empty list and nothing gets excluded.
     * Otherwise it returns a fixed-size Arrays.asList view with one locale per code, in the given
     * order and keeping duplicates; for example, two codes give a list of two locales.
     */
    private List<Locale> provideListOfAlredyAddedLanguages(LoadAvailableFontLanguagesParameter param) {
        List<Locale> listOfAlreadyAdded = new ArrayList<Locale>();
        String[] alreadyAddedLanguages = param.getCurrentLanguages();
        if (alreadyAddedLanguages != null) {
            Locale[] alreadyAddedLocales = new Locale[alreadyAddedLanguages.length];
            int i = 0;
            for (String code : alreadyAddedLanguages) {
                Locale locale;
                try {
                    locale = Locale.makeLocale(code);
                    alreadyAddedLocales[i++] = locale;
                } catch (LocaleException le) {
                    // The LocaleException is logged here because the thrown exception carries only
                    // a fixed message and not the cause.
                    LOG.error(le.getMessage(), le);
                    throw new ControllerServiceException("Bad locale code");
                }
            }
            listOfAlreadyAdded = Arrays.asList(alreadyAddedLocales);
        }
        return listOfAlreadyAdded;
    }

    @Override
    protected ModelAndView internalHandle(Object obj) {

        LoadAvailableFontLanguagesParameter param = (LoadAvailableFontLanguagesParameter) obj;

        List<Locale> listOfAlreadyAdded = provideListOfAlredyAddedLanguages(param);

        List<Locale> availableLanguagesSortedByName = LocaleUtils.getAvailableLanguagesSortedByName();

        List<Locale> filteredLanguages = filterLanguages(availableLanguagesSortedByName, listOfAlreadyAdded);

        Map<String, Object> dialogMap = new HashMap<String, Object>();
        // Sized to the filtered count because each filtered locale yields exactly one info map.
        List<Object> availableLanguages = new ArrayList<Object>(filteredLanguages.size());

        for (Locale loc : filteredLanguages) {
            Map<String, Object> lang = LocaleUtils.createLocaleInfo(loc);
            availableLanguages.add(lang);
        }
        dialogMap.put(AVAILABLE_LANGUAGES, availableLanguages);

        // The init dialog data is used exactly as the request supplied it.
        openDialog(param.getInitDialogData(), dialogMap);

        return new ModelAndView(new HashMap<String, Object>(), "simpleWuiView");
    }
}
