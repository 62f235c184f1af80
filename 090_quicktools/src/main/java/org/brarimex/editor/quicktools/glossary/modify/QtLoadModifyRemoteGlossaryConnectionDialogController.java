/*
 * Builds the model for a dialog that shows an existing remote glossary connection. After the init
 * data and a non-empty glossary id are checked, the descriptor is looked up in the current
 * application's QtGlossaryConfigurationItem. Its concrete class is mapped to "http", "gl" or
 * "wfa", the same strings the connection test action accepts. For "wfa" the model holds the api
 * key taken from the stored url; for the other types it holds the descriptive location. Both
 * locales are packed read-only, and the caller's InitDialogData is passed to "simpleWuiView".
 */
package org.brarimex.editor.quicktools.glossary.modify;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.actions.commons.AbstractWuiController;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.glossary.descriptors.GlGlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.descriptors.GlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.descriptors.HttpGlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.descriptors.LocalGlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.descriptors.WfaGlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.services.WfaGlossaryUrlHelper;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.quicktools.commons.QtLocaleDataHandler;
import org.brarimex.editor.quicktools.services.items.QtGlossaryConfigurationItem;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.foundation.locale.Locale;

public class QtLoadModifyRemoteGlossaryConnectionDialogController extends AbstractWuiController {

    protected static final String GLOSSARY_API_KEY = "glossaryApiKey";

    protected static final String GLOSSARY_ID = "glossaryId";

    protected static final String GLOSSARY_LOCATION = "glossaryLocation";

    protected static final String GLOSSARY_NAME = "glossaryName";

    protected static final String GLOSSARY_SOURCE_LOCALE = "glossarySourceLocale";

    protected static final String GLOSSARY_TARGET_LOCALE = "glossaryTargetLocale";

    protected static final String GLOSSARY_TYPE = "glossaryType";

    protected static final String PARAM_GLOSSARY_ID_INVALID = "Parameter glossaryId is null or empty.";

    protected static final String PARAM_INIT_DIALOG_DATA_NULL = "Parameter initDialogData is null.";

    protected static final String READ_ONLY = "readOnly";

    protected static final String VALUE = "value";

    private final QtLocaleDataHandler _localeDataHandler = new QtLocaleDataHandler();

    @Override
    public Class<?> getParameterClass() {
        return QtLoadModifyRemoteGlossaryConnectionDialogParameter.class;
    }

    /**
     * Missing init data is reported before a null or empty glossaryId.
     */
    private void checkParameters(QtLoadModifyRemoteGlossaryConnectionDialogParameter param) {
        if (param.getInitDialogData() == null) {
            throw new ControllerServiceException(PARAM_INIT_DIALOG_DATA_NULL);
        }

        if (StringUtils.isEmpty(param.getGlossaryId())) {
            throw new ControllerServiceException(PARAM_GLOSSARY_ID_INVALID);
        }
    }

    private QtLocaleDataHandler getLocaleDataHandler() {
        return _localeDataHandler;
    }

    private ProjectManagerService getProjectManager() {
        return ContextHolder.getContext().getProjectManager();
    }

    /**
     * The local glossary controller uses prepareSingleLocale, but here the locale goes through
     * prepareLocales as a one-element list, and the result is stored under "value" in one
     * read-only map. A null locale becomes a list holding one null element.
     */
    private Map<String, Object> packLocale(Locale locale) {
        Map<String, Object> map = new HashMap<String, Object>();

        map.put(READ_ONLY, Boolean.TRUE);
        map.put(VALUE, getLocaleDataHandler().prepareLocales(Arrays.asList(locale)));

        return map;
    }

    /**
     * Tests the descriptor's class in order and takes the first match. Local descriptors and
     * unknown classes throw IllegalArgumentException rather than ControllerServiceException, and
     * the message for an unknown class includes its fully qualified name.
     */
    private String prepareGlossaryType(GlossaryConnectionDescriptor glossaryConnectionDescriptor) {
        String glossaryType;
        if (glossaryConnectionDescriptor instanceof HttpGlossaryConnectionDescriptor) {
            glossaryType = "http";
        } else if (glossaryConnectionDescriptor instanceof GlGlossaryConnectionDescriptor) {
            glossaryType = "gl";
        } else if (glossaryConnectionDescriptor instanceof WfaGlossaryConnectionDescriptor) {
            glossaryType = "wfa";
        } else if (glossaryConnectionDescriptor instanceof LocalGlossaryConnectionDescriptor) {
            throw new IllegalArgumentException("glossaryDescriptor is not Remote type!");
        } else {
            throw new IllegalArgumentException(String.format("Unknown glossaryType for GlossaryConnectionDescriptor: %s",
                                                             glossaryConnectionDescriptor.getClass().getName()));
        }

        return glossaryType;
    }

    @Override
    protected ModelAndView internalHandle(Object parameter) {
        QtLoadModifyRemoteGlossaryConnectionDialogParameter param = (QtLoadModifyRemoteGlossaryConnectionDialogParameter) parameter;
        checkParameters(param);

        String glossaryId = param.getGlossaryId();

        UpdatableConfigurationItemHolder currentApplicationItemHolder = getProjectManager()
                .getCurrentApplicationConfigurationItemHolder();
        QtGlossaryConfigurationItem qtGlossaryItem = currentApplicationItemHolder
                .getProjectConfigurationItem(QtGlossaryConfigurationItem.class);
        // The result is not checked here; a local descriptor is rejected only when
        // prepareGlossaryType runs below.
        GlossaryConnectionDescriptor glossaryDesc = qtGlossaryItem
                .getGlossaryConnectionDescriptorById(glossaryId);

        Map<String, Object> modelMap = new HashMap<String, Object>();
        modelMap.put(GLOSSARY_ID, glossaryId);
        modelMap.put(GLOSSARY_NAME, glossaryDesc.getSymbolicName());
        modelMap.put(GLOSSARY_TYPE, prepareGlossaryType(glossaryDesc));

        // For "wfa" only the api key, extracted from the stored url, goes into the model and
        // glossaryLocation is left out. Other types get the descriptive location and no api key.
        if (glossaryDesc instanceof WfaGlossaryConnectionDescriptor) {
            modelMap.put(GLOSSARY_API_KEY, WfaGlossaryUrlHelper.extractApiKey(glossaryDesc.getUrl()));
        } else {
            modelMap.put(GLOSSARY_LOCATION, glossaryDesc.getDescriptiveLocation());
        }

        Locale glossarySourceLocale = glossaryDesc.getSourceLocale();
        modelMap.put(GLOSSARY_SOURCE_LOCALE, packLocale(glossarySourceLocale));

        Locale glossaryTargetLocale = glossaryDesc.getTargetLocale();
        modelMap.put(GLOSSARY_TARGET_LOCALE, packLocale(glossaryTargetLocale));

        InitDialogData initDialogData = param.getInitDialogData();
        modelMap.put("simpleWuiOpenDialogData", initDialogData);

        return new ModelAndView(modelMap, "simpleWuiView");
    }
}
