/*
 * Keeps the dialogs of one element context and turns one pending dialog change at a time into a
 * "dialog" state map for the client. The public methods each stage a single open, close, content,
 * native-content or property change in the shared WuiDialogContext and record that dialog's id as
 * the current one. A change for a different id is rejected until postProcessReading clears the
 * current id. createState checks open first, then close, then the update of the current dialog,
 * and builds the state. postProcessReading then applies the staged change to the opened-dialog map
 * and drops the staged holders.
 */
package org.brarimex.editor.wui.elements.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.wui.commons.elements.CacheableElementContext;
import org.brarimex.editor.wui.commons.elements.ComplexCacheableElement;
import org.brarimex.editor.wui.commons.elements.WuiStateImpl;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.editor.wui.services.WuiException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Dialog is a WUI element that is able to hold content of all existing dialogs, support all types of WUI dialogs
 * lifecycle like open/init, update, close and update visual properties other then content.
 * <p>
 * Default dialog is cleared with all it's properties, it has to be explicitly set with {@code WuiDialog#openDialog},
 * {@code WuiDialog#updateDialog} or {@code WuiDialog#updateDialogProperties} methods and cleared after read/write state
 * operation.
 * </p>
 * <p>
 * Some special title configuration states:
 * </p>
 * <p>
 * title is omitted - update title with empty string value
 * </p>
 * <p>
 * title is not modified - omit title setter method call
 * </p>
 */
public class WuiDialogImpl extends ComplexCacheableElement implements WuiDialog {
	private static final Logger LOG = LoggerFactory.getLogger(WuiDialogImpl.class);

	/**
	 * Keys of the state maps built below; STATE_DIALOG_ID is also written into every content map
	 * that gets emitted.
	 */
	public static final String STATE_BUTTONS = "buttons";
	public static final String STATE_CHECKBOX_CHECKED = "checkBoxChecked";
	private static final String STATE_CHECKBOX_MESSAGE = "checkBoxMessage";
	public static final String STATE_CLOSE_MESSAGE_BUTTON_ID = "closeMessageButtonId";
	private static final String STATE_DIALOG_CONTENT = "dialogContent";
	private static final String STATE_DIALOG_ID = "dialogId";
	private static final String STATE_DIALOG_MIN_HEIGHT = "dialogMinHeight";
	private static final String STATE_DIALOG_MIN_WIDTH = "dialogMinWidth";
	private static final String STATE_DIALOG_TITLE = "dialogTitle";
	private static final String STATE_DIALOG_TO_CLOSE = "dialogToClose";
	private static final String STATE_DIALOG_TO_OPEN = "dialogToOpen";
	public static final String STATE_DIALOG_TYPE = "dialogType";
	public static final String STATE_FOCUS_ID = "focusId";
	public static final String STATE_SHOW_CHECKBOX = "showCheckBox";
	public static final String STATE_ENABLE_FOCUS = "enableFocus";
	private static final String STATE_NATIVE_DIALOG_CONTENT = "nativeDialogContent";
	private static final String STATE_UPDATE_DIALOG_PROPERITIES = "updateDialogProperties";

	protected static final String STATE_PERSPECTIVE_NAME = "perspectiveName";

	private static final String DIALOG = "Dialog ";
	private static final String IS_NOT_OPENED = " is not opened";

	private static final String ELEMENT_NAME = "dialog";

	/**
	 * Stages a close for the dialog. An unknown id is not an error: a placeholder holder carries
	 * the id, so a close state is still emitted and the later remove in postProcessReading finds
	 * nothing.
	 */
	@Override
	public void closeDialog(String dialogId) throws WuiException {
		final WuiDialogContext context = provideRealContext();
		DialogDataHolder dataHolder = context.getOpenedDialogs().get(dialogId);

		// The placeholder has no content, so a repeated close emits only dialogToClose with the
		// id.
		if (dataHolder == null) {
			LOG.info("closeDialog: dialog {} already closed, treating as no-op", dialogId);
			dataHolder = createClosedDialogPlaceholder(dialogId);
		}
		
		// Another dialog already has a staged change; only the same id, or no current id, may
		// proceed until postProcessReading resets it.
		if (context.getCurrentDialogId() != null && !context.getCurrentDialogId().equals(dialogId)) {
			throw new WuiException("Non matching current dialog id, read state first", false);
		}
		context.setCurrentDialogId(dialogId);
		context.setDialogToClose(dataHolder);
		
		LOG.debug("closing dialog: {}", dialogId);
	}

	/**
	 * Null when no close is staged or the staged holder has no content, as with the placeholder
	 * for a dialog that was not open.
	 */
	@Override
	public Map<String, Object> getDialogToCloseContent() {
		Map<String, Object> dialogContent = null;
		final WuiDialogContext context = provideRealContext();
		final DialogDataHolder dialogDataHolder = context.getDialogToClose();
		if (dialogDataHolder != null) {
			dialogContent = dialogDataHolder.getDialogContent();
		}
		return dialogContent;
	}

	@Override
	public InitDialogData getDialogToCloseProperties() {
		InitDialogData initDialogData = null;
		final WuiDialogContext context = provideRealContext();
		final DialogDataHolder dialogDataHolder = context.getDialogToClose();
		if (dialogDataHolder != null) {
			initDialogData = dialogDataHolder.getInitDialogData();
		}
		return initDialogData;
	}

	@Override
	public Map<String, Object> getDialogToOpenContent() {
		Map<String, Object> dialogContent = null;
		final WuiDialogContext context = provideRealContext();
		final DialogDataHolder dialogDataHolder = context.getDialogToOpen();
		if (dialogDataHolder != null) {
			dialogContent = dialogDataHolder.getDialogContent();
		}
		return dialogContent;
	}

	@Override
	public InitDialogData getDialogToOpenProperties() {
		InitDialogData initDialogData = null;
		final WuiDialogContext context = provideRealContext();
		final DialogDataHolder dialogDataHolder = context.getDialogToOpen();
		if (dialogDataHolder != null) {
			initDialogData = dialogDataHolder.getInitDialogData();
		}
		return initDialogData;
	}

	@Override
	public String getElementName() {
		return ELEMENT_NAME;
	}

	/**
	 * Reads only committed dialogs; a dialog staged by openDialog is not found here until
	 * postProcessReading moves it into the map.
	 */
	@Override
	public Map<String, Object> getOpenedDialogContent(String dialogId) {
		Map<String, Object> dialogContent = null;
		final WuiDialogContext context = provideRealContext();
		final DialogDataHolder dialogDataHolder = context.getOpenedDialogs().get(dialogId);
		if (dialogDataHolder != null) {
			dialogContent = dialogDataHolder.getDialogContent();
		}
		return dialogContent;
	}

	@Override
	public InitDialogData getOpenedDialogProperties(String dialogId) {
		InitDialogData initDialogData = null;
		final WuiDialogContext context = provideRealContext();
		final DialogDataHolder dialogDataHolder = context.getOpenedDialogs().get(dialogId);
		if (dialogDataHolder != null) {
			initDialogData = dialogDataHolder.getInitDialogData();
		}
		return initDialogData;
	}

	/**
	 * Returns a new list of ids, so changing it does not touch the context; its order follows the
	 * HashMap and is not defined.
	 */
	@Override
	public List<String> getOpenedDialogs() {
		final WuiDialogContext context = provideRealContext();
		return new ArrayList<String>(context.getOpenedDialogs().keySet());
	}

	/**
	 * False while an open is only staged; true from the moment postProcessReading commits it until
	 * a read commits a close or the dialogs are reset.
	 */
	@Override
	public boolean isDialogOpened(String dialogId) {
		final WuiDialogContext context = provideRealContext();
		return context.getOpenedDialogs().containsKey(dialogId);
	}

	@Override
	public void openDialog(InitDialogData initDialogData) throws WuiException {
		// Rejects null data or an empty dialog id before the context is touched.
		checkInitDialogData(initDialogData);
		
		final WuiDialogContext context = provideRealContext();
		// Unlike the other staging methods, any current id blocks an open, even the same id.
		if (context.getCurrentDialogId() != null) {
			throw new WuiException("Not allowed to open dialog until state was read", false);
		}
		
		// The holder is only staged; updateDialog and the property methods throw "is not opened"
		// for this id until postProcessReading commits it.
		context.setCurrentDialogId(initDialogData.getDialogId());
		final DialogDataHolder dataHolder = new DialogDataHolder();
		dataHolder.setInitDialogData(initDialogData);
		context.setDialogToOpen(dataHolder);
		LOG.debug("opening dialog: {}", initDialogData.getDialogId());
	}

	/**
	 * Drops the staged open and close, the current id and every opened dialog, so a following
	 * openDialog is not blocked.
	 */
	@Override
	public void resetAllDialogs() {
		final WuiDialogContext context = provideRealContext();
		context.setCurrentDialogId(null);
		context.setDialogToClose(null);
		context.setDialogToOpen(null);
		context.getOpenedDialogs().clear();
		invalidateState();
	}

	@Override
	public void updateDialog(String dialogId, Map<String, Object> updateData) throws WuiException {
		updateDialog(dialogId, updateData, false);
	}

	/**
	 * Updates the content of an opened dialog. With append and existing content the new entries
	 * are merged in, for example {a=1} plus {b=2} gives {a=1, b=2}; otherwise the caller's map
	 * itself is stored and replaces the old one. postProcessReading sets the content back to null
	 * after an update read, so append only merges within one read cycle.
	 */
	@Override
	public void updateDialog(String dialogId, Map<String, Object> updateData, boolean append)
			throws WuiException {
		final WuiDialogContext context = provideRealContext();
		DialogDataHolder dataHolder = context.getOpenedDialogs().get(dialogId);
		if (dataHolder == null) {
			throw new WuiException("Dialog " + dialogId + IS_NOT_OPENED, false);
		}
		if (context.getCurrentDialogId() != null && !context.getCurrentDialogId().equals(dialogId)) {
			throw new WuiException("Non matching current working dialog, read state first", false);
		}
		context.setCurrentDialogId(dialogId);
		if (append && dataHolder.getDialogContent() != null) {
			dataHolder.getDialogContent().putAll(updateData);
		} else {
			dataHolder.setDialogContent(updateData);
		}
	}

	/**
	 * Stages new title and minimum size in a separate holder; the opened dialog's own
	 * InitDialogData is changed only when prepareUpdateDialogMap builds the difference.
	 */
	@Override
	public void updateDialogProperties(InitDialogData updateDialogData) throws WuiException {
		checkInitDialogData(updateDialogData);
		
		final WuiDialogContext context = provideRealContext();
		final String dialogId = updateDialogData.getDialogId();
		final DialogDataHolder dataHolder = context.getOpenedDialogs().get(dialogId);
		if (dataHolder == null) {
			throw new WuiException("Dialog " + dialogId + IS_NOT_OPENED, false);
		}
		
		if (context.getCurrentDialogId() != null && !context.getCurrentDialogId().equals(dialogId)) {
			throw new WuiException("Non matching current working dialog, read state first", false);
		}
		context.setCurrentDialogId(dialogId);
		final DialogDataHolder updateDataHolder = new DialogDataHolder();
		updateDataHolder.setInitDialogData(updateDialogData);
		context.setDialogToUpdateProperties(updateDataHolder);
	}

	/**
	 * Stores native content for the current dialog; the update state sends it under
	 * nativeDialogContent, keyed by the dialog id.
	 */
	@Override
	public void updateDialogWithNativeDialogData(String dialogId, Map<String, Object> nativeDialogData) {
		final WuiDialogContext context = provideRealContext();
		final DialogDataHolder dataHolder = context.getOpenedDialogs().get(dialogId);
		if (dataHolder == null) {
			throw new WuiException("Dialog " + dialogId + " is not opened", false);
		}
		if (context.getCurrentDialogId() != null && !context.getCurrentDialogId().equals(dialogId)) {
			throw new WuiException("Non matching current woring dialog, read state first", false);
		}
		context.setCurrentDialogId(dialogId);
		dataHolder.setNativeDialogContent(nativeDialogData);
	}

	/**
	 * Builds a flat content map from the message parameters and replaces the dialog's content
	 * through updateDialog without append.
	 */
	@Override
	public void updateMessageDialog(String dialogId, WuiMessageDialogParam param) {
		if (param == null) {
			throw new WuiException("Null parameter", false);
		}
		final Map<String, Object> parameterMap = new HashMap<String, Object>();
		parameterMap.put(STATE_DIALOG_TYPE, param.getDialogType());
		parameterMap.put("requestType", param.getCallType());
		parameterMap.put("pendingId", param.getPendingId());
		parameterMap.put("title", param.getTitle());
		parameterMap.put("message", param.getMessage());
		// The checkbox and focus keys are added only when their flag is true, so when the flag is
		// false the keys are absent rather than set to false.
		if (param.isShowCheckBox()) {
			parameterMap.put(STATE_SHOW_CHECKBOX, param.isShowCheckBox());
			parameterMap.put(STATE_CHECKBOX_CHECKED, param.isCheckBoxChecked());
			parameterMap.put(STATE_CHECKBOX_MESSAGE, param.getCheckBoxMessage());
		}
		if (param.isEnableFocus()) {
			parameterMap.put(STATE_ENABLE_FOCUS, param.isEnableFocus());
			parameterMap.put(STATE_FOCUS_ID, param.getFocus());
		}
		parameterMap.put(STATE_CLOSE_MESSAGE_BUTTON_ID, param.getCloseMessageButtonId());
		parameterMap.put(STATE_BUTTONS, param.getButtons());
		
		updateDialog(dialogId, parameterMap);
	}

	/**
	 * Writes the dialog id into the content map itself, so the caller's stored map keeps this key.
	 * Null content leaves stateMap unchanged.
	 */
	private void addContentToStateMap(Map<String, Object> stateMap, Map<String, Object> dialogContent,
			String dialogId) {
		if (dialogContent != null) {
			dialogContent.put(STATE_DIALOG_ID, dialogId);
			stateMap.put(STATE_DIALOG_CONTENT, dialogContent);
		}
	}

	/**
	 * Produces {nativeDialogContent: {dialogId: content}}; with null content nothing is added.
	 */
	private void addNativeContentToStateMap(Map<String, Object> stateMap, String dialogId, Map<String, Object> content) {
		Map<String, Object> nativeDialogsContent = new HashMap<>();

		if (content != null) {
			nativeDialogsContent.put(dialogId, content);
			stateMap.put(STATE_NATIVE_DIALOG_CONTENT, nativeDialogsContent);
		}
	}

	private DialogDataHolder createClosedDialogPlaceholder(String dialogId) {
		final InitDialogData initDialogData = new InitDialogData();
		initDialogData.setDialogId(dialogId);
		final DialogDataHolder holder = new DialogDataHolder();
		holder.setInitDialogData(initDialogData);
		return holder;
	}

	private void checkInitDialogData(InitDialogData initDialogData) throws WuiException {
		if (initDialogData == null) {
			throw new WuiException("Null initDialogData");
		}
		if (StringUtils.isEmpty(initDialogData.getDialogId())) {
			throw new WuiException("Bad initDialogData content");
		}
	}

	/**
	 * Precondition: a close is staged. The state is {dialogToClose: {dialogId}, dialogContent:
	 * ...}, with any content at the top level.
	 */
	private WuiStateImpl createStateCloseDialog(WuiDialogContext context) {
		final Map<String, Object> stateMap = new HashMap<String, Object>();
		final InitDialogData initDialogData = context.getDialogToClose().getInitDialogData();
		prepareCloseDialogMap(context, initDialogData, stateMap);
		return new WuiStateImpl(getElementName(), stateMap);
	}

	/**
	 * Precondition: an open is staged. Unlike the close state, content is nested inside
	 * dialogToOpen next to dialogId and dialogTitle.
	 */
	private WuiStateImpl createStateOpenDialog(WuiDialogContext context) {
		final Map<String, Object> stateMap = new HashMap<String, Object>();
		final InitDialogData initDialogData = context.getDialogToOpen().getInitDialogData();
		prepareOpenDialogMap(context, initDialogData, stateMap);
		return new WuiStateImpl(getElementName(), stateMap);
	}

	/**
	 * Builds the update state for the current dialog, or returns null after logging when no dialog
	 * is current. The lookup does not check for null. Each staging method that leads to this
	 * branch sets the current id only for a dialog already in openedDialogs.
	 */
	private WuiStateImpl createStateUpdateDialog(WuiDialogContext context) {
		WuiStateImpl state = null;
		String currentDialogId = context.getCurrentDialogId();

		if (currentDialogId == null) {
			if (LOG.isErrorEnabled()) {
				LOG.error("currentDialogId is null");
			}
		} else {
			final DialogDataHolder dialogDataHolder = context.getOpenedDialogs().get(currentDialogId);
			final Map<String, Object> stateMap = new HashMap<String, Object>();

			final DialogDataHolder dialogProperites = context.getDialogToUpdateProperties();

			// A staged property change takes precedence: content or native content staged in the
			// same cycle is not emitted in this state.
			if (dialogProperites != null) {
				final InitDialogData oldInitDialogData = dialogDataHolder.getInitDialogData();
				final InitDialogData newInitDialogData = dialogProperites.getInitDialogData();

				prepareUpdateDialogMap(dialogProperites, oldInitDialogData, newInitDialogData, stateMap);
				state = new WuiStateImpl(getElementName(), stateMap);
			} else {
				final Map<String, Object> dialogContent = dialogDataHolder.getDialogContent();
				addContentToStateMap(stateMap, dialogContent, currentDialogId);
				addNativeContentToStateMap(stateMap, currentDialogId, dialogDataHolder.getNativeDialogContent());
				state = new WuiStateImpl(getElementName(), stateMap);
			}
		}

		return state;
	}

	private void prepareCloseDialogMap(WuiDialogContext context, final InitDialogData initDialogData,
			final Map<String, Object> stateMap) {
		final Map<String, Object> dialogInfo = new HashMap<String, Object>();
		final String dialogId = initDialogData.getDialogId();
		dialogInfo.put(STATE_DIALOG_ID, dialogId);
		stateMap.put(STATE_DIALOG_TO_CLOSE, dialogInfo);
		final Map<String, Object> dialogContent = context.getDialogToClose().getDialogContent();
		addContentToStateMap(stateMap, dialogContent, dialogId);
	}

	private void prepareOpenDialogMap(WuiDialogContext context, final InitDialogData initDialogData,
			final Map<String, Object> stateMap) {
		String dialogId = initDialogData.getDialogId();
		Map<String, Object> dialogInfo = new HashMap<>();
		dialogInfo.put(STATE_DIALOG_ID, dialogId);
		dialogInfo.put(STATE_DIALOG_TITLE, initDialogData.getTitle());

		final Map<String, Object> dialogContent = context.getDialogToOpen().getDialogContent();
		
		stateMap.put(STATE_DIALOG_TO_OPEN, dialogInfo);
		addContentToStateMap(dialogInfo, dialogContent, dialogId);
	}

	/**
	 * Emits only what differs from the stored InitDialogData and copies each change into it, so
	 * the next comparison starts from the values just sent. For example, old title "A" and new "A"
	 * adds no title key, while new "B" adds dialogTitle "B". A null new title means unchanged.
	 */
	private void prepareUpdateDialogMap(DialogDataHolder dialogProperites, final InitDialogData oldInitDialogData,
			final InitDialogData newInitDialogData, final Map<String, Object> stateMap) {
		final Map<String, Object> dialogInfo = new HashMap<String, Object>();
		final String dialogId = newInitDialogData.getDialogId();
		dialogInfo.put(STATE_DIALOG_ID, dialogId);
		final String newTitle = newInitDialogData.getTitle();
		final String oldTitle = oldInitDialogData.getTitle();
		if (newTitle != null && !newTitle.equals(oldTitle)) {
			dialogInfo.put(STATE_DIALOG_TITLE, newTitle);
			oldInitDialogData.setTitle(newTitle);
		}
		// Both sizes are sent when either one changes, for example old 200x100 and new 200x150
		// emits both 200 and 150.
		if (newInitDialogData.getMinHeight() != oldInitDialogData.getMinHeight()
				|| newInitDialogData.getMinWidth() != oldInitDialogData.getMinWidth()) {
			dialogInfo.put(STATE_DIALOG_MIN_HEIGHT, newInitDialogData.getMinHeight());
			dialogInfo.put(STATE_DIALOG_MIN_WIDTH, newInitDialogData.getMinWidth());
			oldInitDialogData.setMinWidth(newInitDialogData.getMinWidth());
			oldInitDialogData.setMinHeight(newInitDialogData.getMinHeight());
		}
		final Map<String, Object> dialogContent = dialogProperites.getDialogContent();
		addContentToStateMap(dialogInfo, dialogContent, dialogId);
		// Final shape: {updateDialogProperties: {dialogId, optional title and sizes, optional
		// dialogContent}}.
		stateMap.put(STATE_UPDATE_DIALOG_PROPERITIES, dialogInfo);
	}

	private WuiDialogContext provideRealContext() {
		return provideContext(WuiDialogContext.class);
	}

	@Override
	protected CacheableElementContext createNewElementContext() {
		return new WuiDialogContext();
	}

	/**
	 * At most one kind of change is emitted per state: a staged open wins over a staged close, and
	 * either wins over an update.
	 */
	@Override
	protected WuiStateImpl createState() {
		WuiStateImpl state;
		final WuiDialogContext context = provideRealContext();
		if (context.getDialogToOpen() != null) {
			state = createStateOpenDialog(context);
		} else if (context.getDialogToClose() != null) {
			state = createStateCloseDialog(context);
		} else {
			state = createStateUpdateDialog(context);
		}
		return state;
	}

	/**
	 * Applies the staged change in the same order as createState, then clears the current id so a
	 * new change can be staged. It returns false only when nothing was staged and no dialog was
	 * current.
	 */
	@Override
	protected boolean postProcessReading() {
		boolean modified = false;
		final WuiDialogContext context = provideRealContext();
		if (context.getDialogToOpen() != null) {
			// Keyed by the dialog id, so opening an id that is already open replaces its holder.
			context.getOpenedDialogs().put(context.getDialogToOpen().getInitDialogData().getDialogId(),
						context.getDialogToOpen());
			context.setDialogToOpen(null);
			context.setCurrentDialogId(null);
			modified = true;
		} else if (context.getDialogToClose() != null) {
			context.getOpenedDialogs().remove(context.getDialogToClose().getInitDialogData().getDialogId());
			context.setDialogToClose(null);
			context.setCurrentDialogId(null);
			modified = true;
		} else if (context.getDialogToUpdateProperties() != null) {
			context.setDialogToUpdateProperties(null);
			context.setCurrentDialogId(null);
			modified = true;
		} else if (context.getCurrentDialogId() != null) {
			final DialogDataHolder dialogDataHolder = context.getOpenedDialogs().get(context.getCurrentDialogId());
			dialogDataHolder.setNativeDialogContent(null);
			dialogDataHolder.setDialogContent(null);
			context.setCurrentDialogId(null);
			modified = true;
		}
		return modified;
	}

	/**
	 * Per-dialog record of init data, the last content map and native content; the maps are held
	 * by reference, not copied.
	 */
	private class DialogDataHolder {
		private Map<String, Object> _dialogContent;
		private Map<String, Object> _nativeDialogContent;
		private InitDialogData _initDialogData;

		private Map<String, Object> getDialogContent() {
			return _dialogContent;
		}

		private InitDialogData getInitDialogData() {
			return _initDialogData;
		}

		private Map<String, Object> getNativeDialogContent() {
			return _nativeDialogContent;
		}

		private void setDialogContent(Map<String, Object> dialogContent) {
			_dialogContent = dialogContent;
		}

		private void setInitDialogData(InitDialogData initDialogData) {
			this._initDialogData = initDialogData;
		}

		private void setNativeDialogContent(Map<String, Object> nativeDialogContent) {
			_nativeDialogContent = nativeDialogContent;
		}

	}

	/**
	 * Per-context dialog state. _currentDialogId names the dialog whose change is staged and
	 * serves as the guard the staging methods check. At most one of _dialogToOpen, _dialogToClose
	 * and _dialogToUpdateProperties is acted on per read.
	 */
	private class WuiDialogContext extends CacheableElementContext {
		private final Map<String, DialogDataHolder> _openedDialogs = Collections
				.synchronizedMap(new HashMap<String, DialogDataHolder>());
		private String _currentDialogId;
		private DialogDataHolder _dialogToClose;
		private DialogDataHolder _dialogToOpen;
		private DialogDataHolder _dialogToUpdateProperties;

		private String getCurrentDialogId() {
			return _currentDialogId;
		}

		private synchronized DialogDataHolder getDialogToClose() {
			return _dialogToClose;
		}

		private synchronized DialogDataHolder getDialogToOpen() {
			return _dialogToOpen;
		}

		private DialogDataHolder getDialogToUpdateProperties() {
			return _dialogToUpdateProperties;
		}

		private Map<String, DialogDataHolder> getOpenedDialogs() {
			return _openedDialogs;
		}

		private void setCurrentDialogId(String currentDialogId) {
			this._currentDialogId = currentDialogId;
		}

		private synchronized void setDialogToClose(DialogDataHolder dialogToClose) {
			_dialogToClose = dialogToClose;
		}

		private synchronized void setDialogToOpen(DialogDataHolder dialogToOpen) {
			_dialogToOpen = dialogToOpen;
		}

		private void setDialogToUpdateProperties(DialogDataHolder dialogToUpdateProperties) {
			_dialogToUpdateProperties = dialogToUpdateProperties;
		}
	
	}
}
