package org.brarimex.editor.wui.elements;

import java.util.List;
import java.util.Map;

import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.wui.services.WuiElement;
import org.brarimex.editor.wui.services.WuiException;

/**
 * Dialog keys STATE_MESSAGE and STATE_TITLE name entries in a dialog content map.
 */
public interface WuiDialog extends WuiElement {
    public static final String STATE_MESSAGE = "message"; //$NON-NLS-1$

    public static final String STATE_TITLE = "title"; //$NON-NLS-1$

    /**
     * @param dialogId
     * @throws WuiException
     */
    public void closeDialog(String dialogId)
            throws WuiException;

    /**
     * The close and open getters describe the dialog taking part in the current close or open
     * request.
     */
    public Map<String, Object> getDialogToCloseContent();

    public InitDialogData getDialogToCloseProperties();

    public Map<String, Object> getDialogToOpenContent();

    public InitDialogData getDialogToOpenProperties();

    public Map<String, Object> getOpenedDialogContent(String dialogId);

    /**
     * 
     * @return properties of the opened dialog with the given id
     */
    public InitDialogData getOpenedDialogProperties(String dialogId);

    /**
     * Lists the ids of dialogs that are open now; each id works with the per-dialog getters and
     * update methods below.
     */
    public List<String> getOpenedDialogs();

    public boolean isDialogOpened(String dialogId);

    /**
     * @param dialogData
     * @throws WuiException
     */
    public void openDialog(InitDialogData dialogData)
            throws WuiException;

    public void resetAllDialogs();

    /**
     * @param dialogId
     * @param content
     * @throws WuiException
     */
    public void updateDialog(String dialogId, Map<String, Object> content)
            throws WuiException;

    /**
     * @param dialogId
     * @param content
     * @param titleChange
     * @throws WuiException
     */
    public void updateDialog(String dialogId, Map<String, Object> content, boolean titleChange) throws WuiException;

    /**
     * @param initData
     * @throws WuiException
     */
    public void updateDialogProperties(InitDialogData initData)
            throws WuiException;

    /**
     * @param dialogId
     * @param message
     */
    public void updateDialogWithNativeDialogData(String dialogId, Map<String, Object> message);

    /**
     * @param dialogId
     * @param param
     */
    public void updateMessageDialog(String dialogId, WuiMessageDialogParam param);
}
