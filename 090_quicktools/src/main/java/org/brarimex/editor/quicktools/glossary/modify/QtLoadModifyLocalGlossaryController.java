/*
 * Builds the model for a dialog that shows an existing local glossary. The glossary id is looked
 * up in the current application's QtGlossaryConfigurationItem, and any descriptor that is not a
 * LocalGlossaryConnectionDescriptor is rejected with ControllerServiceException. The name, both
 * locales and the location go into the model, with the locales and the location wrapped as
 * read-only properties. The caller's InitDialogData is passed through to the "simpleWuiView" view.
 */
package org.brarimex.editor.quicktools.glossary.modify;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.actions.commons.AbstractWuiController;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.glossary.descriptors.GlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.descriptors.LocalGlossaryConnectionDescriptor;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.quicktools.commons.QtLocaleDataHandler;
import org.brarimex.editor.quicktools.services.items.QtGlossaryConfigurationItem;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;

public class QtLoadModifyLocalGlossaryController extends AbstractWuiController {

    protected static final String GLOSSARY_ID = "glossaryId";

    protected static final String GLOSSARY_LOCATION = "glossaryLocation";

    protected static final String GLOSSARY_NAME = "glossaryName";

    protected static final String GLOSSARY_SOURCE_LOCALE = "glossarySourceLocale";

    protected static final String GLOSSARY_TARGET_LOCALE = "glossaryTargetLocale";

    protected static final String GLOSSARY_TYPE_NOT_LOCAL = "glossaryDescriptor is not Local type!";

    protected static final String PARAM_GLOSSARY_ID_NULL = "Parameter glossaryId is null.";

    protected static final String PARAM_INIT_DIALOG_DATA_NULL = "Parameter initDialogData is null";

    protected static final String READ_ONLY = "readOnly";

    protected static final String VALUE = "value";

    /**
     * One handler per controller instance, used to turn each Locale into the string map that goes
     * into the model.
     */
    private final QtLocaleDataHandler _localeDataHandler = new QtLocaleDataHandler();

    @Override
    public Class<?> getParameterClass() {
        return QtLoadModifyLocalGlossaryParameter.class;
    }

    /**
     * Returns an error message instead of throwing, so internalHandle decides what to do. A null
     * descriptor also fails the instanceof test and is reported as not local.
     */
    private String checkGlossaryType(GlossaryConnectionDescriptor glossaryDesc) {
        String errorMessage = null;
        if (!(glossaryDesc instanceof LocalGlossaryConnectionDescriptor)) {
            errorMessage = GLOSSARY_TYPE_NOT_LOCAL;
        }
        return errorMessage;
    }

    /**
     * Only null is rejected; an empty glossaryId passes here and goes on to the lookup.
     */
    private void checkParameters(QtLoadModifyLocalGlossaryParameter param) {
        if (param.getGlossaryId() == null) {
            throw new ControllerServiceException(PARAM_GLOSSARY_ID_NULL);
        }
        if (param.getInitDialogData() == null) {
            throw new ControllerServiceException(PARAM_INIT_DIALOG_DATA_NULL);
        }
    }

    private QtLocaleDataHandler getLocaleDataHandler() {
        return _localeDataHandler;
    }

    private ProjectManagerService getProjectManager() {
        return ContextHolder.getContext().getProjectManager();
    }

    /**
     * Puts readOnly TRUE into a new map first and then copies the property entries over it, so a
     * "readOnly" key in the input would replace the flag. Example: {value: "x"} becomes {readOnly:
     * true, value: "x"}.
     */
    private Map<String, Object> packReadOnlyProperty(Map<String, String> property) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(READ_ONLY, Boolean.TRUE);
        map.putAll(property);
        return map;
    }

    @Override
    protected ModelAndView internalHandle(Object parameter) {
        QtLoadModifyLocalGlossaryParameter param = (QtLoadModifyLocalGlossaryParameter) parameter;
        checkParameters(param);

        String glossaryId = param.getGlossaryId();

        UpdatableConfigurationItemHolder currentApplicationItemHolder = getProjectManager()
                .getCurrentApplicationConfigurationItemHolder();
        QtGlossaryConfigurationItem qtGlossaryItem = currentApplicationItemHolder
                .getProjectConfigurationItem(QtGlossaryConfigurationItem.class);
        GlossaryConnectionDescriptor glossaryDesc = qtGlossaryItem
                .getGlossaryConnectionDescriptorById(glossaryId);

        // The descriptor's getters below are used only after it is known to be local.
        String errorMessage = checkGlossaryType(glossaryDesc);
        if (errorMessage != null) {
            throw new ControllerServiceException(errorMessage);
        }
        Map<String, Object> modelMap = new HashMap<String, Object>();
        modelMap.put(GLOSSARY_ID, glossaryId);
        modelMap.put(GLOSSARY_NAME, glossaryDesc.getSymbolicName());

        Map<String, String> sourceLocaleData = getLocaleDataHandler().prepareSingleLocale(
                glossaryDesc.getSourceLocale());
        // Each locale goes into the model as a one-element list holding a read-only map. The
        // location below is a single read-only map, not a list.
        List<Map<String, Object>> sourceLocaleDialogData = Collections
                .singletonList(packReadOnlyProperty(sourceLocaleData));
        modelMap.put(GLOSSARY_SOURCE_LOCALE, sourceLocaleDialogData);

        Map<String, String> targetLocaleData = getLocaleDataHandler().prepareSingleLocale(
                glossaryDesc.getTargetLocale());
        List<Map<String, Object>> targetLocaleDialogData = Collections
                .singletonList(packReadOnlyProperty(targetLocaleData));
        modelMap.put(GLOSSARY_TARGET_LOCALE, targetLocaleDialogData);

        // The singleton map is immutable, but packReadOnlyProperty copies its entry into a new
        // mutable map, so the model does not hold it directly.
        Map<String, String> location = Collections.singletonMap(VALUE,
                glossaryDesc.getDescriptiveLocation());
        modelMap.put(GLOSSARY_LOCATION, packReadOnlyProperty(location));

        InitDialogData initDialogData = param.getInitDialogData();
        modelMap.put("simpleWuiOpenDialogData", initDialogData);

        return new ModelAndView(modelMap, "simpleWuiView");
    }
}
