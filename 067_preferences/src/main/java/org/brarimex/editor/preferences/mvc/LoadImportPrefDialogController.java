/*
 * Opens or refreshes the import preferences dialog with one entry per settings block named by the
 * bound PreferencesTransformerService. The service is bound and unbound through the add and remove
 * methods and is read through synchronized accessors. Each request builds the block list, opens
 * the dialog if it is not yet open, then pushes the list and an updateDialog flag of false.
 */
package org.brarimex.editor.preferences.mvc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.actions.commons.AbstractWuiController;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.preferences.services.PreferencesTransformerService;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.elements.WuiDialog;

public class LoadImportPrefDialogController extends AbstractWuiController {
    
    private static final String CHECKED = "checked";
    
    private static final String DISPLAY_VALUE = "displayValue";
    
    private static final String ENABLED = "enabled";
    
    private static final String GROUP_NAME = "groupName";
    
    private static final String PREF_BLOCKS = "prefBlocks";
    
    private static final String UPDATE_DIALOG = "updateDialog";
    
    /**
     * Guarded by this object's monitor through the synchronized getter and setter; null while no
     * service is bound.
     */
    private PreferencesTransformerService _preferencesTransformerService;

    @Override
    public Class<?> getParameterClass() {
        return LoadImportPrefDialogParameter.class;
    }
    
    private void checkParam(Object parameter) throws ControllerServiceException {
        LoadImportPrefDialogParameter param = (LoadImportPrefDialogParameter) parameter;

        if (param.getInitDialogData() == null) {
            // Same check as in LoadExportPrefDialogController, with the message written inline.
            throw new ControllerServiceException("initDialogData must be specified", false);
        }
    }
    
    private synchronized PreferencesTransformerService getPreferencesTransformerService() {
        return _preferencesTransformerService;
    }
    
    /**
     * Needs a bound service. Each name becomes a map that starts unchecked and disabled, with the
     * name used as both group name and display value. A block named A yields checked false,
     * enabled false, groupName A and displayValue A. Names appear in the order the service returns
     * them, and duplicates are kept.
     */
    private List<Object> provideNotEmptyBlocks() {

        List<Object> blocks = new ArrayList<>();
        List<String> availableBlocksInDialog = getPreferencesTransformerService().provideSettingsSuppliedBlockNames();

        for (String blockInDialog : availableBlocksInDialog) {
            Map<String, Object> block = new HashMap<>();
            block.put(CHECKED, Boolean.FALSE);
            block.put(ENABLED, Boolean.FALSE);
            block.put(GROUP_NAME, blockInDialog);
            String displayName = blockInDialog;
            block.put(DISPLAY_VALUE, displayName);
            blocks.add(block);
        }

        return blocks;
    }
    
    private synchronized void setPreferencesTransformerService(PreferencesTransformerService preferencesTransformerService) {
        this._preferencesTransformerService = preferencesTransformerService;
    }
    
    /**
     * Adds the preferences transformer service.
     *
     * @param service
     *        the service
     */
    protected void addPreferencesTransformerService(PreferencesTransformerService service) {
        setPreferencesTransformerService(service);
    }

    @Override
    protected ModelAndView internalHandle(Object parameter) {
        checkParam(parameter);
        LoadImportPrefDialogParameter param = (LoadImportPrefDialogParameter) parameter;

        Map<String, Object> dialogContentMap = new HashMap<>();
        
        // The list is built before any dialog call, so it is computed even when the dialog ends up
        // not updated.
        List<Object> prefBlocks = provideNotEmptyBlocks();
        dialogContentMap.put(PREF_BLOCKS, prefBlocks);
        dialogContentMap.put(UPDATE_DIALOG, Boolean.FALSE);
        
        WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
        InitDialogData initDialogData = param.getInitDialogData();
        String dialogId = initDialogData.getDialogId();
        // Opens and records state only for a dialog not yet open. An already open dialog keeps its
        // state and just receives fresh content below.
        if (!dialog.isDialogOpened(dialogId)) {
            dialog.openDialog(initDialogData);
            createState(dialog);
        }

        // Checks again after the open attempt, so content is pushed only if the dialog is open
        // now, whether it was open before or was just opened.
        if (dialog.isDialogOpened(dialogId)) {
            updateDialog(dialog, dialogContentMap, initDialogData);
            createState(dialog);
        }

        return new ModelAndView(new HashMap<>(), "simpleWuiView");
    }
    
    /**
     * Removes the preferences transformer service.
     *
     * @param service
     *        the service
     */
    protected void removePreferencesTransformerService(PreferencesTransformerService service) {
        // Unbinds only the service that is currently bound, so removing a different service leaves
        // the binding in place. equals is called on the argument, which must therefore be
        // non-null.
        if (service.equals(getPreferencesTransformerService())) {
            setPreferencesTransformerService(null);
        }
    }

}
