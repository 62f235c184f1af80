/*
 * Builds the view model for the dialog that edits an already registered remote glossary
 * connection. internalHandle first validates the incoming parameter. It then looks the glossary up
 * in the registry service and connects to the glossary's server to learn whether it is read-only.
 * Finally it packs the descriptor fields, together with the project locales and glossary ids
 * copied from the request, into a map rendered by the "simpleWuiView" view. The glossary and
 * registry services are set and withdrawn through the add and remove methods and must be present
 * before a request is handled.
 */
package org.brarimex.editor.project.desktop.creation.glossary.modify;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.brarimex.editor.actions.commons.AbstractWuiController;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.glossary.descriptors.GlGlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.descriptors.GlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.descriptors.HttpGlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.descriptors.LocalGlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.descriptors.RemoteGlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.descriptors.WfaGlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.services.GlossaryRepositoryHolder;
import org.brarimex.editor.glossary.services.GlossaryService;
import org.brarimex.editor.glossary.services.GlossaryServiceResult;
import org.brarimex.editor.glossary.services.WfaGlossaryUrlHelper;
import org.brarimex.editor.project.desktop.creation.LocaleWuiDataHandler;
import org.brarimex.editor.project.desktop.services.creation.PcRegistryService;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.tm3.api.ConnectionInfo;
import org.brarimex.tm3.api.ServerInfo;
import org.brarimex.tm3.api.TmException;
import org.brarimex.tm3.commonlayer.GlossaryRepositoriesProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PcLoadModifyRemoteGlossaryDialogController extends AbstractWuiController {

    private static final Logger LOG = LoggerFactory.getLogger(PcLoadModifyRemoteGlossaryDialogController.class);

    /**
     * Messages for the ControllerServiceException thrown when a request fails validation or names
     * a glossary that is not remote.
     */
    protected static final String ALREADY_ADDED_GLOSSARY_IDS_MUST_BE_SPECIFIED = "AlreadyAddedGlossaryIds must be specified";

    protected static final String CURRENT_GLOSSARY_ID_MUST_BE_SET = "currentGlossaryId must be set!";

    protected static final String INIT_DIALOG_DATA_SHOULD_BE_SET = "InitDialog data should be set!";

    protected static final String INVALID_LOCALE_CODE = "Invalid locale code.";

    protected static final String INVALID_REMOTE_GLOSSARY_TYPE = "Invalid remote glossary type.";

    protected static final String PROJECT_TARGET_LOCALES_SHOULD_BE_SET = "ProjectTargetLocales should be set!";

    /**
     * Read and written only through synchronized accessors; null until addGlossaryService runs,
     * and null again after a matching removeGlossaryService.
     */
    private GlossaryService _glossaryService;

    /**
     * One handler per controller, used here only to turn a single locale into the list form the
     * view expects.
     */
    private final LocaleWuiDataHandler _localeDataHandler = new LocaleWuiDataHandler();

    private PcRegistryService _pcRegistry;

    @Override
    public Class<?> getParameterClass() {
        return PcLoadModifyRemoteGlossaryDialogParameter.class;
    }

    /**
     * Checks run in order and the first failure throws. A request with both an empty glossary id
     * and empty locale lists therefore reports only the missing id. Every target locale must pass
     * Locale.checkLocale, and the source locale is checked after all of them.
     */
    private void checkParameters(PcLoadModifyRemoteGlossaryDialogParameter param) {
        if (StringUtils.isEmpty(param.getCurrentGlossaryId())) {
            throw new ControllerServiceException(CURRENT_GLOSSARY_ID_MUST_BE_SET);
        }

        if (param.getInitDialogData() == null) {
            throw new ControllerServiceException(INIT_DIALOG_DATA_SHOULD_BE_SET);
        }

        List<String> alreadyAddedGlossaryIds = param.getAlreadyAddedGlossaryIds();
        if (CollectionUtils.isEmpty(alreadyAddedGlossaryIds)) {
            throw new ControllerServiceException(ALREADY_ADDED_GLOSSARY_IDS_MUST_BE_SPECIFIED);
        }

        List<String> projectTargetLocales = param.getProjectTargetLocales();
        if (CollectionUtils.isEmpty(projectTargetLocales)) {
            throw new ControllerServiceException(PROJECT_TARGET_LOCALES_SHOULD_BE_SET);
        }
    
        for (String projectTargetLocale : projectTargetLocales) {
            if (!Locale.checkLocale(projectTargetLocale)) {
                throw new ControllerServiceException(INVALID_LOCALE_CODE);
            }
        }

        String projectSourceLocale = param.getProjectSourceLocale();
        if (!Locale.checkLocale(projectSourceLocale)) {
            throw new ControllerServiceException(INVALID_LOCALE_CODE);
        }
    }

    /**
     * Synchronized together with the setters, so a request thread sees a service assigned or
     * cleared on another thread.
     */
    private synchronized GlossaryService getGlossaryService() {
        return _glossaryService;
    }

    private LocaleWuiDataHandler getLocaleDataHandler() {
        return _localeDataHandler;
    }

    private synchronized PcRegistryService getPcRegistry() {
        return _pcRegistry;
    }

    /**
     * Wraps one locale in a one-element list through the locale handler and always marks it
     * read-only, so the dialog shows the glossary's locale without letting it change.
     */
    private Map<String, Object> packLocale(Locale locale) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("readOnly", Boolean.TRUE);
        map.put("value", getLocaleDataHandler().prepareLocaleList(Arrays.asList(locale)));
        return map;
    }

    /**
     * Pairs a checkbox value with the flag that says whether the user may change it.
     */
    private Map<String, Object> packReadOnlyProperty(boolean value, boolean readOnly) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("readOnly", readOnly);
        map.put("value", value);
        return map;
    }

    /**
     * Looks the glossary up by the current id and rejects anything that is not a
     * RemoteGlossaryConnectionDescriptor before any server call is made.
     */
    private Map<String, Object> prepareDescriptorData(PcLoadModifyRemoteGlossaryDialogParameter param) {
        String glossaryId = param.getCurrentGlossaryId();
        GlossaryConnectionDescriptor glossaryDesc = getPcRegistry().getGlossaryDescriptor(glossaryId);

        if (!(glossaryDesc instanceof RemoteGlossaryConnectionDescriptor)) {
            throw new ControllerServiceException(INVALID_REMOTE_GLOSSARY_TYPE);
        }

        // This contacts the glossary server, so building the model costs a connection attempt on
        // every request.
        boolean serverInfoReadOnly = provideServerInfoReadOnly(glossaryDesc);

        Map<String, Object> descriptorMap = new HashMap<String, Object>();
        descriptorMap.put("glossaryId", glossaryId);
        descriptorMap.put("name", glossaryDesc.getSymbolicName());

        // WFA glossaries show an API key extracted from their URL instead of a location string.
        if (glossaryDesc instanceof WfaGlossaryConnectionDescriptor) {
            descriptorMap.put("apiKey", WfaGlossaryUrlHelper.extractApiKey(glossaryDesc.getUrl()));
        } else {
            descriptorMap.put("location", glossaryDesc.getDescriptiveLocation());
        }

        boolean readOnlyValue = param.isReadOnly();
        // The shown value is the request flag OR the server flag: request true gives true; request
        // false with server true gives true, locked; both false gives false, editable. The
        // checkbox is locked exactly when the server reports read-only.
        descriptorMap.put("readOnly",
                packReadOnlyProperty(readOnlyValue ? readOnlyValue : serverInfoReadOnly, serverInfoReadOnly));
        descriptorMap.put("glossaryType", prepareGlossaryType(glossaryDesc));

        Locale sourceLocale = glossaryDesc.getSourceLocale();
        descriptorMap.put("sourceLocale", packLocale(sourceLocale));

        Locale targetLocale = glossaryDesc.getTargetLocale();
        descriptorMap.put("targetLocale", packLocale(targetLocale));
        return descriptorMap;
    }

    /**
     * Maps the descriptor's concrete class to the type string placed in the model; the instanceof
     * checks are tried in this fixed order, and any other class throws.
     */
    private String prepareGlossaryType(GlossaryConnectionDescriptor glossaryConnectionDescriptor) {
        String glossaryType;
        if (glossaryConnectionDescriptor instanceof LocalGlossaryConnectionDescriptor) {
            glossaryType = "local";
        } else if (glossaryConnectionDescriptor instanceof GlGlossaryConnectionDescriptor) {
            glossaryType = "gl";
        } else if (glossaryConnectionDescriptor instanceof HttpGlossaryConnectionDescriptor) {
            glossaryType = "http";
        } else if (glossaryConnectionDescriptor instanceof WfaGlossaryConnectionDescriptor) {
            glossaryType = "wfa";
        } else {
            throw new IllegalArgumentException(String.format("Unknown glossaryType for GlossaryConnectionDescriptor: %s",
                    glossaryConnectionDescriptor.getClass().getName()));
        }
        return glossaryType;
    }

    // Connects to the glossary server and reports whether it is read-only; false if that cannot be determined.
    private boolean provideServerInfoReadOnly(GlossaryConnectionDescriptor glossaryDesc) {
        // Starts false and stays false on a connection error, a TmException, or null server info,
        // so such failures leave the read-only checkbox unlocked.
        boolean disableReadOnly = false;
        ProcessMonitor monitor = null;
        // No process monitor is supplied for this connect.
        GlossaryServiceResult<GlossaryRepositoryHolder> connectResult = getGlossaryService()
                .glossaryConnect(Collections.singletonList(glossaryDesc), monitor);
        if (connectResult.isErrorOccurred()) {
            List<String> errorMessages = new ArrayList<String>();
            // All error messages are joined with newlines into one log entry.
            connectResult.getErrors().forEach(error -> errorMessages.add(error.getErrorMessage()));
            LOG.error(String.join("\n", errorMessages));
        } else {
            GlossaryRepositoriesProvider repositoriesProvider = connectResult.getResult().getRepositoriesProvider();
            ConnectionInfo connectionInfo = null;
            try {
                // Only the first connection info is consulted; a TmException here is logged and
                // leaves connectionInfo null, skipping the server query.
                connectionInfo = repositoriesProvider.getConnectionInfos().get(0);
            } catch (TmException e) {
                LOG.error(e.getMessage(), e);
            }
            if (connectionInfo != null) {
                ServerInfo serverInfo = repositoriesProvider.getServerInfo(connectionInfo);

                if (serverInfo == null) {
                    LOG.error("ServerInfo is null.");
                } else {
                    disableReadOnly = serverInfo.isReadOnly();
                }
            }
        }
        return disableReadOnly;
    }

    private synchronized void setGlossaryService(GlossaryService service) {
        _glossaryService = service;
    }

    private synchronized void setPcRegistry(PcRegistryService pcRegistry) {
        _pcRegistry = pcRegistry;
    }

    /**
     * Replaces any glossary service currently held.
     */
    protected void addGlossaryService(GlossaryService service) {
        setGlossaryService(service);
    }

    protected void addPcRegistryService(PcRegistryService service) {
        setPcRegistry(service);
    }

    /**
     * Validation runs before the descriptor lookup, so bad input never reaches the registry or the
     * server. The other model entries are copied unchanged from the parameter.
     */
    @Override
    protected ModelAndView internalHandle(Object parameter) {
        PcLoadModifyRemoteGlossaryDialogParameter param = (PcLoadModifyRemoteGlossaryDialogParameter) parameter;
        checkParameters(param);

        Map<String, Object> modelMap = new HashMap<String, Object>();
        modelMap.put("descriptor", prepareDescriptorData(param));

        InitDialogData initDialogData = param.getInitDialogData();
        modelMap.put("projectSourceLocale", param.getProjectSourceLocale());
        modelMap.put("projectTargetLocales", param.getProjectTargetLocales());
        modelMap.put("alreadyAddedGlossaryIds", param.getAlreadyAddedGlossaryIds());
        modelMap.put("simpleWuiOpenDialogData", initDialogData);

        return new ModelAndView(modelMap, "simpleWuiView");
    }

    /**
     * Clears the field only when the given service equals the one held, so withdrawing an older
     * instance does not drop a newer one.
     */
    protected void removeGlossaryService(GlossaryService service) {
        if (service.equals(getGlossaryService())) {
            setGlossaryService(null);
        }
    }

    /**
     * Same rule as removeGlossaryService: only the currently held registry is cleared.
     */
    protected void removePcRegistryService(PcRegistryService service) {
        if (service.equals(getPcRegistry())) {
            setPcRegistry(null);
        }
    }

}
