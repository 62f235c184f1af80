/*
 * Receives one client-side log entry: handle casts its argument to WriteJsLogParameter, rejects a
 * null or empty type, hands type, message and stack trace to one JsLogger made per controller, and
 * returns a model holding responseStatus ok for the simpleView view.
 */
package org.brarimex.editor.debug.mvc;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.brarimex.editor.log.logging.JsLogger;
import org.brarimex.editor.webserver.services.ControllerService;
import org.brarimex.editor.webserver.services.ModelAndView;

public class WriteJsLogController implements ControllerService {

	private final JsLogger _jsLogger;

	public WriteJsLogController() {
		_jsLogger = new JsLogger();
	}

	@Override
	public Class<?> getParameterClass() {
		return WriteJsLogParameter.class;
	}

	@Override
	public ModelAndView handle(Object parameter) {

		WriteJsLogParameter param = (WriteJsLogParameter) parameter;

		// Runs before logging, so an entry without a type never reaches the logger and no view is
		// returned.
		checkParam(param);

		getJsLogger().handleDebugInfo(param.getType(), param.getMessage(), param.getStackTrace());

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("responseStatus", "ok");
		return new ModelAndView(map, "simpleView");
	}

	private void checkParam(WriteJsLogParameter param) {

		if (StringUtils.isEmpty(param.getType())) {
			throw new IllegalArgumentException("type cannot be null");
		}
	}

	private JsLogger getJsLogger() {
		return _jsLogger;
	}
}
