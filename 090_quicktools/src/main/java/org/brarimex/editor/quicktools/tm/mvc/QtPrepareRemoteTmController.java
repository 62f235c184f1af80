/*
 * Answers a request to prepare the remote TM dialog. Unlike the project controller, it returns all
 * dialog inputs in the model itself: the caller's additional server data, a default for connection
 * encryption, a fixed service address and the dialog init data. The result is rendered with
 * "simpleWuiView".
 */
package org.brarimex.editor.quicktools.tm.mvc;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.actions.commons.AbstractWuiController;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.workbench.mlr.MlrFactory;

public class QtPrepareRemoteTmController extends AbstractWuiController {

	protected static final String PARAM_INIT_DIALOG_DATA_NULL = "Parameter initDialogData is null.";

	@Override
	public Class<?> getParameterClass() {
		return QtPrepareRemoteTmParameter.class;
	}

	@Override
	public ModelAndView internalHandle(final Object _parameter) throws ControllerServiceException {
		final QtPrepareRemoteTmParameter parameter = (QtPrepareRemoteTmParameter) _parameter;
		this.checkParams(parameter);

		final Map<String, Object> modelMap = new HashMap<>();
		// getAdditionalServerData is not declared in QtPrepareRemoteTmParameter, so it comes from
		// AbstractWuiControllerParameter.
		modelMap.put("additionalServerData", parameter.getAdditionalServerData());
		modelMap.put("encryptConnection", this.isConnectionEncryptedByDefault());
		modelMap.put("wfaUrl", "https://remote-tm.example/");
		modelMap.put("simpleWuiOpenDialogData", parameter.getInitDialogData());
		return new ModelAndView(modelMap, "simpleWuiView");
	}

	/**
	 * Encryption defaults to on for every client group except "tpt". Because the comparison is
	 * called on the constant, a null group also counts as encrypted.
	 */
	private boolean isConnectionEncryptedByDefault() {
		return !"tpt".equals(MlrFactory.getInstance().getMlr().getClientGroup());
	}

	private void checkParams(final QtPrepareRemoteTmParameter parameter) {
		if (parameter.getInitDialogData() == null) {
			throw new ControllerServiceException(PARAM_INIT_DIALOG_DATA_NULL);
		}
	}
}
