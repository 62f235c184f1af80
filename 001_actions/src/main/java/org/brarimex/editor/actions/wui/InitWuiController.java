/*
 * Handles the UI init request. It validates the parameter, then passes each dialog's data to the
 * injected InitDialogDataCollector, paired with the FrequentDialog values in sorted order. It
 * builds a JsFunctionGroup from the main, background, process-started and process-finished JS
 * function names and registers it through FlushHelper. It returns a JSON response holding prefixed
 * UI system properties, the segment-editing inactivity limit and an ok status, rendered by the
 * simpleView view. The collector is set and cleared through the add and remove methods, and it
 * must be present before handle runs whenever any dialogs are expected.
 */
package org.brarimex.editor.actions.wui;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.actions.commons.FlushHelper;
import org.brarimex.editor.browserwindow.services.FrequentDialog;
import org.brarimex.editor.commons.constants.SegmentConstants;
import org.brarimex.editor.commons.scripts.JsFunctionGroup;
import org.brarimex.editor.commons.utils.FeatureSwitch;
import org.brarimex.editor.commons.utils.JSONUtils;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.commons.utils.SystemUtils;
import org.brarimex.editor.webserver.services.ControllerService;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.services.InitDialogDataCollector;
import org.brarimex.editor.wui.services.JsDispatcherType;

public class InitWuiController implements ControllerService
{

	/* CONTROLLER_DATA_TAGS */
	protected static final String FEATURE_SYSTEM_PROPERTIES = "featureSystemProperties";
	protected static final String SEGMENT_EDITING_INACTIVITY_INTERVAL = "segmentEditingInactivityInterval";
	/**
	 * Prefix handed to SystemUtils.provideSystemProperties to choose which system properties go
	 * into the response.
	 */
	protected static final String UI_PROPERTY_PREFIX = "org.brarimex.editor.ui.";

	/**
	 * Read and written only through the synchronized accessors, so a collector swapped in from
	 * another thread is visible to handle.
	 */
	private InitDialogDataCollector _initDialogDataCollector;

	@Override
	public Class<?> getParameterClass()
	{
		return InitWuiParameter.class;
	}

	@Override
	public ModelAndView handle(Object parameter) throws ControllerServiceException
	{
		InitWuiParameter param = (InitWuiParameter) parameter;
		// Validation runs first, so the loop below can index param.getDialogs() up to count
		// without going out of bounds.
		checkParameter(param);

		// Dialogs pair by position: the i-th sorted FrequentDialog gets the i-th InitDialogData.
		// With QT import off, the last three sorted values are skipped, so the client's array must
		// follow this same order.
		FrequentDialog[] values = FrequentDialog.sortedValues();
		int count = values.length;

		if (!FeatureSwitch.QT_IMPORT_ENABLED)
			// three fewer dialogs without QT import
			count = count -3;
		
		for (int i = 0; i < count; i++)
		{
			getInitDialogDataCollector().addDialogInfo(values[i], param.getDialogs()[i]);
		}

		// Slots are chosen by each type's getOrderOrdinal, not by the enum ordinal, so the group
		// receives functions in that order.
		String[] jsWuiFunctions = new String[JsDispatcherType.values().length];
		jsWuiFunctions[JsDispatcherType.MAIN.getOrderOrdinal()] = param.getCommonJsFunction();
		jsWuiFunctions[JsDispatcherType.BACKGROUND.getOrderOrdinal()] = param.getCommonJsBackgroundFunction();
		String jsProcessFinishedFunction = param.getCommonJsProcessFinishedFunction();
		String jsProcessStartedFunction = param.getCommonJsProcessStartedFunction();

		JsFunctionGroup functionGroup = new JsFunctionGroup(
				jsWuiFunctions, jsProcessFinishedFunction, jsProcessStartedFunction);
		// The process-started and process-finished names are never validated, so they may be null
		// here.
		FlushHelper.initJsFunctionGroup(functionGroup);

		Map<String, Object> map = new HashMap<>();
		map.put(FEATURE_SYSTEM_PROPERTIES, SystemUtils.provideSystemProperties(UI_PROPERTY_PREFIX));
		// Sent as the fixed default limit (3000) with no unit; the client reads it under this key.
		map.put(SEGMENT_EDITING_INACTIVITY_INTERVAL, SegmentConstants.DEFAULT_SEGMENT_EDITING_INACTIVITY_LIMIT);
        map.put("status", "ok");
        
		Map<String, Object> model = new HashMap<>();
		// The whole map is serialized into one JSON string, and that string is the only model
		// entry passed to simpleView.
		model.put("responseString", JSONUtils.putAll(map));

		return new ModelAndView(model, "simpleView");
	}

	private void checkParameter(InitWuiParameter param)
	{
		if (StringUtils.isEmpty(param.getCommonJsFunction()))
			throw new ControllerServiceException("Empty commonJsFunction");

		// Uses the same count rule as handle. For example, with 12 FrequentDialog values and QT
		// import off, exactly 9 dialogs are required.
		int count = FrequentDialog.values().length;
		
		if (!FeatureSwitch.QT_IMPORT_ENABLED)
			// three fewer dialogs without QT import
			count = count -3;

		if (param.getDialogs() == null || param.getDialogs().length != count)
			throw new ControllerServiceException("Expected " + count + " dialogs");

		// Rejects the request when fewer main and background functions are non-null than there are
		// dispatcher types. With two types both must be set, and an empty background string still
		// passes because only null is checked.
		JsDispatcherType[] allJsWuiFunctions = JsDispatcherType.values();
		int jsWuiFunctionsCount = 0;
		if (param.getCommonJsFunction() != null)
		{
			++jsWuiFunctionsCount;
		}
		if (param.getCommonJsBackgroundFunction() != null)
		{
			++jsWuiFunctionsCount;
		}
		if (jsWuiFunctionsCount < allJsWuiFunctions.length)
		{
			throw new ControllerServiceException("All JS WuiFunctions must be included!");
		}
	}

	synchronized private InitDialogDataCollector getInitDialogDataCollector()
	{
		return _initDialogDataCollector;
	}

	synchronized private void setInitDialogDataCollector(InitDialogDataCollector initDialogDataCollector)
	{
		_initDialogDataCollector = initDialogDataCollector;
	}

	protected void addInitDialogDataCollector(InitDialogDataCollector service)
	{
		setInitDialogDataCollector(service);
	}

	/**
	 * Clears the field only when the removed service is the current one, so removing a stale
	 * service leaves a newer one in place.
	 */
	protected void removeInitDialogDataCollector(InitDialogDataCollector service)
	{
		if (service.equals(getInitDialogDataCollector()))
		{
			setInitDialogDataCollector(null);
		}
	}
}
