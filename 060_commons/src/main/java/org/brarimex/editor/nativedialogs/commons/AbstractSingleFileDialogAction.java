/*
 * Opens a single file dialog and returns the chosen path. executeAction builds the config from the
 * subclass hook and an initial path, calls the file dialog service and takes the first returned
 * entry. It stores that entry through setSelectedPath, resubmits the project paths configuration
 * item and lets the subclass post-process it. The result is returned as a model map under "path".
 * An empty result throws ProcessCancelledException, which sends the run to the premature-end path
 * without a model.
 */
package org.brarimex.editor.nativedialogs.commons;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.commons.exception.ProcessCancelledException;
import org.brarimex.editor.commons.scripts.JsFunction;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.nativedialog.services.NativeFileDialogConfig;
import org.brarimex.editor.nativedialog.utils.ConfigUtils;
import org.brarimex.editor.preferences.services.items.ProjectPathsConfigurationItem;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;

public abstract class AbstractSingleFileDialogAction extends AbstractNativeFileDialogAction {

    private static final String MODEL_PATH = "path";

    private NativeFileDialogConfig createConfig(AbstractSingleFileDialogActionParam param) {
        NativeFileDialogConfig config = new NativeFileDialogConfig();
        additionalConfiguration(config, param);

        String locationPath = param.getLocation();
        // Example: a location of null or "" falls back to getSavedPath(); "C:/work" is used as
        // given.
        if (StringUtils.isNotEmpty(locationPath)) {
            ConfigUtils.setInitialFilepath(config, param.getLocation());
        } else {
            ConfigUtils.setInitialFilepath(config, getSavedPath());
        }

        return config;
    }

    private ProjectManagerService getProjectManager() {
        return ContextHolder.getContext().getProjectManager();
    }

    /**
     * Passes the current ProjectPathsConfigurationItem back to the holder's update method;
     * executeAction calls this right after setSelectedPath.
     */
    private void updateProjectPathsConfigurationItem() {
        UpdatableConfigurationItemHolder currentApplicationItemHolder =
                getProjectManager().getCurrentApplicationConfigurationItemHolder();
        ProjectPathsConfigurationItem projectPathsConfigurationItem =
                currentApplicationItemHolder
                        .getProjectConfigurationItem(ProjectPathsConfigurationItem.class);
        currentApplicationItemHolder.updateProjectConfigurationItem(projectPathsConfigurationItem);
    }

    protected abstract void additionalConfiguration(NativeFileDialogConfig config,
            AbstractSingleFileDialogActionParam param);

    @Override
    protected JsFunction createRegularEndFunction(NativeDialogModel model, NativeDialogData data) {
        // Returning null keeps notifyRegularEnd from logging its warning.
        return null;
    }

    @Override
    protected NativeDialogModel executeAction(NativeDialogData data) {

        // Needs the parameter class to be AbstractSingleFileDialogActionParam or a subclass of it,
        // otherwise the cast throws inside the runnable.
        AbstractSingleFileDialogActionParam abstractSingleDialogParam = (AbstractSingleFileDialogActionParam) data
                .getParam();

        NativeFileDialogConfig config = createConfig(abstractSingleDialogParam);

        String path = null;
        String[] result = getFileDialogService().open(config);
        // Example: null, {} or {""} count as cancelled; {"a", "b"} selects "a" and ignores the
        // rest.
        if (result != null && result.length > 0 && StringUtils.isNotEmpty(result[0])) {
            path = result[0];
            setSelectedPath(path);

            updateProjectPathsConfigurationItem();
        } else {
            throw new ProcessCancelledException();
        }

        // Post-processing runs after the path is saved, so setSelectedPath always receives the raw
        // selection.
        path = postProcessSelected(abstractSingleDialogParam, path);

        Map<String, Object> map = new HashMap<>();
        map.put(MODEL_PATH, path);

        return new NativeDialogModel(map);
    }

    protected ProjectPathsConfigurationItem getProjectPathsConfigurationItem() {
        UpdatableConfigurationItemHolder currentApplicationItemHolder =
                getProjectManager().getCurrentApplicationConfigurationItemHolder();
        return currentApplicationItemHolder
                .getProjectConfigurationItem(ProjectPathsConfigurationItem.class);
    }

    protected abstract String getSavedPath();

    /**
     * Default returns the selection unchanged.
     */
    protected String postProcessSelected(AbstractSingleFileDialogActionParam param, String path) {
        return path;
    }

    protected abstract void setSelectedPath(String path);
}
