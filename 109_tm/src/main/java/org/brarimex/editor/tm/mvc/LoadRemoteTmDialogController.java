/*
 * Returns the model for the dialog that adds or edits a remote translation memory directly in the
 * ModelAndView. When editing, provideTmDescriptor finds the descriptor by id in the BlProject of
 * the given target locale. internalHandle then fills in fields that depend on its concrete type
 * (Gl, Http or Wfa), followed by fields common to all descriptors. When adding, only defaults for
 * connection encryption and the WFA address are supplied. The caller's init dialog data is added
 * under simpleWuiOpenDialogData in both cases.
 */
package org.brarimex.editor.tm.mvc;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.tm.services.GlTmConnectionDescriptor;
import org.brarimex.editor.tm.services.HttpTmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmPriorityProvider;
import org.brarimex.editor.tm.services.TmProjectConfigurationItem;
import org.brarimex.editor.tm.services.WfaTmConnectionDescriptor;
import org.brarimex.editor.tm.services.WfaTmUrlHelper;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.workbench.mlr.MlrFactory;
import org.brarimex.foundation.locale.Locale;

public class LoadRemoteTmDialogController extends AbstractLoadTmDialogDataContreller {

    public static final String INIT_DIALOG_DATA = "initDialogData"; //$NON-NLS$

    public static final String MODEL_MAP_KEY = "remoteTmDialogData";//$NON-NLS$

    @Override
    public Class<?> getParameterClass() {
        return LoadTmDialogDataParameters.class;
    }

    @Override
    protected boolean isEligible(TmConnectionDescriptor connectionDescriptor) {
        return false;
    }

    /**
     * True for every client group except one fixed value; a null client group also yields true,
     * because equals is called on the constant.
     */
    private boolean isConnectionEncryptedByDefault() {
        return !"tpt".equals(MlrFactory.getInstance() //$NON-NLS$
                .getMlr().getClientGroup());
    }

    @Override
    protected boolean isImportExport() {
        return false;
    }

