/*
 * Builds the model for a dialog that connects a remote glossary to a project being created.
 * internalHandle wraps the single source code in a list so packLocales can shape both sides the
 * same way: the target selector is editable and defaults to its first code, and the source
 * selector is read-only. The raw request values are echoed back, a fixed service address goes
 * under wfaUrl, and the dialog data goes under simpleWuiOpenDialogData for the simpleWuiView view.
 */
package org.brarimex.editor.project.desktop.creation.glossary;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.brarimex.editor.actions.commons.AbstractWuiController;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.project.desktop.creation.LocaleWuiDataHandler;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.foundation.locale.Locale;

public class PcLoadConnectToRemoteGlossaryDialogController extends
        AbstractWuiController {

    protected static final String ALREADY_ADDED_GLOSSARY_IDS_MUST_BE_SPECIFIED = "AlreadyaddedGlossaryIds must be specified";
    protected static final String INIT_DIALOG_DATA_SHOULD_BE_SET = "InitDialog data should be set!";
    /**
     * Shared by the source and target checks, so the message alone does not tell which code
     * failed.
     */
    protected static final String INVALID_LOCALE_CODE_MESSAGE = "Invalid locale code.";
    protected static final String PROJECT_TARGET_LOCALES_SHOULD_BE_SET = "ProjectTargetLocales should be set!";

    private final LocaleWuiDataHandler _localeDataHandler;

    public PcLoadConnectToRemoteGlossaryDialogController() {
        _localeDataHandler = new LocaleWuiDataHandler();
    }

    @Override
    public Class<?> getParameterClass() {
        return PcLoadConnectToRemoteGlossaryDialogParameter.class;
    }

    /**
     * Checks dialog data, a non-empty target list, each target code, the glossary id list and
     * finally the source code, throwing on the first failure; an empty glossary id list is
     * accepted.
     */
    private void checkParameters(PcLoadConnectToRemoteGlossaryDialogParameter parameters) {

        if (parameters.getInitDialogData() == null) {
            throw new ControllerServiceException(INIT_DIALOG_DATA_SHOULD_BE_SET);
        }

        List<String> projectTargetLocales = parameters.getProjectTargetLocales();

        if (CollectionUtils.isEmpty(projectTargetLocales)) {
            throw new ControllerServiceException(PROJECT_TARGET_LOCALES_SHOULD_BE_SET);
        }

        for (String projectTargetLocale : projectTargetLocales) {

            if (!Locale.checkLocale(projectTargetLocale)) {
                throw new ControllerServiceException(INVALID_LOCALE_CODE_MESSAGE);
            }
        }

        if (parameters.getAlreadyAddedGlossaryIds() == null) {
            throw new ControllerServiceException(ALREADY_ADDED_GLOSSARY_IDS_MUST_BE_SPECIFIED);
        }

        String projectSourceLocale = parameters.getProjectSourceLocale();

        if (!Locale.checkLocale(projectSourceLocale)) {
            throw new ControllerServiceException(INVALID_LOCALE_CODE_MESSAGE);
        }
    }

    private LocaleWuiDataHandler getLocaleDataHandler() {
        return _localeDataHandler;
    }

    /**
     * Turns the codes into Locale objects in order and takes the first as the default, so the list
     * must not be empty or get(0) throws. With codes "de" and "fr", defaultValue is "de" and value
     * holds both locales as shaped by LocaleWuiDataHandler.
     */
    private Map<String, Object> packLocales(List<String> localeCodes, Boolean readOnly) {

        List<Locale> locales = new ArrayList<>();

        localeCodes.forEach(localeCode -> locales.add(Locale.makeLocale(localeCode)));

        Locale defaultLocale = locales.get(0);

        Map<String, Object> map = new HashMap<>();

        map.put("readOnly", readOnly);
        map.put("defaultValue", defaultLocale.getCode());
        map.put("value",
                getLocaleDataHandler().prepareLocaleList(locales));

        return map;
    }

    @Override
    protected ModelAndView internalHandle(Object parameter) {

        PcLoadConnectToRemoteGlossaryDialogParameter parameterWrapper =
                (PcLoadConnectToRemoteGlossaryDialogParameter) parameter;

        InitDialogData initDialogData = parameterWrapper.getInitDialogData();
        List<String> projectTargetLocales = parameterWrapper.getProjectTargetLocales();
        // Arrays.asList makes a one-element list from the source code, so packLocales marks that
        // single code as the default.
        List<String> projectSourceLocale = Arrays.asList(parameterWrapper.getProjectSourceLocale());

        // Runs after the getters above but before any Locale.makeLocale call in packLocales.
        checkParameters(parameterWrapper);

        Map<String, Object> modelMap = new HashMap<>();

        modelMap.put("targetLocales", packLocales(projectTargetLocales, Boolean.FALSE));
        modelMap.put("sourceLocale", packLocales(projectSourceLocale, Boolean.TRUE));
        modelMap.put("projectTargetLocales",
                parameterWrapper.getProjectTargetLocales());
        modelMap.put("projectSourceLocale",
                parameterWrapper.getProjectSourceLocale());
        modelMap.put("alreadyAddedGlossaryIds",
                parameterWrapper.getAlreadyAddedGlossaryIds());
        modelMap.put("wfaUrl", "https://remote-glossary.example/");

        modelMap.put("simpleWuiOpenDialogData", initDialogData);

        return new ModelAndView(modelMap, "simpleWuiView");
    }
}
