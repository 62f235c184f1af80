/*
 * Lets the user pick a preference file to import, then fills an existing dialog with the
 * preference blocks that file can supply. In desktop mode, longProcess gets the path from a native
 * open dialog and remembers the choice in the project paths item. Otherwise it takes the path from
 * the parameter, and in both cases it checks that the file exists. provideBlocks parses the file
 * as JSON and marks, for each block name the transformer service offers, whether the file supplies
 * it. The result goes to the dialog named by the parameter. The two injected services sit behind
 * synchronized accessors.
 */
package org.brarimex.editor.preferences.desktop.actions;

import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.brarimex.editor.actions.commons.AbstractWuiAction;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.commons.utils.JSONUtils;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.nativedialog.services.NativeFileDialogConfig;
import org.brarimex.editor.nativedialog.services.NativeFileDialogService;
import org.brarimex.editor.nativedialog.services.NativeFileDialogStyle;
import org.brarimex.editor.nativedialog.utils.ConfigUtils;
import org.brarimex.editor.preferences.services.PreferencesTransformerService;
import org.brarimex.editor.preferences.services.PreferencesType;
import org.brarimex.editor.preferences.services.TransformerUpdatePreferencesConfiguration;
import org.brarimex.editor.preferences.services.items.ProjectPathsConfigurationItem;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SelectPrefFileForImport extends AbstractWuiAction {

    /**
     * Keys of each block map and of the content map passed to WuiDialog.updateDialog.
     */
    private static final String CHECKED = "checked";

    private static final String DISPLAY_VALUE = "displayValue";

    private static final String ENABLED = "enabled";

    private static final String GROUP_NAME = "groupName";

    private static final Logger LOG = LoggerFactory.getLogger(SelectPrefFileForImport.class);

    private static final String PREF = "pref";

    private static final String PREF_BLOCKS = "prefBlocks";

    private static final String STATE_UI_METHOD_AFTER = "uiMethodAfter";

    private static final String UPDATE_DIALOG = "updateDialog";

    protected static final String PATH = "path";

    /**
     * Written only through the add and remove methods and read only through the synchronized
     * getter; stays null until a service is added.
     */
    private NativeFileDialogService _nativeFileDialogService;

    private PreferencesTransformerService _preferencesTransformerService;

    @Override
    public Class<?> getParameterClass() {
	return SelectPrefFileForImportParam.class;
    }

    private NativeFileDialogConfig createConfig(final ProjectPathsConfigurationItem projectPathsConfigurationItem) {
	final NativeFileDialogConfig config = new NativeFileDialogConfig();

	final String[] supportedExtensions = { PREF };

	config.setStyle(NativeFileDialogStyle.FILE_OPEN);
	ConfigUtils.setSupportedExtensions(config, supportedExtensions, supportedExtensions, false, false);

	// Starts the dialog at the preferences file path that getPathUsingDialog stores after each
	// successful pick.
	ConfigUtils.setInitialFilepath(config, projectPathsConfigurationItem.getPreferencesFilePath());
	return config;
    }

    private synchronized NativeFileDialogService getNativeFileDialogService() {
	return _nativeFileDialogService;
    }

    private String getPathUsingDialog() {
	final UpdatableConfigurationItemHolder currentApplicationItemHolder = getProjectManager()
		.getCurrentApplicationConfigurationItemHolder();
	final ProjectPathsConfigurationItem projectPathsConfigurationItem = currentApplicationItemHolder
		.getProjectConfigurationItem(ProjectPathsConfigurationItem.class);
	final NativeFileDialogConfig config = createConfig(projectPathsConfigurationItem);

	final String[] paths = getNativeFileDialogService().open(config);

	// A null or empty result aborts the action before any path is stored.
	if ((paths == null) || (paths.length == 0)) {
	    throw new ActionServiceException("Path is not chosen.");
	}

	// Only the first returned path is used; it is written back through the holder, so the next
	// dialog starts there.
	final String selectedPath = paths[0];
	projectPathsConfigurationItem.setPreferencesFilePath(selectedPath);
	currentApplicationItemHolder.updateProjectConfigurationItem(projectPathsConfigurationItem);

	return selectedPath;
    }

    private synchronized PreferencesTransformerService getPreferencesTransformerService() {
	return _preferencesTransformerService;
    }

    private ProjectManagerService getProjectManager() {
	return ContextHolder.getContext().getProjectManager();
    }

    /**
     * Reads the whole file into a string and converts it to a JsonObject, closing the stream in
     * finally on every path. Malformed JSON is logged and rethrown as ActionServiceException with
     * the flag set to true. Open and read errors propagate as IOException to longProcess.
     */
    private JsonObject loadPreferencesData(final String importPath) throws IOException {
	final FileInputStream inputStream = new FileInputStream(importPath);
	try {
	    final String json = IOUtils.toString(inputStream);
	    return JSONUtils.jsonObjectFromObject(json);
	} catch (final JsonSyntaxException e) {
	    LOG.error(e.getMessage(), e);
	    throw new ActionServiceException(Messages.getString("SelectPrefFileForImport.2"), true);
	} finally {
	    inputStream.close();
	}
    }

    /**
     * Builds one map per block name from provideSettingsSuppliedBlockNames, in that order; a block
     * is enabled and checked only when the file's block names contain it. For example, dialog
     * names [A, B] against file names [B] give A disabled and unchecked and B enabled and checked.
     * A name found only in the file produces no entry.
     */
    private List<Object> provideBlocks(String path) throws IOException {

	final List<Object> blocks = new ArrayList<>();
	final JsonObject preferences = loadPreferencesData(path);

	// The file is transformed with PreferencesType.DUMMY against the dummy item holder, not the
	// current application holder.
	final UpdatableConfigurationItemHolder dummyItemHolder = getProjectManager()
		.getDummyConfigurationItemHolder();

	final TransformerUpdatePreferencesConfiguration config = new TransformerUpdatePreferencesConfiguration(
		preferences, PreferencesType.DUMMY, dummyItemHolder);

	final List<String> sortedAvailableBlockNamesFromFile = getPreferencesTransformerService()
		.provideSortedSettingsSuppliedBlockNames(config);

	final List<String> availableBlocksInDialog = getPreferencesTransformerService()
		.provideSettingsSuppliedBlockNames();

	for (final String blockInDialog : availableBlocksInDialog) {

	    final Map<String, Object> block = new HashMap<>();
	    boolean enabled = false;
	    boolean checked = false;

	    if (sortedAvailableBlockNamesFromFile.contains(blockInDialog)) {
		enabled = true;
		checked = true;
	    }

	    block.put(CHECKED, checked);
	    block.put(ENABLED, enabled);
	    block.put(GROUP_NAME, blockInDialog);
	    // The display value is the raw block name, with no lookup.
	    final String displayName = blockInDialog;
	    block.put(DISPLAY_VALUE, displayName);

	    blocks.add(block);
	}

	return blocks;

    }

    private synchronized void setNativeFileDialogService(final NativeFileDialogService nativeFileDialogService) {
	_nativeFileDialogService = nativeFileDialogService;
    }

    private synchronized void setPreferencesTransformerService(
	    final PreferencesTransformerService preferencesTransformerService) {
	_preferencesTransformerService = preferencesTransformerService;
    }

    /**
     * Forwards to the synchronized setter and overwrites any service already held.
     */
    protected void addNativeFileDialogService(NativeFileDialogService nativeFileDialogService) {
	setNativeFileDialogService(nativeFileDialogService);
    }

    protected void addPreferencesTransformerService(PreferencesTransformerService preferencesTransformerService) {
	setPreferencesTransformerService(preferencesTransformerService);
    }

    @Override
    protected void checkParameter(Object parameter) throws ActionServiceException {

	// In desktop mode the path comes later from the native dialog, so only other modes need a
	// non-empty path here. A non-null parameter of another type fails this cast with
	// ClassCastException.
	final SelectPrefFileForImportParam selectPrefFileForImportParam = (SelectPrefFileForImportParam) parameter;
	if (!ContextHolder.getContext().isDesktop()) {
	    final String path = selectPrefFileForImportParam.getFilePreferencePath();
	    if (StringUtils.isEmpty(path)) {
		throw new ActionServiceException("Path is not chosen.");
	    }
	}
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void longProcess(ProgressActionData progressActionData) throws ActionServiceException {

	final SelectPrefFileForImportParam selectPrefFileForImportParam = (SelectPrefFileForImportParam) progressActionData
		.getActionParam();

	final Map<String, Object> dialogContentMap = new HashMap<>();

	String path;

	// In desktop mode the dialog opens here, inside the long process, and getPathUsingDialog
	// throws if it returns no path.
	if (ContextHolder.getContext().isDesktop()) {
	    path = getPathUsingDialog();
	} else {
	    path = selectPrefFileForImportParam.getFilePreferencePath();
	}

	final File file = new File(path);

	// The existence check applies to both sources, including the path chosen in the dialog, before
	// anything is put in the content map.
	if (!file.exists()) {
	    throw new ActionServiceException(String.format(Messages.getString("SelectPrefFileForImport.0"), path)); //$NON-NLS-1$
	}

	dialogContentMap.put(PATH, path);

	List<Object> prefBlocks;

	// An IOException from opening or reading the file becomes ActionServiceException; JSON syntax
	// errors were already converted inside loadPreferencesData.
	try {
	    prefBlocks = provideBlocks(path);
	} catch (final IOException e) {
	    LOG.error(e.getMessage(), e);
	    throw new ActionServiceException(Messages.getString("SelectPrefFileForImport.1"), true);
	}

	// The content sent to the dialog is the path, the block list, the caller's uiMethodAfter
	// passed through unchanged, and an update flag set to true.
	dialogContentMap.put(PREF_BLOCKS, prefBlocks);
	dialogContentMap.put(STATE_UI_METHOD_AFTER, selectPrefFileForImportParam.getUiMethodAfter());

	dialogContentMap.put(UPDATE_DIALOG, Boolean.TRUE);

	final WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);

	final String dialogId = selectPrefFileForImportParam.getDialogId();

	dialog.updateDialog(dialogId, dialogContentMap, true);

	createState(dialog);
    }

    /**
     * Clears the field only when the given service equals the one held, so removing an older
     * service after a newer one was added keeps the newer one.
     */
    protected void removeNativeFileDialogService(NativeFileDialogService nativeFileDialogService) {
	if (nativeFileDialogService.equals(getNativeFileDialogService())) {
	    setNativeFileDialogService(null);
	}
    }

    /**
     * Follows the same rule as removeNativeFileDialogService.
     */
    protected void removePreferencesTransformerService(PreferencesTransformerService preferencesTransformerService) {
	if (preferencesTransformerService.equals(getPreferencesTransformerService())) {
	    setPreferencesTransformerService(null);
	}
    }
}