    /**
     * Each missing link, whether a BlProject rejected by checkBlProject, no TM configuration item
     * or an unknown TM id, ends the request with ControllerServiceException instead of returning
     * null.
     */
    private TmConnectionDescriptor provideTmDescriptor(
            final LoadTmDialogDataParameters param) {

        final ProjectManagerService projectManagerService = ContextHolder
                .getContext().getProjectManager();
        final MlProject mlProject = provideMlProject(
                param.getMlProjectId(),
                projectManagerService);
        final BlProject currentBlProject = mlProject
                .getBlProject(Locale.makeLocale(param.getTargetLocale()));
        checkBlProject(currentBlProject);
        final TmProjectConfigurationItem tmConfigurationItem = currentBlProject
                .getProjectConfigurationItem(TmProjectConfigurationItem.class);

        if (tmConfigurationItem == null) {
            throw new ControllerServiceException(
                    "TmConfiguration item is null"); //$NON-NLS$
        }
        final TmConnectionDescriptor descriptor = tmConfigurationItem
                .getTmConnectionDescriptorById(param
                        .getTmId());

        if (descriptor == null) {
            throw new ControllerServiceException("There isn't tm with "//$NON-NLS$
                    + "specified id in current project"); //$NON-NLS$
        }
        return descriptor;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected ModelAndView internalHandle(Object parameter) {
        final LoadTmDialogDataParameters param = (LoadTmDialogDataParameters) parameter;
        checkParams(param);
        final Map<String, Object> map = new HashMap<String, Object>();
        if (param.isModify()) {
            final TmConnectionDescriptor descriptor = provideTmDescriptor(param);
            // Stays false unless a Gl or Http descriptor sets it, so WFA and other descriptor
            // types take the branch that shows the raw URL.
            boolean useObfuscatedUrl = false;
            if (descriptor instanceof GlTmConnectionDescriptor) {
                final GlTmConnectionDescriptor glTmDescriptor = (GlTmConnectionDescriptor) descriptor;
                useObfuscatedUrl = glTmDescriptor.isUseObfuscatedUrl();
                final boolean useCleanupPassword = glTmDescriptor
                        .isUseCleanupPassword();
                // put glTmDescriptor parameters on map
                if (useObfuscatedUrl) {
                    final String cleanupPassword = "*****";//$NON-NLS$
                    map.put("cleanupPassword",//$NON-NLS$
                            createProperty(cleanupPassword, true));
                    map.put("useCleanupPassword",//$NON-NLS$
                            createProperty(useCleanupPassword, true));
                } else {

                    // Otherwise the stored password and its use flag are sent as they are, with
                    // the second argument false.
                    final String cleanupPassword = glTmDescriptor
                            .getCleanupPassword();
                    map.put("cleanupPassword",//$NON-NLS$
                            createProperty(cleanupPassword, false));
                    map.put("useCleanupPassword",//$NON-NLS$
                            createProperty(useCleanupPassword, false));
                }
                map.put("encryptConnection",//$NON-NLS$
                        createProperty(glTmDescriptor.isEncryptConnection(), false));
            } else if (descriptor instanceof HttpTmConnectionDescriptor) {
                // Http descriptors contribute only the cleanup password, sent as stored whatever
                // their flag, and no encryption field.
                final HttpTmConnectionDescriptor httpDescriptor = (HttpTmConnectionDescriptor) descriptor;
                useObfuscatedUrl = httpDescriptor.isUseObfuscatedUrl();
                final String cleanupPassword = httpDescriptor
                        .getCleanupPassword();
                map.put("cleanupPassword",//$NON-NLS$
                        createProperty(cleanupPassword, false));
            } else if (descriptor instanceof WfaTmConnectionDescriptor) {
                // WfaTmUrlHelper splits the WFA connection string into the service address and the
                // API key, which are stored as separate plain values.
                final String connectionString = descriptor.getUrl();
                map.put("wfaUrl",//$NON-NLS$
                        WfaTmUrlHelper.extractUrl(connectionString));
                map.put("apiKey",//$NON-NLS$
                        WfaTmUrlHelper.extractApiKey(connectionString));
            }

            map.put("obfuscatedConnection", useObfuscatedUrl);//$NON-NLS$
            // putting parameters on map which does not depend on type of
            // descriptor
            if (useObfuscatedUrl) {
                // With the flag set, the descriptive location is shown in place of the URL, with
                // the second argument false; otherwise the actual URL is shown, with it true.
                map.put("tmPath",//$NON-NLS$
                        createProperty(descriptor.getDescriptiveLocation(),
                                false));
            } else {
                map.put("tmPath",//$NON-NLS$
                        createProperty(descriptor.getUrl(), true));
            }
            // tmName goes in as a plain string, not wrapped by createProperty like the fields
            // around it.
            map.put("tmName", descriptor.getSymbolicName());//$NON-NLS$
            map.put("readOnly",//$NON-NLS$
                    createProperty(descriptor.isReadOnly(), false));
            map.put("selected",//$NON-NLS$
                    createProperty(descriptor.isSelected(), false));
            final String priorityString = TmPriorityProvider
                    .convertToStringValue(descriptor.isPrimary());
            map.put("priority", createProperty(priorityString, false));//$NON-NLS$
        } else {
            // if new TM is loading respect client group property
            map.put("encryptConnection",//$NON-NLS$
                    createProperty(isConnectionEncryptedByDefault(), false));
            // A new TM gets a fixed default WFA address; no tmPath, tmName, readOnly, selected or
            // priority entries are sent.
            map.put("wfaUrl",//$NON-NLS$
                    "https://anywherebeta.wordfast.com/");
        }

        map.put("simpleWuiOpenDialogData",//$NON-NLS$
                param.getInitDialogData());

        return new ModelAndView(map, "simpleWuiView");//$NON-NLS$
    }
}
