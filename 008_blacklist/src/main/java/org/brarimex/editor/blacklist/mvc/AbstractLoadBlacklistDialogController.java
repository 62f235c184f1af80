/*
 * Builds the model maps that blacklist dialogs receive from their controllers. A subclass's
 * handler first calls checkBasicParams, then looks up the ML project through checkMlProject or
 * provideMlProject, then fills a map through createModelList, which adds the stored blacklist's
 * settings when a blacklist is being modified. Each dialog field is wrapped by createProperty into
 * a small map holding its value, a read-only flag and an optional default. Subclasses decide
 * through isEligible which of a BL project's blacklist descriptors provideBlacklistDescriptors
 * returns.
 */
package org.brarimex.editor.blacklist.mvc;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.actions.commons.AbstractWuiController;
import org.brarimex.editor.blacklist.descriptors.HttpBlacklistConnectionDescriptor;
import org.brarimex.editor.blacklist.descriptors.LocalBlacklistConnectionDescriptor;
import org.brarimex.editor.blacklist.services.BlacklistConnectionDescriptor;
import org.brarimex.editor.blacklist.services.BlacklistProjectConfigurationItem;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.commons.utils.LocaleUtils;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.foundation.locale.Locale;

public abstract class AbstractLoadBlacklistDialogController extends AbstractWuiController {
    /**
     * Messages for the ControllerServiceException thrown by the check methods; the ML project
     * message is a format string that takes the missing id.
     */
    static final String INIT_DIALOG_DATA_MUST_BE_SPECIFIED = "initDialogData must be specified";
    static final String ML_PROJECT_FOR_SPECIFIED_ML_PROJECT_ID_IS_NULL = "MlProject for specified mlProjectId (%s) is null";
    static final String ML_PROJECT_SHOULD_BE_SPECIFIED = "MlProject should be specified";
    static final String NO_SPECIFIED_LANGUAGE_DIRECTION_FOR_CURRENT_PROJECT_VIEWABLE = "There isn't specified language direction for current project";

    /**
     * Loads the stored blacklist for the given project, target locale and blacklist id, and writes
     * its location, name and flags into the model. It throws ControllerServiceException when the
     * project, the locale's BL project or the blacklist id cannot be found.
     */
    private void addModifyDialogData(Map<String, Object> modelMap, String mlProjectId, String blacklistId,
            String targetLocaleCode) {
        ProjectManagerService projectManagerService = ContextHolder.getContext().getProjectManager();

        checkMlProject(mlProjectId, projectManagerService);

        // The project was checked just above, so this second lookup is expected to return it; the
        // target locale code must be non-empty to make a locale here.
        BlProject currentBlProject = projectManagerService.getMlProject(mlProjectId)
                .getBlProject(Locale.makeLocale(targetLocaleCode));

        checkBlProject(currentBlProject);

        BlacklistProjectConfigurationItem item = currentBlProject
                .getProjectConfigurationItem(BlacklistProjectConfigurationItem.class);

        // An id that the project's blacklist configuration does not know gives null, which is
        // reported as an error rather than leaving fields out of the model.
        BlacklistConnectionDescriptor connectionDescriptor = item.getBlacklistConnectionDescriptorById(blacklistId);

        if (connectionDescriptor == null) {
            throw new ControllerServiceException(
                    String.format("There isn't blacklist with specified id (%s) in current project.", blacklistId));
        }

        // Only the model entry matters here; the returned location is not used by this method.
        provideUrlLocation(modelMap, connectionDescriptor);

        String symbolicName = connectionDescriptor.getSymbolicName();

        // The same name goes in twice: an editable field for the new name, and a locked copy that
        // keeps the name the blacklist had when the dialog opened.
        modelMap.put("blacklistSymbolicName", createProperty(symbolicName, false));
        modelMap.put("initialBlacklistName", createProperty(connectionDescriptor.getSymbolicName(), true));

        modelMap.put("readOnly", createProperty(connectionDescriptor.isReadOnly(), false));
        modelMap.put("selected", createProperty(connectionDescriptor.isSelected(), false));
    }

    private String provideUrlLocation(Map<String, Object> modelMap,
            BlacklistConnectionDescriptor connectionDescriptor) {
        String urlLocation;
        boolean useObfuscatedUrl = false;

        if (connectionDescriptor instanceof HttpBlacklistConnectionDescriptor) {
            HttpBlacklistConnectionDescriptor httpConnectionDescriptor = (HttpBlacklistConnectionDescriptor) connectionDescriptor;

            useObfuscatedUrl = httpConnectionDescriptor.isUseObfuscatedUrl();
            // This flag is stored as a bare boolean, not as a property map, and it is only set for
            // HTTP blacklists.
            modelMap.put("obfuscatedConnection", useObfuscatedUrl);

            if (useObfuscatedUrl) {
                urlLocation = httpConnectionDescriptor.getDescriptiveLocation();
            } else {
                urlLocation = connectionDescriptor.getUrl();
            }
        } else if (connectionDescriptor instanceof LocalBlacklistConnectionDescriptor) {
            urlLocation = new File(connectionDescriptor.getDescriptiveLocation()).getParent();
        } else {
            throw new IllegalArgumentException(
                    String.format("%s is unknown blacklist type", connectionDescriptor.getClass().getName()));
        }

        modelMap.put("blacklistPath", createProperty(urlLocation, useObfuscatedUrl));

        return urlLocation;
    }

