/*
 * Opens an existing reference file with the operating system's native document handler. handle
 * first validates the path in OpenReferenceFileParameter, then delegates to the
 * NativeSupportService held in one field, which the add and remove methods set and clear under the
 * instance lock, and answers with a simple ok model.
 */
package org.brarimex.editor.project.referencefiles;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.os.services.NativeSupportException;
import org.brarimex.editor.os.services.NativeSupportService;
import org.brarimex.editor.webserver.services.ControllerService;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OpenReferenceFileController implements ControllerService {

	private static final Logger LOG = LoggerFactory
			.getLogger(OpenReferenceFileController.class);
	private NativeSupportService _nativeSupportService;

	@Override
	public Class<?> getParameterClass() {
		return OpenReferenceFileParameter.class;
	}

	@Override
	public ModelAndView handle(Object parameter)
			throws ControllerServiceException {
		// Validation runs before the cast below, so an empty or nonexistent path fails here and
		// openDocument is never reached.
		checkParam(parameter);

		OpenReferenceFileParameter param = (OpenReferenceFileParameter) parameter;
		try {
			getNativeSupportService().openDocument(
					param.getReferenceFilePath());
		} catch (NativeSupportException e) {
			LOG.error(e.getMessage(), e);
			throw new ControllerServiceException(e.getMessage(), true);
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("responseStatus", "ok");
		return new ModelAndView(map, "simpleView");
	}

	/**
	 * These synchronized accessors share the instance lock, so handle sees a service that another
	 * thread has bound or unbound.
	 */
	private synchronized NativeSupportService getNativeSupportService() {
		return _nativeSupportService;
	}

	private synchronized void setNativeSupportService(
			NativeSupportService nativeSupportService) {
		_nativeSupportService = nativeSupportService;
	}

	protected void addNativeSupportService(
			NativeSupportService nativeSupportService) {
		setNativeSupportService(nativeSupportService);
	}
	
	protected void checkParam(Object param)
			throws ControllerServiceException {
		OpenReferenceFileParameter parameter = (OpenReferenceFileParameter) param;
		String referenceFilePath = parameter.getReferenceFilePath();
		// Null and empty paths get a fixed message; a path naming nothing on disk gets the
		// localized message instead, with a different flag.
		if (referenceFilePath == null || referenceFilePath.length() == 0){
			throw new ControllerServiceException(
					"Reference file wasn't specified.",false);
		}
		File referenceFile = new File(referenceFilePath);
		if (!referenceFile.exists()){
			throw new ControllerServiceException(
					Messages.getString("OpenReferenceFileController.0"),true); //$NON-NLS-1$
		}
	}

	protected void removeNativeSupportService(
			NativeSupportService nativeSupportService) {
		// The field is cleared only when the departing service is the one currently held, so
		// removing an older instance leaves a newer one in place.
		if (nativeSupportService.equals(getNativeSupportService())) {
			setNativeSupportService(null);
		}

	}
}
