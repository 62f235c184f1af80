/*
 * Contract for building and showing UI state. It creates states from WuiElement layouts, opens and
 * updates dialogs, displays messages and reserves ids. It also exposes four services: the dialog
 * data collector, nonlinear queue, pending pool and element holder, the same getters
 * ControllerServiceHolder declares.
 */
package org.brarimex.editor.actions.services;

import java.util.List;
import java.util.Map;

import org.brarimex.editor.actions.services.pending.PendingPoolService;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.editor.wui.services.InitDialogDataCollector;
import org.brarimex.editor.wui.services.NonlinearQueue;
import org.brarimex.editor.wui.services.WuiElement;
import org.brarimex.editor.wui.services.WuiElementHolder;

public interface IWuiContext {

	public void createState(WuiElement wuiElement);

	public void createState(WuiElement layout, boolean source,
			long processedDocumentId);

	public void createState(WuiElement layout, long dialogId, boolean show);

	public void createStates(List<WuiElement> layouts);

	/**
	 * Both message methods return a plain Object whose meaning the implementation defines;
	 * displaySimpleMessage takes only type, title and text instead of a full
	 * WuiMessageDialogParam.
	 */
	public Object displayMessage(WuiMessageDialogParam message);

	public Object displaySimpleMessage(WuiMessageDialogParam.DialogType type,
			String title, String message);

	public InitDialogDataCollector getInitDialogDataCollector();

	public NonlinearQueue getNonlinearQueue();

	public PendingPoolService getPendingPoolService();

	public WuiElementHolder getWuiElementHolder();

	public void openDialog(WuiDialog layout, InitDialogData dialogParam);

	public long reserveId();

	/**
	 * Takes a map of changed values plus the same kind of layout and init data that openDialog
	 * receives.
	 */
	public void updateDialog(WuiDialog layout, Map<String, Object> updateParam,
			InitDialogData dialogParam);

}