    /**
     * Checks the fields that every blacklist dialog request needs. The parameter must be an
     * AbstractLoadBlacklistDialogParameters or the cast fails; an empty project id or missing
     * dialog init data throws ControllerServiceException.
     */
    protected void checkBasicParams(Object parameter) {
        AbstractLoadBlacklistDialogParameters param = (AbstractLoadBlacklistDialogParameters) parameter;

        String mlProjectId = param.getMlProjectId();
        if (StringUtils.isEmpty(mlProjectId)) {
            throw new ControllerServiceException(ML_PROJECT_SHOULD_BE_SPECIFIED);
        }

        InitDialogData initDialogData = param.getInitDialogData();
        if (initDialogData == null) {
            throw new ControllerServiceException(INIT_DIALOG_DATA_MUST_BE_SPECIFIED);
        }
    }

    /**
     * A null BL project means the project has no language direction for the requested target
     * locale.
     */
    protected void checkBlProject(BlProject blProject) {
        if (blProject == null) {
            throw new ControllerServiceException(NO_SPECIFIED_LANGUAGE_DIRECTION_FOR_CURRENT_PROJECT_VIEWABLE, true);
        }
    }

    protected void checkMlProject(String mlProjectId, ProjectManagerService projectManagerService) {
        MlProject mlProject = projectManagerService.getMlProject(mlProjectId);
        if (mlProject == null) {
            throw new ControllerServiceException(
                    String.format(ML_PROJECT_FOR_SPECIFIED_ML_PROJECT_ID_IS_NULL, mlProjectId));
        }
    }

    /**
     * Builds the dialog model. The locale list goes in under both "targetLocale" and
     * "targetLocales", locked when modifying so the locale of an existing blacklist cannot change.
     * With no locale code given, the first locale in targetLocales becomes the default, so that
     * list must not be empty then. A new blacklist gets a readOnly property of true whose own lock
     * flag is false, so the user can change it.
     */
    protected Map<String, Object> createModelList(String mlProjectId, String blacklistId, String targetLocaleCode,
            List<Locale> targetLocales, boolean modify) {

        Map<String, Object> modelMap = new HashMap<String, Object>();

        List<Object> targetLocaleData = LocaleUtils.createLocaleList(targetLocales);

        String defaultLocaleCode = targetLocaleCode;
        if (defaultLocaleCode == null) {
            defaultLocaleCode = targetLocales.get(0).getCode();
        }

        modelMap.put("targetLocale", createProperty(targetLocaleData, modify, defaultLocaleCode));
        modelMap.put("targetLocales", createProperty(targetLocaleData, modify, defaultLocaleCode));

        if (modify) {
            addModifyDialogData(modelMap, mlProjectId, blacklistId, targetLocaleCode);
        } else {
            modelMap.put("readOnly", createProperty(Boolean.TRUE, false));
        }

        return modelMap;
    }

    protected Map<String, Object> createProperty(Object propertyValue, boolean readOnly) {
        return createProperty(propertyValue, readOnly, null);
    }

    /**
     * Property maps always have "value" and "readOnly"; "defaultValue" is only present when a
     * non-null default is given.
     */
    protected Map<String, Object> createProperty(Object propertyValue, boolean readOnly, String defaultValue) {
        Map<String, Object> propertyMap = new HashMap<String, Object>();
        propertyMap.put("value", propertyValue);
        propertyMap.put("readOnly", readOnly);
        if (defaultValue != null) {
            propertyMap.put("defaultValue", defaultValue);
        }
        return propertyMap;
    }

    /**
     * Filter applied by provideBlacklistDescriptors to each configured descriptor.
     */
    protected abstract boolean isEligible(BlacklistConnectionDescriptor descriptor);

    /**
     * Walks the BL project's blacklist ids in the order the configuration gives them and keeps
     * only the descriptors that isEligible accepts.
     */
    protected List<BlacklistConnectionDescriptor> provideBlacklistDescriptors(BlProject blProject) {
        BlacklistProjectConfigurationItem item = blProject
                .getProjectConfigurationItem(BlacklistProjectConfigurationItem.class);

        List<BlacklistConnectionDescriptor> result = new ArrayList<BlacklistConnectionDescriptor>();

        for (String blacklistId : item.getBlacklistIds()) {
            BlacklistConnectionDescriptor descriptor = item.getBlacklistConnectionDescriptorById(blacklistId);
            if (isEligible(descriptor)) {
                result.add(descriptor);
            }
        }

        return result;
    }

    /**
     * Returns the project only after checkMlProject has passed, so the result is not null.
     */
    protected MlProject provideMlProject(String mlProjectId, ProjectManagerService projectManagerService) {
        checkMlProject(mlProjectId, projectManagerService);

        return projectManagerService.getMlProject(mlProjectId);
    }
}
