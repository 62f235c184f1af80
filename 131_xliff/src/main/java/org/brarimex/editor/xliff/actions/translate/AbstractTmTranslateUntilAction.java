/*
 * Shows the dialog that matches the flags set by longProcess. NO_TM gives a warning with only OK,
 * answered through the controller that closes the dialog. Otherwise END_OF_DOC gives a Yes/No
 * warning answered through this action's pending item. With neither flag, nothing is shown.
 */
package org.brarimex.editor.xliff.actions.translate;

import java.util.Map;

import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.wui.elements.ExecutorCallType;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;

public abstract class AbstractTmTranslateUntilAction extends
		AbstractTmTranslateAction {

	protected static final String MESSAGE_TITLE_VIEWABLE = Messages
			.getString("AbstractTmTranslateUntilAction.0");

	protected static final String NO_ACTIVE_TM_AVAILABLE_VIEWABLE = Messages
			.getString("AbstractTmTranslateUntilAction.1");

	protected static final String TRANSLATE_TITLE_VIEWABLE = Messages
			.getString("AbstractTmTranslateUntilAction.2");

	@Override
	protected void wuiProcessing(Map<String, Object> modelMap,
			ProgressActionData data) {
		final Object noTmObj = modelMap.get(NO_TM);
		// The flags are present only in the branch that set them, so null means unset. NO_TM is
		// checked first, and END_OF_DOC is looked at only when it is absent.
		if (noTmObj != null && (Boolean) noTmObj) {
			displayMessage(
					data,
					new WuiMessageDialogParam(
							modelMap.get("pendingId").toString(),
							ExecutorCallType.CONTROLLER,
							WuiMessageDialogParam.DialogType.WARNING,
							MESSAGE_TITLE_VIEWABLE,
							NO_ACTIVE_TM_AVAILABLE_VIEWABLE,
							new String[] { WuiMessageDialogParam.OK_BUTTON_VIEWABLE }));
		} else {
			// "pendingId" is always put in the map together with END_OF_DOC, so the toString below
			// has a value.
			final Object endOfDocument = modelMap.get(END_OF_DOC);
			if (endOfDocument != null && (Boolean) endOfDocument) {
				displayMessage(
						data,
						new WuiMessageDialogParam(
								modelMap.get("pendingId").toString(),
								ExecutorCallType.ACTION,
								WuiMessageDialogParam.DialogType.WARNING,
								TRANSLATE_TITLE_VIEWABLE,
								END_OF_DOCUMENT_MESSAGE_VIEWABLE,
								true,
								false,
								new String[] {
										WuiMessageDialogParam.YES_BUTTON_VIEWABLE,
										WuiMessageDialogParam.NO_BUTTON_VIEWABLE }));
			}
		}
	}
}
