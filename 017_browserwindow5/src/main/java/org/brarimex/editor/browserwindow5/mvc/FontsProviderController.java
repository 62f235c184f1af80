/*
 * Serves the list of available fonts as a JSON string. handle ignores its parameter, asks the held
 * UIService's native dialog supervisor for font names, and wraps each name in a one-entry map
 * under fontName. The list goes under fontNames, JSONUtils.putAll converts it, and its result is
 * stored as responseString for "simpleView".
 */
package org.brarimex.editor.browserwindow5.mvc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.bbdaf.api.UIService;
import org.brarimex.editor.commons.utils.JSONUtils;
import org.brarimex.editor.webserver.services.ControllerService;
import org.brarimex.editor.webserver.services.ModelAndView;

public class FontsProviderController implements ControllerService {
	
	protected static final String FONT_NAMES = "fontNames"; //$NON-NLS-1$

	protected static final String FONT_NAME = "fontName"; //$NON-NLS-1$
	
	private UIService _uiService;

	@Override
	public Class<?> getParameterClass() {
		return FontsProviderParameter.class;
	}

	@Override
	public ModelAndView handle(Object parameter) {
		Map<String, Object> availableFonts = new HashMap<String, Object>();
		List<Map<String, Object>> fontMapsList = new ArrayList<Map<String, Object>>();
		// Fills the list in the order the supervisor returns names; an empty font list yields an
		// empty fontNames array.
		populateAvailableFonts(fontMapsList);
		availableFonts.put(FONT_NAMES, fontMapsList);
		
		Map<String, Object> model = new HashMap<String, Object>();
		model.put("responseString", JSONUtils.putAll(availableFonts)); //$NON-NLS-1$
		return new ModelAndView(model, "simpleView"); //$NON-NLS-1$
	}
	
	private synchronized UIService getUIService() {
		return _uiService;
	}
	
	/**
	 * Requires a UIService to be set, since the supervisor is reached through it.
	 */
	private void populateAvailableFonts(List<Map<String, Object>> fontMapsList) {
		List<String> fontsList = getUIService().getNativeDialogSupervisor().getAvailableFonts();
		for (String fontName : fontsList) {
			Map<String, Object> fontMap = new HashMap<String, Object>();
			fontMap.put(FONT_NAME, fontName);
			fontMapsList.add(fontMap);
		}
	}
	
	private synchronized void setUIService(UIService uiService) {
		_uiService = uiService;
	}

	protected void addUIService(UIService service) {
		setUIService(service);
	}

	/**
	 * Clears the field only when the departing service equals the held one.
	 */
	protected void removeUIService(UIService service) {
		if (service.equals(getUIService())) {
			setUIService(null);
		}
	}

}
