/*
 * Opens the go-to-segment dialog described by the request's InitDialogData, unless a dialog with
 * the same id is already open, in which case it only logs an error. In either case the empty
 * simple view is returned.
 */
package org.brarimex.editor.xliff.mvc;

import java.util.HashMap;

import org.brarimex.editor.actions.commons.AbstractWuiController;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoadGoToSegmentDialogController extends AbstractWuiController {

	private static final Logger LOG = LoggerFactory.getLogger(LoadGoToSegmentDialogController.class);

	@Override
	public Class<?> getParameterClass() {
		return LoadGoToSegmentDialogParameter.class;
	}

	protected void checkParam(final LoadGoToSegmentDialogParameter param) throws ControllerServiceException {
		// Without InitDialogData there is no dialog id to open, so the request is rejected before
		// any dialog lookup.
		if (param.getInitDialogData() == null) {
			throw new ControllerServiceException("initDialogData must be specified", false); //$NON-NLS-1$
		}
	}

	@Override
	protected ModelAndView internalHandle(final Object parameter) {
		LoadGoToSegmentDialogParameter param = (LoadGoToSegmentDialogParameter) parameter;

		checkParam(param);

		WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
		InitDialogData initDialogData = param.getInitDialogData();
		String dialogId = initDialogData.getDialogId();

		if (!dialog.isDialogOpened(dialogId)) {
			dialog.openDialog(initDialogData);
			// State is created right after opening and again after updateDialog runs with an empty
			// map and the init data, so both steps are recorded.
			createState(dialog);
			HashMap<String, Object> map = new HashMap<String, Object>();
			updateDialog(dialog, map, initDialogData);
			createState(dialog);
		} else {
			LOG.error("Dialog was already opened: {}", dialogId); //$NON-NLS-1$
		}

		return new ModelAndView(new HashMap<String, Object>(0), "simpleWuiView"); //$NON-NLS-1$
	}

}
